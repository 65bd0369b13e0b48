/*
 * Runs an interstitial ad waterfall: load() fetches the advertising id on an io thread and builds
 * the ad server URL from it and the device country. InterstitialTask then downloads and parses the
 * answer into a list of AdEntry, which callAdNetwork tries one by one. Each network reports back
 * through loadAd, loadFailed, showAd and loadClose, and loadFailed moves nFailCount to the next
 * entry until the list runs out. The helper held in _obhobj can instead hand over its own server
 * answer through executeDataTask and report each result through processCallResult. loadStatus and
 * nSuccesCode are shared by all these paths and decide what load() and show() do.
 */
package com.prilatec.sdk.interstitial;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BaseInterstitial extends BaseAdLayout {

    /**
     * Recreated by callAdNetwork for every AdMob entry; show() calls the latest one.
     */
    private InterstitialGoogleAdMob AdNetworkGoogleAdMob = null;

    /** The helper whose data this instance was given (executeDataTask). */
    private ad.helper.openbidding.interstitial.BaseInterstitial _obhobj = null;

    /**
     * Handed to each AdMob load, which reads the child-directed and mute flags when that load
     * starts, so changes reach only later loads.
     */
    protected AdOption adOpt = new AdOption();
    private InterstitialListener interstitialListener = null;

    protected List<AdEntry> adList;
    protected AdEntry adinfo;

    /** Index of the entry in adList that is being tried. */
    private int nFailCount = 0;
    /** "-1": no network chosen for show(). */
    protected String nSuccesCode = "-1";
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();
    /**
     * Set with adinfo by setAdInfo, which must run before load(): AdidTask writes into adinfo and
     * parse reads directNo.
     */
    protected String directNo;

    private Activity mActivity;
    private DeviceInfo info;
    private InterstitialTask mInterstitialTask;

    /**
     * The layout gets the application context, while the Activity is kept for getCurrentActivity,
     * which the AdMob wrapper uses to present the ad.
     */
    public BaseInterstitial(Activity context) {
        super(context.getApplicationContext());
        this.mActivity = context;
        initUI();
    }

    public void setAdInfo(String adInfo){
        adinfo = new AdEntry(adInfo);
        directNo = adinfo.getDirectNo();
    }

    public void setChildDirected(boolean child) {
        adOpt.setChildDirected(child);
    }

    public void setMute(boolean mute) {
        adOpt.setMute(mute);
    }

    protected void initUI() {
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();

            // Any exception from the device info or from starting the id lookup is logged and
            // swallowed, so the constructor does not throw from here.
            new ARPMLabel.AdidTask(this).execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "BaseInterstitial initUI error : " + e.toString());
        }
    }

    /** Only IDLE starts a request; when LOADED, onLoadAd fires again. */
    public void load() {
        try {
            adOpt.setDirect(false);

            // LOADING is set before the async work, so a second load() while the request runs
            // matches neither branch and is dropped.
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(this).execute();
            } else if (isLoaded()) {
                loadAd();
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "BaseInterstitial load error : " + e.toString());
        }
    }

    /** "-1" matches no case, so show() then does nothing. */
    public void show() {
        // Both cases need a finished load: the AdMob value is set by InterstitialGoogleAdMob when
        // its ad loads, the other by processCallResult.
        switch (nSuccesCode) {

            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob.Show();
                break;

            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                _obhobj.show();
                break;
        }
    }

    public boolean isLoaded() {
        return loadStatus.equals(ADS.LOADSTATUS.LOADED.getName());
    }

    public void setInterstitialListener(InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    /** ad load success handler; the load log is sent once per load */
    protected void loadAd() {
        // Reached both from a fresh network load and from load() on an ad already loaded; only the
        // first of these sets LOADED and logs.
        if (!isLoaded()) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
        }

        if (interstitialListener != null) {
            interstitialListener.onLoadAd();
        }
    }

    /** ad show handler; IDLE and "-1" let the next load() start a fresh request */
    protected void showAd() {
        // This runs when the network reports the ad on screen, so from then on show() does nothing
        // until a new load finishes.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = "-1";
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);

        if (interstitialListener != null) {
            interstitialListener.onShowAd();
        }
    }

    /** ad load fail handler: tries the next entry, or ends the load with onFailedAd */
    protected void loadFailed(String eventType) {
        // Worked case: three entries and nFailCount 0; the first failure makes it 1 and tries
        // entry 1, the second makes it 2, and the third makes it 3, which is not below 3, so the
        // load ends.
        nFailCount++;
        removeAllViews();
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), eventType, adinfo);

        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            String adtype = adinfo.getAdtype();
            callAdNetwork(adtype);
        } else {
            // Back to IDLE so the next load() sends a new request; the noshow log uses the last
            // entry tried.
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);

            if (interstitialListener != null) {
                interstitialListener.onFailedAd();
            }

            // Reset here because the executeDataTask path does not reset it before handleList
            // reads it, so a later list starts at entry 0.
            nFailCount = 0;
        }
    }

    protected void loadClose() {
        if (interstitialListener != null) {
            LogUtil.write_Log("","InterstitialListener : close");
            interstitialListener.onCloseAd();
        }
    }

    private void callAdNetwork(String strAdType) {

        // The entry dispatched to _obhobj is logged by the helper itself.
        if (!strAdType.equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")) {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        }

        // Only two adtypes are dispatched: one to a new InterstitialGoogleAdMob, the other to
        // _obhobj, which executeDataTask must have set first.
        switch (strAdType) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob = new InterstitialGoogleAdMob();
                AdNetworkGoogleAdMob.loadInterstitial(this, adinfo, adOpt);
                break;

            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                _obhobj.callOBHAd(adinfo);
                break;

            // Any other adtype ends the load at once without trying later entries; parse already
            // drops such entries.
            default:
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (interstitialListener != null) {
                    interstitialListener.onFailedAd();
                }
                break;
        }
    }

    /**
     * Entry point for the helper: obhObj replaces _obhobj as soon as the task is built, before
     * parsing starts, and loadStatus is left as it is.
     */
    public void executeDataTask(ad.helper.openbidding.interstitial.BaseInterstitial obhObj, String zoneid, String adid, JSONObject jsonObject) {
        InterstitialTask dataTask = new InterstitialTask(obhObj, zoneid, adid, jsonObject);
        dataTask.executeByData();
    }

    /**
     * Second step of load(): gets the advertising id, then builds the ad server URL and starts
     * InterstitialTask on the main thread.
     */
    private class AdidTask {
        final Object layout;
        Disposable backgroundTask;

        public AdidTask(Object object) {
            layout = object;
        }

        protected void execute(){

            backgroundTask = Observable.fromCallable(() -> {
                // A failed lookup leaves the empty string, so the request still goes out with an
                // empty adid.
                String adid = "";
                try {
                    adid = Common.getADID(getContext());
                } catch (Exception e) {
                    LogUtil.write_Log("", "ARPMLabel Adid Check Fail : " + e.getMessage());
                }
                return adid;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(adid -> {
                // The id is stored on adinfo before makeUrl, which takes adinfo, and before
                // InterstitialTask copies the adid from it.
                adinfo.setAdid(adid);
                // Each new request starts the waterfall from the first entry.
                nFailCount = 0;
                nSuccesCode = "-1";
                // Country is upper-cased into the URL. An exception anywhere in this block, such
                // as a null info from initUI, goes to the error branch below, which ends the load
                // as failed.
                mInterstitialTask = new InterstitialTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                mInterstitialTask.execute();
                backgroundTask.dispose();
            }, throwable -> {
                LogUtil.write_Log("" ,"AdidTask api connection subcribe onError :" + throwable.toString());
                // Back to IDLE so the app can call load() again after onFailedAd.
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (interstitialListener != null) {
                    interstitialListener.onFailedAd();
                }
            });
        }
    }

    /** ad json data parsing & management class */
    private class InterstitialTask {
        /**
         * isCancelled empties the parsed list and isHouseAd makes cancel() report the failure;
         * both are set together on every failure path.
         */
        boolean isCancelled = false;
        boolean isHouseAd = false;
        static final String ADCODE = "adcode";
        static final String ADTYPE = "adtype";
        static final String ADVIDX = "advidx";
        static final String AREAIDX = "areaidx";
        static final String ORDER = "order";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String PUBID = "pubid";
        static final String PRICE = "adv_price";

        private Context mContext;
        private JSONObject _jsonobj;
        private String _url;
        private String _zoneid = "";
        /**
         * Filled by findRealZoneid during parse and copied into every entry; stays empty when no
         * entry has order 1.
         */
        private String _realzoneid = "";
        private String _adid = "";
        /**
         * Non-empty when the answer has an entry of the helper's adtype; together with byData it
         * switches parse to the price sort and processNewAdList.
         */
        private String _obareaidx = "";
        Disposable backgroundTask;

        /**
         * Network path: only the URL, zone id and adid are kept, and the JSON comes from the
         * download in execute().
         */
        public InterstitialTask(String url, AdEntry adinfo) {
            mContext = getContext();
            _url = url;
            _zoneid = adinfo.getZoneid();
            _adid = adinfo.getAdid();
        }

        /**
         * Data path: the JSON is given and no URL is set, so executeByData is the matching start.
         */
        public InterstitialTask(ad.helper.openbidding.interstitial.BaseInterstitial obj, String zoneid, String adid, JSONObject jsonObject) {
            mContext = getContext();
            _jsonobj = jsonObject;
            _zoneid = zoneid;
            _adid = adid;
            // Replaces the outer _obhobj, which show() and callAdNetwork() then use.
            _obhobj = obj;
        }

        /** One entry of the "ads" object, with the fields every entry shares. */
        private AdEntry makeEntry(JSONObject adsobj, String shuffleId) throws Exception {
            AdEntry adInfo = new AdEntry("");
            adInfo.setAdid(_adid);
            adInfo.setZoneid(_zoneid);
            adInfo.setUuid(shuffleId);
            // Absent keys become empty strings; getString also turns a numeric value into its
            // text.
            adInfo.setWidth(adsobj.has(WIDTH) ? adsobj.getString(WIDTH) : "");
            adInfo.setHeight(adsobj.has(HEIGHT) ? adsobj.getString(HEIGHT) : "");
            adInfo.setAdcode(adsobj.has(ADCODE) ? adsobj.getString(ADCODE) : "");
            adInfo.setPubid(adsobj.has(PUBID) ? adsobj.getString(PUBID) : "");
            adInfo.setAdtype(adsobj.has(ADTYPE) ? adsobj.getString(ADTYPE) : "");
            adInfo.setAdvidx(adsobj.has(ADVIDX) ? adsobj.getString(ADVIDX) : "");
            adInfo.setAreaidx(adsobj.has(AREAIDX) ? adsobj.getString(AREAIDX) : "");
            // getInt accepts a number or a numeric string; any other value throws, and parse then
            // drops the whole answer.
            adInfo.setOrder(adsobj.has(ORDER) ? adsobj.getInt(ORDER) : 0);
            adInfo.setPrice(adsobj.has(PRICE) ? adsobj.getString(PRICE) : "");
            adInfo.setRealzoneid(_realzoneid);
            return adInfo;
        }

        /** The realzoneid comes from the entry with order 1 (the last one iterated wins). */
        private void findRealZoneid(JSONObject adsJson) throws Exception {
            Iterator<String> iterator = adsJson.keys();
            while (iterator.hasNext()) {
                JSONObject adsobj = adsJson.getJSONObject(iterator.next());
                if (adsobj.has(AREAIDX) && adsobj.has(ORDER) && adsobj.getInt(ORDER) == 1) {
                    _realzoneid = adsobj.getString(AREAIDX);
                }
                // opt avoids an error for entries without an adtype, but a helper entry lacking
                // areaidx throws and fails the parse.
                if ("e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adsobj.opt(ADTYPE))) {
                    _obareaidx = adsobj.getString(AREAIDX);
                }
            }
        }

        /** background thread doing request & parsing */
        protected void execute() {
            // Download and parse run on an io thread; the list reaches handleList on the main
            // thread, where views and callbacks are touched.
            backgroundTask = Observable.fromCallable(() -> {
                JSONObject jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                LogUtil.write_Log("", "AD_URL : " + _url);
                // Failures inside parse's try block come back as an empty list rather than
                // reaching onError.
                return parse(jsonObj, false);
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(list -> handleList(list), throwable -> onError(throwable));
        }

        /** background thread parsing the given data; every entry is a cross call */
        protected void executeByData() {
            backgroundTask = Observable.fromCallable(() -> parse(_jsonobj, true))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(list -> {
                        handleList(list);
                        backgroundTask.dispose();
                    }, throwable -> onError(throwable));
        }

        /**
         * The entries to try, in order; empty (and isCancelled) when the answer is unusable. Data
         * from the helper is sorted by price when it has an entry for the helper.
         */
        private List<AdEntry> parse(JSONObject jsonObj, boolean byData) {
            // Each call builds its own list; it replaces the outer adList only later, in
            // handleList on the main thread.
            List<AdEntry> adList = new ArrayList<AdEntry>();
            try {
                if (jsonObj == null) {
                    throw new Exception("InterstitialTask jsonObj null");
                }

                // getString throws when command is missing, which is handled like a non-ok
                // command.
                if (!jsonObj.getString("command").equals("ok")) {
                    throw new Exception("InterstitialTask Not the ok command");
                }

                JSONObject adsJson = jsonObj.getJSONObject("ads");
                // A new random id for each parse, given to every entry of this answer.
                String shuffleId = UUID.randomUUID().toString();
                findRealZoneid(adsJson);

                Iterator<String> iterator = adsJson.keys();
                while (iterator.hasNext()) {
                    AdEntry adInfo = makeEntry(adsJson.getJSONObject(iterator.next()), shuffleId);
                    adInfo.setCrossCall(byData);

                    String adtype = adInfo.getAdtype();
                    if (byData) {
                        // Data from the helper keeps both adtypes, without consent or directNo.
                        if (adtype.equals("ce56da00-1a18-11e9-9ed2-02c31b446301") || adtype.equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")) {
                            adList.add(adInfo);
                        }
                    } else if (adtype.equals("ce56da00-1a18-11e9-9ed2-02c31b446301") && ConsentUtil.checkSupport(mContext, adtype)
                            && (directNo.equals("") || adInfo.getOrder() == Integer.parseInt(directNo))) {
                        // A non-empty directNo keeps only the entry of that order.
                        adList.add(adInfo);
                    }
                }

                // An answer with no usable entry counts as failed, for example when consent
                // excludes every AdMob entry.
                if (adList.size() < 1) {
                    LogUtil.write_Log("","adList null");
                    throw new Exception("InterstitialTask size 0");
                }
            } catch (Exception e) {
                // Any failure, including a non-numeric directNo in Integer.parseInt, lands here
                // and marks the answer as failed.
                isHouseAd = true;
                isCancelled = true;
            }
            // Clears entries added before a failure part way through the loop, so a failed answer
            // is always empty.
            if (isCancelled) {
                adList.clear();
            }
            if (!adList.isEmpty()) {
                // Only helper data containing a helper entry takes the price order; the network
                // path and other data use the order sort.
                if (byData && !_obareaidx.isEmpty()) {
                    Collections.sort(adList, new AdEntry.CompareFPDesc());
                    adList = AdEntry.processNewAdList(adList);
                    LogUtil.write_Log("","InterstitialTask processNewAdList : " + adList.size());
                } else {
                    Collections.sort(adList, new AdEntry.CompareOrderAsc());
                }
                for (AdEntry log : adList) {
                    LogUtil.write_Log("","BaseInterstitial log : " + log.toString());
                }
            }

            return adList;
        }

        private void onError(Throwable throwable) {
            LogUtil.write_Log("","InterstitialTask subscribe onError : " + throwable.toString());
            isCancelled = true;
            isHouseAd = true;
            cancel();
        }

        /** On the main thread: reports a failure, or starts the waterfall at nFailCount. */
        private void handleList(List<AdEntry> list) {
            // A cancelled parse always returns an empty list, so after cancel() the block below is
            // skipped.
            if (isCancelled) {
                cancel();
            }
            if (!list.isEmpty()) {
                try {
                    adList = list;
                    // nFailCount is 0 on the network path, reset by AdidTask, while the data path
                    // starts from whatever value it holds.
                    adinfo = adList.get(nFailCount);

                    removeAllViews();

                    String adtype = adinfo.getAdtype();
                    callAdNetwork(adtype);
                } catch (Exception e) {
                    LogUtil.write_Log("","InterstitialTask onPostExecute Error");
                    e.printStackTrace();
                }
            }
        }

        /** Only failure paths set isHouseAd; IDLE lets load() start a new request. */
        protected void cancel() {
            if (isHouseAd) {
                try {
                    LogUtil.write_Log("","Fail Load AD");
                    ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                    loadStatus = ADS.LOADSTATUS.IDLE.getName();
                    if (interstitialListener != null) {
                        interstitialListener.onFailedAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The helper's result for a cross call entry: loaded, or go on to the next entry. */
    public void processCallResult(String eventType, AdEntry adEntry) {
        // Any event other than load, such as a failure from the helper, is logged under its own
        // name by loadFailed and moves on to the next entry.
        if (ADS.LOGTYPE.TYPE_LOAD.getName().equals(eventType)) {
            // Set before loadAd so a show() from within onLoadAd reaches _obhobj.show().
            nSuccesCode = "e2678be7-2fbf-11ec-8e02-021baddf8c08";
            loadAd();
        } else {
            loadFailed(eventType);
        }
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }
}
