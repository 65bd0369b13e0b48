/*
 * Shows a banner for a zone by running a waterfall over the zone's ad list. After setAdInfo,
 * onceLoad starts AdidTask, which reads the advertising id on an io thread and then starts
 * AdViewTask. AdViewTask fetches, filters and sorts the server's list off the main thread, and
 * startWaterfall then hands the first entry to callAdNetwork on the main thread. The adapters
 * report back through loadAd, loadFailed and loadClicked, and loadFailed walks adList by
 * nFailCount until the list runs out. executeDataTask instead parses a JSON answer passed in
 * together with a helper object; adList, adinfo and nFailCount are shared by all these steps.
 */
package com.prilatec.sdk.adview;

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

public class BaseAdView extends BaseAdLayout {

    /**
     * Adapter of the last entry dispatched to AdMob, kept so that onPause can pause its banner.
     */
    private AdViewGoogleAdMob AdNetworkGoogleAdMob = null;

    /****************OpenBidding**********************/
    private ad.helper.openbidding.adview.BaseAdView _obhobj = null;

    /**
     * Options passed to every adapter call; this class exposes a setter for the child-directed
     * flag only.
     */
    protected AdOption adOpt = new AdOption();
    private AdViewListener adViewListener = null;

    /**
     * Sorted waterfall of the current list, replaced by each startWaterfall.
     */
    protected List<AdEntry> adList;
    /**
     * Before a load, the app's zone entry from setAdInfo; afterwards, the entry of adList being
     * tried, which each send_Log reports.
     */
    protected AdEntry adinfo;

    // Index of the entry of adList being tried.
    private int nFailCount = 0;
    /**
     * Order taken from "zoneid:order", or "" when none was given; AdViewTask.execute then keeps
     * only the entry with that order.
     */
    protected String directNo;

    /**
     * Read in initUI; AdidTask takes the country from it for the list request.
     */
    private DeviceInfo info;
    private AdidTask mAdidTask;
    private AdViewTask mAdViewTask;

    public BaseAdView(Activity context) {
        // The application context is passed up, so getContext() throughout this class returns it
        // rather than the Activity.
        super(context.getApplicationContext());
        initUI();
    }

    public void setAdInfo(String adInfo) {
        // Replaces the entry, so it must come before onceLoad; AdidTask writes the advertising id
        // into this object and makeUrl reads its zone id.
        adinfo = new AdEntry(adInfo);
        directNo = adinfo.getDirectNo();
    }

    public void setChildDirected(boolean child) {
        adOpt.setChildDirected(child);
    }

    protected void initUI() {
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();

            new ARPMLabel.AdidTask(this).execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "BaseAdView initUI error : " + e.toString());
        }
    }

    /** One ad request for the zone, no refresh. */
    public void onceLoad() {
        try {
            // Each call replaces mAdidTask, and onPause disposes only the task held here.
            mAdidTask = new AdidTask();
            mAdidTask.execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "BaseAdView onceLoad error : " + e.toString());
        }
    }

    /** Stops the current banner and any request still pending. */
    public void onPause() {
        // Each step is null-checked because onPause can come before any adapter or task has been
        // created.
        if (AdNetworkGoogleAdMob != null) {
            AdNetworkGoogleAdMob.onPause();
        }
        if (mAdidTask != null) {
            mAdidTask.backgroundTask.dispose();
        }
        if (mAdViewTask != null) {
            mAdViewTask.backgroundTask.dispose();
        }
    }

    public void setAdViewListener(AdViewListener adViewListener) {
        this.adViewListener = adViewListener;
    }

    /** ad load success(ad request) handler */
    protected void loadAd() {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);

        if (adViewListener != null) {
            adViewListener.onLoadAd();
        }
    }

    /** ad load fail(ad request) handler */
    protected void loadFailed(String eventType) {
        // Turns the index of the failed entry into the index of the next one: with three entries,
        // failures at 0 and 1 try 1 and 2, and the third failure makes it 3, which reaches the
        // no-show branch.
        nFailCount++;
        // Clears the failed entry's banner before the next adapter adds its own view.
        removeAllViews();
        // Logged against the failed entry, before adinfo moves on to the next one.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), eventType, adinfo);

        // Next entry of the sorted list; after the last one a single onFailedAd.
        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            String adtype = adinfo.getAdtype();
            callAdNetwork(adtype);
        } else {
            // adinfo still holds the last entry tried, so the no-show is logged for it.
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);

            if (adViewListener != null) {
                adViewListener.onFailedAd();
            }

            // Reset so that a later pass over a list starts counting from the first entry again.
            nFailCount = 0;
        }
    }

    /** ad click handler */
    protected void loadClicked() {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), adinfo);

        if (adViewListener != null) {
            adViewListener.onClickAd();
        }
    }

    /**
     * Dispatches one entry by its adtype; an adtype that matches no case gets only the request
     * log, and no load, fail or next-entry call follows.
     */
    private void callAdNetwork(String strAdType) {

        // The helper logs its own request for the entries dispatched to _obhobj.
        if (!strAdType.equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")) {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        }

        switch (strAdType) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob = new AdViewGoogleAdMob();
                // The adapter calls back loadAd, loadFailed or loadClicked on this view.
                AdNetworkGoogleAdMob.loadAdview(this, adinfo, adOpt);
                break;

            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                // AdViewTask.execute never keeps this adtype, so this case is reached only with
                // lists from executeDataTask, whose constructor also sets _obhobj.
                _obhobj.callOBHAd(adinfo);
                break;
        }
    }

    /******************[OpenBidding]*************************************/
    public void executeDataTask(ad.helper.openbidding.adview.BaseAdView obhObj, String zoneid, String adid, JSONObject jsonObject) {
        // Stored in mAdViewTask so onPause can dispose this parse; startWaterfall starts at
        // nFailCount, which this path leaves unchanged.
        mAdViewTask = new AdViewTask(obhObj, zoneid, adid, jsonObject);
        mAdViewTask.executeByData();
    }

    /**
     * Looks up the advertising id and then starts the list request; onceLoad creates a new
     * instance for each call.
     */
    private class AdidTask {
        /**
         * Held so that onPause can stop the id lookup before it starts the list request.
         */
        Disposable backgroundTask;

        protected void execute() {

            backgroundTask = Observable.fromCallable(() -> {
                String adid = "";
                try {
                    // Blocking Play services call made on the io scheduler; if it throws, adid
                    // stays "" and the list request still goes out.
                    adid = Common.getADID(getContext());
                } catch (Exception e) {
                    LogUtil.write_Log("", "BaseAdView Adid Check Fail : " + e.getMessage());
                }
                return adid;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(adid -> {
                // Runs on the main thread; the id is stored in adinfo before makeUrl reads it.
                adinfo.setAdid(adid);
                // Each request starts the waterfall from the first entry.
                nFailCount = 0;
                // The country comes from DeviceInfo and is upper-cased for the query.
                mAdViewTask = new AdViewTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                mAdViewTask.execute();
                // fromCallable emits only once, so the subscription is disposed after its single
                // value.
                backgroundTask.dispose();
            }, throwable -> {
                LogUtil.write_Log("", "AdidTask api connection subcribe onError :" + throwable.toString());
            });
        }
    }

    /** ad json data parsing & management class */
    private class AdViewTask {
        /**
         * Set on any request or parse failure; startWaterfall then reports the failure through
         * cancel.
         */
        boolean isCancelled = false;
        static final String ADCODE = "adcode";
        static final String ADTYPE = "adtype";
        static final String ADVIDX = "advidx";
        static final String AREAIDX = "areaidx";
        static final String ORDER = "order";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String PUBID = "pubid";
        /**
         * Read as a string so that CompareFPDesc can parse it, with unreadable prices counting as
         * 0.
         */
        static final String PRICE = "adv_price";

        private Context mContext;
        private JSONObject _jsonobj;
        private String _url;
        private String _zoneid = "";
        /**
         * The areaidx of the entry with order 1, copied into every entry by makeEntry.
         */
        private String _realzoneid = "";
        private String _adid = "";
        /**
         * Non-empty only when the data passed in held an entry of the helper adtype; it switches
         * executeByData to sorting by price.
         */
        private String _obareaidx = "";
        Disposable backgroundTask;

        /**
         * Request path: takes the URL and the zone and advertising ids of the entry as they are
         * when the task is made.
         */
        public AdViewTask(String url, AdEntry adinfo) {
            mContext = getContext();
            _url = url;
            _zoneid = adinfo.getZoneid();
            _adid = adinfo.getAdid();
        }

        /**
         * Data path: there is no URL, the JSON comes from the caller, and the helper object is
         * stored in the outer _obhobj for callAdNetwork.
         */
        public AdViewTask(ad.helper.openbidding.adview.BaseAdView obj, String zoneid, String adid, JSONObject jsonObject) {
            mContext = getContext();
            _jsonobj = jsonObject;
            _zoneid = zoneid;
            _adid = adid;
            _obhobj = obj;
        }

        /** background thread doing request & parsing */
        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {

                List<AdEntry> list = new ArrayList<AdEntry>();
                try {
                    // getJSONFromUrl returns null on any HTTP or JSON failure, and the null check
                    // below turns that into a cancel.
                    JSONObject jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    LogUtil.write_Log("", "AD_URL : " + _url);

                    if (jsonObj == null) {
                        throw new Exception("AdViewTask jsonObj null");
                    }

                    // getString throws when "command" is missing, and the catch treats that as a
                    // cancel too.
                    if (!jsonObj.getString("command").equals("ok")) {
                        throw new Exception("AdViewTask Not the ok command");
                    }

                    JSONObject adsJson = jsonObj.getJSONObject("ads");
                    // One random id per list, set as the uuid of every entry through makeEntry.
                    String shuffleId = UUID.randomUUID().toString();

                    // realzoneid: the areaidx of the entry with order 1, the same for every entry.
                    Iterator<String> iterator = adsJson.keys();
                    while (iterator.hasNext()) {
                        JSONObject adsobj = adsJson.getJSONObject(iterator.next());
                        // When several entries have order 1, the last one iterated wins; when none
                        // has, _realzoneid stays "".
                        if (adsobj.has(AREAIDX) && adsobj.has(ORDER) && adsobj.getInt(ORDER) == 1) {
                            _realzoneid = adsobj.getString(AREAIDX);
                        }
                    }

                    // A second pass is needed so that every entry receives the final _realzoneid.
                    iterator = adsJson.keys();
                    while (iterator.hasNext()) {
                        AdEntry adInfo = makeEntry(adsJson.getJSONObject(iterator.next()), shuffleId);
                        String adtype = adInfo.getAdtype();

                        // This path keeps only the adtype handled by AdViewGoogleAdMob and drops
                        // every other entry.
                        switch (adtype) {
                            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                                // Consent API
                                if (ConsentUtil.checkSupport(mContext, adtype)) {
                                    // A directNo keeps only the entry of that order.
                                    if (!directNo.equals("")) {
                                        // A non-numeric directNo makes parseInt throw, and the
                                        // catch turns that into a cancel of the whole list.
                                        if (adInfo.getOrder() == Integer.parseInt(directNo)) {
                                            list.add(adInfo);
                                        }
                                    } else {
                                        list.add(adInfo);
                                    }
                                }
                                break;
                        }
                    }

                    // An empty list, e.g. every entry filtered out by consent or directNo, is
                    // treated as a failure too.
                    if (list.size() < 1) {
                        throw new Exception("AdViewTask size 0");
                    }
                } catch (Exception e) {
                    // Exceptions from this block never reach the subscribe error handler; they end
                    // as an empty list with isCancelled set.
                    isCancelled = true;
                }
                if (isCancelled) {
                    list.clear();
                }
                if (!list.isEmpty()) {
                    // Ascending order, so the server's order 1 is tried first.
                    Collections.sort(list, new AdEntry.CompareOrderAsc());
                    for (AdEntry log : list) {
                        LogUtil.write_Log("", "BaseAdView log : " + log.toString());
                    }
                }

                return list;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::startWaterfall, throwable -> {
                LogUtil.write_Log("", "AdViewTask subscribe onError : " + throwable.toString());
                isCancelled = true;
                cancel();
            });
        }

        /** background thread doing parsing of the given data */
        protected void executeByData() {
            backgroundTask = Observable.fromCallable(() -> {

                List<AdEntry> list = new ArrayList<AdEntry>();
                try {
                    JSONObject jsonObj = _jsonobj;

                    if (jsonObj == null) {
                        throw new Exception("AdViewTask jsonObj null");
                    }

                    if (!jsonObj.getString("command").equals("ok")) {
                        throw new Exception("AdViewTask Not the ok command");
                    }

                    JSONObject adsJson = jsonObj.getJSONObject("ads");
                    String shuffleId = UUID.randomUUID().toString();

                    Iterator<String> iterator = adsJson.keys();
                    while (iterator.hasNext()) {
                        JSONObject adsobj = adsJson.getJSONObject(iterator.next());
                        if (adsobj.has(AREAIDX) && adsobj.has(ORDER) && adsobj.getInt(ORDER) == 1) {
                            _realzoneid = adsobj.getString(AREAIDX);
                        }
                        // An entry for _obhobj switches the sort below.
                        if ("e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adsobj.get(ADTYPE))) {
                            _obareaidx = adsobj.getString(AREAIDX);
                        }
                    }

                    iterator = adsJson.keys();
                    while (iterator.hasNext()) {
                        AdEntry adInfo = makeEntry(adsJson.getJSONObject(iterator.next()), shuffleId);
                        // Every entry built from data passed in is a cross call.
                        adInfo.setCrossCall(true);

                        // Both adtypes are kept here, and neither the consent check nor the
                        // directNo filter applies on this path.
                        switch (adInfo.getAdtype()) {
                            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                                list.add(adInfo);
                                break;
                        }
                    }
                    if (list.size() < 1) {
                        throw new Exception("AdViewTask size 0");
                    }
                } catch (Exception e) {
                    isCancelled = true;
                }
                if (isCancelled) {
                    list.clear();
                }
                if (!list.isEmpty()) {
                    // With an _obhobj entry: highest price first, orders renumbered.
                    if (!_obareaidx.isEmpty()) {
                        // Example: prices "0.8", "1.5" and "" sort as 1.5, 0.8 and then 0 for the
                        // empty one, and processNewAdList renumbers them 1, 2 and 3.
                        Collections.sort(list, new AdEntry.CompareFPDesc());
                        // processNewAdList returns a new list, so list is reassigned to it.
                        list = AdEntry.processNewAdList(list);
                    } else {
                        Collections.sort(list, new AdEntry.CompareOrderAsc());
                    }
                    for (AdEntry log : list) {
                        LogUtil.write_Log("", "AdViewTask log : " + log.toString());
                    }
                }

                return list;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::startWaterfall, throwable -> {
                LogUtil.write_Log("", "AdViewTask subscribe onError : " + throwable.toString());
                isCancelled = true;
                cancel();
            });
        }

        private AdEntry makeEntry(JSONObject adsobj, String shuffleId) throws Exception {
            // AdEntry("") leaves zoneid and directNo empty; the zone id and advertising id of the
            // request are then copied in.
            AdEntry adInfo = new AdEntry("");
            adInfo.setAdid(_adid);
            adInfo.setZoneid(_zoneid);
            adInfo.setUuid(shuffleId);
            adInfo.setWidth(adsobj.has(WIDTH) ? adsobj.getString(WIDTH) : "");
            adInfo.setHeight(adsobj.has(HEIGHT) ? adsobj.getString(HEIGHT) : "");
            adInfo.setAdcode(adsobj.has(ADCODE) ? adsobj.getString(ADCODE) : "");
            adInfo.setPubid(adsobj.has(PUBID) ? adsobj.getString(PUBID) : "");
            adInfo.setAdtype(adsobj.has(ADTYPE) ? adsobj.getString(ADTYPE) : "");
            adInfo.setAdvidx(adsobj.has(ADVIDX) ? adsobj.getString(ADVIDX) : "");
            adInfo.setAreaidx(adsobj.has(AREAIDX) ? adsobj.getString(AREAIDX) : "");
            // getInt throws for a non-numeric order, which cancels the whole list.
            adInfo.setOrder(adsobj.has(ORDER) ? adsobj.getInt(ORDER) : 0);
            adInfo.setPrice(adsobj.has(PRICE) ? adsobj.getString(PRICE) : "");
            adInfo.setRealzoneid(_realzoneid);
            return adInfo;
        }

        /** Main thread: the list's first entry to try, or the failure when the task was cancelled. */
        private void startWaterfall(List<AdEntry> list) {
            // A cancelled task sends the fail log and onFailedAd; its list was cleared, so the
            // block below is skipped.
            if (isCancelled) {
                cancel();
            }
            if (!list.isEmpty()) {
                try {
                    adList = list;
                    // Starts at nFailCount, which AdidTask sets to 0 before each request.
                    adinfo = adList.get(nFailCount);

                    removeAllViews();

                    String adtype = adinfo.getAdtype();
                    callAdNetwork(adtype);
                } catch (Exception e) {
                    LogUtil.write_Log("", "AdViewTask onPostExecute Error");
                    e.printStackTrace();
                }
            }
        }

        protected void cancel() {
            try {
                LogUtil.write_Log("", "Fail Load AD");
                // Logged against the current adinfo, which a failed list never replaced.
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                if (adViewListener != null) {
                    adViewListener.onFailedAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** PROCESSING to next priority(original ad) when callback return error code */
    public void processCallResult(String eventType, AdEntry adEntry) {
        // TYPE_LOAD is a load; any other event type is the log type of a failure.
        if (ADS.LOGTYPE.TYPE_LOAD.getName().equals(eventType)) {
            loadAd();
        } else {
            // Moves this view's waterfall on to the next entry of adList, or ends it with
            // onFailedAd.
            loadFailed(eventType);
        }
    }
}
