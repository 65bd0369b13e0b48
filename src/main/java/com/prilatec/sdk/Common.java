package com.prilatec.sdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class Common {
    /**
     * Reads the advertising id through Google Play services. It blocks, so it must run off the
     * main thread, and it throws where Play services are missing.
     */
    public static String getADID(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
