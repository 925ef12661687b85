/*
 * Takes over the touch stream once the finger has moved vertically more than the system touch slop
 * since it went down, so horizontal swipes reach child views such as a ViewPager. Each constructor
 * reads the slop from ViewConfiguration.
 */
package com.pelvevia.tdd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 重写ScrollView 的事件分发  解决ScrollView 与 ViewPager嵌套的冲突
 */

public class MyScrollview extends ScrollView {

    private int downX;
    private int downY;
    private int touchSlop;

    public MyScrollview(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MyScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        int action = event.getAction();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:

                int moveY = (int) event.getRawY();

                // Only vertical distance counts: with a slop of 16, a move 40 px sideways and 10
                // px down is left to the default ScrollView check, while 20 px down is
                // intercepted.
                if (Math.abs(moveY - downY) > touchSlop) {
                    return true;
                }
        }
        return super.onInterceptTouchEvent(event);
    }

}
