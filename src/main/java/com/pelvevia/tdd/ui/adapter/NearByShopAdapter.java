/*
 * Lists nearby shops as NearByShopData rows, each with a round image, name, address, straight-line
 * distance from the device and a developed or undeveloped tag. setLocation stores the device
 * position that every bind reads, so it has to be set before rows are bound. Each bind also
 * rebuilds the row's layout params, so the row at position 1 can overlap what sits above it.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.NearByShopData;
import com.pelvevia.tdd.util.ImageLoader2;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.luck.picture.lib.tools.ScreenUtils;

import java.text.DecimalFormat;

public class NearByShopAdapter extends RecyclerArrayAdapter<NearByShopData> {
    /**
     * Device position; setData passes it straight to AMapUtils.calculateLineDistance without a
     * null check.
     */
    private LatLng location;

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public NearByShopAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new NearByShopHolder(parent);
    }

    public class NearByShopHolder extends BaseViewHolder<NearByShopData>{

        private RelativeLayout itemLayout = $(R.id.item);
        private ImageView imageView = $(R.id.img_view);
        private TextView nameView = $(R.id.tv_name);
        private TextView distanceView = $(R.id.tv_distance);
        private TextView addressView = $(R.id.tv_address);
        private TextView tagView = $(R.id.tvShopTag);

        public NearByShopHolder(ViewGroup parent) {
            super(parent, R.layout.item_merchants);

        }

        @Override
        public void setData(NearByShopData data) {
            super.setData(data);
            // Fresh params on every bind, so a recycled holder drops the negative margin it may
            // have carried from position 1.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // the item at adapter position 1 is pulled up by 26dp
            if (getAdapterPosition() == 1) {
                params.setMargins(0, -ScreenUtils.dip2px(getContext(), 26), 0, 0);
            }
            else params.setMargins(0, 0, 0, 0);

            itemLayout.setLayoutParams(params);
            ImageLoader2.loadCircleImage(getContext(),data.getImage(),R.mipmap.ic_circle_store_default,imageView);
            nameView.setText(data.getShopName());
            addressView.setText(data.getAddress());
            // Straight-line metres between the device and the shop; 2480 m prints as 2.48千米, and
            // 999.4 m prints as 999.40米.
            double distance = AMapUtils.calculateLineDistance(location, new LatLng(data.getLatitude(), data.getLongitude()));
            DecimalFormat df = new DecimalFormat("#.00");
            if(distance>=1000)
                distanceView.setText(df.format(distance / 1000)+"千米");
            else
                distanceView.setText(df.format(distance) + "米");
            // An explored value of 0 marks the shop 未开发 and 1 marks it 已开发, each with its own
            // background drawable.
            if (data.getExplored() == 0) {
                tagView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable
                        .bg_near_by_merchant_undeveloped));
                tagView.setText("未开发");

            } else if (data.getExplored() == 1) {
                tagView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable
                        .bg_near_by_merchant_developed));
                tagView.setText("已开发");
            }
        }
    }
}
