/*
 * Shows a list of orders in which the top-right status slot changes meaning with the type passed
 * at construction. Each MsgBody element is bound straight to one item_order row. The adapter's
 * type decides whether that slot shows a price, a quantity, a status label or nothing. The
 * remaining fields are filled the same way for every type.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MsgBody;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.StatusLabels;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * 订单列表Adapter
 */
public class OrderListAdapter extends RecyclerArrayAdapter {
    /**
     * Fixed for the adapter's lifetime, so every row takes the same branch in setData.
     */
    private int type;

    public OrderListAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderItemHolder(parent);
    }

    /**
     * Unlike OnRoadAdapter, the list elements here are MsgBody objects themselves, not wrappers
     * holding one.
     */
    public class OrderItemHolder extends BaseViewHolder<MsgBody> {
        private TextView orderIdView;//订单编号
        private TextView statusView;//状态
        private ImageView imageView;//图片
        private TextView productNameView;//产品名称
        private TextView specView;//商品规格
        private LinearLayout shopLayout;//店铺名称布局
        private TextView shopView;//店铺名称
        private LinearLayout sendTimeLayout;//发货时间布局
        private TextView sendTimeView;//发货时间
        private TextView amountView;//成交价格
        private TextView createTimeView;//下单时间
        private TextView numView;//数量

        public OrderItemHolder(ViewGroup parent) {
            super(parent, R.layout.item_order);
            orderIdView = $(R.id.tv_order_id);
            statusView = $(R.id.tv_status);
            imageView = $(R.id.image_view);
            productNameView = $(R.id.tv_product_name);
            specView = $(R.id.tv_spec);
            shopLayout = $(R.id.layout_shop);
            shopView = $(R.id.tv_shop);
            sendTimeLayout = $(R.id.layout_send_time);
            sendTimeView = $(R.id.tv_send_time);
            amountView = $(R.id.tv_amount);
            createTimeView = $(R.id.tv_create_time);
            numView = $(R.id.tv_num);
        }

        @Override
        public void setData(MsgBody data) {
            super.setData(data);
            // Here the label ends in a full-width colon, unlike the half-width colon used in the
            // other order adapters.
            orderIdView.setText("订单编号：" + data.getOrderNo());
            // Type 0 shows the price, 1 the quantity, 3 hides the status and any other value shows
            // the status's label.
            if (type == 0) {
                statusView.setText("￥" + data.getAmount());
            } else if (type == 1) {
                // For example, a quantity of 3 shows "3件".
                statusView.setText(data.getNum() + "件");
            } else if (type == 3) {
                statusView.setVisibility(View.GONE);
            } else {
                statusView.setText(StatusLabels.getLabel(data.getStatus()));
            }
            shopView.setText(data.getShop());
            ImageLoader2.loadImageDefault(getContext(), data.getImage(), imageView);
            productNameView.setText(data.getProductName());
            specView.setText(data.getSpec());
            sendTimeView.setText(TimeUtils.formatDate(data.getSendTime()));
            // The price is shown both here and, for type 0, in the status slot above, each time
            // with the full-width yuan sign.
            amountView.setText("￥" + data.getAmount());
            createTimeView.setText(TimeUtils.formatDate(data.getCreateTime()));
            numView.setText(data.getNum());
        }
    }

}
