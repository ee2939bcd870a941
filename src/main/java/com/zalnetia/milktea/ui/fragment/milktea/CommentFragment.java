/*
 * Shows a paged, pull-to-refresh list of comments for the milk tea open in DetailActivity, and
 * lets a logged-in user post a new one. The first refresh runs when the tab first becomes visible,
 * and later ones come from the swipe gesture or an onMilkTeaChanged bus event. refresh and
 * loadMore both go through loadComments, which posts the page request and passes successful lists
 * to showComments. pageNum is the shared page cursor: load-more advances it and failures roll it
 * back. The views bound in onCreateView must exist before any of this runs.
 */
package com.zalnetia.milktea.ui.fragment.milktea;

import android.content.Context;
import android.os.Bundle;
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
import com.lzy.okrx2.adapter.ObservableResponse;
import com.lzy.okrx2.adapter.ObservableBody;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zalnetia.milktea.model.Comment;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.adapter.CommentAdapter;
import com.zalnetia.milktea.ui.fragment.base.DetailParentFragment;
import com.zalnetia.milktea.ui.view.EditTextShaker;
import com.zalnetia.milktea.util.UserNavigator;
import com.zalnetia.milktea.util.click.ClickFilter;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.v2.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class CommentFragment extends DetailParentFragment {

    private static final String TAG = "CommentFragment";

    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rv_comments)
    RecyclerView        rvComments;
    @BindView(R.id.et_content)
    EditText            etContent;
    @BindView(R.id.btn_comment)
    Button              btnComment;

    /**
     * 1-based page sent with each list request; refresh resets it to 1, and loadMore raises it
     * before the request goes out.
     */
    private int           pageNum = 1;
    /**
     * Sent as the sort parameter and used in the cache key; nothing in this class changes it from
     * 0.
     */
    private int           sort    = 0;
    private CommentAdapter adapter;

    /**
     * On a refresh (isRefresh) a cached copy may be used first, and results replace the
     * list instead of appending. Callers need a logged-in user, since the user and token are
     * dereferenced directly.
     */
    private void loadComments(final boolean isRefresh) {
        User user = UserSession.getUser();
        // The cache key holds the milk tea id and sort but not pageNum, because caching is only
        // turned on for refreshes, where pageNum is 1; for milk tea 7 and sort 0 the key is
        // comments_7_0. ObservableResponse keeps the whole Response so that isFromCache can be
        // checked below.
        OkGo.<LzyResponse<List<Comment>>>post("https://api.example/webservice/comment/list")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("milkTea.id", detailActivity.getMilkTeaId())
                .params("pageNum", pageNum)
                .params("sort", sort)
                .cacheKey("comments_" + detailActivity.getMilkTeaId() + "_" + sort)
                .cacheMode(isRefresh ? CacheMode.FIRST_CACHE_THEN_REQUEST : CacheMode.NO_CACHE)
                .converter(new GsonConverter<LzyResponse<List<Comment>>>(new TypeToken<LzyResponse<List<Comment>>>() {
                }.getType()))
                .adapt(new ObservableResponse<LzyResponse<List<Comment>>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Response<LzyResponse<List<Comment>>>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Response<LzyResponse<List<Comment>>> response) {
                        // cached responses are not handed to the base observer
                        if (!response.isFromCache()) {
                            super.onNext(response);
                        }
                        // Error codes mark the pending load-more as failed, but only for network
                        // responses.
                        if (!response.isFromCache() && response.body().code == ResultCode.PARAM_IS_INVALID.code()) {
                            adapter.loadMoreFail();
                            // Only a load-more moved pageNum, so only a load-more steps it back. A
                            // failed request for page 3 returns pageNum to 2, and the next
                            // load-more asks for page 3 again.
                            if (!isRefresh) pageNum--;
                        }
                        // SYSTEM_INNER_ERROR gets the same handling as PARAM_IS_INVALID.
                        if (!response.isFromCache() && response.body().code == ResultCode.SYSTEM_INNER_ERROR.code()) {
                            adapter.loadMoreFail();
                            if (!isRefresh) pageNum--;
                        }
                        // SUCCESS is checked for cached responses too. A refresh can therefore
                        // deliver more than one list, and each later one replaces the earlier.
                        if (response.body().code == ResultCode.SUCCESS.code()) {
                            showComments(isRefresh, response.body().data);
                        }
                        // The spinner stops and load-more is re-enabled only on a refresh response
                        // from the network. A cached response leaves the refresh running.
                        if (!response.isFromCache() && isRefresh) {
                            swipeLayout.setRefreshing(false);
                            adapter.setEnableLoadMore(true);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Unlike onNext, an error always stops the spinner and re-enables
                        // load-more, whichever kind of load failed; pageNum is still stepped back
                        // only for a load-more.
                        super.onError(throwable);
                        swipeLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                        adapter.loadMoreFail();
                        if (!isRefresh) pageNum--;
                    }
                });
    }

    /**
     * A refresh replaces the adapter data and a load-more appends to it; the page size of 10 then
     * decides whether the adapter may ask for another page.
     */
    private void showComments(boolean isRefresh, List comments) {
        // A null list counts as empty.
        int size = comments == null ? 0 : comments.size();
        if (isRefresh) {
            adapter.setNewData(comments);
        } else {
            // An empty load-more page adds nothing but still ends load-more below.
            if (size > 0) {
                adapter.addData(comments);
            }
        }
        // fewer than a full page means there is nothing more to load
        if (size < 10) {
            // With BaseQuickAdapter, loadMoreEnd(true) hides the load-more footer and false shows
            // the end-of-list footer. A refresh with 4 comments hides the footer, and a load-more
            // page with 4 shows the end. A page of exactly 10 takes the else branch, so one more
            // request is made even if it comes back empty.
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

    private void refresh() {
        // A swipe has already started the spinner by the time this runs, so the logged-out path
        // stops it and restores load-more before returning.
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            swipeLayout.setRefreshing(false);
            adapter.setEnableLoadMore(true);
            return;
        }

        pageNum = 1;
        swipeLayout.setRefreshing(true);
        // Load-more stays off while the refresh is in flight, so a page-2 request can't overlap
        // the reload of page 1. loadComments switches it back on when the network response or an
        // error arrives.
        adapter.setEnableLoadMore(false);
        loadComments(true);
    }

    private void loadMore() {
        // pageNum advances before the request; a failed load-more steps it back for the retry.
        pageNum += 1;
        loadComments(false);
    }

    private void submitComment() {
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            return;
        }

        if (StringUtils.isEmpty(etContent.getText())) {
            EditTextShaker.shake(etContent);
            return;
        }

        User user = UserSession.getUser();
        // ObservableBody passes the observer only the parsed body, and no cache mode is set for
        // this request.
        OkGo.<LzyResponse<Comment>>post("https://api.example/webservice/comment/add")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("comment.milkTeaId", detailActivity.getMilkTeaId())
                .params("comment.content", etContent.getText().toString())
                .converter(new GsonConverter<LzyResponse<Comment>>(new TypeToken<LzyResponse<Comment>>() {
                }.getType()))
                .adapt(new ObservableBody<LzyResponse<Comment>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<LzyResponse<Comment>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(LzyResponse<Comment> response) {
                        super.onNext(response);
                        // On success only the input is cleared and a toast is shown; the comment
                        // list is not reloaded here.
                        if (response.code == ResultCode.SUCCESS.code()) {
                            ToastUtils.showShort("您的评论已提交");
                            etContent.setText("");
                        }
                    }
                });
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();

        // The first page is loaded lazily, when this tab is first shown rather than when the
        // fragment is created.
        refresh();
    }

    @Override
    public void onAttach(Context context) {
        // logTag is set before super.onAttach so the tag is already in place when the parent's
        // attach code runs.
        logTag = TAG;
        super.onAttach(context);
    }

    @OnClick({R.id.btn_comment})
    public void onClick(View view) {
        // Clicks that ClickFilter.isFastClick reports for this view id are dropped, so a double
        // tap doesn't post the comment twice.
        if (ClickFilter.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_comment:
                submitComment();
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the parent is discarded, and this layout is inflated in its place.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_comment, container, false);

        // Binding must come before any use of swipeLayout, rvComments or etContent below.
        ButterKnife.bind(this, view);

        swipeLayout.setColorSchemeResources(R.color.accent, R.color.primary, R.color.primary_dark);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });

        rvComments.setLayoutManager(new LinearLayoutManager(getContext()));
        rvComments.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        adapter = new CommentAdapter(getContext());
        adapter.bindToRecyclerView(rvComments);
        // Registers loadMore against rvComments as the list whose scrolling drives load-more
        // requests.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, rvComments);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The avatar and the nickname both open the comment author's profile, taken from
                // the adapter's item at this position. The listener's adapter parameter shadows
                // the field, hence CommentFragment.this.adapter.
                switch (view.getId()) {
                    case R.id.iv_avatar:
                    case R.id.tv_nick_name:
                        Comment comment = CommentFragment.this.adapter.getItem(position);
                        UserNavigator.openUser(detailActivity, comment.getUserId());
                        break;
                }
            }
        });

        // Shown when the adapter has no rows, for example after a refresh that returned null or
        // empty data.
        adapter.setEmptyView(R.layout.milktea_list_empty);

        rvComments.setAdapter(adapter);

        return view;
    }

    /**
     * Runs on the main thread for bus events tagged onMilkTeaChanged. The id payload is not read,
     * because loadComments takes the current id from detailActivity.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("onMilkTeaChanged")
            }
    )
    public void onMilkTeaChanged(Integer milkTeaId) {
        refresh();
    }
}
