/*
 * Lists FunctionBean entries in a single row layout, each with an icon, a title and an unread dot;
 * OnCreateViewHolder always returns a FunctionViewHolder, and its setData fills the row.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.FunctionBean;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class FunctionAdapter extends RecyclerArrayAdapter {

    public FunctionAdapter(Context context) {
        super(context);
    }

    public class FunctionViewHolder extends BaseViewHolder<FunctionBean>{
        private ImageView imageView = $(R.id.image_view);
        private TextView titleView = $(R.id.tv_title);
        private ImageView notifyDot = $(R.id.img_notify);

        public FunctionViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_function);
        }

        @Override
        public void setData(FunctionBean data) {
            super.setData(data);
            // The icon is set as the view's background, from a resource id carried by the item.
            imageView.setBackgroundResource(data.getImgRes());
            titleView.setText(data.getTitle());
            // The dot is set in both branches because holders are reused; a dot shown for one item
            // would otherwise stay visible for the next.
            if (data.isHasUnread()){
                notifyDot.setVisibility(View.VISIBLE);
            }else{
                notifyDot.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new FunctionViewHolder(parent);
    }
}
