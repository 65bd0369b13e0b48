/*
 * Tests the SDK-side BaseRewardInterstitial on its own. ad() takes the events list as a parameter,
 * so one test can run several ads with separate lists. logsFrom waits until at least count new
 * lines have arrived past an offset and returns them. types reduces lines to their sorted log
 * types, so checks do not depend on the order in which log lines reach the server.
 */
package com.prilatec.sdk.rewardinterstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ad.helper.openbidding.TestAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRewardInterstitialTest {
    private static final String RI = "rewardinterstitial";

    private static BaseRewardInterstitial ad(String zone, List<String> events) {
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
        return ad;
    }

    /** The zone's server log lines from index `from` on, once there are at least `count` of them. */
    private static List<String> logsFrom(String zone, int from, int count) {
        // Waits for from + count lines; with from 10 and count 6 that is 16. This is only a lower
        // bound, so lines logged later can be included.
        TestAds.waitUntil(() -> TestAds.logs(RI, zone).size() >= from + count);
        List<String> all = TestAds.logs(RI, zone);
        return all.subList(from, all.size());
    }

    private static List<String> types(List<String> lines) {
        // Sorting makes the check order-free: fail, load, req, req, show, complete sort to
        // complete, fail, load, req, req, show.
        return lines.stream().map(l -> l.split(" ")[1]).sorted().collect(Collectors.toList());
    }

    @Test
    public void waterfallLoadsOrderTwoAndShowsIt() {
        List<String> events = new ArrayList<>();
        BaseRewardInterstitial ad = ad("waterfall", events);
        int from = TestAds.logs(RI, "waterfall").size();
        ad.load();
        TestAds.waitUntil(() -> events.contains("load"));
        assertTrue(ad.isLoaded());
        ad.show();
        TestAds.waitUntil(() -> events.contains("close"));
        assertEquals(Arrays.asList("load", "show", "complete", "close"), events);

        List<String> lines = logsFrom("waterfall", from, 6);
        // Two requests, order 1 failing and order 2 loading, plus show and complete.
        assertEquals(Arrays.asList("complete", "fail", "load", "req", "req", "show"), types(lines));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith(RI + " load ") && l.endsWith("5000000002")));
    }

    @Test
    public void failingWaterfallAndDirectOrder() {
        // Every entry fails: one onFailedAd, and the next load() starts again from order 1.
        List<String> failing = new ArrayList<>();
        BaseRewardInterstitial ad = ad("waterfall-fail", failing);
        int from = TestAds.logs(RI, "waterfall-fail").size();
        ad.load();
        TestAds.waitUntil(() -> failing.contains("failed"));
        TestAds.settle();
        assertEquals(Arrays.asList("failed"), failing);
        // Both entries fail, each with a req and a fail line, plus one noshow: five lines.
        assertEquals(Arrays.asList("fail", "fail", "noshow", "req", "req"), types(logsFrom("waterfall-fail", from, 5)));
        ad.load();
        TestAds.waitUntil(() -> failing.size() == 2);
        // The retry's lines start at from + 5 and include a request for the entry ending in
        // 6000000001, so the waterfall restarts at the top.
        assertTrue(logsFrom("waterfall-fail", from + 5, 5).stream().anyMatch(l -> l.matches(RI + " req .*6000000001")));

        // "zone:3" takes only the order-3 entry.
        List<String> direct = new ArrayList<>();
        // The offset is taken in the plain waterfall zone's log, because the "waterfall:3" ad logs
        // under zone waterfall.
        from = TestAds.logs(RI, "waterfall").size();
        ad("waterfall:3", direct).load();
        TestAds.waitUntil(() -> direct.contains("load"));
        List<String> lines = logsFrom("waterfall", from, 2);
        assertEquals(Arrays.asList("load", "req"), types(lines));
        // Both lines end in 5000000003, so entries 1 and 2 are not asked for.
        assertTrue(lines.stream().allMatch(l -> l.endsWith("5000000003")));

        // A direct order that is not a number fails the load.
        List<String> bad = new ArrayList<>();
        from = TestAds.logs(RI, "waterfall").size();
        // With "x" as the direct order the load fails with a single fail line and no request.
        ad("waterfall:x", bad).load();
        TestAds.waitUntil(() -> !bad.isEmpty());
        assertEquals(Arrays.asList("failed"), bad);
        assertEquals(Arrays.asList("fail"), types(logsFrom("waterfall", from, 1)));
    }
}
