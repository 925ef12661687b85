/*
 * Stand-in for lib.view.capture.ViewCapture: draws a view into a new bitmap.
 */
package lib.view.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ViewCapture {

    private static final ViewCapture INSTANCE = new ViewCapture();

    public static ViewCapture getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the view drawn into an ARGB bitmap of its size. A view that has no size yet is first
     * measured (at most the screen width wide, any height) and laid out at that size.
     */
    public Bitmap capture(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
