/*
 * Stand-in for EasyRecyclerView's StickyHeaderDecoration: above the first item of each group (items that share
 * a header id) it leaves room for the group's header view and draws it there.
 */
package com.jude.easyrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Each group's first item gets a top offset of its header's measured height, which onDrawOver
 * fills with the header; holders are cached by header id, so each is bound once, for the first
 * position asked.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    public interface IStickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
        long getHeaderId(int position);

        T onCreateHeaderViewHolder(ViewGroup parent);

        void onBindHeaderViewHolder(T viewholder, int position);
    }

    private final IStickyHeaderAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();
    private boolean includeHeader;

    public StickyHeaderDecoration(IStickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    public void setIncludeHeader(boolean includeHeader) {
        this.includeHeader = includeHeader;
    }

    /** The item's position for the header adapter, or -1 for a header or footer row of the list. */
    private int position(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        if (!includeHeader && parent.getAdapter() instanceof RecyclerArrayAdapter) {
            RecyclerArrayAdapter list = (RecyclerArrayAdapter) parent.getAdapter();
            position -= list.getHeaderCount();
            return position < list.getCount() ? position : -1;
        }
        return position;
    }

    private boolean startsGroup(int position) {
        return position == 0 || position > 0 && adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    @SuppressWarnings("unchecked")
    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            headers.put(id, holder);
        }
        View view = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = position(view, parent);
        if (position >= 0 && startsGroup(position)) {
            outRect.top = header(parent, position).getMeasuredHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = position(child, parent);
            if (position >= 0 && startsGroup(position)) {
                View header = header(parent, position);
                c.save();
                // The header scrolls away with its group's first item, unlike the library's, which
                // stays pinned at the top.
                c.translate(parent.getPaddingLeft(), child.getTop() - header.getMeasuredHeight());
                header.draw(c);
                c.restore();
            }
        }
    }
}
