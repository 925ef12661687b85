/*
 * Static helpers that load an image into an ImageView through Glide. Each one builds
 * RequestOptions for the crop shape and fallback images, then starts the request bound to the
 * given Context. The URL loaders cross-fade the result in, while loadGifOnce loads a drawable
 * resource as a GIF and limits it to one playback.
 */
package com.pelvevia.tdd.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelvevia.tdd.R;

/**
 * 封装Glide加载图片
 */
public class ImageLoader2 {

    /**
     * res is passed straight to Glide's load, so it is read as a resource id.
     */
    public static void loadGifOnce(Context context,Integer res,ImageView imageView){
        //加载Gif图片
        Glide.with(context)
                .asGif()
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override//播放一遍
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Rewinds to the first frame and caps the loop count at one. Returning
                        // false lets Glide go on to set the drawable on the ImageView.
                        resource.startFromFirstFrame();
                        resource.setLoopCount(1);
                        resource.stop();
                        return false;
                    }
                })
                .load(res)
                .into(imageView);

    }

     /**
      * The same drawable res serves as the placeholder while loading and as the error image when
      * the load fails. The result is center-cropped to fill the view.
      */
     public static void loadImage(Context context, String imgUrl, @DrawableRes int res, ImageView imageView){
         RequestOptions requestOptions = new RequestOptions();
         requestOptions.centerCrop();
         requestOptions.placeholder(res)
                 .error(res);
         Glide.with(context)
                 .load(imgUrl)
                 .apply(requestOptions)
                 .transition(DrawableTransitionOptions.withCrossFade()).
                 into(imageView);
     }

    /**
     * Like loadImage, but with a fixed colour resource as both placeholder and error image.
     */
    public static void loadImageDefault(Context context, String imgUrl, ImageView imageView){
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.placeholder(R.color.line_2)
                .error(R.color.line_2);
        Glide.with(context)
                .load(imgUrl)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade()).
                into(imageView);
    }

     /**
      * circleCrop clips the image to a circle, and res again covers both the loading and the
      * failed state.
      */
     public static void loadCircleImage(Context context, String imgUrl, @DrawableRes int res,ImageView imageView){
         RequestOptions requestOptions = new RequestOptions();
         requestOptions.circleCrop();
         requestOptions.placeholder(res)
                    .error(res);
         Glide.with(context)
                .load(imgUrl)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade()).
                 into(imageView);
     }

    public static void loadDefaultCircleImage(Context context, String imgUrl,ImageView imageView){
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.circleCrop();
        // Only a placeholder is set here; no error drawable is given.
        requestOptions.placeholder(R.mipmap.ic_circle_default);
        Glide.with(context)
                .load(imgUrl)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade()).
                into(imageView);
    }

}
