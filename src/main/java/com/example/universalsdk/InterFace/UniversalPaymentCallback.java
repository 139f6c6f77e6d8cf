package com.example.universalsdk.InterFace;

/**
 * 支付回调（CommonStatus 持有，暂无方法被调用）
 */
public interface UniversalPaymentCallback {
}
