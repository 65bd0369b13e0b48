/*
 * Builds a screen with one banner and three full-screen ads, each set up in the same order: create
 * it with the activity, call setAdInfo with a zone from a system property or its default, set a
 * listener, then load. The listeners only print through event, except that each full-screen
 * onLoadAd also calls show(), so those ads appear as soon as they are ready, with no user action.
 * The banner is never shown explicitly: it is added to the layout before loading and shows
 * whatever the view places inside itself.
 */
package ad.helper.openbidding.example;

import ad.helper.openbidding.adview.BaseAdView;
import ad.helper.openbidding.interstitial.BaseInterstitial;
import ad.helper.openbidding.reward.BaseReward;
import ad.helper.openbidding.rewardinterstitial.BaseRewardInterstitial;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.reward.RewardListener;
import com.prilatec.sdk.rewardinterstitial.RewardInterstitialListener;

/**
 * An app's part: a banner on screen, and an interstitial, a reward and a reward interstitial that are
 * shown as soon as they have loaded. Every listener event is printed with its zone. The zones are the
 * system properties example.banner, example.interstitial, example.reward, example.rewardinterstitial.
 */
public class ExampleActivity extends Activity {
    /**
     * Prints one line per callback, e.g. event("banner", "admob-one", "onLoadAd") prints
     * "[example] banner admob-one onLoadAd".
     */
    static void event(String format, String zone, String event) {
        System.out.println("[example] " + format + " " + zone + " " + event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        setContentView(layout);

        String bannerZone = System.getProperty("example.banner", "admob-one");
        BaseAdView banner = new BaseAdView(this);
        // Added to the layout before onceLoad, so an ad view placed inside the banner on load is
        // already on screen.
        layout.addView(banner);
        banner.setAdInfo(bannerZone);
        banner.setAdViewListener(new AdViewListener() {
            public void onLoadAd() { event("banner", bannerZone, "onLoadAd"); }
            public void onFailedAd() { event("banner", bannerZone, "onFailedAd"); }
            public void onClickAd() { event("banner", bannerZone, "onClickAd"); }
        });
        banner.onceLoad();

        String interstitialZone = System.getProperty("example.interstitial", "admob-fail-passback");
        BaseInterstitial interstitial = new BaseInterstitial(this);
        interstitial.setAdInfo(interstitialZone);
        interstitial.setInterstitialListener(new InterstitialListener() {
            // Showing from inside onLoadAd means the ad is displayed on the same callback that
            // reports it ready.
            public void onLoadAd() { event("interstitial", interstitialZone, "onLoadAd"); interstitial.show(); }
            public void onShowAd() { event("interstitial", interstitialZone, "onShowAd"); }
            public void onFailedAd() { event("interstitial", interstitialZone, "onFailedAd"); }
            public void onCloseAd() { event("interstitial", interstitialZone, "onCloseAd"); }
        });
        interstitial.load();

        String rewardZone = System.getProperty("example.reward", "mixed");
        BaseReward reward = new BaseReward(this);
        reward.setAdInfo(rewardZone);
        reward.setUserId("example-user");
        reward.setRewardListener(new RewardListener() {
            // The reward callbacks carry the zone themselves, so these lines print the zone the
            // callback reports rather than rewardZone.
            public void onLoadAd(String zone) { event("reward", zone, "onLoadAd"); reward.show(); }
            public void onShowAd(String zone) { event("reward", zone, "onShowAd"); }
            public void onFailedAd(String zone) { event("reward", zone, "onFailedAd"); }
            public void onCompleteAd(String zone) { event("reward", zone, "onCompleteAd"); }
            public void onOpenAd(String zone) { event("reward", zone, "onOpenAd"); }
            public void onCloseAd(String zone) { event("reward", zone, "onCloseAd"); }
            public void onClickAd(String zone) { event("reward", zone, "onClickAd"); }
            public void onSkippedAd(String zone) { event("reward", zone, "onSkippedAd"); }
        });
        reward.load();

        String rewardInterstitialZone = System.getProperty("example.rewardinterstitial", "waterfall");
        BaseRewardInterstitial rewardInterstitial = new BaseRewardInterstitial(this);
        // setAdInfo has to come before load(), because the request that load() starts is built
        // from the entry setAdInfo creates.
        rewardInterstitial.setAdInfo(rewardInterstitialZone);
        rewardInterstitial.setRewardInterstitialListener(new RewardInterstitialListener() {
            // loadStatus is already LOADED when this fires on either route, so show() here acts on
            // the ad that just loaded.
            public void onLoadAd() { event("rewardinterstitial", rewardInterstitialZone, "onLoadAd"); rewardInterstitial.show(); }
            public void onShowAd() { event("rewardinterstitial", rewardInterstitialZone, "onShowAd"); }
            public void onFailedAd() { event("rewardinterstitial", rewardInterstitialZone, "onFailedAd"); }
            public void onCompleteAd() { event("rewardinterstitial", rewardInterstitialZone, "onCompleteAd"); }
            public void onSkipAd() { event("rewardinterstitial", rewardInterstitialZone, "onSkipAd"); }
            public void onCloseAd() { event("rewardinterstitial", rewardInterstitialZone, "onCloseAd"); }
        });
        // A second load() before this one finishes does nothing, since only an IDLE status starts
        // a request.
        rewardInterstitial.load();
    }
}
