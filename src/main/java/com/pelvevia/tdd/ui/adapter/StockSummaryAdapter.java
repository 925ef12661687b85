/*
 * Lists stock summaries from StockData items, each with current stock, product image, name, last
 * update time and applicable area. Items flagged as combinations show an extra icon. One holder
 * type fills all of these on each bind.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.StockData;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class StockSummaryAdapter extends RecyclerArrayAdapter<StockData> {

    public StockSummaryAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new StockSummaryHolder(parent);
    }

    public class StockSummaryHolder extends BaseViewHolder<StockData>{

        private TextView numView = $(R.id.tv_num);
        private ImageView combineIcon = $(R.id.iv_combination);
        private ImageView imageView = $(R.id.image_view);
        private TextView nameView = $(R.id.tv_name);
        private TextView timeView = $(R.id.tv_time);
        private TextView areaView = $(R.id.tv_area);

        public StockSummaryHolder(ViewGroup parent) {
            super(parent, R.layout.item_stock_summary);
        }

        @Override
        public void setData(StockData data) {
            super.setData(data);
            numView.setText("当前库存"+data.getNum());
            // The icon is shown or hidden explicitly in both cases, so a recycled row does not
            // keep the previous item's visibility.
            if(data.isCombine())
                combineIcon.setVisibility(View.VISIBLE);
            else
                combineIcon.setVisibility(View.GONE);
            ImageLoader2.loadImageDefault(getContext(),data.getImage(),imageView);
            nameView.setText(data.getName());
            // The update time passes through TimeUtils.formatDate; area and stock number are
            // appended to their labels unchanged.
            timeView.setText("更新时间："+TimeUtils.formatDate(data.getLastUpdateTime()));
            areaView.setText("适用地区："+data.getArea());
        }
    }
}
