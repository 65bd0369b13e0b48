/*
 * load() looks up the advertising ID on an io thread, builds the request URL from the AdEntry and
 * the device country, and fetches the zone's ad list, with results coming back on the main thread.
 * A list of exactly one entry whose adtype is one of the two codes callAdNetwork knows goes
 * through callOBHAd to RewardInterstitialGoogleAdMob, or to the fallback when its adcode asks for
 * it. Any other list is passed whole to the fallback's waterfall, which may call callOBHAd and
 * sendCallResult back. loadStatus, nSuccesCode, adinfo and the fallback field are shared by these
 * asynchronous steps, and show() reads nSuccesCode to choose which ad to display.
 */
package ad.helper.openbidding.rewardinterstitial;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.rewardinterstitial.RewardInterstitialListener;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.google.android.gms.ads.MobileAds;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Reward interstitial that fetches a zone's ad list, then either loads one network ad itself or
 * hands the request to the com.prilatec.sdk reward interstitial. loadStatus goes IDLE, LOADING,
 * LOADED, and back to IDLE after a show or a reported failure.
 */
public class BaseRewardInterstitial extends BaseAdLayout {
    private String LOG = "AdmobOpenBiddingHeler";

    /**
     * Loader for the current own-network ad; it is created anew in callAdNetwork and dropped after
     * show() uses it.
     */
    private RewardInterstitialGoogleAdMob AdNetworkGoogleAdMob = null;

    /**
     * Child-directed and mute flags, copied into each loader and fallback built later; a change
     * after a load only affects the next one.
     */
    protected AdOption adOpt = new AdOption();
    private Activity mActivity;

    private RewardInterstitialListener rewardInterstitialListener = null;
    /**
     * The fallback SDK object; each callBidmadAd replaces it, and its own onShowAd clears it.
     */
    private com.prilatec.sdk.rewardinterstitial.BaseRewardInterstitial mBidmadRewardInterstitial;

    /**
     * show() calls the own loader only when nSuccesCode equals the success code; the constructor
     * and each new request reset it to "-1".
     */
    protected String nSuccesCode, directNo;
    private DeviceInfo info;
    /**
     * Starts as the entry built in setAdInfo; callOBHAd replaces it with the entry parsed from the
     * ad list, so later logs use that one.
     */
    protected AdEntry adinfo;

    /**
     * Holds the name of an ADS.LOADSTATUS value and is compared as a string.
     */
    private String loadStatus;
    private RewardInterstitialTask mRewardInterstitialTask;

    public BaseRewardInterstitial(Activity pActivity) {
        // The layout uses the application context, while the Activity is kept apart for showing
        // ads and building the fallback.
        super(pActivity.getApplicationContext());
        // "-1" matches no network, so show() takes the fallback branch.
        nSuccesCode = "-1";
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        this.mActivity = pActivity;
        initUI();
    }

    public void setAdInfo(String strInfo) {
        // load() builds its request from this entry, so it has to be set first.
        adinfo = new AdEntry(strInfo);
        directNo = adinfo.getDirectNo();
    }

    public void setChildDirected(boolean isChild) {
        adOpt.setChildDirected(isChild);
    }

    public void setMute(boolean isMute) {
        adOpt.setMute(isMute);
    }

    protected void initUI() {
        try {
            // The device info filled here supplies the country for the request URL built in
            // AdidTask.
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();

            MobileAds.initialize(getContext());
            OBHLog.write(LOG, "BaseRewardInterstitial RewardInterstitial");
        } catch (Exception e) {
            // Failures here are only logged, so construction still completes.
            OBHLog.write(LOG, "BaseRewardInterstitial initUI error : " + e.toString());
        }
    }

    /**
     * Only IDLE starts a request; once LOADED it fires onLoadAd again without a second load log.
     */
    public void load() {
        try {
            // Every load clears the direct flag before anything else runs.
            adOpt.setDirect(false);
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                // Marked LOADING before the async lookup starts, so calls to load() during the
                // request neither start another one nor replay onLoadAd.
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(BaseRewardInterstitial.this).execute();
            } else {
                if (isLoaded()) {
                    loadAd();
                }
            }
        } catch (Exception e) {
            OBHLog.write(LOG, "BaseRewardInterstitial load error : " + e.toString());
        }
    }

    /**
     * Shows the own AdMob ad, or else the fallback if it reports loaded.
     */
    public void show() {
        switch (nSuccesCode) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob.Show();
                // The loader is released after its one show; a new load() creates the next one.
                AdNetworkGoogleAdMob = null;
                break;
            default:
                // Nothing happens when no fallback exists or it is not yet loaded, e.g. while a
                // request is still LOADING.
                if (mBidmadRewardInterstitial != null && mBidmadRewardInterstitial.isLoaded()) {
                    mBidmadRewardInterstitial.show();
                }
        }
    }

    public boolean isLoaded() {
        // Only LOADED counts; IDLE and LOADING both give false.
        if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
            return true;
        } else {
            return false;
        }
    }

    public void setRewardInterstitialListener(RewardInterstitialListener _rewardInterstitialListener) {
        rewardInterstitialListener = _rewardInterstitialListener;
    }

    /**
     * A cross-called entry reports its load to the fallback instead of the listener.
     */
    protected void loadAd() {
        // Both a cross-call entry and this exact adtype are needed; the result then goes to the
        // fallback through sendCallResult, and the listener is not told.
        if (adinfo.isCrossCall() && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adinfo.getAdtype())) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            sendCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
        } else {
            // One load log per load cycle.
            if (!isLoaded()) {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                // The load log is sent before onLoadAd, so a show() from the listener logs after
                // the load.
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
            }
            if (rewardInterstitialListener != null) {
                rewardInterstitialListener.onLoadAd();
            }
        }
    }

    protected void showAd() {
        // Reset first, so a load() from onShowAd starts a fresh request.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);
        if (rewardInterstitialListener != null) {
            rewardInterstitialListener.onShowAd();
        }
    }

    /**
     * A cross-called entry reports the failure to the fallback. Otherwise logs it and NOSHOW, then
     * tries the passback through the fallback, or fires onFailedAd when there is none.
     */
    protected void loadFailed(String logType) {
        // Views from the failed attempt are cleared before anything is reported.
        removeAllViews();
        if (adinfo.isCrossCall() && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adinfo.getAdtype())) {
            sendCallResult(logType, adinfo);
        } else {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), logType, adinfo);
            OBHLog.write(LOG, "adinfo.getPassback() RewardInterstitial : " + adinfo.getPassback());
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);
            // With a passback, loadStatus stays LOADING and the listener hears nothing until the
            // fallback built from it reports a load or a failure.
            if (adinfo.getPassback().isEmpty()) {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (rewardInterstitialListener != null) {
                    rewardInterstitialListener.onFailedAd();
                }
            } else {
                callBidmadAd(this, adinfo);
            }
        }
    }

    protected void loadClose() {
        // Closing leaves loadStatus alone; it already went back to IDLE when the ad was shown.
        if (rewardInterstitialListener != null) {
            OBHLog.write(LOG, "RewardInterstitialListener : close");
            rewardInterstitialListener.onCloseAd();
        }
    }

    protected void loadCompleted(AdEntry entry) {
        // The log is sent before the listener runs, in the same order as the other events.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName(), entry);
        if (rewardInterstitialListener != null) {
            OBHLog.write(LOG, "RewardInterstitialListener : complete");
            rewardInterstitialListener.onCompleteAd();
        }
    }

    protected void loadSkipped(AdEntry entry) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SKIP.getName(), entry);
        if (rewardInterstitialListener != null) {
            OBHLog.write(LOG, "RewardInterstitialListener : skip");
            rewardInterstitialListener.onSkipAd();
        }
    }

    /**
     * Fallback built from the passback zone. Its events go to the app listener when one is set.
     */
    private void callBidmadAd(BaseRewardInterstitial baseOBRewardInterstitial, AdEntry data) {
        // Built on the current Activity rather than the layout's application context, and it
        // replaces any earlier fallback.
        mBidmadRewardInterstitial = new com.prilatec.sdk.rewardinterstitial.BaseRewardInterstitial(getCurrentActivity());
        // The passback string becomes the fallback's zone.
        mBidmadRewardInterstitial.setAdInfo(data.getPassback());
        mBidmadRewardInterstitial.setChildDirected(adOpt.isChildDirected());
        mBidmadRewardInterstitial.setMute(adOpt.isMute());
        mBidmadRewardInterstitial.setRewardInterstitialListener(new RewardInterstitialListener() {

            @Override
            public void onLoadAd() {
                // Setting LOADED here lets isLoaded() and a repeated load() see the fallback's ad;
                // show() then reaches it only while nSuccesCode is not the success code.
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                if (baseOBRewardInterstitial.rewardInterstitialListener != null) {
                    baseOBRewardInterstitial.rewardInterstitialListener.onLoadAd();
                }
            }

            @Override
            public void onShowAd() {
                // Cleared so show() cannot show the same fallback twice.
                mBidmadRewardInterstitial = null;
                // Back to IDLE, so the next load() starts a new request.
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBRewardInterstitial.rewardInterstitialListener != null) {
                    baseOBRewardInterstitial.rewardInterstitialListener.onShowAd();
                }
            }

            @Override
            public void onFailedAd() {
                // A fallback failure returns to IDLE, so a later load() starts a fresh request.
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBRewardInterstitial.rewardInterstitialListener != null) {
                    baseOBRewardInterstitial.rewardInterstitialListener.onFailedAd();
                }
            }

            @Override
            public void onCompleteAd() {
                if (baseOBRewardInterstitial.rewardInterstitialListener != null) {
                    baseOBRewardInterstitial.rewardInterstitialListener.onCompleteAd();
                }
            }

            @Override
            public void onSkipAd() {
                if (baseOBRewardInterstitial.rewardInterstitialListener != null) {
                    baseOBRewardInterstitial.rewardInterstitialListener.onSkipAd();
                }
            }

            @Override
            public void onCloseAd() {
                if (baseOBRewardInterstitial.rewardInterstitialListener != null) {
                    baseOBRewardInterstitial.rewardInterstitialListener.onCloseAd();
                }
            }
        });
        // The fallback runs its own request for the passback zone.
        mBidmadRewardInterstitial.load();
    }

    /**
     * Hands the whole ads response, with the zone and adid, to the fallback's waterfall.
     */
    private void callBidmadAd(BaseRewardInterstitial baseOBRewardInterstitial, JSONObject data) {
        // This overload sets no zone on the fallback; the zone, the adid and the full response go
        // to executeDataTask instead.
        mBidmadRewardInterstitial = new com.prilatec.sdk.rewardinterstitial.BaseRewardInterstitial(getCurrentActivity());
        OBHLog.write(LOG, "callBidmadAd Data : " + data.toString());
        mBidmadRewardInterstitial.setChildDirected(adOpt.isChildDirected());
        mBidmadRewardInterstitial.setMute(adOpt.isMute());
        mBidmadRewardInterstitial.setRewardInterstitialListener(new RewardInterstitialListener() {

            @Override
            public void onLoadAd() {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                if (baseOBRewardInterstitial.rewardInterstitialListener != null) {
                    baseOBRewardInterstitial.rewardInterstitialListener.onLoadAd();
                }
            }

            @Override
            public void onShowAd() {
                // Cleared for the same reason as in the passback overload.
                mBidmadRewardInterstitial = null;
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBRewardInterstitial.rewardInterstitialListener != null) {
                    baseOBRewardInterstitial.rewardInterstitialListener.onShowAd();
                }
            }

            @Override
            public void onFailedAd() {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBRewardInterstitial.rewardInterstitialListener != null) {
                    baseOBRewardInterstitial.rewardInterstitialListener.onFailedAd();
                }
            }

            @Override
            public void onCompleteAd() {
                if (baseOBRewardInterstitial.rewardInterstitialListener != null) {
                    baseOBRewardInterstitial.rewardInterstitialListener.onCompleteAd();
                }
            }

            @Override
            public void onSkipAd() {
                if (baseOBRewardInterstitial.rewardInterstitialListener != null) {
                    baseOBRewardInterstitial.rewardInterstitialListener.onSkipAd();
                }
            }

            @Override
            public void onCloseAd() {
                if (baseOBRewardInterstitial.rewardInterstitialListener != null) {
                    baseOBRewardInterstitial.rewardInterstitialListener.onCloseAd();
                }
            }
        });
        // The layout itself is passed along, so the fallback can call back into callOBHAd and
        // sendCallResult.
        mBidmadRewardInterstitial.executeDataTask(this, adinfo.getZoneid(), adinfo.getAdid(), data);
    }

    /**
     * Sends REQ, then loads both AdMob types; any other type fails through loadFailed().
     */
    private void callAdNetwork(String adNetwork) {
        // REQ is logged before the switch, so an unknown adtype logs REQ, FAIL and NOSHOW in that
        // order, then tries the passback or fires onFailedAd.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        switch (adNetwork) {
            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                // A fresh loader per request, which show() later uses and releases.
                AdNetworkGoogleAdMob = new RewardInterstitialGoogleAdMob();
                AdNetworkGoogleAdMob.loadRewardInterstitial(this, adinfo, adOpt);
                break;
            default:
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                break;
        }
    }

    /**
     * Takes the entry (also from the SDK waterfall); an adcode containing "passBidmad" goes to the
     * passback.
     */
    public void callOBHAd(AdEntry data) {
        this.adinfo = data;
        // The entry replaces adinfo first, so every later log and callback in this cycle uses it.
        OBHLog.write(LOG, "callOBHAd : " + this.adinfo.toString());
        // A plain substring test: e.g. an adcode of "xpassBidmad1" also goes to the fallback,
        // which is built from this entry's passback.
        if (adinfo.getAdcode().contains("passBidmad")) {
            callBidmadAd(this, adinfo);
        } else {
            callAdNetwork(adinfo.getAdtype());
        }
    }

    /**
     * Reports a cross-called result to the fallback that is running the waterfall.
     */
    public void sendCallResult(String msg, AdEntry data) {
        // Uses the fallback field directly, so that field must be set when a cross-call result
        // arrives.
        mBidmadRewardInterstitial.processCallResult(msg, data);
    }

    /**
     * Reads the advertising ID off the main thread, then starts the ad request on it.
     */
    private class AdidTask {
        final Object layout;
        Disposable backgroundTask;

        public AdidTask(Object layout) {
            this.layout = layout;
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() {
                    // A failed lookup still sends the request, with an empty adid.
                    String adid = "";
                    try {
                        // The lookup runs on an io scheduler thread, and the result is handled on
                        // the main thread.
                        adid = Common.getADID(getContext());
                    } catch (Exception e) {
                        OBHLog.write(LOG, "ARPMLabel Adid Check Fail : " + e.getMessage());
                    }
                    return adid;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(adid -> {
                        adinfo.setAdid(adid);
                        // Reset before the new request, so show() cannot reach an own ad from an
                        // earlier cycle.
                        nSuccesCode = "-1";
                        // The URL is built from adinfo, which now carries the adid, and the
                        // upper-cased device country, e.g. "kr" becomes "KR".
                        mRewardInterstitialTask = new RewardInterstitialTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                        mRewardInterstitialTask.execute();
                        // The subscription is disposed once the request task has been started.
                        backgroundTask.dispose();
                    }, throwable -> {
                        OBHLog.write(LOG, "AdidLogApiTask onError : " + throwable.toString());
                        // Unlike cancel(), this path returns to IDLE and fires onFailedAd without
                        // sending a FAIL log.
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        if (rewardInterstitialListener != null) {
                            rewardInterstitialListener.onFailedAd();
                        }
                    });
        }
    }

    /**
     * Fetches the ad list, builds an AdEntry from its first entry and picks the load route.
     */
    private class RewardInterstitialTask {

        private JSONObject jsonObj;
        private String _url, _zoneid = "", _realzoneid = "", _adid = "";
        /**
         * isCancelled is set on the io thread and read on the main thread in onNext; dataSize and
         * isIncludedAdmob drive the routing choice.
         */
        private boolean isCancelled = false, isIncludedAdmob = false;
        private int dataSize = 0;
        Disposable backgroundTask;

        static final String ADCODE = "adcode";
        static final String PUBID = "pubid";
        static final String PASSBACK = "passback";
        static final String ADTYPE = "adtype";
        static final String ADVIDX = "advidx";
        static final String AREAIDX = "areaidx";
        static final String ORDER = "order";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String PRICE = "adv_price";

        public RewardInterstitialTask(String _url, AdEntry data) {
            this._url = _url;
            // The zone id and adid are copied once here, after AdidTask has set the adid.
            this._zoneid = data.getZoneid();
            this._adid = data.getAdid();
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(new Callable<AdEntry>() {
                @Override
                public AdEntry call() {
                    // On failure its zoneid is cleared, so onNext skips routing.
                    AdEntry log = new AdEntry("");
                    try {
                        jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                        OBHLog.write(LOG, "AD_URL : " + _url);
                        if (jsonObj == null) {
                            throw new Exception("RewardInterstitialTask jsonObj null");
                        }
                        // A reply whose command is not "ok" is treated like a network failure.
                        if (!jsonObj.getString("command").equals("ok")) {
                            throw new Exception("RewardInterstitialTask Not the ok command");
                        }

                        JSONObject jsonAdv = jsonObj.getJSONObject("ads");
                        // One random UUID per fetch is stored on the entry built below.
                        String uuid = UUID.randomUUID().toString();

                        // First pass: count, realzoneid of order 1, any AdMob adtype.
                        Iterator<String> it2 = jsonAdv.keys();
                        while (it2.hasNext()) {
                            JSONObject json = jsonAdv.getJSONObject(it2.next());

                            if (json.has(AREAIDX) && json.has(ORDER) && json.getInt(ORDER) == 1) {
                                // If several entries have order 1, the last one the iterator
                                // reaches wins.
                                _realzoneid = json.getString(AREAIDX);
                            }

                            // adtype is read without a has() check, so an entry missing it throws
                            // and cancels the whole fetch.
                            if (json.getString(ADTYPE).equals("ce56da00-1a18-11e9-9ed2-02c31b446301")
                                || json.getString(ADTYPE).equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")) {
                                isIncludedAdmob = true;
                            }
                            // Counts every entry; e.g. three keys under ads give dataSize 3, which
                            // later sends the list to the fallback.
                            dataSize++;
                        }

                        // Only the first entry becomes the AdEntry; the rest reach the fallback
                        // through jsonObj.
                        Iterator<String> it = jsonAdv.keys();
                        // The first key the iterator yields is the one parsed; an empty ads object
                        // throws and cancels.
                        if (it.hasNext()) {
                            JSONObject object = jsonAdv.getJSONObject(it.next());

                            // Missing fields stay empty strings, and order stays 0.
                            String adcode = "", pubid = "", passback = "", adtype = "", advidx = "", areaidx = "", width = "", height = "", price = "";
                            int order = 0;
                            if (object.has(ADCODE)) adcode = object.getString(ADCODE);
                            if (object.has(PUBID)) pubid = object.getString(PUBID);
                            if (object.has(PASSBACK)) passback = object.getString(PASSBACK);
                            if (object.has(ADTYPE)) adtype = object.getString(ADTYPE);
                            if (object.has(ADVIDX)) advidx = object.getString(ADVIDX);
                            if (object.has(AREAIDX)) areaidx = object.getString(AREAIDX);
                            if (object.has(ORDER)) order = object.getInt(ORDER);
                            if (object.has(WIDTH)) width = object.getString(WIDTH);
                            if (object.has(HEIGHT)) height = object.getString(HEIGHT);
                            if (object.has(PRICE)) price = object.getString(PRICE);

                            log.setAdid(_adid);
                            log.setZoneid(_zoneid);
                            log.setUuid(uuid);
                            log.setWidth(width);
                            log.setHeight(height);
                            log.setAdcode(adcode);
                            log.setPubid(pubid);
                            log.setAdtype(adtype);
                            log.setAdvidx(advidx);
                            log.setAreaidx(areaidx);
                            log.setOrder(order);
                            log.setPrice(price);
                            log.setRealzoneid(_realzoneid);
                            log.setPassback(passback);
                            OBHLog.write(LOG, "BaseRewardInterstitial log : " + log.toString());
                        } else {
                            throw new Exception("RewardInterstitialTask size 0");
                        }
                    } catch (Exception e) {
                        // Any exception, including the explicit ones above, only sets the flag;
                        // the entry is still returned.
                        isCancelled = true;
                    }
                    if (isCancelled) {
                        log.setZoneid("");
                    }

                    return log;
                }})
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(log -> {
                        // cancel() reports the failure; the cleared zone id below then skips
                        // routing.
                        if (isCancelled) {
                            cancel();
                        }
                        if (!log.getZoneid().isEmpty()) {
                            try {
                                // Views from a previous attempt are cleared before routing.
                                removeAllViews();
                                // Exactly one AdMob entry loads here; anything else goes to the fallback.
                                if (dataSize <= 1 && (dataSize != 1 || isIncludedAdmob)) {
                                    // E.g. dataSize 1 with isIncludedAdmob true comes here;
                                    // dataSize 1 with false, or dataSize 2, goes to the fallback.
                                    callOBHAd(log);
                                } else {
                                    callBidmadAd(BaseRewardInterstitial.this, jsonObj);
                                }
                            } catch (Exception e) {
                                OBHLog.write(LOG, "RewardInterstitialTask onPostExecute Error");
                                e.printStackTrace();
                            }
                        }
                        // Disposed after routing, whether the fetch succeeded or not.
                        backgroundTask.dispose();
                    }, throwable -> {
                        OBHLog.write(LOG, "RewardInterstitialTask subscribe onError : " + throwable.toString());
                        isCancelled = true;
                        // A stream error is handled like a failed fetch.
                        cancel();
                    });
        }

        /**
         * Returns to IDLE so a later load() can retry.
         */
        protected void cancel() {
            try {
                OBHLog.write(LOG, "Fail Load AD");
                // The FAIL log uses the outer adinfo, since the parsed entry was never stored.
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (rewardInterstitialListener != null) {
                    rewardInterstitialListener.onFailedAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the Activity given to the constructor, which is used for showing ads and building
     * the fallback.
     */
    public Activity getCurrentActivity() {
        return mActivity;
    }
}
