/*
 * A search screen that shows saved keywords and queries milk teas page by page. Typing a keyword
 * and pressing the keyboard's search key stores it as a history row in the local database if it is
 * new, then starts a search. Tapping a stored row searches it again. Each search resets the shared
 * `pageNum` and `keyword` fields and posts them with the logged-in user's id and token. Scrolling
 * to the end asks for the next page. `updateList` then replaces or appends rows and decides
 * whether more pages may follow. The history panel and the result panel are swapped by visibility,
 * so only one shows at a time.
 */
package com.zalnetia.milktea.ui.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gturedi.views.StatefulLayout;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.zalnetia.milktea.App;
import com.zalnetia.milktea.model.MilkTea;
import com.zalnetia.milktea.model.SearchHistory;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.util.UserNavigator;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.ui.adapter.MilkTeaAdapter;
import com.zalnetia.milktea.ui.adapter.SearchHistoryAdapter;
import com.zalnetia.milktea.v2.R;
import com.xw.repo.XEditText;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {

    @BindView(R.id.et_keyword)
    XEditText etKeyword;
    @BindView(R.id.rv_histories)
    RecyclerView rvHistories;
    @BindView(R.id.stateful)
    StatefulLayout stateful;
    @BindView(R.id.rv_milk_teas)
    RecyclerView rvMilkTeas;
    @BindView(R.id.ll_histories)
    LinearLayout llHistories;
    @BindView(R.id.ll_milk_teas)
    LinearLayout llMilkTeas;

    private SearchHistoryAdapter historyAdapter;
    private MilkTeaAdapter milkTeaAdapter;

    /**
     * One-based page index sent with each request. `refresh` sets it back to 1, and `loadNextPage`
     * increments it before requesting. A failed next-page request decrements it again, so a retry
     * asks for the same page.
     */
    private int pageNum = 1;
    /**
     * Keyword of the current search, set only by `search`. Every later page request reuses it.
     */
    private String keyword;

    /**
     * Posts the current user, page and keyword. The network call runs on the io scheduler and
     * results arrive on the main thread. `refresh` tells whether the reply replaces the list or is
     * appended to it. `UserSession.getUser()` is used without a null check, so callers go through
     * `refresh`, which returns early when no one is logged in.
     */
    private void requestResults(final boolean refresh) {
        final User user = UserSession.getUser();
        OkGo.<LzyResponse<List<MilkTea>>>post("https://app.example/webservice/milkTea/listByKeyword")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("pageNum", pageNum)
                .params("keyword", keyword)
                .converter(new GsonConverter<LzyResponse<List<MilkTea>>>(new TypeToken<LzyResponse<List<MilkTea>>>() {
                }.getType()))
                .adapt(new ObservableBody<LzyResponse<List<MilkTea>>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<LzyResponse<List<MilkTea>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registered with the activity so the request can be disposed together
                        // with the screen's other subscriptions.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(LzyResponse<List<MilkTea>> response) {
                        super.onNext(response);
                        // Either of these two error codes is treated like a network failure. The
                        // loading state is dropped, the footer shows load-more failure, and a
                        // next-page index is rolled back. Any other non-success code changes
                        // nothing here.
                        if (response.code == ResultCode.PARAM_IS_INVALID.code()
                                || response.code == ResultCode.SYSTEM_INNER_ERROR.code()) {
                            stateful.showContent();
                            milkTeaAdapter.loadMoreFail();
                            // A failed refresh keeps page 1, since there is nothing to roll back.
                            if (!refresh) pageNum--;
                        } else if (response.code == ResultCode.SUCCESS.code()) {
                            stateful.showContent();
                            updateList(refresh, response.data);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Same recovery as the error-code branch. For example, if page 3 fails,
                        // `pageNum` returns to 2 and the next load-more asks for 3 again.
                        super.onError(error);
                        stateful.showContent();
                        milkTeaAdapter.loadMoreFail();
                        if (!refresh) pageNum--;
                    }
                });
    }

    /**
     * Null data counts as size 0. A refresh always replaces the list, even with null, which
     * empties it and lets the adapter show its empty view. An append adds rows only when there are
     * some.
     */
    private void updateList(boolean isRefresh, List<MilkTea> data) {
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            milkTeaAdapter.setNewData(data);
        } else {
            if (size > 0) {
                milkTeaAdapter.addData(data);
            }
        }

        // Any page shorter than 10 rows is taken as the last one. Seven rows end load-more, while
        // exactly 10 keep it enabled, and the following page may then come back empty and end it.
        // The `isRefresh` flag passed on decides whether the end footer is hidden.
        if (size < 10) {
            milkTeaAdapter.loadMoreEnd(isRefresh);
        } else {
            milkTeaAdapter.loadMoreComplete();
        }
    }

    /**
     * Restarts at page 1. Without a logged-in user it only shows a toast and sends nothing.
     */
    private void refresh() {
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            return;
        }
        pageNum = 1;
        requestResults(true);
    }

    /**
     * Increments the page before requesting, which is why the failure paths decrement it.
     */
    private void loadNextPage() {
        pageNum++;
        requestResults(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        // The toolbar's navigation icon behaves like the system back key.
        setupToolbar("搜索").setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        etKeyword.setOnEditorActionListener(this);
        // Only `afterTextChanged` does work. Clearing the field brings the history panel back and
        // hides the results, so emptying the text returns to the starting view.
        etKeyword.setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtils.isEmpty(etKeyword.getText().toString())) {
                    llHistories.setVisibility(View.VISIBLE);
                    llMilkTeas.setVisibility(View.GONE);
                }
            }
        });

        // setup histories
        rvHistories.setLayoutManager(new LinearLayoutManager(this));
        rvHistories.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        historyAdapter = new SearchHistoryAdapter(this);
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Picking a stored keyword fills the field and searches at once. `saveHistory` is
                // not called because the row already exists.
                String keyword = ((SearchHistory) adapter.getItem(position)).getKeyword();
                etKeyword.setText(keyword);
                search(keyword);
            }
        });
        historyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // Only the row's remove button is handled; other child clicks are ignored.
                    case R.id.btn_remove:
                        removeHistory(position);
                        break;
                }
            }
        });
        rvHistories.setAdapter(historyAdapter);

        // setup milk teas
        rvMilkTeas.setLayoutManager(new LinearLayoutManager(this));
        rvMilkTeas.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        milkTeaAdapter = new MilkTeaAdapter(this);
        // The adapter calls this when the list is scrolled to its load-more footer, passing
        // `rvMilkTeas` so it can track scrolling.
        milkTeaAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, rvMilkTeas);
        milkTeaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MilkTea milkTea = milkTeaAdapter.getItem(position);
                UserNavigator.openMilkTea(milkTea);
            }
        });
        // Shown when the adapter holds no rows, for example after a refresh returns nothing.
        milkTeaAdapter.setEmptyView(R.layout.milktea_list_empty);
        rvMilkTeas.setAdapter(milkTeaAdapter);

        // Fills the history panel at start-up, or hides it when the table is empty.
        refreshHistories();
    }


    /**
     * Reloads every stored keyword, newest first, by descending id. An empty result hides the
     * whole history panel. In that case the adapter keeps its old rows, but they are not visible.
     */
    void refreshHistories() {
        ArrayList<SearchHistory> histories =
                App.liteOrm
                        .query(new QueryBuilder<>(SearchHistory.class).appendOrderDescBy("id"));
        if (histories == null || histories.size() == 0) {
            llHistories.setVisibility(View.GONE);
        } else {
            llHistories.setVisibility(View.VISIBLE);
            historyAdapter.setNewData(histories);
        }
    }

    /**
     * Deletes every stored row with the tapped keyword. `saveHistory` keeps keywords unique, so
     * this is normally one row. The row is dropped from the adapter's list and the table is then
     * reloaded, so the screen matches the database.
     */
    void removeHistory(int position) {
        SearchHistory savedHistory = historyAdapter.getItem(position);
        String keyword = savedHistory.getKeyword();
        App.liteOrm.delete(new WhereBuilder(SearchHistory.class).where("keyword = ?", keyword));
        historyAdapter.getData().remove(position);
        refreshHistories();
    }

    /**
     * Inserts only when no row with the same keyword exists, so repeated searches do not add
     * duplicates. The panel is reloaded only after an insert.
     */
    void saveHistory(String keyword) {
        List<SearchHistory> savedHistories = App.liteOrm
                .query(new QueryBuilder<>(SearchHistory.class).where("keyword = ?", keyword));
        if (savedHistories == null || savedHistories.size() <= 0) {
            App.liteOrm.insert(new SearchHistory(keyword));
            refreshHistories();
        }
    }

    /**
     * Clears old results first, so the previous search's rows do not show under the loading state.
     * It then shows the result panel and a loading view until the first page answers.
     */
    void search(String keyword) {
        this.keyword = keyword;
        milkTeaAdapter.setNewData(null);
        llHistories.setVisibility(View.GONE);
        llMilkTeas.setVisibility(View.VISIBLE);
        stateful.showLoading("加载中...");
        refresh();
    }

    /**
     * Reacts only to the keyboard's search action. Input is trimmed, so "  latte " is stored and
     * searched as "latte". A blank entry just hides the keyboard.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = textView.getText().toString().trim();
            KeyboardUtils.hideSoftInput(this);
            if (!StringUtils.isEmpty(keyword)) {
                saveHistory(keyword);
                search(keyword);
                // Returning true marks the action as handled. Returning false lets the default
                // editor behaviour run.
                return true;
            }
        }
        return false;
    }
}
