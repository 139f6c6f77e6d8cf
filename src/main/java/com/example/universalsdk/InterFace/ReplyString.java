/*
 * Supplies a string on demand, read when getString is called rather than captured earlier.
 */
package com.example.universalsdk.InterFace;

/**
 * 在需要时取得一个字符串（如输入框里的手机号）
 */
public interface ReplyString {
    String getString();
}
