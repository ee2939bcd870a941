/*
 * Builds two pages on a ViewPager that is linked both ways to a TabLayout, and exposes the current
 * milk tea id through getMilkTeaId. When a new intent reaches the existing screen, only the id is
 * replaced and posted on RxBus, so the pages reload while the activity and its fragments stay. The
 * second tab's label is rewritten whenever a Count arrives on its tag.
 */
package com.zalnetia.milktea.ui.activity.milktea;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zalnetia.milktea.model.Count;
import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.ui.adapter.MyFragmentPagerAdapter;
import com.zalnetia.milktea.ui.fragment.base.BaseViewPagerFragment;
import com.zalnetia.milktea.ui.fragment.base.DetailParentFragment;
import com.zalnetia.milktea.ui.fragment.milktea.CommentFragment;
import com.zalnetia.milktea.ui.fragment.milktea.DetailFragment;
import com.zalnetia.milktea.v2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A milk tea (id in the "milkTeaId" extra) on two tabs: its detail and its comments. There is one
 * such screen (singleTask): opening another milk tea hands its id to it, and the pages reload on
 * "onMilkTeaChanged".
 */
public class DetailActivity extends BaseActivity implements BaseViewPagerFragment.FragmentCallback {

    /**
     * 0 when the intent carries no "milkTeaId" extra.
     */
    private int milkTeaId;
    private TabLayout tabLayout;

    public int getMilkTeaId() {
        return milkTeaId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        milkTeaId = getIntent().getIntExtra("milkTeaId", 0);

        setupToolbar("配方详情").setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tab order matches the page order.
        List<DetailParentFragment> fragments = new ArrayList<>();
        // Tab index 1 must stay the comment page, because onMilkTeaCommentCountChanged relabels
        // getTabAt(1).
        fragments.add(new DetailFragment());
        fragments.add(new CommentFragment());

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("详情"));
        tabLayout.addTab(tabLayout.newTab().setText("评论"));
        // One listener each way: tab clicks move the pager and swipes select the tab; without
        // either, the two would drift apart.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        milkTeaId = intent.getIntExtra("milkTeaId", 0);
        // The int is boxed to an Integer before posting, and every subscriber on this tag gets the
        // new id.
        RxBus.get().post("onMilkTeaChanged", milkTeaId);
    }

    /**
     * DetailFragment posts the comment count after loading the milk tea.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {@Tag("onMilkTeaCommentCountChanged")}
    )
    public void onMilkTeaCommentCountChanged(Count count) {
        // For a Count of 3 the label becomes 评论(3).
        tabLayout.getTabAt(1).setText("评论(" + count.getCount() + ")");
    }
}
