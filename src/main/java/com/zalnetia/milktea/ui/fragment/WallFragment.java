package com.zalnetia.milktea.ui.fragment;

import a.a.b.b_2;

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

import com.a.a.a.k;
import com.a.a.a.m;
import com.c.a.i.e_2;
import com.c.b.a.c_2;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zalnetia.milktea.common.UserNavigator;
import com.zalnetia.milktea.common.account.UserSession;
import com.zalnetia.milktea.common.util.ClickFilter;
import com.zalnetia.milktea.common.net.converter.GsonConverter;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.WallItem;
import com.zalnetia.milktea.common.net.response.ApiResponse;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.ui.adapter.WallAdapter;
import com.zalnetia.milktea.ui.fragment.base.MainParentFragment;
import com.zalnetia.milktea.ui.view.EditTextShaker;
import com.zalnetia.milktea.v2.R;

import java.util.List;

public class WallFragment extends MainParentFragment {

    private static final String TAG = WallFragment.class.getSimpleName();
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rv_walls)
    RecyclerView rvWalls;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.btn_wall)
    Button btnWall;

    private WallAdapter adapter;
    private int pageNum = 1;
    private int sortType = 0;

    public WallFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        fragmentTag = TAG;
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
        adapter.bindToRecyclerView(rvWalls);
        adapter.setOnLoadMoreListener(this::loadMore, rvWalls);
        adapter.setOnItemClickListener((adapter1, view, position) -> {});
        adapter.setOnItemChildClickListener((adapter, view, itemPosition) -> {
            switch (view.getId()) {
                case R.id.iv_avatar:
                case R.id.tv_nick_name:
                    WallItem wallItem = this.adapter.getItem(itemPosition);
                    UserNavigator.openUserInfo(mainActivity, wallItem.getUserId());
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
        if (!UserSession.isLogin()) {
            m.a("请先登录");
            swipeLayout.setRefreshing(false);
            adapter.setEnableLoadMore(true);
            return;
        }

        this.pageNum = 1;
        swipeLayout.setRefreshing(true);
        adapter.setEnableLoadMore(false);
        loadWalls(true);
    }

    private void loadMore() {
        this.pageNum = this.pageNum + 1;
        loadWalls(false);
    }

    private void loadWalls(boolean refresh) {
        User user = UserSession.getUser();
        com.c.a.a_2.<ApiResponse<List<WallItem>>>b("http://api.example/webservice/wall/list")
                .<ApiResponse<List<WallItem>>>params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("pageNum", this.pageNum)
                .params("sort", this.sortType)
                .cacheKey("walls_" + user.getId() + "_" + this.sortType)
                .cacheMode(refresh ? com.c.a.b.b_2.FIRST_CACHE_THEN_REQUEST : com.c.a.b.b_2.NO_CACHE)
                .converter(new GsonConverter<ApiResponse<List<WallItem>>>(
                        new com.google.gson.c.a_2<ApiResponse<List<WallItem>>>() {
                        }.b()))
                .adapt(new c_2<>())
                .b(a.a.g.a_2.a())
                .a(a.a.a.b.a_2.a())
                .b(new ResultObserver<e_2<ApiResponse<List<WallItem>>>>() {

                    @Override
                    public void onSubscribe(b_2 d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(e_2<ApiResponse<List<WallItem>>> responseE) {
                        if (!responseE.h()) {
                            super.onNext(responseE);
                        }
                        // 参数错误，加载更多报错
                        if (!responseE.h() && responseE.d().code == ResultCode.PARAM_IS_INVALID.code().intValue()) {
                            adapter.loadMoreFail();
                        }
                        // 系统内部错误，加载更多报错
                        if (!responseE.h() && responseE.d().code == ResultCode.SYSTEM_INNER_ERROR.code().intValue()) {
                            adapter.loadMoreFail();
                        }
                        // 调用成功，返回了结果
                        if (responseE.d().code == ResultCode.SUCCESS.code().intValue()) {
                            applyWalls(refresh, responseE.d().data);
                        }
                        // 刷新完毕
                        if (!responseE.h() && refresh) {
                            swipeLayout.setRefreshing(false);
                            adapter.setEnableLoadMore(true);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);

                        swipeLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                        adapter.loadMoreFail();
                    }
                });
    }

    private void applyWalls(boolean refresh, List<WallItem> wallItems) {
        int fetch = wallItems == null ? 0 : wallItems.size();
        if (refresh) {
            adapter.setNewData(wallItems);
        } else {
            if (fetch > 0) {
                adapter.addData(wallItems);
            }
        }
        if (fetch < 10) {
            // 最后一页了
            adapter.loadMoreEnd(refresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();

        refreshList();
    }

    @OnClick({R.id.btn_wall})
    public void onClick(View view) {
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
        if (!UserSession.isLogin()) {
            m.a("请先登录");
            return;
        }

        if (k.a(etContent.getText())) {
            EditTextShaker.shake(etContent);
            return;
        }

        User user = UserSession.getUser();
        com.c.a.a_2.<ApiResponse<WallItem>>b("http://api.example/webservice/wall/add")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("wall.content", etContent.getText().toString())
                .converter(new GsonConverter<ApiResponse<WallItem>>(
                        new com.google.gson.c.a_2<ApiResponse<WallItem>>() {
                        }.b()))
                .adapt(new com.c.b.a.b_2<>())
                .b(a.a.g.a_2.a())
                .a(a.a.a.b.a_2.a())
                .b(new ResultObserver<ApiResponse<WallItem>>() {
                    @Override
                    public void onSubscribe(b_2 d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ApiResponse<WallItem> wallItemResponse) {
                        super.onNext(wallItemResponse);
                        if (wallItemResponse.code == ResultCode.SUCCESS.code().intValue()) {
                            m.a("您的留言已提交");
                            etContent.setText("");
                        }
                    }
                });
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("onUserChanged")})
    public void onUserChanged(User user) {
        if (user == null || user.getId() == 0) {
            applyWalls(true, null);
            return;
        }
        refreshList();
    }
}
