/*
 * Shows two order fragments under tabs, one for goods in transit and one for received goods, in a
 * ViewPager bound to a fixed-mode TabLayout. The starting page comes from the "position" extra,
 * which is 0 by default. After setup, setTabSpacing narrows each tab to its text width and spaces
 * the tabs with equal side margins.
 */
package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.adapter.FragmentTabAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.ui.home.OnRoadOrderFragment;
import com.pelvevia.tdd.ui.home.ReceivedOrderFragment;
import com.luck.picture.lib.tools.ScreenUtils;

import java.lang.reflect.Field;

public class StockNewsActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentTabAdapter pagerAdapter;
    private OnRoadOrderFragment inTransitFragment;
    private ReceivedOrderFragment receivedFragment;

    /**
     * Posted to the tab layout so that it runs once the tabs exist and can be measured. The tab
     * strip is the layout's first child, and each tab's text view is read through its private
     * "mTextView" field. If that field is absent, the exception stops the loop and the remaining
     * tabs keep their default size.
     */
    public void setTabSpacing(final TabLayout tabs, final int leftDip){
        tabs.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout mTabStrip = (LinearLayout) tabs.getChildAt(0);
                    int left = ScreenUtils.dip2px(tabs.getContext(), leftDip);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        // Padding is cleared so that the tab is exactly as wide as its text.
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        // A text view that has not been laid out yet reports a width of 0.
                        // measure(0, 0) passes UNSPECIFIED specs for both sides and gives its
                        // natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        // leftDip is applied on both sides. At a density of 2, the 82dp passed by
                        // onCreate gives 164 pixels to the left and to the right.
                        params.leftMargin = left;
                        params.rightMargin = left;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        setToolbarTitle("库存消息");

        tabLayout = this.findViewById(R.id.tabs);
        viewPager = this.findViewById(R.id.viewpager);
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());

        inTransitFragment = new OnRoadOrderFragment();
        receivedFragment = new ReceivedOrderFragment();
        pagerAdapter.addFragment(inTransitFragment, "在途");
        pagerAdapter.addFragment(receivedFragment, "收货");

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        int position = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position);
        setTabSpacing(tabLayout, 82);
    }
}
