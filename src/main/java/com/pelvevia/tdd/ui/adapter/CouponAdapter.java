/*
 * Shows a list of MaintainCouponRawData items in one of two row layouts, chosen for each item by
 * its type string: one row shows a discount figure and the other a cut amount. getViewType maps
 * each item to a view-type id, OnCreateViewHolder turns that id into the matching holder, and each
 * holder's setData fills in the text, the check state, the visibility and a click handler. A row
 * click does not change the checkbox here. It posts an UpdateCouponCheckEvent on the default
 * EventBus, and the check only changes when the item is bound again with a new isSelected() value.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MaintainCouponRawData;
import com.pelvevia.tdd.eventBus.UpdateCouponCheckEvent;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;

/**
 * Coupon picker: a "discount" coupon uses the discount layout, every other type the reduce layout.
 */
public class CouponAdapter extends RecyclerArrayAdapter {

    /**
     * Both ids are constant variables, since they are final with a constant initializer, and that
     * is what lets OnCreateViewHolder use them as case labels.
     */
    private final int typeDiscount = 0;
    private final int typeReduce = 1;
    private int selected = -1;
    private Context context;

    public CouponAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getViewType(int position) {
        // Calling equals on the literal means a null type gives false instead of throwing, so such
        // an item gets the reduce layout, like every type other than "discount".
        return "discount".equals(((MaintainCouponRawData) getItem(position)).getType()) ? typeDiscount : typeReduce;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for an unknown view type; only the two declared types are produced by getViewType(int).
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case typeDiscount:
                viewHolder = new DiscountCouponViewHolder(parent);
                break;

            case typeReduce:
                viewHolder = new ReduceCouponViewHolder(parent);
                break;

        }
        return viewHolder;
    }


    public class DiscountCouponViewHolder extends BaseViewHolder<MaintainCouponRawData> {
        private RelativeLayout root = $(R.id.rlRoot);
        private CheckBox checkBox = $(R.id.cbChooseCoupon);
        private TextView discountNum = $(R.id.tvDiscountNum);
        private TextView couponType = $(R.id.tvCouponType);
        private TextView couponRange = $(R.id.tvCouponRange);
        private TextView couponTime = $(R.id.tvCouponTime);
        private TextView extras = $(R.id.tvExtras);

        public DiscountCouponViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_popup_coupon_discount);
        }

        @Override
        public void setData(final MaintainCouponRawData data) {
            super.setData(data);
            // The discount is shown in tenths: 0.85 as 8.5, 0.8 as 8.
            discountNum.setText(new BigDecimal(data.getExtend().getDiscount()).movePointRight(1).stripTrailingZeros().toPlainString());
            // getViewType sends only "discount" items to this holder, so for items routed that way
            // this test holds and the label is set.
            couponType.setText(data.getType().equals("discount") ? "\u6298\u6263\u5238" : "");
            // The start and end dates are each formatted as year-month-day and joined by two
            // spaces, a dash and two spaces.
            couponTime.setText(TimeUtils.formatDateWithPattern(data.getStartTime(), "yyyy-MM-dd") + "  -  "
                    + TimeUtils.formatDateWithPattern(data.getEndTime(), "yyyy-MM-dd"));
            couponRange.setText(data.getName());

            // Both branches are needed because holders are reused; setting only the true case
            // would leave a recycled row checked.
            if (data.isSelected()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            // A new listener is attached on every bind, so it captures the item now shown and not
            // one from an earlier use of this holder. The event always carries true; the
            // subscriber decides what choosing this id means.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new UpdateCouponCheckEvent(data.getId(), true));
                }
            });

            // Hide coupons that are no longer on sale
            if (!data.getStatus().equals("selling")) {
                // The else branch is needed because a reused holder may have hidden the root for a
                // previous item.
                root.setVisibility(View.GONE);
            } else {
                root.setVisibility(View.VISIBLE);
            }
        }
    }

    public class ReduceCouponViewHolder extends BaseViewHolder<MaintainCouponRawData> {
        private RelativeLayout root = $(R.id.rlRoot);
        private CheckBox checkBox = $(R.id.cbChooseCoupon);
        private TextView reduceNum = $(R.id.tvReduceNum);
        private TextView couponType = $(R.id.tvCouponType);
        private TextView couponRange = $(R.id.tvCouponRange);
        private TextView couponTime = $(R.id.tvCouponTime);
        private LinearLayout extras = $(R.id.llExtras);

        public ReduceCouponViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_popup_coupon_reduce);
        }

        @Override
        public void setData(final MaintainCouponRawData data) {
            super.setData(data);
            // The cut amount is shown exactly as getFullCut() returns it, with no formatting.
            reduceNum.setText(data.getExtend().getFullCut());
            // Only "fullCut" gets a label; getViewType also sends every other non-discount type
            // here, and those get an empty label.
            couponType.setText(data.getType().equals("fullCut") ? "\u6ee1\u51cf\u5238" : "");
            couponRange.setText(data.getName());
            couponTime.setText(TimeUtils.formatDateWithPattern(data.getStartTime(), "yyyy-MM-dd") + "  -  "
                    + TimeUtils.formatDateWithPattern(data.getEndTime(), "yyyy-MM-dd"));
            // Set both ways, for the same recycling reason as in the discount row.
            if (data.isSelected()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the same event as in the discount row: this coupon's id and true.
                    EventBus.getDefault().post(new UpdateCouponCheckEvent(data.getId(), true));
                }
            });

            // Hide coupons that are no longer on sale
            if (!data.getStatus().equals("selling")) {
                root.setVisibility(View.GONE);
            } else {
                root.setVisibility(View.VISIBLE);
            }

            // Show the extras area only for product-specific coupons
            if (!TextUtils.isEmpty(data.getProductId())) {
                // Set both ways so that a reused holder does not keep the extras area of its
                // previous item.
                extras.setVisibility(View.VISIBLE);
            } else {
                extras.setVisibility(View.GONE);
            }

        }
    }

}
