/*
 * Tests two custom widgets in a plain Activity: MyEasyRecyclerView driven by a StockFlowAdapter,
 * and ScaleIImage's sizing and touch handling. The list test parses rows from JSON with Gson and
 * idles the main looper after each change so the view catches up. It then compares the visibility
 * of the inner RecyclerView with that of the empty view's parent to see which one is showing.
 */
package com.pelvevia.tdd.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.StockFlowData;
import com.pelvevia.tdd.ui.adapter.StockFlowAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyEasyRecyclerViewTest {

    /** Wires the list as StockFlowActivity does, then feeds it a page of rows and an empty page. */
    @Test
    public void rowsShowTheirDataTakeClicksAndAnEmptyListShowsTheEmptyView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with null attributes, as code and not from a layout.
        MyEasyRecyclerView recyclerView = new MyEasyRecyclerView(activity, null);
        activity.setContentView(recyclerView);
        StockFlowAdapter adapter = new StockFlowAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapterWithProgress(adapter);
        // Sets layout_nomore as the adapter's footer shown at the end of the list.
        adapter.setNoMore(R.layout.layout_nomore);
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clicked.add(position);
            }
        });

        // The field names must match StockFlowData's fields for Gson to fill them; times are epoch
        // milliseconds given as strings.
        List<StockFlowData> page = new Gson().fromJson(
                "[{\"remark\":\"进货\",\"current\":\"12\",\"time\":\"1700000000000\",\"num\":\"+5\",\"cursor\":\"1\"},"
                        + "{\"remark\":\"配送\",\"current\":\"7\",\"time\":\"1700000100000\",\"num\":\"-5\",\"cursor\":\"2\"}]",
                new TypeToken<List<StockFlowData>>() { }.getType());
        // Clearing before addAll loads the page as a first page.
        adapter.clear();
        adapter.addAll(page);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = recyclerView.getRecyclerView();
        // The empty view's parent is the container whose visibility changes, so it is the view
        // checked.
        View emptyState = (View) recyclerView.getEmptyView().getParent();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, emptyState.getVisibility());
        // Child 1 is the second row: its remark 配送 goes to the title, and its current 7 is shown
        // as 当前库存：7.
        View second = list.getChildAt(1);
        assertEquals("配送", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("当前库存：7", ((TextView) second.findViewById(R.id.tv_current_num)).getText().toString());
        // performClick returns true only when a listener handled the click, and the listener
        // receives position 1.
        assertTrue(second.performClick());
        assertEquals(1, (int) clicked.get(0));

        adapter.clear();
        // An empty page after a clear must switch the view from the list to the empty view.
        adapter.addAll(new ArrayList<StockFlowData>());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, emptyState.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Rows removed one by one, the last first, end in the empty view as well.
        adapter.addAll(page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, emptyState.getVisibility());
        // Index 1 is removed before 0 so both indexes stay valid; removing 0 first would shift the
        // last row to index 0.
        adapter.remove(1);
        adapter.remove(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, emptyState.getVisibility());
    }

    /** A zoom view by its larger side keeps its measured proportions; with no image yet it takes a drag and a pinch. */
    @Test
    public void aZoomViewKeepsItsProportionsAndTakesTouchesWithoutAnImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScaleIImage image = new ScaleIImage(activity, null);
        // Measured with both sides EXACTLY at 300 by 100, the view keeps that size even with an
        // aspect of 2.
        image.setAspect(2);
        image.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(300, image.getMeasuredWidth());
        assertEquals(100, image.getMeasuredHeight());

        // A 50-pixel drag to the right and a scale end with no image set; the test passes if none
        // of these throws.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 10, 0));
        // The image is both the target of the scale end and the detector's listener.
        image.onScaleEnd(new ScaleGestureDetector(activity, image));
    }
}
