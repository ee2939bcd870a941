package com.zalnetia.milktea.ui.activity;

import a.a.b.b_2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.a.a.a.h;
import com.a.a.a.k;
import com.a.a.a.m;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.c.a.i.e_2;
import com.c.b.a.c_2;
import com.hwangjr.rxbus.RxBus;
import com.zalnetia.milktea.common.click.ClickFilter;
import com.zalnetia.milktea.common.net.converter.GsonConverter;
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

/**
 * Login screen: checks number and password, posts the login request, and on success publishes the
 * user and closes.
 */
public class LoginActivity extends BaseActivity implements XEditText.c_2 {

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
        // Keyed by class name so trigger with that name can close this screen. If the key is
        // already held, this callback is not stored.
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
    public void a(View view, boolean hasFocus) {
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
            return;
        }
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                com.a.a.a.a_2.a(RegisterActivity.class);
                break;
            case R.id.tv_forgotten_passwords:
                com.a.a.a.a_2.a(ForgottenPasswordActivity.class);
                break;
        }
    }
    //endregion

    //region 登录
    private void login() {
        // 先验证手机，再验证密码
        String mobileNumber = etMobileNumber.getText().toString();
        // Checks stop at the first failure, in this order: number, its format, then password.
        // Nothing is sent until all pass.
        if (k.a(mobileNumber)) {
            EditTextShaker.shake(etMobileNumber);
            return;
        }
        if (!h.a(mobileNumber)) {
            m.a("手机号码格式不正确");
            return;
        }
        String password = etPassword.getText().toString();
        if (k.a(password)) {
            EditTextShaker.shake(etPassword);
            return;
        }

        // Cache mode FIRST_CACHE_THEN_REQUEST under key "user": the cached and network replies may
        // each reach onNext, so the handler can run more than once.
        com.c.a.a_2.<LzyResponse<User>>b("https://app-server.example/webservice/user/login")
                .params("user.mobileNumber", mobileNumber)
                .params("user.password", password)
                .cacheKey("user")
                .cacheMode(com.c.a.b.b_2.FIRST_CACHE_THEN_REQUEST)
                .converter(new GsonConverter<LzyResponse<User>>(new com.google.gson.c.a_2<LzyResponse<User>>() {}.b()))
                .adapt(new c_2<LzyResponse<User>>())
                .b(a.a.g.a_2.a())
                .a(a.a.a.b.a_2.a())
                .b(new ResultObserver<e_2<LzyResponse<User>>>() {
                    @Override
                    public void onNext(e_2<LzyResponse<User>> response) {
                        // The response goes to ResultObserver's own handling only when h() is
                        // false.
                        if(!response.h())
                            super.onNext(response);

                        // Everything below runs only when h() is false and code equals
                        // ResultCode.SUCCESS. data must then be non-null, or getNickName throws.
                        if (response.h() || response.d().code != ResultCode.SUCCESS.code())
                            return;

                        // The phone number becomes the push account. The analytics account uses
                        // nickname and id, with the id turned into a string by "" +.
                        PushHelper.bindAccount2(mobileNumber);
                        //绑定用户主键
                        MANServiceProvider.getService().getMANAnalytics().updateUserAccount(response.d().data.getNickName(), "" + response.d().data.getId());
                        // 发送用户信息
                        RxBus.get().post("onUserChanged", response.d().data);
                        // Closes only after the user was posted on "onUserChanged".
                        finish();
                    }

                    @Override
                    public void onSubscribe(b_2 d) {
                        // Hands the subscription to addDisposable.
                        addDisposable(d);
                    }
                });
    }
    //endregion

    //region 关闭所有界面
    private FinishCallback finishCallback = new FinishCallback() {
        @Override
        public void call() {
            finish();
        }
    };

    /**
     * FinishCallback only narrows Callback; the instance just finishes this activity when
     * triggered.
     */
    private interface FinishCallback extends Callback {
    }

    //endregion
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the key registered in onCreate so the static map no longer holds this activity.
        CallbackManager.unregister(LoginActivity.class.getName());
    }
}
