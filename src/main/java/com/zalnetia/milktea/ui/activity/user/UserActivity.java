/*
 * Shows one user's profile screen. onCreate reads the target user id from the launching intent and
 * closes the screen if it is missing. Every onResume then calls loadUser, which posts the
 * signed-in viewer's id and token plus the target id, and on a success code passes the user to
 * showUser to fill the avatar, nickname, points and published-count rows. onClick opens
 * NickNameFragment only for the viewer's own profile, explains points, or opens PublishedActivity
 * for the same id. onUserChanged also feeds showUser from bus events carrying the signed-in user's
 * record.
 */
package com.zalnetia.milktea.ui.activity.user;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.util.click.ClickFilter;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.ui.activity.milktea.PublishedActivity;
import com.zalnetia.milktea.ui.fragment.user.NickNameFragment;
import com.zalnetia.milktea.ui.view.PreferenceItemView;
import com.zalnetia.milktea.v2.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserActivity extends BaseActivity {

    private static final String TAG = "UserActivity";

    /**
     * Id of the profile being shown, taken from the intent extra "userId"; 0 means none was passed
     * and makes onCreate close the screen.
     */
    private int userId;

    @BindView(R.id.iv_avatar)
    CircleImageView ivAvatar;
    @BindView(R.id.llv_nick_name)
    PreferenceItemView llvNickName;
    @BindView(R.id.llv_points_sum)
    PreferenceItemView llvPointsSum;
    @BindView(R.id.llv_publish_by_me)
    PreferenceItemView llvPublishByMe;

    @OnClick({R.id.llv_nick_name, R.id.llv_points_sum, R.id.llv_publish_by_me})
    public void onClick(View v) {

        // Clicks that ClickFilter.isFastClick reports for this view id are dropped before any row
        // action runs.
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }

        switch (v.getId()) {
            case R.id.llv_nick_name:
                // Opening the nickname dialog needs a session; without one only a short toast
                // asking the user to log in is shown.
                if (!UserSession.isLoggedIn()) {
                    ToastUtils.showShort("请先登录");
                    return;
                }
                User user = UserSession.getUser();
                // The viewed profile must belong to the signed-in user; on someone else's profile
                // this row does nothing.
                if (user.getId() != userId) {
                    return;
                }
                NickNameFragment fragment = new NickNameFragment();
                Bundle nickNameBundle = new Bundle();
                // The session's User object goes to the fragment as a Serializable argument under
                // the key "user".
                nickNameBundle.putSerializable("user", user);
                fragment.setArguments(nickNameBundle);
                fragment.show(getSupportFragmentManager(), "nick_name_fragment");
                break;
            case R.id.llv_points_sum:
                // The points row loads no data; it only shows an explanatory dialog whose single
                // button cancels it.
                new AlertDialog.Builder(this)
                        .setTitle("积分功能说明")
                        .setMessage("为了促使各位奶友们更加积极的分享交流经验。\n\n" +
                                "积分功能正在努力开发测试中，后续可以使用积分兑换原料、奖品等。\n\n" +
                                "持续使用软件中的功能，即可累积积分！(发布配方积分更多哦~)")
                        .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create().show();
                break;
            case R.id.llv_publish_by_me:
                Bundle publishBundle = new Bundle();
                // PublishedActivity gets the viewed profile's id, not the session user's, so it is
                // opened for whoever is being shown.
                publishBundle.putInt("userId", userId);
                ActivityUtils.startActivity(publishBundle, PublishedActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        ButterKnife.bind(this);

        // The default 0 doubles as the missing-id marker checked next.
        userId = getIntent().getIntExtra("userId", 0);

        if (userId == 0) {
            // Returning right after finish skips toolbar setup for a screen that is already
            // closing.
            finish();
            return;
        }

        setupToolbar("用户信息").
                setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate re-fetches the profile each time the screen comes
        // back to the foreground, so counts refresh after returning from other screens.
        loadUser();
    }

    private void loadUser() {

        // The request needs the viewer's id and token, so a signed-out viewer gets a toast and
        // nothing is fetched.
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            return;
        }

        User user = UserSession.getUser();

        // The cache key is per viewed user, e.g. userId 42 uses "user_42".
        // FIRST_CACHE_THEN_REQUEST delivers a cached copy first and then the network result, so
        // onNext can run twice for one load.
        OkGo.<LzyResponse<User>>post("https://api.example/webservice/user/getById")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("userId", userId)
                .cacheKey("user_" + userId)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .converter(new GsonConverter<>(new TypeToken<LzyResponse<User>>() {}.getType()))
                .adapt(new ObservableResponse<LzyResponse<User>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Response<LzyResponse<User>>>() {
                    @Override
                    public void onNext(Response<LzyResponse<User>> response) {
                        // cached responses skip the base handling
                        if (!response.isFromCache()) {
                            super.onNext(response);
                        }
                        // Cached and network bodies are both shown when their code equals
                        // ResultCode.SUCCESS; any other code leaves the rows unchanged.
                        if (response.body().code == ResultCode.SUCCESS.code()) {
                            showUser(response.body().data);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is handed to BaseActivity.addDisposable instead of
                        // being kept in this class.
                        addDisposable(d);
                    }
                });
    }

    private void showUser(User user) {

        // A successful response with null data leaves the rows as they were.
        if (user == null) {
            return;
        }

        UserSession.loadAvatar(UserActivity.this, ivAvatar, user.getAvatar());
        llvNickName.setRightText(user.getNickName());
        llvPointsSum.setRightText(String.valueOf(user.getPointsSum()));

        // The label reads "published by me" when the shown id is the session user and "published
        // by them" otherwise; the count beside it is the user's recipe total.
        llvPublishByMe.setText(UserSession.isCurrentUser(user.getId()) ? "我发布的" : "Ta发布的");
        llvPublishByMe.setRightText(String.valueOf(user.getMilkteaCount()));
    }

    /**
     * Bus subscriber for the "onUserChanged" tag, delivered on the main thread because it updates
     * views.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {@Tag("onUserChanged")}
    )
    public void onUserChanged(User user) {

        // Only records for the signed-in user are applied; a null user, id 0, or any other id is
        // ignored.
        if (user == null || user.getId() == 0
                || user.getId() != UserSession.getUserId()) {
            return;
        }

        showUser(user);
    }

}
