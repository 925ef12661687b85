// Not a library class: a helper for the TabLayout stand-in (android.support.design.widget), which
// lives in another package. It reaches the r7 ViewPager's package-private adapter-change hook and
// PagerAdapter's package-private data-set observers.
package android.support.v4.view;

import android.database.DataSetObserver;

/**
 * Tells an observer whenever a pager's adapter or that adapter's data changes.
 */
public final class PagerAdapterWatcher {

    private PagerAdapterWatcher() {
    }

    /**
     * Calls observer.onChanged after every setAdapter that swaps the pager's adapter and on every
     * notifyDataSetChanged of the current adapter. Takes the pager's single adapter-change slot.
     */
    public static void watch(ViewPager pager, final DataSetObserver observer) {
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(observer);
        }
        pager.setOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                if (oldAdapter != null) {
                    oldAdapter.unregisterDataSetObserver(observer);
                }
                if (newAdapter != null) {
                    newAdapter.registerDataSetObserver(observer);
                }
                observer.onChanged();
            }
        });
    }

    /**
     * Undoes {@link #watch}.
     */
    public static void unwatch(ViewPager pager, DataSetObserver observer) {
        if (pager.getAdapter() != null) {
            pager.getAdapter().unregisterDataSetObserver(observer);
        }
        pager.setOnAdapterChangeListener(null);
    }
}
