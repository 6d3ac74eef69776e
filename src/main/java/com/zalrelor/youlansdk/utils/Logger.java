/*
 * Logs error messages to Android's log, tagged with the given class's simple name.
 */
package com.zalrelor.youlansdk.utils;

import android.util.Log;

public class Logger {

    public static void error(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }
}
