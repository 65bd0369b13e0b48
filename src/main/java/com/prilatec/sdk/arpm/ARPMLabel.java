/*
 * Turns the label_service part of an ad server answer into an ARPMEntry, and offers AdidTask,
 * which reads the advertising id on an io thread and only logs it on the main thread.
 */
package com.prilatec.sdk.arpm;

import android.content.Context;
import android.view.View;

import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class ARPMLabel {

    /** Takes the "label_service" object of an ad server answer. */
    public ARPMEntry labelInfoParsing(JSONObject json) {
        // A missing or non-object label_service becomes an empty JSONObject, so the entry built
        // here never wraps null.
        JSONObject labelService = json.optJSONObject("label_service");
        return new ARPMEntry(labelService != null ? labelService : new JSONObject());
    }

    /** Reads the advertising id off the main thread for the label service of an ad layout. */
    public static class AdidTask {
        final Object layout;
        Disposable backgroundTask;

        public AdidTask(Object object) {
            layout = object;
        }

        public void execute() {
            // The cast needs a View; anything else throws ClassCastException before any work
            // starts, and callers such as initUI catch it.
            Context context = ((View) layout).getContext();
            backgroundTask = Observable.fromCallable(() -> {
                String adid = "";
                try {
                    adid = Common.getADID(context);
                } catch (Exception e) {
                    LogUtil.write_Log("", "ARPMLabel Adid Check Fail : " + e.getMessage());
                }
                return adid;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(adid -> {
                LogUtil.write_Log("", "ARPMLabel adid : " + adid);
                backgroundTask.dispose();
            }, throwable -> LogUtil.write_Log("", "ARPMLabel AdidTask onError : " + throwable));
        }
    }
}
