/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the names the adapters call,
 * with the real API's signatures. A load succeeds for an ad unit id that starts with "ca-app-pub-"
 * and fails with an invalid-request error otherwise; results are posted to the main looper.
 */
package com.google.android.gms.ads;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
