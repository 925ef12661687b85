/*
 * Builds a management screen as one list: a summary card at the top, then either an empty-state
 * card or one card per junior member. getViewType picks the card from the position and the empty
 * flag, OnCreateViewHolder maps that view type to a holder, and each holder's setData fills its
 * card. The summary figures come from the summary field, not from the list items, so setSummary
 * and setEmpty both call notifyDataSetChanged to rebind the cards when this shared state changes.
 * Card slots are still counted from the item list, so position 0 needs an item for the summary
 * card to appear.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.ManageSummaryData;
import com.pelvevia.tdd.data.MyJuniorData;
import com.pelvevia.tdd.ui.SecondaryIncomeActivity;
import com.pelvevia.tdd.ui.SecondaryOrderListActivity;
import com.pelvevia.tdd.ui.SecondaryPersonalDetailsActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.luck.picture.lib.tools.ScreenUtils;

public class ManagementAdapter extends RecyclerArrayAdapter {

    /**
     * These are the view-type ids returned by getViewType and tested in OnCreateViewHolder; the
     * three values must stay distinct.
     */
    private final int typeSummary = 0;
    private final int typeEmpty = 1;
    private final int typeJunior = 2;

    /**
     * Set through setEmpty; while it is true, position 1 becomes the empty-state card instead of a
     * junior card.
     */
    private boolean empty;
    private ManageSummaryData summary;

    public ManagementAdapter(Context context) {
        super(context);
    }

    // Position 0 is the summary card; position 1 shows the empty view when there are no juniors.
    @Override
    public int getViewType(int position) {
        // With empty false, positions 0, 1 and 2 give summary, junior, junior; with empty true
        // they give summary, empty, junior. Every branch overwrites the starting value.
        int type = typeSummary;
        if (position == 0) {
            type = typeSummary;
        } else if (position == 1 && empty) {
            type = typeEmpty;
        } else {
            type = typeJunior;
        }
        return type;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        // Any view type other than the first two, including the junior id, gets a
        // JuniorViewHolder.
        if (viewType == typeSummary) {
            viewHolder = new SummaryViewHolder(parent);
        } else if (viewType == typeEmpty) {
            viewHolder = new EmptyViewHolder(parent);
        } else {
            viewHolder = new JuniorViewHolder(parent);

        }
        return viewHolder;
    }

    public void setSummary(ManageSummaryData summary) {
        this.summary = summary;
        // Rebinds every visible row, which is how the summary card picks up the new figures.
        notifyDataSetChanged();

    }

    public void setEmpty(boolean isEmpty) {
        this.empty = isEmpty;
        // A full refresh is needed because this flag changes which view type position 1 reports.
        notifyDataSetChanged();
    }

    public class SummaryViewHolder extends BaseViewHolder<String> {

        private TextView titleText = $(R.id.tv1);
        private LinearLayout memberCountLayout = $(R.id.llSecondaryMemberCount);
        private TextView memberCount = $(R.id.tvSecondaryPeopleCount);
        private LinearLayout incomeLayout = $(R.id.llSecondaryInCome);
        private TextView income = $(R.id.tvSecondaryInCome);
        private LinearLayout orderLayout = $(R.id.llTotalOrders);
        private TextView orderCount = $(R.id.tvTotalOrders);
        private LinearLayout salesLayout = $(R.id.llSales);
        private TextView totalSales = $(R.id.tvTotalSales);
        private LinearLayout returnRateLayout = $(R.id.llReturnRate);
        private TextView returnRate = $(R.id.tvReturnRate);

        public SummaryViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_main_management_card);
        }

        @Override
        public void setData(String data) {
            // The bound String is only passed to super; the card's content comes from the summary
            // field.
            super.setData(data);
            // Listeners are attached again on each bind. Income opens its own screen, while orders
            // and sales both open the order list, told apart by the int extra "type": 1 for orders
            // and 0 for sales.
            incomeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), SecondaryIncomeActivity.class));
                }
            });
            orderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SecondaryOrderListActivity.class);
                    intent.putExtra("type", 1);
                    getContext().startActivity(intent);
                }
            });
            salesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SecondaryOrderListActivity.class);
                    intent.putExtra("type", 0);
                    getContext().startActivity(intent);
                }
            });
            // Until setSummary supplies data, the text views keep whatever the layout or a
            // previous bind left in them. The return rate gets a percent sign appended, so a value
            // of 35 shows as 35%.
            if (summary != null) {
                memberCount.setText(summary.getSummary().getJuniors());
                income.setText(summary.getSummary().getEarning());
                orderCount.setText(summary.getSummary().getOrderNums());
                totalSales.setText(summary.getSummary().getTotalAmount());
                returnRate.setText(summary.getSummary().getRepeatOrderPercent() + "%");
            }
        }
    }

    public class JuniorViewHolder extends BaseViewHolder<MyJuniorData> {

        private RelativeLayout root = $(R.id.rlRoot);

        private ImageView avatar = $(R.id.iv_avatar);
        private TextView name = $(R.id.tvCustomerName);
        private LinearLayout customerLayout = $(R.id.llTotalCustomer);
        private TextView customerCount = $(R.id.tvTotalCustomers);
        private LinearLayout orderLayout = $(R.id.llTotalOrders);
        private TextView orderCount = $(R.id.tvTotalOrders);
        private LinearLayout incomeLayout = $(R.id.llTotalInComes);
        private TextView incomeAmount = $(R.id.tvTotalIncomes);
        private TextView returnRate = $(R.id.tvReturnRate);
        private TextView customerLabel = $(R.id.strTotalCustomers);
        private TextView orderLabel = $(R.id.strTotalOrders);
        private TextView incomeLabel = $(R.id.strTotalIncomes);
        private TextView returnRateLabel = $(R.id.strReturnRate);

        public JuniorViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_main_management_customer);
        }

        @Override
        public void setData(final MyJuniorData data) {
            super.setData(data);
            // The click opens the detail screen for this junior, passing its promoter id in a
            // bundle under the key TYPE_SHOPPER_ID.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SecondaryPersonalDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("TYPE_SHOPPER_ID", data.getPromoterId());
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            });
            // The avatar is loaded as a circle, with a default picture as the placeholder.
            ImageLoader2.loadCircleImage(getContext(), data.getAvatar(), R.mipmap.ic_avatar_default, avatar);
            name.setText(data.getName());
            customerCount.setText(data.getClients());
            incomeAmount.setText(data.getEarning());
            orderCount.setText(data.getOrderNums());
            returnRate.setText(data.getRepeatOrderPercent() + "%");
        }
    }

    public class EmptyViewHolder extends BaseViewHolder<String> {

        private ImageView image = $(R.id.img_empty);
        private TextView text = $(R.id.tv_empty);

        public EmptyViewHolder(ViewGroup parent) {
            super(parent, R.layout.layout_empty);
            // Fixes the card height at 300 dp converted to pixels for the screen density, about
            // 600 px at density 2, in place of the height the layout gives it.
            itemView.getLayoutParams().height = ScreenUtils.dip2px(getContext(), 300.0f);
        }

        @Override
        public void setData(String data) {
            super.setData(data);
            // The content is fixed, a set picture and a set message; the bound item is only passed
            // to super.
            image.setImageResource(R.mipmap.kiskis_management_icon_nothing);
            text.setText("\u8d76\u7d27\u9080\u8bf7\u4f60\u7684\u597d\u53cb\uff0c\u901a\u8fc7\u53f3\u4e0a\u89d2\u626b\u7801\u540d\u7247\uff0c\u52a0\u5165\u4f60\u7684\u56e2\u961f");
        }
    }
}
