/*
 * Runs a reward interstitial waterfall inside a layout: load() looks up an advertising id,
 * requests a JSON ad list, and tries the entries one at a time until a network reports success.
 * loadStatus holds the ADS.LOADSTATUS names IDLE, LOADING and LOADED, while adList, nFailCount and
 * adinfo track which entry is being tried. Network results return through loadAd, loadFailed,
 * showAd, loadClose, loadCompleted, loadSkipped and processCallResult, which log each event
 * through ConnectionUtil and forward it to the RewardInterstitialListener. executeDataTask is a
 * second entry point that parses JSON supplied by an open bidding helper object and keeps that
 * object for later requests and shows. Call setAdInfo before load, because the advertising id
 * lookup and the request URL both use adinfo.
 */
package com.prilatec.sdk.rewardinterstitial;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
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

/**
 * Layout that owns one reward interstitial request at a time, keeping its progress in the fields
 * below and its parsing in the inner task classes.
 */
public class BaseRewardInterstitial extends BaseAdLayout {
    
    /**
     * Replaced with a new instance by callAdNetwork on each request for its adtype code; show()
     * calls Show on whichever instance was created last.
     */
    private RewardInterstitialGoogleAdMob AdNetworkGoogleAdMob = null;

    /****************OpenBidding**********************/
    private ad.helper.openbidding.rewardinterstitial.BaseRewardInterstitial _obhobj = null;

    /**
     * Passed to the network object on every request; setChildDirected and setMute change it, and
     * load() clears the direct flag before each load.
     */
    protected AdOption adOpt = new AdOption();
    private RewardInterstitialListener rewardInterstitialListener = null;

    /**
     * Set on the main thread from a task's parsed result; loadFailed indexes into it, so a failure
     * callback must not arrive before a task has filled it.
     */
    protected List<AdEntry> adList;
    /**
     * Entry currently being tried; a task sets it from adList at index nFailCount, and loadFailed
     * moves it to the next entry.
     */
    protected AdEntry adinfo;
    protected ARPMEntry labelInfo;

    /**
     * Index of the entry being tried in adList; AdidTask sets it back to 0 before each request,
     * and loadFailed resets it once every entry has failed.
     */
    private int nFailCount = 0;
    /**
     * Holds "-1" while no network has succeeded, otherwise the adtype code that show() dispatches
     * on; showAd puts it back to "-1".
     */
    protected String nSuccesCode = "-1";
    /**
     * Moves IDLE to LOADING in load(), LOADING to LOADED in loadAd, and back to IDLE after a show
     * or a final failure.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();
    /**
     * When non-empty, execute keeps only the entry whose order equals this number parsed as an
     * int.
     */
    protected String directNo;

    private Activity mActivity;
    private DeviceInfo info;
    private RewardInterstitialTask mRewardInterstitialTask;
    protected ARPMLabel mArpmLabel;

    /**
     * RewardInterstitial ad layout.
     *
     * @param context
     */
    public BaseRewardInterstitial(Activity context) {
        // The superclass gets the application context, so the Activity is kept separately for
        // getCurrentActivity; initUI runs here, before any setter.
        super(context.getApplicationContext());
        this.mActivity = context;
        initUI();
    }

    public void setAdInfo(String adInfo){
        adinfo = new AdEntry(adInfo);
        directNo = adinfo.getDirectNo();
    }

    /**
     * Sets the children directed.
     *
     * @param child
     *            the new child directed
     */
    public void setChildDirected(boolean child) {
        adOpt.setChildDirected(child);
    }

    /**
     * Sets the mute.
     *
     * @param mute
     *            the new mute
     */
    public void setMute(boolean mute) {
        adOpt.setMute(mute);
    }

    /**
     * ad layout init
     */
    protected void initUI() {
        try {
            // DeviceInfo supplies the country code that AdidTask puts into the request URL; an
            // exception here is only logged, so info can be left unset.
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();

            new ARPMLabel.AdidTask(this).execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseRewardInterstitial initUI error : " + e.toString());
        }
    }

    /**
     * ad load method.
     */
    public void load() {
        try {
            // Cleared on every call, so each load goes through the normal waterfall.
            adOpt.setDirect(false);

            // Only an idle layout starts a new request; a call while LOADING does nothing, and a
            // call while LOADED goes to loadAd, which notifies the listener again without a second
            // load log.
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(this).execute();
            } else if (isLoaded()) {
                loadAd();
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseRewardInterstitial load error : " + e.toString());
        }
    }

    /**
     * ad show method.
     */
    public void show() {

        // Routes to the object that reported success; with "-1" or any other value no case matches
        // and nothing is shown.
        switch (nSuccesCode) {

            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob.Show();
                break;

            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                _obhobj.show();
                break;
        }
    }

    /**
     * check ad load status method
     *
     * @return
     */
    public boolean isLoaded() {
        // True only in the LOADED state, not while a request is still LOADING.
        if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ad rewardInterstitialListener setting method
     * @param rewardInterstitialListener
     */
    public void setRewardInterstitialListener(RewardInterstitialListener rewardInterstitialListener) {
        this.rewardInterstitialListener = rewardInterstitialListener;
    }

    /**
     * ad load success(ad request) handler
     */
    protected void loadAd() {
        // The load event is logged only on the change to LOADED, so a repeat load() on a loaded ad
        // skips the log but still calls onLoadAd.
        if (!isLoaded()) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
        }

        if (rewardInterstitialListener != null) {
            rewardInterstitialListener.onLoadAd();
        }
    }

    /**
     * ad show success handler
     */
    protected void showAd() {
        // Resetting to IDLE and "-1" means the next load() starts a new request and the next
        // show() does nothing until another success.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = "-1";
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);

        if (rewardInterstitialListener != null) {
            rewardInterstitialListener.onShowAd();
        }
    }

    /**
     * ad load fail(ad request) handler
     *
     * @param eventType
     */
    protected void loadFailed(String eventType) {
        // Waterfall step: with three entries, the first failure sets nFailCount to 1 and tries
        // adList[1]; after the third failure nFailCount is 3, which is not below 3, so the load
        // ends.
        nFailCount++;
        removeAllViews();
        // The failure is logged against the entry that just failed, before adinfo moves to the
        // next one.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), eventType, adinfo);

        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            String adtype = adinfo.getAdtype();
            callAdNetwork(adtype);
        } else {
            // Once all entries have failed, the layout returns to IDLE, logs a no-show, calls
            // onFailedAd, and resets the counter so the next waterfall starts at index 0.
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);

            if (rewardInterstitialListener != null) {
                rewardInterstitialListener.onFailedAd();
            }

            nFailCount = 0;
        }
    }

    /**
     *  when ads closed call method
     */
    protected void loadClose() {
        if (rewardInterstitialListener != null) {
            LogUtil.write_Log("","Bidmad RewardInterstitialListener : close");
            rewardInterstitialListener.onCloseAd();
        }
    }

    /**
     *  when ads completed call method
     */
    protected void loadCompleted(AdEntry entry) {
        // Logs with the entry passed in, which can differ from adinfo if another load has started
        // since.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName(), entry);
        if(rewardInterstitialListener != null) {
            LogUtil.write_Log("","Bidmad RewardInterstitialListener : complete");
            rewardInterstitialListener.onCompleteAd();
        }
    }

    /**
     *  when ads skipped call method
     */
    protected void loadSkipped(AdEntry entry) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SKIP.getName(), entry);
        if(rewardInterstitialListener != null) {
            LogUtil.write_Log("","Bidmad RewardInterstitialListener : skip");
            rewardInterstitialListener.onSkipAd();
        }
    }

    /**
     * ad request handler
     *
     * @param strAdType
     */
    private void callAdNetwork(String strAdType) {

        // Every adtype except this code gets a request log here.
        if (!strAdType.equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")) {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        }

        switch (strAdType) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                // A fresh network object is built for each attempt and receives this layout, so
                // its results can return through loadAd, loadFailed and the other handlers.
                AdNetworkGoogleAdMob = new RewardInterstitialGoogleAdMob();
                AdNetworkGoogleAdMob.loadRewardInterstitial(this, adinfo, adOpt, labelInfo);
                break;

            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                // Uses the object stored by the data-based task constructor; this code only
                // appears in lists built by executeDataTask.
                _obhobj.callOBHAd(adinfo);
                break;

            default:
                // An adtype with no case ends the whole load with onFailedAd; unlike loadFailed,
                // it does not move on to the next entry.
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (rewardInterstitialListener != null) {
                    rewardInterstitialListener.onFailedAd();
                }
                break;
        }
    }

    /******************[OpenBidding]*************************************/
    public void executeDataTask(ad.helper.openbidding.rewardinterstitial.BaseRewardInterstitial obhObj, String zoneid, String adid, JSONObject jsonObject) {
        // The constructor used here also stores obhObj in _obhobj, which later requests and show()
        // use for that adtype code.
        RewardInterstitialTask dataTask = new RewardInterstitialTask(obhObj,zoneid,adid, jsonObject);
        dataTask.executeByData();
    }

    /**
     * Looks up the advertising id off the main thread, then starts the URL-based ad list request
     * on the main thread.
     */
    private class AdidTask {
        final Object layout;
        Disposable backgroundTask;

        public AdidTask(Object object) {
            layout = object;
        }

        protected void execute(){

            backgroundTask = Observable.fromCallable(() -> {
                String adid = "";
                try {
                    // A failed lookup is logged and leaves the id as the empty string, so the
                    // request still goes ahead.
                    adid = Common.getADID(getContext());
                } catch (Exception e) {
                    LogUtil.write_Log("", "ARPMLabel Adid Check Fail : " + e.getMessage());
                }
                return adid;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(adid -> {
                // Runs on the main thread, so the writes to adinfo and the counters are done
                // before the list request starts.
                adinfo.setAdid(adid);
                nFailCount = 0;
                nSuccesCode = "-1";
                // The request URL is built from adinfo, with its new id, and the device country in
                // upper case.
                mRewardInterstitialTask = new RewardInterstitialTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                mRewardInterstitialTask.execute();
                backgroundTask.dispose();
            }, throwable -> {
                // If the lookup pipeline reports an error, the layout goes back to IDLE so that
                // load() can start again.
                LogUtil.write_Log("" ,"AdidTask api connection subcribe onError :" + throwable.toString());
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (rewardInterstitialListener != null) {
                    rewardInterstitialListener.onFailedAd();
                }
            });
        }
    }

    /**
     * ad json data parsing & management class
     */
    private class RewardInterstitialTask {
        /**
         * Both flags are set together on any parse failure; cancel() reports a failure only when
         * isHouseAd is true.
         */
        boolean isCancelled = false;
        boolean isHouseAd = false;
        /**
         * JSON keys read from each object under "ads" in the response.
         */
        static final String ADCODE = "adcode";
        static final String ADTYPE = "adtype";
        static final String ADVIDX = "advidx";
        static final String AREAIDX = "areaidx";
        static final String ADWEIGHT = "adweight";
        static final String ORDER = "order";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String PUBID = "pubid";
        static final String PASSBACK = "passback";
        static final String ADUNITID = "ad_unit_id";
        static final String PRICE = "adv_price";


        private Context mContext;
        private JSONObject _jsonobj;
        private String _url;
        private String _zoneid = "";
        /**
         * Taken from the entry whose order is 1 and copied onto every parsed entry.
         */
        private String _realzoneid = "";
        private String _adid = "";
        /**
         * Set by executeByData when an entry has the adtype code handled by the open bidding
         * object; it selects how the list is sorted.
         */
        private String _obareaidx = "";
        Disposable backgroundTask;
        /**
         * URL-based form used by AdidTask; zone id and advertising id are copied from adinfo at
         * construction time.
         */
        public RewardInterstitialTask(String url, AdEntry adinfo) {
            mContext = getContext();
            _url = url;
            _zoneid = adinfo.getZoneid();
            _adid = adinfo.getAdid();
        }

        /**
         * Data-based form: the JSON is supplied directly, and the helper object is stored in the
         * outer _obhobj field.
         */
        public RewardInterstitialTask(ad.helper.openbidding.rewardinterstitial.BaseRewardInterstitial obj, String zoneid, String adid, JSONObject jsonObject) {
            mContext = getContext();
            _jsonobj = jsonObject;
            _zoneid = zoneid;
            _adid = adid;
            _obhobj = obj;
        }

        /**
         * background thread doing request & parsing
         */
        protected void execute() {
            // Fetches and parses the ad list on the io scheduler, then starts the first network
            // attempt on the main thread.
            backgroundTask = Observable.fromCallable(() -> {

                JSONObject jsonObj = null;
                JSONObject adsJson = null;
                // This local list shadows the outer adList field; the field is set only later, in
                // the subscriber.
                List<AdEntry> adList = new ArrayList<AdEntry>();
                try {
                    jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    LogUtil.write_Log("", "AD_URL : " + _url);

                    if (jsonObj == null) {
                        throw new Exception("RewardInterstitialTask jsonObbj null");
                    }

                    // getString throws when "command" is absent, so a missing command and a value
                    // other than "ok" both end in the catch below.
                    if (!jsonObj.getString("command").equals("ok")) {
                        throw new Exception("RewardInterstitialTask Not the ok command");
                    }

                    mArpmLabel = new ARPMLabel();
                    // labelInfo is passed to the network object on each request, so it must be
                    // parsed before any attempt.
                    labelInfo = mArpmLabel.labelInfoParsing(jsonObj);

                    adsJson = jsonObj.getJSONObject("ads");

                    // One random id per response, given to every entry built from it.
                    String shuffleId = UUID.randomUUID().toString();
                    // find real zoneid

                    Iterator<String> iterator = adsJson.keys();
                    // First pass finds the zone for order 1; if several entries have order 1, the
                    // last one in key order wins.
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject adsobj = adsJson.getJSONObject(key);

                        //realzoneid 설정
                        if(adsobj.has(AREAIDX)){
                            if(adsobj.has(ORDER)){
                                int order = adsobj.getInt(ORDER);
                                if(order == 1){
                                    _realzoneid = adsobj.getString(AREAIDX);
                                }
                            }
                        }
                    }


                    iterator = adsJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject adsobj = adsJson.getJSONObject(key);

                        // Missing keys default to the empty string, or 0 for order, so each entry
                        // is built even when fields are absent.
                        String adcode = adsobj.has(ADCODE) ? adsobj.getString(ADCODE) : "";
                        String pubid = adsobj.has(PUBID) ? adsobj.getString(PUBID) : "";
                        String passback = adsobj.has(PASSBACK) ? adsobj.getString(PASSBACK) : "";
                        String adtype = adsobj.has(ADTYPE) ? adsobj.getString(ADTYPE) : "";
                        String advidx = adsobj.has(ADVIDX) ? adsobj.getString(ADVIDX) : "";
                        String areaidx = adsobj.has(AREAIDX) ? adsobj.getString(AREAIDX) : "";
                        String adweight = adsobj.has(ADWEIGHT) ? adsobj.getString(ADWEIGHT) : "";
                        int order = adsobj.has(ORDER) ? adsobj.getInt(ORDER) : 0;
                        String width = adsobj.has(WIDTH) ? adsobj.getString(WIDTH) : "";
                        String height = adsobj.has(HEIGHT) ? adsobj.getString(HEIGHT) : "";
                        String price = adsobj.has(PRICE) ? adsobj.getString(PRICE) : "";
                        AdEntry adInfo = new AdEntry("");
                        adInfo.setAdid(_adid);
                        adInfo.setZoneid(_zoneid);
                        adInfo.setUuid(shuffleId);
                        adInfo.setWidth(width);
                        adInfo.setHeight(height);

                        adInfo.setAdcode(adcode);
                        adInfo.setPubid(pubid);
                        adInfo.setAdtype(adtype);
                        adInfo.setAdvidx(advidx);
                        adInfo.setAreaidx(areaidx);
                        adInfo.setOrder(order);
                        adInfo.setPrice(price);
                        adInfo.setRealzoneid(_realzoneid);

                        // Only the one adtype code in this switch is kept from a URL response;
                        // entries of any other adtype are dropped.
                        switch (adtype) {

                            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                                // Consent API
                                if(ConsentUtil.checkSupport(mContext, adtype)) {
                                    // With directNo "2", only the entry whose order is 2 is kept;
                                    // a non-numeric directNo makes parseInt throw, which cancels
                                    // the whole parse.
                                    if (!directNo.equals("")) {
                                        if (adInfo.getOrder() == Integer.parseInt(directNo)) {
                                            adList.add(adInfo);
                                        }
                                    } else {
                                        adList.add(adInfo);
                                    }
                                }
                                break;
                        }
                    }

                    // An empty list counts as a failure, so the subscriber reports onFailedAd
                    // instead of doing nothing.
                    if (adList.size() < 1) {
                        LogUtil.write_Log("","adList null");
                        throw new Exception("RewardInterstitialTask size 0");
                    }
                } catch (Exception e) {
                    // Any exception above, JSON or network, lands here; the partly built list is
                    // cleared so nothing is returned for the subscriber to try.
                    isHouseAd = true;
                    isCancelled = true;
                }
                if (isCancelled) {
                    adList.clear();
                }
                if (!adList.isEmpty()) {
                    // Sorted with AdEntry.CompareOrderAsc, so the first attempt uses whichever
                    // entry that comparator places first.
                    Collections.sort(adList, new AdEntry.CompareOrderAsc());
                    for (AdEntry log : adList) {
                        LogUtil.write_Log("","BaseRewardInterstitial log : " + log.toString());
                    }
                }

                return adList;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(list -> {

                        // cancel() reports the failure; the empty list then skips the attempt
                        // below.
                        if (isCancelled) {
                            cancel();
                        }
                        if (!list.isEmpty()) {
                            try {
                                // Here adList is the outer field, which loadFailed uses to step
                                // through the remaining entries.
                                adList = list;
                                // nFailCount was set to 0 by AdidTask, so this normally starts at
                                // the first entry.
                                adinfo = adList.get(nFailCount);

                                // Views from an earlier attempt are removed before a new network
                                // is called.
                                removeAllViews();

                                String adtype = adinfo.getAdtype();
                                callAdNetwork(adtype);
                            } catch (Exception e) {
                                LogUtil.write_Log("","RewardInterstitialTask onPostExecute Error");
                                e.printStackTrace();
                            }
                        }
                    }
                , throwable -> {
                    // A pipeline error is treated the same way as a parse failure and reported
                    // through cancel().
                    LogUtil.write_Log("","RewardInterstitialTask subscribe onError : " + throwable.toString());
                    isCancelled = true;
                    isHouseAd = true;
                    cancel();
                });
        }

        /**
         * background thread doing parsing of the given data
         */
        protected void executeByData() {
            // Same parsing as execute, but on JSON supplied at construction, with no URL request.
            backgroundTask = Observable.fromCallable(() -> {

                JSONObject jsonObj = null;
                JSONObject adsJson = null;
                List<AdEntry> adList = new ArrayList<AdEntry>();
                try {
                    jsonObj = _jsonobj;

                    if (jsonObj == null) {
                        throw new Exception("RewardInterstitialTask jsonObj null");
                    }

                    if (!jsonObj.getString("command").equals("ok")) {
                        throw new Exception("RewardInterstitialTask Not the ok command");
                    }

                    if (!jsonObj.isNull("label_service")) {
                        JSONObject jsonServiceLabel = jsonObj.getJSONObject("label_service");
                    }

                    mArpmLabel = new ARPMLabel();
                    labelInfo = mArpmLabel.labelInfoParsing(jsonObj);

                    adsJson = jsonObj.getJSONObject("ads");

                    String shuffleId = UUID.randomUUID().toString();

                    Iterator<String> iterator = adsJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject adsobj = adsJson.getJSONObject(key);

                        //realzoneid 설정
                        if(adsobj.has(AREAIDX)){
                            if(adsobj.has(ORDER)){
                                int order = adsobj.getInt(ORDER);
                                if(order == 1){
                                    _realzoneid = adsobj.getString(AREAIDX);
                                }
                            }
                        }

                        // Remembers the zone of the entry with this adtype code; its presence
                        // switches the sort below.
                        if("e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adsobj.get(ADTYPE))){
                            _obareaidx = adsobj.getString(AREAIDX);
                        }
                    }



                    iterator = adsJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject adsobj = adsJson.getJSONObject(key);

                        String adcode = adsobj.has(ADCODE) ? adsobj.getString(ADCODE) : "";
                        String pubid = adsobj.has(PUBID) ? adsobj.getString(PUBID) : "";
                        String passback = adsobj.has(PASSBACK) ? adsobj.getString(PASSBACK) : "";
                        String adtype = adsobj.has(ADTYPE) ? adsobj.getString(ADTYPE) : "";
                        String advidx = adsobj.has(ADVIDX) ? adsobj.getString(ADVIDX) : "";
                        String areaidx = adsobj.has(AREAIDX) ? adsobj.getString(AREAIDX) : "";
                        String adweight = adsobj.has(ADWEIGHT) ? adsobj.getString(ADWEIGHT) : "";
                        int order = adsobj.has(ORDER) ? adsobj.getInt(ORDER) : 0;
                        String width = adsobj.has(WIDTH) ? adsobj.getString(WIDTH) : "";
                        String height = adsobj.has(HEIGHT) ? adsobj.getString(HEIGHT) : "";
                        String price = adsobj.has(PRICE) ? adsobj.getString(PRICE) : "";
                        AdEntry adInfo = new AdEntry("");

                        adInfo.setAdid(_adid);
                        adInfo.setZoneid(_zoneid);
                        adInfo.setUuid(shuffleId);
                        adInfo.setWidth(width);
                        adInfo.setHeight(height);

                        adInfo.setAdcode(adcode);
                        adInfo.setPubid(pubid);
                        adInfo.setAdtype(adtype);
                        adInfo.setAdvidx(advidx);
                        adInfo.setAreaidx(areaidx);
                        adInfo.setOrder(order);
                        adInfo.setPrice(price);
                        adInfo.setRealzoneid(_realzoneid);
                        // Marks every entry built from supplied data.
                        adInfo.setCrossCall(true);

                        // Both adtype codes are kept here, with no consent check and no directNo
                        // filter.
                        switch (adtype) {

                            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                                adList.add(adInfo);
                                break;

                        }
                    }
                    if (adList.size() < 1) {
                        LogUtil.write_Log("","adList null");
                        throw new Exception("RewardInterstitialTask size 0");
                    }
                } catch (Exception e) {
                    isHouseAd = true;
                    isCancelled = true;
                }
                if (isCancelled) {
                    adList.clear();
                }
                if (!adList.isEmpty()) {
                    // With an entry of the open bidding adtype present, the list is sorted with
                    // CompareFPDesc and rebuilt by processNewAdList; otherwise it uses
                    // CompareOrderAsc as in execute.
                    if(!_obareaidx.isEmpty()) {
                        Collections.sort(adList, new AdEntry.CompareFPDesc());
                        adList = AdEntry.processNewAdList(adList);
                        LogUtil.write_Log("","RewardInterstitialTask processNewAdList : " + adList.size());
                    }else {
                        Collections.sort(adList, new AdEntry.CompareOrderAsc());
                    }
                    for (AdEntry log : adList) {
                        LogUtil.write_Log("","RewardInterstitialTask log : " + log.toString());
                    }
                }

                return adList;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(list -> {

                        if (isCancelled) {
                            cancel();
                        }
                        if (!list.isEmpty()) {
                            try {
                                adList = list;
                                adinfo = adList.get(nFailCount);

                                removeAllViews();

                                String adtype = adinfo.getAdtype();
                                callAdNetwork(adtype);
                            } catch (Exception e) {
                                LogUtil.write_Log("","RewardInterstitialTask onPostExecute Error");
                                e.printStackTrace();
                            }
                        }
                        // Unlike execute, this subscriber disposes its own subscription once the
                        // first attempt has started.
                        backgroundTask.dispose();
                    }
                    , throwable -> {
                        LogUtil.write_Log("","RewardInterstitialTask subscribe onError : " + throwable.toString());
                        isCancelled = true;
                        isHouseAd = true;
                        cancel();
                    });
        }
        /**
         * Does nothing unless the parse failed; then it logs a failure, returns the layout to IDLE
         * and calls onFailedAd, swallowing any exception thrown on the way.
         */
        protected void cancel() {
            if (isHouseAd) {
                try {
                    LogUtil.write_Log("","Fail Load AD");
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
    }

    /**
     * PROCESSING to next priority(original ad) when callback return error code
     */
    public void processCallResult(String eventType, AdEntry adEntry) {

        // A load event marks the open bidding object as the success, so show() routes to _obhobj;
        // any other event type is treated as a failure and moves the waterfall to the next entry.
        if (ADS.LOGTYPE.TYPE_LOAD.getName().equals(eventType)) {
            nSuccesCode = "e2678be7-2fbf-11ec-8e02-021baddf8c08";
            loadAd();
        } else {
            loadFailed(eventType);
        }
    }

    /**
     * Returns the Activity given to the constructor, not the application context held by the
     * layout.
     */
    public Activity getCurrentActivity() {
        return mActivity;
    }
}
