/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the names the adapters call,
 * with the real API's signatures. A load succeeds for an ad unit id that starts with "ca-app-pub-"
 * and fails with an invalid-request error otherwise; results are posted to the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/** A banner: a plain coloured box that reports its load and its clicks to its AdListener. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private boolean paused = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 193, 7));
        setOnClickListener(view -> {
            if (adListener != null && !paused) {
                adListener.onAdClicked();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The banner takes the size in dp, as the real one does. */
    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.getWidth() * density));
        setMinimumHeight((int) (adSize.getHeight() * density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        paused = false;
        StandInAds.load(adUnitId, () -> {
            if (adListener != null && !paused) {
                adListener.onAdLoaded();
            }
        }, error -> {
            if (adListener != null && !paused) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    /** A paused banner reports nothing more until it is loaded again. */
    public void pause() {
        paused = true;
    }

    public void destroy() {
        paused = true;
        adListener = null;
        removeAllViews();
    }
}
