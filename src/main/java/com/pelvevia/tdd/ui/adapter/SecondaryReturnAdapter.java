/*
 * Lists shops in the secondary return details, each row showing the shopkeeper name, last order
 * date and order count. Tapping a row opens the shop detail screen for that shopkeeper, passing
 * its id and two flags in a bundle. The context given at construction is the one used to start
 * that screen.
 */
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
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * 二次回款
 */

public class SecondaryReturnAdapter extends RecyclerArrayAdapter {


    private Context context;
    private int selectedPosition = -1;

    public SecondaryReturnAdapter(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new SecondaryReturnViewHolder(parent);
    }

    public class SecondaryReturnViewHolder extends BaseViewHolder<SecondaryReturnData> {
        private TextView shopNameView;
        private TextView dateView;
        private RelativeLayout rootLayout;
        private TextView timesView;

        public SecondaryReturnViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_secondary_return_details);
            shopNameView = $(R.id.tvShopName);
            dateView = $(R.id.tvDate);
            rootLayout = $(R.id.rlRoot);
            timesView = $(R.id.tvTimes);
        }

        @Override
        public void setData(final SecondaryReturnData data) {
            super.setData(data);
            shopNameView.setText(data.getShopkeeperName());
            // Only the date part is shown, in year-month-day order with no time of day.
            dateView.setText(TimeUtils.formatDateWithPattern(data.getLastOrderTime(), "yyyy-MM-dd"));
            timesView.setText(data.getOrderNums());
            // A new listener replaces the previous one on every bind, so a recycled row opens the
            // shop it currently shows. data is final so the anonymous listener can capture it.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NearByShopDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // These keys are plain strings that the detail screen has to read under the
                    // same names. The CTA flag is passed as true and the from-secondary flag as
                    // false.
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
