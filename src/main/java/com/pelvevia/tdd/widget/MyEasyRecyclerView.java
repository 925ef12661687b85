/*
 * Moves the list that EasyRecyclerView builds into a RecyclerRefreshLayout, so a swipe can start a
 * refresh. Any running refresh ends when the view switches to the list, empty, error or no-more
 * state. Screens set a refresh listener and an adapter, and each adapter handed to either setter
 * here also gets an EmptyStateObserver bound to this view.
 */
package com.pelvevia.tdd.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.pelvevia.tdd.R;

/**
 * EasyRecyclerView whose list sits in a RecyclerRefreshLayout for pull-to-refresh. Its adapter's data
 * decides between the list and the empty view (EmptyStateObserver), and showing any state ends a refresh.
 */
public class MyEasyRecyclerView extends EasyRecyclerView {
    private RecyclerRefreshLayout refreshLayout;

    public MyEasyRecyclerView(Context context) {
        this(context, null);
    }

    public MyEasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new RecyclerRefreshLayout(context);
        // The recycler has to leave its current parent before refreshLayout can take it. Index 0
        // puts it and the layout first among the children, so later children draw over them.
        removeView(recycler);
        refreshLayout.addView(recycler, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setEmptyView(R.layout.layout_empty);
        setErrorView(R.layout.layout_error);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // The observer is registered after super.setAdapter, and one more is added on every call,
        // including a repeat call with the same adapter.
        adapter.registerAdapterDataObserver(new EmptyStateObserver(this));
    }

    @Override
    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        super.setAdapterWithProgress(adapter);
        adapter.registerAdapterDataObserver(new EmptyStateObserver(this));
    }

    public void setRefreshListener(RecyclerRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public void stopRefresh() {
        setRefreshing(false);
    }

    /**
     * All three show methods end a running refresh, so a refresh listener only has to update the
     * adapter or show an error to stop the spinner.
     */
    @Override
    public void showRecycler() {
        super.showRecycler();
        stopRefresh();
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        stopRefresh();
    }

    @Override
    public void showError() {
        super.showError();
        stopRefresh();
    }

    public void showErrorState() {
        showError();
    }

    /**
     * This goes to the inherited showProgress, which is not overridden here and so leaves a
     * refresh running.
     */
    public void showLoadingState() {
        showProgress();
    }

    /** Ends paging: the adapter's footer says there is no more, and a refresh ends. */
    public void showNoMore() {
        // Only a RecyclerArrayAdapter has a footer to stop; with any other adapter only the
        // refresh spinner stops.
        if (getAdapter() instanceof RecyclerArrayAdapter) {
            ((RecyclerArrayAdapter) getAdapter()).stopMore();
        }
        stopRefresh();
    }
}
