/*
 * Shows received-goods messages, one row per MsgData, using a single layout. The holder takes the
 * time from the outer element and the image, title, content and order number from its body.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MsgBody;
import com.pelvevia.tdd.data.MsgData;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * 已收货Adapter
 */
public class ReceivedAdapter extends RecyclerArrayAdapter {

    public ReceivedAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReceivingHolder(parent);
    }

    /**
     * Binds a MsgData whose body must not be null, because every field after the time is read from
     * it.
     */
    public class ReceivingHolder extends BaseViewHolder<MsgData> {
        private TextView timeView;//时间
        private ImageView imageView;//图片
        private TextView titleView;//标题
        private TextView contentView;//内容
        private TextView orderIdView;//订单编号

        public ReceivingHolder(ViewGroup parent) {
            super(parent, R.layout.item_receiving_msg);
            timeView = $(R.id.tv_time);
            imageView = $(R.id.image_view);
            titleView = $(R.id.tv_title);
            contentView = $(R.id.tv_content);
            orderIdView = $(R.id.tv_order_id);
        }

        @Override
        public void setData(MsgData data) {
            super.setData(data);
            MsgBody body = data.getBody();
            // Only the time comes from the outer MsgData; the remaining fields come from the body.
            timeView.setText(TimeUtils.formatDate(data.getCreateTime()));
            ImageLoader2.loadImageDefault(getContext(), body.getImage(), imageView);
            titleView.setText(body.getTitle());
            contentView.setText(body.getContent());
            // The order number is prefixed with a fixed label ending in a half-width colon.
            orderIdView.setText("订单编号:" + body.getOrderNo());
        }
    }
}
