/*
 * Loads an AdMob rewarded interstitial for the entry's adcode and relays its lifecycle to a
 * BaseRewardInterstitial from the helper package. loadRewardInterstitial stores the base and the
 * entry, applies the child-directed tag and mute through MobileAds, and then starts the load. On
 * success it attaches a full-screen callback and calls base.loadAd; on failure it calls
 * base.loadFailed with the fail log type. Show uses the stored ad, so it must follow a successful
 * load. Its reward callback sets isRewarded, and the dismiss callback reads that flag to choose
 * between reporting a skip plus a close, or only a close.
 */
package ad.helper.openbidding.rewardinterstitial;

import ad.helper.openbidding.OBHLog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.defined.ADS;

/**
 * AdMob reward interstitial for the helper's BaseRewardInterstitial: loads the entry's adcode and
 * reports load, fail, show, complete, skip and close to the base.
 */
public class RewardInterstitialGoogleAdMob {
    private String LOG = "AdmobOpenBiddingHeler";
    private BaseRewardInterstitial base;
    private AdEntry adinfo;
    private RewardedInterstitialAd mRewardedInterstitialAd;
    /**
     * Set only by the reward callback in Show and read on dismiss; while it is false, a dismiss
     * reports a skip before the close.
     */
    private boolean isRewarded = false;

    public void loadRewardInterstitial(BaseRewardInterstitial _base, AdEntry _adinfo, AdOption adOpt) {
        base = _base;
        adinfo = _adinfo;
        OBHLog.write(LOG, "RewardInterstitialGoogleAdMob load : " + adinfo.getAdcode());

        // MobileAds request configuration and app mute are process-wide settings, so they also
        // apply to every later AdMob request in the app, not only this one.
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
                // Attached before base.loadAd is reported, so the show and dismiss events of this
                // ad reach the base once the app shows it.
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
                        // Runs after the skip check, so a skipped ad reports both skip and close,
                        // and a rewarded one reports only close.
                        base.loadClose();
                    }
                });
                // The same string is the adtype that BaseAdView dispatches to AdViewGoogleAdMob;
                // it is set on the base before loadAd is reported.
                base.nSuccesCode = "ce56da00-1a18-11e9-9ed2-02c31b446301";
                base.loadAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                OBHLog.write(LOG, "RewardInterstitialGoogleAdMob onAdFailedToLoad : " + error.getMessage());
                base.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        });
    }

    public void Show() {
        // Needs a prior onAdLoaded to have filled mRewardedInterstitialAd, and the base's current
        // activity to host the full-screen ad.
        mRewardedInterstitialAd.show(base.getCurrentActivity(), rewardItem -> {
            isRewarded = true;
            base.loadCompleted(adinfo);
        });
    }
}
