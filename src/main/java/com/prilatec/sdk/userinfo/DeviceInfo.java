package com.prilatec.sdk.userinfo;

import android.content.Context;

import java.util.Locale;

public class DeviceInfo {
    private final Context context;
    private String country = "";

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public void getDeviceInfo() {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        country = locale.getCountry();
    }

    public String getCountry() {
        return country;
    }
}
