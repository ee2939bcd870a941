/*
 * Shows the milk teas published by one user, chosen by the userId intent extra, in a paged list
 * with pull-to-refresh and load-more. onCreate reads that id and titles the screen by whether it
 * is the session user. It then wires the list and calls refresh, which resets page to 1 and asks
 * for the first page. When the list is scrolled to its end, loadNextPage increments page first.
 * Each request sends the session user's id and token plus the publisher id and page, and
 * successful lists go to showMilkTeas, which replaces or appends items and decides whether more
 * pages exist. The shared page field is rolled back when a later page fails.
 */
package com.zalnetia.milktea.ui.activity.milktea;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalnetia.milktea.util.UserNavigator;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.model.MilkTea;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.ui.adapter.MilkTeaAdapter;
import com.zalnetia.milktea.v2.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 发布的
 */
public class PublishedActivity extends BaseActivity {
    private static final String TAG = "PublishedActivity";

    @BindView(R.id.rv_milk_teas)
    RecyclerView rvMilkTeas;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private MilkTeaAdapter adapter;

    /**
     * Id of the user whose posts are listed, read from the userId extra; 0 means none was given,
     * and onCreate then closes the activity.
     */
    private int publishUserId;
    /**
     * One-based page number sent as pageNum; reset to 1 by refresh and incremented by
     * loadNextPage.
     */
    private int page = 1;

    /**
     * 下拉刷新
     */
    private void refresh() {
        // The request carries the session user's id and token, so without a login nothing is
        // loaded; the spinner is stopped and load-more re-enabled.
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            mSwipeRefreshLayout.setRefreshing(false);
            adapter.setEnableLoadMore(true);
            return;
        }
        page = 1;
        mSwipeRefreshLayout.setRefreshing(true);
        // Load-more stays off during the first-page load so a later-page request cannot overlap
        // the reset; it is re-enabled on the network reply or an error.
        adapter.setEnableLoadMore(false);
        loadMilkTeas(true);
    }

    /**
     * 加载数据
     *
     * @param isFirstPage 是否第一页
     */
    private void loadMilkTeas(final boolean isFirstPage) {
        User user = UserSession.getUser();

        // The cache key depends on publishUserId, so each publisher's first page is cached
        // separately and can show at once before the network reply replaces it; later pages skip
        // the cache.
        OkGo.<LzyResponse<List<MilkTea>>>post("https://app.example/webservice/milkTea/listPublish")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("publishUserId", publishUserId)
                .params("pageNum", page)
                .cacheKey("milkTeas_publish_" + publishUserId)
                .cacheMode(isFirstPage ? CacheMode.FIRST_CACHE_THEN_REQUEST : CacheMode.NO_CACHE)
                .converter(new GsonConverter<>(
                        new TypeToken<LzyResponse<List<MilkTea>>>() {
                        }.getType()))
                .adapt(new ObservableResponse<LzyResponse<List<MilkTea>>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Response<LzyResponse<List<MilkTea>>>>() {
                    @Override
                    public void onNext(Response<LzyResponse<List<MilkTea>>> response) {
                        // A first page can arrive twice, cached and then from the network; the
                        // base handling runs only for the network reply.
                        if (!response.isFromCache()) {
                            super.onNext(response);
                        }
                        // On an invalid-parameter or internal-error reply, load-more is marked
                        // failed and a later page steps page back. For example, a failed page 2
                        // returns page to 1, so the next load-more requests page 2 again.
                        if (!response.isFromCache()
                                && response.body().code == ResultCode.PARAM_IS_INVALID.code()) {
                            adapter.loadMoreFail();
                            if (!isFirstPage) page--;
                        }
                        if (!response.isFromCache()
                                && response.body().code == ResultCode.SYSTEM_INNER_ERROR.code()) {
                            adapter.loadMoreFail();
                            if (!isFirstPage) page--;
                        }
                        // Cached and network successes are both rendered, so the fresh first page
                        // overwrites the cached one.
                        if (response.body().code == ResultCode.SUCCESS.code()) {
                            List<MilkTea> teas = response.body().data;
                            showMilkTeas(isFirstPage, teas);
                        }
                        // The refresh spinner ends only on the network reply; ending it on the
                        // cached copy would hide it while the request is still pending.
                        if (!response.isFromCache() && isFirstPage) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            adapter.setEnableLoadMore(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors always stop the spinner and re-enable load-more; only a later
                        // page rolls page back.
                        super.onError(e);
                        mSwipeRefreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                        adapter.loadMoreFail();
                        if (!isFirstPage) page--;
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // BaseActivity's addDisposable takes the subscription.
                        addDisposable(d);
                    }
                });
    }

    /**
     * Page one replaces the adapter data even when the data is null or empty, so the empty view
     * can show, and later pages are appended only if they hold items. Fewer than 10 items ends
     * paging: 4 items call loadMoreEnd, and 10 call loadMoreComplete so the next page can be
     * requested. On page one loadMoreEnd gets true, which hides the end-of-list footer.
     */
    private void showMilkTeas(boolean isFirstPage, List<MilkTea> milkTeas) {
        int size = milkTeas == null ? 0 : milkTeas.size();
        if (isFirstPage) {
            adapter.setNewData(milkTeas);
        } else if (size > 0) {
            adapter.addData(milkTeas);
        }
        if (size < 10) {
            adapter.loadMoreEnd(isFirstPage);
        } else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // Incrementing first makes pageNum carry the next page; loadMilkTeas lowers it again if
        // that request fails.
        page++;
        loadMilkTeas(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_published);
        ButterKnife.bind(this);

        // getIntExtra returns 0 when the extra is missing, so the activity finishes before any
        // toolbar, list or request is set up.
        publishUserId = getIntent().getIntExtra("userId", 0);
        if (publishUserId == 0) {
            finish();
            return;
        }

        // The title depends on whether publishUserId belongs to the session user.
        setupToolbar(UserSession.isCurrentUser(publishUserId) ? "我发布的" : "Ta发布的").setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.accent, R.color.primary, R.color.primary_dark);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        rvMilkTeas.setLayoutManager(new LinearLayoutManager(this));
        rvMilkTeas.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new MilkTeaAdapter(this);
        // Binding the listener to rvMilkTeas lets the adapter call loadNextPage when the list is
        // scrolled to its end.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, rvMilkTeas);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The activity's adapter field is named explicitly because the callback parameter
                // shadows it.
                UserNavigator.openMilkTea(PublishedActivity.this.adapter.getItem(position));
            }
        });
        adapter.setEmptyView(R.layout.milktea_list_empty);
        rvMilkTeas.setAdapter(adapter);
        // The first load runs at once, through the same login check as a pull-to-refresh.
        refresh();
    }
}
