/*
 * Loads and shows one interstitial for the zone given through setAdInfo, which must run before
 * load because the tasks read adinfo. load or start moves loadStatus from IDLE to LOADING and runs
 * AdidTask, which reads the advertising id off the main thread and then starts InterstitialTask to
 * fetch the zone's ad list. A single listed ad of one of the two handled adtype constants goes
 * through callOBHAd to InterstitialGoogleAdMob. Any other list goes to a com.prilatec.sdk
 * interstitial through callBidmadAd. loadAd, showAd, loadFailed and loadClose are the result
 * hooks: they update loadStatus, send logs and forward to the InterstitialListener.
 */
package ad.helper.openbidding.interstitial;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialListener;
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
 * Interstitial layout that fetches the ad list for a zone, then either loads one network ad itself
 * or hands the request to the com.prilatec.sdk interstitial. loadStatus goes IDLE, then LOADING, then
 * LOADED, and back to IDLE after a show or a reported failure.
 */
public class BaseInterstitial extends BaseAdLayout {
    private String LOG = "AdmobOpenBiddingHeler";

    /**
     * Created by callAdNetwork for both handled adtypes. show uses it only when nSuccesCode equals
     * the first constant, and then clears it.
     */
    private InterstitialGoogleAdMob AdNetworkGoogleAdMob  = null;

    /**
     * Passed to the network loader and copied into each fallback interstitial. setDirect records
     * whether load or start began the request.
     */
    protected AdOption adOpt = new AdOption();
    private Activity mActivity;

    private InterstitialListener mInterstitialListener = null;
    /**
     * Fallback interstitial built by callBidmadAd. Its own onShowAd callback clears it.
     */
    private com.prilatec.sdk.interstitial.BaseInterstitial mBidmadInterstitial;

    /**
     * nSuccesCode picks show's branch and is reset to "-1" before each ad list request.
     */
    protected String nSuccesCode, directNo;
    /**
     * Its country, upper-cased, becomes part of the ad list URL that AdidTask builds.
     */
    private DeviceInfo	info;
    protected AdEntry adinfo;

    /**
     * Holds the name of an ADS.LOADSTATUS value and is compared as a string. A new request starts
     * only from IDLE.
     */
    private String loadStatus;
    private InterstitialTask mInterstitialTask;

    /**
     * The layout is built on the application context, while the activity is kept for creating
     * fallback interstitials. initUI runs here so that device info and MobileAds are set up before
     * any load.
     */
    public BaseInterstitial(Activity pActivity) {
        super(pActivity.getApplicationContext());
        nSuccesCode = "-1";
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        this.mActivity = pActivity;
        initUI();
    }

    public void setAdInfo(String strInfo) {
        adinfo = new AdEntry(strInfo);
        directNo = adinfo.getDirectNo();

    }
    public void setChildDirected(boolean isChild){
        adOpt.setChildDirected(isChild);
    }
    public void setMute(boolean isMute){
        adOpt.setMute(isMute);
    }

    /**
     * Exceptions are only logged, so construction never fails here. If DeviceInfo throws, info can
     * stay unset.
     */
    protected void initUI() {
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();

            MobileAds.initialize(getContext());
            OBHLog.write(LOG,"BaseInterstitial Interstitial");
        } catch (Exception e) {
            OBHLog.write(LOG,"BaseInterstitial initUI error : "+e.toString());
        }
    }
    /**
     * From IDLE this starts the adid and ad list chain. From LOADED it calls loadAd again, which
     * re-reports the load. While LOADING the call does nothing.
     */
    public void load() {
        try {
            adOpt.setDirect(false);
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(BaseInterstitial.this).execute();
            } else {
                if (isLoaded()) {
                    loadAd();
                }
            }
        } catch (Exception e) {
            OBHLog.write(LOG,"BaseInterstitial load error : "+e.toString());
        }
    }
    /**
     * Same state handling as load, except that adOpt is marked direct.
     */
    @Deprecated
    public void start() {
        try {
            adOpt.setDirect(true);
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(BaseInterstitial.this).execute();
            } else {
                if (isLoaded()) {
                    loadAd();
                }
            }
        } catch (Exception e) {
            OBHLog.write(LOG,"BaseInterstitial start error : "+e.toString());
        }
    }
    /**
     * Outside the network branch, the fallback is shown only if it reports loaded. loadStatus is
     * not changed here: showAd or the fallback's onShowAd resets it.
     */
    public void show(){
        switch(nSuccesCode) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob.Show();
                AdNetworkGoogleAdMob = null;
                break;
            default:
                if(mBidmadInterstitial!=null && mBidmadInterstitial.isLoaded()) {
                    mBidmadInterstitial.show();
                }
        }
    }

    public boolean isLoaded() {
        if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
            return true;
        } else {
            return false;
        }
    }
    public void setInterstitialListener(InterstitialListener interstitialListener) {
        mInterstitialListener = interstitialListener;
    }
    public InterstitialListener getInterstitialListener() {
        return mInterstitialListener;
    }

    /**
     * For a cross call with the second adtype constant, the result goes to the fallback through
     * sendCallResult and the listener is not called. Otherwise the load log is sent only on the
     * first change to LOADED, so a repeated call from load notifies the listener again without a
     * second log.
     */
    protected void loadAd() {
        if (adinfo.isCrossCall() && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adinfo.getAdtype())) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            sendCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
        } else {
            if (!isLoaded()) {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
            }
            if (mInterstitialListener != null) {
                mInterstitialListener.onLoadAd();
            }
        }
    }
    /**
     * Going back to IDLE first lets the next load start a fresh request. The show is then logged
     * and forwarded.
     */
    protected void showAd() {
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);
        if (mInterstitialListener != null) {
            mInterstitialListener.onShowAd();
        }
    }
    /**
     * The cross-call case only passes logType to the fallback and leaves loadStatus unchanged.
     * Otherwise it logs logType and a no-show. An empty passback then returns to IDLE and reports
     * failure. A non-empty one keeps LOADING while callBidmadAd tries the passback, and that
     * fallback's callbacks set the final status.
     */
    protected void loadFailed(String logType) {
        removeAllViews();
        if (adinfo.isCrossCall() && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adinfo.getAdtype())) {
            sendCallResult(logType, adinfo);
        } else {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), logType, adinfo);
            OBHLog.write(LOG, "adinfo.getPassback() Interstitial : "+ adinfo.getPassback());
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);
            if(adinfo.getPassback().isEmpty()){
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (mInterstitialListener != null) {
                    mInterstitialListener.onFailedAd();
                }
            } else {
                callBidmadAd(this, adinfo);
            }
        }
    }

    /**
     * Fallback built from the passback string. Its callbacks drive loadStatus and call the outer
     * listener when one is set.
     */
    private void callBidmadAd(BaseInterstitial baseOBInterstitial, AdEntry data) {
        mBidmadInterstitial = new com.prilatec.sdk.interstitial.BaseInterstitial(getCurrentActivity());
        // Only the passback string becomes the fallback's ad info. Child-directed and mute are
        // copied from adOpt so the fallback keeps the same settings.
        mBidmadInterstitial.setAdInfo(data.getPassback());
        mBidmadInterstitial.setChildDirected(adOpt.isChildDirected());
        mBidmadInterstitial.setMute(adOpt.isMute());
        mBidmadInterstitial.setInterstitialListener(new InterstitialListener() {

            @Override
            public void onLoadAd() {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                if (baseOBInterstitial.getInterstitialListener() != null) {
                    baseOBInterstitial.getInterstitialListener().onLoadAd();
                }
            }

            @Override
            public void onShowAd() {
                // Dropping the reference means a later show finds no fallback until another one is
                // built.
                mBidmadInterstitial = null;
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBInterstitial.getInterstitialListener() != null) {
                    baseOBInterstitial.getInterstitialListener().onShowAd();
                }
            }

            @Override
            public void onFailedAd() {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBInterstitial.getInterstitialListener() != null) {
                    baseOBInterstitial.getInterstitialListener().onFailedAd();
                }
            }

            @Override
            public void onCloseAd() {
                if (baseOBInterstitial.getInterstitialListener() != null) {
                    baseOBInterstitial.getInterstitialListener().onCloseAd();
                }
            }
        });
        // The fallback runs its own load cycle. This instance's loadStatus follows it only through
        // the callbacks above.
        mBidmadInterstitial.load();
    }

    /**
     * Same listener wiring as the passback variant. Here the fallback gets the already fetched ad
     * list, together with this instance's zone id and adid, through executeDataTask and does not
     * load on its own. InterstitialTask uses this path when the list has several entries, or one
     * entry of an unhandled adtype.
     */
    private void callBidmadAd(BaseInterstitial baseOBInterstitial, JSONObject data) {
        mBidmadInterstitial = new com.prilatec.sdk.interstitial.BaseInterstitial(getCurrentActivity());
        OBHLog.write(LOG, "callBidmadAd Data : "+data.toString());
        mBidmadInterstitial.setChildDirected(adOpt.isChildDirected());
        mBidmadInterstitial.setMute(adOpt.isMute());
        mBidmadInterstitial.setInterstitialListener(new InterstitialListener() {

            @Override
            public void onLoadAd() {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                if (baseOBInterstitial.getInterstitialListener() != null) {
                    baseOBInterstitial.getInterstitialListener().onLoadAd();
                }
            }

            @Override
            public void onShowAd() {
                mBidmadInterstitial = null;
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBInterstitial.getInterstitialListener() != null) {
                    baseOBInterstitial.getInterstitialListener().onShowAd();
                }
            }

            @Override
            public void onFailedAd() {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBInterstitial.getInterstitialListener() != null) {
                    baseOBInterstitial.getInterstitialListener().onFailedAd();
                }
            }

            @Override
            public void onCloseAd() {
                if (baseOBInterstitial.getInterstitialListener() != null) {
                    baseOBInterstitial.getInterstitialListener().onCloseAd();
                }
            }
        });
        mBidmadInterstitial.executeDataTask(this, adinfo.getZoneid(), adinfo.getAdid(), data);
    }
    /**
     * Forwards the close only; loadStatus stays as showAd left it.
     */
    protected void loadClose() {
        if (mInterstitialListener != null) {
            OBHLog.write(LOG, "InterstitialListener : close");
            mInterstitialListener.onCloseAd();
        }
    }

    /**
     * The request log is sent before the switch. An unhandled adtype therefore logs a request and
     * then goes through loadFailed with TYPE_FAIL, which may still try the passback.
     */
    private void callAdNetwork(String adNetwork){
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        switch (adNetwork){
            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob = new InterstitialGoogleAdMob();
                AdNetworkGoogleAdMob.loadInterstitial(this, adinfo, adOpt);
                break;
            default:
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                break;
        }
    }
    /**
     * Replaces adinfo with the entry picked from the ad list, so later logs and show use the
     * fetched fields rather than those from setAdInfo. An adcode containing passBidmad skips the
     * network loader.
     */
    public void callOBHAd(AdEntry data) {
        this.adinfo = data;
        OBHLog.write(LOG,"callOBHAd : " + this.adinfo.toString());
        if(adinfo.getAdcode().contains("passBidmad")) {
            callBidmadAd(this, adinfo);
        } else {
            callAdNetwork(adinfo.getAdtype());
        }
    }
    /**
     * Needs mBidmadInterstitial to be built already; the call only forwards to it.
     */
    public void sendCallResult(String msg, AdEntry data) {
        mBidmadInterstitial.processCallResult(msg, data);
    }

    /**
     * Reads the advertising id on the io scheduler. Back on the main thread it stores the id in
     * adinfo and starts InterstitialTask.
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
                    // A failed lookup is logged and yields an empty id instead of an error, so the
                    // ad list request still goes ahead.
                    String adid = "";
                    try {
                        adid = Common.getADID(getContext());
                    } catch (Exception e) {
                        OBHLog.write(LOG, "ARPMLabel Adid Check Fail : " + e.getMessage());
                    }
                    return adid;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(adid -> {
                        // OnNext
                        adinfo.setAdid(adid);
                        // Reset before each request so that a value from an earlier cycle cannot
                        // select show's network branch.
                        nSuccesCode = "-1";
                        mInterstitialTask = new InterstitialTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                        mInterstitialTask.execute();
                        backgroundTask.dispose();
                    }, throwable -> {
                        // OnError
                        OBHLog.write(LOG, "AdidLogApiTask onError : " + throwable.toString());
                        // Returning to IDLE lets a later load retry.
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        if (mInterstitialListener != null) {
                            mInterstitialListener.onFailedAd();
                        }
                    });
        }
    }

    /**
     * Fetches the ad list on the io scheduler and turns the first entry into an AdEntry. On the
     * main thread it then picks callOBHAd or the JSON fallback. Any failure goes through cancel.
     */
    private class InterstitialTask {

        private Context mContext;

        private JSONObject jsonObj;
        /**
         * _realzoneid takes the areaidx of an entry whose order is 1, and stays empty if no entry
         * has one.
         */
        private String _url, _zoneid = "", _realzoneid="", _adid="";
        /**
         * isIncludedAdmob is set when any entry has one of the two handled adtypes.
         */
        private boolean isCancelled = false, isIncludedAdmob = false;
        private int dataSize = 0;
        Disposable backgroundTask;

        static final String ADCODE 		= "adcode";
        static final String PUBID 		= "pubid";
        static final String PASSBACK 	= "passback";
        static final String ADTYPE 	= "adtype";
        static final String ADVIDX 		= "advidx";
        static final String AREAIDX 	= "areaidx";
        static final String ADWEIGHT 	= "adweight";
        static final String ORDER 		= "order";
        static final String WIDTH 		= "width";
        static final String HEIGHT 		= "height";
        static final String PRICE 		= "adv_price";
        static final String ADUNITID	= "ad_unit_id";
        public InterstitialTask(String _url, AdEntry data) {
            super();

            this.mContext 	= getContext();
            this._url 		= _url;
            this._zoneid 	= data.getZoneid();
            this._adid 		= data.getAdid();
        }
        protected void execute() {
            backgroundTask = Observable.fromCallable(new Callable<AdEntry>() {
                @Override
                public AdEntry call() {
                    // Starts as an empty entry. On any failure its zone id is forced empty, and
                    // the main-thread handler treats that as nothing to load.
                    AdEntry log = new AdEntry("");
                    try {
                        jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                        OBHLog.write(LOG,"AD_URL : "+_url);
                        if(jsonObj == null) {
                            throw new Exception("InterstitialTask jsonObj null");
                        }
                        // A null body, a command other than "ok" or a missing key all throw. Each
                        // is handled like a connection error.
                        if(!jsonObj.getString("command").equals("ok")) {
                            throw new Exception("InterstitialTask Not the ok command");
                        }

                        JSONObject jsonAdv = jsonObj.getJSONObject("ads"); //광고주
                        // One uuid per response is stamped on the chosen entry.
                        String uuid = UUID.randomUUID().toString();

                        // The first pass counts entries and finds the order 1 area. An entry
                        // without adtype makes getString throw, so the whole request fails.
                        Iterator<String> it2 = jsonAdv.keys();
                        while(it2.hasNext()){
                            JSONObject json = jsonAdv.getJSONObject(it2.next());

                            if(json.has(AREAIDX) && json.has(ORDER) && json.getInt(ORDER) == 1){
                                _realzoneid = json.getString(AREAIDX);
                            }

                            if(json.getString(ADTYPE).equals("ce56da00-1a18-11e9-9ed2-02c31b446301")
                                || json.getString(ADTYPE).equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")){
                                isIncludedAdmob = true;
                            }
                            dataSize++;
                        }

                        // Only the first entry the iterator yields becomes the AdEntry. Missing
                        // fields default to empty strings, and order defaults to 0.
                        Iterator<String> it = jsonAdv.keys();
                        if(it.hasNext()){
                            JSONObject object = jsonAdv.getJSONObject(it.next());

                            String adcode="",pubid="",passback="",adtype="",advidx="",areaidx="",adweight="",width="",height="",price="";
                            int order=0;
                            if(object.has(ADCODE)) adcode = object.getString(ADCODE);
                            if(object.has(PUBID)) pubid = object.getString(PUBID);
                            if(object.has(PASSBACK)) passback = object.getString(PASSBACK);
                            if(object.has(ADTYPE)) adtype = object.getString(ADTYPE);
                            if(object.has(ADVIDX)) advidx = object.getString(ADVIDX);
                            if(object.has(AREAIDX)) areaidx = object.getString(AREAIDX);
                            if(object.has(ADWEIGHT)) adweight = object.getString(ADWEIGHT);
                            if(object.has(ORDER)) order = object.getInt(ORDER);
                            if(object.has(WIDTH)) width = object.getString(WIDTH);
                            if(object.has(HEIGHT)) height = object.getString(HEIGHT);
                            if(object.has(PRICE)) price = object.getString(PRICE);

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
                            OBHLog.write(LOG,"BaseInterstitial log : "+log.toString());

                        } else {
                            // An empty ads object counts as a failed request.
                            throw new Exception("InterstitialTask size 0");
                        }
                    } catch (Exception e) {
                        // Exception (connection error)
                        isCancelled = true;
                    }
                    if(isCancelled) {
                        log.setZoneid("");
                    }

                    return log;
                }})
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(log -> {
                        // OnNext
                        if(isCancelled) {
                            // cancel reports the failure here. The empty zone id then skips
                            // dispatch below, so a failed request is reported once.
                            cancel();
                        }
                        if(!log.getZoneid().isEmpty()) {
                            try {
                                removeAllViews();
                                // Example: dataSize 1 with a handled adtype calls callOBHAd.
                                // dataSize 1 with any other adtype, or dataSize 3, hands jsonObj
                                // to callBidmadAd. dataSize 0 never gets here, because it throws
                                // earlier.
                                if(dataSize <= 1 && (dataSize != 1 || isIncludedAdmob)) {
                                    callOBHAd(log);
                                } else {
                                    callBidmadAd(BaseInterstitial.this, jsonObj);
                                }
                            } catch (Exception e) {
                                OBHLog.write(LOG,"InterstitialTask onPostExecute Error");
                                e.printStackTrace();
                            }
                        }
                        backgroundTask.dispose();
                    }, throwable -> {
                        OBHLog.write(LOG,"InterstitialTask subscribe onError : " + throwable.toString());
                        isCancelled = true;
                        cancel();
                    });
        }
        /**
         * Logs TYPE_FAIL with the outer adinfo, returns to IDLE and reports failure. Exceptions
         * here are only printed.
         */
        protected void cancel() {
            try {
                OBHLog.write(LOG, "Fail Load AD");
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (mInterstitialListener != null) {
                    mInterstitialListener.onFailedAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public Activity getCurrentActivity() {
        return mActivity;
    }
}
