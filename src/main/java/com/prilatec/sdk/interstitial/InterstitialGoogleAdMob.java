/*
 * Loads one AdMob interstitial for a BaseInterstitial and routes its events back into that
 * instance's waterfall. loadInterstitial must come first: it stores the base and loads with the
 * entry's adcode as ad unit id. On success it keeps the ad and marks the base with the AdMob
 * adtype, so BaseInterstitial.show() can reach Show(). Show() uses the ad stored by onAdLoaded and
 * presents it on the base's activity.
 */
package com.prilatec.sdk.interstitial;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.defined.ADS;

/** Loads and shows one AdMob interstitial for the SDK's BaseInterstitial. */
public class InterstitialGoogleAdMob {
    private static final String LOG = "InterstitialGoogleAdMob";

    private BaseInterstitial mBase;
    private InterstitialAd mInterstitialAd;

    public void loadInterstitial(BaseInterstitial base, AdEntry entry, AdOption option) {
        mBase = base;
        // The request configuration and mute flag are set on the MobileAds singleton, so they
        // apply to every later AdMob request in the process, not only this one.
        MobileAds.setRequestConfiguration(RequestConfiguration.builder()
                .setTagForChildDirectedTreatment(option.isChildDirected()
                        ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                        : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                .build());
        MobileAds.setAppMuted(option.isMute());

        InterstitialAd.load(base.getContext(), entry.getAdcode(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                LogUtil.write_Log(LOG, "onAdLoaded");
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        mBase.showAd();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mBase.loadClose();
                    }
                });
                // Set before loadAd so that a show() made from the onLoadAd callback already finds
                // this network.
                mBase.nSuccesCode = "ce56da00-1a18-11e9-9ed2-02c31b446301";
                mBase.loadAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                LogUtil.write_Log(LOG, "onAdFailedToLoad : " + loadAdError.getMessage());
                // A failure hands control back to the base, which logs it and tries the next entry
                // of its list.
                mBase.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        });
    }

    public void Show() {
        mInterstitialAd.show(mBase.getCurrentActivity());
    }
}
