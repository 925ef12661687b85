/*
 * Shows a parcel's tracking details passed in by the caller, without any network call: a header
 * with the courier's icon, name and tracking number, followed by one row per message from the same
 * ExpressQueryData.
 */
package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.ExpressQueryData;
import com.pelvevia.tdd.ui.adapter.ExpressAdapter;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class ExpressQueryActivity extends BaseActivity {

    private MyEasyRecyclerView recyclerView;
    private ExpressAdapter adapter;
    private ExpressQueryData expressData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setToolbarTitle("物流信息");

        // The intent must carry it under expressQueryData; the header and the list below read it
        // directly.
        expressData = (ExpressQueryData) getIntent().getSerializableExtra("expressQueryData");

        recyclerView = findViewById(R.id.recycler_view);

        adapter = new ExpressAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.getEmptyView().findViewById(R.id.img_empty).setBackgroundResource(R.mipmap.ic_news_ship_nothing);
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.tv_empty)).setText("暂无物流信息");

        // The header is added before the rows, so it sits above them; when getMessages is null, no
        // rows are added.
        adapter.addHeader(new ExpressHeaderBinder(expressData));
        if (expressData.getMessages() != null) {
            adapter.addAll(expressData.getMessages());
        }

    }

    /**
     * Used only to look up the three header views; it is never given to the adapter as a row
     * holder.
     */
    class ExpressViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView, codeView;

        public ExpressViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_express);
            nameView = itemView.findViewById(R.id.tv_express_name);
            codeView = itemView.findViewById(R.id.tv_express_id);
        }
    }

    /**
     * Supplies the single header item: onCreateView inflates the layout, and onBindView fills it
     * from the data given at construction.
     */
    private class ExpressHeaderBinder implements RecyclerArrayAdapter.ItemView {

        private ExpressQueryData expressData;

        public ExpressHeaderBinder(ExpressQueryData expressData) {
            this.expressData = expressData;
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.header_express_query, parent, false);
        }

        @Override
        public void onBindView(View headerView) {
            // A new holder is built on each bind just to find the views, so nothing is cached
            // between binds.
            ExpressViewHolder holder = new ExpressViewHolder(headerView);
            ImageLoader2.loadDefaultCircleImage(ExpressQueryActivity.this, expressData.getIcon(), holder.iconView);
            holder.nameView.setText(expressData.getName());
            holder.codeView.setText("快递单号：" + expressData.getCode());
        }
    }

}
