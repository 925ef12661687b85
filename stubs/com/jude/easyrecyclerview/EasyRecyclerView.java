/*
 * Stand-in for EasyRecyclerView's list view: a RecyclerView with a progress view, an empty view and an error
 * view on top of it, exactly one of the four showing at a time.
 */
package com.jude.easyrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Keeps a RecyclerView and three overlay frames and shows one at a time. Unlike the library, it
 * reads no custom XML attributes and watches no adapter, so the shown view changes only through
 * setAdapter, setAdapterWithProgress or a show method.
 */
public class EasyRecyclerView extends FrameLayout {
    protected final RecyclerView recycler;
    private final FrameLayout progressView;
    private final FrameLayout emptyView;
    private final FrameLayout errorView;

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recycler = new RecyclerView(context);
        progressView = new FrameLayout(context);
        progressView.addView(new ProgressBar(context),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        emptyView = new FrameLayout(context);
        errorView = new FrameLayout(context);
        addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show(recycler);
    }

    public RecyclerView getRecyclerView() {
        return recycler;
    }

    public void setEmptyView(int res) {
        emptyView.removeAllViews();
        LayoutInflater.from(getContext()).inflate(res, emptyView, true);
    }

    public void setErrorView(int res) {
        errorView.removeAllViews();
        LayoutInflater.from(getContext()).inflate(res, errorView, true);
    }

    public View getEmptyView() {
        return emptyView.getChildCount() > 0 ? emptyView.getChildAt(0) : emptyView;
    }

    public View getErrorView() {
        return errorView.getChildCount() > 0 ? errorView.getChildAt(0) : errorView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recycler.setLayoutManager(manager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recycler.addItemDecoration(decoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recycler.setAdapter(adapter);
        showRecycler();
    }

    /** Sets the adapter and shows the progress view until the adapter's data changes. */
    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        recycler.setAdapter(adapter);
        // The progress view stays up until a show method is called, not when data arrives.
        showProgress();
    }

    public RecyclerView.Adapter getAdapter() {
        return recycler.getAdapter();
    }

    private void show(View view) {
        for (View each : new View[]{recycler, progressView, emptyView, errorView}) {
            each.setVisibility(each == view ? VISIBLE : GONE);
        }
    }

    public void showRecycler() {
        show(recycler);
    }

    public void showProgress() {
        show(progressView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }
}
