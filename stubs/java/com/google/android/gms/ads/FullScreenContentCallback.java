/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the names the adapters call,
 * with the real API's signatures. A load succeeds for an ad unit id that starts with "ca-app-pub-"
 * and fails with an invalid-request error otherwise; results are posted to the main looper.
 */
package com.google.android.gms.ads;

/** Full-screen ad events. A click does nothing unless overridden, as in the real API. */
public abstract class FullScreenContentCallback {
    public abstract void onAdShowedFullScreenContent();

    public abstract void onAdDismissedFullScreenContent();

    public void onAdClicked() {
    }
}
