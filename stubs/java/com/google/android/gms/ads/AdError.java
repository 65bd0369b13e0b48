/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the names the adapters call,
 * with the real API's signatures. A load succeeds for an ad unit id that starts with "ca-app-pub-"
 * and fails with an invalid-request error otherwise; results are posted to the main looper.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
