/*
 * Banner container that asks a server which ad to show, then shows it through AdMob or hands it to
 * the SDK's own banner view as a fallback. load() starts a Timer, and each tick runs AdidTask,
 * which reads the advertising ID on an io thread. Back on the main thread, AdidTask builds the
 * request URL and starts AdViewTask. AdViewTask fetches and parses the JSON response; a single
 * AdMob-typed entry goes to callOBHAd and callAdNetwork, and anything else goes to callBidmadAd
 * with the whole response. Network results come back through loadSuccess, loadFailed and
 * loadClicked, which log them and notify the AdViewListener. onPause tears down the timer and the
 * pending request, and onResume restarts them after a pause.
 */
package ad.helper.openbidding.adview;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.google.android.gms.ads.MobileAds;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class BaseAdView extends BaseAdLayout {
    /**
     * Created on the first AdMob-typed request and reused for later ones, even after onPause has
     * destroyed it.
     */
    private AdViewGoogleAdMob AdNetworkGoogleAdMob = null;
    /**
     * Holds the child-directed flag that is copied into every fallback SDK view.
     */
    protected AdOption adOpt = new AdOption();
    private AdViewListener mAdViewListener = null;
    AdViewTask mAdViewTask;
    /**
     * The timer and its task are set to null by onPause, so that load() can create and schedule
     * fresh ones.
     */
    Timer mTimer;
    TimerTask mTimerTask;
    /**
     * Refresh period in milliseconds, kept between 60000 and 120000 by setInterval.
     */
    private long nIntervalTime = 60000;
    /**
     * Set by onPause, so onResume restarts loading only when a pause has happened first.
     */
    private boolean isFirst = false;
    /**
     * When true, setPlaceCenter leaves the wrapper's gravity unset instead of centering the ad.
     */
    private boolean isPosBanner = false;
    /**
     * The fallback view currently shown; sendCallResult and removeAdView act on it.
     */
    private com.prilatec.sdk.adview.BaseAdView bidmadAdView = null;
    private Activity mActivity;
    private DeviceInfo info;
    /**
     * The last ad view and wrapper placed by setPlaceCenter, kept so the next placement can detach
     * them.
     */
    private View mLoadView;
    private RelativeLayout mLoadLayout;

    /**
     * Must be set with setAdInfo before load or onceLoad, because AdidTask writes the advertising
     * ID into it; callOBHAd later replaces it with the entry parsed from the server.
     */
    protected AdEntry mAdinfo;

    public BaseAdView(Activity activity) {
        // The layout is built on the application context, while the Activity is kept separately
        // for creating fallback SDK views.
        super(activity.getApplicationContext());
        this.mActivity = activity;
        initUI();
    }

    public void setAdInfo(String adCode) {
        mAdinfo = new AdEntry(adCode);
    }

    public void setChildDirected(boolean isChildDirected) {
        adOpt.setChildDirected(isChildDirected);
    }

    protected void setPosBanner(boolean isPosBanner) {
        this.isPosBanner = isPosBanner;
    }

    /**
     * Collects device info, which AdViewTask's URL uses for the country, and initializes
     * MobileAds; failures are only logged.
     */
    protected void initUI() {
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();
            MobileAds.initialize(getContext());
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAdView initUI error : " + e.toString());
        }
    }

    /**
     * The first request fires at once (delay 0) and then every nIntervalTime ms. The null checks
     * make repeated calls do nothing while a timer exists, so a new interval takes effect only
     * after onPause clears the timer.
     */
    public void load() {
        try {
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread; AdidTask moves its work onto io and then the
                        // main thread itself.
                        new AdidTask().execute();
                    }
                };
            }
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.scheduleAtFixedRate(mTimerTask, 0, nIntervalTime);
            }
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAdView load error : " + e.toString());
        }
    }

    /**
     * A single request with no timer, so there is no refresh.
     */
    public void onceLoad() {
        try {
            new AdidTask().execute();
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAdView onceLoad error : " + e.toString());
        }
    }

    /**
     * Seconds are converted to ms and clamped: 30 gives 60000, 90 gives 90000, 200 gives 120000,
     * and both bounds are inclusive.
     */
    public void setInterval(int sec) {
        if (sec > 120) {
            nIntervalTime = 60000 * 2;
        } else if (sec < 60) {
            nIntervalTime = 60000;
        } else {
            nIntervalTime = sec * 1000;
        }
    }

    /**
     * Pauses and detaches the fallback view, then detaches the last placed ad view and its wrapper
     * from whatever parents they have.
     */
    private void removeAdView() {
        if (bidmadAdView != null) {
            bidmadAdView.onPause();
            removeView(bidmadAdView);
        }
        if (mLoadView != null) {
            ViewGroup viewGroup = (ViewGroup) mLoadView.getParent();
            if (viewGroup != null) {
                OBHLog.write("AdmobOpenBiddingHeler", "banner AD removeView.");
                viewGroup.removeView(mLoadView);
            }
        }
        if (mLoadLayout != null) {
            ViewGroup viewGroup = (ViewGroup) mLoadLayout.getParent();
            if (viewGroup != null) {
                OBHLog.write("AdmobOpenBiddingHeler", "banner AD remove Layout.");
                viewGroup.removeView(mLoadLayout);
            }
        }
    }

    /**
     * Clears the previous ad, then wraps adView in a RelativeLayout sized in pixels from the
     * entry's dp strings; for example, width "320" at density 2.0 becomes 640 px. A width or
     * height that is not numeric throws NumberFormatException. The caller must add the returned
     * layout itself.
     */
    protected View setPlaceCenter(View adView, AdEntry adEntry) {
        removeAdView();
        int width = (int) (Integer.parseInt(adEntry.getWidth()) * getContext().getResources().getDisplayMetrics().density);
        int height = (int) (Integer.parseInt(adEntry.getHeight()) * getContext().getResources().getDisplayMetrics().density);

        RelativeLayout relayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        if (!isPosBanner) {
            relayout.setGravity(Gravity.CENTER);
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAdView isPosBanner : false");
        }

        relayout.setLayoutParams(params);
        relayout.addView(adView);

        mLoadView = adView;
        mLoadLayout = relayout;

        return relayout;
    }

    public void setAdViewListener(AdViewListener adViewListener) {
        mAdViewListener = adViewListener;
    }

    public AdViewListener getAdViewListener() {
        return mAdViewListener;
    }

    protected void loadSuccess(AdEntry adinfo) {
        // For a cross call whose adtype is the second of the two codes that callAdNetwork sends to
        // AdViewGoogleAdMob, the result goes to the fallback view through sendCallResult instead
        // of being logged and sent to the listener here.
        if (adinfo.isCrossCall() && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adinfo.getAdtype())) {
            sendCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
        } else {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
            if (mAdViewListener != null) {
                mAdViewListener.onLoadAd();
            }
        }
    }

    /**
     * Empty hook; a close event has no effect.
     */
    protected void loadClose() {

    }

    protected void loadClicked(AdEntry adinfo) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), adinfo);
        if (mAdViewListener != null) {
            mAdViewListener.onClickAd();
        }
    }

    /**
     * logType is the specific failure log type, and a NOSHOW log is always sent after it. The
     * fallback decision reads the passback code from mAdinfo, which callOBHAd set to the server
     * entry, not from the adinfo argument.
     */
    protected void loadFailed(String logType, AdEntry adinfo) {
        OBHLog.write("AdmobOpenBiddingHeler", "loadFailed : " + adinfo.toString());

        if (adinfo.isCrossCall() && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adinfo.getAdtype())) {
            sendCallResult(logType, adinfo);
        } else {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), logType, adinfo);
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);

            // A non-empty passback code sends the slot to an SDK banner loaded by that code; only
            // without one does the listener hear onFailedAd.
            if (!mAdinfo.getPassback().isEmpty()) {
                // 애드몹 실패시 bidmad 호출
                callBidmadAd(this, mAdinfo);
            } else {
                if (mAdViewListener != null) {
                    OBHLog.write("AdmobOpenBiddingHeler", "AdViewListener.onFailedAd : ");
                    mAdViewListener.onFailedAd();
                }
            }
        }
    }

    /**
     * Replaces the current ad with an SDK banner that loads once using the passback code as its ad
     * info. Its callbacks are forwarded through baseOBAdView.getAdViewListener() at event time, so
     * a listener set later still receives them.
     */
    private void callBidmadAd(BaseAdView baseOBAdView, AdEntry adEntry) {
        removeAdView();
        com.prilatec.sdk.adview.BaseAdView adopAdView = new com.prilatec.sdk.adview.BaseAdView(getCurrentActivity());
        adopAdView.setAdInfo(adEntry.getPassback());
        adopAdView.setChildDirected(adOpt.isChildDirected());
        adopAdView.onceLoad();
        addView(adopAdView);

        adopAdView.setAdViewListener(new AdViewListener() {
            @Override
            public void onLoadAd() {
                if (baseOBAdView.getAdViewListener() != null) {
                    baseOBAdView.getAdViewListener().onLoadAd();
                }
            }

            @Override
            public void onFailedAd() {
                if (baseOBAdView.getAdViewListener() != null) {
                    baseOBAdView.getAdViewListener().onFailedAd();
                }
            }

            @Override
            public void onClickAd() {
                if (baseOBAdView.getAdViewListener() != null) {
                    baseOBAdView.getAdViewListener().onClickAd();
                }
            }
        });
        // Recorded so removeAdView can pause and remove it, and sendCallResult can reach it.
        bidmadAdView = adopAdView;
    }

    /**
     * Like the passback fallback, but instead of an ad code it gives the SDK view the parsed
     * server response, with mAdinfo's zone id and advertising ID, through executeDataTask.
     */
    private void callBidmadAd(BaseAdView baseOBAdView, JSONObject jsonObject) {
        removeAdView();

        com.prilatec.sdk.adview.BaseAdView adopAdView = new com.prilatec.sdk.adview.BaseAdView(getCurrentActivity());
        adopAdView.setChildDirected(adOpt.isChildDirected());
        adopAdView.executeDataTask(this, mAdinfo.getZoneid(), mAdinfo.getAdid(), jsonObject);
        addView(adopAdView);

        adopAdView.setAdViewListener(new AdViewListener() {
            @Override
            public void onLoadAd() {
                if (baseOBAdView.getAdViewListener() != null) {
                    baseOBAdView.getAdViewListener().onLoadAd();
                }
            }

            @Override
            public void onFailedAd() {
                if (baseOBAdView.getAdViewListener() != null) {
                    baseOBAdView.getAdViewListener().onFailedAd();
                }
            }

            @Override
            public void onClickAd() {
                if (baseOBAdView.getAdViewListener() != null) {
                    baseOBAdView.getAdViewListener().onClickAd();
                }
            }
        });

        bidmadAdView = adopAdView;
    }

    /**
     * Reads the advertising ID on an io thread and keeps an empty ID if that fails. On the main
     * thread it stores the ID, builds the URL with the upper-cased country, starts a new
     * AdViewTask that replaces mAdViewTask, and disposes its own subscription.
     */
    private class AdidTask {

        Disposable backgroundTask;

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                String id = "";
                try {
                    id = Common.getADID(getContext());
                } catch (Exception e) {
                    OBHLog.write("AdmobOpenBiddingHeler", "Adid Check Fail : " + e.getMessage());
                }
                return id;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(adid -> {

                mAdinfo.setAdid(adid);

                mAdViewTask = new AdViewTask(ConnectionUtil.makeUrl(mAdinfo, info.getCountry().toUpperCase()), getContext(), mAdinfo);
                mAdViewTask.execute();

                backgroundTask.dispose();

            }, throwable -> {
                OBHLog.write("AdmobOpenBiddingHeler", "AdidLogApiTask onError : " + throwable.toString());
            });
        }
    }

    /**
     * Fetches and parses one ad response; the constants are the JSON field names of each entry
     * under "ads".
     */
    private class AdViewTask {

        static final String PASSBACK = "passback";
        static final String ADCODE = "adcode";
        static final String PUBID = "pubid";
        static final String ADTYPE = "adtype";
        static final String ADVIDX = "advidx";
        static final String AREAIDX = "areaidx";
        static final String ADWEIGHT = "adweight";
        static final String ORDER = "order";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String PRICE = "adv_price";
        static final String PUBLISHERCODE = "publisher_code";
        static final String MEDIACODE = "media_code";
        static final String SECTIONCODE = "section_code";

        private Context mContext;
        private String _url;
        /**
         * Zone id and advertising ID are copied from the entry when the task is built, so later
         * changes to mAdinfo do not affect this request.
         */
        private String _zoneid = "";
        /**
         * Filled from the areaidx of the entry whose order is 1, if there is one.
         */
        private String _realzoneid = "";
        private String _adid = "";

        /**
         * Set when fetching or parsing fails or the stream errors; onResume checks it to decide
         * whether to reload.
         */
        private boolean isCancelled = false;
        /**
         * True if any entry's adtype is one of the two AdMob codes; dataSize counts the entries.
         * Together they choose the route in the subscriber.
         */
        private boolean isIncludedAdmob = false;
        private int dataSize = 0;
        private JSONObject jsonObj;

        Disposable backgroundTask;

        public AdViewTask(String url, Context mContext, AdEntry adinfo) {
            this._url = url;
            this.mContext = mContext;

            this._zoneid = adinfo.getZoneid();
            this._adid = adinfo.getAdid();
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(new Callable<AdEntry>() {
                @Override
                public AdEntry call() {

                    ArrayList<AdEntry> arrADlist = new ArrayList<>();
                    AdEntry adEntry = new AdEntry("");

                    try {
                        jsonObj = ConnectionUtil.getJSONFromUrl(_url);

                        OBHLog.write("AdmobOpenBiddingHeler", "AD_URL : " + _url);

                        // A null response or a command other than "ok" throws, which the catch
                        // below turns into isCancelled.
                        if (jsonObj == null) {
                            throw new Exception("AdViewTask jsonObj null");
                        }

                        if (!jsonObj.getString("command").equals("ok")) {
                            throw new Exception("AdViewTask Not the ok command");
                        }

                        JSONObject adsJson = jsonObj.getJSONObject("ads");

                        // One random UUID per response, stored as the built entry's uuid.
                        String key = UUID.randomUUID().toString();
                        Iterator<String> e = adsJson.keys();

                        // Walks every entry only to count them, find the real zone id and detect
                        // AdMob types; an entry without adtype throws and cancels the whole
                        // response.
                        while (e.hasNext()) {
                            JSONObject adsDto = adsJson.getJSONObject(e.next());

                            if (adsDto.has(AdViewTask.AREAIDX)) {
                                if (adsDto.has(AdViewTask.ORDER)) {
                                    if (adsDto.getInt(AdViewTask.ORDER) == 1) {
                                        _realzoneid = adsDto.getString(AdViewTask.AREAIDX);
                                    }
                                }
                            }

                            if (adsDto.getString(AdViewTask.ADTYPE).equals("ce56da00-1a18-11e9-9ed2-02c31b446301") ||
                                    adsDto.getString(AdViewTask.ADTYPE).equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")) {
                                isIncludedAdmob = true;
                            }

                            ++dataSize;
                        }

                        // A fresh iterator, because the first one is used up; only the first key's
                        // entry becomes the AdEntry.
                        Iterator<String> iter = adsJson.keys();
                        if (!iter.hasNext()) {
                            throw new Exception("AdViewTask size 0");
                        }
                        JSONObject adsDto = adsJson.getJSONObject(iter.next());
                        // Missing optional fields default to an empty string, or to 0 for order.
                        String adCode = (adsDto.has(AdViewTask.ADCODE)) ? adsDto.getString(AdViewTask.ADCODE) : "";
                        String pubid = (adsDto.has(AdViewTask.PUBID)) ? adsDto.getString(AdViewTask.PUBID) : "";
                        String passback = (adsDto.has(AdViewTask.PASSBACK)) ? adsDto.getString(AdViewTask.PASSBACK) : "";
                        String adtype = (adsDto.has(AdViewTask.ADTYPE)) ? adsDto.getString(AdViewTask.ADTYPE) : "";
                        String advidx = (adsDto.has(AdViewTask.ADVIDX)) ? adsDto.getString(AdViewTask.ADVIDX) : "";
                        String areaidx = (adsDto.has(AdViewTask.AREAIDX)) ? adsDto.getString(AdViewTask.AREAIDX) : "";
                        String adWeight = (adsDto.has(AdViewTask.ADWEIGHT)) ? adsDto.getString(AdViewTask.ADWEIGHT) : "";
                        int order = (adsDto.has(AdViewTask.ORDER)) ? adsDto.getInt(AdViewTask.ORDER) : 0;
                        String width = (adsDto.has(AdViewTask.WIDTH)) ? adsDto.getString(AdViewTask.WIDTH) : "";
                        String height = (adsDto.has(AdViewTask.HEIGHT)) ? adsDto.getString(AdViewTask.HEIGHT) : "";
                        String price = (adsDto.has(AdViewTask.PRICE)) ? adsDto.getString(AdViewTask.PRICE) : "";
                        String pub_code = (adsDto.has(AdViewTask.PUBLISHERCODE)) ? adsDto.getString(AdViewTask.PUBLISHERCODE) : "";
                        String media_code = (adsDto.has(AdViewTask.MEDIACODE)) ? adsDto.getString(AdViewTask.MEDIACODE) : "";
                        String section_code = (adsDto.has(AdViewTask.SECTIONCODE)) ? adsDto.getString(AdViewTask.SECTIONCODE) : "";

                        adEntry.setAdid(_adid);
                        adEntry.setZoneid(_zoneid);
                        adEntry.setUuid(key);
                        adEntry.setWidth(width);
                        adEntry.setHeight(height);
                        adEntry.setAdcode(adCode);
                        adEntry.setPubid(pubid);
                        adEntry.setAdtype(adtype);
                        adEntry.setAdvidx(advidx);
                        adEntry.setAreaidx(areaidx);
                        adEntry.setOrder(order);
                        // Size label such as "320x50", made from the width and height strings.
                        adEntry.setbSize(width + "x" + height);
                        adEntry.setPrice(price);
                        adEntry.setPublishercode(pub_code);
                        adEntry.setMediacode(media_code);
                        adEntry.setSectioncode(section_code);
                        adEntry.setRealzoneid(_realzoneid);
                        adEntry.setPassback(passback);
                        OBHLog.write("AdmobOpenBiddingHeler", "BaseAdView log : " + adEntry.toString());
                    } catch (Exception e) {
                        isCancelled = true;
                    }

                    if (isCancelled) {
                        // A blank zone id tells the subscriber to skip dispatching.
                        adEntry.setZoneid("");
                    }

                    return adEntry;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(adinfo -> {

                // Reports the failure to the listener on the main thread; the blank zone id then
                // stops any dispatch.
                if (isCancelled) cancel();
                if (!adinfo.getZoneid().isEmpty()) {
                    try {
                        // Only exactly one entry that is AdMob-typed goes to callOBHAd. With 1
                        // non-AdMob entry, or with 3 entries of any type, the response goes to the
                        // fallback. An empty "ads" object has already thrown and never gets here.
                        if (dataSize <= 1 && (dataSize != 1 || isIncludedAdmob)) {
                            callOBHAd(adinfo);
                        } else {
                            // 광고가 여러 개이거나 AdmobOB, Admob 광고가 없을경우 BidmadSDK 로 광고 위임
                            callBidmadAd(BaseAdView.this, jsonObj);
                        }
                    } catch (Exception e) {
                        OBHLog.write("AdmobOpenBiddingHeler", "AdViewTask onPostExecute Error : " + e.toString());
                        e.printStackTrace();
                    }
                }

            }, throwable -> {
                OBHLog.write("AdmobOpenBiddingHeler", "AdViewTask subscribe onError : " + throwable.toString());
                isCancelled = true;
                cancel();
            });
        }

        /**
         * Logs the failure and calls onFailedAd; a listener exception is caught and only printed.
         */
        protected void cancel() {
            try {
                OBHLog.write("AdmobOpenBiddingHeler", "Fail Load AD");
                if (mAdViewListener != null) {
                    mAdViewListener.onFailedAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Storing the entry makes it the source of the passback code for loadFailed. An adcode
     * containing "passBidmad" skips the network and goes straight to the passback fallback.
     */
    public void callOBHAd(AdEntry adinfo) {
        mAdinfo = adinfo;
        OBHLog.write("AdmobOpenBiddingHeler", "callOBHAd : " + adinfo.toString());
        if (adinfo.getAdcode().contains("passBidmad")) {
            callBidmadAd(this, adinfo);
        } else {
            callAdNetwork(adinfo.getAdtype(), adinfo);
        }
    }

    private void callAdNetwork(String adNetworkCode, AdEntry adinfo) {
        // The request is logged before dispatch, so every call logs a request even when the
        // network type is unknown.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);

        switch (adNetworkCode) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                if (AdNetworkGoogleAdMob == null) {
                    AdNetworkGoogleAdMob = new AdViewGoogleAdMob();
                }
                AdNetworkGoogleAdMob.loadAdview(this, adinfo);
                break;
            // Unknown types are treated as a load failure, so loadFailed may still fall back to
            // the passback code.
            default:
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                break;
        }
    }

    /**
     * bidmadAdView must already have been set by callBidmadAd; until then it is null.
     */
    public void sendCallResult(String callResult, AdEntry adinfo) {
        bidmadAdView.processCallResult(callResult, adinfo);
    }

    /**
     * Marks a pause for onResume, then pauses and destroys the AdMob adapter. It disposes the
     * pending ad request and cancels and clears the timer so load() can reschedule. An AdidTask
     * already in flight is not stopped.
     */
    public void onPause() {
        OBHLog.write("AdmobOpenBiddingHeler", "onPause : " + (this.getContext() != null));
        if (this.getContext() != null) {
            isFirst = true;

            if (AdNetworkGoogleAdMob != null) {
                AdNetworkGoogleAdMob.onPause();
            }

            if (AdNetworkGoogleAdMob != null) {
                AdNetworkGoogleAdMob.onDestroy();
            }

            if (mAdViewTask != null) {
                if (!mAdViewTask.backgroundTask.isDisposed()) {
                    mAdViewTask.backgroundTask.dispose();
                }
                mAdViewTask = null;
            }

            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }

            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        }
    }

    /**
     * Does nothing until onPause has run once. It then repeats onPause to tear down anything left
     * over and calls load(), which fires a request at once and restarts the refresh timer.
     */
    public void onResume() {

        if (this.getContext() != null) {
            if (isFirst) {
                onPause();

                if (mAdViewTask == null) {
                    load();
                } else {
                    if (mAdViewTask.isCancelled) {
                        load();
                    }
                }
            }
        }
    }

    /**
     * The Activity given to the constructor; fallback SDK banners are built with it rather than
     * with the application context.
     */
    public Activity getCurrentActivity() {
        return mActivity;
    }

}
