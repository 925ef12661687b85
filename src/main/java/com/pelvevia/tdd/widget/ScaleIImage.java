/*
 * Image view that keeps a set width-to-height proportion while measuring and lets the user
 * pinch-zoom and drag its picture through an image Matrix. On the first global layout it records
 * the view and drawable sizes, computes a fit scale and centers the image. The listener then
 * removes itself, so a later image or size change isn't picked up. Touches reach onTouch, which
 * drags the image and passes every event to a ScaleGestureDetector that drives onScale and
 * onScaleEnd. All gesture code edits the same imageMatrix and does nothing while no drawable was
 * found at that layout.
 */
package com.pelvevia.tdd.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.pelvevia.tdd.R;

/**
 * 可以让图片显示不同比例的自定义ImageView
 */

public class ScaleIImage extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
    private static final String TAG = ScaleIImage.class.getSimpleName();
    /**
     * Built by centerImage and then changed in place by zoom and drag; null until a drawable is
     * found at layout.
     */
    private Matrix imageMatrix;
    private int viewWidth;
    private int viewHeight;
    private Drawable drawable;
    private int drawableWidth;
    private int drawableHeight;
    /**
     * Fit scale from computeBaseScale; maxScale and minScale, 8 and 0.5 times it, bound the pinch
     * zoom.
     */
    private float baseScale;
    private float maxScale;
    private float minScale;
    private ScaleGestureDetector scaleDetector;
    private float touchX;
    private float touchY;
    private float lastTouchX;
    private float lastTouchY;
    private float touchStartX;
    private float touchStartY;
    /**
     * Cleared on each down and pointer change, so the next move takes a fresh reference point
     * instead of jumping by the distance since the old one.
     */
    private boolean isDragging = false;

    /**
     * Defaults to 1 with ratio 1; values other than 0, 1 and 2 measure by width.
     */
    private int aspect;
    private float aspectRatio;

    public ScaleIImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        readAttributes(attrs);
    }

    public ScaleIImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(context, this);
        setupListeners();
    }

    /**
     * Gives where the drawable lies in view coordinates under matrix, or null without a drawable.
     */
    private RectF getDisplayRect(Matrix matrix) {
        RectF rect = new RectF();
        if (drawable == null)
            rect = null;
        else {
            rect.set(0, 0, drawableWidth, drawableHeight);
            matrix.mapRect(rect);
        }
        return rect;
    }

    private void setupListeners() {
        setScaleType(ImageView.ScaleType.MATRIX);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                viewWidth = getWidth();
                viewHeight = getHeight();
                drawable = getDrawable();
                if (drawable != null) {
                    drawableWidth = drawable.getIntrinsicWidth();
                    drawableHeight = drawable.getIntrinsicHeight();
                    computeBaseScale();
                    centerImage();
                }
            }
        });
    }

    /**
     * Called after onTouch has already applied the step: each axis whose edges no longer cover the
     * view gets the step undone whole. With the left edge at -10, a 30 px drag right would put it
     * at 20, so it goes back to -10.
     */
    private void translateWithinBounds(float tx, float ty) {
        if (!isAtHorizontalBounds())
            imageMatrix.postTranslate(-tx, 0);
        if (!isAtVerticalBounds())
            imageMatrix.postTranslate(0, -ty);
        setImageMatrix(imageMatrix);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.AspectRatioImageView);

        try {
            // aspect: 0 = by height, 1 = by width, 2 = by the larger side
            aspect = a.getInt(0, 1);
            aspectRatio = a.getFloat(1, 1f);
        } finally {
            a.recycle();
        }
    }

    /**
     * Fits the whole drawable inside the view, shrinking or enlarging with one scale: 2000x500 in
     * a 1000x1000 view gives 0.5, and 200x100 gives min(10, 5) = 5. If either side equals the
     * view's side, no branch matches and the scale stays 1.
     */
    private void computeBaseScale() {
        float xMatrixScale = 1f;
        float yMatrixScale = 1f;
        if (drawable == null)
            return;
        if (drawableWidth > viewWidth && drawableHeight < viewHeight) {
            xMatrixScale = (1f * viewWidth / drawableWidth);
            yMatrixScale = xMatrixScale;
        } else if (drawableHeight > viewHeight && drawableWidth < viewWidth) {
            yMatrixScale = (1f * viewHeight / drawableHeight);
            xMatrixScale = yMatrixScale;
        } else if (drawableHeight > viewHeight && drawableWidth > viewWidth) {
            yMatrixScale = (1f * viewHeight / drawableHeight);
            xMatrixScale = (1f * viewWidth / drawableWidth);
            float commonScale = Math.min(yMatrixScale, xMatrixScale);
            yMatrixScale = commonScale;
            xMatrixScale = commonScale;
        } else if (drawableHeight < viewHeight && drawableWidth < viewWidth) {
            yMatrixScale = (1f * viewHeight / drawableHeight);
            xMatrixScale = (1f * viewWidth / drawableWidth);
            float commonScale = Math.min(yMatrixScale, xMatrixScale);
            yMatrixScale = commonScale;
            xMatrixScale = commonScale;
        }
        baseScale = xMatrixScale;
        maxScale = baseScale * 8;
        minScale = baseScale * .5f;
    }

    private void centerImage() {
        // Uses integer halves: a 1000 wide view and a 301 wide drawable give 500 - 150 = 350.
        // Centering at the drawable's own size first and then scaling around the view center keeps
        // it centered.
        float xCenterOffset = viewWidth / 2 - drawableWidth / 2;
        float yCenterOffset = viewHeight / 2 - drawableHeight / 2;
        imageMatrix = new Matrix();
        imageMatrix.postTranslate(xCenterOffset, yCenterOffset);
        imageMatrix.postScale(baseScale, baseScale, viewWidth / 2, viewHeight / 2);
        setImageMatrix(imageMatrix);
    }

    private boolean isAtHorizontalBounds() {
        RectF drawableRect = getDisplayRect(imageMatrix);
        // False when a gap shows on either side, true when the image spans the full width.
        if (drawableRect.left > 0 || drawableRect.right < getWidth())
            return false;
        return true;
    }

    private boolean isAtVerticalBounds() {
        RectF drawableRect = getDisplayRect(imageMatrix);
        if (drawableRect.top > 0 || drawableRect.bottom < getHeight())
            return false;
        return true;
    }

    /**
     * Only equal x and y scales are ever applied, so the x scale stands for both.
     */
    private float getmScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public int getAspect() {
        return aspect;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int measuredHeight = getMeasuredHeight();
        final int measuredWidth = getMeasuredWidth();

        switch (aspect) {
            case 1: // by width
                setMeasuredDimensionByWidth(measuredWidth);
                break;
            case 0: // by height
                setMeasuredDimensionByHeight(measuredHeight);
                break;
            case 2: // by the larger side
                // Case 2 picks a side once: aspect is rewritten to 0 or 1, and the ratio to the
                // other side over that one, so the proportions stay. A 300x100 view gets ratio 1/3
                // by width. The decision is not repeated on later measures.
                if (measuredHeight > measuredWidth) {
                    // A zero side skips the override and keeps the super measurement, so no zero or
                    // undefined ratio is kept.
                    if (measuredWidth != 0) {
                        aspect = 0;
                        aspectRatio = (float) measuredWidth
                                / measuredHeight;
                        setMeasuredDimensionByHeight(measuredHeight);
                    }
                } else {
                    if (measuredHeight != 0) {
                        aspect = 1;
                        aspectRatio = (float) measuredHeight
                                / measuredWidth;
                        setMeasuredDimensionByWidth(measuredWidth);
                    }
                }
                break;
            default:
                setMeasuredDimensionByWidth(measuredWidth);
        }
    }

    private void setMeasuredDimensionByWidth(int width) {
        // The height is truncated: width 300 at ratio 0.5 gives height 150.
        setMeasuredDimension(width, (int) (width * aspectRatio));
    }

    private void setMeasuredDimensionByHeight(int height) {
        setMeasuredDimension((int) (height * aspectRatio), height);
    }

    /**
     * Setting 2 makes the next measure pick a side again, since that case rewrites aspect to 0 or
     * 1.
     */
    public void setAspect(final int aspectBy) {
        aspect = aspectBy;
        requestLayout();
    }

    public void setAspectRatio(final float ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (drawable == null)
            return true;
        // The factor is clamped only when it pushes further past a limit: at maxScale 4 and
        // current 3.5, a factor of 1.2 becomes 4 / 3.5, about 1.14, landing on 4.
        float scale = detector.getScaleFactor();
        float currentScale = getmScale();
        float newTotalScale = currentScale * scale;
        if (newTotalScale >= maxScale && scale > 1) {
            scale = maxScale / currentScale;
        }
        if (newTotalScale <= minScale && scale < 1) {
            scale = minScale / currentScale;
        }
        imageMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());

        // A side at least as large as the view is shifted to close a gap at either edge; a top
        // edge at 20 moves up by 20.
        RectF drawableRect = getDisplayRect(imageMatrix);
        float heightAdjust = 0;
        float widthAdjust = 0;
        if (drawableRect.height() >= viewHeight) {
            if (drawableRect.top > 0)
                heightAdjust = -drawableRect.top;
            if (drawableRect.bottom < viewHeight)
                heightAdjust = viewHeight - drawableRect.bottom;
        }
        if (drawableRect.width() >= viewWidth) {
            if (drawableRect.left > 0)
                widthAdjust = -drawableRect.left;
            if (drawableRect.right < viewWidth)
                widthAdjust = viewWidth - drawableRect.right;
        }
        // A side smaller than the view is centered instead, replacing any edge shift; in a 1000
        // tall view, a 400 tall rect from 100 to 500 moves by 500 - 500 + 200 = 200, to 300
        // through 700.
        if (drawableRect.width() < viewWidth)
            widthAdjust = viewWidth / 2 - drawableRect.right
                    + drawableRect.width() / 2;
        if (drawableRect.height() < viewHeight)
            heightAdjust = viewHeight / 2 - drawableRect.bottom
                    + drawableRect.height() / 2;
        imageMatrix.postTranslate(widthAdjust, heightAdjust);

        setImageMatrix(imageMatrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (drawable == null)
            return;
        float mScale = getmScale();
        // Zooming below the fit scale lasts only during the gesture; at its end the image grows
        // back to baseScale around the view center, by a factor of 2 when left at half of it.
        if (mScale < baseScale) {
            imageMatrix.postScale(baseScale / mScale, baseScale / mScale, viewWidth / 2, viewHeight / 2);
            setImageMatrix(imageMatrix);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index so second-finger downs and ups match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                isDragging = false;
                touchStartX = event.getX();
                touchStartY = event.getY();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touchX = event.getX();
                touchY = event.getY();
                // Check to see if we should start a drag.
                if (!isDragging) {
                    {
                        // Only the first move after a reset lands here: it sets the reference
                        // point, so dx and dy are zero and nothing moves.
                        isDragging = true;
                        lastTouchX = touchX;
                        lastTouchY = touchY;
                    }
                }
                RectF drawableRect = getDisplayRect(imageMatrix);
                if (drawableRect == null)
                    break;
                float dx = touchX - lastTouchX;
                float dy = touchY - lastTouchY;

                float tx = 0.0f;
                float ty = 0.0f;

                // An axis moves only where the image is larger than the view and already covers it
                // edge to edge.
                if (drawableRect.height() > viewHeight && isAtVerticalBounds())
                    ty = touchY - lastTouchY;
                if (drawableRect.width() > viewWidth && isAtHorizontalBounds())
                    tx = touchX - lastTouchX;
                imageMatrix.postTranslate(tx, ty);
                translateWithinBounds(tx, ty);
                lastTouchX = touchX;
                lastTouchY = touchY;
            }
        }
        // Every event also reaches the scale detector, whose result the listener returns.
        return scaleDetector.onTouchEvent(event);
    }


}
