/*
 * Base screen for the app's activities: it sets up edge swipe-to-go-back, pins the font scale to
 * the default, and gives subclasses helpers for the toolbar, toasts, the keyboard, a progress
 * dialog and network requests. onCreate builds the swipe helper before super.onCreate, and the
 * back-press and swipe callbacks then use it. Requests sent through addRequest carry a
 * per-instance tag from getRequestTag, and onDestroy cancels that tag, so pending calls end with
 * the screen.
 */
package com.pelvevia.tdd.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;

import com.android.volley.Request;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.GetRequest;
import com.loading.view.widget.core.LoadingViewHelper;

public class BaseActivity extends AppCompatActivity implements BGASwipeBackHelper.Delegate {
    protected TextView toolbarTextBtn;
    protected Toolbar toolbar;
    protected ImageView toolbarImageBtn;
    /**
     * Set lazily by getRequestTag and reused, so every request from this instance shares one tag.
     */
    protected String requestTag;
    /**
     * Created on the first showProgressDialog call and reused by later calls.
     */
    protected ProgressDialog progressDialog;
    protected BGASwipeBackHelper swipeBackHelper;

    /**
     * Binds the swipe-back helper to this activity and makes this activity its delegate. Only
     * drags from the left edge count, a gradient shadow is drawn, and 0.3f is passed to the helper
     * as its threshold.
     */
    private void initSwipeBackHelper() {
        this.swipeBackHelper = new BGASwipeBackHelper(this, this);

        this.swipeBackHelper.setSwipeBackEnable(true);
        this.swipeBackHelper.setIsOnlyTrackingLeftEdge(true);
        this.swipeBackHelper.setIsWeChatStyle(true);
        this.swipeBackHelper.setShadowResId(R.drawable.bga_sbl_shadow);
        this.swipeBackHelper.setIsNeedShowShadow(true);
        this.swipeBackHelper.setIsShadowAlphaGradient(true);
        this.swipeBackHelper.setSwipeBackThreshold(0.3f);
        this.swipeBackHelper.setIsNavigationBarOverlap(false);
    }

    /**
     * Always true, so each subclass gets swipe-back unless it overrides this.
     */
    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

    @Override
    public void onSwipeBackLayoutSlide(float slideOffset) {
    }

    @Override
    public void onSwipeBackLayoutCancel() {
    }

    /**
     * Delegate callback; forwards to the helper's swipeBackward() to let it finish the screen after the swipe
     * completes.
     */
    @Override
    public void onSwipeBackLayoutExecuted() {
        this.swipeBackHelper.swipeBackward();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper is created before super.onCreate, so the swipeBackHelper field is already set
        // when subclass code after super.onCreate runs and when back presses arrive.
        this.initSwipeBackHelper();
        super.onCreate(savedInstanceState);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1) {
            config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onBackPressed() {
        // When the helper's isSliding() reports true, the back press is consumed and nothing else runs;
        // otherwise backward() handles it instead of super.onBackPressed.
        if (this.swipeBackHelper.isSliding()) {
            return;
        }
        this.swipeBackHelper.backward();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // A new font scale arrives here, and calling getResources applies the reset again before
        // the superclass handles the change.
        if (config.fontScale != 1) {
            this.getResources();
        }
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Every request sent with this screen's tag is cancelled: GetRequest and ApiRequest share
        // one queue.
        super.onDestroy();
        GetRequest.cancelAll(getRequestTag());
    }

    /**
     * The view is looked up on each call, and a layout without toolbar_image_btn makes this a
     * silent no-op.
     */
    protected void setToolbarImage(int icon, View.OnClickListener listener) {
        toolbarImageBtn = findViewById(R.id.toolbar_image_btn);

        if (toolbarImageBtn != null) {
            toolbarImageBtn.setImageResource(icon);
            toolbarImageBtn.setVisibility(View.VISIBLE);
            toolbarImageBtn.setOnClickListener(listener);
        }
    }

    protected void showLoadingView(View view) {
        LoadingViewHelper.from(view).show();
    }

    protected void hideLoadingView(View view) {
        LoadingViewHelper.from(view).hide();
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
     */
    protected void hideKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Dispatches on the concrete type, and a Request of any other type is not sent. Both paths use
     * this screen's tag so that onDestroy can cancel them.
     */
    protected void addRequest(Request request) {
        if (request instanceof GetRequest) {
            GetRequest.send(this, request, getRequestTag());
        } else if (request instanceof ApiRequest) {
            ApiRequest.send(this, request, getRequestTag());
        }
    }

    protected void setToolbarTitle(String title) {
        // Same as setupToolbar with a back button.
        setupToolbar(title, true);
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void setToolbarTextButton(String text, View.OnClickListener listener) {
        toolbarTextBtn = findViewById(R.id.toolbar_text_btn);
        if (toolbarTextBtn != null) {
            toolbarTextBtn.setVisibility(View.VISIBLE);
            toolbarTextBtn.setText(text);
            toolbarTextBtn.setOnClickListener(listener);
        }
    }

    protected void setupToolbar(String title, boolean addBackBtn) {
        // The title is set before setSupportActionBar, and nothing happens if the layout has no
        // toolbar view.
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if (addBackBtn) {
                    actionBar.setHomeButtonEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    // The navigation icon runs onBackPressed, so it follows the same swipe-helper
                    // path as the hardware back key.
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }
            }
        }
    }

    /**
     * The dialog is not cancelable, so each show must be paired with dismissProgressDialog. A
     * second call just changes the message of the same dialog.
     */
    protected void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Uses the instance hash code as text, so 12345 gives "12345". It is computed once, so later
     * calls return the same tag.
     */
    protected String getRequestTag() {
        if (requestTag == null) {
            requestTag = String.valueOf(hashCode());
        }
        return requestTag;
    }
}
