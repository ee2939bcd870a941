/*
 * Shows a dialog where a logged-in user rates one milk tea on quality, taste and difficulty, next
 * to the averages of all users' ratings. onCreateView reads the MilkTea argument, binds the views,
 * hooks the three editable bars to onRatingChanged, locks them if a rating already exists and
 * starts the average request. The button runs onClick and then submitRating, which posts the three
 * values. On success it broadcasts the returned Rating on RxBus and closes. Both requests hand
 * their subscriptions to addDisposable from BaseDialogFragment and update views only on the main
 * thread.
 */
package com.zalnetia.milktea.ui.fragment.milktea;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.zalnetia.milktea.model.MilkTea;
import com.zalnetia.milktea.model.Rating;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.fragment.base.BaseDialogFragment;
import com.zalnetia.milktea.util.click.ClickFilter;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.v2.R;

import java.util.HashMap;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingFragment extends BaseDialogFragment
        implements MaterialRatingBar.OnRatingChangeListener {

    @BindView(R.id.rb_quality)
    MaterialRatingBar rbQuality;
    @BindView(R.id.rb_taste)
    MaterialRatingBar rbTaste;
    @BindView(R.id.rb_difficulty)
    MaterialRatingBar rbDifficulty;
    @BindView(R.id.btn_rating)
    Button btnRating;
    @BindView(R.id.tv_quality_hint)
    TextView tvQualityHint;
    @BindView(R.id.tv_taste_hint)
    TextView tvTasteHint;
    @BindView(R.id.tv_difficulty_hint)
    TextView tvDifficultyHint;
    @BindView(R.id.rb_quality_avg)
    MaterialRatingBar rbQualityAvg;
    @BindView(R.id.rb_taste_avg)
    MaterialRatingBar rbTasteAvg;
    @BindView(R.id.rb_difficulty_avg)
    MaterialRatingBar rbDifficultyAvg;
    @BindView(R.id.tv_quality_hint_avg)
    TextView tvQualityHintAvg;
    @BindView(R.id.tv_taste_hint_avg)
    TextView tvTasteHintAvg;
    @BindView(R.id.tv_difficulty_hint_avg)
    TextView tvDifficultyHintAvg;
    private MilkTea milkTea;
    /**
     * Hint text per star value for the quality bar. Keys are boxed floats, so a lookup matches
     * only the exact whole values 1f to 5f.
     */
    private HashMap<Float, String> qualityLabels = new HashMap<Float, String>() {{
        put(1f, "很差");
        put(2f, "差");
        put(3f, "一般");
        put(4f, "好");
        put(5f, "很好");
    }};
    private HashMap<Float, String> tasteLabels = new HashMap<Float, String>() {{
        put(1f, "很差");
        put(2f, "差");
        put(3f, "一般");
        put(4f, "好");
        put(5f, "很好");
    }};
    /**
     * The difficulty scale runs the other way from the other two, with 5 stars at the easy end.
     */
    private HashMap<Float, String> difficultyLabels = new HashMap<Float, String>() {{
        put(1f, "很难");
        put(2f, "难");
        put(3f, "一般");
        put(4f, "简单");
        put(5f, "很简单");
    }};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog is built, for the no-title style and
        // theme to take effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The caller must put a MilkTea under the key "milkTea". Without it the dialog closes at
        // once and no view is inflated.
        milkTea = (MilkTea) getArguments().getSerializable("milkTea");
        if (milkTea == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_rating, container, false);
        ButterKnife.bind(this, view);

        // All three editable bars share this fragment as listener, and onRatingChanged tells them
        // apart by view id.
        rbQuality.setOnRatingChangeListener(this);
        rbTaste.setOnRatingChangeListener(this);
        rbDifficulty.setOnRatingChangeListener(this);

        // applyRating must come after bind because it writes to the bound bars and button.
        applyRating(milkTea.getRating());
        // The average request starts on every open, so a logged-out user sees the login toast as
        // soon as the dialog appears.
        loadAverage();

        return view;
    }

    // An existing rating is shown read-only and cannot be submitted again
    private void applyRating(Rating rating) {
        // A null rating means the user has not rated this tea yet, so the bars stay editable and
        // the button stays enabled.
        if (rating == null)
            return;

        rbQuality.setRating(rating.getQuality());
        rbTaste.setRating(rating.getTaste());
        rbDifficulty.setRating(rating.getDifficulty());

        // Indicator mode makes the bars display-only, so the stored values cannot be changed.
        rbQuality.setIsIndicator(true);
        rbTaste.setIsIndicator(true);
        rbDifficulty.setIsIndicator(true);

        btnRating.setEnabled(false);
        btnRating.setText("已评分");
    }

    @Override
    public void onRatingChanged(MaterialRatingBar materialRatingBar, float rating) {
        TextView target = null;
        HashMap<Float, String> labels = null;
        // Picks the hint view and label map for the bar that changed. An unknown id leaves both
        // null and nothing is written.
        switch (materialRatingBar.getId()) {
            case R.id.rb_quality:
                target = tvQualityHint;
                labels = qualityLabels;
                break;
            case R.id.rb_taste:
                target = tvTasteHint;
                labels = tasteLabels;
                break;
            case R.id.rb_difficulty:
                target = tvDifficultyHint;
                labels = difficultyLabels;
                break;
        }
        if (target != null && labels != null)
            target.setText(labels.get(rating));

    }

    @OnClick(R.id.btn_rating)
    public void onClick(View view) {
        // Drops repeated taps on the same view id, on top of the debouncing listener that the
        // binding attaches.
        if (ClickFilter.isFastClick(view.getId()))
            return;

        switch (view.getId()) {
            case R.id.btn_rating:
                submitRating();
                break;
        }
    }

    private void submitRating() {
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            return;
        }
        // A partial rating is allowed. Only all three at zero is rejected, and any aspect left at
        // zero is sent as 0.
        if (rbQuality.getRating() == 0 &&
                rbTaste.getRating() == 0 &&
                rbDifficulty.getRating() == 0) {
            ToastUtils.showShort("请至少对一个方面进行评分");
            return;
        }

        User user = UserSession.getUser();

        // All three values are read from the bars at tap time and sent as floats, together with
        // the user id and token for the server to check.
        OkGo.<LzyResponse<Rating>>post("https://api.example/webservice/rating/add")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("rating.milkTeaId", milkTea.getId())
                .params("rating.quality", rbQuality.getRating())
                .params("rating.taste", rbTaste.getRating())
                .params("rating.difficulty", rbDifficulty.getRating())
                .converter(new GsonConverter<LzyResponse<Rating>>(new TypeToken<LzyResponse<Rating>>() {
                }.getType()))
                .adapt(new ObservableBody<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<LzyResponse<Rating>>() {
                    @Override
                    public void onNext(LzyResponse<Rating> response) {
                        super.onNext(response);

                        // Only a success code counts. Any other code gets no handling here beyond
                        // what ResultObserver.onNext does.
                        if (response.code == ResultCode.SUCCESS.code()) {
                            ToastUtils.showShort("评分已提交，谢谢");
                            // Listeners subscribed to the "onRatingChanged" tag receive the Rating
                            // the server returned. This happens before dismiss closes the dialog.
                            RxBus.get().post("onRatingChanged", response.data);
                            dismiss();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    /**
     * A null average resets every bar to zero and blanks every hint.
     */
    private void showAverage(Rating data) {
        if (data == null) {
            rbQualityAvg.setRating(0);
            rbTasteAvg.setRating(0);
            rbDifficultyAvg.setRating(0);
            tvQualityHintAvg.setText("");
            tvTasteHintAvg.setText("");
            tvDifficultyHintAvg.setText("");
            return;
        }
        rbQualityAvg.setRating(data.getQuality());
        rbTasteAvg.setRating(data.getTaste());
        rbDifficultyAvg.setRating(data.getDifficulty());

        // A zero average is shown as blank text instead of "0.0". Any other value is printed as
        // is, for example 3.5f becomes "3.5".
        tvQualityHintAvg.setText(data.getQuality() == 0 ? "" : String.valueOf(data.getQuality()));
        tvTasteHintAvg.setText(data.getTaste() == 0 ? "" : String.valueOf(data.getTaste()));
        tvDifficultyHintAvg.setText(data.getDifficulty() == 0 ? "" : String.valueOf(data.getDifficulty()));
    }

    private void loadAverage() {
        // Without a login no request is made, so the average bars keep whatever values the layout
        // gives them.
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            return;
        }

        User user = UserSession.getUser();

        OkGo.<LzyResponse<Rating>>post("https://api.example/webservice/rating/getAvg")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("rating.milkTeaId", milkTea.getId())
                .converter(new GsonConverter<LzyResponse<Rating>>(new TypeToken<LzyResponse<Rating>>() {
                }.getType()))
                .adapt(new ObservableBody<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<LzyResponse<Rating>>() {
                    @Override
                    public void onNext(LzyResponse<Rating> response) {
                        super.onNext(response);

                        if (response.code == ResultCode.SUCCESS.code()) {
                            // response.data may be null even on success, and showAverage handles
                            // that by clearing the bars and hints.
                            showAverage(response.data);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }
}
