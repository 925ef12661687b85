package com.pelvevia.tdd.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.a.a.g.g;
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
        // The image is requested with a default banner placeholder before loading from path into
        // the view.
        g options = new g();
        options.e();
        options.a(R.mipmap.kiskis_img_banner_default);
        com.a.a.c_2.b(context).a(path).a(options).a(imageView);
    }

}
