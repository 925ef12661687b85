/*
 * Stand-in for EasyRecyclerView's RecyclerArrayAdapter: a list of items with header views, item clicks, and a
 * footer that asks for more when it is shown, then shows "no more" or the error view as its caller says.
 * Item-click positions count data only, without headers, as in the real library.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lays out headers, then data, then at most one footer, whose view follows the load-more status.
 * Unlike the library, it has no added footers, no error view for a failed load and no resumeMore,
 * so after pauseMore the footer stays gone until data is added again.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_FOOTER = -1;
    private static final int TYPE_HEADER = -2;
    private static final int STATUS_INITIAL = 0, STATUS_MORE = 1, STATUS_NO_MORE = 2, STATUS_ERROR = 3;

    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnNoMoreListener {
        void onNoMoreShow();

        void onNoMoreClick();
    }

    private final Context context;
    private final List<T> objects = new ArrayList<>();
    private final List<ItemView> headers = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnLoadMoreListener loadMoreListener;
    private OnNoMoreListener noMoreListener;
    private int moreRes;
    private int noMoreRes;
    private View noMoreView;
    private int status = STATUS_INITIAL;
    private boolean loadingMore;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void add(T object) {
        objects.add(object);
        footerAfterData(1);
        notifyItemInserted(headers.size() + objects.size() - 1);
    }

    public void addAll(Collection<? extends T> collection) {
        int count = collection == null ? 0 : collection.size();
        if (count > 0) {
            objects.addAll(collection);
        }
        footerAfterData(count);
        notifyItemRangeInserted(headers.size() + objects.size() - count, count);
    }

    public void remove(int position) {
        objects.remove(position);
        notifyItemRemoved(headers.size() + position);
    }

    public void clear() {
        objects.clear();
        status = STATUS_INITIAL;
        loadingMore = false;
        notifyDataSetChanged();
    }

    public List<T> getAllData() {
        return new ArrayList<>(objects);
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    public int getCount() {
        return objects.size();
    }

    public void addHeader(ItemView view) {
        headers.add(view);
        notifyItemInserted(headers.size() - 1);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setMore(int res, OnLoadMoreListener listener) {
        moreRes = res;
        loadMoreListener = listener;
    }

    public void setNoMore(int res) {
        noMoreRes = res;
        noMoreView = null;
        noMoreListener = null;
    }

    public void setNoMore(View view, OnNoMoreListener listener) {
        noMoreView = view;
        noMoreListener = listener;
    }

    /** The footer says there is nothing more to load. */
    public void stopMore() {
        setStatus(STATUS_NO_MORE);
    }

    /** Loading more stops without "no more"; there is no error view, so the footer goes. */
    public void pauseMore() {
        setStatus(STATUS_ERROR);
    }

    private void footerAfterData(int count) {
        if (loadMoreListener != null) {
            if (count == 0 && (status == STATUS_INITIAL || status == STATUS_MORE)) {
                status = STATUS_NO_MORE;
            } else if (count > 0 && status != STATUS_NO_MORE) {
                status = STATUS_MORE;
            }
        } else if (noMoreRes != 0 || noMoreView != null) {
            status = STATUS_NO_MORE;
        }
        loadingMore = false;
    }

    private void setStatus(int status) {
        this.status = status;
        loadingMore = false;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return status == STATUS_MORE && moreRes != 0
                || status == STATUS_NO_MORE && (noMoreRes != 0 || noMoreView != null);
    }

    public int getViewType(int position) {
        return 0;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public final int getItemCount() {
        return headers.size() + objects.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER - position;
        }
        if (position >= headers.size() + objects.size()) {
            return TYPE_FOOTER;
        }
        return getViewType(position - headers.size());
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new BaseViewHolder<Object>(new FrameLayout(parent.getContext())) {
            };
        }
        if (viewType <= TYPE_HEADER) {
            return new BaseViewHolder<Object>(headers.get(TYPE_HEADER - viewType).onCreateView(parent)) {
            };
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition() - headers.size());
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_FOOTER) {
            bindFooter((FrameLayout) holder.itemView);
        } else if (type <= TYPE_HEADER) {
            headers.get(TYPE_HEADER - type).onBindView(holder.itemView);
        } else {
            holder.setData(getItem(position - headers.size()));
        }
    }

    /** The footer shows the view of its status; "more" asks its listener for the next page once. */
    private void bindFooter(FrameLayout footer) {
        footer.removeAllViews();
        if (status == STATUS_MORE) {
            LayoutInflater.from(footer.getContext()).inflate(moreRes, footer, true);
            if (!loadingMore) {
                loadingMore = true;
                loadMoreListener.onLoadMore();
            }
        } else if (noMoreView != null) {
            if (noMoreView.getParent() != null) {
                ((ViewGroup) noMoreView.getParent()).removeView(noMoreView);
            }
            footer.addView(noMoreView);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noMoreListener.onNoMoreClick();
                }
            });
            noMoreListener.onNoMoreShow();
        } else {
            LayoutInflater.from(footer.getContext()).inflate(noMoreRes, footer, true);
        }
    }
}
