/*
 * Writes debug lines through android.util.Log and uses the tag PrilatecSDK when the tag given is
 * null or empty.
 */
package com.prilatec.sdk;

import android.util.Log;

public class LogUtil {
    private static final String DEFAULT_TAG = "PrilatecSDK";

    public static void write_Log(String tag, String msg) {
        Log.d(tag == null || tag.isEmpty() ? DEFAULT_TAG : tag, msg);
    }
}
