package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.SecondaryReturnData;
import com.pelvevia.tdd.ui.NearByShopDetailActivity;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.a.a_2;
import com.jude.easyrecyclerview.a.e_2;

/**
 * 二次回款
 */

public class SecondaryReturnAdapter extends e_2 {


    private Context context;
    /**
     * Starts at -1, meaning no row is selected.
     */
    private int selectedPosition = -1;

    public SecondaryReturnAdapter(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public a_2 a(ViewGroup parent, int viewType) {
        return new SecondaryReturnViewHolder(parent);
    }

    public class SecondaryReturnViewHolder extends a_2<SecondaryReturnData> {
        private TextView shopNameView;
        private TextView dateView;
        private RelativeLayout rootLayout;
        private TextView timesView;

        public SecondaryReturnViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_secondary_return_details);
            shopNameView = a(R.id.tvShopName);
            dateView = a(R.id.tvDate);
            rootLayout = a(R.id.rlRoot);
            timesView = a(R.id.tvTimes);
        }

        @Override
        public void a(final SecondaryReturnData data) {
            super.a(data);
            shopNameView.setText(data.getShopkeeperName());
            // Only the date part of the last order time is shown, as in "2020-03-15".
            dateView.setText(TimeUtils.formatDateWithPattern(data.getLastOrderTime(), "yyyy-MM-dd"));
            timesView.setText(data.getOrderNums());
            // The listener is replaced on every bind, and the final data it captures keeps each
            // click tied to the row's current item.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NearByShopDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Opens the shop detail page for this shopkeeper. The extra keys must match
                    // what NearByShopDetailActivity reads.
                    bundle.putString("TAG_SHOPPER_ID", data.getShopkeeperId());
                    bundle.putBoolean("TAG_IS_CTA_SHOW", true);
                    bundle.putBoolean("TAG_IS_FROM_SECONDARY", false);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
    }
}
