/*
 * A splash screen that shows an advertising image, counts down three seconds and then opens
 * `MainActivity`. On resume it fetches the ad, serving a cached copy first and then requesting
 * from the network. Each successful response sets the link opened by tapping the ad and loads its
 * image. Whether that load succeeds or fails, or the request fails, the countdown starts. The
 * handler's pending message 0 marks a running countdown, so a second response does not start
 * another. Leaving the screen cancels the countdown and finishes the activity.
 */
package com.zalnetia.milktea.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.hss01248.image.core.request.ImageRequestBuilder;
import com.hss01248.image.ImageLoader;
import com.zalnetia.milktea.model.Attachment;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.util.click.ClickFilter;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.ui.handler.ActivityHandler;
import com.zalnetia.milktea.v2.R;
import com.google.gson.reflect.TypeToken;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class WelcomeActivity extends BaseActivity {

    private static final String TAG = "WelcomeActivity";

    @BindView(R.id.btn_skip)
    Button btnSkip;
    @BindView(R.id.iv_ad)
    ImageView ivAd;
    @BindView(R.id.ll_ad)
    LinearLayout llAd;

    /**
     * Link opened when the ad area is tapped. It stays null until a successful response arrives,
     * and `openUrl` ignores an empty value.
     */
    private String adUrl;

    /**
     * Seconds left to show on the skip button. It is read and then decremented, so the button
     * shows 3, 2 and 1 a second apart. The next tick, at 0, opens the main screen.
     */
    private int countdown = 3;
    private final Handler countdownHandler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each tick removes any queued message 0 before scheduling the next one, so
                    // only one tick chain is ever pending. When the count has reached 0, the chain
                    // stops and the main screen is opened.
                    if (countdown > 0) {
                        btnSkip.setText(String.format("%s 跳过", countdown--));
                        countdownHandler.removeMessages(0);
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        countdownHandler.removeMessages(0);
                        btnSkip.setText("跳过");
                        ActivityUtils.startActivity(MainActivity.class);
                    }
            }
        }
    };

    /**
     * Opens the link in whatever app handles ACTION_VIEW. An empty link does nothing, and a
     * failure to start the activity is only logged.
     */
    private void openUrl(Context context, String url) {
        if (StringUtils.isEmpty(url)) return;
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is added so `startActivity` works with the Context passed in, even if it is
            // not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("", e);
        }
    }

    @OnClick({R.id.btn_skip, R.id.ll_ad})
    public void onClick(View view) {
        // Repeated fast taps on the same view are dropped before either action runs.
        if (ClickFilter.isFastClick(view.getId())) return;
        switch (view.getId()) {
            case R.id.btn_skip:
                ActivityUtils.startActivity(MainActivity.class);
                break;
            case R.id.ll_ad:
                openUrl(this, adUrl);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown so a pending tick cannot open the main screen after the user has
        // left.
        countdownHandler.removeCallbacksAndMessages(null);
        // The splash screen never returns once paused. Skipping, opening the ad link or the
        // countdown finishing all lead here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With FIRST_CACHE_THEN_REQUEST, `onNext` can run twice: first with the cached copy and
        // then with the network reply. Both may set the link and load the image.
        OkGo.<LzyResponse<Attachment>>get("http://app.example/webservice/adhome/get")
                .cacheKey("adhome")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .converter(new GsonConverter<LzyResponse<Attachment>>(new TypeToken<LzyResponse<Attachment>>() {
                }.getType()))
                .adapt(new ObservableResponse<LzyResponse<Attachment>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Response<LzyResponse<Attachment>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Response<LzyResponse<Attachment>> response) {
                        // The base observer's handling runs only for network replies, not for the
                        // cached copy.
                        if (!response.isFromCache()) {
                            super.onNext(response);
                        }
                        LzyResponse<Attachment> result = response.body();
                        if (result.code == ResultCode.SUCCESS.code()) {
                            Attachment attachment = result.data;
                            // `getRemoteUrl` becomes the link that a tap opens. `getLocalUrl` is
                            // the image that is displayed.
                            adUrl = attachment.getRemoteUrl();
                            ImageLoader.with(WelcomeActivity.this)
                                    .url(attachment.getLocalUrl())
                                    .widthHeight(ivAd.getWidth(), ivAd.getHeight())
                                    .skipMemoryCache(true)
                                    .asBitmap(new ImageRequestBuilder.BitmapListener() {
                                        @Override
                                        public void onSuccess(Bitmap bitmap) {
                                            ivAd.setBackground(new BitmapDrawable(getResources(), bitmap));
                                            // Starts the countdown only if no tick is pending. A
                                            // cached response followed by a network response
                                            // therefore starts one countdown, not two.
                                            if (!countdownHandler.hasMessages(0)) {
                                                countdownHandler.sendEmptyMessage(0);
                                            }
                                        }

                                        @Override
                                        public void onFail(Throwable error) {
                                            if (!countdownHandler.hasMessages(0)) {
                                                countdownHandler.sendEmptyMessage(0);
                                            }
                                        }
                                    });
                        } else if (!countdownHandler.hasMessages(0)) {
                            countdownHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request also starts the countdown, so the user is not left on
                        // the splash screen.
                        if (!countdownHandler.hasMessages(0)) {
                            countdownHandler.sendEmptyMessage(0);
                        }
                    }
                });
    }
}
