/*
 * Feeds a client list whose items are either a String, which renders as a fixed empty-state
 * placeholder, or a ClientBody, which renders as a client row. getViewType maps the item's class
 * to type 1 or 2, OnCreateViewHolder turns that type into the matching holder, and each holder's
 * setData fills its views. The device location set through setLocation is shared by all client
 * rows and used to print each client's distance. Rows bound while it is null skip the distance
 * step.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.ClientBody;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.TimeUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.luck.picture.lib.tools.ScreenUtils;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;

public class ClientAdapter extends RecyclerArrayAdapter<Object>{
    /**
     * Current device position; null until setLocation is called, and read at bind time by every
     * ClientHolder.
     */
    private LatLng location;

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public ClientAdapter(Context context) {
        super(context);
    }

    /**
     * Writes the text, or the placeholder 暂无 when the text is null or empty, since
     * TextUtils.isEmpty treats both alike.
     */
    private void setTextOrEmpty(TextView view,String text){
        if(TextUtils.isEmpty(text))
            view.setText("暂无");
        else
            view.setText(text);
    }

    // String items show the empty placeholder, ClientBody items a client row
    @Override
    public int getViewType(int position) {
        if(getItem(position) instanceof String)
            return 1;
        else if(getItem(position) instanceof ClientBody)
            return 2;
        // Any other item class gets type 0, which OnCreateViewHolder rejects, so only Strings and
        // ClientBody objects may be added to this adapter.
        return 0;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        switch (viewType){
            case 1:
                viewHolder = new EmptyHolder(parent);
                break;
            case 2:
                viewHolder = new ClientHolder(parent);
                break;
            default:
                // Type 0 ends up here and throws InvalidParameterException when the view is
                // created, not when the item is added.
                throw new InvalidParameterException();
        }
        return viewHolder;
    }

    public class EmptyHolder extends BaseViewHolder<String> {

        /**
         * These fields are looked up with the library's $ helper during field initialisation,
         * which Java runs after the superclass constructor has inflated the layout.
         */
        private ImageView emptyImage = $(R.id.img_empty);
        private TextView emptyText = $(R.id.tv_empty);

        public EmptyHolder(ViewGroup parent) {
            super(parent, R.layout.layout_empty);
            // The placeholder row is forced to 300dp tall, whatever height the empty layout
            // declares.
            itemView.getLayoutParams().height = ScreenUtils.dip2px(getContext(),300);
        }

        @Override
        public void setData(String data) {
            // The string's content is not displayed; every empty item shows the same icon and
            // prompt.
            super.setData(data);
            emptyImage.setImageResource(R.mipmap.kiskis_maintain_icon_nothing);
            emptyText.setText("暂无客户，点击去开发新客户");
        }
    }

    public class ClientHolder extends BaseViewHolder<ClientBody> {

        private ImageView imageView = $(R.id.image_view);
        private TextView nameView = $(R.id.tv_name);
        private TextView addressView = $(R.id.tv_address);
        private TextView distanceView = $(R.id.tv_distance);
        private TextView shopkeeperView = $(R.id.tv_shoppkeeper);
        private TextView phoneView = $(R.id.tv_phone);
        private TextView totalAmountView = $(R.id.tv_total_amount);
        private TextView orderNumsView = $(R.id.tv_order_nums);
        private TextView joinTimeView = $(R.id.tv_join_time);
        private TextView lastOrderTimeView = $(R.id.tv_last_order_time);

        public ClientHolder(ViewGroup parent) {
            super(parent, R.layout.item_client);
        }

        @Override
        public void setData(ClientBody data) {
            super.setData(data);
            // Passes the default store icon resource along with the image URL to ImageLoader2.
            ImageLoader2.loadImage(getContext(),data.getImage(),R.mipmap.ic_store_default,imageView);
            setTextOrEmpty(nameView,data.getName());
            setTextOrEmpty(addressView,data.getAddress());
            // location stays null until the device has a fix, and the distance is then left out;
            // it is a straight-line distance in metres.
            if (location != null) {
                double distance = AMapUtils.calculateLineDistance(location, new LatLng(data.getLatitude(), data.getLongitude()));
                DecimalFormat df = new DecimalFormat("#.00");
                // Distances of 1000 m or more switch to kilometres with two decimals: 1534.2 m
                // prints as 1.53千米, while 850 m prints as 850.00米.
                if(distance>=1000)
                    distanceView.setText(df.format(distance / 1000)+"千米");
                else
                    distanceView.setText(df.format(distance) + "米");
            }
            setTextOrEmpty(shopkeeperView,"店主："+data.getShopkeeperName());
            setTextOrEmpty(phoneView,"电话："+data.getShopkeeperPhone());
            setTextOrEmpty(totalAmountView,"¥"+data.getTotalAmount());
            setTextOrEmpty(orderNumsView,data.getOrderNums());
            setTextOrEmpty(joinTimeView,"开发时间："+TimeUtils.formatDateWithPattern(data.getJoinTime(),"yyyy-MM-dd"));
            String lastOrderTime=TimeUtils.formatDateWithPattern(data.getLastOrderTime(),"yyyy-MM-dd");
            // Visibility is set in both branches because a recycled holder keeps whatever state
            // the previous item left on it.
            if(TextUtils.isEmpty(lastOrderTime))
                lastOrderTimeView.setVisibility(View.GONE);
            else {
                lastOrderTimeView.setVisibility(View.VISIBLE);
                lastOrderTimeView.setText("最近下单时间："+lastOrderTime);
            }
        }
    }
}
