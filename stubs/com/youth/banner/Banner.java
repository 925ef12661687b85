/*
 * Stand-in for com.youth.banner.Banner: shows one ImageView per image, one page at a time, each filled
 * through the ImageLoader. A horizontal swipe moves to the next or previous page (wrapping around), a click
 * on a page tells the OnBannerListener its index, and a row of dots marks the current page. No auto-play.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one full-size ImageView and one dot per image on each start(), so setImages and
 * setImageLoader only take effect after it, and switches pages by visibility alone. A horizontal
 * move past the touch slop takes the gesture from the parent, and on release the sign of dx picks
 * the next or previous page. No page follows the finger, nothing slides and nothing plays on its
 * own here, unlike the library's ViewPager-based banner, which slides pages and auto-plays by
 * default.
 */
public class Banner extends FrameLayout {

    private final FrameLayout pages;
    private final LinearLayout indicator;
    private final int touchSlop;
    private List<?> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private int bannerStyle = 1;
    private int indicatorSize;
    private int current;
    private float downX;
    private boolean dragging;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorSize = Math.round(6 * context.getResources().getDisplayMetrics().density);
        pages = new FrameLayout(context);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = indicatorSize;
        addView(indicator, lp);
    }

    /** 0 hides the page dots; any other style shows them. */
    public void setBannerStyle(int style) {
        bannerStyle = style;
    }

    /** Dots at the left (5), right (7) or centre (otherwise) of the bottom edge. */
    public void setIndicatorGravity(int type) {
        int horizontal = type == 5 ? Gravity.LEFT : type == 7 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | horizontal;
        indicator.requestLayout();
    }

    /** Dot size in pixels; 0 or less keeps the default of 6dp. */
    public void setIndicatorInsideHeight(int height) {
        if (height > 0) {
            indicatorSize = height;
        }
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    public Banner setImages(List<?> images) {
        this.images = images == null ? new ArrayList<>() : images;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /** Builds the pages and dots from the images; the current page stays if it still exists, else the first. */
    public void start() {
        pages.removeAllViews();
        indicator.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            final int index = i;
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(index);
                    }
                }
            });
            pages.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), images.get(i), page);
            }
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(0xFFFFFFFF);
            dot.setBackground(shape);
            LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            dotLp.leftMargin = indicatorSize / 2;
            dotLp.rightMargin = indicatorSize / 2;
            indicator.addView(dot, dotLp);
        }
        indicator.setVisibility(bannerStyle != 0 && images.size() > 1 ? VISIBLE : GONE);
        showPage(current < images.size() ? current : 0);
    }

    private void showPage(int index) {
        int count = pages.getChildCount();
        if (count == 0) {
            current = 0;
            return;
        }
        current = (index % count + count) % count;
        for (int i = 0; i < count; i++) {
            pages.getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
            indicator.getChildAt(i).setAlpha(i == current ? 1f : 0.5f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    showPage(dx < 0 ? current + 1 : current - 1);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
