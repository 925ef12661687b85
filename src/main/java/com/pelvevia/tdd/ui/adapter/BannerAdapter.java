/*
 * Supplies one header view for a RecyclerArrayAdapter list, showing a sliding image banner built
 * from a list of BannerData. onCreateView inflates the header layout. onBindView wraps that view
 * in a new BannerHolder, collects each item's image URL in list order and starts the banner. A
 * click on slide N reads index N of the same banners list, so the image list and the data list
 * must stay in step. That click opens the web activity with the item's link and title. The banner
 * list is kept by reference, so later changes to it are seen at the next bind or click.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.BannerData;
import com.pelvevia.tdd.ui.KisKisWebActivity;
import com.pelvevia.tdd.widget.BannerImageLoader;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.luck.picture.lib.tools.ScreenUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter implements RecyclerArrayAdapter.ItemView {
    private Context context;
    private List<BannerData> banners;
    /**
     * Indicator height in dp, converted to pixels in BannerHolder; the two-argument constructor
     * leaves it at its default of 0.
     */
    private int indicatorHeight;

    public BannerAdapter(Context context,List<BannerData> banners){
        this.context=context;
        this.banners=banners;
    }
    public BannerAdapter(Context context,List<BannerData> banners,int indicatorHeight){
        this.context=context;
        this.banners=banners;
        this.indicatorHeight=indicatorHeight;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.header_banner, parent, false);
    }

    @Override
    public void onBindView(View headerView) {
        // A new holder is built on every bind, so the style, indicator height and click listener
        // are applied again each time the header is bound.
        BannerHolder bannerHolder=new BannerHolder(headerView);
        List<String> images=new ArrayList<>();
        for (int i=0;i<banners.size();i++){
            images.add(banners.get(i).getImageUrl());
        }
        bannerHolder.banner.setImages(images).setImageLoader(new BannerImageLoader()).start();


    }

    class BannerHolder extends RecyclerView.ViewHolder{

        private Banner banner;

        public BannerHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
            banner.setBannerStyle(1);
            banner.setIndicatorGravity(6);
            banner.setIndicatorInsideHeight(ScreenUtils.dip2px(itemView.getContext(),indicatorHeight));
            // The click position indexes banners directly, which works because onBindView built
            // the image list from banners in the same order.
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    BannerData bannerData=banners.get(position);
                    Intent intent=new Intent(context,KisKisWebActivity.class);
                    intent.putExtra(KisKisWebActivity.PAGE_URL_KEY,bannerData.getLink());
                    intent.putExtra(KisKisWebActivity.PAGE_TITLE_KEY,bannerData.getTitle());
                    context.startActivity(intent);
                }
            });
        }
    }
}
