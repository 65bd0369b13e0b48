/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the names the adapters call,
 * with the real API's signatures. A load succeeds for an ad unit id that starts with "ca-app-pub-"
 * and fails with an invalid-request error otherwise; results are posted to the main looper.
 */
package com.google.android.gms.ads;

/** Banner events. */
public abstract class AdListener {
    public abstract void onAdLoaded();

    public abstract void onAdFailedToLoad(LoadAdError error);

    public abstract void onAdClicked();
}
