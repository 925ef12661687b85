/*
 * Lists red packages tied to shops and shows each shop's distance from a current location, plus a
 * tag for its grab status. The user's promoter id is read from Prefs once, when the adapter is
 * created, and is compared with each package's grabbing promoter to choose between "you" wording
 * and general wording. The location set through setLocation is shared by all holders and is used
 * on each bind to measure straight-line distance with AMapUtils.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.RedPackageData;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.text.DecimalFormat;

public class RedPackageAdapter extends RecyclerArrayAdapter {
    /**
     * Shared by all rows. It should be set through setLocation before items are bound, because
     * every bind measures from it.
     */
    private LatLng location;
    /**
     * Read only once, so a later change to the stored user value does not reach an adapter that
     * already exists.
     */
    private String promoterId;
    public RedPackageAdapter(Context context) {
        super(context);
        promoterId = (String) Prefs.getUserValue("promoterId","");
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new RedPackageHolder(parent);
    }

    public void setLocation(LatLng location){
        this.location = location;
    }

    public class RedPackageHolder extends BaseViewHolder<RedPackageData> {
        private ImageView imageView;
        private TextView nameView, distanceView, timeView, amountView, tagView;

        public RedPackageHolder(ViewGroup parent) {
            super(parent, R.layout.item_red_package);
            imageView = $(R.id.img_view);
            nameView = $(R.id.tv_name);
            distanceView = $(R.id.tv_distance);
            timeView = $(R.id.tv_time);
            amountView = $(R.id.tv_amount);
            tagView = $(R.id.tv_tag);
        }

        @Override
        public void setData(final RedPackageData data) {
            super.setData(data);
            ImageLoader2.loadCircleImage(getContext(), data.getShopkeeperAvatar(), R.mipmap.ic_circle_store_default, imageView);
            nameView.setText(data.getShopkeeperName());
            timeView.setText(TimeUtils.formatDate(data.getReceiveTime()));
            LatLng shopLocation = new LatLng(data.getLatitude(), data.getLongitude());
            // AMapUtils returns the straight-line distance in metres between the two points.
            double distance = AMapUtils.calculateLineDistance(location, shopLocation);
            // The pattern "#.00" always gives two decimals but no forced leading zero. For
            // example, 1534.2 m shows "1.53千米", 999 m shows "999.00米", and 0.5 m shows ".50米".
            DecimalFormat df = new DecimalFormat("#.00");
            if (distance >= 1000) {
                distanceView.setText(df.format(distance / 1000) + "千米");
            } else {
                distanceView.setText(df.format(distance) + "米");
            }

            amountView.setText(data.getAmount() + "元");
            // Only statuses 1, 2 and 3 set the tag; any other status leaves the background and
            // text from the previous binding.
            if(data.getStatus()==1){//未抢单
                tagView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_near_by_merchant_undeveloped));
                tagView.setText("未抢单");
            }else if(data.getStatus()==2){//已抢单
                tagView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_near_by_merchant_developed));
                // TextUtils.equals also treats two nulls as equal, so a package with no grabbing
                // promoter matches a user whose stored promoter id is also null.
                if(TextUtils.equals(data.getRobPromoterId(),promoterId)){
                    tagView.setText("你已抢单");
                }else {
                    tagView.setText("已抢单");
                }
            }else if(data.getStatus()==3){//已开发
                tagView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_near_by_merchant_developed));
                if( TextUtils.equals(data.getRobPromoterId(),promoterId)){
                    tagView.setText("你已开发");
                }else {
                    tagView.setText("已开发");
                }
            }

        }
    }
}
