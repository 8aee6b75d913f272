package com.torvarel.view.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * Check mark inside a CheckableRelativeLayout row. It takes neither focus nor clicks, so the list
 * row keeps the click and sets the checked state through its parent.
 */
public class SingleListCustomCheckBox extends AppCompatCheckBox {

    public SingleListCustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setClickable(false);
    }
}
