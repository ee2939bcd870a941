/*
 * Base RxJava observer that turns server result codes into feedback for the user. onNext accepts
 * either an OkGo Response wrapping an LzyResponse or a bare LzyResponse, reads its code and, for
 * the codes it knows, shows the matching ResultCode message as a toast. An invalid-token code
 * instead ends the session and opens the login screen. Any stream error shows one generic network
 * toast, and onSubscribe and onComplete are empty.
 */
package com.zalnetia.milktea.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.lzy.okgo.model.Response;
import com.hwangjr.rxbus.RxBus;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.ui.activity.LoginActivity;

public class ResultObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNext(T t) {
        ResultCode resultCode = null;
        int code = 0;
        // A Response is unwrapped through body() and cast to LzyResponse, so body() must yield an
        // LzyResponse or a ClassCastException is thrown. Any other type leaves code at 0.
        if (t instanceof Response) {
            // t is reassigned to the body, so the cast on the next line reads the LzyResponse, not
            // the wrapper.
            t = (T) ((Response) t).body();
            code = ((LzyResponse) t).code;
        } else if (t instanceof LzyResponse) {
            code = ((LzyResponse) t).code;
        }
        // Only the codes listed here set resultCode. Any other code leaves it null, so no message is
        // shown.
        if (code == ResultCode.PARAM_IS_INVALID.code()) {
            resultCode = ResultCode.PARAM_IS_INVALID;
        } else if (code == ResultCode.PARAM_VERIFICATION_CODE_EXPIRED.code()) {
            resultCode = ResultCode.PARAM_VERIFICATION_CODE_EXPIRED;
        } else if (code == ResultCode.PARAM_VERIFICATION_CODE_INVALID.code()) {
            resultCode = ResultCode.PARAM_VERIFICATION_CODE_INVALID;
        } else if (code == ResultCode.USER_LOGIN_ERROR.code()) {
            resultCode = ResultCode.USER_LOGIN_ERROR;
        } else if (code == ResultCode.USER_NOT_EXIST.code()) {
            resultCode = ResultCode.USER_NOT_EXIST;
        } else if (code == ResultCode.USER_HAS_EXISTED.code()) {
            resultCode = ResultCode.USER_HAS_EXISTED;
        } else if (code == ResultCode.USER_NICK_NAME_HAS_EXISTED.code()) {
            resultCode = ResultCode.USER_NICK_NAME_HAS_EXISTED;
        } else if (code == ResultCode.USER_TOKEN_INVALID.code()) {
            // When the token is rejected, the analytics account is reset, the session cleared and
            // the login screen opened; the early return skips the toast at the end, so only this
            // message appears.
            ToastUtils.showShort("登录信息已失效，请重新登录");
            MANServiceProvider.getService().getMANAnalytics().updateUserAccount("", "");
            UserSession.clear();
            // A new User with all fields at their defaults is posted under the "onUserChanged"
            // tag.
            RxBus.get().post("onUserChanged", new User());
            ActivityUtils.startActivity(LoginActivity.class);
            return;
        } else if (code == ResultCode.SYSTEM_INNER_ERROR.code()) {
            resultCode = ResultCode.SYSTEM_INNER_ERROR;
        } else if (code == ResultCode.RESULE_DATA_NONE.code()) {
        }
        // RESULE_DATA_NONE reaches an empty branch, so it too leaves resultCode null and shows no
        // toast.
        if (resultCode != null) {
            ToastUtils.showShort(resultCode.message());
        }
    }

    @Override
    public void onError(Throwable e) {
        // Every error gets the same message whatever its type, and the throwable itself is not
        // logged.
        ToastUtils.showShort("网络异常，请检查网络");
    }

    @Override
    public void onComplete() {

    }

}
