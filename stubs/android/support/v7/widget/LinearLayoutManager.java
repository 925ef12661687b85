/*
 * Stand-in for recyclerview-v7's LinearLayoutManager: RecyclerView lays its items out as a vertical list.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private final int orientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout and HORIZONTAL are ignored; items always stack vertically.
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
