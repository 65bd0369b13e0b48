/*
 * Loads and shows a rewarded ad by way of a server-chosen ad list. load() starts AdidTask, which
 * reads the advertising id off the main thread and then starts RewardTask. RewardTask fetches a
 * JSON list of ads for the zone and parses its first entry. A single AdMob entry goes through
 * callOBHAd; any longer or non-AdMob list goes to the SDK reward in mBidmadReward. The loadStatus
 * string moves from IDLE to LOADING on a request, to LOADED on success, and back to IDLE on show
 * or failure, and the load…/show… callbacks send logs and forward events to the RewardListener.
 */
package ad.helper.openbidding.reward;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardListener;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.google.android.gms.ads.MobileAds;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class BaseReward extends BaseAdLayout {
    /**
     * Starts as the entry from setAdInfo; callOBHAd later replaces it with the entry parsed from
     * the server reply.
     */
    protected AdEntry	adinfo;
    private RewardTask mRewardTask;
    private DeviceInfo			info;
    /**
     * Created only in callAdNetwork for AdMob types and cleared in show() after Show, so each load
     * makes a fresh one.
     */
    private RewardGoogleAdMob AdnetworkGoogleAdMob = null;
    /**
     * Created by either callBidmadAd and set to null by its own onShowAd, so show() skips it after
     * it has been shown once.
     */
    private com.prilatec.sdk.reward.BaseReward mBidmadReward;

    protected AdOption adOpt = new AdOption();
    private RewardListener mRewardListener = null;
    private Context mContext;
    /**
     * show() takes the AdMob branch only when this equals the AdMob adtype id; showAd puts it back
     * to "-1".
     */
    protected String            nSuccesCode = "-1";
    /**
     * Holds the name of an ADS.LOADSTATUS value and is compared by string, not by enum.
     */
    protected String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    private Activity mActivity;

    /**
     * Keeps the application context for logs and the activity for building the SDK reward, then
     * prepares device info and options.
     */
    public BaseReward(Activity activity) {
        super(activity);
        this.mContext = activity.getApplicationContext();
        mActivity = activity;
        initUI();
    }

    public void setAdInfo(String adinfo) {
        this.adinfo = new AdEntry(adinfo);
    }

    public void setUserId(String userId) {
        adOpt.setUserId(userId);
    }

    public void setMute(boolean mode) {
        adOpt.setMute(mode);
    }

    public void setChildDirected(boolean mode) {
        adOpt.setChildDirected(mode);
    }

    /**
     * Any failure here is only logged, so info can stay null and the later country lookup when
     * building the URL can then fail.
     */
    protected void initUI() {
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();
            adOpt.reset();

            MobileAds.initialize(getContext());
            OBHLog.write("AdmobOpenBiddingHeler", "OpenBiddingHelper Reward");
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "initUI error : " + e.getMessage());
        }
    }

    /**
     * AD Send
     */
    public void load() {
        try {
            adOpt.setDirect(false);
            OBHLog.write("AdmobOpenBiddingHeler", "loadStatus : " + loadStatus);
            // Only an IDLE state starts a new request. While LOADING, neither branch runs and the
            // call does nothing. When LOADED, loadAd(null) sends no new log and only repeats
            // onLoadAd to the listener.
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(this,  getContext()).execute();
            } else if (isLoaded()) {
                loadAd(null);
            }
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseReward load error : " + e.toString());
        }
    }

    
    /**
     * deprecated
     */
    @Deprecated
    public void start() {
        try {
            adOpt.setDirect(true);
            // Same gate as load(), but with direct mode on; a LOADED state reports onLoadAd
            // straight to the listener.
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(this, getContext()).execute();
            } else {
                if (isLoaded()) {
                    mRewardListener.onLoadAd(getZoneId());
                }
            }
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseReward start error : " + e.toString());
        }
    }

    /**
     * AD View
     */
    public void show() {
        switch (nSuccesCode) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301"://AdNetworkGoogleAdMob
                // Show is reached only when nSuccesCode holds the AdMob id, so
                // AdnetworkGoogleAdMob must have been created by callAdNetwork.
                AdnetworkGoogleAdMob.Show();
                AdnetworkGoogleAdMob = null;
                break;
            default:
                OBHLog.write("AdmobOpenBiddingHeler", "mBidmadReward.isLoaded : "+(mBidmadReward != null && mBidmadReward.isLoaded()));
                // Shows nothing when the SDK reward is missing or not yet loaded; no event is sent
                // in that case.
                if (mBidmadReward != null) {
                    if (mBidmadReward.isLoaded()) {
                        mBidmadReward.show();
                    }
                }
                break;
        }
    }

    /**
     * return ZoneId
     */
    private String getZoneId() {
        // Returns null until setAdInfo has run, and that null is then passed to listener
        // callbacks.
        if (adinfo != null) {
            return adinfo.getZoneid();
        } else {
            return null;
        }
    }

    /**
     * Advertising Agency Status CHECK
     */
    public boolean isLoaded() {
        // LOADING counts as not loaded, so an ad still in flight cannot be shown.
        if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * CallBack RewardListener
     *
     * @param listener
     */
    public void setRewardListener(RewardListener listener) {
        mRewardListener = listener;
    }

    /**
     * @return RewardListener
     */
    public RewardListener getRewardListener() {
        return mRewardListener;
    }

    /**
     * Reads the advertising id on an io thread and continues the load on the main thread.
     */
    private class AdidTask {
        final Object layout;
        final Context context;
        Disposable backgroundTask;

        public AdidTask(Object layout, Context _context) {
            this.layout = layout;
            this.context = _context;
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                String adid = "";
                try {
                    // If reading the id fails, the load goes on with an empty id instead of
                    // stopping.
                    adid = Common.getADID(context);
                } catch (Exception e) {
                    OBHLog.write("AdmobOpenBiddingHeler", "AdidTask Adid Check Fail : " + e.getMessage());
                    adid = "";
                }
                return adid;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(adid -> {
                // adinfo must have been set through setAdInfo before load() or start(). An
                // exception here goes to the error handler below, which ends the load as failed.
                adinfo.setAdid(adid);
                // The request URL is built from the zone entry, now carrying the id, and the
                // device country in upper case.
                mRewardTask = new RewardTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                mRewardTask.execute();
                backgroundTask.dispose();
            }, error -> {
                OBHLog.write("AdmobOpenBiddingHeler", "AdidLogApiTask onError : " + error.toString());
                // Going back to IDLE lets the next load() start a fresh request after this
                // failure.
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (mRewardListener != null) {
                    mRewardListener.onFailedAd(getZoneId());
                }
            });
        }
    }

    /**
     * Fetches the ad list on an io thread. It parses the first entry into a new AdEntry and picks
     * the loading path on the main thread.
     */
    private class RewardTask {
        static final String ADUNITID = "ad_unit_id";
        static final String PRICE = "adv_price";
        static final String ADCODE = "adcode";
        static final String ADTYPE = "adtype";
        static final String ADWEIGHT = "adweight";
        static final String ORDER = "order";
        static final String REGION = "region";
        static final String AREAIDX = "areaidx";
        static final String HEIGHT = "height";
        static final String WIDTH = "width";
        Disposable backgroundTask;
        private JSONObject jsonObj;
        private String _url;
        private String _zoneid = "";
        private String _adid = "";
        private String _realzoneid = "";
        static final String PASSBACK = "passback";
        static final String ADVIDX = "advidx";
        static final String PUBID = "pubid";
        private boolean isCancelled = false;
        private boolean isIncludedAdmob = false;
        /**
         * Counts every entry in the reply; together with isIncludedAdmob it decides the path in
         * the subscriber.
         */
        private int dataSize = 0;

        public RewardTask(String url, AdEntry _adinfo) {
            _url = url;
            _zoneid = _adinfo.getZoneid();
            _adid = _adinfo.getAdid();
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                String adcode = "";
                String advidx = "";
                String areaidx = "";
                String pubid = "";
                String adtype = "";
                String adweight = "";
                String uuid = "";
                String passback = "";
                String price = "";
                String width = "";
                String height = "";
                String region = "";
                int order = 0;

                // Returned even on failure, with its zone id cleared, so the subscriber can tell
                // that case apart.
                AdEntry _adinfo = new AdEntry("");

                try {
                    jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    OBHLog.write("AdmobOpenBiddingHeler","AD_URL : " + _url);
                    if (jsonObj != null) {
                        if (jsonObj.getString("command").equals("ok")) {
                            JSONObject ads = jsonObj.getJSONObject("ads");
                            JSONObject ad;
                            // One uuid per reply, stored on the parsed entry.
                            uuid = UUID.randomUUID().toString();

                            Iterator<String> iter = ads.keys();

                            while (iter.hasNext()) {
                                ad = ads.getJSONObject(iter.next());

                                // Takes the area of the entry whose order is 1; if several have
                                // order 1, the last one reached wins.
                                if ((ad.has(AREAIDX) && ad.has(ORDER)) && (ad.getInt(ORDER) == 1))
                                    _realzoneid = ad.getString(AREAIDX);

                                // An entry with no adtype makes getString throw, which ends the
                                // whole parse as a failure.
                                if (ad.getString(ADTYPE).equals("ce56da00-1a18-11e9-9ed2-02c31b446301")
                                        || ad.getString(ADTYPE).equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")) {
                                    isIncludedAdmob = true;
                                }

                                dataSize++;
                            }

                            // The iterator is restarted because the first loop used it up; only
                            // the first entry is parsed below.
                            iter = ads.keys();

                            // An empty ads object counts as a failure, so dataSize is at least 1
                            // whenever parsing succeeds.
                            if(!iter.hasNext()) {
                                throw new Exception("RewardTask size 0");
                            }

                            ad = ads.getJSONObject(iter.next());

                            // Fields the entry lacks keep their defaults, an empty string or an
                            // order of 0.
                            if (ad.has(ADCODE))
                                adcode = ad.getString(ADCODE);
                            if (ad.has(PUBID))
                                pubid = ad.getString(PUBID);
                            if (ad.has(PASSBACK))
                                passback = ad.getString(PASSBACK);
                            if (ad.has(ADTYPE))
                                adtype = ad.getString(ADTYPE);
                            if (ad.has(ADVIDX))
                                advidx = ad.getString(ADVIDX);
                            if (ad.has(AREAIDX))
                                areaidx = ad.getString(AREAIDX);
                            if (ad.has(ADWEIGHT))
                                adweight = ad.getString(ADWEIGHT);
                            if (ad.has(ORDER))
                                order = ad.getInt(ORDER);
                            if (ad.has(WIDTH))
                                width = ad.getString(WIDTH);
                            if (ad.has(HEIGHT))
                                height = ad.getString(HEIGHT);
                            if (ad.has(PRICE))
                                price = ad.getString(PRICE);
                            if (ad.has(REGION))
                                region = ad.getString(REGION);

                            _adinfo.setAdid(_adid);
                            _adinfo.setUuid(uuid);
                            _adinfo.setZoneid(_zoneid);
                            _adinfo.setWidth(width);
                            _adinfo.setHeight(height);
                            _adinfo.setAdcode(adcode);
                            _adinfo.setPubid(pubid);
                            _adinfo.setAdtype(adtype);
                            _adinfo.setAdvidx(advidx);
                            _adinfo.setAreaidx(areaidx);
                            _adinfo.setOrder(order);
                            _adinfo.setPrice(price);
                            _adinfo.setRegion(region);
                            _adinfo.setRealzoneid(_realzoneid);
                            _adinfo.setPassback(passback);

                            OBHLog.write("AdmobOpenBiddingHeler","BaseReward log : "+_adinfo.toString());

                        } else {
                            throw new Exception("RewardTask Not the ok command");
                        }
                    } else {
                        throw new Exception("RewardTask jsonObj nuill");
                    }
                } catch (Exception e) {
                    // Any JSON, network or command error lands here; the zone id is emptied below
                    // so no ad is loaded.
                    isCancelled = true;
                }

                if(isCancelled) {
                    _adinfo.setZoneid("");
                }

                return _adinfo;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(_adinfo -> {
                if (isCancelled) {
                    // Reports the failure through loadFailed with no entry, which resets the state
                    // to IDLE and calls onFailedAd.
                    cancel();
                }

                if (!_adinfo.getZoneid().isEmpty()) {
                    try {
                        // A single AdMob entry is loaded directly; any other list is handed to the Bidmad SDK
                        if(dataSize <= 1 && (dataSize != 1 || isIncludedAdmob)) {
                            // Reached only when dataSize is 1 and that entry has an AdMob adtype.
                            // For example, one non-AdMob entry, or 3 entries of any kind, make the
                            // condition false and go to the else branch.
                            callOBHAd(_adinfo);
                        } else {
                            // Hands the whole reply to the SDK reward rather than only the parsed
                            // first entry.
                            callBidmadAd(BaseReward.this,jsonObj);
                        }
                    } catch (Exception e) {
                        OBHLog.write("AdmobOpenBiddingHeler","RewardTask onPostExecute Error");
                        e.printStackTrace();
                    }
                }
                backgroundTask.dispose();
            }, error -> {
                OBHLog.write("AdmobOpenBiddingHeler", "RewardTask subscribe onError : " + error.toString());
                // Marks the task as cancelled so that cancel reports a failure to the listener.
                isCancelled = true;
                cancel();
            });
        }

        /**
         * Any exception thrown while reporting the failure is only printed.
         */
        protected void cancel() {
            try {
                OBHLog.write("AdmobOpenBiddingHeler", "Fail Load AD");
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null entry comes from load() when the ad is already loaded. A cross-call entry of the
     * e2678be7 adtype is only passed on to the SDK reward, with no onLoadAd here.
     */
    protected void loadAd(AdEntry adInfo) {
        boolean isCross = (adInfo == null) ? false : adInfo.isCrossCall();
        if(isCross && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adInfo.getAdtype())) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            sendCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(),adInfo);
        } else {
            // The load log is sent only on the first change to LOADED, so repeated reports do not
            // log twice.
            if (!isLoaded()) {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adInfo);
            }

            if (mRewardListener != null) {
                mRewardListener.onLoadAd(getZoneId());
            }
        }
    }

    /**
     * Going back to IDLE means the next load() fetches a new ad list.
     */
    protected void showAd(final AdEntry adInfo) {
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = "-1";
        ConnectionUtil.send_Log(getContext(),  ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adInfo);
        if (mRewardListener != null) {
            mRewardListener.onShowAd(getZoneId());
        }
    }

    /**
     * Reports that the reward was earned; loadClicked and loadSkipped send their own log type the
     * same way, while loadOpened and loadClosed only notify the listener.
     */
    protected void loadCompleted(final AdEntry adInfo) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName(), adInfo);
        if (mRewardListener != null) {
            mRewardListener.onCompleteAd(getZoneId());
        }
    }

    /**
     * Sends no log and only forwards the open event when a listener is set.
     */
    protected void loadOpened(final AdEntry adInfo) {
        if (mRewardListener != null) {
            mRewardListener.onOpenAd(getZoneId());
        }
    }

    protected void loadClosed(final AdEntry adInfo) {
        if (mRewardListener != null) {
            mRewardListener.onCloseAd(getZoneId());
        }
    }

    protected void loadClicked(final AdEntry adInfo) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), adInfo);
        if (mRewardListener != null) {
            mRewardListener.onClickAd(getZoneId());
        }
    }

    protected void loadSkipped(final AdEntry adInfo) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SKIP.getName(), adInfo);
        if (mRewardListener != null) {
            mRewardListener.onSkippedAd(getZoneId());
        }
    }

    /**
     * Has three paths. A cross-call entry of the e2678be7 adtype goes back to the SDK reward. A
     * null entry, from cancel, resets the state and fails. Otherwise the failure and a no-show are
     * logged, and the passback decides the next step.
     */
    protected void loadFailed(String logType,AdEntry adInfo) {

        boolean isCross = (adInfo == null) ? false : adInfo.isCrossCall();

        if(isCross && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adInfo.getAdtype())) {
            sendCallResult(logType,adInfo);
        } else {
            if (adInfo == null) {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                // Unlike the other paths, this calls the listener without a null check.
                mRewardListener.onFailedAd(getZoneId());
            } else {

                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), logType, adInfo);

                OBHLog.write("AdmobOpenBiddingHeler", "loadFailed adEntryInfo : " + adInfo.toString());
                OBHLog.write("AdmobOpenBiddingHeler", "adinfo.getPassback() Reward : " + adinfo.getPassback());

                ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adInfo);

                // Reads the passback from the adinfo field, not from the adInfo argument; an empty
                // passback ends the load as a failure.
                if (adinfo.getPassback().isEmpty()) {
                    loadStatus = ADS.LOADSTATUS.IDLE.getName();
                    if (mRewardListener != null) {
                        mRewardListener.onFailedAd(adinfo.getZoneid());
                    }
                } else {
                    // A non-empty passback starts a fallback load through the SDK reward, and
                    // loadStatus stays LOADING until its callbacks report back.
                    callBidmadAd(this, adinfo);
                }
            }
        }
    }

    /**
     * Builds a Bidmad reward from the passback string, using this layout's child-directed, mute
     * and user id options. Its events are forwarded through getRewardListener() when a listener
     * is set.
     */
    private void  callBidmadAd(BaseReward baseOBReward,final AdEntry adInfo) {
        mBidmadReward  = new com.prilatec.sdk.reward.BaseReward(getCurrentActivity());
        mBidmadReward.setAdInfo(adInfo.getPassback());
        OBHLog.write("AdmobOpenBiddingHeler","adinfo.getPassback() Reward : " + adInfo.getPassback());
        mBidmadReward.setChildDirected(adOpt.isChildDirected());
        mBidmadReward.setMute(adOpt.isMute());
        mBidmadReward.setUserId(adOpt.getUserId());

        mBidmadReward.setRewardListener(new RewardListener() {
            @Override
            public void onLoadAd(String zoneId) {
                // Setting LOADED here lets isLoaded and load() see the fallback ad as ready.
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onLoadAd(zoneId);
                }

            }

            @Override
            public void onShowAd(String zoneId) {
                // Dropping the reference stops show() from showing the same SDK ad twice.
                mBidmadReward = null;
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onShowAd(zoneId);
                }

            }

            @Override
            public void onFailedAd(String zoneId) {
                // Resetting to IDLE lets the next load() start over after the fallback fails.
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onFailedAd(zoneId);
                }
            }

            @Override
            public void onCompleteAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onCompleteAd(zoneId);
                }

            }

            @Override
            public void onOpenAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onOpenAd(zoneId);
                }

            }

            @Override
            public void onCloseAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onCloseAd(zoneId);
                }

            }

            @Override
            public void onClickAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onClickAd(zoneId);
                }

            }

            @Override
            public void onSkippedAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onSkippedAd(zoneId);
                }

            }
        });

        mBidmadReward.load();

    }

    /**
     * Lets the SDK reward work through the full ad list, using the zone and advertising id of the
     * current adinfo. Its listener updates loadStatus in the same way as the passback version.
     */
    private void  callBidmadAd(BaseReward baseOBReward, JSONObject jsonObject) {
        mBidmadReward  = new com.prilatec.sdk.reward.BaseReward(getCurrentActivity());
        mBidmadReward.setChildDirected(adOpt.isChildDirected());
        mBidmadReward.setMute(adOpt.isMute());
        mBidmadReward.setUserId(adOpt.getUserId());

        mBidmadReward.setRewardListener(new RewardListener() {
            @Override
            public void onLoadAd(String zoneId) {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onLoadAd(zoneId);
                }
            }

            @Override
            public void onShowAd(String zoneId) {
                mBidmadReward = null;
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onShowAd(zoneId);
                }

            }

            @Override
            public void onFailedAd(String zoneId) {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onFailedAd(zoneId);
                }
            }

            @Override
            public void onCompleteAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onCompleteAd(zoneId);
                }

            }

            @Override
            public void onOpenAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onOpenAd(zoneId);
                }

            }

            @Override
            public void onCloseAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onCloseAd(zoneId);
                }

            }

            @Override
            public void onClickAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onClickAd(zoneId);
                }

            }

            @Override
            public void onSkippedAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null) {
                    baseOBReward.getRewardListener().onSkippedAd(zoneId);
                }

            }
        });
        // Starts the SDK's own processing of the reply; the events come back through the listener
        // set above.
        mBidmadReward.executeDataTask(this, adinfo.getZoneid(), adinfo.getAdid(), jsonObject);
    }

    /**
     * Logs a request, then loads an AdMob reward for either AdMob adtype. Any other adtype is
     * treated as a failure, which can fall back to the passback.
     */
    private void callAdNetwork(String adtype) {
	    OBHLog.write("AdmobOpenBiddingHeler","callAdNetwork");
        ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        switch (adtype) {
            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdnetworkGoogleAdMob = new RewardGoogleAdMob();
                // Passes this layout so the AdMob wrapper can report back through the load…
                // callbacks.
                AdnetworkGoogleAdMob.loadReward(this, adinfo, adOpt);
                break;
            default:
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                break;
        }
}

    /**
     * Stores the parsed entry so later callbacks and the passback check use it.
     */
    public void callOBHAd(AdEntry adinfo) {
        this.adinfo = adinfo;
        OBHLog.write("AdmobOpenBiddingHeler","callOBHAd : "+this.adinfo.toString());

        // An adcode containing "passBidmad" sends the load to the SDK reward by way of the
        // passback, whatever the adtype.
        if(this.adinfo.getAdcode().contains("passBidmad")) {
            callBidmadAd(this,this.adinfo);
        } else {
            callAdNetwork(this.adinfo.getAdtype());
        }
    }
    
    public void sendCallResult(String logtype,AdEntry adEntry) {
        // Needs mBidmadReward to exist, which holds only after a callBidmadAd call.
        mBidmadReward.processCallResult(logtype,adEntry);
    }

    public void setActivity(Activity activity){
        mActivity = activity;
    }

    /**
     * Both callBidmadAd methods build the SDK reward on this activity, so setActivity changes
     * where later fallback ads are created.
     */
    public Activity getCurrentActivity(){
        return mActivity;
    }
}
