/*
 * Stand-in for the support library's RecyclerView (recyclerview-v7), which no registry we reach serves.
 * It keeps only what the app and the other stand-ins call. It does not recycle: after a change of the
 * adapter's data it creates and binds a holder for each position and adds its view, and the layout manager
 * places them as a list or a grid. Item decorations draw and offset as the real ones do.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles no touch events, so dragging never scrolls the items as the real view does; every item
 * is measured and laid out at once, on or off screen.
 */
public class RecyclerView extends ViewGroup {
    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final Recycler recycler = new Recycler();
    private final State state = new State();
    private boolean rebuildPending;
    private final Runnable rebuild = new Runnable() {
        @Override
        public void run() {
            rebuild();
        }
    };
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            requestRebuild();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            requestRebuild();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            requestRebuild();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            requestRebuild();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            requestRebuild();
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        requestRebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addItemDecoration(ItemDecoration decor) {
        decorations.add(decor);
        requestLayout();
        invalidate();
    }

    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.position;
            }
        }
        return -1;
    }

    public void smoothScrollToPosition(int position) {
        if (position >= 0 && position < holders.size()) {
            // Jumps at once so that the item's top is at the view's top; the real method animates
            // the scroll.
            scrollTo(0, holders.get(position).itemView.getTop());
        }
    }

    /**
     * The rows are made again on the main thread's next turn, as a list lays out its changes in its next
     * layout pass: the code that changed the data finishes first, and several changes make one pass.
     */
    private void requestRebuild() {
        if (!rebuildPending) {
            rebuildPending = true;
            post(rebuild);
        }
    }

    /** Creates and binds a holder for every position. */
    @SuppressWarnings("unchecked")
    private void rebuild() {
        rebuildPending = false;
        removeAllViews();
        holders.clear();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            int type = adapter.getItemViewType(position);
            ViewHolder holder = adapter.onCreateViewHolder(this, type);
            holder.itemViewType = type;
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            addView(holder.itemView);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layoutManager == null) {
            setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
        } else {
            layoutManager.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    /** Measures the children and sizes this view to them where the spec allows. */
    void defaultOnMeasure(int widthSpec, int heightSpec) {
        int[] size = arrange(widthSpec, false);
        setMeasuredDimension(resolveSize(size[0], widthSpec), resolveSize(size[1], heightSpec));
    }

    void setDimension(int width, int height) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), true);
    }

    /** Places the children top to bottom in rows of the layout manager's span; returns the content size. */
    private int[] arrange(int widthSpec, boolean place) {
        // Orientation and reverse layout are never read, so a horizontal LinearLayoutManager still
        // stacks items top to bottom, unlike the real one, which lays them side by side.
        int span = layoutManager == null ? 1 : layoutManager.span();
        int available = MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
        int cellSpec = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
                ? widthSpec : MeasureSpec.makeMeasureSpec(Math.max(0, available / span), MeasureSpec.EXACTLY);
        int y = getPaddingTop(), rowHeight = 0, width = 0;
        Rect offsets = new Rect();
        Rect each = new Rect();
        for (int i = 0; i < holders.size(); i++) {
            View child = holders.get(i).itemView;
            if (i % span == 0) {
                y += rowHeight;
                rowHeight = 0;
            }
            if (child.getVisibility() == GONE) {
                continue;
            }
            offsets.setEmpty();
            for (ItemDecoration decor : decorations) {
                each.setEmpty();
                decor.getItemOffsets(each, child, this, state);
                offsets.left += each.left;
                offsets.top += each.top;
                offsets.right += each.right;
                offsets.bottom += each.bottom;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int horizontal = lp.leftMargin + lp.rightMargin + offsets.left + offsets.right;
            child.measure(getChildMeasureSpec(cellSpec, horizontal, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
            int left = getPaddingLeft() + (i % span) * MeasureSpec.getSize(cellSpec) + lp.leftMargin + offsets.left;
            int top = y + lp.topMargin + offsets.top;
            if (place) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            width = Math.max(width, left + child.getMeasuredWidth() + lp.rightMargin + offsets.right);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                    + offsets.top + offsets.bottom);
        }
        return new int[]{width + getPaddingRight(), y + rowHeight + getPaddingBottom()};
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decor : decorations) {
            decor.onDraw(canvas, this, state);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (ItemDecoration decor : decorations) {
            decor.onDrawOver(canvas, this, state);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Match-parent width differs from the real view, which asks its layout manager and gets
        // wrap-content in both directions from a LinearLayoutManager.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return -1;
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRemoved(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeRemoved(position, 1);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /**
         * Returns the position from the last rebuild even while a data change waits for the posted
         * rebuild; the real method accounts for pending changes or returns NO_POSITION.
         */
        public final int getAdapterPosition() {
            return position;
        }

        public final int getLayoutPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public void onMeasure(Recycler recycler, State state, int widthSpec, int heightSpec) {
            recyclerView.defaultOnMeasure(widthSpec, heightSpec);
        }

        public void setMeasuredDimension(int widthSize, int heightSize) {
            recyclerView.setDimension(widthSize, heightSize);
        }

        public int getItemCount() {
            Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }

        public int getPaddingLeft() {
            return recyclerView == null ? 0 : recyclerView.getPaddingLeft();
        }

        public int getPaddingRight() {
            return recyclerView == null ? 0 : recyclerView.getPaddingRight();
        }

        public int getPaddingTop() {
            return recyclerView == null ? 0 : recyclerView.getPaddingTop();
        }

        public int getPaddingBottom() {
            return recyclerView == null ? 0 : recyclerView.getPaddingBottom();
        }

        int span() {
            return 1;
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    public final class Recycler {
        /** The bound view at this position; nothing is recycled, so each position keeps its view. */
        public View getViewForPosition(int position) {
            // Throws IndexOutOfBoundsException for a position the last rebuild did not reach,
            // where the real recycler creates and binds a view.
            return holders.get(position).itemView;
        }

        /**
         * Does nothing; the real recycler puts the view back in its pool for reuse.
         */
        public void recycleView(View view) {
        }
    }

    public static class State {
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
