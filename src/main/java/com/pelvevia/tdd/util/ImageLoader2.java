package com.pelvevia.tdd.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.a.a.c.b.p;
import com.pelvevia.tdd.R;

/**
 * 封装Glide加载图片
 */
public class ImageLoader2 {

    public static void loadGifOnce(Context context,Integer res,ImageView imageView){
        //加载Gif图片
        com.a.a.c_2.b(context)
                .d()
                .a(new com.a.a.g.f<com.a.a.c.d.e.c_2>() {
                    @Override
                    public boolean onLoadFailed(@Nullable p e, Object model, com.a.a.g.a.h<com.a.a.c.d.e.c_2> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override//播放一遍
                    public boolean onResourceReady(com.a.a.c.d.e.c_2 resource, Object model, com.a.a.g.a.h<com.a.a.c.d.e.c_2> target, com.a.a.c.a_2 dataSource, boolean isFirstResource) {
                        resource.f();
                        resource.a(1);
                        resource.stop();
                        return false;
                    }
                })
                .a(res)
                .a(imageView);

    }

     public static void loadImage(Context context, String imgUrl, @DrawableRes int res, ImageView imageView){
         com.a.a.g.g requestOptions = new com.a.a.g.g();
         requestOptions.e();
         requestOptions.a(res)
                 .b(res);
         com.a.a.c_2.b(context)
                 .a(imgUrl)
                 .a(requestOptions)
                 .a(com.a.a.c.d.c.c_2.c()).
                 a(imageView);
     }

    public static void loadImageDefault(Context context, String imgUrl, ImageView imageView){
        com.a.a.g.g requestOptions = new com.a.a.g.g();
        requestOptions.e();
        requestOptions.a(R.color.line_2)
                .b(R.color.line_2);
        com.a.a.c_2.b(context)
                .a(imgUrl)
                .a(requestOptions)
                .a(com.a.a.c.d.c.c_2.c()).
                a(imageView);
    }

     public static void loadCircleImage(Context context, String imgUrl, @DrawableRes int res,ImageView imageView){
         com.a.a.g.g requestOptions = new com.a.a.g.g();
         requestOptions.h();
         requestOptions.a(res)
                    .b(res);
         com.a.a.c_2.b(context)
                .a(imgUrl)
                .a(requestOptions)
                .a(com.a.a.c.d.c.c_2.c()).
                 a(imageView);
     }

    public static void loadDefaultCircleImage(Context context, String imgUrl,ImageView imageView){
        com.a.a.g.g requestOptions = new com.a.a.g.g();
        requestOptions.h();
        requestOptions.a(R.mipmap.ic_circle_default);
        com.a.a.c_2.b(context)
                .a(imgUrl)
                .a(requestOptions)
                .a(com.a.a.c.d.c.c_2.c()).
                a(imageView);
    }

}
