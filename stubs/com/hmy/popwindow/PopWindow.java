/*
 * Stand-in for com.hmy.popwindow.PopWindow, under the obfuscated member names the app calls. A PopWindow is
 * one android.widget.PopupWindow holding the builder's content: PopDown style drops it down under an anchor,
 * PopUp style shows it at the bottom of the activity window. Touching outside or Back dismisses it. A
 * rotating view, when set, plays its "in" animation on show and its "out" animation on dismiss.
 */
package com.hmy.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

public class PopWindow {

    /** Where the popup shows. */
    public enum PopWindowStyle {
        PopDown, PopUp
    }

    /** Told true when the popup shows and false when it is dismissed. */
    public interface b_2 {
        void a(boolean isShowing);
    }

    /** Configures and shows one popup. */
    public static class Builder {
        private final Activity activity;
        private PopWindowStyle style = PopWindowStyle.PopUp;
        private boolean flag;
        private View content;
        private View rotatingView;
        private int animIn;
        private int animOut;
        private boolean fillAfter;
        private PopWindow popWindow;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder a(PopWindowStyle style) {
            this.style = style;
            return this;
        }

        /** A flag whose meaning the callers do not show (they always pass false); only kept. */
        public Builder a(boolean flag) {
            this.flag = flag;
            return this;
        }

        /** The popup's content view. */
        public Builder a(View content) {
            this.content = content;
            return this;
        }

        /**
         * A view that plays animation animIn when the popup shows and animOut when it is dismissed,
         * keeping each animation's end state when fillAfter is true.
         */
        public Builder a(View rotatingView, int animIn, int animOut, boolean fillAfter) {
            this.rotatingView = rotatingView;
            this.animIn = animIn;
            this.animOut = animOut;
            this.fillAfter = fillAfter;
            return this;
        }

        /** This builder's popup, created on first call. */
        public PopWindow a() {
            if (popWindow == null) {
                popWindow = new PopWindow(this);
            }
            return popWindow;
        }

        /** Shows the popup as a drop-down under the anchor. */
        public void b(View anchor) {
            PopWindow pop = a();
            if (!pop.window().isShowing()) {
                pop.window().showAsDropDown(anchor);
                pop.onShown();
            }
        }

        /** Shows the popup: at the bottom of the activity window (PopUp style), else under the decor top. */
        public void b() {
            PopWindow pop = a();
            if (!pop.window().isShowing()) {
                View decor = activity.getWindow().getDecorView();
                int gravity = style == PopWindowStyle.PopUp ? Gravity.BOTTOM : Gravity.TOP;
                pop.window().showAtLocation(decor, gravity | Gravity.CENTER_HORIZONTAL, 0, 0);
                pop.onShown();
            }
        }
    }

    private final Builder builder;
    private PopupWindow window;
    private b_2 listener;

    private PopWindow(Builder builder) {
        this.builder = builder;
    }

    /** Dismisses the popup if it is showing. */
    public void a() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /** Sets the listener told about show (true) and dismiss (false). */
    public void a(b_2 listener) {
        this.listener = listener;
    }

    /** The PopupWindow, built from the builder's content on first use. */
    private PopupWindow window() {
        if (window == null) {
            window = new PopupWindow(builder.content, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setOutsideTouchable(true);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    animate(builder.animOut);
                    if (listener != null) {
                        listener.a(false);
                    }
                }
            });
        }
        return window;
    }

    private void onShown() {
        animate(builder.animIn);
        if (listener != null) {
            listener.a(true);
        }
    }

    private void animate(int animRes) {
        if (builder.rotatingView == null || animRes == 0) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(builder.activity, animRes);
        animation.setFillAfter(builder.fillAfter);
        builder.rotatingView.startAnimation(animation);
    }
}
