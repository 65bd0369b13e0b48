/*
 * Drives UnityInterstitial and Cocos2dxInterstitial the way engine code does, invoking their
 * private methods by name through call(), and reads what each bridge forwarded from Robolectric's
 * ShadowLog. Unity messages are logged under the UnityPlayer tag and trimmed by unity(). Cocos2d-x
 * callbacks are matched by name in the whole log by cocos(). A native host library, named by the
 * cocos2dx.host system property, is loaded once for the class before any test runs. Both bridges
 * are per-zone instances from getInstance. The tests set each one up with setActivity,
 * makeInterstitial and setAdInfo before load.
 */
package ad.helper.openbidding.interstitial;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ad.helper.openbidding.TestAds;

import android.app.Activity;

import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The engines call the bridges' private methods by name, as done here. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    /**
     * Static flag, so System.load runs at most once per class loader.
     */
    private static boolean hostLoaded;

    @BeforeClass
    public static void loadHost() {
        if (!hostLoaded) {
            System.load(System.getProperty("cocos2dx.host"));
            hostLoaded = true;
        }
    }

    /**
     * The first declared method with this name and argument count wins, whatever its parameter
     * types; getDeclaredMethods covers only the bridge's own class, not inherited methods.
     * Exceptions thrown by the target come back wrapped by Method.invoke.
     */
    private static Object call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Unity messages without the game object, e.g. "OnInterstitialLoad(admob-one)". */
    private static List<String> unity() {
        // Keeps everything after the first dot; a message with no dot gives indexOf -1 and is kept
        // whole.
        return ShadowLog.getLogsForTag("UnityPlayer").stream()
                .map(l -> l.msg.substring(l.msg.indexOf('.') + 1)).collect(Collectors.toList());
    }

    /** What the Cocos2d-x listener logged before each native callback it made. */
    private static List<String> cocos() {
        // Reads messages under every tag and keeps only the four exact callback names, so other
        // log output is ignored.
        return ShadowLog.getLogs().stream().map(l -> l.msg)
                .filter(m -> m.matches("on(Load|Show|Failed|Close)Ad")).collect(Collectors.toList());
    }

    private static Object unityFor(String zone, Activity activity) throws Exception {
        UnityInterstitial u = UnityInterstitial.getInstance(zone);
        // The Unity bridge also gets setContext, with the same activity.
        call(u, "setActivity", activity);
        call(u, "setContext", activity);
        call(u, "makeInterstitial");
        call(u, "setAdInfo", zone);
        return u;
    }

    @Test
    public void unityBridge() throws Exception {
        Object u = unityFor("admob-one", TestAds.activity());
        // getInstance hands back one object per zone: the same one for the same zone, and a
        // different one for another zone.
        assertSame(u, UnityInterstitial.getInstance("admob-one"));
        assertNotSame(u, UnityInterstitial.getInstance("no-such-zone"));
        // With auto reload on, a close starts a new load, which is why four messages arrive: load,
        // show, close, then load again.
        call(u, "setAutoReload", true);
        call(u, "load");
        TestAds.waitUntil(() -> unity().contains("OnInterstitialLoad(admob-one)"));
        assertTrue((Boolean) call(u, "isLoaded"));
        call(u, "show");
        TestAds.waitUntil(() -> unity().size() == 4);
        List<String> cycle = asList("OnInterstitialLoad(admob-one)", "OnInterstitialShow(admob-one)", "OnInterstitialClose(admob-one)");
        assertEquals(asList(cycle.get(0), cycle.get(1), cycle.get(2), cycle.get(0)), unity());

        // With auto reload off, showing the reloaded ad gives only show and close; settling
        // confirms that no further load follows the sixth message.
        call(u, "setAutoReload", false);
        call(u, "show");
        TestAds.waitUntil(() -> unity().size() == 6);
        TestAds.settle();
        assertEquals(asList(cycle.get(1), cycle.get(2)), unity().subList(4, unity().size()));

        // A fresh instance for an unknown zone reports its failure as OnInterstitialFail with that
        // zone.
        call(unityFor("no-such-zone", TestAds.activity()), "load");
        TestAds.waitUntil(() -> unity().contains("OnInterstitialFail(no-such-zone)"));
    }

    @Test
    public void cocos2dxBridge() throws Exception {
        Activity activity = TestAds.activity();
        // The Cocos2d-x bridge is set up without setContext.
        Cocos2dxInterstitial c = Cocos2dxInterstitial.getInstance("admob-one");
        call(c, "setActivity", activity);
        call(c, "makeInterstitial");
        call(c, "setAdInfo", "admob-one");
        call(c, "setAutoReload", true);
        call(c, "load");
        TestAds.waitUntil(() -> cocos().contains("onLoadAd"));
        assertTrue((Boolean) call(c, "isLoaded"));
        call(c, "show");
        TestAds.waitUntil(() -> cocos().size() == 4);
        // The same cycle as the Unity bridge: auto reload adds a second onLoadAd after the close.
        assertEquals(asList("onLoadAd", "onShowAd", "onCloseAd", "onLoadAd"), cocos());

        Cocos2dxInterstitial unknown = Cocos2dxInterstitial.getInstance("no-such-zone");
        call(unknown, "setActivity", activity);
        call(unknown, "makeInterstitial");
        call(unknown, "setAdInfo", "no-such-zone");
        call(unknown, "load");
        TestAds.waitUntil(() -> cocos().contains("onFailedAd"));
    }
}
