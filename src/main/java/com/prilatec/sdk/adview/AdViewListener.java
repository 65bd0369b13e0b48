/*
 * App callbacks from BaseAdView: onLoadAd for a loaded banner, onFailedAd for a failed request or
 * list, and onClickAd for a click.
 */
package com.prilatec.sdk.adview;

public interface AdViewListener {
    void onLoadAd();

    void onFailedAd();

    void onClickAd();
}
