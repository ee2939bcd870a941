/*
 * Shows one milk tea recipe on a detail screen and lets the viewer favorite it, rate it, open its
 * author's profile and, as its owner, delete it. Loading starts on first visibility: loadMilkTea
 * fetches the recipe cache-first, fills the views through updateViews, and after a network reply
 * also fetches the favorite and comment counts. The shared milkTea and favoriteCount fields hold
 * the latest state. The favorite, unfavorite and delete replies update that state, redraw the
 * views and rewrite the cached recipe under the same key that loadMilkTea reads. RxBus events
 * reload the recipe or apply a new rating.
 */
package com.zalnetia.milktea.ui.fragment.milktea;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.gturedi.views.StatefulLayout;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zalnetia.milktea.model.Count;
import com.zalnetia.milktea.model.Favorite;
import com.zalnetia.milktea.model.Material;
import com.zalnetia.milktea.model.MilkTea;
import com.zalnetia.milktea.model.Rating;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.fragment.base.DetailParentFragment;
import com.zalnetia.milktea.util.UserNavigator;
import com.zalnetia.milktea.util.helper.AppUtils;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.util.click.ClickFilter;
import com.zalnetia.milktea.v2.R;
import com.google.gson.reflect.TypeToken;
import com.hss01248.image.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DetailFragment extends DetailParentFragment {
    private static final String TAG = "DetailFragment";

    @BindView(R.id.stateful)
    StatefulLayout stateful;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_avatar)
    CircleImageView ivAvatar;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.tv_create_datetime)
    TextView tvCreateDatetime;
    @BindView(R.id.tv_materials)
    TextView tvMaterials;
    @BindView(R.id.tv_method)
    TextView tvMethod;
    @BindView(R.id.tv_attention)
    TextView tvAttention;
    @BindView(R.id.iv_photo_1)
    ImageView ivPhoto1;
    @BindView(R.id.tv_favorite)
    TextView tvFavorite;
    @BindView(R.id.tv_rating)
    TextView tvRating;

    /**
     * Null until the first successful getById reply; the click handlers and updateViews return
     * early while it is null.
     */
    private MilkTea milkTea;
    /**
     * Favorite total shown on tvFavorite. It starts at 0, moves by one on each successful add or
     * remove reply, and is replaced by the server count whenever loadFavoriteCount succeeds.
     */
    private int favoriteCount = 0;

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        loadMilkTea();
    }

    @Override
    public void onAttach(Context context) {
        // Assigned before the parent's onAttach runs, so the tag is already set while that runs.
        logTag = TAG;
        super.onAttach(context);
    }

    @OnClick({R.id.tv_favorite, R.id.iv_avatar, R.id.tv_nick_name, R.id.tv_rating})
    public void onClick(View v) {
        // Repeated taps on the same view id are dropped as ClickFilter judges them; the bound
        // listeners debounce as well.
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_avatar:
            case R.id.tv_nick_name:
                if (milkTea == null)
                    return;
                if (milkTea.getUser() == null)
                    return;
                UserNavigator.openUser(detailActivity, milkTea.getUser().getId());
                break;
            case R.id.tv_favorite:
                if (milkTea == null)
                    return;
                Favorite favorite = milkTea.getFavorite();
                // Whether a Favorite object is present decides the toggle. Null means not yet
                // favorited, so add; otherwise remove, which needs that object's id.
                if (favorite == null) {
                    addFavorite();
                } else {
                    removeFavorite();
                }
                break;
            case R.id.tv_rating:
                // Hands the recipe, as loaded so far, to the rating dialog through its arguments
                // bundle.
                RatingFragment ratingFragment = new RatingFragment();
                Bundle arguments = new Bundle();
                arguments.putSerializable("milkTea", milkTea);
                ratingFragment.setArguments(arguments);
                ratingFragment.show(detailActivity.getSupportFragmentManager(), "rating_fragment");
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_detail, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The delete item is shown only when the recipe is loaded, belongs to the session user and
        // is not marked deleted (deleted == 0). Before loading, the item keeps whatever state the
        // menu resource gives it.
        if (milkTea != null) {
            menu.findItem(R.id.action_delete).setVisible(UserSession.isCurrentUser(milkTea.getUserId()) && milkTea.getDeleted() == 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // Deletion always goes through a confirmation dialog first; the event is still passed
            // on to the parent.
            confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_detail, container, false);
        // Views must be bound before any loading code touches them; setHasOptionsMenu is what
        // makes onCreateOptionsMenu add the delete item.
        ButterKnife.bind(this, root);
        setHasOptionsMenu(true);
        return root;
    }

    @Subscribe(tags = {@Tag("onMilkTeaChanged")}, thread = EventThread.MAIN_THREAD)
    public void onMilkTeaChanged(Integer ignore) {
        loadMilkTea();
    }

    @Subscribe(tags = {@Tag("onRatingChanged")}, thread = EventThread.MAIN_THREAD)
    public void onRatingChanged(Rating rating) {
        // Also called from updateViews with the loaded rating, so one path draws both the initial
        // and the changed state. A null rating gives the not-rated icon and label.
        milkTea.setRating(rating);
        tvRating.setCompoundDrawablesWithIntrinsicBounds(null
                , detailActivity.getDrawable(rating == null ? R.drawable.ic_rating_no : R.drawable.ic_rating_yes)
                , null, null);
        tvRating.setText(rating == null ? "评分" : "已评分");
    }

    private void updateFavorite(Favorite favorite) {
        tvFavorite.setCompoundDrawablesWithIntrinsicBounds(null
                , detailActivity.getDrawable(favorite == null ? R.drawable.ic_favorite_no : R.drawable.ic_favorite_yes)
                , null, null);
        // Negative counts are shown as 0. For example, a count of 0 followed by a remove reply
        // gives -1, and the label still reads 0.
        tvFavorite.setText(String.valueOf(favoriteCount < 0 ? 0 : favoriteCount));
    }

    private void loadMilkTea() {
        // Without a session only a toast is shown, and the views keep their current state.
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            return;
        }
        stateful.showLoading("加载中...");
        User user = UserSession.getUser();
        // FIRST_CACHE_THEN_REQUEST can deliver two onNext calls: first the reply stored under
        // milkTea_<id>, if there is one, then the network reply. The favorite and delete handlers
        // rewrite this same key.
        OkGo.<LzyResponse<MilkTea>>post("https://api.recipes.example/webservice/milkTea/getById")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("milkTea.id", detailActivity.getMilkTeaId())
                .cacheKey("milkTea_" + detailActivity.getMilkTeaId())
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .converter(new GsonConverter<>(new TypeToken<LzyResponse<MilkTea>>() {
                }.getType()))
                .adapt(new ObservableResponse<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Response<LzyResponse<MilkTea>>>() {
                    @Override
                    public void onNext(Response<LzyResponse<MilkTea>> response) {
                        // cached responses only refresh the views, without the follow-up requests
                        if (!response.isFromCache())
                            super.onNext(response);
                        if (response.body().code == ResultCode.SUCCESS.code()) {
                            milkTea = response.body().data;
                            // Only a fresh network reply can close the screen for a recipe marked
                            // deleted (deleted == 1); the views are still filled below.
                            if (!response.isFromCache() && milkTea.getDeleted() == 1) {
                                ToastUtils.showShort("该配方已被删除");
                                detailActivity.finish();
                            }
                            stateful.showContent();
                            updateViews();
                            // Counts are fetched once per network reply, so a cache hit does not
                            // start them a second time.
                            if (!response.isFromCache()) {
                                loadFavoriteCount();
                                loadCommentCount();
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each subscription is handed to the parent's addDisposable.
                        addDisposable(d);
                    }
                });
    }

    private void updateViews() {
        // Nothing is drawn until both the recipe and its user are present.
        if (milkTea == null)
            return;
        if (milkTea.getUser() == null) {
            return;
        }
        // Re-runs onPrepareOptionsMenu so the delete item reflects the newly loaded owner and
        // deleted flag.
        detailActivity.invalidateOptionsMenu();
        UserSession.loadAvatar(detailActivity, ivAvatar, milkTea.getUser().getAvatar());
        tvNickName.setText(milkTea.getUser().getNickName());
        tvCreateDatetime.setText(milkTea.getCreateDatetime());
        tvName.setText(milkTea.getName());
        StringBuilder sb = new StringBuilder();
        List<Material> materials = milkTea.getMaterials();
        if (materials != null) {
            // Joins material names with newlines and puts none after the last one. An empty name
            // adds nothing but keeps its separator, so the names a, empty and b give a, a blank
            // line, then b.
            for (int i = 0; i < materials.size(); i++) {
                String name = materials.get(i).getName();
                if (!StringUtils.isEmpty(name)) {
                    sb.append(name);
                }
                if (i != materials.size() - 1)
                    sb.append("\n");
            }
        }
        tvMaterials.setText(sb.toString());
        ImageLoader.display(ivPhoto1, milkTea.getPhoto1());
        tvMethod.setText(milkTea.getMethod());
        // An empty attention text is replaced by a fixed placeholder string.
        tvAttention.setText(StringUtils.isEmpty(milkTea.getAttention()) ? "无" : milkTea.getAttention());
        updateFavorite(milkTea.getFavorite());
        // Reuses the rating event handler to draw the rating button from the loaded rating.
        onRatingChanged(milkTea.getRating());
    }

    private void addFavorite() {
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            return;
        }
        User user = UserSession.getUser();
        OkGo.<LzyResponse<Favorite>>post("https://api.recipes.example/webservice/favorite/add")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("favorite.milkTeaId", milkTea.getId())
                .converter(new GsonConverter<>(new TypeToken<LzyResponse<Favorite>>() {
                }.getType()))
                .adapt(new ObservableBody<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<LzyResponse<Favorite>>() {
                    @Override
                    public void onNext(LzyResponse<Favorite> response) {
                        super.onNext(response);
                        if (response.code == ResultCode.SUCCESS.code()) {
                            ToastUtils.showShort("已收藏");
                            Favorite favorite = response.data;
                            // Stores the returned Favorite so the next tap removes it, and raises
                            // the count. It then writes the changed recipe into the milkTea_<id>
                            // cache, so a later cache-first load shows the recipe as favorited.
                            milkTea.setFavorite(favorite);
                            favoriteCount++;
                            updateFavorite(favorite);
                            AppUtils.updateCache(milkTea, "milkTea_" + detailActivity.getMilkTeaId());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    private void removeFavorite() {
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            return;
        }
        User user = UserSession.getUser();
        OkGo.<LzyResponse<Favorite>>post("https://api.recipes.example/webservice/favorite/remove")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("favorite.id", milkTea.getFavorite().getId())
                .params("favorite.milkTeaId", milkTea.getId())
                .converter(new GsonConverter<>(new TypeToken<LzyResponse<Favorite>>() {
                }.getType()))
                .adapt(new ObservableBody<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<LzyResponse<Favorite>>() {
                    @Override
                    public void onNext(LzyResponse<Favorite> response) {
                        super.onNext(response);
                        if (response.code == ResultCode.SUCCESS.code()) {
                            ToastUtils.showShort("已取消收藏");
                            // Mirrors the add reply: it clears the Favorite, lowers the count,
                            // redraws the button and rewrites the cached recipe.
                            milkTea.setFavorite(null);
                            favoriteCount--;
                            updateFavorite(null);
                            AppUtils.updateCache(milkTea, "milkTea_" + detailActivity.getMilkTeaId());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    private void loadFavoriteCount() {
        // Called only after a network recipe reply, which loadMilkTea makes only while a session
        // exists.
        User user = UserSession.getUser();
        OkGo.<LzyResponse<Count>>post("https://api.recipes.example/webservice/favorite/count")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("milkTea.id", detailActivity.getMilkTeaId())
                .cacheKey("favorite_count_" + detailActivity.getMilkTeaId())
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .converter(new GsonConverter<>(new TypeToken<LzyResponse<Count>>() {
                }.getType()))
                .adapt(new ObservableResponse<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Response<LzyResponse<Count>>>() {
                    @Override
                    public void onNext(Response<LzyResponse<Count>> response) {
                        if (!response.isFromCache())
                            super.onNext(response);
                        if (response.body().code == ResultCode.SUCCESS.code()) {
                            favoriteCount = response.body().data.getCount();
                            // Redraws with the current favorite state, since only the count
                            // changed.
                            updateFavorite(milkTea.getFavorite());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    private void loadCommentCount() {
        User user = UserSession.getUser();
        OkGo.<LzyResponse<Count>>post("https://api.recipes.example/webservice/comment/count")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("milkTea.id", detailActivity.getMilkTeaId())
                .cacheKey("comment_count_" + detailActivity.getMilkTeaId())
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .converter(new GsonConverter<>(new TypeToken<LzyResponse<Count>>() {
                }.getType()))
                .adapt(new ObservableResponse<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Response<LzyResponse<Count>>>() {
                    @Override
                    public void onNext(Response<LzyResponse<Count>> response) {
                        if (!response.isFromCache())
                            super.onNext(response);
                        if (response.body().code == ResultCode.SUCCESS.code()) {
                            // The comment count is not shown in this fragment; it is posted under
                            // this tag for other subscribers.
                            RxBus.get().post("onMilkTeaCommentCountChanged", response.body().data);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    private void confirmDelete() {
        // Only the owner gets the dialog; anyone else returns silently. The negative button has no
        // listener and just closes the dialog.
        if (!UserSession.isCurrentUser(milkTea.getUserId())) {
            return;
        }
        new AlertDialog.Builder(detailActivity)
                .setMessage("请确认要删除此配方吗？")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteMilkTea();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    private void deleteMilkTea() {
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            return;
        }
        User user = UserSession.getUser();
        OkGo.<LzyResponse<MilkTea>>post("https://api.recipes.example/webservice/milkTea/delete")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("milkTea.id", milkTea.getId())
                .params("milkTea.userId", milkTea.getUserId())
                .converter(new GsonConverter<>(new TypeToken<LzyResponse<MilkTea>>() {
                }.getType()))
                .adapt(new ObservableBody<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<LzyResponse<MilkTea>>() {
                    @Override
                    public void onNext(LzyResponse<MilkTea> response) {
                        super.onNext(response);
                        if (response.code == ResultCode.SUCCESS.code()) {
                            ToastUtils.showShort("已删除");
                            // Writes the returned recipe into the milkTea_<id> cache before
                            // closing, so a later cache-first load does not show the old copy.
                            AppUtils.updateCache(response.data, "milkTea_" + detailActivity.getMilkTeaId());
                            detailActivity.finish();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }
}
