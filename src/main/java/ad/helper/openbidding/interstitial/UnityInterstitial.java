/*
 * Wraps one interstitial ad per zone id for a Unity game and reports its events to Unity.
 * getInstance keeps one object per zone id in a static map. makeInterstitial must run before any
 * method that uses mInterstitial, since it is the only place that creates it. Each listener event
 * is sent as a message to the Unity object "BidmadManager", with the zone id as the argument.
 */
package ad.helper.openbidding.interstitial;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.interstitial.InterstitialListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class UnityInterstitial{
    private static String LOG_TAG = "UnityInterstitial";

    /**
     * Shared by all callers, so a given zone id always maps to the same object.
     */
    private static Map<String, UnityInterstitial> mInstanceMap = new HashMap<>();
    private BaseInterstitial mInterstitial;

    private Activity activity;
    private Context context;
    private String mZoneId;
    /**
     * Static, so one setAutoReload call changes the reload behaviour of every zone's instance.
     */
    private static boolean sAutoReload = true;

    public UnityInterstitial(String zoneId) {
        mZoneId = zoneId;
    }

    /**
     * For an unseen zone id, creates an instance with no activity, context or interstitial yet;
     * later calls for that id return the cached object.
     */
    public static UnityInterstitial getInstance(String zoneId) {
        OBHLog.write(LOG_TAG, "UnityAdView getInstance");
        if(mInstanceMap.containsKey(zoneId)) {
            return mInstanceMap.get(zoneId);
        } else {
            UnityInterstitial instance = new UnityInterstitial(zoneId);
            mInstanceMap.put(zoneId, instance);
            return instance;
        }
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing when an interstitial already exists, so repeated calls keep the first activity
     * and listener.
     */
    private void makeInterstitial() {
        OBHLog.write(LOG_TAG,"UnityInterstitial - makeInterstitial Start ");
        if(mInterstitial == null) {
            mInterstitial = new BaseInterstitial(activity);

            InterstitialListener listener = new InterstitialListener() {
                @Override
                public void onLoadAd() {
                    UnityPlayer.UnitySendMessage("BidmadManager", "OnInterstitialLoad", mZoneId);
                }

                @Override
                public void onShowAd() {
                    UnityPlayer.UnitySendMessage("BidmadManager", "OnInterstitialShow", mZoneId);
                    // When auto reload is on, a new load starts as soon as one ad is shown, so the
                    // next one is ready.
                    if(sAutoReload) {
                        load();
                    }
                }

                @Override
                public void onFailedAd() {
                    UnityPlayer.UnitySendMessage("BidmadManager", "OnInterstitialFail", mZoneId);
                }

                @Override
                public void onCloseAd() {
                    UnityPlayer.UnitySendMessage("BidmadManager", "OnInterstitialClose", mZoneId);
                }
            };

            mInterstitial.setInterstitialListener(listener);
        }
    }

    private void setAdInfo(final String adinfo) {
        mInterstitial.setAdInfo(adinfo);
    }

    private void start() {
        mInterstitial.start();
    }

    private void setChildDirected(boolean auto) {
        mInterstitial.setChildDirected(auto);
    }

    private void setAutoReload(boolean auto) {
        sAutoReload = auto;
    }

    private void load() {
        mInterstitial.load();
    }

    /**
     * Casts context to Activity, so setContext must have been given an Activity before show is
     * called; the show call itself runs on the UI thread.
     */
    private void show() {
        ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OBHLog.write(LOG_TAG,"runOnUiThread");
                        mInterstitial.show();
                    }
                });
    }

    private boolean isLoaded() {
        return mInterstitial.isLoaded();
    }
}
