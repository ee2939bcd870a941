/*
 * Shows a dialog for editing the logged-in user's nickname and sends the change to the server.
 * onCreateDialog checks the passed-in user against the session, inflates and binds the layout,
 * prefills the field and wires the positive button to submitNickName. submitNickName validates the
 * field and sends a PATCH with the session user's id and token. On a success code it stores the
 * returned user in UserSession, broadcasts it on RxBus and closes the dialog. The request's
 * Disposable is handed to the base fragment through addDisposable.
 */
package com.zalnetia.milktea.ui.fragment.user;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hwangjr.rxbus.RxBus;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.fragment.base.BaseDialogFragment;
import com.zalnetia.milktea.ui.view.EditTextShaker;
import com.zalnetia.milktea.v2.R;
import com.xw.repo.XEditText;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.google.gson.reflect.TypeToken;

public class NickNameFragment extends BaseDialogFragment {
    @BindView(R.id.et_nick_name)
    XEditText etNickName;

    /**
     * Set from the "user" argument in onCreateDialog, then used to check that the session's own
     * user is being edited and to prefill the field.
     */
    private User user;

    /**
     * 提交昵称
     */
    private void submitNickName() {
        // Login is checked again at submit time; when logged out only a toast is shown and no
        // request is sent.
        if (UserSession.isLoggedIn()) {
            if (StringUtils.isEmpty(etNickName.getText())) {
                //判断是否为空
                EditTextShaker.shake(etNickName);
            } else {
                // The id and token sent come from the session user, not from the user argument.
                User currentUser = UserSession.getUser();

                // The request runs on the IO scheduler and its results arrive on the main thread,
                // so the toast, keyboard and dismiss calls in onNext run on the UI thread.
                OkGo.<LzyResponse<User>>patch("https://api.example/webservice/user/nickName")
                        .params("user.id", currentUser.getId())
                        .params("user.token.content", currentUser.getToken().getContent())
                        .params("user.nickName", etNickName.getText().toString())
                        .converter(new GsonConverter<LzyResponse<User>>(new TypeToken<LzyResponse<User>>() {
                        }.getType()))
                        .adapt(new ObservableBody<LzyResponse<User>>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<LzyResponse<User>>() {
                            @Override
                            public void onNext(LzyResponse<User> response) {
                                super.onNext(response);
                                // Only the success code updates the session and closes the dialog;
                                // this override does nothing further for any other code, so the
                                // dialog stays open with the entered text.
                                if (response.code == ResultCode.SUCCESS.code()) {
                                    ToastUtils.showShort("昵称更新成功");
                                    UserSession.setUser(response.data);

                                    // Subscribers registered for the onUserChanged tag receive the
                                    // updated user.
                                    RxBus.get().post("onUserChanged", response.data);

                                    KeyboardUtils.hideSoftInput(etNickName);

                                    dismiss();
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }
                        });
            }
        } else {
            ToastUtils.showShort("请先登录");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        user = (User) getArguments().getSerializable("user");

        //如果user为null，则直接关闭
        if (user == null) {
            dismiss();
            return null;
        }

        //没登录，无法修改昵称
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            dismiss();
            return null;
        }

        //不能修改别人的昵称
        if (UserSession.getUser().getId() != user.getId()) {
            dismiss();
            return null;
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_nick_name, null);

        ButterKnife.bind(this, view);

        etNickName.setText(user.getNickName());

        // The positive button gets a null listener here so that its click handling can be replaced
        // after show().
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view)
                .setTitle("修改昵称")
                .setPositiveButton("修改", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyboardUtils.hideSoftInput(etNickName);
                    }
                })
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        // The button exists only after show(). Replacing its click listener removes the built-in
        // auto-dismiss, so an empty field or an unsuccessful request keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitNickName();
                    }
                });

        return dialog;
    }
}
