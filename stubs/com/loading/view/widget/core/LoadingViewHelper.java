/*
 * Stand-in for LoadingViewHelper (com.loading.view.widget.core): show() puts a spinner over a view, hide()
 * removes it. The cover goes into the view itself when it is a FrameLayout, otherwise into its nearest
 * FrameLayout ancestor that is not a scroll view, and its spinner is centred on the view. A helper made later by from(sameView) hides
 * the cover an earlier one showed.
 */
package com.loading.view.widget.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import java.util.Map;
import java.util.WeakHashMap;

public class LoadingViewHelper {

    private static final Map<View, Cover> COVERS = new WeakHashMap<>();

    private final View target;

    private LoadingViewHelper(View target) {
        this.target = target;
    }

    public static LoadingViewHelper from(View view) {
        return new LoadingViewHelper(view);
    }

    /** Shows the spinner over the view, once. */
    public void show() {
        if (COVERS.containsKey(target)) {
            return;
        }
        ViewGroup host = host();
        if (host == null) {
            return;
        }
        Cover cover = new Cover(target, host);
        host.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        COVERS.put(target, cover);
    }

    /** Removes the spinner shown for the view. */
    public void hide() {
        Cover cover = COVERS.remove(target);
        if (cover != null && cover.getParent() instanceof ViewGroup) {
            ((ViewGroup) cover.getParent()).removeView(cover);
        }
    }

    /** The view when it is a FrameLayout, else its nearest FrameLayout ancestor (a scroll view holds one child
     * only, so not one of those), else the view if a group. */
    private ViewGroup host() {
        View v = target;
        while (v != null) {
            if (v instanceof FrameLayout && !(v instanceof ScrollView) && !(v instanceof HorizontalScrollView)) {
                return (ViewGroup) v;
            }
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        return target instanceof ViewGroup ? (ViewGroup) target : null;
    }

    /** Full-size layer in the host that places its spinner at the centre of the target. */
    private static final class Cover extends FrameLayout {
        private final View target;
        private final ViewGroup host;
        private final ProgressBar spinner;

        Cover(View target, ViewGroup host) {
            super(target.getContext());
            this.target = target;
            this.host = host;
            spinner = new ProgressBar(target.getContext());
            addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The target sits before this cover in layout order, so its position is current here.
            int x = 0;
            int y = 0;
            View v = target;
            while (v != host && v != null) {
                x += v.getLeft();
                y += v.getTop();
                ViewParent p = v.getParent();
                v = p instanceof View ? (View) p : null;
                if (v != host && v != null) {
                    x -= v.getScrollX();
                    y -= v.getScrollY();
                }
            }
            int w = spinner.getMeasuredWidth();
            int h = spinner.getMeasuredHeight();
            int cx = x + target.getWidth() / 2;
            int cy = y + target.getHeight() / 2;
            spinner.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        }
    }
}
