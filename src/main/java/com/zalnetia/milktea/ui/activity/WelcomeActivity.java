package com.zalnetia.milktea.ui.activity;

import a.a.d_2;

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

import com.a.a.a.g;
import com.a.a.a.k;
import com.c.a.i.e_2;
import com.c.b.a.c_2;
import com.hss01248.image.a.b_2;
import com.zalnetia.milktea.model.Attachment;
import com.zalnetia.milktea.model.enums.ResultCode;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.util.click.ClickFilter;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.ui.handler.ActivityHandler;
import com.zalnetia.milktea.v2.R;

public class WelcomeActivity extends BaseActivity {

    private static final String TAG = "WelcomeActivity";

    @BindView(R.id.btn_skip)
    Button btnSkip;
    @BindView(R.id.iv_ad)
    ImageView ivAd;
    @BindView(R.id.ll_ad)
    LinearLayout llAd;

    private String adUrl;

    private int countdown = 3;
    private final Handler countdownHandler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (countdown > 0) {
                        btnSkip.setText(String.format("%s 跳过", countdown--));
                        countdownHandler.removeMessages(0);
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        countdownHandler.removeMessages(0);
                        btnSkip.setText("跳过");
                        com.a.a.a.a_2.a(MainActivity.class);
                    }
            }
        }
    };

    private void openUrl(Context context, String url) {
        if (k.a(url)) return;
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Exception e) {
            g.a("", e);
        }
    }

    @OnClick({R.id.btn_skip, R.id.ll_ad})
    public void onClick(View view) {
        if (ClickFilter.isRepeatedClick(view.getId())) return;
        switch (view.getId()) {
            case R.id.btn_skip:
                com.a.a.a.a_2.a(MainActivity.class);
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
        countdownHandler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((d_2) com.c.a.a_2.a("http://app.example/webservice/adhome/get")
                .cacheKey("adhome")
                .cacheMode(com.c.a.b.b_2.FIRST_CACHE_THEN_REQUEST)
                .converter(new GsonConverter(new com.google.gson.c.a_2<LzyResponse<Attachment>>() {
                }.b()))
                .adapt(new c_2()))
                .b(a.a.g.a_2.a())
                .a(a.a.a.b.a_2.a())
                .b(new ResultObserver<e_2<LzyResponse<Attachment>>>() {
                    @Override
                    public void onSubscribe(a.a.b.b_2 disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(e_2<LzyResponse<Attachment>> response) {
                        if (!response.h()) {
                            super.onNext(response);
                        }
                        LzyResponse<Attachment> result = response.d();
                        if (result.code == ResultCode.SUCCESS.code()) {
                            Attachment attachment = result.data;
                            adUrl = attachment.getRemoteUrl();
                            com.hss01248.image.a_2.a(WelcomeActivity.this)
                                    .a(attachment.getLocalUrl())
                                    .a(ivAd.getWidth(), ivAd.getHeight())
                                    .a(true)
                                    .a(new b_2.a_2() {
                                        @Override
                                        public void a(Bitmap bitmap) {
                                            ivAd.setBackground(new BitmapDrawable(getResources(), bitmap));
                                            if (!countdownHandler.hasMessages(0)) {
                                                countdownHandler.sendEmptyMessage(0);
                                            }
                                        }

                                        @Override
                                        public void a(Throwable error) {
                                            if (!countdownHandler.hasMessages(0)) {
                                                countdownHandler.sendEmptyMessage(0);
                                            }
                                        }
                                    });
                        }
                    }
                });
    }
}
