/*
 * Shows share targets as two rows, and routes taps to a ShareItemListener. The adapter acts as the
 * click listener for every target view. Each holder shows either the top row or the bottom row
 * depending on its position. onClick maps the tapped view's id to one listener method. The
 * listener must be set through setListener before the user taps.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * The adapter is itself the OnClickListener that every holder attaches, so all taps come to
 * onClick below.
 */
public class ShareAdapter extends RecyclerArrayAdapter implements View.OnClickListener {
    private ShareItemListener listener;
    private Context context;

    public ShareAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareItemHolder(parent);
    }

    public void setListener(ShareItemListener listener) {
        this.listener = listener;
    }

    /**
     * The tapped view's id decides which listener method runs, and any other id is ignored. The
     * listener is called without a null check.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvWeChat:
                listener.onWeChat();
                break;
            case R.id.tvMoment:
                listener.onMoment();
                break;
            case R.id.tvWeiBo:
                listener.onWeiBo();
                break;
            case R.id.tvQQ:
                listener.onQQ();
                break;
            case R.id.tvQQZone:
                listener.onQQZone();
                break;
        }
    }

    public class ShareItemHolder extends BaseViewHolder<String> {
        private LinearLayout layoutTop, layoutBottom;
        private TextView weChatView, momentView, weiBoView, qqView, qqZoneView;
        private View divider;
        public ShareItemHolder(ViewGroup parent) {
            super(parent, R.layout.item_share);
            layoutTop = $(R.id.layout1);
            weChatView = $(R.id.tvWeChat);
            momentView = $(R.id.tvMoment);
            weiBoView = $(R.id.tvWeiBo);
            qqView = $(R.id.tvQQ);
            layoutBottom = $(R.id.layout2);
            qqZoneView = $(R.id.tvQQZone);
            divider = $(R.id.viewDivider);
        }

        @Override
        public void setData(String data) {
            super.setData(data);
            // Position 0 shows the top row and the divider, and position 1 shows only the bottom
            // row. Later positions keep whatever visibility the view already had.
            switch (getLayoutPosition()) {
                case 0:
                    layoutTop.setVisibility(View.VISIBLE);
                    layoutBottom.setVisibility(View.GONE);
                    divider.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    layoutTop.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.VISIBLE);
                    break;
            }
            // All five target views get the adapter as their listener on every bind, even the ones
            // hidden in this row.
            weChatView.setOnClickListener(ShareAdapter.this);
            momentView.setOnClickListener(ShareAdapter.this);
            weiBoView.setOnClickListener(ShareAdapter.this);
            qqView.setOnClickListener(ShareAdapter.this);
            qqZoneView.setOnClickListener(ShareAdapter.this);
        }
    }

    /**
     * One callback for each share target that onClick can dispatch.
     */
    public interface ShareItemListener {
        void onWeChat();

        void onMoment();

        void onWeiBo();

        void onQQ();

        void onQQZone();
    }
}
