/*
 * Base class for the app's fragments, offering the same toolbar, toast, progress-dialog and
 * tagged-request helpers as the activity base. It works through a root view the caller passes in
 * and through the host activity. Requests sent via addRequest carry a per-instance tag, and
 * onDestroy cancels all requests with that tag.
 */
package com.pelvevia.tdd.ui.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.GetRequest;

public class BaseFragment extends Fragment {
    protected TextView toolbarTextBtn;
    protected ImageView toolbarLeftBtn;
    protected String requestTag;
    protected ProgressDialog progressDialog;

    /**
     * The button is looked up in the given root view, so call this after the fragment's view is
     * inflated. If the button is absent, nothing happens.
     */
    protected void setToolbarLeftButton(View rootView, int icon, View.OnClickListener listener) {
        toolbarLeftBtn = rootView.findViewById(R.id.toolbar_left_btn);
        if (toolbarLeftBtn != null) {
            toolbarLeftBtn.setImageResource(icon);
            toolbarLeftBtn.setVisibility(View.VISIBLE);
            toolbarLeftBtn.setOnClickListener(listener);
        }
    }

    protected void setToolbarTitle(View rootView, String title) {
        // The host must be an AppCompatActivity for this cast. The toolbar becomes that activity's
        // action bar, without a back button.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle(title);
            activity.setSupportActionBar(toolbar);
        }
    }

    protected void setToolbarTextButton(View rootView, String text, View.OnClickListener listener) {
        toolbarTextBtn = rootView.findViewById(R.id.toolbar_text_btn);
        if (toolbarTextBtn != null) {
            toolbarTextBtn.setVisibility(View.VISIBLE);
            toolbarTextBtn.setText(text);
            toolbarTextBtn.setOnClickListener(listener);
        }
    }

    /**
     * Uses the host activity as context, so the fragment must be attached. Request types other
     * than these two are not sent.
     */
    protected void addRequest(Request request) {
        if (request instanceof GetRequest) {
            GetRequest.send(getActivity(), request, getRequestTag());
        } else if (request instanceof ApiRequest) {
            ApiRequest.send(getActivity(), request, getRequestTag());
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The tag comes from this fragment's hash code and is fixed after the first call, so sends and
     * the cancel in onDestroy match.
     */
    protected String getRequestTag() {
        if (requestTag == null) {
            requestTag = String.valueOf(hashCode());
        }
        return requestTag;
    }

    /**
     * One non-cancelable dialog on the host activity is reused, and it stays up until
     * dismissProgressDialog is called.
     */
    protected void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every request sent with this tag is cancelled: GetRequest and ApiRequest share one queue.
        GetRequest.cancelAll(getRequestTag());
    }
}
