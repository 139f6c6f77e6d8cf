/*
 * Callback carrying two strings whose meaning is set by each caller.
 */
package com.example.universalsdk.InterFace;

/**
 * 通用回调
 */
public interface CommonCallback {
    void callback(String str1, String str2);
}
