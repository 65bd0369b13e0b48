/*
 * Checks BaseRewardInterstitial through the app-facing API. loaded() builds an ad whose listener
 * maps each of the six callbacks to a word in events, then loads it and waits. After settling it
 * asserts that load was the only callback and that the ad is loaded, so every test starts from a
 * known state. showIt then expects the show, complete and close sequence. Log checks pass the
 * rewardinterstitial kind held in RI together with the zone.
 */
package ad.helper.openbidding.rewardinterstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ad.helper.openbidding.TestAds;

import com.prilatec.sdk.rewardinterstitial.RewardInterstitialListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRewardInterstitialTest {
    private static final String RI = "rewardinterstitial";
    private final List<String> events = new ArrayList<>();

    private BaseRewardInterstitial loaded(String zone) {
        BaseRewardInterstitial ad = new BaseRewardInterstitial(TestAds.activity());
        ad.setAdInfo(zone);
        ad.setRewardInterstitialListener(new RewardInterstitialListener() {
            public void onLoadAd() { events.add("load"); }
            public void onShowAd() { events.add("show"); }
            public void onFailedAd() { events.add("failed"); }
            public void onCompleteAd() { events.add("complete"); }
            public void onSkipAd() { events.add("skip"); }
            public void onCloseAd() { events.add("close"); }
        });
        ad.load();
        TestAds.waitUntil(() -> events.contains("load"));
        TestAds.settle();
        // Exact match after settling, so any extra callback during loading fails the test.
        assertEquals(Arrays.asList("load"), events);
        assertTrue(ad.isLoaded());
        return ad;
    }

    private void showIt(BaseRewardInterstitial ad) {
        ad.show();
        TestAds.waitUntil(() -> events.contains("close"));
        // No skip is expected; complete comes between show and close.
        assertEquals(Arrays.asList("load", "show", "complete", "close"), events);
    }

    @Test
    public void singleAdMobEntryLoadsAndShows() {
        showIt(loaded("admob-one"));
        TestAds.waitForLogs(RI, "admob-one", "req", "load", "show", "complete");
    }

    @Test
    public void severalEntriesGoToTheSdkWaterfallAndCrossCallBack() {
        // Price order: the 3.0 AdMob entry fails, then the e2678be7 entry loads through this class
        // and reports back to the SDK class, which tells the app once.
        BaseRewardInterstitial ad = loaded("mixed");
        TestAds.waitForLogs(RI, "mixed", "req", "fail", "load");
        List<String> lines = TestAds.logs(RI, "mixed");
        // The regexes tie each log type to its entry: the fail line ends in 4000000001, and the
        // req and load lines end in 4000000002. The req line must also name zone mixed and the
        // e2678be7 network.
        assertTrue(lines.stream().anyMatch(l -> l.matches(RI + " fail .*4000000001")));
        assertTrue(lines.stream().anyMatch(l -> l.matches(RI + " req zone=mixed network=e2678be7.*4000000002")));
        assertTrue(lines.stream().anyMatch(l -> l.matches(RI + " load .*4000000002")));
        showIt(ad);
        TestAds.waitForLogs(RI, "mixed", "show", "complete");
    }

    @Test
    public void withoutAListenerTheSdkFallbackStillLoadsAndShows() {
        // Same fallback loop as the other ad types: with no listener, only isLoaded shows that
        // load and show finished.
        for (String zone : new String[] {"admob-fail-passback", "mixed"}) {
            BaseRewardInterstitial ad = new BaseRewardInterstitial(TestAds.activity());
            ad.setAdInfo(zone);
            ad.load();
            TestAds.waitUntil(ad::isLoaded);
            ad.show();
            TestAds.waitUntil(() -> !ad.isLoaded());
            TestAds.settle();
        }
    }
}
