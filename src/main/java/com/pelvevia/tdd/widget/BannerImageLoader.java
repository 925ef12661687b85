/*
 * Adapts the banner library's image loader to Glide: displayImage casts the given view to
 * ImageView and hands it to loadImage, which scales the image to fill the view with a center crop
 * and shows a placeholder until the request for path finishes.
 */
package com.pelvevia.tdd.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvevia.tdd.R;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播/幻灯片图片加载控件
 */

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, View imageView) {
        loadImage(context, path, (ImageView) imageView);
    }

    public void loadImage(Context context, Object path, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.placeholder(R.mipmap.kiskis_img_banner_default);
        Glide.with(context).load(path).apply(options).into(imageView);
    }

}
