/*
 * Home screen with four tabbed pages: discover, message wall, news and the user's own page. When
 * created it asks for permission to write external storage and sends the user to the app's
 * settings if that is denied. It puts four fragments in a ViewPager and keeps the tabs in step
 * with it both ways. Its toolbar add and search actions are open only to logged-in users, and
 * leaving takes two back presses.
 */
package com.zalnetia.milktea.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.ui.activity.milktea.AddActivity;
import com.zalnetia.milktea.ui.adapter.MyFragmentPagerAdapter;
import com.zalnetia.milktea.ui.fragment.MainFragment;
import com.zalnetia.milktea.ui.fragment.MyFragment;
import com.zalnetia.milktea.ui.fragment.NewsFragment;
import com.zalnetia.milktea.ui.fragment.WallFragment;
import com.zalnetia.milktea.ui.fragment.base.BaseViewPagerFragment;
import com.zalnetia.milktea.ui.fragment.base.MainParentFragment;
import com.zalnetia.milktea.v2.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, BaseViewPagerFragment.FragmentCallback {

    //region views
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tabLayout) TabLayout tabLayout;
    @BindView(R.id.viewpager) ViewPager viewPager;
    //endregion

    private List<MainParentFragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The permission request starts before super.onCreate and does not block, so the layout
        // below is still built while it is pending. On denial a toast explains, the app-details
        // settings page opens and this activity finishes.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ToastUtils.showLong("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI points the settings screen at this app's own entry.
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                    }
                }).start();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        Toolbar toolbar = setupToolbar(getString(R.string.app_name));
        toolbar.inflateMenu(R.menu.menu_list);
        toolbar.setOnMenuItemClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The list order is the page order and must match the tabs added below, because a tab's
        // position is used directly as the pager index.
        fragments = new ArrayList<>();
        fragments.add(new MainFragment());
        fragments.add(new WallFragment());
        fragments.add(new NewsFragment());
        fragments.add(new MyFragment());

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        // The tabs are added by hand rather than taken from the adapter, so their count and order
        // must stay in step with the fragments list.
        tabLayout.addTab(tabLayout.newTab().setText("发现"));
        tabLayout.addTab(tabLayout.newTab().setText("留言墙"));
        tabLayout.addTab(tabLayout.newTab().setText("资讯"));
        tabLayout.addTab(tabLayout.newTab().setText("我的"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tap selects the page with the same index and invalidates the options menu so
                // that onCreateOptionsMenu runs again.
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                invalidateOptionsMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // This page listener updates the selected tab when the user swipes, which completes the
        // two-way link with the tab listener above.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private long lastBackPressTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses within 2000 ms exit. A press at 0 shows the hint, one at 1500 finishes, one
            // at 2500 shows the hint again. lastBackPressTime starts at 0, so the first press never
            // finishes.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.showShort("再按一次退出" + getResources().getString(R.string.app_name));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Back never reaches super.onKeyDown; the hint or the finish above is its only effect
            // here, while every other key goes to the default handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Both actions need a login, so any item tapped while logged out opens the login screen
        // instead of its own action.
        if (!UserSession.isLoggedIn()) {
            ActivityUtils.startActivity(LoginActivity.class);
            return false;
        }
        switch (menuItem.getItemId()) {
            case R.id.action_add:
                ActivityUtils.startActivity(AddActivity.class);
                break;
            case R.id.action_search:
                ActivityUtils.startActivity(SearchActivity.class);
                break;
        }
        // false is returned on every path, which tells the toolbar the click was not handled.
        return false;
    }
}
