/*
 * Stand-in for PictureSelector's com.luck.picture.lib.tools.ScreenUtils: only the dp-to-px conversion.
 */
package com.luck.picture.lib.tools;

import android.content.Context;

public class ScreenUtils {

    /** Converts dp to whole pixels for the context's display, rounding to nearest. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
