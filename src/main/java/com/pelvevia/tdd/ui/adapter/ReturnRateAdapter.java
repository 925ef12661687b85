/*
 * Builds the repeat-purchase rate screen from three row kinds chosen by position. Row 0 is a
 * header with avatar, name and rate. Row 1 shows two circular progress values and a link to the
 * secondary return screen. Every later row is one shopkeeper entry taken from the adapter's items.
 * The first two rows read the summary passed to setData instead of their own item, so that summary
 * has to be set before they bind. A nonempty filter given at construction hides the link and the
 * shopkeeper details.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.ReturnRateMainItemData;
import com.pelvevia.tdd.ui.SecondaryReturnActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.widget.circleProgress.CircleProgressView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * 复购率ReturnRateAdapter
 */
public class ReturnRateAdapter extends RecyclerArrayAdapter {

    /**
     * Kept to load images and to start the secondary return screen from the click listener.
     */
    private Context context;

    /*顶部*/
    private final int TYPE_TOP = 0;
    /*中部*/
    private final int TYPE_MID = 1;
    /*底部*/
    private final int TYPE_BOTTOM = 2;
    /**
     * Null or empty means unfiltered, which shows the details link and the shopkeeper rows; any
     * other value hides them.
     */
    private String filter;
    private int lastPosition = -1;

    /**
     * Summary for rows 0 and 1. While it is null those rows keep their inflated content.
     */
    private ReturnRateMainItemData data;

    public ReturnRateAdapter(Context context, String filter) {
        super(context);
        this.context = context;
        this.filter = filter;
    }

    @Override
    public int getViewType(int position) {
        switch (position) {
            case 0:
                return TYPE_TOP;
            case 1:
                return TYPE_MID;
            default:
                return TYPE_BOTTOM;
        }
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the three constants; getViewType(int) never returns anything
        // else.
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_TOP:
                viewHolder = new TopViewHolder(parent);
                break;
            case TYPE_MID:
                viewHolder = new MidViewHolder(parent);
                break;
            case TYPE_BOTTOM:
                viewHolder = new BottomViewHolder(parent);
                break;
        }
        return viewHolder;
    }

    /**
     * Only stores the summary and makes no notify call, so rows already bound keep their old
     * values until they are bound again.
     */
    public void setData(ReturnRateMainItemData data) {
        this.data = data;
    }

    /**
     * Its String item is never shown; the row renders only the adapter's summary.
     */
    public class TopViewHolder extends BaseViewHolder<String> {
        private ImageView avatarView;
        private TextView nameView;
        private TextView rateView;



        public TopViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_return_rate_top);
            avatarView = $(R.id.iv_avatar);
            nameView = $(R.id.tvName);
            rateView = $(R.id.tvRate);

        }

        @Override
        public void setData(String data) {
            super.setData(data);
            if (ReturnRateAdapter.this.data != null) {
                ImageLoader2.loadCircleImage(context, ReturnRateAdapter.this.data.getAvatar(), R.mipmap.ic_avatar_default, avatarView);
                nameView.setText(ReturnRateAdapter.this.data.getName());
                // The percent sign is appended to the value's text form.
                rateView.setText(ReturnRateAdapter.this.data.getRepeatOrderPercent() + "%");
            }
        }
    }

    public class MidViewHolder extends BaseViewHolder<String> {
        private RelativeLayout incomeLayout;
        private TextView titleView;
        private CircleProgressView totalRateView;
        private CircleProgressView rateView;
        private TextView incomeDetailsView;

        public MidViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_return_rate_mid);
            incomeLayout = $(R.id.rlIncomeDetails);
            titleView = $(R.id.tv1);
            totalRateView = $(R.id.pgTotalRate);
            rateView = $(R.id.pgRate);
            incomeDetailsView = $(R.id.tvInComeDetails);
        }

        @Override
        public void setData(String data) {
            super.setData(data);

            // The listener is set only when unfiltered. The filter never changes after
            // construction, so a holder that took the other branch never needs its listener
            // removed.
            if (TextUtils.isEmpty(filter)) {
                incomeDetailsView.setVisibility(View.VISIBLE);
                incomeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SecondaryReturnActivity.class);
                        context.startActivity(intent);
                    }
                });

            } else {
                incomeDetailsView.setVisibility(View.GONE);
            }


            if (ReturnRateAdapter.this.data != null) {
                // The cast to int drops any fraction, e.g. 67.9 becomes 67 on the progress view.
                totalRateView.setValue((int) ReturnRateAdapter.this.data.getAllRepeatOrderPercent());
                rateView.setValue((int) ReturnRateAdapter.this.data.getRepeatOrderPercent());
            }

        }
    }

    /**
     * Binds one shopkeeper entry from the adapter's item list.
     */
    public class BottomViewHolder extends BaseViewHolder<ReturnRateMainItemData.RepeatOrderShopkeeperListBean> {

        private RelativeLayout titleLayout;
        private ImageView avatarView;
        private TextView nameView;
        private TextView daysView;
        private TextView timesView;
        private RelativeLayout bottomLayout;

        public BottomViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_return_rate_bottom);
            titleLayout = $(R.id.rlTitle);
            avatarView = $(R.id.iv_avatar);
            nameView = $(R.id.tvCustomerName);
            daysView = $(R.id.tvReturnDays);
            timesView = $(R.id.tvReturnTimes);
            bottomLayout = $(R.id.rlBottomRoot);
        }

        @Override
        public void setData(ReturnRateMainItemData.RepeatOrderShopkeeperListBean data) {
            super.setData(data);
            if (TextUtils.isEmpty(filter)) {
                bottomLayout.setVisibility(View.VISIBLE);
                // Layout position 2 is the first shopkeeper row, right after the top and middle
                // rows, so only that row shows the section title.
                if (getLayoutPosition() == 2) {
                    titleLayout.setVisibility(View.VISIBLE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                }
                ImageLoader2.loadCircleImage(context, data.getImage(), R.mipmap.ic_avatar_default, avatarView);
                nameView.setText(data.getShopkeeperName());
                // The numbers are turned into strings with + "" so that setText does not treat an
                // int as a resource id.
                daysView.setText(data.getAverage() + "");
                timesView.setText(data.getRepeatNums() + "");
            } else {
                // When filtered the whole row is hidden and none of its fields are bound.
                bottomLayout.setVisibility(View.GONE);
            }

        }
    }
}
