/*
 * Shows a paged, pull-to-refresh news list for the logged-in user and opens an item's page when it
 * is tapped. A refresh resets pageNum to 1 and asks for the cached result first and then the
 * network one, while scrolling to the end raises pageNum and loads without the cache. Both paths
 * go through loadNews and end in applyNews, which replaces or appends rows and decides whether
 * more pages exist. pageNum is shared between these calls, and a failed load-more steps it back so
 * the same page is asked for again. The list first loads when the fragment is first shown to the
 * user and again on every onUserChanged event.
 */
package com.zalnetia.milktea.ui.fragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.model.NewsItem;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.activity.news.NewsDetailActivity;
import com.zalnetia.milktea.ui.adapter.NewsAdapter;
import com.zalnetia.milktea.ui.fragment.base.MainParentFragment;
import com.zalnetia.milktea.v2.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 奶茶新闻
 */
public class NewsFragment extends MainParentFragment {

    private static final String TAG = NewsFragment.class.getSimpleName();
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rv_news)
    RecyclerView rvNews;

    private NewsAdapter adapter;
    /**
     * Page to request next: 1 after a refresh, raised by loadMore, and stepped back when that page
     * fails.
     */
    private int pageNum = 1;
    /**
     * Sent as the sort parameter and used in the cache key; nothing here changes it from 0.
     */
    private int sortType = 0;

    public NewsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        // Set before super.onAttach so any use of logTag during the base attach already sees this
        // class's name.
        logTag = TAG;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_news, container, false);
        ButterKnife.bind(this, contentView);

        swipeLayout.setColorSchemeResources(R.color.accent, R.color.primary, R.color.primary_dark);
        swipeLayout.setOnRefreshListener(this::refreshList);
        rvNews.setLayoutManager(new LinearLayoutManager(mainActivity));
        rvNews.addItemDecoration(new DividerItemDecoration(mainActivity, DividerItemDecoration.VERTICAL));
        adapter = new NewsAdapter(mainActivity);
        // Load-more fires when rvNews is scrolled to its end and calls loadMore, which fetches the
        // next page.
        adapter.setOnLoadMoreListener(this::loadMore, rvNews);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Reads the field rather than the lambda's own adapter argument, which shadows it;
            // items with no url open nothing.
            NewsItem newsItem = this.adapter.getItem(position);
            if (newsItem != null && !StringUtils.isEmpty(newsItem.getUrl())) {
                Bundle bundle = new Bundle();
                bundle.putString("title", newsItem.getTitle());
                bundle.putString("url", newsItem.getUrl());
                ActivityUtils.startActivity(bundle, NewsDetailActivity.class);
            }
        });
        // Lets a header and the empty view show at the same time.
        adapter.setHeaderAndEmpty(true);
        adapter.setEmptyView(R.layout.milktea_list_empty);
        rvNews.setAdapter(adapter);

        return contentView;
    }

    private void refreshList() {
        // With no login there is no id or token to send, so the spinner is stopped and load-more
        // is turned back on without any request.
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            swipeLayout.setRefreshing(false);
            adapter.setEnableLoadMore(true);
            return;
        }

        this.pageNum = 1;
        swipeLayout.setRefreshing(true);
        // Load-more is off during a refresh so a scroll can't raise pageNum and send a second
        // request while the list is being replaced.
        adapter.setEnableLoadMore(false);
        loadNews(true);
    }

    private void loadMore() {
        // Raised before the request and undone by the failure paths in loadNews: if page 3 fails,
        // pageNum goes back to 2, so the next scroll asks for page 3 again.
        this.pageNum = this.pageNum + 1;
        loadNews(false);
    }

    private void loadNews(boolean refresh) {
        User user = UserSession.getUser();
        // The cache key holds the user id and sort, so a cached list is only reused for the same
        // user and sort; only a refresh reads the cache, and load-more always goes to the network.
        OkGo.<LzyResponse<List<NewsItem>>>post("https://api.example/webservice/news/list")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("pageNum", this.pageNum)
                .params("sort", this.sortType)
                .cacheKey("news_" + user.getId() + "_" + this.sortType)
                .cacheMode(refresh ? CacheMode.FIRST_CACHE_THEN_REQUEST : CacheMode.NO_CACHE)
                .converter(new GsonConverter<LzyResponse<List<NewsItem>>>(
                        new TypeToken<LzyResponse<List<NewsItem>>>() {
                        }.getType()))
                .adapt(new ObservableResponse<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Response<LzyResponse<List<NewsItem>>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is handed to addDisposable so it is kept with the
                        // fragment's other subscriptions.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Response<LzyResponse<List<NewsItem>>> response) {
                        // A refresh can deliver two responses, first the cached one and then the
                        // network one; only the network reply gets the base handling, reports
                        // errors or ends the refresh.
                        if (!response.isFromCache()) {
                            super.onNext(response);
                        }
                        // 参数错误，加载更多报错
                        if (!response.isFromCache() && response.body().code == ResultCode.PARAM_IS_INVALID.code()) {
                            adapter.loadMoreFail();
                            // Only a load-more raised pageNum, so only it is stepped back; a
                            // refresh stays on page 1.
                            if (!refresh) pageNum--;
                        }
                        // 系统内部错误，加载更多报错
                        if (!response.isFromCache() && response.body().code == ResultCode.SYSTEM_INNER_ERROR.code()) {
                            adapter.loadMoreFail();
                            if (!refresh) pageNum--;
                        }
                        // 调用成功，返回了结果
                        if (response.body().code == ResultCode.SUCCESS.code()) {
                            applyNews(refresh, response.body().data);
                        }
                        // 刷新完毕
                        if (!response.isFromCache() && refresh) {
                            swipeLayout.setRefreshing(false);
                            adapter.setEnableLoadMore(true);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);

                        // The spinner and load-more state are reset whether the failed load was a
                        // refresh or a load-more.
                        swipeLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                        adapter.loadMoreFail();
                        if (!refresh) pageNum--;
                    }
                });
    }

    /**
     * A null list counts as empty. A refresh replaces all rows, even with an empty list, while a
     * load-more appends only when rows came back. Fewer than 10 rows marks the last page: 7 rows
     * ends paging, while exactly 10 keeps it on, so the next page is fetched and may come back
     * empty, which then ends it. Passing refresh to loadMoreEnd hides the end footer after a
     * refresh.
     */
    private void applyNews(boolean refresh, List<NewsItem> newsItems) {
        int size = newsItems == null ? 0 : newsItems.size();
        if (refresh) {
            adapter.setNewData(newsItems);
        } else {
            if (size > 0) {
                adapter.addData(newsItems);
            }
        }
        if (size < 10) {
            // 最后一页了
            adapter.loadMoreEnd(refresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();

        // The first load waits until the fragment is first shown to the user rather than when its
        // view is created.
        refreshList();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("onUserChanged")})
    public void onUserChanged(User user) {
        // A null user or an id of 0 means nobody is logged in, so the list is emptied and paging
        // ended without a request.
        if (user == null || user.getId() == 0) {
            applyNews(true, null);
            return;
        }

        refreshList();
    }
}
