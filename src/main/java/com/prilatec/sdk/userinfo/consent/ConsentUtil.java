package com.prilatec.sdk.userinfo.consent;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class ConsentUtil {
    /** Adtypes whose network takes part in the consent flow. */
    private static final List<String> SUPPORTED = Arrays.asList(
            "ce56da00-1a18-11e9-9ed2-02c31b446301",
            "e2678be7-2fbf-11ec-8e02-021baddf8c08");

    public static boolean checkSupport(Context context, String adtype) {
        return SUPPORTED.contains(adtype);
    }
}
