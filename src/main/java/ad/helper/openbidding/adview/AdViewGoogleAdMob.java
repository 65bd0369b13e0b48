/*
 * Loads one AdMob banner into a BaseAdView from an AdEntry's adcode and size, and reports load,
 * failure and click back to that view. The created AdView is kept in a field, so onPause and
 * onDestroy act on the banner from the latest loadAdview and must only be called after it.
 */
package ad.helper.openbidding.adview;

import ad.helper.openbidding.OBHLog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.defined.ADS;

public class AdViewGoogleAdMob {
    private AdView adView;

    public void loadAdview(BaseAdView baseAdView, AdEntry adinfo) {
        OBHLog.write("AdmobOpenBiddingHeler", "AdViewGoogleAdMob loadAdview : " + adinfo.getAdcode());

        // This request configuration is global to the Mobile Ads SDK, so the child-directed tag
        // also applies to later requests from other formats.
        MobileAds.setRequestConfiguration(RequestConfiguration.builder().setTagForChildDirectedTreatment(
                baseAdView.adOpt.isChildDirected() ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                        : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE).build());

        AdView view = new AdView(baseAdView.getContext());
        adView = view;
        view.setAdUnitId(adinfo.getAdcode());
        // Width and height arrive as strings and are parsed as ints, e.g. "320" and "50" give a
        // 320x50 size; a non-numeric value throws before any request is made.
        view.setAdSize(new AdSize(Integer.parseInt(adinfo.getWidth()), Integer.parseInt(adinfo.getHeight())));
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                OBHLog.write("AdmobOpenBiddingHeler", "AdViewGoogleAdMob onAdLoaded");
                // Placed only once loaded, so a failed ad never replaces the one on screen.
                baseAdView.addView(baseAdView.setPlaceCenter(view, adinfo));
                // The view is placed before loadSuccess, so anything told of the load already
                // finds it in the layout.
                baseAdView.loadSuccess(adinfo);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                OBHLog.write("AdmobOpenBiddingHeler", "AdViewGoogleAdMob onAdFailedToLoad : " + error.getMessage());
                baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
            }

            @Override
            public void onAdClicked() {
                OBHLog.write("AdmobOpenBiddingHeler", "AdViewGoogleAdMob onAdClicked");
                baseAdView.loadClicked(adinfo);
            }
        });
        view.loadAd(new AdRequest.Builder().build());
    }

    public void onPause() {
        adView.pause();
    }

    public void onDestroy() {
        adView.destroy();
    }
}
