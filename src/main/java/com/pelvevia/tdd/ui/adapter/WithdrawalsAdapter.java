/*
 * Lists withdrawal history from CashFlowBody items, each showing its remark, time and amount.
 * There is one holder type, and setData decorates the raw values with fixed text.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.CashFlowBody;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class WithdrawalsAdapter extends RecyclerArrayAdapter<CashFlowBody> {

    public WithdrawalsAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new WithdrawalsHolder(parent);
    }

    public class WithdrawalsHolder extends BaseViewHolder<CashFlowBody>{

        private TextView remarkView = $(R.id.tv_remark);
        private TextView timeView = $(R.id.tv_time);
        private TextView amountView = $(R.id.tv_amount);

        public WithdrawalsHolder(ViewGroup parent) {
            super(parent, R.layout.item_withdrawals_history);
        }

        @Override
        public void setData(CashFlowBody data) {
            super.setData(data);
            // The remark gets 已到账 appended, and the amount gets a minus sign and yuan symbol, so
            // an amount of 50 prints -¥50.
            remarkView.setText(data.getRemark()+" 已到账");
            timeView.setText(TimeUtils.formatDate(data.getTime()));
            amountView.setText("-¥"+data.getAmount());

        }
    }
}
