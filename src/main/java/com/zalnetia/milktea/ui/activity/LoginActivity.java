/*
 * Login screen: it checks a phone number and password and posts them through OkGo as an RxJava
 * observable. On a successful network reply it binds the push account, updates the analytics
 * account and posts the user on RxBus, then closes. On create it registers a finish callback in
 * CallbackManager under its class name and removes it on destroy, so a trigger on that key closes
 * it. Focus on either input highlights its label, and every click first passes a fast-click
 * filter.
 */
package com.zalnetia.milktea.ui.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.hwangjr.rxbus.RxBus;
import com.zalnetia.milktea.util.click.ClickFilter;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.push.PushHelper;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.ui.activity.password.ForgottenPasswordActivity;
import com.zalnetia.milktea.ui.activity.register.RegisterActivity;
import com.zalnetia.milktea.ui.callback.Callback;
import com.zalnetia.milktea.ui.callback.CallbackManager;
import com.zalnetia.milktea.ui.view.EditTextShaker;
import com.zalnetia.milktea.v2.R;
import com.xw.repo.XEditText;
import com.google.gson.reflect.TypeToken;

public class LoginActivity extends BaseActivity implements XEditText.OnXFocusChangeListener {

    private static final String TAG = "LoginActivity";
    //region views
    @BindView(R.id.et_mobile_number)
    XEditText etMobileNumber;
    @BindView(R.id.et_password)
    XEditText etPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.tv_forgotten_passwords)
    TextView tvForgottenPasswords;
    @BindView(R.id.tv_mobile_number)
    TextView tvMobileNumber;
    @BindView(R.id.tv_password)
    TextView tvPassword;
    //endregion

    //region 初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // register keeps whatever callback is already stored for a key, so while an earlier
        // LoginActivity still holds this key, this instance's callback is not stored.
        CallbackManager.register(LoginActivity.class.getName(), finishCallback);
        setupToolbar("登录").setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etMobileNumber.setOnXFocusChangeListener(this);
        etPassword.setOnXFocusChangeListener(this);
    }

    @Override
    public void onXFocusChange(View view, boolean hasFocus) {
        // Each input toggles the selected state of its own label so the label's look can follow
        // focus; any other view id is ignored.
        switch (view.getId()) {
            case R.id.et_mobile_number:
                tvMobileNumber.setSelected(hasFocus);
                break;
            case R.id.et_password:
                tvPassword.setSelected(hasFocus);
                break;
        }
    }

    // 点击事件
    @OnClick({R.id.btn_login, R.id.tv_register, R.id.tv_forgotten_passwords})
    public void onClick(View v) {
        // 快速点击过滤
        if (ClickFilter.isFastClick(v.getId())) {
            // When ClickFilter reports a fast click for this view id the tap is dropped, which
            // keeps a quick double tap from sending two login requests.
            return;
        }
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                ActivityUtils.startActivity(RegisterActivity.class);
                break;
            case R.id.tv_forgotten_passwords:
                ActivityUtils.startActivity(ForgottenPasswordActivity.class);
                break;
        }
    }
    //endregion

    //region 登录
    private void login() {
        // 先验证手机，再验证密码
        String mobileNumber = etMobileNumber.getText().toString();
        // An empty field gets a shake rather than a toast, and every failed check returns, so only
        // the first problem is shown.
        if (StringUtils.isEmpty(mobileNumber)) {
            EditTextShaker.shake(etMobileNumber);
            return;
        }
        if (!RegexUtils.isMobileSimple(mobileNumber)) {
            ToastUtils.showShort("手机号码格式不正确");
            return;
        }
        String password = etPassword.getText().toString();
        if (StringUtils.isEmpty(password)) {
            EditTextShaker.shake(etPassword);
            return;
        }

        // With FIRST_CACHE_THEN_REQUEST, OkGo can emit a reply cached under the key user before
        // the network reply, so onNext may run twice. The Gson converter parses the body as
        // LzyResponse<User>, the request runs on the io scheduler and results arrive on the main
        // thread.
        OkGo.<LzyResponse<User>>post("https://app-server.example/webservice/user/login")
                .params("user.mobileNumber", mobileNumber)
                .params("user.password", password)
                .cacheKey("user")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .converter(new GsonConverter<LzyResponse<User>>(new TypeToken<LzyResponse<User>>() {}.getType()))
                .adapt(new ObservableResponse<LzyResponse<User>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Response<LzyResponse<User>>>() {
                    @Override
                    public void onNext(Response<LzyResponse<User>> response) {
                        // The response goes to ResultObserver's own handling only when it is not
                        // from the cache.
                        if(!response.isFromCache())
                            super.onNext(response);

                        // Everything below runs only for a network response whose code equals
                        // ResultCode.SUCCESS. data must then be non-null, or getNickName throws.
                        if (response.isFromCache() || response.body().code != ResultCode.SUCCESS.code())
                            return;

                        // The push account is bound to the number typed on this screen, not to a
                        // value taken from the reply.
                        PushHelper.bindAccount(mobileNumber);
                        //绑定用户主键
                        MANServiceProvider.getService().getMANAnalytics().updateUserAccount(response.body().data.getNickName(), "" + response.body().data.getId());
                        // 发送用户信息
                        RxBus.get().post("onUserChanged", response.body().data);
                        // The screen closes only after the push bind, the analytics update and the
                        // RxBus post have all been issued.
                        finish();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is passed to addDisposable so that the activity holds
                        // on to it.
                        addDisposable(d);
                    }
                });
    }
    //endregion

    //region 关闭所有界面
    private FinishCallback finishCallback = new FinishCallback() {
        // call only finishes this screen; it runs when CallbackManager triggers this activity's
        // class name.
        @Override
        public void call() {
            finish();
        }
    };

    /**
     * Private marker subtype of Callback; it adds no methods and only gives finishCallback its
     * type.
     */
    private interface FinishCallback extends Callback {
    }

    //endregion
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the key on destroy stops CallbackManager from holding this finished activity
        // through its callback and lets a later instance register again.
        CallbackManager.unregister(LoginActivity.class.getName());
    }
}
