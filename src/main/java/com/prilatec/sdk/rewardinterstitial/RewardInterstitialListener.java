package com.prilatec.sdk.rewardinterstitial;

public interface RewardInterstitialListener {
    void onLoadAd();

    void onShowAd();

    void onFailedAd();

    void onCompleteAd();

    void onSkipAd();

    void onCloseAd();
}
