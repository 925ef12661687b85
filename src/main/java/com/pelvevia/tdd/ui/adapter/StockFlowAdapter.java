/*
 * Shows stock movement records from StockFlowData: the remark as the title, the current stock
 * level, the update time and the change amount. There is one holder type, and setData copies the
 * fields into the views with fixed labels.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.StockFlowData;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class StockFlowAdapter extends RecyclerArrayAdapter<StockFlowData> {

    public StockFlowAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new StockFlowHolder(parent);
    }

    public class StockFlowHolder extends BaseViewHolder<StockFlowData>{

        private TextView titleView = $(R.id.tv_title);
        private TextView currentNumView = $(R.id.tv_current_num);
        private TextView timeView = $(R.id.tv_time);
        private TextView numView = $(R.id.tv_num);

        public StockFlowHolder(ViewGroup parent) {
            super(parent, R.layout.item_stock_flow);
        }

        @Override
        public void setData(StockFlowData data) {
            super.setData(data);
            titleView.setText(data.getRemark());
            currentNumView.setText("当前库存："+data.getCurrent());
            timeView.setText("更新时间："+ TimeUtils.formatDate(data.getTime()));
            // The amount is shown exactly as getNum returns it, with no sign or label added.
            numView.setText(data.getNum());
        }
    }
}
