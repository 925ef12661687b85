/*
 * Renders received-stock messages from MsgBody items, each with a time, image, title, added
 * quantity, content, order number and applicable area. Every field is refreshed on each bind, so
 * recycled rows do not carry over values from a previous item.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MsgBody;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class ReceivingMsgAdapter extends RecyclerArrayAdapter<MsgBody> {

    public ReceivingMsgAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReceivingMsgHolder(parent);
    }

    public class ReceivingMsgHolder extends BaseViewHolder<MsgBody> {

        private TextView timeView = $(R.id.tv_time);
        private ImageView imageView = $(R.id.image_view);
        private TextView titleView = $(R.id.tv_title);
        private TextView numView = $(R.id.tv_num);
        private TextView contentView = $(R.id.tv_content);
        private TextView orderIdView = $(R.id.tv_order_id);
        private TextView areaView = $(R.id.tv_area);

        public ReceivingMsgHolder(ViewGroup parent) {
            super(parent, R.layout.item_receiving_msg);
        }

        @Override
        public void setData(MsgBody data) {
            super.setData(data);
            // The time is formatted by TimeUtils.formatDate with its default pattern and shown
            // without a label.
            timeView.setText(TimeUtils.formatDate(data.getCreateTime()));
            ImageLoader2.loadImageDefault(getContext(), data.getImage(), imageView);
            titleView.setText(data.getTitle());
            // The quantity view is made visible on every bind before its text is set. The number
            // gets a leading plus, so 5 becomes +5.
            numView.setVisibility(View.VISIBLE);
            numView.setText("+" + data.getNum());
            contentView.setText(data.getContent());
            orderIdView.setText("订单编号：" + data.getOrderNo());
            areaView.setText("适用地区：" + data.getArea());
        }
    }
}
