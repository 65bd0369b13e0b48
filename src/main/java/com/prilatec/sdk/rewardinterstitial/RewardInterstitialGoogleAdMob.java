package com.prilatec.sdk.rewardinterstitial;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;

/**
 * AdMob reward interstitial for the SDK's BaseRewardInterstitial: loads the entry's adcode and
 * reports load, fail, show, complete, skip and close to the base.
 */
public class RewardInterstitialGoogleAdMob {
    private BaseRewardInterstitial base;
    private AdEntry adinfo;
    private RewardedInterstitialAd mRewardedInterstitialAd;
    private boolean isRewarded = false;

    public void loadRewardInterstitial(BaseRewardInterstitial _base, AdEntry _adinfo, AdOption adOpt, ARPMEntry labelInfo) {
        base = _base;
        adinfo = _adinfo;
        LogUtil.write_Log("", "RewardInterstitialGoogleAdMob load : " + adinfo.getAdcode() + " label : " + labelInfo);

        MobileAds.setRequestConfiguration(RequestConfiguration.builder()
                .setTagForChildDirectedTreatment(adOpt.isChildDirected()
                        ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                        : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                .build());
        MobileAds.setAppMuted(adOpt.isMute());

        RewardedInterstitialAd.load(base.getContext(), adinfo.getAdcode(), new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                mRewardedInterstitialAd = ad;
                mRewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        base.showAd();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Closed before the reward counts as a skip.
                        if (!isRewarded) {
                            base.loadSkipped(adinfo);
                        }
                        base.loadClose();
                    }
                });
                base.nSuccesCode = "ce56da00-1a18-11e9-9ed2-02c31b446301";
                base.loadAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                LogUtil.write_Log("", "RewardInterstitialGoogleAdMob onAdFailedToLoad : " + error.getMessage());
                base.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        });
    }

    public void Show() {
        mRewardedInterstitialAd.show(base.getCurrentActivity(), rewardItem -> {
            isRewarded = true;
            base.loadCompleted(adinfo);
        });
    }
}
