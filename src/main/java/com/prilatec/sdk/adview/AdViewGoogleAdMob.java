/*
 * Builds and loads one AdMob banner for a waterfall entry and reports the outcome to the
 * BaseAdView that asked for it. loadAdview sets the process-wide child-directed tag and creates an
 * AdView sized from the entry's width and height. On load it swaps the view into the layout before
 * calling loadAd; a failure calls loadFailed, which makes BaseAdView try its next entry, and a
 * click calls loadClicked. The view is kept in adView so that onPause can pause it, which means
 * onPause needs loadAdview to have run first.
 */
package com.prilatec.sdk.adview;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.defined.ADS;

public class AdViewGoogleAdMob {
    private AdView adView;

    public void loadAdview(BaseAdView baseAdView, AdEntry adinfo, AdOption adOpt) {
        LogUtil.write_Log("", "AdViewGoogleAdMob loadAdview : " + adinfo.getAdcode());

        MobileAds.setRequestConfiguration(RequestConfiguration.builder().setTagForChildDirectedTreatment(
                adOpt.isChildDirected() ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                        : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE).build());

        AdView view = new AdView(baseAdView.getContext());
        adView = view;
        view.setAdUnitId(adinfo.getAdcode());
        // Width and height are strings from the server, e.g. "320" and "50" give a 320x50 size;
        // makeEntry stores "" when a key is absent, and parseInt then throws out of loadAdview.
        view.setAdSize(new AdSize(Integer.parseInt(adinfo.getWidth()), Integer.parseInt(adinfo.getHeight())));
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                LogUtil.write_Log("", "AdViewGoogleAdMob onAdLoaded");
                // The loaded banner replaces whatever the layout held, centred in it.
                baseAdView.removeAllViews();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                baseAdView.addView(view, params);
                // Reported only after the view is attached, so the app's onLoadAd finds the banner
                // already in the layout.
                baseAdView.loadAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                LogUtil.write_Log("", "AdViewGoogleAdMob onAdFailedToLoad : " + error.getMessage());
                // BaseAdView.loadFailed logs this event type against the entry and moves on to the
                // next entry of its list.
                baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }

            @Override
            public void onAdClicked() {
                LogUtil.write_Log("", "AdViewGoogleAdMob onAdClicked");
                baseAdView.loadClicked();
            }
        });
        view.loadAd(new AdRequest.Builder().build());
    }

    public void onPause() {
        adView.pause();
    }
}
