/*
 * Single-method listener; implementations get the response as one String.
 */
package com.gartavia.callback;

/**
 * 聚合服务器请求结果，参数为返回的内容
 */
public interface JuHeWebResult {
    void result(String res);
}
