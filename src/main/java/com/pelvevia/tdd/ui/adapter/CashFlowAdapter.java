/*
 * Displays a cash-flow list in which, depending on the constructor's type, the first row can be a
 * summary header and the remaining rows are income entries. getViewType picks a layout code from
 * the type and the row position. OnCreateViewHolder turns that code into one of three holders.
 * Each holder's setData fills its views from one list element. The holders read the adapter's type
 * directly, so a single type value drives both which header appears and how each entry looks.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.CashFlowBody;
import com.pelvevia.tdd.data.CashFlowData;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 *  资金流水
 */
public class CashFlowAdapter extends RecyclerArrayAdapter {
    /**
     * Fixed at construction and read by getViewType and by every holder; 1 and 2 give header one,
     * 3 gives header two, and type 2 also hides the income row of entries.
     */
    private int type;

    public CashFlowAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    // 首行为表头：类型1、2用表头一，类型3用表头二，其余为收入条目
    @Override
    public int getViewType(int position) {
        // Only position 0 can be a header, and only for types 1 to 3; for example type 3 at
        // position 0 gives 2, while type 0, a negative type or type 4 at position 0 falls through
        // to 3. When a header is used, the element at position 0 must be a CashFlowData and every
        // other element a CashFlowBody, matching the holders' generic types.
        if (type>0 && position == 0) {
            if (type == 1 || type == 2) {
                return 1;
            }else if(type == 3){
                return 2;
            }
        }
        return 3;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // The codes from getViewType map to holders here: 1 is header one, 2 is header two, and
        // any other code is an income entry.
        if (viewType == 1) {
            return new HeaderIncomeOneHolder(parent);
        } else if(viewType == 2){
            return new HeaderIncomeTwoHolder(parent);
        }
        return new IncomeItemHolder(parent);
    }

    /**
     * Binds one CashFlowBody. Its colours, sign and label all depend on the entry's type code.
     */
    public class IncomeItemHolder extends BaseViewHolder<CashFlowBody> {
        private ImageView iconView;//头像
        private TextView titleView;//标题
        private TextView typeView;//收入类型
        private TextView incomeView;//我的收益
        private LinearLayout incomeLayout;//我的收益
        private TextView orderIdView;//订单编号
        private TextView createTimeView;//下单时间
        private TextView amountView;//订单金额

        public IncomeItemHolder(ViewGroup parent) {
            super(parent, R.layout.item_my_income);
            iconView = $(R.id.icon);
            titleView = $(R.id.tv_title);
            typeView = $(R.id.income_type);
            incomeView = $(R.id.tv_my_income);
            incomeLayout = $(R.id.layout_income);
            orderIdView = $(R.id.tv_order_id);
            createTimeView = $(R.id.tv_create_time);
            amountView = $(R.id.tv_amount);
        }

        @Override
        public void setData(CashFlowBody data) {
            super.setData(data);
            ImageLoader2.loadDefaultCircleImage(getContext(), data.getIcon(), iconView);
            titleView.setText(data.getRemark());

            // A negative type turns the label and amount red and adds a minus before the currency
            // sign; for example type -1 with amount 5 shows "-¥5". Every case in the switch below
            // is positive, so a negative type always leaves the label empty.
            if (data.getType() < 0) {
                typeView.setBackgroundResource(R.drawable.red_corners_bg);
                typeView.setTextColor(getContext().getResources().getColor(R.color.red_light));
                incomeView.setTextColor(getContext().getResources().getColor(R.color.red_light));
                incomeView.setText("-¥" + data.getAmount());
            } else {
                typeView.setBackgroundResource(R.drawable.blue_corners_bg);
                typeView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                incomeView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                incomeView.setText("¥" + data.getAmount());
            }
            // Codes not listed here clear the label, so a recycled view shows none left over from
            // another entry. Several codes share the same label, for example 10001, 10014 and 10018.
            switch (data.getType()) {
                case 10001:
                    typeView.setText("店铺动销奖励");
                    break;
                case 10002:
                    typeView.setText("二级店铺动销奖励");
                    break;
                case 10003:
                    typeView.setText("店铺首单铺货奖励");
                    break;
                case 10004:
                    typeView.setText("二级店铺首单铺货奖励");
                    break;
                case 10005:
                    typeView.setText("店铺返单奖励");
                    break;
                case 10006:
                    typeView.setText("二级店铺返单奖励");
                    break;
                case 10007:
                    typeView.setText("月开发量达标额外奖励");
                    break;
                case 10008:
                    typeView.setText("活动奖励");
                    break;
                case 10009:
                    typeView.setText("现金返还");
                    break;
                case 10010:
                    typeView.setText("维护签到奖励");
                    break;
                case 10011:
                    typeView.setText("店主领货奖励");
                    break;
                case 10012:
                    typeView.setText("货物库存补贴");
                    break;
                case 10013:
                    typeView.setText("年度销售奖励");
                    break;
                case 10014:
                    typeView.setText("店铺动销奖励");
                    break;
                case 10015:
                    typeView.setText("新店铺领货奖励");
                    break;
                case 10016:
                    typeView.setText("旧店铺货奖励");
                    break;
                case 10017:
                    typeView.setText("支付演示奖励");
                    break;
                case 10018:
                    typeView.setText("店铺动销奖励");
                    break;
                case 10019:
                    typeView.setText("店铺返单奖励");
                    break;
                case 10020:
                    typeView.setText("推广加码奖励");
                    break;
                case 10021:
                    typeView.setText("特别维护奖");
                    break;
                default:
                    typeView.setText("");
                    break;
            }
           // Both branches set the visibility so that a recycled view does not keep the state left
           // by an entry bound under another setting.
           if(type == 2){
               incomeLayout.setVisibility(View.GONE);
           }else {
               incomeLayout.setVisibility(View.VISIBLE);
           }
            orderIdView.setText(data.getOrderNo());
            // The order creation time is formatted with the project's TimeUtils; the order amount
            // below takes a plain currency prefix.
            createTimeView.setText(TimeUtils.formatDate(data.getOrderCreateTime()));
            amountView.setText("¥" + data.getOrderAmount());
        }
    }

    /**
     * Header used for types 1 and 2; it shows the total amount of the CashFlowData at position 0.
     */
    public class HeaderIncomeOneHolder extends BaseViewHolder<CashFlowData> {
        private TextView titleView;//标题
        private TextView contentView;//内容
        private TextView amountView;//总金额

        public HeaderIncomeOneHolder(ViewGroup parent) {
            super(parent, R.layout.header_income_1);
            titleView = $(R.id.tv_title);
            contentView = $(R.id.tv_content);
            amountView = $(R.id.tv_amount);
        }

        @Override
        public void setData(CashFlowData data) {
            super.setData(data);
            // This holder is only created for types 1 and 2, so the else branch runs for type 2
            // and shows the promoter's name as the title.
            if (type == 1) {
                titleView.setText("我的收入明细");
                contentView.setText("客户和二级总提成");
            } else {
                titleView.setText(data.getPromoterName());
                contentView.setText("TA的业务总收入");
            }
            amountView.setText("¥" + data.getTotalAmount());
        }
    }
    /**
     * Header used for type 3; it shows a second-level income line and a total.
     */
    public class HeaderIncomeTwoHolder extends BaseViewHolder<CashFlowData>{
        private TextView titleView;//标题
        private TextView contentView;//内容
        private TextView amountView;//总金额

        public HeaderIncomeTwoHolder(ViewGroup parent) {
            super(parent, R.layout.header_income_2);
            titleView = $(R.id.tv_title);
            contentView = $(R.id.tv_content);
            amountView = $(R.id.tv_amount);
        }

        @Override
        public void setData(CashFlowData data) {
            super.setData(data);
            // The bringsAmount field takes precedence over introducerTotalAmount. If both are
            // empty, the title is not set, so it keeps whatever text the view already had.
            if(!TextUtils.isEmpty(data.getBringsAmount())){
                titleView.setText("我的二级收入:￥"+data.getBringsAmount());
            }else if(!TextUtils.isEmpty(data.getIntroducerTotalAmount())){
                titleView.setText("我的二级收入:￥"+data.getIntroducerTotalAmount());
            }
            // With no promoter name, the content shows only the generic total label; otherwise the
            // name is placed in front of that label.
            if(TextUtils.isEmpty(data.getPromoterName())){
                contentView.setText("总收入：");
            }else {
                contentView.setText(data.getPromoterName()+"总收入：");
            }
            amountView.setText("¥" + data.getTotalAmount());
        }
    }
}
