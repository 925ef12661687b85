package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.FunctionBean;
import com.jude.easyrecyclerview.a.a_2;
import com.jude.easyrecyclerview.a.e_2;

/**
 * Grid of feature entries, each with an icon, a title and an unread dot.
 */
public class FunctionAdapter extends e_2 {

    public FunctionAdapter(Context context) {
        super(context);
    }

    public class FunctionViewHolder extends a_2<FunctionBean>{
        private ImageView imageView = (ImageView) a(R.id.image_view);
        private TextView titleView = (TextView) a(R.id.tv_title);
        private ImageView notifyDot = (ImageView) a(R.id.img_notify);

        public FunctionViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_function);
        }

        @Override
        public void a(FunctionBean data) {
            super.a(data);
            imageView.setBackgroundResource(data.getImgRes());
            titleView.setText(data.getTitle());
            // Both branches set visibility so a recycled row never keeps a stale dot.
            if (data.isHasUnread()){
                notifyDot.setVisibility(View.VISIBLE);
            }else{
                notifyDot.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public a_2 a(ViewGroup parent, int viewType) {
        return new FunctionViewHolder(parent);
    }
}
