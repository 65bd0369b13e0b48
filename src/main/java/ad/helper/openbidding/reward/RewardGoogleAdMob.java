/*
 * Requests a rewarded ad after setting the global child-directed and mute flags. On load it
 * attaches the user id for server-side verification and the full-screen callbacks, then sets the
 * base's success code and calls loadAd. Show presents the stored ad on the base's current
 * activity. Its reward callback marks isRewarded and reports completion, and the dismiss callback
 * reads that flag to choose between skip then close, or close only. The base, entry and ad are
 * held in fields between loadReward and Show, so Show must follow a successful load.
 */
package ad.helper.openbidding.reward;

import ad.helper.openbidding.OBHLog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.defined.ADS;

/**
 * AdMob rewarded ad for the helper's BaseReward: loads the entry's adcode with the option's user id
 * and reports load, fail, show, open, complete, skip, close and click to the base.
 */
public class RewardGoogleAdMob {
    private String LOG = "AdmobOpenBiddingHeler";
    private BaseReward base;
    private AdEntry adinfo;
    private RewardedAd mRewardedAd;
    /**
     * Starts false and is set only by the reward callback in Show; the dismiss callback reads it.
     */
    private boolean isRewarded = false;

    public void loadReward(BaseReward _base, AdEntry _adinfo, AdOption adOpt) {
        base = _base;
        adinfo = _adinfo;
        OBHLog.write(LOG, "RewardGoogleAdMob load : " + adinfo.getAdcode());

        MobileAds.setRequestConfiguration(RequestConfiguration.builder()
                .setTagForChildDirectedTreatment(adOpt.isChildDirected()
                        ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                        : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                .build());
        MobileAds.setAppMuted(adOpt.isMute());

        RewardedAd.load(base.getContext(), adinfo.getAdcode(), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                mRewardedAd = ad;
                // The user id comes from the option passed to loadReward and is attached before
                // the ad can be shown.
                mRewardedAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                        .setUserId(adOpt.getUserId()).build());
                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // One showed event reaches the base as a show followed by an open for the
                        // same entry.
                        base.showAd(adinfo);
                        base.loadOpened(adinfo);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Closed before the reward counts as a skip.
                        if (!isRewarded) {
                            // E.g. a dismiss with no reward gives loadSkipped then loadClosed;
                            // after a reward, only loadClosed runs.
                            base.loadSkipped(adinfo);
                        }
                        base.loadClosed(adinfo);
                    }

                    @Override
                    public void onAdClicked() {
                        base.loadClicked(adinfo);
                    }
                });
                base.nSuccesCode = "ce56da00-1a18-11e9-9ed2-02c31b446301";
                base.loadAd(adinfo);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                OBHLog.write(LOG, "RewardGoogleAdMob onAdFailedToLoad : " + error.getMessage());
                base.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
            }
        });
    }

    public void Show() {
        mRewardedAd.show(base.getCurrentActivity(), rewardItem -> {
            isRewarded = true;
            base.loadCompleted(adinfo);
        });
    }
}
