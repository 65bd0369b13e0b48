/*
 * Tests BaseReward end to end. reward() attaches a dynamic-proxy RewardListener that records every
 * callback as its method name followed by its first argument, the zone, so the tests can see which
 * zone was reported. typesSince and logged read the zone's server log lines from TestAds, either
 * by log type or by substring. Offsets taken before an action keep lines that earlier tests logged
 * for the same zone out of each check. showAndExpect requires the four show-side callbacks in
 * order and an unloaded reward afterwards.
 */
package ad.helper.openbidding.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ad.helper.openbidding.TestAds;

import com.prilatec.sdk.reward.RewardListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRewardTest {
    private final List<String> events = new ArrayList<>();

    /** A reward as an app sets it up; its listener records "onXxx zone". */
    private BaseReward reward(String zone) {
        BaseReward reward = new BaseReward(TestAds.activity());
        reward.setAdInfo(zone);
        // The handler reads a[0] without a check, so it relies on every listener method the reward
        // calls taking the zone as its first argument.
        reward.setRewardListener((RewardListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RewardListener.class}, (p, m, a) -> events.add(m.getName() + " " + a[0])));
        return reward;
    }

    /** The log types the server got for the zone after its first {@code from} lines. */
    private static List<String> typesSince(String zone, int from) {
        List<String> lines = TestAds.logs("reward", zone);
        // The second word of a line is its type: "reward req zone=admob-one ..." gives "req". A
        // from beyond the list size makes subList throw.
        return lines.subList(from, lines.size()).stream().map(l -> l.split(" ")[1]).collect(Collectors.toList());
    }

    private static boolean logged(String zone, String logtype, String text) {
        return TestAds.logs("reward", zone).stream().anyMatch(l -> l.startsWith("reward " + logtype + " ") && l.contains(text));
    }

    private void showAndExpect(BaseReward reward, String zone) {
        events.clear();
        reward.show();
        TestAds.waitUntil(() -> events.size() == 4);
        assertEquals(List.of("onShowAd " + zone, "onOpenAd " + zone, "onCompleteAd " + zone, "onCloseAd " + zone), events);
        assertFalse(reward.isLoaded());
    }

    @Test
    public void appLoadsAndShowsAReward() {
        BaseReward reward = reward("admob-one");
        // Counts the lines already present, so only lines from this load are checked.
        int from = TestAds.logs("reward", "admob-one").size();
        reward.setUserId("user-7");
        reward.load();
        TestAds.waitUntil(reward::isLoaded);
        // Only the load callback, carrying the zone that was requested.
        assertEquals(List.of("onLoadAd admob-one"), events);
        showAndExpect(reward, "admob-one");
        // containsAll ignores order and extra lines; complete is logged as part of the show.
        TestAds.waitUntil(() -> typesSince("admob-one", from).containsAll(List.of("req", "load", "show", "complete")));
    }

    @Test
    public void failedEntryFallsBackToPassbackOrFails() {
        BaseReward passback = reward("admob-fail-passback");
        passback.load();
        TestAds.waitUntil(passback::isLoaded);
        // The listener hears admob-one, not admob-fail-passback: the callbacks carry the zone that
        // actually served.
        assertEquals(List.of("onLoadAd admob-one"), events);
        TestAds.waitForLogs("reward", "admob-fail-passback", "req", "fail", "noshow");
        showAndExpect(passback, "admob-one");

        events.clear();
        int from = TestAds.logs("reward", "admob-fail").size();
        BaseReward failing = reward("admob-fail");
        failing.load();
        TestAds.waitUntil(() -> !events.isEmpty());
        assertEquals(List.of("onFailedAd admob-fail"), events);
        assertFalse(failing.isLoaded());
        failing.load();
        // Waits for both the second fail callback and a second req line since the offset, so the
        // retry really reached the server.
        TestAds.waitUntil(() -> events.size() == 2
                && Collections.frequency(typesSince("admob-fail", from), "req") == 2);
        assertEquals("onFailedAd admob-fail", events.get(1));

        // One entry of another network goes to the SDK reward, which finds nothing to load.
        events.clear();
        reward("other-network").load();
        TestAds.waitUntil(() -> !events.isEmpty());
        assertEquals(List.of("onFailedAd other-network"), events);
    }

    @Test
    public void sdkWaterfallLoadsTheCrossCallEntry() {
        BaseReward mixed = reward("mixed");
        mixed.load();
        TestAds.waitUntil(mixed::isLoaded);
        // ad1 (highest price) fails, ad2 loads through the helper, ad3 is never asked for.
        TestAds.waitUntil(() -> logged("mixed", "fail", "4000000001") && logged("mixed", "req", "e2678be7")
                && logged("mixed", "load", "4000000002"));
        TestAds.settle();
        assertEquals(List.of("onLoadAd mixed"), events);
        // No request for the third entry: the waterfall stops once ad2 loads.
        assertFalse(logged("mixed", "req", "4000000003"));
        showAndExpect(mixed, "mixed");
    }

    @Test
    public void loadWhileLoadingOrLoaded() {
        BaseReward reward = reward("waterfall");
        reward.load();
        // The second load arrives while the first is loading; a single onLoadAd shows it was
        // ignored.
        reward.load();
        TestAds.waitUntil(reward::isLoaded);
        // The SDK waterfall goes by order: 1 fails, 2 loads, 3 is not asked for.
        TestAds.waitUntil(() -> logged("waterfall", "fail", "5000000001") && logged("waterfall", "load", "5000000002"));
        TestAds.settle();
        assertEquals(List.of("onLoadAd waterfall"), events);
        assertFalse(logged("waterfall", "req", "5000000003"));

        int from = TestAds.logs("reward", "waterfall").size();
        // A load on an already loaded reward reports onLoadAd again, but sends no new log line and
        // leaves the reward loaded.
        reward.load();
        TestAds.settle();
        assertEquals(List.of("onLoadAd waterfall", "onLoadAd waterfall"), events);
        assertEquals(List.of(), typesSince("waterfall", from));
        assertTrue(reward.isLoaded());
    }

    @Test
    public void withoutAListenerTheSdkFallbackStillLoadsAndShows() {
        // Both zones take the SDK fallback path; with no listener the test polls isLoaded and
        // passes if load and show finish without an exception.
        for (String zone : new String[] {"admob-fail-passback", "mixed"}) {
            BaseReward ad = new BaseReward(TestAds.activity());
            ad.setAdInfo(zone);
            ad.load();
            TestAds.waitUntil(ad::isLoaded);
            ad.show();
            TestAds.waitUntil(() -> !ad.isLoaded());
            TestAds.settle();
        }
    }
}
