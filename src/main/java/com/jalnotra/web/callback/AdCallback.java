package com.jalnotra.web.callback;

/**
 * 调用方传入的广告回调
 */
public interface AdCallback {
}
