/*
 * Switches a MyEasyRecyclerView between its empty view and its list as the attached adapter
 * reports data changes. Each callback calls super first. Then, unless the change lies only in the
 * header or footer rows of a RecyclerArrayAdapter, it recounts the data and shows the empty view
 * at zero and the list otherwise. The adapter used for header checks is read once in the
 * constructor, so an adapter set on the view later gets no header filtering.
 */
package com.pelvevia.tdd.widget;

import android.support.v7.widget.RecyclerView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * 接管RecyclerView的显示状态
 */
public class EmptyStateObserver extends RecyclerView.AdapterDataObserver {
    private MyEasyRecyclerView recyclerView;
    private RecyclerArrayAdapter adapter;

    public EmptyStateObserver(MyEasyRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView.getAdapter() instanceof RecyclerArrayAdapter) {
            adapter = (RecyclerArrayAdapter) recyclerView.getAdapter();
        }
    }

    /**
     * Reads the adapter from the view on every call; a RecyclerArrayAdapter is counted by
     * getCount, which the header checks treat as data rows only.
     */
    private void updateEmptyState() {
        int itemCount = 0;
        if (recyclerView.getAdapter() instanceof RecyclerArrayAdapter) {
            itemCount = ((RecyclerArrayAdapter) recyclerView.getAdapter()).getCount();
        } else {
            itemCount = recyclerView.getAdapter().getItemCount();
        }

        if (itemCount == 0) {
            recyclerView.showEmpty();
        } else {
            recyclerView.showRecycler();
        }
    }

    private boolean isHeaderOrFooter(int index) {
        // With 1 header and 3 data rows, index 0 and indexes 4 and up count as header or footer;
        // without a captured adapter this is false, so every change updates the state.
        return adapter != null ? index < adapter.getHeaderCount() || index >= adapter.getHeaderCount() + adapter.getCount() : false;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        if (!isHeaderOrFooter(positionStart)) {
            updateEmptyState();
        }
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        if (!isHeaderOrFooter(positionStart)) {
            updateEmptyState();
        }
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        // The data count has already shrunk, so the removed rows are checked against the count
        // they were part of.
        if (adapter == null || positionStart >= adapter.getHeaderCount()
                && positionStart < adapter.getHeaderCount() + adapter.getCount() + itemCount) {
            updateEmptyState();
        }
    }
}
