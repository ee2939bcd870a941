/*
 * Shows a paged, pull-to-refresh list of wall messages for the logged-in user and lets them post a
 * new message from a text box. Listing follows one path: refreshList or loadMore sets pageNum,
 * loadWalls sends it with the user's id and token, and applyWalls replaces or appends rows and
 * ends paging on a short page. Tapping a row's avatar or nickname opens that author's user page,
 * and the post button goes through onClick to submitWall. The list first loads when the fragment
 * is first shown and loads again on every onUserChanged event.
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
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.lzy.okrx2.adapter.ObservableBody;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zalnetia.milktea.util.UserNavigator;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.util.click.ClickFilter;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.WallItem;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.ui.adapter.WallAdapter;
import com.zalnetia.milktea.ui.fragment.base.MainParentFragment;
import com.zalnetia.milktea.ui.view.EditTextShaker;
import com.zalnetia.milktea.v2.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WallFragment extends MainParentFragment {

    private static final String TAG = WallFragment.class.getSimpleName();
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rv_walls)
    RecyclerView rvWalls;
    /**
     * Text of the message to post; it is cleared only after the server accepts it.
     */
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.btn_wall)
    Button btnWall;

    private WallAdapter adapter;
    /**
     * Next page to ask for: reset to 1 by refreshList, raised by loadMore, and lowered again when
     * a load-more fails.
     */
    private int pageNum = 1;
    /**
     * Sent as the sort parameter and used in the cache key; it stays 0 here.
     */
    private int sortType = 0;

    public WallFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        // Set before super.onAttach so the base class already sees this class's tag during attach.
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
        View contentView = inflater.inflate(R.layout.fragment_wall, container, false);
        ButterKnife.bind(this, contentView);

        swipeLayout.setColorSchemeResources(R.color.accent, R.color.primary, R.color.primary_dark);
        swipeLayout.setOnRefreshListener(this::refreshList);
        rvWalls.setLayoutManager(new LinearLayoutManager(getContext()));
        rvWalls.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        adapter = new WallAdapter(getContext());
        // bindToRecyclerView attaches the adapter to rvWalls and keeps a reference to it; the
        // setAdapter call further down sets the same adapter again.
        adapter.bindToRecyclerView(rvWalls);
        adapter.setOnLoadMoreListener(this::loadMore, rvWalls);
        // Tapping a row itself does nothing; only the avatar and nickname react.
        adapter.setOnItemClickListener((adapter, view, position) -> {});
        adapter.setOnItemChildClickListener((adapter, view, itemPosition) -> {
            switch (view.getId()) {
                case R.id.iv_avatar:
                case R.id.tv_nick_name:
                    // Uses the field because the lambda's adapter parameter shadows it; the avatar
                    // and nickname both lead to the same author page.
                    WallItem wallItem = this.adapter.getItem(itemPosition);
                    UserNavigator.openUser(mainActivity, wallItem.getUserId());
                    break;
                default:
                    break;
            }
        });
        adapter.setEmptyView(R.layout.milktea_list_empty);
        rvWalls.setAdapter(adapter);

        return contentView;
    }

    private void refreshList() {
        // Without a login no request is possible, so the spinner is stopped and load-more
        // re-enabled before returning.
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            swipeLayout.setRefreshing(false);
            adapter.setEnableLoadMore(true);
            return;
        }

        this.pageNum = 1;
        swipeLayout.setRefreshing(true);
        // Load-more is disabled until the refresh reply arrives, so pageNum can't be raised in the
        // middle of a refresh.
        adapter.setEnableLoadMore(false);
        loadWalls(true);
    }

    private void loadMore() {
        // Raised before loadWalls runs; if page 4 fails, the failure branches set it back to 3, so
        // the next scroll retries page 4.
        this.pageNum = this.pageNum + 1;
        loadWalls(false);
    }

    private void loadWalls(boolean refresh) {
        User user = UserSession.getUser();
        // The cache key joins the user id and sort, so cached rows are reused only for the same
        // user and sort; a refresh shows the cache first and then asks the network, while
        // load-more never touches the cache.
        OkGo.<LzyResponse<List<WallItem>>>post("https://api.example/webservice/wall/list")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("pageNum", this.pageNum)
                .params("sort", this.sortType)
                .cacheKey("walls_" + user.getId() + "_" + this.sortType)
                .cacheMode(refresh ? CacheMode.FIRST_CACHE_THEN_REQUEST : CacheMode.NO_CACHE)
                .converter(new GsonConverter<LzyResponse<List<WallItem>>>(
                        new TypeToken<LzyResponse<List<WallItem>>>() {
                        }.getType()))
                .adapt(new ObservableResponse<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Response<LzyResponse<List<WallItem>>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription goes to addDisposable so it is kept with the fragment's
                        // other subscriptions.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Response<LzyResponse<List<WallItem>>> response) {
                        // A refresh may see a cached response before the network one, and only the
                        // network one gets the base handling and can report an error code.
                        if (!response.isFromCache()) {
                            super.onNext(response);
                        }
                        // 参数错误，加载更多报错
                        if (!response.isFromCache() && response.body().code == ResultCode.PARAM_IS_INVALID.code()) {
                            adapter.loadMoreFail();
                            // Only load-more raised pageNum, so only it is lowered; a failed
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
                            applyWalls(refresh, response.body().data);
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

                        // After an error, refreshing and load-more are reset whatever kind of load
                        // failed, and pageNum is stepped back only for a load-more.
                        swipeLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                        adapter.loadMoreFail();
                        if (!refresh) pageNum--;
                    }
                });
    }

    /**
     * Null counts as zero rows. A refresh replaces the list, and a load-more appends only
     * non-empty pages. A page of fewer than 10 rows is taken as the last: 4 rows ends paging,
     * while a full 10 keeps it on and the next page may then come back empty and end it. The
     * refresh flag tells loadMoreEnd to hide the end footer after a refresh.
     */
    private void applyWalls(boolean refresh, List<WallItem> wallItems) {
        int size = wallItems == null ? 0 : wallItems.size();
        if (refresh) {
            adapter.setNewData(wallItems);
        } else {
            if (size > 0) {
                adapter.addData(wallItems);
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

        // The first load runs when the fragment is first shown to the user, not when its view is
        // built.
        refreshList();
    }

    @OnClick({R.id.btn_wall})
    public void onClick(View view) {
        // ClickFilter drops a click on the same view id that comes too soon after the last one, so
        // a quick double tap doesn't post the message twice.
        if (ClickFilter.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_wall:
                submitWall();
                break;
            default:
                break;
        }
    }

    private void submitWall() {
        // Posting sends the user's id and token, so it needs a login.
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            return;
        }

        // Empty or null text shakes the box and sends nothing; text made only of spaces still
        // passes this check.
        if (StringUtils.isEmpty(etContent.getText())) {
            EditTextShaker.shake(etContent);
            return;
        }

        User user = UserSession.getUser();
        // ObservableBody hands onNext the parsed body directly, with no cache step; the new item
        // is not added to the list here.
        OkGo.<LzyResponse<WallItem>>post("https://api.example/webservice/wall/add")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("wall.content", etContent.getText().toString())
                .converter(new GsonConverter<LzyResponse<WallItem>>(
                        new TypeToken<LzyResponse<WallItem>>() {
                        }.getType()))
                .adapt(new ObservableBody<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<LzyResponse<WallItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LzyResponse<WallItem> wallItemResponse) {
                        // The base handling runs first; the box is cleared only on success, so on
                        // any other code the typed text stays for another try.
                        super.onNext(wallItemResponse);
                        if (wallItemResponse.code == ResultCode.SUCCESS.code()) {
                            ToastUtils.showShort("您的留言已提交");
                            etContent.setText("");
                        }
                    }
                });
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("onUserChanged")})
    public void onUserChanged(User user) {
        // A null user or an id of 0 means logged out, so the wall is emptied and paging ended
        // instead of making a request.
        if (user == null || user.getId() == 0) {
            applyWalls(true, null);
            return;
        }
        refreshList();
    }
}
