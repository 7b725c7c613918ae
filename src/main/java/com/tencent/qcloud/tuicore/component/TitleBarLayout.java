/*
 * Inflates a three-part title bar into this RelativeLayout and keeps references to its left and
 * right click groups, three text views and two icons. All three constructors run init, so the
 * child references are set however the view is created. By default the left group finishes the
 * hosting Activity. Callers can replace either group's click listener, set text by position, or
 * reach the child views through the getters to change text, icons or visibility.
 */
package com.tencent.qcloud.tuicore.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;

/**
 * 页面标题栏：左边返回图标和文字，中间标题，右边文字和图标；左边默认关闭所在页面
 */
public class TitleBarLayout extends RelativeLayout implements ITitleBarLayout {
    private LinearLayout leftGroup;
    private LinearLayout rightGroup;
    private TextView leftTitle;
    private TextView middleTitle;
    private TextView rightTitle;
    private ImageView leftIcon;
    private ImageView rightIcon;

    public TitleBarLayout(Context context) {
        super(context);
        init(context);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root adds the layout's views as children, so the
        // findViewById calls below search inside this view.
        inflate(context, R.layout.tuikit_title_bar, this);
        leftGroup = findViewById(R.id.tuikit_title_left_group);
        rightGroup = findViewById(R.id.tuikit_title_right_group);
        leftTitle = findViewById(R.id.tuikit_title_left_text);
        middleTitle = findViewById(R.id.tuikit_title_middle_text);
        rightTitle = findViewById(R.id.tuikit_title_right_text);
        leftIcon = findViewById(R.id.tuikit_title_left_icon);
        rightIcon = findViewById(R.id.tuikit_title_right_icon);
        leftGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the view's context is a wrapper rather than the Activity itself, this check
                // fails and the click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        // Replaces the default finish-on-click behaviour entirely.
        leftGroup.setOnClickListener(listener);
    }

    public void setOnRightClickListener(OnClickListener listener) {
        // The right group has no default listener, so it does nothing until this is called.
        rightGroup.setOnClickListener(listener);
    }

    @Override
    public void setTitle(String title, Position position) {
        // MIDDLE falls to the default branch. A null position throws NullPointerException, because
        // a switch on an enum reads its ordinal.
        switch (position) {
            case LEFT:
                leftTitle.setText(title);
                break;
            case RIGHT:
                rightTitle.setText(title);
                break;
            default:
                middleTitle.setText(title);
                break;
        }
    }

    public LinearLayout getLeftGroup() {
        return leftGroup;
    }

    public LinearLayout getRightGroup() {
        return rightGroup;
    }

    public TextView getLeftTitle() {
        return leftTitle;
    }

    public TextView getRightTitle() {
        return rightTitle;
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }
}
