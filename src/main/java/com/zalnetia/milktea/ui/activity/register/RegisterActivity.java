/*
 * Registers a new account from a phone number, SMS verification code, nickname and password, then
 * logs in automatically. The send button checks the number and posts a code request. On a success
 * code, a handler-driven countdown disables the button for 300 seconds. The next button checks all
 * four fields and sends a register request with app and device details. On success it chains into
 * a login request. Only a fresh, successful login reply binds push, updates analytics, broadcasts
 * the user over RxBus, notifies the login screen and closes this one. Every request runs on the io
 * scheduler and is observed on the main thread.
 */
package com.zalnetia.milktea.ui.activity.register;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okrx2.adapter.ObservableBody;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.zalnetia.milktea.model.VerificationCode;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.util.click.ClickFilter;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.push.PushHelper;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.activity.LoginActivity;
import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.ui.callback.Callback;
import com.zalnetia.milktea.ui.callback.CallbackManager;
import com.zalnetia.milktea.ui.handler.ActivityHandler;
import com.zalnetia.milktea.ui.view.EditTextShaker;
import com.zalnetia.milktea.v2.R;
import com.xw.repo.XEditText;

public class RegisterActivity
    extends BaseActivity
    implements XEditText.OnXFocusChangeListener
{
	private static final String TAG = "RegisterActivity";

	/**
	 * Adds nothing to Callback and is used only as the type of finishListener.
	 */
	private interface FinishListener
	    extends Callback
	{
	}

	@BindView(R.id.et_mobile_number)
	XEditText etMobileNumber;
	@BindView(R.id.et_verification_code)
	XEditText etVerificationCode;
	@BindView(R.id.et_nick_name)
	XEditText etNickName;
	@BindView(R.id.et_password)
	XEditText etPassword;
	@BindView(R.id.btn_send)
	Button btnSend;
	@BindView(R.id.btn_next)
	Button btnNext;
	@BindView(R.id.tv_mobile_number)
	TextView tvMobileNumber;
	@BindView(R.id.tv_verification_code)
	TextView tvVerificationCode;
	@BindView(R.id.tv_nick_name)
	TextView tvNickName;
	@BindView(R.id.tv_password)
	TextView tvPassword;

	/**
	 * True from a successful send until the countdown reaches zero; together with secondsLeft it
	 * blocks repeat sends.
	 */
	private boolean sending;
	/**
	 * Remaining countdown seconds, reset to 300 on each successful send and decremented once per
	 * handler tick.
	 */
	private int secondsLeft = 300;

	/**
	 * Registered with CallbackManager under this class's name in onCreate and unregistered in
	 * onDestroy; calling it closes the activity.
	 */
	private FinishListener finishListener = new FinishListener()
	{
		@Override
		public void call()
		{
			finish();
		}
	};

	/**
	 * Drives the resend countdown with messages whose what is 0, and each tick decrements
	 * secondsLeft and reschedules itself one second later. A send sets secondsLeft to 300 and
	 * posts an immediate tick, so the button first shows 299. It is re-enabled about 299 seconds
	 * later, when the value reaches 0.
	 */
	private final Handler countdownHandler = new ActivityHandler(this)
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:
					secondsLeft--;
					if (secondsLeft > 0)
					{
						btnSend.setText(secondsLeft + "秒后重新发送");
						btnSend.setEnabled(false);
						// Removing pending ticks before scheduling keeps at most one tick queued,
						// so a new send cannot make the countdown run twice as fast.
						countdownHandler.removeMessages(0);
						countdownHandler.sendEmptyMessageDelayed(0, 1000);
					}
					else
					{
						countdownHandler.removeMessages(0);
						btnSend.setText("重新发送");
						btnSend.setEnabled(true);
						// Clearing sending lets the next tap on the send button go through.
						sending = false;
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ButterKnife.bind(this);

		CallbackManager.register(RegisterActivity.class.getName(), finishListener);

		// toolbar
		setupToolbar("注册帐号").setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// All four fields share onXFocusChange, which marks the label paired with the focused
		// field as selected.
		etMobileNumber.setOnXFocusChangeListener(this);
		etVerificationCode.setOnXFocusChangeListener(this);
		etNickName.setOnXFocusChangeListener(this);
		etPassword.setOnXFocusChangeListener(this);
	}

	@Override
	public void onXFocusChange(View v, boolean hasFocus)
	{
		// Ids not matched by the switch leave textView null and are ignored.
		TextView textView = null;
		switch (v.getId())
		{
			case R.id.et_mobile_number:
				textView = tvMobileNumber;
				break;
			case R.id.et_verification_code:
				textView = tvVerificationCode;
				break;
			case R.id.et_nick_name:
				textView = tvNickName;
				break;
			case R.id.et_password:
				textView = tvPassword;
				break;
			default:
				break;
		}
		if (textView != null)
		{
			textView.setSelected(hasFocus);
		}
	}

	@OnClick({R.id.btn_send, R.id.btn_next})
	public void onClick(View view)
	{
		// Repeated taps on the same view id that come too quickly are dropped before any
		// validation or request.
		if (ClickFilter.isFastClick(view.getId()))
		{
			return;
		}

		switch (view.getId())
		{
			case R.id.btn_send:
				sendVerificationCode();
				break;
			case R.id.btn_next:
				submit();
				break;
			default:
				break;
		}
	}

	private void sendVerificationCode()
	{
		// Both flags are checked because sending stays true only until the countdown ends; once
		// secondsLeft reaches 0 a resend is allowed.
		if (sending && secondsLeft > 0)
		{
			ToastUtils.showShort("操作过于频繁，请稍后再试");
			return;
		}

		// An empty number only shakes the field, while a number that fails
		// RegexUtils.isMobileSimple also shows a toast.
		String mobileNumber = etMobileNumber.getText().toString();
		if (StringUtils.isEmpty(mobileNumber))
		{
			EditTextShaker.shake(etMobileNumber);
			return;
		}

		if (!RegexUtils.isMobileSimple(mobileNumber))
		{
			ToastUtils.showShort("手机号码格式不正确");
			EditTextShaker.shake(etMobileNumber);
			return;
		}

		// The number is posted under both a user key and a verificationCode key. The body is
		// parsed as LzyResponse<VerificationCode>, and only a code equal to ResultCode.SUCCESS
		// starts the countdown.
		OkGo.<LzyResponse<VerificationCode>>
			post("https://api.example/webservice/verificationCode/getForRegister")
			.params("user.mobileNumber", mobileNumber)
			.params("verificationCode.mobileNumber", mobileNumber)
			.converter(new GsonConverter<>(new TypeToken<LzyResponse<VerificationCode>>()
			{
			}.getType()))
			.adapt(new ObservableBody<LzyResponse<VerificationCode>>())
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new ResultObserver<LzyResponse<VerificationCode>>()
			{
				@Override
				public void onSubscribe(Disposable d)
				{
					addDisposable(d);
				}

				@Override
				public void onNext(LzyResponse<VerificationCode> response)
				{
					// The shared ResultObserver handling runs before the success check below.
					super.onNext(response);
					if (response.code == ResultCode.SUCCESS.code())
					{
						secondsLeft = 300;
						sending = true;
						countdownHandler.removeMessages(0);
						countdownHandler.sendEmptyMessage(0);
					}
				}
			});
	}

	private void submit()
	{
		// Registration is sent only when every field passes validateInput.
		if (!validateInput())
		{
			return;
		}

		register();
	}

	/**
	 * Checks fields in screen order, stops at the first failure and shakes that field. It requires
	 * a non-empty simple mobile number, a non-empty code, a nickname of 1 to 12 characters and a
	 * password of 6 to 25 characters, so a 5-character password is rejected.
	 */
	private boolean validateInput()
	{
		String mobileNumber = etMobileNumber.getText().toString();
		if (StringUtils.isEmpty(mobileNumber))
		{
			EditTextShaker.shake(etMobileNumber);
			return false;
		}

		if (!RegexUtils.isMobileSimple(mobileNumber))
		{
			ToastUtils.showShort("手机号码格式不正确");
			EditTextShaker.shake(etMobileNumber);
			return false;
		}

		String verificationCode = etVerificationCode.getText().toString();
		if (StringUtils.isEmpty(verificationCode))
		{
			EditTextShaker.shake(etVerificationCode);
			return false;
		}

		String nickName = etNickName.getText().toString();
		if (StringUtils.isEmpty(nickName))
		{
			EditTextShaker.shake(etNickName);
			return false;
		}
		if (nickName.length() > 12)
		{
			ToastUtils.showShort("昵称长度过长");
			EditTextShaker.shake(etNickName);
			return false;
		}

		String password = etPassword.getText().toString();
		if (StringUtils.isEmpty(password))
		{
			EditTextShaker.shake(etPassword);
			return false;
		}
		if (password.length() < 6 || password.length() > 25)
		{
			ToastUtils.showShort("密码长度不正确");
			EditTextShaker.shake(etPassword);
			return false;
		}

		return true;
	}

	/**
	 * Reads the fields again instead of reusing validateInput's values, and sends them with app
	 * version and device details in a PUT request. On success it records the registration in
	 * analytics under the nickname, shows a toast and starts login().
	 */
	private void register() {
		final String mobileNumber = etMobileNumber.getText().toString();
		String verificationCode = etVerificationCode.getText().toString();
		final String nickName = etNickName.getText().toString();
		String password = etPassword.getText().toString();

		OkGo.<LzyResponse<VerificationCode>>
			put("https://api.example/webservice/user/register")
			.params("user.mobileNumber", mobileNumber)
			.params("user.nickName", nickName)
			.params("user.password", password)
			.params("verificationCode.mobileNumber", mobileNumber)
			.params("verificationCode.code", verificationCode)
			.params("app.versionCode", AppUtils.getAppVersionCode())
			.params("device.model", DeviceUtils.getModel())
			.params("device.androidSDKVersion", DeviceUtils.getSDKVersionCode())
			.params("device.androidID", DeviceUtils.getAndroidID())
			.params("device.macAddress", DeviceUtils.getMacAddress())
			.converter(new GsonConverter<>(new TypeToken<LzyResponse<VerificationCode>>()
			{
			}.getType()))
			.adapt(new ObservableBody<LzyResponse<VerificationCode>>())
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new ResultObserver<LzyResponse<VerificationCode>>()
			{
				@Override
				public void onSubscribe(Disposable d)
				{
					addDisposable(d);
				}

				@Override
				public void onNext(LzyResponse<VerificationCode> response)
				{
					super.onNext(response);
					if (response.code == ResultCode.SUCCESS.code())
					{
						MANServiceProvider.getService().getMANAnalytics().userRegister(nickName);
						ToastUtils.showShort("注册成功!");
						// 自动执行登录
						login();
					}
				}
			});
	}

	/**
	 * Logs in with the same number and password. FIRST_CACHE_THEN_REQUEST under cache key user can
	 * deliver onNext twice, first from the cache and then from the network.
	 */
	private void login() {
		final String mobileNumber = etMobileNumber.getText().toString();
		String password = etPassword.getText().toString();

		OkGo.<LzyResponse<User>>
			post("https://api.example/webservice/user/login")
			.params("user.mobileNumber", mobileNumber)
			.params("user.password", password)
			.cacheKey("user")
			.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
			.converter(new GsonConverter<>(new TypeToken<LzyResponse<User>>()
			{
			}.getType()))
			.adapt(new ObservableResponse<LzyResponse<User>>())
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new ResultObserver<Response<LzyResponse<User>>>()
			{
				@Override
				public void onSubscribe(Disposable d)
				{
					addDisposable(d);
				}

				@Override
				public void onNext(Response<LzyResponse<User>> response)
				{
					// A cached response skips both the shared handling and the login side effects.
					// Only a fresh server reply with a success code can bind push, update
					// analytics, post onUserChanged and close the screen.
					if (!response.isFromCache())
					{
						super.onNext(response);
					}
					if (response.isFromCache() ||
						response.body().code != ResultCode.SUCCESS.code())
					{
						return;
					}
					PushHelper.bindAccount(mobileNumber);
					MANServiceProvider.getService().getMANAnalytics().updateUserAccount(
						response.body().data.getNickName(), "" + response.body().data.getId());
					RxBus.get().post("onUserChanged", response.body().data);
					// Fires the callback registered under LoginActivity's class name before this
					// activity finishes.
					CallbackManager.trigger(LoginActivity.class.getName());
					finish();
				}
			});
	}

	@Override
	protected void onDestroy()
	{
		// Unregistering the finish callback and dropping all handler messages stops callbacks and
		// countdown ticks from reaching this destroyed activity and its views.
		super.onDestroy();
		CallbackManager.unregister(RegisterActivity.class.getName());
		countdownHandler.removeCallbacksAndMessages(null);
	}
}
