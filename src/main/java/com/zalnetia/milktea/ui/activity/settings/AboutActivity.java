/*
 * Runs the About screen. onResume writes the installed version name into a label, and three
 * clickable rows run an update check, open the feedback screen or open the privacy policy page.
 * Taps arrive through onClick, which drops rapid repeats via ClickFilter and then dispatches by
 * view id to a private helper. The update check reports asynchronously into the right-hand text of
 * the check row. The policy page is shown by NewsDetailActivity, which gets a title and url
 * through a Bundle.
 */
package com.zalnetia.milktea.ui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.update.check.callback.CheckCallback;
import com.update.check.model.VersionInfo;
import com.zalnetia.milktea.util.ActivityRegistry;
import com.zalnetia.milktea.util.click.ClickFilter;
import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.ui.activity.news.NewsDetailActivity;
import com.zalnetia.milktea.ui.view.PreferenceItemView;
import com.zalnetia.milktea.v2.R;

public class AboutActivity extends BaseActivity {

    private static final String TAG = "AboutActivity";

    @BindView(R.id.tv_current_version)
    TextView tvCurrentVersion;
    @BindView(R.id.llv_check_new_version)
    PreferenceItemView llvCheckNewVersion;
    @BindView(R.id.llv_feedback)
    PreferenceItemView llvFeedback;
    @BindView(R.id.tv_privacy_policy)
    TextView tvPrivacyPolicy;

    private void checkNewVersion() {
        // Blanks the previous result so an old answer is not shown while the new check runs.
        llvCheckNewVersion.setRightText("");
        ActivityRegistry.checkUpdate(this, new CheckCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onVersionCode(final int newVersionCode) {

            }

            @Override
            public void onFinish() {

            }

            // Only this callback touches the UI. The remote code is a string, parsed to int and
            // compared with the installed code: remote "42" against installed 41 picks the
            // new-version label, while 41 against 41, or a null appInfo, picks the up-to-date
            // label.
            @Override
            public void onResult(VersionInfo appInfo) {
                // compare the remote version code with the installed one
                if (appInfo != null && Integer.parseInt(appInfo.getVersionCode()) > AppUtils.getAppVersionCode()) {
                    llvCheckNewVersion.setRightText("发现新版本");
                } else {
                    llvCheckNewVersion.setRightText("当前已是最新版");
                }
            }
        });
    }

    private void openFeedback() {
        FeedbackAPI.openFeedbackActivity();
    }

    private void openPrivacyPolicy() {
        Bundle bundle = new Bundle();
        // The page title is the app name followed by a fixed suffix. The title and url extras are
        // the only data this screen hands to NewsDetailActivity.
        bundle.putString("title", AppUtils.getAppName() + "隐私政策");
        bundle.putString("url", "http://service.example/webservice/privacy_policy.html");
        ActivityUtils.startActivity(bundle,
                NewsDetailActivity.class);
    }

    @OnClick({
            R.id.llv_check_new_version,
            R.id.llv_feedback,
            R.id.tv_privacy_policy})
    public void onClick(View view) {
        // ignore repeated quick clicks
        if (ClickFilter.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.llv_check_new_version:
                checkNewVersion();
                break;
            case R.id.llv_feedback:
                openFeedback();
                break;
            case R.id.tv_privacy_policy:
                openPrivacyPolicy();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because bind looks up the annotated
        // views in it and wires their taps to onClick.
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        setupToolbar("关于" + getString(R.string.app_name)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvCurrentVersion.setText("当前版本 " + AppUtils.getAppVersionName());
    }
}
