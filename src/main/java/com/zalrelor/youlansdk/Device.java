package com.zalrelor.youlansdk;

/**
 * The device the SDK runs on, as its requests describe it.
 */
public class Device {

    public String userAgent;

    public Device(String userAgent) {
        this.userAgent = userAgent;
    }
}
