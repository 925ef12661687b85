/*
 * Hosts five message fragments in a ViewPager linked to a fixed-mode TabLayout and opens on the
 * tab index given by the "position" intent extra, which defaults to 0. After the setup,
 * setTabSpacing posts work to the tab layout that reaches each tab's private text view by
 * reflection. That work then shrinks each tab to its text width, with equal margins on both sides.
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
import com.pelvevia.tdd.ui.home.ReceivedFragment;
import com.pelvevia.tdd.ui.home.OnRoadFragment;
import com.pelvevia.tdd.ui.home.ReturnMessageFragment;
import com.pelvevia.tdd.ui.home.StockAlertFragment;
import com.pelvevia.tdd.ui.home.UrgeFragment;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.luck.picture.lib.tools.ScreenUtils;

import java.lang.reflect.Field;

public class MyMessageActivity extends BaseActivity {
    /*  一级菜单标签页,二级菜单单个fragment*/
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    private OnRoadFragment inTransitFragment;
    private ReceivedFragment collectedFragment;
    private UrgeFragment urgeOrderFragment;
    private StockAlertFragment stockReminderFragment;
    private ReturnMessageFragment returnExchangeFragment;

    /**
     * The work is posted so that it runs after the current setup, when text widths may already be
     * measured. space is in dp, so 20 gives 20 dp on each side, about 40 dp between the text of
     * neighbouring tabs. Because the catch sits outside the loop, a missing field stops the
     * resizing of all the tabs that follow.
     */
    public void setTabSpacing(final TabLayout tabLayout, final int space){
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Takes the tab layout's first child as the strip that holds one view per tab.
                    LinearLayout slidingTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int px = ScreenUtils.dip2px(tabLayout.getContext(), space);
                    for (int i = 0; i < slidingTabStrip.getChildCount(); i++) {
                        View tabView = slidingTabStrip.getChildAt(i);
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        // Padding is removed so that the tab's width matches its text width
                        // exactly.
                        tabView.setPadding(0, 0, 0, 0);
                        int width;
                        width = mTextView.getWidth();
                        if (width == 0) {
                            // measure(0, 0) asks for the unconstrained natural size when the text
                            // has not been laid out yet.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = px;
                        params.rightMargin = px;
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
        setToolbarTitle("我的消息");
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new FragmentTabAdapter(this.getSupportFragmentManager());
        inTransitFragment = new OnRoadFragment();
        collectedFragment = new ReceivedFragment();
        urgeOrderFragment = new UrgeFragment();
        stockReminderFragment = new StockAlertFragment();
        returnExchangeFragment = new ReturnMessageFragment();
        // The order of addFragment sets the tab indices, and the "position" extra indexes into it;
        // for example, 2 opens the third tab.
        pagerAdapter.addFragment(inTransitFragment, "在途");
        pagerAdapter.addFragment(collectedFragment, "收货");
        pagerAdapter.addFragment(urgeOrderFragment, "催单");
        pagerAdapter.addFragment(stockReminderFragment, "库存提醒");
        pagerAdapter.addFragment(returnExchangeFragment, "退/换货");
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(this.pagerAdapter);
        // Tabs are built from the pager's adapter, so the adapter must be set on the pager before
        // this call.
        tabLayout.setupWithViewPager(viewPager);
        //设置初始fragment
        int position = this.getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position);
        setTabSpacing(tabLayout,20);
    }
}
