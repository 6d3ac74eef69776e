package com.jalnotra.web.callback;

/**
 * 调用方传入的广告事件监听
 */
public interface AdEventListener {
}
