/*
 * Keeps weak references to activities in creation order; register appends, and getCurrentActivity
 * walks back from the newest, dropping collected, finishing or destroyed entries as it passes
 * them. checkUpdate fetches the latest version on the io scheduler, parses it with GsonConverter
 * and reports to the callback on the main thread, handing the subscription to the activity's
 * addDisposable.
 */
package com.zalnetia.milktea.util;

import android.app.Activity;

import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.google.gson.reflect.TypeToken;
import com.update.check.callback.CheckCallback;
import com.update.check.model.VersionInfo;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.util.net.converter.GsonConverter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Keeps the created activities, so the current one (the last created that is still alive) can be
 * found; and asks the web service for the latest version of the app.
 */
public class ActivityRegistry {

    /**
     * Weak references let an activity be collected while still listed; its entry goes the next
     * time getCurrentActivity reaches it.
     */
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static void register(Activity activity) {
        // No duplicate check: registering an activity twice lists it twice.
        activities.add(new WeakReference<>(activity));
    }

    /**
     * The last created activity that is neither finishing nor destroyed; null when there is none.
     */
    public static Activity getCurrentActivity() {
        // Walks from the end, so removing index i never shifts the older entries still to be
        // visited.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
            // Reached only for a collected, finishing or destroyed activity; the walk then moves
            // on to the next older one.
            activities.remove(i);
        }
        return null;
    }

    /**
     * Calls onStart, then onVersionCode and onResult with the latest version when the service
     * answers, and onFinish at the end, also after a failure.
     */
    public static void checkUpdate(final BaseActivity activity, final CheckCallback callback) {
        // Runs on the calling thread before the request is sent.
        callback.onStart();
        OkGo.<LzyResponse<VersionInfo>>get("http://api.example/webservice/version/latest")
                .converter(new GsonConverter<LzyResponse<VersionInfo>>(new TypeToken<LzyResponse<VersionInfo>>() {
                }.getType()))
                .adapt(new ObservableBody<LzyResponse<VersionInfo>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<LzyResponse<VersionInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The request's disposable goes to the activity's addDisposable.
                        activity.addDisposable(d);
                    }

                    @Override
                    public void onNext(LzyResponse<VersionInfo> response) {
                        super.onNext(response);
                        // A reply with any other code gets no onVersionCode or onResult; the
                        // callback then only sees onFinish from onComplete.
                        if (response.code == ResultCode.SUCCESS.code()) {
                            // The version code arrives as text and is parsed, so "12" gives 12.
                            callback.onVersionCode(Integer.parseInt(response.data.getVersionCode()));
                            callback.onResult(response.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs first, then onFinish, so a failure still ends the
                        // check for the callback.
                        super.onError(e);
                        callback.onFinish();
                    }

                    @Override
                    public void onComplete() {
                        // After a reply, reaching here ends the check with onFinish.
                        callback.onFinish();
                    }
                });
    }
}
