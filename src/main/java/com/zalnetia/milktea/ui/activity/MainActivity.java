package com.zalnetia.milktea.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a.a.a.m;
import com.zalnetia.milktea.common.session.UserSession;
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
import com.yanzhenjie.permission.a_2;
import com.yanzhenjie.permission.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: four tabbed fragments in a ViewPager, plus a toolbar menu gated on login.
 */
public class MainActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, BaseViewPagerFragment.FragmentCallback {

    //region views
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tabLayout) TabLayout tabLayout;
    @BindView(R.id.viewpager) ViewPager viewPager;
    //endregion

    private List<MainParentFragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The permission request is set up before super.onCreate. The second callback shows a
        // message, opens this app's settings page and finishes; the first does nothing.
        b_2.a(this)
                .a()
                .a(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .a(new a_2<List<String>>() {
                    @Override
                    public void a(List<String> permissions) {
                    }
                })
                .b(new a_2<List<String>>() {
                    @Override
                    public void a(List<String> permissions) {
                        m.b("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                    }
                }).a_();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        Toolbar toolbar = setupToolbar(getString(R.string.app_name));
        toolbar.inflateMenu(R.menu.menu_list);
        toolbar.setOnMenuItemClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Fragment order must match the tab order added below, since a tab's position is used
        // directly as the pager index.
        fragments = new ArrayList<>();
        fragments.add(new MainFragment());
        fragments.add(new WallFragment());
        fragments.add(new NewsFragment());
        fragments.add(new MyFragment());

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        tabLayout.a(tabLayout.a().a("发现"));
        tabLayout.a(tabLayout.a().a("留言墙"));
        tabLayout.a(tabLayout.a().a("资讯"));
        tabLayout.a(tabLayout.a().a("我的"));
        tabLayout.a(new TabLayout.b_2() {
            @Override
            public void a(TabLayout.e_2 tab) {
                int position = tab.d();
                viewPager.setCurrentItem(position);
                // Rebuilds the options menu on each tab selection.
                invalidateOptionsMenu();
            }

            @Override
            public void b(TabLayout.e_2 tab) {
            }

            @Override
            public void c(TabLayout.e_2 tab) {
            }
        });
        // Makes the tab strip follow pager swipes; with the tab listener above, the two stay in
        // step both ways.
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
            // Two presses within 2000 ms exit. A press at 0 calls m.a, one at 1500 finishes, one
            // at 2500 calls m.a again. lastBackPressTime starts at 0, so the first press never
            // finishes.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                m.a("再按一次退出" + getResources().getString(R.string.app_name));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Without a login, every menu item opens LoginActivity instead.
        if (!UserSession.isLogin()) {
            com.a.a.a.a_2.a(LoginActivity.class);
            return false;
        }
        switch (menuItem.getItemId()) {
            case R.id.action_add:
                com.a.a.a.a_2.a(AddActivity.class);
                break;
            case R.id.action_search:
                com.a.a.a.a_2.a(SearchActivity.class);
                break;
        }
        return false;
    }
}
