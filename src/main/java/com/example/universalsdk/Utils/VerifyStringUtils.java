/*
 * Checks user input for phone, account, password, real-name and ID-card forms. Each method matches
 * the whole string with String.matches and treats null as invalid. On failure it looks up its
 * message by resource name through getString, which reads the context held by CommonStatus.
 */
package com.example.universalsdk.Utils;

import android.content.Context;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

/**
 * 输入校验：通过时返回 null，否则返回要提示的文字
 */
public class VerifyStringUtils {
    //身份证前17位的加权因子（GB 11643）
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    //校验码，下标为加权和除以11的余数
    private static final char[] ID_CARD_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 手机号：1开头的11位数字
     */
    public static String verifyPhone(String phone) {
        // Exactly 11 characters: "13800000000" passes, while "1380000000" (10 digits) or
        // "23800000000" fails.
        if (phone == null || !phone.matches("1\\d{10}")) {
            return getString("notice_rightPhone");
        }
        return null;
    }

    /**
     * 账号：6-16位字母和数字，不能全是数字或全是字母
     */
    public static String verifyAccount(String account) {
        if (account == null || !account.matches("[A-Za-z0-9]{6,16}")) {
            return getString("notice_rightDigitAccount");
        }
        // Checked only after the format test passes, so "123456" gets the all-digit message while
        // "12345" gets the format message.
        if (account.matches("\\d+")) {
            return getString("notice_accountAllDigit");
        }
        if (account.matches("[A-Za-z]+")) {
            return getString("notice_accountAllAlpha");
        }
        return null;
    }

    /**
     * 密码：6-16位字母或数字
     */
    public static String verifyPass(String pass) {
        if (pass == null || !pass.matches("[A-Za-z0-9]{6,16}")) {
            return getString("notice_rightDigitPass");
        }
        return null;
    }

    /**
     * 真实姓名：汉字
     */
    public static String verifyHans(String name) {
        if (name == null || !name.matches("[\\u4e00-\\u9fa5]+")) {
            return getString("notice_realName");
        }
        return null;
    }

    /**
     * 身份证号：18位，前17位数字，最后一位为校验码
     */
    public static String verifyIdCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
            return getString("notice_idcard");
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each digit's value comes from subtracting '0'. The weights sum to 100, so the
            // largest possible sum is 900 and cannot overflow.
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // Example: seventeen 1s give a sum of 100, and 100 % 11 = 1 selects '0', so
        // "11111111111111111" followed by "0" passes. A lowercase x is accepted because of
        // toUpperCase.
        if (Character.toUpperCase(idCard.charAt(17)) != ID_CARD_CHECK[sum % 11]) {
            return getString("notice_idcard");
        }
        return null;
    }

    private static String getString(String name) {
        Context context = CommonStatus.getInstance().universalContext;
        return context.getResources().getString(MResource.getIdByName(context, "string", name));
    }
}
