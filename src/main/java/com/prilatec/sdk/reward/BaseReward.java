/*
 * Runs the rewarded ad waterfall: load() reads the advertising id, RewardTask downloads and parses
 * the ad server answer into AdEntry items, and callAdNetwork tries them in turn while loadFailed
 * advances nFailCount. Networks report back through loadAd, showAd, loadFailed and the open,
 * click, close, complete and skip handlers, each passing a zone id to the RewardListener. The
 * helper in _obhobj can hand over its own answer through executeDataTask and report results
 * through processCallResult. loadStatus and nSuccesCode, shared by all paths, decide what load()
 * and show() do.
 */
package com.prilatec.sdk.reward;

import android.app.Activity;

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

public class BaseReward extends BaseAdLayout {

    /**
     * Recreated by callAdNetwork for every AdMob entry; show() calls the latest one.
     */
    private RewardGoogleAdMob AdNetworkGoogleAdMob = null;

    /**
     * Set by the RewardTask data constructor; show() and callAdNetwork need it for the helper's
     * adtype.
     */
    private ad.helper.openbidding.reward.BaseReward _obhobj = null;

    protected AdOption adOpt = new AdOption();
    private RewardListener rewardListener = null;

    protected List<AdEntry> adList;
    protected AdEntry adinfo;

    /** Index in adList of the entry being tried. */
    private int nFailCount = 0;
    /** "-1": no network chosen for show(). */
    protected String nSuccesCode = "-1";
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();
    /**
     * Set with adinfo by setAdInfo, which must run before load(): AdidTask writes the id into
     * adinfo and parse reads directNo.
     */
    protected String directNo;

    private Activity mActivity;
    private DeviceInfo info;

    /**
     * The layout gets the application context; the Activity is kept for getCurrentActivity.
     */
    public BaseReward(Activity context) {
        super(context.getApplicationContext());
        this.mActivity = context;
        initUI();
    }

    public void setAdInfo(String adInfo) {
        adinfo = new AdEntry(adInfo);
        directNo = adinfo.getDirectNo();
    }

    public void setChildDirected(boolean child) {
        adOpt.setChildDirected(child);
    }

    public void setMute(boolean mute) {
        adOpt.setMute(mute);
    }

    /** The user id for the networks' server-side reward check. */
    public void setUserId(String userId) {
        adOpt.setUserId(userId);
    }

    protected void initUI() {
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();
            // Exceptions from device info or from starting the ARPMLabel id lookup are logged and
            // swallowed, so construction goes on.
            new ARPMLabel.AdidTask(this).execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "BaseReward initUI error : " + e.toString());
        }
    }

    /** Only IDLE starts a request; when LOADED, onLoadAd comes again. */
    public void load() {
        try {
            adOpt.setDirect(false);
            // LOADING is set before the async work, so another load() during the request is
            // ignored.
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask().execute();
            } else if (isLoaded()) {
                loadAd();
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "BaseReward load error : " + e.toString());
        }
    }

    public void show() {
        // An unset or reset nSuccesCode matches neither case, so show() before a finished load
        // does nothing.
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

    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    /** ad load success handler; the load log goes once per load */
    protected void loadAd() {
        // Both a network load and load() on a loaded ad come here; only the first sets LOADED and
        // logs.
        if (!isLoaded()) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
        }

        if (rewardListener != null) {
            // Listener callbacks carry the zone id of the current adinfo.
            rewardListener.onLoadAd(adinfo.getZoneid());
        }
    }

    /** ad show success handler */
    protected void showAd() {
        // Reset when the ad appears: the next load() sends a new request, and show() does nothing
        // until that request loads.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = "-1";
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);

        if (rewardListener != null) {
            rewardListener.onShowAd(adinfo.getZoneid());
        }
    }

    /** ad load fail handler: tries the next entry, or ends the load with onFailedAd */
    protected void loadFailed(String eventType) {
        // Example with two entries: the first failure makes nFailCount 1 and tries entry 1; the
        // second makes it 2, which is not below 2, so the load ends with onFailedAd.
        nFailCount++;
        removeAllViews();
        // Logged against the entry that failed, before adinfo moves on.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), eventType, adinfo);

        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            callAdNetwork(adinfo.getAdtype());
        } else {
            // Back to IDLE so load() can start again; the noshow log and onFailedAd use the last
            // entry tried.
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);

            if (rewardListener != null) {
                rewardListener.onFailedAd(adinfo.getZoneid());
            }
            // Reset because the executeDataTask path does not reset it before handleList reads it.
            nFailCount = 0;
        }
    }

    protected void loadOpened() {
        if (rewardListener != null) {
            rewardListener.onOpenAd(adinfo.getZoneid());
        }
    }

    protected void loadClose() {
        if (rewardListener != null) {
            rewardListener.onCloseAd(adinfo.getZoneid());
        }
    }

    protected void loadClicked() {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), adinfo);
        if (rewardListener != null) {
            rewardListener.onClickAd(adinfo.getZoneid());
        }
    }

    /** the reward is earned */
    protected void loadCompleted(AdEntry entry) {
        // The log uses the entry passed in, while the listener gets the zone id of the current
        // adinfo; loadSkipped works the same way.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName(), entry);
        if (rewardListener != null) {
            rewardListener.onCompleteAd(adinfo.getZoneid());
        }
    }

    /** closed before the reward */
    protected void loadSkipped(AdEntry entry) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SKIP.getName(), entry);
        if (rewardListener != null) {
            rewardListener.onSkippedAd(adinfo.getZoneid());
        }
    }

    private void callAdNetwork(String strAdType) {
        // The helper sends its own request log for the entries it loads.
        if (!strAdType.equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")) {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        }

        // Only two adtypes are dispatched: one to a new RewardGoogleAdMob, the other to _obhobj,
        // which executeDataTask must have set.
        switch (strAdType) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob = new RewardGoogleAdMob();
                AdNetworkGoogleAdMob.loadReward(this, adinfo, adOpt);
                break;
            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                _obhobj.callOBHAd(adinfo);
                break;
            // Any other adtype ends the load at once without trying later entries; parse already
            // keeps only these two.
            default:
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (rewardListener != null) {
                    rewardListener.onFailedAd(adinfo.getZoneid());
                }
                break;
        }
    }

    /** The helper hands over its server answer; its entries are cross calls. */
    public void executeDataTask(ad.helper.openbidding.reward.BaseReward obhObj, String zoneid, String adid, JSONObject jsonObject) {
        // obhObj replaces _obhobj when the task is built; loadStatus and nFailCount are not
        // changed on this path.
        new RewardTask(obhObj, zoneid, adid, jsonObject).executeByData();
    }

    /**
     * Second step of load(): reads the advertising id on an io thread, then starts RewardTask with
     * the ad server URL on the main thread.
     */
    private class AdidTask {
        Disposable backgroundTask;

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                // A failed lookup leaves the empty string, and the request still goes out.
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
                // The id goes into adinfo before makeUrl and RewardTask read it. An exception in
                // this block, such as from a null info, goes to the error branch below.
                adinfo.setAdid(adid);
                // Each new request starts the waterfall from the first entry.
                nFailCount = 0;
                nSuccesCode = "-1";
                new RewardTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo).execute();
                backgroundTask.dispose();
            }, throwable -> {
                LogUtil.write_Log("", "AdidTask api connection subcribe onError :" + throwable.toString());
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (rewardListener != null) {
                    // adinfo is null here when setAdInfo was never called, and the listener then
                    // gets a null zone id.
                    rewardListener.onFailedAd(adinfo == null ? null : adinfo.getZoneid());
                }
            });
        }
    }

    /** ad json data parsing & management class */
    private class RewardTask {
        /**
         * Set together on every failure; isCancelled empties the parsed list and isHouseAd makes
         * cancel() report it.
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

        private JSONObject _jsonobj;
        private String _url;
        private String _zoneid = "";
        /**
         * The areaidx of the order 1 entry, copied into every entry; empty when no entry has order
         * 1.
         */
        private String _realzoneid = "";
        private String _adid = "";
        /**
         * Set only on the data path, when an entry has the helper's adtype; it switches the sort
         * to price and processNewAdList.
         */
        private String _obareaidx = "";
        Disposable backgroundTask;

        /**
         * Network path: keeps the URL plus the zone id and adid of the given entry; execute() is
         * its start.
         */
        public RewardTask(String url, AdEntry adinfo) {
            _url = url;
            _zoneid = adinfo.getZoneid();
            _adid = adinfo.getAdid();
        }

        /**
         * Data path: no URL is set, so executeByData is its start; _obhobj is replaced right away.
         */
        public RewardTask(ad.helper.openbidding.reward.BaseReward obj, String zoneid, String adid, JSONObject jsonObject) {
            _jsonobj = jsonObject;
            _zoneid = zoneid;
            _adid = adid;
            _obhobj = obj;
        }

        /** The entries to try: AdMob ones by order, or (byData) cross calls, by price with a helper entry. */
        private List<AdEntry> parse(JSONObject jsonObj, boolean byData) {
            List<AdEntry> adList = new ArrayList<AdEntry>();
            try {
                if (jsonObj == null) {
                    throw new Exception("RewardTask jsonObj null");
                }
                // A missing command throws like a non-ok one.
                if (!jsonObj.getString("command").equals("ok")) {
                    throw new Exception("RewardTask Not the ok command");
                }

                JSONObject adsJson = jsonObj.getJSONObject("ads");
                // A new random id per answer, shared by every entry.
                String shuffleId = UUID.randomUUID().toString();

                // realzoneid: the areaidx of the entry with order 1.
                Iterator<String> iterator = adsJson.keys();
                while (iterator.hasNext()) {
                    JSONObject adsobj = adsJson.getJSONObject(iterator.next());
                    // With several order 1 entries the last one iterated wins; getInt throws on a
                    // non-numeric order and fails the answer.
                    if (adsobj.has(AREAIDX) && adsobj.has(ORDER) && adsobj.getInt(ORDER) == 1) {
                        _realzoneid = adsobj.getString(AREAIDX);
                    }
                    // get throws when an entry has no adtype, which on the data path fails the
                    // whole answer; on the network path && skips the call.
                    if (byData && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adsobj.get(ADTYPE))) {
                        _obareaidx = adsobj.getString(AREAIDX);
                    }
                }

                iterator = adsJson.keys();
                while (iterator.hasNext()) {
                    JSONObject adsobj = adsJson.getJSONObject(iterator.next());
                    AdEntry adInfo = new AdEntry("");
                    adInfo.setAdid(_adid);
                    adInfo.setZoneid(_zoneid);
                    adInfo.setUuid(shuffleId);
                    // optString gives the empty string for an absent key.
                    adInfo.setWidth(adsobj.optString(WIDTH));
                    adInfo.setHeight(adsobj.optString(HEIGHT));
                    adInfo.setAdcode(adsobj.optString(ADCODE));
                    adInfo.setPubid(adsobj.optString(PUBID));
                    adInfo.setAdtype(adsobj.optString(ADTYPE));
                    adInfo.setAdvidx(adsobj.optString(ADVIDX));
                    adInfo.setAreaidx(adsobj.optString(AREAIDX));
                    // A missing order counts as 0; a non-numeric one throws and fails the answer.
                    adInfo.setOrder(adsobj.has(ORDER) ? adsobj.getInt(ORDER) : 0);
                    adInfo.setPrice(adsobj.optString(PRICE));
                    adInfo.setRealzoneid(_realzoneid);
                    adInfo.setCrossCall(byData);
                    String adtype = adInfo.getAdtype();

                    // Data from the helper keeps both handled adtypes without the consent or
                    // directNo checks; network answers keep only AdMob entries that pass consent.
                    if (byData) {
                        if (adtype.equals("ce56da00-1a18-11e9-9ed2-02c31b446301") || adtype.equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")) {
                            adList.add(adInfo);
                        }
                    } else if (adtype.equals("ce56da00-1a18-11e9-9ed2-02c31b446301") && ConsentUtil.checkSupport(getContext(), adtype)) {
                        // A non-empty directNo keeps just the entry with that order; a directNo
                        // that isn't a number throws, and the answer is treated as failed.
                        if (directNo.equals("") || adInfo.getOrder() == Integer.parseInt(directNo)) {
                            adList.add(adInfo);
                        }
                    }
                }

                // An empty list after filtering, for example when consent removes every AdMob
                // entry, counts as a failed answer.
                if (adList.size() < 1) {
                    LogUtil.write_Log("", "adList null");
                    throw new Exception("RewardTask size 0");
                }
            } catch (Exception e) {
                isHouseAd = true;
                isCancelled = true;
            }
            // Clears entries added before a failure part way through the loop, so a failed answer
            // always returns empty.
            if (isCancelled) {
                adList.clear();
            }
            if (!adList.isEmpty()) {
                // _obareaidx is only set on the data path, so network answers always take the
                // order sort.
                if (!_obareaidx.isEmpty()) {
                    Collections.sort(adList, new AdEntry.CompareFPDesc());
                    adList = AdEntry.processNewAdList(adList);
                } else {
                    Collections.sort(adList, new AdEntry.CompareOrderAsc());
                }
                for (AdEntry log : adList) {
                    LogUtil.write_Log("", "RewardTask log : " + log.toString());
                }
            }
            return adList;
        }

        /** background thread doing request & parsing */
        protected void execute() {
            // Download and parse run on an io thread; handleList runs on the main thread, where
            // views and callbacks are touched.
            backgroundTask = Observable.fromCallable(() -> {
                LogUtil.write_Log("", "AD_URL : " + _url);
                return parse(ConnectionUtil.getJSONFromUrl(_url), false);
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(list -> {
                handleList(list);
                backgroundTask.dispose();
            }, this::onError);
        }

        /** background thread doing parsing of the given data */
        protected void executeByData() {
            backgroundTask = Observable.fromCallable(() -> parse(_jsonobj, true))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(list -> {
                handleList(list);
                backgroundTask.dispose();
            }, this::onError);
        }

        private void onError(Throwable throwable) {
            LogUtil.write_Log("", "RewardTask subscribe onError : " + throwable.toString());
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
                    // nFailCount is 0 on the network path, reset by AdidTask, and keeps its
                    // current value on the data path.
                    adinfo = adList.get(nFailCount);
                    removeAllViews();
                    callAdNetwork(adinfo.getAdtype());
                } catch (Exception e) {
                    LogUtil.write_Log("", "RewardTask onPostExecute Error");
                    e.printStackTrace();
                }
            }
        }

        /** Ends a failed request: back to IDLE, so load() can start a new one. */
        protected void cancel() {
            if (isHouseAd) {
                try {
                    LogUtil.write_Log("", "Fail Load AD");
                    // Logs against the outer adinfo but reports the task's own zone id to the
                    // listener.
                    ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                    loadStatus = ADS.LOADSTATUS.IDLE.getName();
                    if (rewardListener != null) {
                        rewardListener.onFailedAd(_zoneid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The helper's result for a cross call entry: loaded, or on to the next entry. */
    public void processCallResult(String eventType, AdEntry adEntry) {
        // Any event other than load is logged under its name by loadFailed and moves on to the
        // next entry.
        if (ADS.LOGTYPE.TYPE_LOAD.getName().equals(eventType)) {
            // Set before loadAd so a show() from inside onLoadAd reaches _obhobj.show().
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
