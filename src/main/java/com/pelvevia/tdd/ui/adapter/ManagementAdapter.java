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
import com.jude.easyrecyclerview.a.a_2;
import com.jude.easyrecyclerview.a.e_2;
import com.luck.picture.lib.tools.ScreenUtils;

/**
 * Management list: a summary card at position 0, then either an empty view at position 1 or one
 * row per junior.
 */
public class ManagementAdapter extends e_2 {

    private final int typeSummary = 0;
    private final int typeEmpty = 1;
    private final int typeJunior = 2;

    private boolean empty;
    private ManageSummaryData summary;

    public ManagementAdapter(Context context) {
        super(context);
    }

    // Position 0 is the summary card; position 1 shows the empty view when there are no juniors.
    @Override
    public int a(int position) {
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
    public a_2 a(ViewGroup parent, int viewType) {
        a_2 viewHolder;
        if (viewType == typeSummary) {
            viewHolder = new SummaryViewHolder(parent);
        } else if (viewType == typeEmpty) {
            viewHolder = new EmptyViewHolder(parent);
        } else {
            viewHolder = new JuniorViewHolder(parent);

        }
        return viewHolder;
    }

    /**
     * Rebinds everything so the summary card picks up the new data.
     */
    public void setSummary(ManageSummaryData summary) {
        this.summary = summary;
        notifyDataSetChanged();

    }

    /**
     * Rebinds everything because the view type of position 1 depends on this flag.
     */
    public void setEmpty(boolean isEmpty) {
        this.empty = isEmpty;
        notifyDataSetChanged();
    }

    /**
     * Summary card; its own bound value is unused, the figures come from the adapter's summary
     * field.
     */
    public class SummaryViewHolder extends a_2<String> {

        private TextView titleText = (TextView) a(R.id.tv1);
        private LinearLayout memberCountLayout = (LinearLayout) a(R.id.llSecondaryMemberCount);
        private TextView memberCount = (TextView) a(R.id.tvSecondaryPeopleCount);
        private LinearLayout incomeLayout = (LinearLayout) a(R.id.llSecondaryInCome);
        private TextView income = (TextView) a(R.id.tvSecondaryInCome);
        private LinearLayout orderLayout = (LinearLayout) a(R.id.llTotalOrders);
        private TextView orderCount = (TextView) a(R.id.tvTotalOrders);
        private LinearLayout salesLayout = (LinearLayout) a(R.id.llSales);
        private TextView totalSales = (TextView) a(R.id.tvTotalSales);
        private LinearLayout returnRateLayout = (LinearLayout) a(R.id.llReturnRate);
        private TextView returnRate = (TextView) a(R.id.tvReturnRate);

        public SummaryViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_main_management_card);
        }

        @Override
        public void a(String data) {
            super.a(data);
            // Listeners are set on every bind; each one replaces the previous one on the same
            // view.
            incomeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a().startActivity(new Intent(a(), SecondaryIncomeActivity.class));
                }
            });
            orderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(a(), SecondaryOrderListActivity.class);
                    // Type 1 opens the order list for orders; the sales entry below uses type 0.
                    intent.putExtra("type", 1);
                    a().startActivity(intent);
                }
            });
            salesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(a(), SecondaryOrderListActivity.class);
                    intent.putExtra("type", 0);
                    a().startActivity(intent);
                }
            });
            // Until a summary is set, the numbers keep whatever the layout or a previous bind
            // showed.
            if (summary != null) {
                memberCount.setText(summary.getSummary().getJuniors());
                income.setText(summary.getSummary().getEarning());
                orderCount.setText(summary.getSummary().getOrderNums());
                totalSales.setText(summary.getSummary().getTotalAmount());
                // The percent sign is appended here; the value itself is taken as given.
                returnRate.setText(summary.getSummary().getRepeatOrderPercent() + "%");
            }
        }
    }

    /**
     * One junior row; tapping it opens that junior's details keyed by promoter id.
     */
    public class JuniorViewHolder extends a_2<MyJuniorData> {

        private RelativeLayout root = (RelativeLayout) a(R.id.rlRoot);

        private ImageView avatar = (ImageView) a(R.id.iv_avatar);
        private TextView name = (TextView) a(R.id.tvCustomerName);
        private LinearLayout customerLayout = (LinearLayout) a(R.id.llTotalCustomer);
        private TextView customerCount = (TextView) a(R.id.tvTotalCustomers);
        private LinearLayout orderLayout = (LinearLayout) a(R.id.llTotalOrders);
        private TextView orderCount = (TextView) a(R.id.tvTotalOrders);
        private LinearLayout incomeLayout = (LinearLayout) a(R.id.llTotalInComes);
        private TextView incomeAmount = (TextView) a(R.id.tvTotalIncomes);
        private TextView returnRate = (TextView) a(R.id.tvReturnRate);
        private TextView customerLabel = (TextView) a(R.id.strTotalCustomers);
        private TextView orderLabel = (TextView) a(R.id.strTotalOrders);
        private TextView incomeLabel = (TextView) a(R.id.strTotalIncomes);
        private TextView returnRateLabel = (TextView) a(R.id.strReturnRate);

        public JuniorViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_main_management_customer);
        }

        @Override
        public void a(final MyJuniorData data) {
            super.a(data);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(a(), SecondaryPersonalDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // The details screen reads the id under the key TYPE_SHOPPER_ID.
                    bundle.putString("TYPE_SHOPPER_ID", data.getPromoterId());
                    intent.putExtras(bundle);
                    a().startActivity(intent);
                }
            });
            ImageLoader2.loadCircleImage(a(), data.getAvatar(), R.mipmap.ic_avatar_default, avatar);
            name.setText(data.getName());
            customerCount.setText(data.getClients());
            incomeAmount.setText(data.getEarning());
            orderCount.setText(data.getOrderNums());
            returnRate.setText(data.getRepeatOrderPercent() + "%");
        }
    }

    /**
     * Placeholder shown at position 1 when the list has no juniors.
     */
    public class EmptyViewHolder extends a_2<String> {

        private ImageView image = (ImageView) a(R.id.img_empty);
        private TextView text = (TextView) a(R.id.tv_empty);

        public EmptyViewHolder(ViewGroup parent) {
            super(parent, R.layout.layout_empty);
            // Fixes the height at 300dp converted to pixels for the current screen density.
            itemView.getLayoutParams().height = ScreenUtils.dip2px(a(), 300.0f);
        }

        @Override
        public void a(String data) {
            super.a(data);
            image.setImageResource(R.mipmap.kiskis_management_icon_nothing);
            text.setText("\u8d76\u7d27\u9080\u8bf7\u4f60\u7684\u597d\u53cb\uff0c\u901a\u8fc7\u53f3\u4e0a\u89d2\u626b\u7801\u540d\u7247\uff0c\u52a0\u5165\u4f60\u7684\u56e2\u961f");
        }
    }
}
