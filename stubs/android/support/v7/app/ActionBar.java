// Stand-in for appcompat-v7's android.support.v7.app.ActionBar, as returned by
// AppCompatActivity.getSupportActionBar(): a view of the screen's Toolbar.
package android.support.v7.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

/**
 * Action bar backed by a Toolbar.
 */
public class ActionBar {
    private final Toolbar toolbar;

    ActionBar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * The Toolbar's navigation button is enabled whenever it shows, so nothing changes here.
     */
    public void setHomeButtonEnabled(boolean enabled) {
    }

    /**
     * Shows the Toolbar's navigation (up) button with the theme's up arrow, or removes it.
     */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (!showHomeAsUp) {
            toolbar.setNavigationIcon(null);
        } else if (toolbar.getNavigationIcon() == null) {
            toolbar.setNavigationIcon(upIndicator(toolbar.getContext()));
            toolbar.setNavigationContentDescription("Navigate up");
        }
    }

    private static Drawable upIndicator(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        Drawable icon = a.getDrawable(0);
        a.recycle();
        return icon;
    }
}
