/*
 * Runs the Settings screen: it shows the combined size of two cache directories, lets the user
 * clear them, opens the About screen, and logs the user out after a confirmation dialog. onResume
 * recomputes both the cache size and whether the logout row is visible. onUserChanged receives
 * events posted under the onUserChanged RxBus tag on the main thread and updates that same row.
 * logout sends the session's user id and token to the server. Only on a success code does it clear
 * the session, broadcast a blank User and close the screen.
 */
package com.zalnetia.milktea.ui.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.rx.CachePaths;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.util.FileUtils;
import com.zalnetia.milktea.util.click.ClickFilter;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.ui.view.PreferenceItemView;
import com.zalnetia.milktea.v2.R;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SettingsActivity extends BaseActivity {

    @BindView(R.id.llv_clear_cache)
    PreferenceItemView llvClearCache;
    @BindView(R.id.llv_about)
    PreferenceItemView llvAbout;
    @BindView(R.id.llv_logout)
    PreferenceItemView llvLogout;

    private void updateCacheSize() {
        try {
            // The label shows the sum of both directories as one formatted size. If measuring
            // fails, the exception is printed and the label keeps its previous text.
            String totalCache = FileUtils.formatSize(
                    FileUtils.getDirSize(new File(CachePaths.avatarDir))
                            + FileUtils.getDirSize(new File(CachePaths.milkTeaDir)));
            llvClearCache.setRightText(totalCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logout() {
        // Without a logged-in user there is no id or token to send, so no request is made.
        if (!UserSession.isLoggedIn()) {
            return;
        }

        User user = UserSession.getUser();

        // The request runs on the io scheduler and delivers results on the main thread, so the
        // observer may touch views and show toasts. The TypeToken passes the full generic
        // LzyResponse<User> type to the converter, which a plain class literal could not express.
        OkGo.<LzyResponse<User>>post("https://service.example/webservice/user/logout")
                .params("user.id", user.getId())
                .params("token.content", user.getToken().getContent())
                .converter(new GsonConverter<>(new TypeToken<LzyResponse<User>>() {
                }.getType()))
                .adapt(new ObservableBody<LzyResponse<User>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResultObserver<LzyResponse<User>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Passes the subscription to addDisposable so the activity holds on to it
                        // instead of dropping it.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LzyResponse<User> response) {
                        super.onNext(response);
                        // Any other result code leaves the session untouched and the screen open.
                        if (response.code == ResultCode.SUCCESS.code()) {
                            MANServiceProvider.getService().getMANAnalytics().updateUserAccount("", "");
                            ToastUtils.showShort("已退出登录");
                            // The session is cleared before the event is posted, so subscribers
                            // that consult UserSession already find no user. onUserChanged below
                            // reads a User whose id is 0 as logged out.
                            UserSession.clear();
                            RxBus.get().post("onUserChanged", new User());
                            finish();
                        }
                    }
                });
    }

    @OnClick({
            R.id.llv_clear_cache,
            R.id.llv_about,
            R.id.llv_logout
    })
    public void onClick(View view) {
        // ignore repeated quick clicks
        if (ClickFilter.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.llv_clear_cache: {
                new AlertDialog.Builder(this)
                        .setMessage("确定要清理缓存吗？")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FileUtils.deleteDir(CachePaths.avatarDir);
                                FileUtils.deleteDir(CachePaths.milkTeaDir);
                                // Re-measures after deleting so the row shows what is left.
                                updateCacheSize();
                                ToastUtils.showShort("清理完毕");
                            }
                        }).setNegativeButton(android.R.string.no, null)
                        .show();
            }
            break;
            case R.id.llv_about:
                ActivityUtils.startActivity(AboutActivity.class);
                break;
            case R.id.llv_logout: {
                new AlertDialog.Builder(this)
                        .setMessage("确定要退出登录吗？")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request starts only after the user confirms. The negative
                                // button has no listener, so it just closes the dialog.
                                logout();
                            }
                        }).setNegativeButton(android.R.string.no, null)
                        .show();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        setupToolbar("设置").setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Appends the app name to the row's text from the layout, once per creation of the
        // activity.
        llvAbout.setText(llvAbout.getText() + getString(R.string.app_name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both values are recomputed on every resume, because login state and cache contents can
        // change while another screen is on top.
        llvLogout.setVisibility(UserSession.isLoggedIn() ? View.VISIBLE : View.GONE);
        updateCacheSize();
    }

    @Subscribe(tags = {
            @Tag("onUserChanged")
    }, thread = EventThread.MAIN_THREAD)
    public void onUserChanged(User user) {
        // a user without id stands for a logged-out state
        if (user != null && user.getId() == 0) {
            user = null;
        }
        // Null, including the id-0 case turned into null above, hides the logout row; any other
        // user shows it.
        llvLogout.setVisibility(user == null ? View.GONE : View.VISIBLE);
    }
}
