/*
 * Bridges native game code to BaseInterstitial and keeps one instance per zone id in a static map.
 * Each listener event is forwarded to a native callback together with that zone id. setActivity
 * must come before makeInterstitial. makeInterstitial must come before setAdInfo, load, show and
 * isLoaded, because these use the fields those calls set. load and show post their work to the
 * activity's UI thread.
 */
package ad.helper.openbidding.interstitial;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.util.Log;

import com.prilatec.sdk.interstitial.InterstitialListener;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxInterstitial {

    private static String LOG_TAG = "Cocos2dxInterstitial";

    private Activity activity;
    private BaseInterstitial mInterstitial;
    private String mZoneId;
    /**
     * Static, so setAutoReload on any instance changes reload-after-show for every zone.
     */
    private static boolean sAutoReload = true;

    /**
     * A repeated zone id gets the same object back from getInstance. Entries are never removed
     * here.
     */
    private static Map<String, Cocos2dxInterstitial> mInstanceMap = new HashMap<String, Cocos2dxInterstitial>();

    public Cocos2dxInterstitial(String zoneId) {
        mZoneId = zoneId;
    }

    public static Cocos2dxInterstitial getInstance(String zoneId) {
        OBHLog.write(LOG_TAG, "cocos2dx call getInstance");
        if (mInstanceMap.containsKey(zoneId)) {
            return mInstanceMap.get(zoneId);
        }

        Cocos2dxInterstitial object = new Cocos2dxInterstitial(zoneId);
        mInstanceMap.put(zoneId, object);

        return object;
    }
    private void setActivity(Activity activity) {
        OBHLog.write(LOG_TAG, "cocos2dx call setActivity");
        this.activity = activity;
    }
    private void makeInterstitial() {
        OBHLog.write(LOG_TAG, "cocos2dx call makeInterstitial");
        mInterstitial = new BaseInterstitial(activity);
        OBHLog.write(LOG_TAG, "InterstitialListener");
        InterstitialListener interstitialListener = new InterstitialListener() {
            @Override
            public void onLoadAd() {
                Log.e("bidmad", "onLoadAd");
                onLoadAdCb(mZoneId);
            }

            @Override
            public void onShowAd() {
                Log.e("bidmad", "onShowAd");
                onShowAdCb(mZoneId);

                // BaseInterstitial is already back in IDLE when onShowAd arrives, so this load
                // starts a fresh ad list request.
                if (sAutoReload) {
                    load();
                }
            }

            @Override
            public void onFailedAd() {
                Log.e("bidmad", "onFailedAd");
                onFailedAdCb(mZoneId);
            }

            @Override
            public void onCloseAd() {
                Log.e("bidmad", "onCloseAd");
                onCloseAdCb(mZoneId);
            }
        };
        mInterstitial.setInterstitialListener(interstitialListener);
    }
    private void setAdInfo(String adInfo) {
        OBHLog.write(LOG_TAG, "cocos2dx call setAdInfo");
        mInterstitial.setAdInfo(adInfo);
    }
    private void setAutoReload(boolean autoReload) {
        sAutoReload = autoReload;
    }

    private boolean isLoaded() {
        OBHLog.write(LOG_TAG, "cocos2dx call isLoaded");
        return mInterstitial.isLoaded();
    }
    private void load() {
        OBHLog.write(LOG_TAG, "cocos2dx call load");
        OBHLog.write(LOG_TAG, "mInterstitial null check : " + (mInterstitial == null));
        // Runs on the UI thread, where BaseInterstitial's tasks also deliver their results, so
        // loadStatus is changed from one thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mInterstitial.load();
            }
        });
    }
    private void show() {
        OBHLog.write(LOG_TAG, "cocos2dx call show");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mInterstitial.show();
            }
        });
    }

    /**
     * Native callbacks. Each receives this instance's zone id.
     */
    private native void onLoadAdCb(String zoneId);
    private native void onShowAdCb(String zoneId);
    private native void onFailedAdCb(String zoneId);
    private native void onCloseAdCb(String zoneId);
}
