package com.zalrelor.youlansdk;

import android.content.Context;
import android.webkit.WebSettings;

public class AdManager {

    private static Device device;

    /**
     * Starts the SDK: from here on every request carries this device's WebView user agent.
     */
    public static void init(Context context) {
        device = new Device(WebSettings.getDefaultUserAgent(context));
    }

    public static Device getDevice() {
        return device;
    }
}
