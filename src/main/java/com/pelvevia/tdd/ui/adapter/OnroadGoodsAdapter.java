/*
 * Shows in-transit stock orders from MsgBody items and lets the host react when receipt is
 * confirmed. The host registers a ConfirmListener with setListener. Each row's confirm button
 * appears only once the order has a send time, and a press reports the row's position to that
 * listener. The listener field is read at click time rather than bind time, so it can be set or
 * replaced after rows are bound.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MsgBody;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class OnroadGoodsAdapter extends RecyclerArrayAdapter<MsgBody> {

    /**
     * Optional; clicks are dropped while it is null.
     */
    private ConfirmListener listener;

    public OnroadGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new OnroadHolder(parent);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public class OnroadHolder extends BaseViewHolder<MsgBody>{

        private TextView orderIdView = $(R.id.tv_order_id);
        private Button confirmButton = $(R.id.btn_confirm_receive);
        private ImageView imageView = $(R.id.image_view);
        private TextView productNameView = $(R.id.tv_product_name);
        private TextView specView = $(R.id.tv_spec);
        private TextView sendTimeView = $(R.id.tv_send_time);
        private TextView numView = $(R.id.tv_num);
        private TextView createTimeView = $(R.id.tv_create_time);
        private TextView areaView = $(R.id.tv_area);

        public OnroadHolder(ViewGroup parent) {
            super(parent, R.layout.item_stock_onroad);
        }

        @Override
        public void setData(MsgBody data) {
            super.setData(data);
            orderIdView.setText("订单编号："+data.getOrderNo());
            ImageLoader2.loadImageDefault(getContext(),data.getImage(),imageView);
            productNameView.setText(data.getProductName());
            specView.setText(data.getSpec());
            // An empty or null send time means the order has not shipped: the text says 未发货 and
            // the confirm button is hidden. Otherwise the formatted time is shown and the button
            // is made visible again, which recycled rows need.
            if(TextUtils.isEmpty(data.getSendTime())){
                sendTimeView.setText("发货时间：未发货");
                confirmButton.setVisibility(View.GONE);
            }
            else {
                sendTimeView.setText("发货时间："+TimeUtils.formatDate(data.getSendTime()));
                confirmButton.setVisibility(View.VISIBLE);
            }
            createTimeView.setText("下单时间："+TimeUtils.formatDate(data.getCreateTime()));
            numView.setText("配货数量："+data.getNum());
            areaView.setText("适用地区："+data.getArea());

            // A new click listener replaces the previous one on each bind.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onConfirmClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Callback receiving the adapter position of the row whose confirm button was pressed.
     */
    public interface ConfirmListener{
        void onConfirmClick(int position);
    }
}
