/*
 * Builds a settings row from layout_preference: a left icon and title, plus an optional right icon
 * and right text, all set from XML attributes. The constructor first inflates the layout and reads
 * the attributes, then looks up the child views and applies the values, so the two steps must stay
 * in that order. Clicks on the inner layout are forwarded to this view.
 */
package com.zalnetia.milktea.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.zalnetia.milktea.v2.R;

public class PreferenceItemView extends LinearLayout {

    private ImageView icon;
    private int iconRes;
    private TextView title;
    private String titleText;

    private ImageView rightIcon;
    private int rightIconRes;
    private TextView rightTitle;
    private String rightText;
    private int rightGravity;

    private String tag = PreferenceItemView.class.getSimpleName();

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // readAttributes inflates the children that bindViews then finds; swapping the two calls
        // would leave findViewById returning null.
        readAttributes(context, attrs);

        bindViews(context);
    }

    private void bindViews(Context context) {
        LinearLayout mainLayout = findViewById(R.id.ll_main);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding the inner layout's click to performClick makes a click listener set
                // on this view fire.
                performClick();
            }
        });

        icon = findViewById(R.id.iv_icon);
        // -1 is the default from readAttributes and means no icon attribute was given, so the icon
        // is hidden.
        if (iconRes == -1) {
            icon.setVisibility(GONE);
        } else {
            icon.setBackgroundResource(iconRes);
        }

        title = findViewById(R.id.tv_title);
        title.setText(titleText);

        rightIcon = findViewById(R.id.iv_right_icon);
        if (rightIconRes == -1) {
            rightIcon.setVisibility(GONE);
        } else {
            rightIcon.setBackgroundResource(rightIconRes);
        }

        rightTitle = findViewById(R.id.tv_right_title);
        // The right text starts hidden when rightText is empty; setRightText shows it again.
        if (StringUtils.isEmpty(rightText)) {
            rightTitle.setVisibility(GONE);
        } else {
            rightTitle.setText(rightText);
        }
        rightTitle.setGravity(rightGravity);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_preference, this);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        iconRes = array.getResourceId(R.styleable.PreferenceItemView_itemIcon, -1);
        titleText = array.getString(R.styleable.PreferenceItemView_itemTitle);

        rightIconRes = array.getResourceId(R.styleable.PreferenceItemView_itemRightIcon, -1);
        rightText = array.getString(R.styleable.PreferenceItemView_itemRightText);
        // Gravity defaults to END, so the right text is end-aligned unless the attribute says
        // otherwise.
        rightGravity = array.getInt(R.styleable.PreferenceItemView_itemRightGravity, Gravity.END);

        // recycle returns the TypedArray to the system; no value is read from array after this.
        array.recycle();
    }

    public CharSequence getRightText() {
        return rightTitle.getText();
    }

    public CharSequence getText() {
        return title.getText();
    }

    public void setRightText(String rightText) {
        rightTitle.setVisibility(VISIBLE);
        rightTitle.setText(rightText);
    }

    public void setText(String text) {
        title.setText(text);
    }
}
