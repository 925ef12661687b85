/*
 * Stand-in for com.zhy.view.flowlayout.TagAdapter: supplies one view per item of a list to a TagFlowLayout
 * and carries the positions that start selected.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private final List<T> data;
    private final Set<Integer> checked = new HashSet<>();
    private TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    /** The view for item t at the given position; parent is the layout it will be added to. */
    public abstract View getView(FlowLayout parent, int position, T t);

    /** Selects exactly these positions, in the layout too when the adapter is already set on one. */
    public void setSelectedList(Set<Integer> positions) {
        // Unlike the library, no notifyDataChanged follows: tag views stay and only their checked
        // state changes.
        checked.clear();
        if (positions != null) {
            checked.addAll(positions);
        }
        if (layout != null) {
            layout.applySelection(checked);
        }
    }

    int getCount() {
        return data == null ? 0 : data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    Set<Integer> getPreselected() {
        return checked;
    }

    void attach(TagFlowLayout layout) {
        this.layout = layout;
    }
}
