/*
 * Single-method callback that hands one result string back.
 */
package com.gartavia.callback;

/**
 * 通用结果回调
 */
public interface JHCommonCb {
    void onSuccess(String result);
}
