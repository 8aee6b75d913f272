package com.torvarel.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * Row root of a single-choice ListView. The ListView checks this layout; it shows the checkable
 * background while checked and passes the state on to its Checkable children.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private boolean isChecked;
    private int checkableBackground = android.R.color.transparent;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Sets the background resource shown while the row is checked
    public void setCheckableBackground(int resId) {
        checkableBackground = resId;
        refreshBackground();
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
        refreshBackground();
        setChildrenChecked(this, checked);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }

    private void refreshBackground() {
        setBackgroundResource(isChecked ? checkableBackground : android.R.color.transparent);
    }

    private void setChildrenChecked(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setChildrenChecked((ViewGroup) child, checked);
            }
        }
    }
}
