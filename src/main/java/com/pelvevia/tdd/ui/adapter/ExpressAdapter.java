package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.ExpressMessage;
import com.jude.easyrecyclerview.a.a_2;
import com.jude.easyrecyclerview.a.e_2;

/**
 * Adapter for the express tracking list; each row is one ExpressMessage drawn as a timeline node.
 */
public class ExpressAdapter extends e_2 {

    public ExpressAdapter(Context context) {
        super(context);
    }

    @Override
    public a_2 a(ViewGroup parent, int viewType) {
        return new ExpressViewHolder(parent);
    }

    public class ExpressViewHolder extends a_2<ExpressMessage> {

        private ImageView topLine = (ImageView) a(R.id.top_line);
        private ImageView imageItem = (ImageView) a(R.id.img_item);
        private ImageView bottomLine = (ImageView) a(R.id.bottom_line);
        private TextView expressInfo = (TextView) a(R.id.tv_express_info);
        private TextView expressTime = (TextView) a(R.id.tv_express_time);


        public ExpressViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_express_query);
        }

        @Override
        public void a(ExpressMessage data) {
            super.a(data);
            expressInfo.setTextColor(a().getResources().getColor(R.color.gray));
            expressTime.setTextColor(a().getResources().getColor(R.color.gray));
            imageItem.setBackgroundResource(R.drawable.gray_round);
            // The entry at position 1 is highlighted and has no line above it;
            // the entry at the last position has no line below it.
            if (getAdapterPosition() == 1) {
                topLine.setVisibility(View.INVISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                expressInfo.setTextColor(a().getResources().getColor(R.color.colorPrimary));
                expressTime.setTextColor(a().getResources().getColor(R.color.colorPrimary));
                imageItem.setBackgroundResource(R.drawable.blue_round);
            } else if (getAdapterPosition() == ExpressAdapter.this.g()) {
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
