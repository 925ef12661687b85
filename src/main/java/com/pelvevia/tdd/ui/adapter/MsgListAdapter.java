/*
 * Shows a list of messages using a single view type. Each MsgData element is bound to one row that
 * shows its creation time, an image and a title taken from its body.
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
 * 消息列表
 */
public class MsgListAdapter extends RecyclerArrayAdapter {

    public MsgListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder, so viewType is ignored.
        return new PromotionHolder(parent);
    }

    public class PromotionHolder extends BaseViewHolder<MsgData> {
        private TextView timeView;//推广消息时间
        private ImageView imageView;//图片
        private TextView titleView;//标题
        private TextView contentView;//内容
        public PromotionHolder(ViewGroup parent) {
            super(parent, R.layout.item_promotions_msg);
            timeView = $(R.id.tv_time);
            imageView = $(R.id.image_view);
            titleView = $(R.id.tv_title);
            contentView = $(R.id.tv_content);
        }

        @Override
        public void setData(MsgData data) {
            super.setData(data);
            // The body must not be null, because its image and title are read without a check.
            MsgBody body = data.getBody();
            // The time comes from the outer MsgData, while the image and title come from its body.
            timeView.setText(TimeUtils.formatDate(data.getCreateTime()));
            ImageLoader2.loadImageDefault(getContext(), body.getImage(), imageView);
            titleView.setText(body.getTitle());
        }
    }
}
