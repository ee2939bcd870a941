package com.zalnetia.milktea.ui.fragment;

import a.a.b.b_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.a.a.a.l;
import com.a.a.a.m;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.c.b.a.c_2;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.enums.ResultCode;
import com.zalnetia.milktea.rx.CachePaths;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.activity.LoginActivity;
import com.zalnetia.milktea.ui.activity.milktea.FavoritesActivity;
import com.zalnetia.milktea.ui.activity.milktea.PublishedActivity;
import com.zalnetia.milktea.ui.activity.settings.SettingsActivity;
import com.zalnetia.milktea.ui.fragment.base.MainParentFragment;
import com.zalnetia.milktea.util.UserNavigator;
import com.zalnetia.milktea.util.click.ClickFilter;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.oss.OssUploader;
import com.zalnetia.milktea.util.user.UserSession;
import com.zalnetia.milktea.v2.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class MyFragment extends MainParentFragment {
    private static final String TAG = MyFragment.class.getSimpleName();
    private OssUploader avatarUploader;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.iv_avatar)
    CircleImageView ivAvatar;
    @BindView(R.id.tv_phone_personal)
    TextView tvPhonePersonal;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.ll_user_info)
    LinearLayout llUserInfo;

    /**
     * 更新头像.
     */
    private void updateAvatar(final String avatarKey) {
        if (!UserSession.isLoggedIn()) {
            onUserChanged(null);
            m.a("请先登录");
            return;
        }
        User user = UserSession.getUser();
        com.c.a.a_2.<LzyResponse<User>>d("http://api.example/webservice/user/avatar")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("user.avatar", avatarKey)
                .converter(new GsonConverter<LzyResponse<User>>(new com.google.gson.c.a_2<LzyResponse<User>>() {}.b()))
                .adapt(new com.c.b.a.b_2<LzyResponse<User>>())
                .b(a.a.g.a_2.a())
                .a(a.a.a.b.a_2.a())
                .b(new ResultObserver() {
                    public void handleResult(LzyResponse<User> response) {
                        super.onNext(response);
                        if (response.code == ResultCode.SUCCESS.code()) {
                            m.a("头像更新成功");
                            UserSession.saveUser(response.data);
                            MyFragment.this.onUserChanged(response.data);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((LzyResponse) o);
                    }

                    @Override
                    public void onSubscribe(b_2 disposable) {
                        MyFragment.this.addDisposable(disposable);
                    }
                });
    }

    /**
     * 上传头像到OSS, 成功后更新头像.
     */
    private void uploadAvatar(String objectKey, String objectPath) {
        m.a("正在上传头像，请稍等");
        avatarUploader.upload(objectKey, objectPath, null, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                updateAvatar(request.getObjectKey());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                m.a("头像上传失败，请检查网络是否正常");
                if (clientException != null) {
                    Log.e(TAG, "", clientException);
                }
                if (serviceException != null) {
                    Log.e(TAG, "", serviceException);
                }
            }
        });
    }
    /**
     * 初始化页面.
     */
    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        if (!UserSession.isLoggedIn()) {
            onUserChanged(null);
            return;
        }
        User user = UserSession.getUser();
        com.c.a.a_2.<LzyResponse<User>>b("http://api.example/webservice/user/getByToken")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .cacheKey("user")
                .cacheMode(com.c.a.b.b_2.FIRST_CACHE_THEN_REQUEST)
                .converter(new GsonConverter<LzyResponse<User>>(new com.google.gson.c.a_2<LzyResponse<User>>() {}.b()))
                .adapt(new c_2<LzyResponse<User>>())
                .b(a.a.g.a_2.a())
                .a(a.a.a.b.a_2.a())
                .b(new ResultObserver() {
                    public void handleResponse(com.c.a.i.e_2<LzyResponse<User>> response) {
                        if (!response.h()) {
                            super.onNext(response);
                        }
                        if (response.d().code == ResultCode.SUCCESS.code()) {
                            MyFragment.this.onUserChanged(response.d().data);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((com.c.a.i.e_2) o);
                    }

                    @Override
                    public void onSubscribe(b_2 disposable) {
                        MyFragment.this.addDisposable(disposable);
                    }
                });
    }

    /**
     * 设置TAG.
     */
    @Override
    public void onAttach(Context context) {
        super.TAG = TAG;
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> paths = com.yanzhenjie.durban.b_2.a(data);
                    File file = new File(paths.get(0));
                    uploadAvatar("avatar/" + UserSession.getUserId() + "_" + l.a() + "_" + file.getName(), file.getPath());
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        ButterKnife.bind(this, view);
        btnLogin.setVisibility(View.GONE);
        avatarUploader = new OssUploader(mainActivity);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_add).setVisible(true);
    }

    @OnClick({R.id.btn_login, R.id.iv_avatar, R.id.llv_favorites, R.id.llv_publish_by_me, R.id.llv_settings, R.id.tv_phone_personal, R.id.tv_nick_name, R.id.ll_user_info})
    public void onClick(View view) {
        if (ClickFilter.isFastClick(view.getId())) {
            return;
        }
        Class cls;
        switch (view.getId()) {
            case R.id.btn_login:
                cls = LoginActivity.class;
                break;
            case R.id.iv_avatar:
                if (!UserSession.isLoggedIn()) {
                    com.a.a.a.a_2.a(LoginActivity.class);
                    return;
                }
                // 选择图片后裁剪为头像
                com.yanzhenjie.album.b_2.a(MyFragment.this)
                        .a()
                        .b(4)
                        .a(100)
                        .a(true)
                        .a(com.yanzhenjie.album.a.c.a_2.a(mainActivity).a(getResources().getColor(R.color.primary_dark))
                                .b(getResources().getColor(R.color.primary_dark))
                                .a())
                        .a(new com.yanzhenjie.album.a_2<ArrayList<com.yanzhenjie.album.d_2>>() {
                            @Override
                            public void a(int index, ArrayList<com.yanzhenjie.album.d_2> result) {
                                com.yanzhenjie.durban.b_2.a(MyFragment.this)
                                        .a(MyFragment.this.getResources().getColor(R.color.primary_dark))
                                        .b(MyFragment.this.getResources().getColor(R.color.primary_dark))
                                        .a(new String[]{result.get(0).a()})
                                        .a(CachePaths.AVATAR_DIR)
                                        .a(500, 500)
                                        .a(1F, 1F)
                                        .c(0)
                                        .a(com.yanzhenjie.durban.a_2.a()
                                                .a(false)
                                                .a())
                                        .d(200)
                                        .b();
                            }
                        })
                        .b(new com.yanzhenjie.album.a_2<String>() {
                            @Override
                            public void a(int index, String message) {

                            }
                        })
                        .a();
                return;
            case R.id.llv_favorites:
                if (!UserSession.isLoggedIn()) {
                    m.a("请先登录");
                    return;
                }
                cls = FavoritesActivity.class;
                break;
            case R.id.llv_publish_by_me:
                if (!UserSession.isLoggedIn()) {
                    m.a("请先登录");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("userId", UserSession.getUserId());
                com.a.a.a.a_2.a(bundle, PublishedActivity.class);
                return;
            case R.id.llv_settings:
                cls = SettingsActivity.class;
                break;
            case R.id.tv_phone_personal:
            case R.id.tv_nick_name:
            case R.id.ll_user_info:
                UserNavigator.openUser(mainActivity, UserSession.getUserId());
                return;
            default:
                return;
        }
        com.a.a.a.a_2.a(cls);
    }

    /**
     * 用户变化时更新用户信息.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {@Tag("onUserChanged")}
    )
    public void onUserChanged(User user) {
        if (user == null || user.getId() == 0) {
            user = null;
        }
        btnLogin.setVisibility(user == null ? View.VISIBLE : View.GONE);
        tvPhonePersonal.setText(user == null ? "" : user.getMobileNumber().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        tvNickName.setText(user == null ? "" : user.getNickName());
        UserSession.loadAvatar(mainActivity, ivAvatar, user == null ? "" : user.getAvatar());
    }
}
