package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MsgBody;
import com.pelvevia.tdd.data.MsgData;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.StatusLabels;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.a.a_2;
import com.jude.easyrecyclerview.a.e_2;

/**
 * 消息提醒Adapter
 */
public class MessageAdapter extends e_2 {

    /**
     * 0 means the image layout, where the picture is hidden when the body has no image; any other
     * value shows the sender avatar as a circle.
     */
    private int mode;
    /**
     * Only the constructor taking a boolean sets this, so the status label is hidden by default.
     */
    private boolean showStatus;

    public MessageAdapter(Context context) {
        super(context);
    }

    public MessageAdapter(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    public MessageAdapter(Context context, boolean showStatus) {
        super(context);
        this.showStatus = showStatus;
    }

    @Override
    public a_2 a(ViewGroup parent, int viewType) {
        return new MessageViewHolder(parent);
    }

    public class MessageViewHolder extends a_2<MsgData> {
        private TextView timeView;
        private ImageView imageView;
        private TextView titleView;
        private TextView statusView;
        private TextView contentView;

        public MessageViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_reminders_msg);
            timeView = a(R.id.tv_time);
            imageView = a(R.id.image_view);
            titleView = a(R.id.tv_title);
            statusView = a(R.id.tv_status);
            contentView = a(R.id.tv_content);
        }

        @Override
        public void a(MsgData data) {
            super.a(data);
            MsgBody msgBody = data.getBody();
            timeView.setText(TimeUtils.formatDate(data.getCreateTime()));
            // Every branch sets the image visibility or loads into the view, so a recycled holder
            // never keeps an earlier row's picture state.
            if (mode != 0) {
                ImageLoader2.loadCircleImage(a(), msgBody.getAvatar(), R.mipmap.ic_avatar_default, imageView);
            } else {
                if (TextUtils.isEmpty(msgBody.getImage())) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImageDefault(a(), msgBody.getImage(), imageView);
                }
            }
            titleView.setText(msgBody.getTitle());
            // 处理<>内容
            contentView.setText(Html.fromHtml(msgBody.getContent()));

            //判断status
            if (showStatus && !TextUtils.isEmpty(msgBody.getStatus())) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(StatusLabels.getLabel(msgBody.getStatus()));
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    }
}
