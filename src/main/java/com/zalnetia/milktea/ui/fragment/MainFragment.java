/*
 * Shows a paged, sortable list of milk teas for the logged-in user, with pull-to-refresh,
 * load-more and a header of sort radio buttons. A refresh resets pageNum to 1 and asks for the
 * cached list first. A load-more increments pageNum and skips the cache. Both go through
 * requestMilkTeas, whose observer feeds updateList and undoes the page increment when a load-more
 * fails. pageNum and sortOrder are the shared state every request reads, and bus events tagged
 * onUserChanged clear the list on logout or reload it for a new user.
 */
package com.zalnetia.milktea.ui.fragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zalnetia.milktea.model.MilkTea;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.adapter.MilkTeaAdapter;
import com.zalnetia.milktea.ui.fragment.base.MainParentFragment;
import com.zalnetia.milktea.util.UserNavigator;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.v2.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Implements the checked-change listener itself, so the four sort radio buttons in the header all
 * report to onCheckedChanged.
 */
public class MainFragment extends MainParentFragment implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = MainFragment.class.getSimpleName();
    private MilkTeaAdapter adapter;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rv_milk_teas)
    RecyclerView rvMilkTeas;
    /**
     * Page being requested: 1 after a refresh, incremented before each load-more and decremented
     * again when that request fails, so a retry asks for the same page.
     */
    private int pageNum = 1;
    /**
     * Sort value sent to the server and part of the cache key; only onCheckedChanged changes it,
     * to 0, 1, 2 or 4.
     */
    private int sortOrder = 0;

    /**
     * 获取奶茶列表.
     */
    private void requestMilkTeas(final boolean isRefresh) {
        User user = UserSession.getUser();
        // The cache key combines user id and sortOrder, so each user and sort keeps its own cached
        // list. Refreshes use FIRST_CACHE_THEN_REQUEST, so onNext can run twice, first with the
        // cached response and then with the network one. Load-more pages use NO_CACHE and are
        // never read from cache.
        OkGo.<LzyResponse<List<MilkTea>>>post("https://api.example/webservice/milkTea/list")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("pageNum", pageNum)
                .params("sort", sortOrder)
                .cacheKey("milkTeas_" + user.getId() + "_" + sortOrder)
                .cacheMode(isRefresh? CacheMode.FIRST_CACHE_THEN_REQUEST: CacheMode.NO_CACHE)
                .converter(new GsonConverter<LzyResponse<List<MilkTea>>>(new TypeToken<LzyResponse<List<MilkTea>>>() {}.getType()))
                .adapt(new ObservableResponse<LzyResponse<List<MilkTea>>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Response<LzyResponse<List<MilkTea>>>>() {
                    @Override
                    public void onNext(Response<LzyResponse<List<MilkTea>>> response) {
                        // Only network responses reach the base observer's onNext; a cached
                        // response is used just to fill the list.
                        if (!response.isFromCache()) {
                            super.onNext(response);
                        }
                        // An invalid-parameter code from the network marks the load-more as
                        // failed. For a load-more it also steps pageNum back, e.g. a failed
                        // request for page 3 leaves pageNum at 2.
                        if (!response.isFromCache() && response.body().code == ResultCode.PARAM_IS_INVALID.code()) {
                            adapter.loadMoreFail();
                            if (!isRefresh) pageNum--;
                        }
                        // The system inner-error code gets the same handling as the
                        // invalid-parameter code above.
                        if (!response.isFromCache() && response.body().code == ResultCode.SYSTEM_INNER_ERROR.code()) {
                            adapter.loadMoreFail();
                            if (!isRefresh) pageNum--;
                        }
                        // Success from either cache or network fills the list, so a refresh first
                        // shows cached rows and then replaces them with fresh ones.
                        if (response.body().code == ResultCode.SUCCESS.code()) {
                            updateList(isRefresh, response.body().data);
                        }
                        // Spinner and load-more stay in their refresh state until the network
                        // answer arrives; a cached response alone leaves them untouched.
                        if (!response.isFromCache() && isRefresh) {
                            swipeLayout.setRefreshing(false);
                            adapter.setEnableLoadMore(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure resets every UI state whatever the mode: the spinner stops,
                        // load-more is re-enabled and marked failed, and a load-more's page
                        // increment is undone.
                        super.onError(e);
                        swipeLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                        adapter.loadMoreFail();
                        if (!isRefresh) pageNum--;
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Hands the subscription to the parent's addDisposable so it is tracked
                        // with the fragment's other requests.
                        addDisposable(disposable);
                    }
                });
    }

    /**
     * 刷新页面.
     */
    private void updateList(boolean isRefresh, List milkTeas) {
        // null counts as an empty page, which is how onUserChanged clears the list.
        int size = milkTeas == null? 0: milkTeas.size();
        // A refresh replaces all rows, even with an empty list, while a load-more only appends
        // non-empty pages.
        if (isRefresh) {
            adapter.setNewData(milkTeas);
        } else if(size > 0) {
            adapter.addData(milkTeas);
        }
        // Fewer than 10 rows is taken as the last page. For example, 7 rows ends load-more, while
        // 10 rows completes it and lets the next scroll request pageNum + 1. Passing isRefresh
        // hides the end footer right after a refresh.
        if (size < 10) {
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * 刷新.
     */
    private void refresh() {
        // Without a session nothing is requested, so any spinner a pull started is stopped and
        // load-more re-enabled.
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            swipeLayout.setRefreshing(false);
            adapter.setEnableLoadMore(true);
            return;
        }
        // Paging is reset before the request so a refresh always fetches page 1. Load-more is
        // disabled so it can't run alongside the refresh; requestMilkTeas re-enables it once the
        // network answer arrives.
        pageNum = 1;
        swipeLayout.setRefreshing(true);
        adapter.setEnableLoadMore(false);
        requestMilkTeas(true);
    }

    /**
     * 加载下一页.
     */
    private void loadNextPage() {
        // Increments before requesting; requestMilkTeas undoes this if the page fails.
        pageNum++;
        requestMilkTeas(false);
    }

    /**
     * 当Fragment显示之后刷新奶茶列表.
     */
    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // The first load happens when the fragment first becomes visible, not when its view is
        // created.
        refresh();
    }

    /**
     * 设置TAG.
     */
    @Override
    public void onAttach(Context context) {
        // Assigned before super.onAttach, so logTag already holds this class name when the
        // parent's onAttach runs.
        super.logTag = TAG;
        super.onAttach(context);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A button losing its check returns early, so only the newly checked one changes sortOrder
        // and triggers a refresh; unknown ids return without refreshing.
        switch (buttonView.getId()) {
            case R.id.rb_order_by_create_datetime:
                if (!isChecked) {
                    return;
                }
                sortOrder = 0;
                break;
            case R.id.rb_order_by_favorites:
                if (!isChecked) {
                    return;
                }
                sortOrder = 1;
                break;
            case R.id.rb_order_by_ratings:
                if (!isChecked) {
                    return;
                }
                sortOrder = 2;
                break;
            case R.id.rb_order_by_comments:
                if (!isChecked) {
                    return;
                }
                // This button maps to 4, not 3; the value is sent to the server as is.
                sortOrder = 4;
                break;
            default:
                return;
        }
        // Because refresh resets pageNum to 1, the new sort starts from its first page and uses
        // its own cache key.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // swipeLayout and rvMilkTeas stay null until this bind runs, so it must come before the
        // setup below.
        ButterKnife.bind(this, view);
        //设置下拉刷新颜色
        swipeLayout.setColorSchemeResources(R.color.accent, R.color.primary, R.color.primary_dark);
        //设置下拉监听
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        //设置RecyclerView
        rvMilkTeas.setLayoutManager(new LinearLayoutManager(mainActivity));
        rvMilkTeas.addItemDecoration(new DividerItemDecoration(mainActivity, DividerItemDecoration.VERTICAL));
        // The adapter is created only here, so requestMilkTeas and updateList rely on onCreateView
        // having run.
        adapter = new MilkTeaAdapter(mainActivity);
        //设置加载更多
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Attached together with rvMilkTeas, so scrolling to the end of the list calls
                // loadNextPage.
                loadNextPage();
            }
        }, rvMilkTeas);
        //设置列表点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the fragment's adapter field, which the callback parameter of the
                // same name shadows.
                MilkTea milkTea = MainFragment.this.adapter.getItem(position);
                UserNavigator.openMilkTea(milkTea);
            }
        });
        //设置头部
        View header = inflater.inflate(R.layout.milktea_list_head, container, false);
        // The sort buttons live in the header layout, not the fragment layout, so they are looked
        // up on the header view rather than bound by ButterKnife.
        RadioButton rbOrderByCreateDatetime = header.findViewById(R.id.rb_order_by_create_datetime);
        RadioButton rbOrderByFavorites = header.findViewById(R.id.rb_order_by_favorites);
        RadioButton rbOrderByRatings = header.findViewById(R.id.rb_order_by_ratings);
        RadioButton rbOrderByComments = header.findViewById(R.id.rb_order_by_comments);
        rbOrderByCreateDatetime.setOnCheckedChangeListener(this);
        rbOrderByFavorites.setOnCheckedChangeListener(this);
        rbOrderByRatings.setOnCheckedChangeListener(this);
        rbOrderByComments.setOnCheckedChangeListener(this);
        adapter.setHeaderView(header);
        adapter.setHeaderViewAsFlow(true);
        //设置空
        adapter.setHeaderAndEmpty(true);
        // With setHeaderAndEmpty(true) above, the empty layout shows below the header, so the sort
        // buttons stay reachable when a sort or logout leaves no rows.
        adapter.setEmptyView(R.layout.milktea_list_empty);
        //设置适配器
        rvMilkTeas.setAdapter(adapter);
        return view;
    }

    /**
     * 用户变化时刷新或清空列表.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {@Tag("onUserChanged")}
    )
    public void onUserChanged(User user) {
        // A null user or id 0 means logged out, so the list is cleared through updateList(true,
        // null) instead of requested. Any other user triggers a refresh, which reads the new
        // session user.
        if (user == null || user.getId() == 0) {
            updateList(true, null);
            return;
        }
        refresh();
    }
}
