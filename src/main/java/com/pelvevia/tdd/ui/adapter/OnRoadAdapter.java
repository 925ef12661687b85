/*
 * Shows orders that are in transit, one row per MsgData, all using the shared item_order layout.
 * The holder reads the order's number, status, image, product, specification, shop, times, amount
 * and quantity from each element's body. StatusLabels turns the numeric status into display text,
 * and TimeUtils formats the send and creation times.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MsgBody;
import com.pelvevia.tdd.data.MsgData;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.StatusLabels;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * 在途订单
 */
public class OnRoadAdapter extends RecyclerArrayAdapter {

    public OnRoadAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderHolder(parent);
    }

    /**
     * Binds a MsgData; every shown field comes from getBody(), so the body must not be null.
     */
    public class OrderHolder extends BaseViewHolder<MsgData> {
        private TextView orderIdView;//订单编号
        private TextView statusView;//订单状态
        private ImageView imageView;//图片
        private TextView productNameView;//产品名称
        private TextView specView;//商品规格
        private LinearLayout shopLayout;//店铺名称布局
        private LinearLayout sendTimeLayout;//发货时间布局
        private TextView sendTimeView;//发货时间
        private TextView shopView;//店铺名称
        private TextView amountView;//成交价格
        private TextView createTimeView;//下单时间
        private TextView numView;//数量

        public OrderHolder(ViewGroup parent) {
            // The item_order layout is shared with OrderListAdapter, so renaming any of these view
            // ids affects both adapters.
            super(parent, R.layout.item_order);
            orderIdView = $(R.id.tv_order_id);
            statusView = $(R.id.tv_status);
            imageView = $(R.id.image_view);
            productNameView = $(R.id.tv_product_name);
            specView = $(R.id.tv_spec);
            shopLayout = $(R.id.layout_shop);
            sendTimeLayout = $(R.id.layout_send_time);
            sendTimeView = $(R.id.tv_send_time);
            shopView = $(R.id.tv_shop);
            amountView = $(R.id.tv_amount);
            createTimeView = $(R.id.tv_create_time);
            numView = $(R.id.tv_num);
        }

        @Override
        public void setData(MsgData data) {
            super.setData(data);
            MsgBody body = data.getBody();
            // The order number is shown after a fixed label ending in a half-width colon.
            orderIdView.setText("订单编号:" + body.getOrderNo());
            // The status is not shown raw; StatusLabels maps the code to its label.
            statusView.setText(StatusLabels.getLabel(body.getStatus()));
            ImageLoader2.loadImageDefault(getContext(), body.getImage(), imageView);
            productNameView.setText(body.getProductName());
            specView.setText(body.getSpec());
            shopView.setText(body.getShop());
            sendTimeView.setText(TimeUtils.formatDate(body.getSendTime()));
            // The amount is set exactly as the body provides it, with no currency sign added,
            // unlike OrderListAdapter.
            amountView.setText(body.getAmount());
            createTimeView.setText(TimeUtils.formatDate(body.getCreateTime()));
            numView.setText(body.getNum());
        }
    }
}
