/*
 * Lists StockData items in one row layout, each with an image, a name and a remaining count. The
 * image source is chosen per adapter instance: the two-argument constructor can switch every row
 * to the item's last display photo, while the one-argument constructor leaves showLastPhoto false,
 * so rows use the item's image.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.StockData;
import com.pelvevia.tdd.util.ImageLoader2;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class StockAdapter extends RecyclerArrayAdapter {

    private Context context;
    private boolean showLastPhoto;
    private int selected = -1;

    public StockAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public StockAdapter(Context context, boolean showLastPhoto) {
        super(context);
        this.context = context;
        this.showLastPhoto = showLastPhoto;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new StockViewHolder(parent);
    }

    public class StockViewHolder extends BaseViewHolder<StockData> {

        private ImageView image = $(R.id.image_view);
        private TextView name = $(R.id.tv_name);
        private TextView spec = $(R.id.tv_spec);

        public StockViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_maintain_order_repository);
        }

        @Override
        public void setData(StockData data) {
            super.setData(data);
            // showLastPhoto is fixed at construction, so every row of one adapter uses the same
            // photo source.
            if (showLastPhoto) {
                ImageLoader2.loadImageDefault(context, data.getLastDisplayPhoto(), image);
            } else {
                ImageLoader2.loadImageDefault(context, data.getImage(), image);
            }

            name.setText(data.getName());
            // The count is shown after a fixed label prefix, as the label followed directly by
            // getNum().
            spec.setText("\u5269\u4f59\uff1a" + data.getNum());
        }
    }

}
