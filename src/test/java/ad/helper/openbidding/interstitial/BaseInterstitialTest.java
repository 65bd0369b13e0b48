/*
 * Exercises BaseInterstitial under Robolectric against zones whose entries the tests know only
 * through TestAds. Each test builds an ad through ad(), which records the four listener callbacks
 * as short words in the shared events list. It then drives load and show and checks both that list
 * and the server log lines TestAds.logs returns for the zone. count filters those lines by log
 * type, so tests can compare totals before and after an action. showAndClose asserts the whole
 * load, show, close list, so it expects events to hold only the one load callback when it is
 * called.
 */
package ad.helper.openbidding.interstitial;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ad.helper.openbidding.TestAds;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.prilatec.sdk.interstitial.InterstitialListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseInterstitialTest {
    /**
     * JUnit builds a new test object for each test method, so this list starts empty in every
     * test; tests that build a second ad clear it first.
     */
    private final List<String> events = new ArrayList<>();

    private BaseInterstitial ad(String zone) {
        BaseInterstitial ad = new BaseInterstitial(TestAds.activity());
        ad.setAdInfo(zone);
        ad.setInterstitialListener(new InterstitialListener() {
            public void onLoadAd() { events.add("load"); }
            public void onShowAd() { events.add("show"); }
            public void onFailedAd() { events.add("fail"); }
            public void onCloseAd() { events.add("close"); }
        });
        return ad;
    }

    /**
     * Counts this zone's log lines of exactly one type; the space after the type keeps "req" from
     * matching a longer type that starts with the same letters.
     */
    private static long count(String zone, String logtype) {
        return TestAds.logs("interstitial", zone).stream().filter(l -> l.startsWith("interstitial " + logtype + " ")).count();
    }

    private void showAndClose(BaseInterstitial ad) {
        ad.show();
        TestAds.waitUntil(() -> events.contains("close"));
        assertEquals(asList("load", "show", "close"), events);
        // After the close the ad no longer counts as loaded, so a further show needs a new load.
        assertFalse(ad.isLoaded());
    }

    @Test
    public void loadsShowsAndLogs() {
        BaseInterstitial ad = ad("admob-one");
        ad.setChildDirected(true);
        ad.load();
        TestAds.waitUntil(() -> events.contains("load"));
        assertTrue(ad.isLoaded());
        // The child-directed flag set before load must reach the global MobileAds request
        // configuration, which is read back here.
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE,
                MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        showAndClose(ad);
        TestAds.waitForLogs("interstitial", "admob-one", "req", "load", "show");
    }

    @Test
    public void failingEntryFallsBackToPassbackElseFails() {
        BaseInterstitial ad = ad("admob-fail-passback");
        // Baseline of show lines already logged for admob-one by earlier tests, so the later wait
        // looks for a rise, not a fixed count.
        long sdkShows = count("admob-one", "show");
        ad.load();
        TestAds.waitUntil(() -> events.contains("load"));
        // The zone's own entry fails and is logged as fail and noshow, yet the app still gets
        // load.
        TestAds.waitForLogs("interstitial", "admob-fail-passback", "req", "fail", "noshow");
        assertTrue(ad.isLoaded());
        showAndClose(ad);
        // The SDK interstitial of the passback zone shows and logs it.
        TestAds.waitUntil(() -> count("admob-one", "show") > sdkShows);
        // The show is credited to admob-one and never to the zone the app asked for.
        assertEquals(0, count("admob-fail-passback", "show"));

        events.clear();
        BaseInterstitial failing = ad("admob-fail");
        failing.load();
        TestAds.waitUntil(() -> events.contains("fail"));
        assertFalse(failing.isLoaded());
        // A load after a failure issues a fresh request rather than being dropped: two fail
        // callbacks and two req lines.
        failing.load();
        TestAds.waitUntil(() -> events.size() == 2);
        assertEquals(asList("fail", "fail"), events);
        TestAds.waitUntil(() -> count("admob-fail", "req") == 2);
    }

    @Test
    public void severalEntriesGoThroughSdkWaterfallAndCrossCall() {
        BaseInterstitial ad = ad("mixed");
        ad.load();
        TestAds.waitUntil(() -> events.contains("load"));
        // Highest price first: ad1 fails, then the helper loads the e2678be7 entry for the SDK.
        TestAds.waitForLogs("interstitial", "mixed", "req", "fail", "load");
        // Settling before the exact one-element check shows that the load reached the app only
        // once.
        TestAds.settle();
        assertEquals(asList("load"), events);
        List<String> logs = TestAds.logs("interstitial", "mixed");
        assertTrue(logs.toString(), logs.stream().anyMatch(l -> l.startsWith("interstitial load ")
                && l.contains("network=e2678be7-2fbf-11ec-8e02-021baddf8c08") && l.endsWith("/4000000002")));
        // The entry ending in 4000000003 never appears in the log, so the waterfall stops at the
        // first success.
        assertTrue(logs.stream().noneMatch(l -> l.contains("4000000003")));
        showAndClose(ad);
    }

    @Test
    public void loadWhileLoadingIsIgnoredAndUnknownZoneFails() {
        BaseInterstitial ad = ad("waterfall");
        ad.load();
        // The second load arrives while the first is in flight and starts no new request: one load
        // callback, and two req lines, one for each entry tried.
        ad.load();
        TestAds.waitUntil(() -> events.contains("load"));
        TestAds.settle();
        assertEquals(asList("load"), events);
        // One request: order 1 fails, order 2 loads.
        assertEquals(2, count("waterfall", "req"));
        assertTrue(TestAds.logs("interstitial", "waterfall").stream()
                .anyMatch(l -> l.startsWith("interstitial load ") && l.endsWith("/5000000002")));

        events.clear();
        // A zone with no entries ends in a fail callback and a fail log line, and the ad never
        // becomes loaded.
        BaseInterstitial unknown = ad("no-such-zone");
        unknown.load();
        TestAds.waitUntil(() -> events.contains("fail"));
        assertFalse(unknown.isLoaded());
        TestAds.waitForLogs("interstitial", "no-such-zone", "fail");
    }

    @Test
    public void withoutAListenerTheSdkFallbackStillLoadsAndShows() {
        // Both zones go through the SDK fallback; with no listener set, the test can only poll
        // isLoaded, and it passes if load and show complete without an exception.
        for (String zone : new String[] {"admob-fail-passback", "mixed"}) {
            BaseInterstitial ad = new BaseInterstitial(TestAds.activity());
            ad.setAdInfo(zone);
            ad.load();
            TestAds.waitUntil(ad::isLoaded);
            ad.show();
            TestAds.waitUntil(() -> !ad.isLoaded());
            // Settling before the next zone keeps late work from this ad out of the next
            // iteration.
            TestAds.settle();
        }
    }
}
