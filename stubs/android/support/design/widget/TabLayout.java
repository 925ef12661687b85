// Stand-in for the design library's android.support.design.widget.TabLayout, fed by support-v4
// r7's ViewPager. Its only child is a LinearLayout strip of tab views; each tab view keeps its
// label in a private field "mTextView", which app code reads by reflection.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerAdapterWatcher;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs showing a ViewPager's page titles: a tab click selects its page and a page change
 * selects its tab.
 */
public class TabLayout extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    private final TabStrip tabStrip;
    private int mode = MODE_FIXED;
    private ViewPager viewPager;
    private final DataSetObserver pagerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabs();
        }

        @Override
        public void onInvalidated() {
            populateTabs();
        }
    };

    public TabLayout(Context context, AttributeSet attrs) {
        // Reads none of the tab attributes such as tabMode or tabIndicatorColor from the XML,
        // unlike the real class, so the mode stays fixed until setTabMode is called.
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * MODE_FIXED shares the width equally among the tabs; MODE_SCROLLABLE sizes each tab to its
     * label and lets the row scroll.
     */
    public void setTabMode(int mode) {
        this.mode = mode;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    /**
     * Makes one tab per page of the pager's adapter, now and whenever the adapter is set or its
     * data changes later, and links tab and page selection.
     */
    public void setupWithViewPager(ViewPager pager) {
        if (pager == viewPager) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
            PagerAdapterWatcher.unwatch(viewPager, pagerObserver);
        }
        viewPager = pager;
        if (pager != null) {
            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Moves the indicator only once a page is selected; the real class also slides
                    // it with the scroll offset while the user swipes between pages.
                    selectTab(position);
                }
            });
            PagerAdapterWatcher.watch(pager, pagerObserver);
        }
        populateTabs();
    }

    private void populateTabs() {
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TabView tab = new TabView(getContext(), adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            tabStrip.addView(tab, tabLayoutParams());
        }
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        tabStrip.selected = position;
        tabStrip.invalidate();
        View tab = tabStrip.getChildAt(position);
        if (tab != null && getWidth() > 0) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        if (mode == MODE_FIXED) {
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private static int themeColor(Context context, int attr, int fallback) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        int color = a.getColor(0, fallback);
        a.recycle();
        return color;
    }

    /**
     * The row of tab views; draws an indicator line under the selected tab.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        int selected = -1;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            indicatorPaint.setColor(themeColor(context, android.R.attr.colorAccent, 0xFF3F51B5));
            indicatorHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    context.getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            if (tab != null) {
                canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(),
                        getHeight(), indicatorPaint);
            }
        }
    }

    /**
     * One tab: its label, centred; selected tabs use the primary text color.
     */
    private static class TabView extends LinearLayout {
        private final TextView mTextView;

        TabView(Context context, CharSequence title) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics()));
            setPadding(padding, 0, padding, 0);
            mTextView = new TextView(context);
            mTextView.setSingleLine();
            mTextView.setGravity(Gravity.CENTER);
            // Labels keep their own case here, while the real tab text appearance sets all caps.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mTextView.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{themeColor(context, android.R.attr.textColorPrimary, 0xFF000000),
                            themeColor(context, android.R.attr.textColorSecondary, 0xFF757575)}));
            mTextView.setText(title);
            addView(mTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
