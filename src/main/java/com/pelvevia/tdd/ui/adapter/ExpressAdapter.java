/*
 * Renders a list of ExpressMessage entries in one row layout as a vertical timeline: each row is a
 * dot with connector lines above and below, plus a text and a time. Every bind first resets the
 * colours and the dot to the plain style, then sets the lines and the highlight from the row's
 * adapter position.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.ExpressMessage;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class ExpressAdapter extends RecyclerArrayAdapter {

    public ExpressAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExpressViewHolder(parent);
    }

    public class ExpressViewHolder extends BaseViewHolder<ExpressMessage> {

        private ImageView topLine = $(R.id.top_line);
        private ImageView imageItem = $(R.id.img_item);
        private ImageView bottomLine = $(R.id.bottom_line);
        private TextView expressInfo = $(R.id.tv_express_info);
        private TextView expressTime = $(R.id.tv_express_time);


        public ExpressViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_express_query);
        }

        @Override
        public void setData(ExpressMessage data) {
            super.setData(data);
            // This reset is needed because holders are reused; without it, a row once bound at
            // position 1 would keep the highlight colours and the blue dot.
            expressInfo.setTextColor(getContext().getResources().getColor(R.color.gray));
            expressTime.setTextColor(getContext().getResources().getColor(R.color.gray));
            imageItem.setBackgroundResource(R.drawable.gray_round);
            // The entry at position 1 is highlighted and has no line above it;
            // the entry at the last position has no line below it.
            if (getAdapterPosition() == 1) {
                topLine.setVisibility(View.INVISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                expressInfo.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                expressTime.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                imageItem.setBackgroundResource(R.drawable.blue_round);
            } else if (getAdapterPosition() == ExpressAdapter.this.getCount()) {
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.INVISIBLE);
            } else {
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
            }
            expressInfo.setText(data.getText());
            expressTime.setText(data.getTime());

        }
    }
}
