/*
 * Stand-in for com.zhy.view.flowlayout.TagFlowLayout: a FlowLayout filled from a TagAdapter. Each tag view
 * is wrapped in a checkable frame; a click on a tag (or its frame) toggles its selection, shown as the
 * frame's checked and selected state and the tag view's selected state (a tag view with
 * duplicateParentState follows the frame).
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    private TagAdapter adapter;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Replaces the tags with the adapter's views and selects the adapter's preset positions. */
    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.attach(null);
        }
        this.adapter = adapter;
        adapter.attach(this);
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            addView(wrap(tag, i));
        }
        applySelection(adapter.getPreselected());
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    /** Positions of the selected tags (a copy). */
    public Set<Integer> getSelectedList() {
        return new HashSet<>(selected);
    }

    /** Selects exactly the given positions that exist. */
    void applySelection(Set<Integer> positions) {
        selected.clear();
        for (int i = 0; i < getChildCount(); i++) {
            boolean on = positions.contains(i);
            if (on) {
                selected.add(i);
            }
            ((TagView) getChildAt(i)).setChecked(on);
        }
    }

    private View wrap(View tag, final int position) {
        final TagView frame = new TagView(getContext());
        ViewGroup.LayoutParams tagLp = tag.getLayoutParams();
        MarginLayoutParams frameLp;
        if (tagLp instanceof MarginLayoutParams) {
            frameLp = new MarginLayoutParams((MarginLayoutParams) tagLp);
        } else if (tagLp != null) {
            frameLp = new MarginLayoutParams(tagLp);
        } else {
            frameLp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        frame.setLayoutParams(frameLp);
        frame.addView(tag, new FrameLayout.LayoutParams(frameLp.width, frameLp.height));
        OnClickListener toggle = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles with no limit and tells no listener, unlike the library's TagFlowLayout,
                // which honours setMaxSelectCount and calls its OnTagClickListener,
                // OnSelectListener and the adapter's onSelected/unSelected.
                boolean on = !selected.contains(position);
                if (on) {
                    selected.add(position);
                } else {
                    selected.remove(position);
                }
                frame.setChecked(on);
            }
        };
        // On both, so a click on the tag view or on its frame toggles.
        tag.setOnClickListener(toggle);
        frame.setOnClickListener(toggle);
        return frame;
    }

    /** Frame around one tag whose checked state is its selection. */
    private static final class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
            setSelected(checked);
            if (getChildCount() > 0) {
                getChildAt(0).setSelected(checked);
            }
            refreshDrawableState();
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (checked) {
                mergeDrawableStates(state, CHECKED_STATE);
            }
            return state;
        }
    }
}
