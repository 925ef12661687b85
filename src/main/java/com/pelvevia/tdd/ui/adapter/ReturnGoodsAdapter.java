/*
 * Lists return and refund requests, one row per MsgBody together with its attached
 * CustomServiceInfo. The holder copies the title, status label, reason, amount, count and apply
 * time into the row. When no service info is attached, it clears the detail fields instead. The
 * reason and amount sections are shown only for a "refund" status. The message's own status
 * decides which sections are visible, while the service info's status supplies the label text.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.CustomServiceInfo;
import com.pelvevia.tdd.data.MsgBody;
import com.pelvevia.tdd.util.StatusLabels;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * 退货Adapter
 */
public class ReturnGoodsAdapter extends RecyclerArrayAdapter {


    public ReturnGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every row uses this holder.
        return new ReturnGoodsViewHolder(parent);
    }

    public class ReturnGoodsViewHolder extends BaseViewHolder<MsgBody> {
        private TextView titleView;
        private TextView statusView;
        private LinearLayout reasonLayout;
        private TextView reasonView;
        private LinearLayout amountLayout;
        private TextView amountView;
        private TextView countView;
        private TextView applyTimeView;

        public ReturnGoodsViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_return_goods);
            titleView = $(R.id.tv_title);
            statusView = $(R.id.tv_status);
            reasonLayout = $(R.id.layout_reason);
            reasonView = $(R.id.tv_return_reason);
            amountLayout = $(R.id.layout_amount);
            amountView = $(R.id.tv_return_amount);
            countView = $(R.id.tv_return_count);
            applyTimeView = $(R.id.tv_apply_time);
        }

        @Override
        public void setData(MsgBody data) {
            super.setData(data);
            // Can be null. In that case the detail fields are cleared, so a recycled view shows none of
            // another message's details.
            final CustomServiceInfo customServiceInfo = data.getCustomService();

            // The title comes from the message itself, so it is shown even without service info.
            titleView.setText(data.getTitle());

            if (customServiceInfo != null) {
                statusView.setText(StatusLabels.getLabel(customServiceInfo.getStatus()));

                reasonView.setText(customServiceInfo.getReason());
                // The amount is appended as text after the yuan sign, e.g. 12.5 shows as ¥12.5.
                amountView.setText("¥" + customServiceInfo.getAmount());
                countView.setText(customServiceInfo.getNum());
                applyTimeView.setText(TimeUtils.formatDate(customServiceInfo.getApplyTime()));

            } else {
                statusView.setText("");
                reasonView.setText("");
                amountView.setText("");
                countView.setText("");
                applyTimeView.setText("");
            }

            // TextUtils.equals accepts null, so a missing status counts as not "refund" and hides
            // both sections. Both branches set visibility so a recycled row is reset.
            if (TextUtils.equals(data.getStatus(), "refund")) {
                reasonLayout.setVisibility(View.VISIBLE);
                amountLayout.setVisibility(View.VISIBLE);
            } else {
                reasonLayout.setVisibility(View.GONE);
                amountLayout.setVisibility(View.GONE);
            }
        }
    }
}
