/*
 * Runs a password-recovery screen: the user enters a mobile number, requests an SMS verification
 * code, then enters and repeats a new password. Button clicks go through onClick to one of two
 * paths. sendVerificationCode posts the number and, on a success code, starts a one-second
 * countdown on timerHandler that keeps the send button disabled. attemptReset validates all four
 * fields, then sends a PATCH with the number, code and both passwords. A successful reset leads
 * straight into a login request with the same number and password, which publishes the user and
 * closes this screen; every network call runs on the io scheduler and delivers on the main thread.
 */
package com.zalnetia.milktea.ui.activity.password;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okrx2.adapter.ObservableBody;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.hwangjr.rxbus.RxBus;
import com.zalnetia.milktea.util.click.ClickFilter;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.model.VerificationCode;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.activity.LoginActivity;
import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.ui.callback.Callback;
import com.zalnetia.milktea.ui.callback.CallbackManager;
import com.zalnetia.milktea.ui.handler.ActivityHandler;
import com.zalnetia.milktea.ui.view.EditTextShaker;
import com.zalnetia.milktea.v2.R;
import com.xw.repo.XEditText;
import com.google.gson.reflect.TypeToken;

public class ForgottenPasswordActivity extends BaseActivity
    implements XEditText.OnXFocusChangeListener {

  private static final String TAG = "ForgottenPasswordActivity";
  @BindView(R.id.et_mobile_number) XEditText etMobileNumber;
  @BindView(R.id.et_verification_code) XEditText etVerificationCode;
  @BindView(R.id.btn_send) Button btnSend;
  @BindView(R.id.et_password) XEditText etPassword;
  @BindView(R.id.et_password_repeat) XEditText etPasswordRepeat;
  @BindView(R.id.btn_next) Button btnNext;
  @BindView(R.id.tv_mobile_number) TextView tvMobileNumber;
  @BindView(R.id.tv_verification_code) TextView tvVerificationCode;
  @BindView(R.id.tv_password) TextView tvPassword;
  @BindView(R.id.tv_password_repeat) TextView tvPasswordRepeat;
  /**
   * Seconds left before a new code may be requested; set to 60 on each successful send and
   * decremented by the timer handler each time it is displayed.
   */
  private int countdownSeconds = 60;
  /**
   * Set true on a successful send and reset only when the countdown reaches zero, so together with
   * countdownSeconds it gates repeated sends.
   */
  private boolean sendingCode;
  /**
   * Registered with CallbackManager under this class's name in onCreate, so any code that triggers
   * that key closes this screen.
   */
  private FinishCallback finishCallback = new FinishCallback() {

    @Override public void call() {
      finish();
    }
  };
  // Counts the resend button down once per second
  private final Handler timerHandler = new ActivityHandler(this) {

    // Each message 0 shows the current count, then decrements it and reschedules itself one second
    // later. From 60 the button shows 60, 59 … 1 over sixty ticks, and the tick after 1 finds 0
    // and re-enables the button with the resend label. Removing pending 0 messages before posting
    // keeps a single tick queued, so a restart cannot make the count run faster.
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 0) {
        if (countdownSeconds > 0) {
          btnSend.setText(String.format("%s秒后重新发送", countdownSeconds--));
          btnSend.setEnabled(false);
          timerHandler.removeMessages(0);
          timerHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
          timerHandler.removeMessages(0);
          btnSend.setText("重新发送");
          btnSend.setEnabled(true);
          sendingCode = false;
        }
      }
    }
  };

  @OnClick({ R.id.btn_send, R.id.btn_next })
  public void onClick(View view) {

    // Clicks that ClickFilter reports as too fast for this view id are dropped before any request
    // is built.
    if (ClickFilter.isFastClick(view.getId())) {
      return;
    }
    switch (view.getId()) {
      case R.id.btn_send:
        sendVerificationCode();
        break;
      case R.id.btn_next:
        attemptReset();
        break;
    }
  }

  private void sendVerificationCode() {

    // Extra guard on top of the disabled button: while a countdown runs, a second request is
    // refused with a toast. Once the count is 0 this passes even if sendingCode is still true.
    if (sendingCode && countdownSeconds > 0) {
      ToastUtils.showShort("操作过于频繁，请稍后再试");
      return;
    }
    String mobileNumber = etMobileNumber.getText().toString();
    // An empty number only shakes the field, while a non-empty number that fails the simple mobile
    // pattern gets both a toast and a shake.
    if (StringUtils.isEmpty(mobileNumber)) {
      EditTextShaker.shake(etMobileNumber);
    } else if (!RegexUtils.isMobileSimple(mobileNumber)) {
      ToastUtils.showShort("手机号码格式不正确");
      EditTextShaker.shake(etMobileNumber);
    } else {
      // The user and verificationCode parameter groups carry the same number. The Gson converter
      // gets the full generic type through TypeToken because the response wrapper is
      // parameterised.
      OkGo.<LzyResponse<VerificationCode>>post("https://shop.example/webservice/verificationCode/getForPatchPassword")
          .params("user.mobileNumber", mobileNumber)
          .params("verificationCode.mobileNumber", mobileNumber)
          .converter(
          new GsonConverter<LzyResponse<VerificationCode>>(new TypeToken<LzyResponse<VerificationCode>>() {

          }.getType())).adapt(new ObservableBody<LzyResponse<VerificationCode>>()).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<LzyResponse<VerificationCode>>() {

        @Override public void onSubscribe(Disposable disposable) {
          addDisposable(disposable);
        }

        @Override public void onNext(LzyResponse<VerificationCode> response) {
          super.onNext(response);
          // Only a success code starts the countdown, so any other code leaves the button usable
          // for an immediate retry. Resetting to 60 and clearing queued ticks restarts the timer
          // from the top.
          if (response.code == ResultCode.SUCCESS.code()) {
            ToastUtils.showShort("验证码已发送");
            countdownSeconds = 60;
            sendingCode = true;
            timerHandler.removeMessages(0);
            timerHandler.sendEmptyMessage(0);
          }
        }
      });
    }
  }

  /**
   * Nothing is sent unless validateInputs returns true.
   */
  private void attemptReset() {

    if (!validateInputs()) {
      return;
    }
    resetPassword();
  }

  /**
   * Checks fields in screen order and reports only the first problem, storing that field in
   * edtArray so it is shaken once at the end. Passwords must be 6 to 25 characters inclusive, so a
   * 5- or 26-character entry fails. The repeat gets its own length check before the equality
   * check, and true is returned only from the innermost branch.
   */
  private boolean validateInputs() {

    EditText[] edtArray = null;

    String mobileNumber = etMobileNumber.getText().toString();
    // 手机号码为空
    if (StringUtils.isEmpty(mobileNumber)) {
      edtArray = new EditText[] { etMobileNumber };
      // 手机号码错误
    } else if (!RegexUtils.isMobileSimple(mobileNumber)) {
      ToastUtils.showShort("手机号码格式不正确");
      edtArray = new EditText[] { etMobileNumber };
      // 验证码为空
    } else {
      String verificationCode = etVerificationCode.getText().toString();
      if (StringUtils.isEmpty(verificationCode)) {
        edtArray = new EditText[] { etVerificationCode };
        // 密码为空
      } else {
        String password = etPassword.getText().toString();
        if (StringUtils.isEmpty(password)) {
          edtArray = new EditText[] { etPassword };
          // 密码长度不正确
        } else if (password.length() < 6 || password.length() > 25) {
          ToastUtils.showShort("密码长度不正确");
          edtArray = new EditText[] { etPassword };
        } else {
          // 重复密码为空
          String passwordRepeat = etPasswordRepeat.getText().toString();
          if (StringUtils.isEmpty(passwordRepeat)) {
            edtArray = new EditText[] { etPasswordRepeat };
            // 重复密码长度不正确
          } else if (passwordRepeat.length() < 6 || passwordRepeat.length() > 25) {
            ToastUtils.showShort("重复密码长度不正确");
            edtArray = new EditText[] { etPasswordRepeat };
            // 两次密码不一致
          } else if (!password.equals(passwordRepeat)) {
            ToastUtils.showShort("两次密码不一致");
            edtArray = new EditText[] { etPasswordRepeat };
          }
          // 密码合法
          else {
            return true;
          }
        }
      }
    }
    if (edtArray != null) {
      EditTextShaker.shake(edtArray);
    }
    return false;
  }

  /**
   * Reads the fields again instead of taking them from validateInputs, so it relies on being
   * called right after validation. Both passwords go out under user, and the code under
   * verificationCode.
   */
  private void resetPassword() {

    String mobileNumber = etMobileNumber.getText().toString();
    String verificationCode = etVerificationCode.getText().toString();
    String password = etPassword.getText().toString();
    String passwordRepeat = etPasswordRepeat.getText().toString();
    OkGo.<LzyResponse<VerificationCode>>patch("https://shop.example/webservice/user/password")
        .params("user.mobileNumber", mobileNumber).params("user.password", password)
        .params("user.passwordRepeat", passwordRepeat)
        .params("verificationCode.mobileNumber", mobileNumber)
        .params("verificationCode.code", verificationCode)
        .converter(
        new GsonConverter<LzyResponse<VerificationCode>>(new TypeToken<LzyResponse<VerificationCode>>() {

        }.getType())).adapt(new ObservableBody<LzyResponse<VerificationCode>>()).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<LzyResponse<VerificationCode>>() {

      @Override public void onSubscribe(Disposable disposable) {
        addDisposable(disposable);
      }

      @Override public void onNext(LzyResponse<VerificationCode> response) {
        super.onNext(response);
        // On success the new password is used at once to sign in; any other code ends the flow
        // here.
        if (response.code == ResultCode.SUCCESS.code()) {
          ToastUtils.showShort("密码修改成功!");
          loginAfterReset();
        }
      }
    });
  }

  /**
   * Uses cache key "user" with first-cache-then-request, so onNext may run twice: once with a
   * cached body and once with the network result.
   */
  private void loginAfterReset() {

    String mobileNumber = etMobileNumber.getText().toString();
    String password = etPassword.getText().toString();
    OkGo.<LzyResponse<User>>post("https://shop.example/webservice/user/login")
        .params("user.mobileNumber", mobileNumber)
        .params("user.password", password)
        .cacheKey("user")
        .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
        .converter(
        new GsonConverter<LzyResponse<User>>(new TypeToken<LzyResponse<User>>() {

        }.getType())).adapt(new ObservableResponse<LzyResponse<User>>()).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Response<LzyResponse<User>>>() {

      @Override public void onSubscribe(Disposable disposable) {
        addDisposable(disposable);
      }

      @Override public void onNext(Response<LzyResponse<User>> response) {
        // Cached responses are ignored. Only the network response reaches the base observer, and
        // on a success code it updates the analytics account with nickname and id. It then posts
        // the user on the "onUserChanged" RxBus tag, triggers the callback registered under
        // LoginActivity's name and closes this screen.
        if (!response.isFromCache()) {
          super.onNext(response);
        }
        if (!response.isFromCache() && response.body().code == ResultCode.SUCCESS.code()) {
          MANServiceProvider.getService().getMANAnalytics()
              .updateUserAccount(response.body().data.getNickName(),
                  response.body().data.getId() + "");
          RxBus.get().post("onUserChanged", response.body().data);
          CallbackManager.trigger(LoginActivity.class.getName());
          finish();
        }
      }
    });
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgotten_password);
    ButterKnife.bind(this);
    // onDestroy removes this registration under the same name.
    CallbackManager.register(ForgottenPasswordActivity.class.getName(), finishCallback);
    setupToolbar("找回密码").setNavigationOnClickListener(new View.OnClickListener() {

      public void onClick(View view) {
        finish();
      }
    });
    // Each field reports focus changes here so its label can be highlighted.
    etMobileNumber.setOnXFocusChangeListener(this);
    etVerificationCode.setOnXFocusChangeListener(this);
    etPassword.setOnXFocusChangeListener(this);
    etPasswordRepeat.setOnXFocusChangeListener(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    CallbackManager.unregister(ForgottenPasswordActivity.class.getName());
    // Drops any pending countdown tick so the handler stops touching the button after the activity
    // is destroyed.
    timerHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Maps the field's id to its label and marks the label selected while the field has focus;
   * unlisted ids leave textView null and are ignored.
   */
  @Override public void onXFocusChange(View editText, boolean hasFocus) {
    TextView textView = null;
    switch (editText.getId()) {
      case R.id.et_mobile_number:
        textView = tvMobileNumber;
        break;
      case R.id.et_verification_code:
        textView = tvVerificationCode;
        break;
      case R.id.et_password:
        textView = tvPassword;
        break;
      case R.id.et_password_repeat:
        textView = tvPasswordRepeat;
        break;
    }
    if (textView != null) {
      textView.setSelected(hasFocus);
    }
  }

  /**
   * Empty marker type, so finishCallback is a Callback that CallbackManager can store and call.
   */
  private interface FinishCallback extends Callback {

  }
}
