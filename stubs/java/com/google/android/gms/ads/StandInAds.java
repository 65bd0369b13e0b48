/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the names the adapters call,
 * with the real API's signatures. A load succeeds for an ad unit id that starts with "ca-app-pub-"
 * and fails with an invalid-request error otherwise; results are posted to the main looper.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.function.Consumer;

/** The stand-in's shared part: decides a load and posts its result to the main looper. */
public final class StandInAds {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInAds() {
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void load(String adUnitId, Runnable loaded, Consumer<LoadAdError> failed) {
        if (adUnitId != null && adUnitId.startsWith("ca-app-pub-")) {
            post(loaded);
        } else {
            post(() -> failed.accept(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                    "Invalid ad unit id: " + adUnitId)));
        }
    }

    /** A rewarded show: shown, the reward earned, then dismissed. */
    public static void showRewarded(FullScreenContentCallback callback, OnUserEarnedRewardListener listener) {
        post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            listener.onUserEarnedReward(new RewardItem() { });
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
