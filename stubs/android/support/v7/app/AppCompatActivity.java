// Stand-in for appcompat-v7's android.support.v7.app.AppCompatActivity: support-v4 r7's
// FragmentActivity plus a Toolbar that serves as the action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/**
 * Fragment-hosting activity whose action bar is a Toolbar from its layout.
 */
public class AppCompatActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    /**
     * Makes the toolbar this screen's action bar; a toolbar without a title shows the activity
     * title. Null removes the action bar.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        if (toolbar == null) {
            supportActionBar = null;
            return;
        }
        if (toolbar.getTitle() == null) {
            toolbar.setTitle(getTitle());
        }
        // Toolbar menu and up clicks don't reach onOptionsItemSelected, unlike AppCompatActivity.
        supportActionBar = new ActionBar(toolbar);
    }

    /**
     * The action bar set by setSupportActionBar, or null before that.
     */
    public ActionBar getSupportActionBar() {
        return supportActionBar;
    }
}
