/*
 * Renders MsgBody items as restock rows, each showing current stock, product image, name, spec,
 * order number, order time and quantity. A single holder type is used. setData first picks the
 * accent colour and action text from the stock count, then fills the remaining fields.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MsgBody;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class DistributionAdapter extends RecyclerArrayAdapter<MsgBody> {

    public DistributionAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DistributionHolder(parent);
    }

    public class DistributionHolder extends BaseViewHolder<MsgBody>{

        private TextView stockNumView = $(R.id.tv_current_num);
        private TextView distributionView = $(R.id.tv_distribution);
        private ImageView imageView = $(R.id.image_view);
        private TextView nameView = $(R.id.tv_name);
        private TextView specView = $(R.id.tv_desc);
        private TextView orderNoView = $(R.id.tv_order_no);
        private TextView timeView = $(R.id.tv_time);
        private TextView numView = $(R.id.tv_num);

        public DistributionHolder(ViewGroup parent) {
            super(parent, R.layout.item_distribution);
        }

        @Override
        public void setData(MsgBody data) {
            super.setData(data);
            // Only the exact string "0" counts as out of stock, giving a red row with 库存不足.
            // Anything else, including null, gets the primary colour and 马上配货. Both colours are
            // set in each branch so a recycled row does not keep the previous item's colour.
            if(TextUtils.equals("0",data.getStockNum())){
                stockNumView.setTextColor(getContext().getResources().getColor(R.color.red_light));
                distributionView.setTextColor(getContext().getResources().getColor(R.color.red_light));
                distributionView.setText("库存不足");
            }
            else {
                stockNumView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                distributionView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                distributionView.setText("马上配货");
            }
            // The stock number is appended with no separator, so a stock of 12 prints 当前库存12.
            stockNumView.setText("当前库存"+data.getStockNum());
            ImageLoader2.loadImageDefault(getContext(),data.getImage(),imageView);
            nameView.setText(data.getProductName());
            specView.setText(data.getSpec());
            orderNoView.setText("订单编号："+data.getOrderNo());
            // Order time goes through TimeUtils.formatDate with its default pattern, then gets its
            // label.
            timeView.setText("下单时间："+TimeUtils.formatDate(data.getCreateTime()));
            numView.setText("配货数量："+data.getNum());
        }
    }
}
