package ad.helper.openbidding.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ad.helper.openbidding.TestAds;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.prilatec.sdk.adview.AdViewListener;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseAdViewTest {
    private static final String OBH = "network=e2678be7-2fbf-11ec-8e02-021baddf8c08";

    private final int[] events = new int[3]; // loaded, failed, clicked

    private BaseAdView banner(String zone) {
        Activity activity = TestAds.activity();
        BaseAdView view = new BaseAdView(activity);
        activity.setContentView(view);
        view.setAdInfo(zone);
        view.setAdViewListener(new AdViewListener() {
            @Override
            public void onLoadAd() {
                events[0]++;
            }

            @Override
            public void onFailedAd() {
                events[1]++;
            }

            @Override
            public void onClickAd() {
                events[2]++;
            }
        });
        return view;
    }

    /** The first AdView found below the view, or null. */
    private static AdView adViewIn(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = adViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static long count(List<String> lines, String part) {
        return lines.stream().filter(l -> l.contains(part)).count();
    }

    /** Waits for n more req and load logs of admob-one (other tests load it too). */
    private static void waitForAdmobOne(long req, long load, int n) {
        TestAds.waitUntil(() -> admobOne("req") == req + n && admobOne("load") == load + n);
    }

    private static long admobOne(String type) {
        return count(TestAds.logs("banner", "admob-one"), "banner " + type + " ");
    }

    @Test
    public void onceLoadShowsTheAdMobBannerAndReportsItsClick() {
        long req = admobOne("req"), load = admobOne("load");
        BaseAdView view = banner("admob-one");
        view.onceLoad();
        TestAds.waitUntil(() -> events[0] == 1);

        AdView ad = adViewIn(view);
        assertNotNull(ad);
        ViewGroup wrapper = (ViewGroup) ad.getParent();
        assertEquals(view, wrapper.getParent());
        float density = view.getResources().getDisplayMetrics().density;
        assertEquals((int) (320 * density), wrapper.getLayoutParams().width);
        assertEquals((int) (50 * density), wrapper.getLayoutParams().height);
        waitForAdmobOne(req, load, 1);

        ad.performClick();
        assertEquals(1, events[2]);
        TestAds.waitForLogs("banner", "admob-one", "click");
        assertEquals(0, events[1]);
    }

    @Test
    public void failedEntryFallsBackToItsPassbackElseFails() {
        long req = admobOne("req"), load = admobOne("load");
        BaseAdView passback = banner("admob-fail-passback");
        passback.onceLoad();
        TestAds.waitUntil(() -> events[0] == 1);
        // The SDK banner loaded the passback zone inside the helper view.
        AdView ad = adViewIn(passback);
        assertTrue(ad.getParent() instanceof com.prilatec.sdk.adview.BaseAdView);
        assertEquals(passback, ad.getParent().getParent());
        TestAds.waitForLogs("banner", "admob-fail-passback", "fail", "noshow");
        waitForAdmobOne(req, load, 1);
        TestAds.settle();
        assertEquals(0, events[1]);

        BaseAdView failing = banner("admob-fail");
        failing.onceLoad();
        TestAds.waitUntil(() -> events[1] == 1);
        TestAds.waitForLogs("banner", "admob-fail", "req", "fail", "noshow");
        assertNull(adViewIn(failing)); // placed only when loaded

        banner("no-such-zone").onceLoad();
        TestAds.waitUntil(() -> events[1] == 2);
        TestAds.settle();
        assertEquals(1, events[0]);
        assertEquals(2, events[1]);
    }

    @Test
    public void severalEntriesRunTheSdkWaterfallThroughTheHelper() {
        BaseAdView view = banner("mixed");
        view.onceLoad();
        TestAds.waitUntil(() -> events[0] == 1);
        TestAds.waitForLogs("banner", "mixed", "req", "fail", "load");
        TestAds.settle();
        assertEquals(1, events[0]);
        assertEquals(0, events[1]);

        List<String> logs = TestAds.logs("banner", "mixed");
        // Price 3.0 failed, then the e2678be7 entry loaded through callOBHAd and came back as a load.
        assertEquals(1, count(logs, "banner fail zone=mixed network=ce56da00-1a18-11e9-9ed2-02c31b446301 adcode=invalid-unit-4000000001"));
        assertEquals(1, count(logs, "banner req zone=mixed " + OBH));
        assertEquals(1, count(logs, "banner load zone=mixed " + OBH));
        assertEquals(0, count(logs, "4000000003"));
        assertEquals(0, count(logs, "noshow"));
        assertEquals(view, adViewIn(view).getParent().getParent());
    }

    @Test
    public void withoutAListenerTheSdkBannerStillLoads() {
        for (String zone : new String[] {"admob-fail-passback", "waterfall"}) {
            Activity activity = TestAds.activity();
            BaseAdView view = new BaseAdView(activity);
            activity.setContentView(view);
            view.setAdInfo(zone);
            view.onceLoad();
            TestAds.waitUntil(() -> adViewIn(view) != null);
            TestAds.settle();
            adViewIn(view).performClick();
            TestAds.settle();
        }
    }

    @Test
    public void loadSchedulesPauseCancelsAndResumeLoadsAgain() {
        long req = admobOne("req"), load = admobOne("load");
        BaseAdView view = banner("admob-one");
        view.load();
        assertNotNull(view.mTimer);
        TestAds.waitUntil(() -> events[0] == 1);

        view.onPause();
        assertNull(view.mTimer);
        assertNull(view.mTimerTask);
        assertNull(view.mAdViewTask);

        view.onResume();
        assertNotNull(view.mTimer);
        TestAds.waitUntil(() -> events[0] == 2);
        view.onPause();
        waitForAdmobOne(req, load, 2);
        assertEquals(0, events[1]);
    }
}
