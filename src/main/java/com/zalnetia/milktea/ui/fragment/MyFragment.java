/*
 * Shows the signed-in user's profile, with entry points to favorites, published items, settings
 * and login, and lets the user change the avatar. The avatar flow runs in order: the picker
 * returns one image, Durban crops it and reports back through onActivityResult with request code
 * 200, and the file is uploaded to OSS. The uploaded object key is then sent to the server in a
 * PATCH. onUserChanged, called directly and through the bus, is the one place that redraws the
 * profile for logged-in and logged-out states.
 */
package com.zalnetia.milktea.ui.fragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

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

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.lzy.okrx2.adapter.ObservableBody;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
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
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.v2.R;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.durban.Durban;
import com.yanzhenjie.durban.Controller;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class MyFragment extends MainParentFragment {
    private static final String TAG = MyFragment.class.getSimpleName();
    /**
     * Created in onCreateView from the host activity and used only by uploadAvatar, so it must
     * exist before any upload starts.
     */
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
        // A session can end while the upload runs; then the profile is drawn as logged out and no
        // request is sent.
        if (!UserSession.isLoggedIn()) {
            onUserChanged(null);
            ToastUtils.showShort("请先登录");
            return;
        }
        User user = UserSession.getUser();
        // Sends only the new object key. The user the server returns replaces the session user, so
        // later screens see the new avatar.
        OkGo.<LzyResponse<User>>patch("https://api.example/webservice/user/avatar")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("user.avatar", avatarKey)
                .converter(new GsonConverter<LzyResponse<User>>(new TypeToken<LzyResponse<User>>() {}.getType()))
                .adapt(new ObservableBody<LzyResponse<User>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<LzyResponse<User>>() {
                    @Override
                    public void onNext(LzyResponse<User> response) {
                        super.onNext(response);
                        // Only a success code updates the session and profile; any other code
                        // leaves the old avatar shown.
                        if (response.code == ResultCode.SUCCESS.code()) {
                            ToastUtils.showShort("头像更新成功");
                            UserSession.setUser(response.data);
                            onUserChanged(response.data);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }
                });
    }

    /**
     * 上传头像到OSS, 成功后更新头像.
     */
    private void uploadAvatar(String objectKey, String objectPath) {
        // The toast is shown before the asynchronous upload starts; the callback below decides
        // what follows.
        ToastUtils.showShort("正在上传头像，请稍等");
        avatarUploader.upload(objectKey, objectPath, null, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Uses the key carried by the request, the objectKey passed in, so the server
                // records exactly the key that was uploaded.
                updateAvatar(request.getObjectKey());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Either exception may be null, depending on whether the failure came from the
                // client side or the service side, so each is logged only when present.
                ToastUtils.showShort("头像上传失败，请检查网络是否正常");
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
        // A logged-out user gets the logged-out profile and no request.
        if (!UserSession.isLoggedIn()) {
            onUserChanged(null);
            return;
        }
        User user = UserSession.getUser();
        // Cache key "user" with FIRST_CACHE_THEN_REQUEST shows the last stored profile at once,
        // then the network result. Each passes the success check and redraws through
        // onUserChanged.
        OkGo.<LzyResponse<User>>post("https://api.example/webservice/user/getByToken")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .cacheKey("user")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .converter(new GsonConverter<LzyResponse<User>>(new TypeToken<LzyResponse<User>>() {}.getType()))
                .adapt(new ObservableResponse<LzyResponse<User>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Response<LzyResponse<User>>>() {
                    @Override
                    public void onNext(Response<LzyResponse<User>> response) {
                        // Only the network response goes to the base observer's onNext.
                        if (!response.isFromCache()) {
                            super.onNext(response);
                        }
                        if (response.body().code == ResultCode.SUCCESS.code()) {
                            onUserChanged(response.body().data);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }
                });
    }

    /**
     * 设置TAG.
     */
    @Override
    public void onAttach(Context context) {
        // Set before super.onAttach so the parent already sees this class name in logTag during
        // its onAttach.
        super.logTag = TAG;
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 200 matches the requestCode given to Durban in onClick; a cancelled crop returns
            // another result code and skips the upload.
            case 200:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the first path is used, matching the single image handed to Durban.
                    ArrayList<String> paths = Durban.parseResult(data);
                    File file = new File(paths.get(0));
                    uploadAvatar("avatar/" + UserSession.getUserId() + "_" + TimeUtils.getNowMills() + "_" + file.getName(), file.getPath());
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
        // Hidden at first; onUserChanged makes it visible only when there is no user.
        btnLogin.setVisibility(View.GONE);
        avatarUploader = new OssUploader(mainActivity);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Makes the add action visible whenever this page's options menu is prepared.
        menu.findItem(R.id.action_add).setVisible(true);
    }

    @OnClick({R.id.btn_login, R.id.iv_avatar, R.id.llv_favorites, R.id.llv_publish_by_me, R.id.llv_settings, R.id.tv_phone_personal, R.id.tv_nick_name, R.id.ll_user_info})
    public void onClick(View view) {
        // Rapid repeat clicks are dropped per view id before any navigation happens.
        if (ClickFilter.isFastClick(view.getId())) {
            return;
        }
        // Cases that break set cls and share the single startActivity at the end; cases that
        // navigate on their own return instead.
        Class cls;
        switch (view.getId()) {
            case R.id.btn_login:
                cls = LoginActivity.class;
                break;
            case R.id.iv_avatar:
                // A logged-out tap on the avatar goes to login instead of opening the picker.
                if (!UserSession.isLoggedIn()) {
                    ActivityUtils.startActivity(LoginActivity.class);
                    return;
                }
                // 选择图片后裁剪为头像
                Album.image(MyFragment.this)
                        .singleChoice()
                        .columnCount(4)
                        .camera(true)
                        .widget(Widget.newDarkBuilder(mainActivity).statusBarColor(getResources().getColor(R.color.primary_dark))
                                .toolBarColor(getResources().getColor(R.color.primary_dark))
                                .build())
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(ArrayList<AlbumFile> result) {
                                // Crops the single chosen image to a square JPEG of at most
                                // 500×500 in CachePaths.avatarDir. requestCode 200 routes the
                                // result back to onActivityResult.
                                Durban.with(MyFragment.this)
                                        .statusBarColor(getResources().getColor(R.color.primary_dark))
                                        .toolBarColor(getResources().getColor(R.color.primary_dark))
                                        .inputImagePaths(new String[]{result.get(0).getPath()})
                                        .outputDirectory(CachePaths.avatarDir)
                                        .maxWidthHeight(500, 500)
                                        .aspectRatio(1F, 1F)
                                        .compressFormat(Durban.COMPRESS_JPEG)
                                        .controller(Controller.newBuilder()
                                                .enable(false)
                                                .build())
                                        .requestCode(200)
                                        .start();
                            }
                        })
                        .onCancel(new Action<String>() {
                            @Override
                            public void onAction(String message) {

                            }
                        })
                        .start();
                // Returns because this flow continues in onActivityResult, not through the shared
                // startActivity.
                return;
            case R.id.llv_favorites:
                if (!UserSession.isLoggedIn()) {
                    ToastUtils.showShort("请先登录");
                    return;
                }
                cls = FavoritesActivity.class;
                break;
            case R.id.llv_publish_by_me:
                if (!UserSession.isLoggedIn()) {
                    ToastUtils.showShort("请先登录");
                    return;
                }
                // PublishedActivity needs the user id, so it gets its own Bundle under "userId"
                // and is started here.
                Bundle bundle = new Bundle();
                bundle.putInt("userId", UserSession.getUserId());
                ActivityUtils.startActivity(bundle, PublishedActivity.class);
                return;
            case R.id.llv_settings:
                cls = SettingsActivity.class;
                break;
            case R.id.tv_phone_personal:
            case R.id.tv_nick_name:
            case R.id.ll_user_info:
                // All three profile views open the current user's page, with no login check.
                UserNavigator.openUser(mainActivity, UserSession.getUserId());
                return;
            default:
                return;
        }
        ActivityUtils.startActivity(cls);
    }

    /**
     * 用户变化时更新用户信息.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {@Tag("onUserChanged")}
    )
    public void onUserChanged(User user) {
        // Id 0 is folded into null, so the lines below only have to check for null.
        if (user == null || user.getId() == 0) {
            user = null;
        }
        btnLogin.setVisibility(user == null ? View.VISIBLE : View.GONE);
        // Masks the middle four of eleven digits, e.g. "12345678901" becomes "123****8901"; a
        // number that doesn't match the pattern is shown unchanged.
        tvPhonePersonal.setText(user == null ? "" : user.getMobileNumber().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        tvNickName.setText(user == null ? "" : user.getNickName());
        // When logged out, loadAvatar receives an empty avatar string.
        UserSession.loadAvatar(mainActivity, ivAvatar, user == null ? "" : user.getAvatar());
    }
}
