/*
 * Lets a grid RecyclerView size itself to its content. onMeasure measures an item through
 * measureItem for each position and sums one item height per row, or one width per column when
 * horizontal. It takes the other side from the first item and keeps these sums unless that side's
 * spec is EXACTLY. measureItem writes into the shared childSize array, which the loop reads right
 * after each call.
 */
package com.pelvevia.tdd.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可以控制高度的 GridLayoutManager
 */

public class MyGridLayoutManager extends GridLayoutManager {

    /**
     * Holds width then height, margins included; keeps the last values when a measurement is
     * skipped or fails.
     */
    private int[] childSize = new int[2];

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverse) {
        super(context, spanCount, orientation, reverse);
    }

    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        if (position < getItemCount())
            try {
                // The view for position 0 is measured whatever position is passed, so every item
                // is sized like the first.
                View view = recycler.getViewForPosition(0);

                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // Under the UNSPECIFIED specs from onMeasure, fixed-size items are measured
                    // exactly at their size, while wrap-content and match-parent items are
                    // unbounded.
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);

                    view.measure(childWidthSpec, childHeightSpec);

                    // Get decorated measurements
                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

                    // Returns the view to the recycler so layout can reuse it.
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        // With no items both sizes stay 0 unless their spec is EXACTLY.
        int width = 0;
        int height = 0;

        //获取布局中Item的个数
        int count = getItemCount();
        //获取一行Item的个数,或者一列Item的个数
        int span = getSpanCount();

        for (int i = 0; i < count; i++) {
            //测量第i个位置的Item
            measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);

            // Horizontal grids add width only for the first item of each column: 7 items, span 3,
            // width 100 give 300.
            if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
                //根据Item的宽度,高度和specSize来计算布局的宽度和高度
                if (i % span == 0) {
                    width = width + childSize[0];
                }

                if (i == 0) {
                    height = childSize[1];
                }
            } else {
                if (i % span == 0) {
                    height = height + childSize[1];
                }

                if (i == 0) {
                    width = childSize[0];
                }
            }
        }

        //根据测量规则设定最后布局的高度宽度
        switch (widthMode) {
            // Only EXACTLY replaces the sum; it falls through into empty cases, so AT_MOST keeps
            // the sum even above its limit.
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }
}
