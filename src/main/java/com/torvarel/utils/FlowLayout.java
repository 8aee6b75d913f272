/*
 * Places visible children left to right and starts a new row when the next child would cross the
 * right padding edge. onMeasure measures the children, works out the wrapped height and stores a
 * single row pitch in lineHeight. onLayout repeats the same wrapping walk with that stored pitch,
 * so it relies on a measure pass having run first. Every row is as tall as the tallest child of
 * the whole layout plus its vertical spacing.
 */
package com.torvarel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a row is full. Each child's
 * LayoutParams give the space kept to its right and below it.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Row pitch from the last onMeasure, which onLayout uses to step each wrapped row down.
     */
    private int lineHeight;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With UNSPECIFIED width nothing wraps: all children share one row and the measured width
        // grows to fit them.
        final boolean unboundedWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        final int count = getChildCount();
        int lineHeight = 0;
        int maxLineWidth = 0;

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        int childHeightMeasureSpec;
        // Children may be as tall as an AT_MOST limit. For EXACTLY and UNSPECIFIED heights they
        // choose their own height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.measure(unboundedWidth
                                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                                : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        childHeightMeasureSpec);
                final int childw = child.getMeasuredWidth();
                // The maximum runs over all children, not over one row. Example: heights 20 and 30
                // with vertical spacing 1 give a pitch of 31 for every row.
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.verticalSpacing);

                // Wrap to the next line when the child does not fit
                if (!unboundedWidth && xpos > getPaddingLeft() && xpos + childw > getPaddingLeft() + width) {
                    // Checking xpos > paddingLeft leaves a row's first child in place even when it
                    // is wider than the row. Example: content width 100, no padding, widths 40,
                    // 40, 40 and spacing 1 give xpos 0, 41, 82. Since 82 + 40 = 122 > 100, the
                    // third child moves down.
                    xpos = getPaddingLeft();
                    ypos += lineHeight;
                }
                xpos += childw + lp.horizontalSpacing;
                // xpos already includes the left padding and the last child's trailing spacing, so
                // the unbounded measured width below only adds the right padding.
                maxLineWidth = Math.max(maxLineWidth, xpos);
            }
        }
        this.lineHeight = lineHeight;

        int measuredHeight;
        // Height is the last row's top plus one pitch and the bottom padding. AT_MOST caps it at
        // the given size, and EXACTLY takes the given size as is.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            measuredHeight = ypos + lineHeight + getPaddingBottom();
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(ypos + lineHeight + getPaddingBottom(), height + getPaddingTop() + getPaddingBottom());
        } else {
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        int measuredWidth = unboundedWidth ? maxLineWidth + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Generated params get spacing 1 on both axes and wrap-content size. onMeasure never reads
        // a child's width or height from its params.
        return new LayoutParams(1, 1);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The sizes of the params passed in are not carried over. addView comes here for any
        // params that checkLayoutParams rejects, giving spacing 1 and wrap-content.
        return new LayoutParams(1, 1);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        // The wrap bound is the full width less the right padding. It matches onMeasure's bound
        // when the measured width equals the spec size.
        final int width = r - l;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (xpos > getPaddingLeft() && xpos + childw > width - getPaddingRight()) {
                    xpos = getPaddingLeft();
                    ypos += lineHeight;
                }
                child.layout(xpos, ypos, xpos + childw, ypos + childh);
                xpos += childw + lp.horizontalSpacing;
            }
        }
    }

    /**
     * Wrap-content size plus the space kept to the right of and below the child.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        LayoutParams(Context context, AttributeSet attrs) {
            // Width and height come from the layout attributes. The spacing is fixed at 1, as in
            // the generated params.
            super(context, attrs);
            this.horizontalSpacing = 1;
            this.verticalSpacing = 1;
        }
    }
}
