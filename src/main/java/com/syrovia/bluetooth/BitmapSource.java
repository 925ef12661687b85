package com.syrovia.bluetooth;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 定义图片接口.
 */
public interface BitmapSource {
    /**
     * 将图片生成Android的Bitmap对象.
     *
     * @return 成功后，返回Android的Bitmap对象集
     */
    List<Bitmap> getBitmaps();
}
