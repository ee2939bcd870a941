/*
 * Connects the fields of RatingFragment to views in its inflated layout by id, and forwards clicks
 * on the rating button to the fragment's onClick. The constructor runs when RatingFragment calls
 * ButterKnife.bind(this, view). unbind reverses it by clearing every field and removing the
 * button's listener.
 */
package com.zalnetia.milktea.ui.fragment.milktea;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnetia.milktea.v2.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingFragment_ViewBinding implements Unbinder {
  private RatingFragment target;

  /**
   * The button view is kept so that unbind can remove its click listener after the fragment's
   * field has been cleared.
   */
  private View btnRatingView;

  public RatingFragment_ViewBinding(final RatingFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required. A view that is missing from the layout, or has the wrong type,
    // fails here instead of leaving a null field.
    target.rbQuality = Utils.findRequiredViewAsType(source, R.id.rb_quality, "field 'rbQuality'", MaterialRatingBar.class);
    target.rbTaste = Utils.findRequiredViewAsType(source, R.id.rb_taste, "field 'rbTaste'", MaterialRatingBar.class);
    target.rbDifficulty = Utils.findRequiredViewAsType(source, R.id.rb_difficulty, "field 'rbDifficulty'", MaterialRatingBar.class);
    // A single lookup serves both the btnRating field and the click handler, so the descriptive
    // text names both.
    view = Utils.findRequiredView(source, R.id.btn_rating, "field 'btnRating' and method 'onClick'");
    target.btnRating = Utils.castView(view, R.id.btn_rating, "field 'btnRating'", Button.class);
    btnRatingView = view;
    // ButterKnife's debouncing listener filters rapid repeat clicks before ClickFilter in onClick
    // sees them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvQualityHint = Utils.findRequiredViewAsType(source, R.id.tv_quality_hint, "field 'tvQualityHint'", TextView.class);
    target.tvTasteHint = Utils.findRequiredViewAsType(source, R.id.tv_taste_hint, "field 'tvTasteHint'", TextView.class);
    target.tvDifficultyHint = Utils.findRequiredViewAsType(source, R.id.tv_difficulty_hint, "field 'tvDifficultyHint'", TextView.class);
    target.rbQualityAvg = Utils.findRequiredViewAsType(source, R.id.rb_quality_avg, "field 'rbQualityAvg'", MaterialRatingBar.class);
    target.rbTasteAvg = Utils.findRequiredViewAsType(source, R.id.rb_taste_avg, "field 'rbTasteAvg'", MaterialRatingBar.class);
    target.rbDifficultyAvg = Utils.findRequiredViewAsType(source, R.id.rb_difficulty_avg, "field 'rbDifficultyAvg'", MaterialRatingBar.class);
    target.tvQualityHintAvg = Utils.findRequiredViewAsType(source, R.id.tv_quality_hint_avg, "field 'tvQualityHintAvg'", TextView.class);
    target.tvTasteHintAvg = Utils.findRequiredViewAsType(source, R.id.tv_taste_hint_avg, "field 'tvTasteHintAvg'", TextView.class);
    target.tvDifficultyHintAvg = Utils.findRequiredViewAsType(source, R.id.tv_difficulty_hint_avg, "field 'tvDifficultyHintAvg'", TextView.class);
  }

  @Override
  public void unbind() {
    RatingFragment target = this.target;
    // A second call throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so that the check above catches a repeated call.
    this.target = null;

    target.rbQuality = null;
    target.rbTaste = null;
    target.rbDifficulty = null;
    target.btnRating = null;
    target.tvQualityHint = null;
    target.tvTasteHint = null;
    target.tvDifficultyHint = null;
    target.rbQualityAvg = null;
    target.rbTasteAvg = null;
    target.rbDifficultyAvg = null;
    target.tvQualityHintAvg = null;
    target.tvTasteHintAvg = null;
    target.tvDifficultyHintAvg = null;

    btnRatingView.setOnClickListener(null);
    btnRatingView = null;
  }
}
