/*
 * Provides one shared shake animation for text fields; init must run before shake so that the
 * static animation exists.
 */
package com.zalnetia.milktea.ui.view;

import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * 文本框抖动
 */
public class EditTextShaker {
    /**
     * 抖动对象
     */
    private static Animation shakeAnimation;

    /**
     * 让平移动画往复循环的插值器
     */
    private static CycleInterpolator shakeInterpolator;

    /**
     * The constructor only fills the static fields, and each init call replaces them.
     * CycleInterpolator(8) maps time to sin(16πt), so the field swings between -10 and +10 pixels
     * eight times in 300 ms.
     */
    private EditTextShaker() {
        //使用TranslateAnimation水平移动文本框，由CycleInterpolator决定往复次数
        shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
        //设置动画周期
        shakeAnimation.setDuration(300);
        //循环样式
        shakeInterpolator = new CycleInterpolator(8);
        shakeAnimation.setInterpolator(shakeInterpolator);
    }

    //进行初始化
    public static void init() {
        new EditTextShaker();
    }

    /**
     * 开始动画
     *
     * @param editTexts 需要抖动的文本框
     */
    public static void shake(EditText... editTexts) {
        for (EditText editText : editTexts) {
            // Each field is made focusable and focused before it shakes.
            editText.setFocusable(true);
            editText.requestFocus();
            editText.startAnimation(shakeAnimation);
        }
    }
}
