/*
 * Shows message reminders in a list, binding each MsgData's creation time and its MsgBody's title,
 * HTML content, picture and optional status. Two constructor values choose the row style. A
 * nonzero mode loads the sender avatar as a circle, while mode 0 shows the message image or hides
 * it. showStatus lets a nonempty status appear as a label. Each constructor sets at most one of
 * the two, leaving the other at its default of 0 or false.
 */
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
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * 消息提醒Adapter
 */
public class MessageAdapter extends RecyclerArrayAdapter {

    /**
     * 0, the default, selects the message image; any other value selects the circular avatar.
     */
    private int mode;
    /**
     * False unless the boolean constructor sets it; while false the status label is always hidden.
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
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // All view types get the same holder.
        return new MessageViewHolder(parent);
    }

    public class MessageViewHolder extends BaseViewHolder<MsgData> {
        private TextView timeView;
        private ImageView imageView;
        private TextView titleView;
        private TextView statusView;
        private TextView contentView;

        public MessageViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_reminders_msg);
            timeView = $(R.id.tv_time);
            imageView = $(R.id.image_view);
            titleView = $(R.id.tv_title);
            statusView = $(R.id.tv_status);
            contentView = $(R.id.tv_content);
        }

        @Override
        public void setData(MsgData data) {
            super.setData(data);
            MsgBody msgBody = data.getBody();
            timeView.setText(TimeUtils.formatDate(data.getCreateTime()));
            // mode is fixed for the adapter, so a holder never moves between these branches; the
            // avatar branch leaves the image view's visibility as inflated.
            if (mode != 0) {
                ImageLoader2.loadCircleImage(getContext(), msgBody.getAvatar(), R.mipmap.ic_avatar_default, imageView);
            } else {
                // Visibility is set on both paths so that a recycled row hidden for an imageless
                // message is shown again for the next one.
                if (TextUtils.isEmpty(msgBody.getImage())) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImageDefault(getContext(), msgBody.getImage(), imageView);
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
                // Covers both the flag being off and an empty status, and also clears a label left
                // on a recycled row.
                statusView.setVisibility(View.GONE);
            }
        }
    }
}
