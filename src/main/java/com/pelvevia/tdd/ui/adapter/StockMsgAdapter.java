/*
 * Renders stock messages whose items are MsgData wrappers around a MsgBody. The time comes from
 * the outer MsgData. The image, title, content and remaining quantity come from the wrapped body,
 * so both levels are read on every bind.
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

public class StockMsgAdapter extends RecyclerArrayAdapter<MsgData> {

    public StockMsgAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new StockMsgHolder(parent);
    }

    public class StockMsgHolder extends BaseViewHolder<MsgData>{

        private TextView timeView = $(R.id.tv_time);
        private ImageView imageView = $(R.id.image_view);
        private TextView titleView = $(R.id.tv_title);
        private TextView contentView = $(R.id.tv_content);
        private TextView stockView = $(R.id.tv_stock);
        public StockMsgHolder(ViewGroup parent) {
            super(parent, R.layout.item_stock_msg);
        }

        @Override
        public void setData(MsgData data) {
            super.setData(data);
            // Each item must carry a body, because every field below except the time is read from
            // it.
            MsgBody body=data.getBody();
            timeView.setText(TimeUtils.formatDate(data.getCreateTime()));
            // Passes the default store icon resource along with the image URL to ImageLoader2.
            ImageLoader2.loadImage(getContext(),body.getImage(),R.mipmap.ic_store_default,imageView);
            titleView.setText(body.getTitle());
            contentView.setText(body.getContent());
            // Remaining stock is labelled 剩余, so a body number of 8 prints 剩余:8.
            stockView.setText("剩余:"+body.getNum());
        }
    }
}
