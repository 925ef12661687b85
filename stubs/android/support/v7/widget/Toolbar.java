// Stand-in for appcompat-v7's android.support.v7.widget.Toolbar, built on the framework
// android.widget.Toolbar: child views from XML are laid out after the title (by their
// android:layout_gravity), and setTitle shows the title.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Toolbar view inflated from layouts.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the navigation button (with the theme's up arrow when no icon is set) and sends its
     * clicks to the listener.
     */
    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        // Unlike appcompat's Toolbar, this also sets the theme's up arrow when no icon is set.
        if (getNavigationIcon() == null) {
            TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
            setNavigationIcon(a.getDrawable(0));
            a.recycle();
            setNavigationContentDescription("Navigate up");
        }
        super.setNavigationOnClickListener(listener);
    }
}
