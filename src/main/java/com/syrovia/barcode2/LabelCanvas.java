package com.syrovia.barcode2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.syrovia.barcode.BarcodeResult;
import com.syrovia.barcode.BarcodeType;
import com.syrovia.barcode.LinearBarcodeWriter;
import com.syrovia.barcode.QrCodeWriter;
import com.syrovia.bluetooth.PrinterManager;
import com.syrovia.common.FileLocator;
import com.syrovia.common.NativeLibrary;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class LabelCanvas implements BarcodeEncoder {
    static {
        // Runs once when the class is first initialized, so the native library is loaded before
        // any instance exists.
        NativeLibrary.load("LPAPI");
    }

    /**
     * Returns dy/dx as a double, e.g. (0,0)-(4,3) gives (0-3)/(0-4) = 0.75. When x1 == x2 the
     * floating-point division yields positive or negative infinity instead of throwing, and
     * drawDashLine tests for those two values to detect vertical lines.
     */
    private static double slope(double x1, float y1, double x2, double y2) {
        return (y1 - y2) / (x1 - x2);
    }

    /**
     * Pages in creation order, with the last entry as the current drawing target; endJob replaces
     * entries with rotated copies, and takePages hands them to the caller.
     */
    private LinkedList<Bitmap> pages = null; // Canvas 半成品数据
    /**
     * Set by takePages so that releasePages leaves alone the bitmaps whose ownership passed to the
     * caller.
     */
    private boolean pagesTaken = false; // 半成品数据是否已经取用

    /**
     * Decides what endPage does: true after a successful startPage, cleared by endJob, reset and
     * by the implicit initialization in addPage.
     */
    private boolean dirty = false; // startPage 成功后设置

    /**
     * Cleared by endPage and endJob, so the next preparePage appends a fresh bitmap instead of
     * drawing onto the closed one.
     */
    private boolean pageBuilt = false; // 当前半成品数据是否已经创建
    /**
     * Set by initPage and cleared by endJob; takePages returns 8 while it is set, so pages can be
     * taken only after the job has ended.
     */
    private boolean pageReady = false; // 页面已初始化且尚未结束

    private Canvas canvas = null; // 半成品数据的 Canvas
    private Paint paint = null; // 绘制画笔
    /**
     * Stored in degrees (0, 90, 180, 270) once initPage has run, and applied to whole pages in
     * endJob; item rotation lives separately in rotation.
     */
    private int orientation = 0; // 方向
    private int unitMode = 1;
    /**
     * Held in pixels; it is read back only by addPage, which converts it again when it has to
     * rebuild the page parameters.
     */
    private float margin = 0f;
    private String title = null; // 标题
    private int dpi = DEFAULT_DPI;
    /**
     * 7.992126 equals 203 / 25.4, the value initPage computes for DEFAULT_DPI, so conversions made
     * before the first initPage match the default dpi.
     */
    private float dotsPerMm = 7.992126F;
    /**
     * Page size in pixels; the 800 defaults matter only when addPage initializes a page before any
     * startPage has set a size.
     */
    private float pageHeight = 800.0F;
    private float pageWidth = 800.0F;
    private int backgroundColor = Color.WHITE;
    /**
     * Item rotation in degrees, set by setItemOrientation and applied to each text block, image
     * and code drawn afterwards.
     */
    private int rotation = 0;
    /**
     * 0 start, 1 centre, 2 end; drawTextBlock, drawEncodedImage and horizontalOffset read it, and
     * horizontalOffset flips start and end for rotated items.
     */
    private int horizontalAlign = 0;
    private int verticalAlign = 0;
    /**
     * In mode 1 (default) strokes are moved inward by half the line width so they stay inside the
     * given box; mode 0 leaves the given coordinates as they are.
     */
    private int lineMode = 1;
    /**
     * Set by setItemHorizontalAlignment(3); when true, drawBarcode keeps the caller's alignment
     * for the caption instead of forcing centre alignment.
     */
    private boolean keepFonts = false;

    /**
     * 释放半成品数据
     */
    private void releasePages() {
        // Recycles the bitmaps only while this object still owns them; after takePages the list is
        // just dropped, because the caller now holds those bitmaps.
        if (pages != null) {
            if (!pagesTaken) {
                for (Bitmap bmp : pages) {
                    bmp.recycle();
                }
            }
            pages = null;
        }

        pagesTaken = false;
        canvas = null;
        paint = null;
        pageBuilt = false;
        pageReady = false;
    }

    /***
     * 初始化绘制画笔
     */
    private static Paint createDefaultPaint() {
        // Each loadTypeface call returns null when the file is not found or cannot be loaded; the
        // first font that loads wins, and Typeface.DEFAULT is the last fallback.
        Paint p = new Paint();
        Typeface tf = loadTypeface(TF_LOCAL_FZH);
        if (tf == null) tf = loadTypeface(TF_LOCAL_1);
        if (tf == null) tf = loadTypeface(TF_LOCAL_2);
        p.setTypeface(tf == null ? Typeface.DEFAULT : tf);
        p.setAntiAlias(true); // 消除锯齿
        // Codes are scaled up from one pixel per module; a filtered scale (the default paint
        // since Android 9) greys module edges across the whole module and the code no longer reads.
        p.setFilterBitmap(false);
        p.setColor(Color.BLACK);
        // STROKE is the resting style: the fill and text methods switch the shared paint to FILL
        // and set it back afterwards.
        p.setStyle(Paint.Style.STROKE);
        return p;
    }

    /**
     * 重置标签纸
     */
    private void reset() {
        // 释放半成品数据
        releasePages();
        // 更新脏标志
        dirty = false;
    }

    /**
     * 为绘图准备页面
     *
     * @return 0 成功；[1~n] 失败，n 表示错误码
     */
    private int preparePage() {
        // Every drawing method calls this first. A new bitmap is created when no page exists yet
        // or when endPage/endJob has closed the current one; otherwise drawing continues on the
        // last page.
        if (pages == null || pages.size() <= 0 || !pageBuilt) {
            // 创建图像
            return addPage();
        }

        // 成功返回
        return 0;
    }

    /**
     * 初始化页面
     *
     * @param iOrientation [0,1,2,3] 内部乘以 90 转为角度，或直接为 [90,180,270]
     * @return 0，成功；1，参数非法
     */
    private int initPage(int flWidth, int flHeight, int flMargin, int iOrientation, int iUnitMode, String strTitle) {
        // Values 0 to 3 are quarter turns: they are multiplied by 90 and fall through into the
        // degree cases, so 2 becomes 180 and 0 stays 0. Any other value, such as 45, reaches
        // default and returns 1 without changing state.
        switch (iOrientation) {
            case 0:
            case 1:
            case 2:
            case 3:
                iOrientation = iOrientation * 90;
                // 继续按角度处理
            case 90:
            case 180:
            case 270: {
                // Margin may be zero but width and height must be positive; a unit mode outside 0
                // and 1 is rejected here before any state is touched.
                if (flWidth > 0 && flHeight > 0 && flMargin >= 0 && (iUnitMode == 1 || iUnitMode == 0)) {
                    // 释放半成品数据
                    releasePages();
                    // 更新参数
                    unitMode = iUnitMode;
                    orientation = iOrientation;
                    title = strTitle;
                    if (printerManager != null) {
                        dpi = printerManager.getNfcInfo().dpi;
                    } else {
                        dpi = DEFAULT_DPI;
                    }
                    // At 203 dpi this is 7.992126 dots per millimetre; at 300 dpi it would be
                    // about 11.81.
                    dotsPerMm = dpi / 25.4f;
                    // Converted with the unit mode and the dpi of this printer.
                    pageHeight = toPixels(flHeight);
                    pageWidth = toPixels(flWidth);

                    // 初始化内部参数
                    canvas = new Canvas(); // 半成品数据的 Canvas
                    paint = createDefaultPaint();
                    pages = new LinkedList<Bitmap>();
                    margin = toPixels(flMargin);
                    pageReady = true;

                    // 成功返回
                    return 0;
                }
                break;
            }
            default:
                break;
        }

        // 失败返回
        return 1;
    }

    @Override
    public int cancelJob() {
        // 重置标签
        reset();
        return 0;
    }

    @Override
    public int setItemOrientation(int iOrientation) {
        // Accepts either quarter turns (0 to 3) or degrees (90, 180, 270); for example 3 and 270
        // both store 270. Anything else returns 1 and keeps the previous rotation.
        switch (iOrientation) {
            case 0:
            case 1:
            case 2:
            case 3:
                rotation = iOrientation * 90;
                break;
            case 90:
            case 180:
            case 270:
                rotation = iOrientation;
                break;
            default:
                return 1;
        }
        // 成功返回
        return 0;
    }

    @Override
    public int fillCircle(int flLeftTopX, int flLeftTopY, int flDiameter) {
        // The diameter is used as both width and height of the bounding box.
        return fillEllipse(flLeftTopX, flLeftTopY, flDiameter, flDiameter);
    }

    @Override
    public int fillRectangle(int flLeftTopX, int flLeftTopY, int flWidth, int flHeight) {
        // preparePage runs before the argument check, so a rejected call can still leave a freshly
        // created blank page.
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }

        if (flWidth < 0 || flHeight < 0) {
            return 1;
        }

        // FILL is set only for this call and STROKE is restored, because the paint is shared with
        // the outline methods.
        paint.setStyle(Paint.Style.FILL);
        // Right and bottom edges are summed in caller units and then converted, so rounding
        // happens once per edge.
        canvas.drawRect(toPixels(flLeftTopX), toPixels(flLeftTopY), toPixels(flWidth + flLeftTopX), toPixels(flHeight + flLeftTopY), paint);
        paint.setStyle(Paint.Style.STROKE);
        return 0;
    }

    @Override
    public int drawRectangle(int flLeftTopX, int flLeftTopY, int flWidth, int flHeight, int flLineWidth) {
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }

        if (flLineWidth < 0 || flWidth < 0 || flHeight < 0) {
            return 1;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(toPixels(flLineWidth));
        // Example with line width 4, rectangle width 10 and mode 1: offset 2 and neg −2, so the
        // path runs from x+2 to x+8 and the 4-unit stroke covers exactly x to x+10. In mode 0 the
        // path runs from x to x+6 and the stroke covers x−2 to x+8.
        int offset = lineOffset(flLineWidth);
        int neg = negativeLineOffset(flLineWidth);
        canvas.drawRect(toPixels(flLeftTopX + offset), toPixels(offset + flLeftTopY), toPixels(flLeftTopX + flWidth + neg), toPixels(neg + (flLeftTopY + flHeight)), paint);
        return 0;
    }

    @Override
    public int fillRoundRectangle(int flLeftTopX, int flLeftTopY, int flWidth, int flHeight, int flRadiusX, int flRadiusY) {
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }

        if (flWidth < 0 || flHeight < 0 || flRadiusX < 0 || flRadiusY < 0) {
            return 1;
        }

        paint.setStyle(Paint.Style.FILL);
        RectF rectF = new RectF(toPixels(flLeftTopX), toPixels(flLeftTopY), toPixels(flWidth + flLeftTopX), toPixels(flHeight + flLeftTopY));
        // Radii are converted on their own and passed in pixels; a zero radius draws square
        // corners.
        canvas.drawRoundRect(rectF, toPixels(flRadiusX), toPixels(flRadiusY), paint);
        paint.setStyle(Paint.Style.STROKE);
        return 0;
    }

    @Override
    public int drawRoundRectangle(int flLeftTopX, int flLeftTopY, int flWidth, int flHeight, int flRadiusX, int flRadiusY, int flLineWidth) {
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }

        if (flLineWidth < 0 || flWidth < 0 || flHeight < 0 || flRadiusX < 0 || flRadiusY < 0) {
            return 1;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(toPixels(flLineWidth));
        int offset = lineOffset(flLineWidth);
        int neg = negativeLineOffset(flLineWidth);
        // The same half-width inset as drawRectangle keeps the rounded outline inside the given
        // box in line mode 1.
        RectF rectF = new RectF(toPixels(flLeftTopX + offset), toPixels(offset + flLeftTopY), toPixels(flWidth + flLeftTopX + neg), toPixels(neg + (flHeight + flLeftTopY)));
        canvas.drawRoundRect(rectF, toPixels(flRadiusX), toPixels(flRadiusY), paint);
        return 0;
    }

    @Override
    public int drawDashLine(int flStartX, int flStartY, int flEndX, int flEndY, int flLineWidth, int flDash1, int flGap1, int flDash2, int flGap2) {
        // The four values form one cycle of dash, gap, dash, gap that repeats along the line.
        return drawDashLine(flStartX, flStartY, flEndX, flEndY, flLineWidth, new int[]{flDash1, flGap1, flDash2, flGap2}, 4);
    }

    @Override
    public int startPage(int flWidth, int flHeight, int flMargin, int iOrientation, int iUnitMode, String strTitle) {
        // dirty is set only when initPage succeeds, so a failed startPage leaves endPage behaving
        // as if no page had been started.
        int ret = initPage(flWidth, flHeight, flMargin, iOrientation, iUnitMode, strTitle);
        if (ret == 0) {
            // 设置脏标志
            dirty = true;
        }
        return ret;
    }

    @Override
    public int addPage() {
        int ret = -1;
        // True on a new instance and after endJob or cancelJob; the page is then rebuilt from the
        // last known size and orientation.
        if (canvas == null || paint == null || pages == null || !pageReady) {
            // 未初始化
            ret = initPage(toDots(pageWidth), toDots(pageHeight), toDots(margin), orientation, unitMode, title);
            // A page opened this way is not dirty, so the next endPage ends the whole job through
            // endJob.
            dirty = false;
            if (ret != 0) {
                return ret;
            }
        }

        // Adds a new page bitmap only when the current one has not been built. Drawing after
        // endPage or endJob therefore begins a new page.
        if (pages.size() <= 0 || !pageBuilt) {
            // 当前半成品数据也未创建
            // 1、创建图纸
            Bitmap bitmap = Bitmap.createBitmap((int) pageWidth, (int) pageHeight, Bitmap.Config.ARGB_8888);
            pages.add(bitmap);
            // 2、使用画布
            canvas.setBitmap(bitmap);
            // 3、绘制背景色
            canvas.drawColor(backgroundColor);
            pageBuilt = true;
        }
        return 0;
    }

    /**
     * Appends to the caller's list without clearing it. Returns 1 for a null list, 8 while the job
     * is still open and 5 when there are no pages.
     */
    public int takePages(List<Bitmap> pages) {
        if (pages == null) {
            return 1;
        }

        if (pageReady) {
            return 8;
        }

        if (this.pages == null || this.pages.size() <= 0) {
            return 5;
        }

        // From here the bitmaps belong to the caller; they stay in this.pages until the next
        // releasePages drops the list without recycling it.
        pagesTaken = true;

        for (Bitmap bitmap : this.pages) {
            // 添加所有页
            pages.add(bitmap);
        }

        // 成功返回
        return 0;
    }

    @Override
    public int endJob() {
        // An empty job is reset so that the next drawing call starts from a fresh initialization.
        if (pages == null || pages.size() <= 0) {
            reset();
            return 5;
        }
        if (null != pages) {
            int mDegree;
            // Quarter turn values are matched as well as degrees. 270 becomes −90, which is the
            // same turn in the opposite direction.
            switch (orientation) {
                case 1:
                case 90:
                    mDegree = 90;
                    break;
                case 2:
                case 180:
                    mDegree = 180;
                    break;
                case 3:
                case 270:
                    mDegree = -90;
                    break;
                default:
                    // 无需旋转
                    mDegree = 0;
                    break;
            }
            if (mDegree != 0) {
                Matrix matrix = new Matrix();
                for (int i = 0; i < pages.size(); i++) {
                    if (pages.get(i) != null) {
                        // Rotating about the centre with filtering gives a new bitmap whose bounds
                        // fit the rotated image, so a 400×200 page becomes 200×400 for 90 or −90
                        // degrees.
                        matrix.setRotate(mDegree, pages.get(i).getWidth() / 2f, pages.get(i).getHeight() / 2f);
                        try {
                            Bitmap tempBitmaps = Bitmap.createBitmap(pages.get(i), 0, 0, pages.get(i).getWidth(), pages.get(i).getHeight(), matrix, true);
                            // If memory runs out, the catch leaves that page unrotated and
                            // continues with the next one.
                            pages.set(i, tempBitmaps);
                        } catch (OutOfMemoryError e) {
                        }
                    }
                }
            }
        }

        // With pageReady cleared, takePages is allowed, and the next drawing call goes through
        // addPage's initialization, which releases these pages.
        pageBuilt = false;
        pageReady = false;

        // 清除脏标志
        dirty = false;
        // 成功返回
        return 0;
    }

    @Override
    public int setItemHorizontalAlignment(int iAlignment) {
        // Value 3 only sets keepFonts and leaves horizontalAlign unchanged.
        switch (iAlignment) {
            case 0:
            case 1:
            case 2:
                horizontalAlign = iAlignment;
                break;

            case 3:
                keepFonts = true;
                break;

            default:
                return 1;
        }

        return 0;
    }

    @Override
    public int setItemVerticalAlignment(int iAlignment) {
        switch (iAlignment) {
            case 0:
            case 1:
            case 2:
                verticalAlign = iAlignment;
                break;
            default:
                return 1;
        }

        return 0;
    }

    @Override
    public int setLineMode(int iLineMode) {
        switch (iLineMode) {
            case 0:
            case 1:
                lineMode = iLineMode;
                break;

            default:
                return 1;
        }

        return 0;
    }

    @Override
    public int endPage() {
        // A dirty canvas, after startPage, only closes the current page so the next drawing starts
        // another one. Otherwise the whole job is finished through endJob.
        if (!dirty) {
            return endJob();
        }

        pageBuilt = false;

        return 0;
    }

    @Override
    public int getItemOrientation() {
        return rotation;
    }

    @Override
    public int getItemHorizontalAlignment() {
        return horizontalAlign;
    }

    @Override
    public int getItemVerticalAlignment() {
        return verticalAlign;
    }

    @Override
    public int getLineMode() {
        return lineMode;
    }

    @Override
    public List<Bitmap> getBitmaps() {
        // Any nonzero status from takePages is reported as null; a non-null list holds bitmaps the
        // caller now owns.
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        if (takePages(bitmaps) != 0) {
            return null;
        }

        return bitmaps;
    }

    /**
     * Integer division truncates, so a width of 5 gives an offset of 2 in mode 1.
     */
    private int lineOffset(int width) {
        switch (lineMode) {
            case 0:
                return 0;
            default:
                return width / 2;
        }
    }

    /**
     * Paired with lineOffset: mode 1 gives −(width/2), e.g. −2 for width 5, while mode 0 subtracts
     * the whole width, e.g. −5.
     */
    private int negativeLineOffset(int width) {
        switch (lineMode) {
            case 0:
                return -width;
            default:
                return -(width / 2);
        }
    }

    /**
     * Unit mode 1 divides by 100 to get millimetres and scales by dots per mm: 2500 → 25 mm →
     * about 199.8 px at 203 dpi. Unit mode 0 returns the value unchanged.
     */
    private float toPixels(int value) {
        return unitMode == 1 ? (value / 100f) * dotsPerMm : value;
    }

    /**
     * Inverse of toPixels, rounded up: 199.8 px → 2500 in unit mode 1, and 14.07 px → 15 in unit
     * mode 0.
     */
    private int toDots(float value) {
        return unitMode == 1 ? Math.round((float) Math.ceil(value / dotsPerMm * 100)) : Math.round((float) Math.ceil(value));
    }

    @Override
    public int drawCircle(int flLeftTopX, int flLeftTopY, int flDiameter, int flLineWidth) {
        return drawEllipse(flLeftTopX, flLeftTopY, flDiameter, flDiameter, flLineWidth);
    }

    @Override
    public int drawEllipse(int flLeftTopX, int flLeftTopY, int flWidth, int flHeight, int flLineWidth) {
        // 准备页面
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }

        // 检查参数
        if (flLineWidth < 0 || flWidth < 0 || flHeight < 0) {
            return 1;
        }

        // 绘制圆周
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(toPixels(flLineWidth));
        int offset = lineOffset(flLineWidth);
        int neg = negativeLineOffset(flLineWidth);
        // The bounding oval is inset by the line offsets, so in mode 1 the ring stays inside the
        // given width and height.
        RectF oval = new RectF(toPixels(flLeftTopX + offset), toPixels(flLeftTopY + offset), toPixels(flLeftTopX + flWidth + neg), toPixels(flLeftTopY + flHeight + neg));
        canvas.drawOval(oval, paint);
        return 0;
    }

    @Override
    public int fillEllipse(int flLeftTopX, int flLeftTopY, int flWidth, int flHeight) {
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }

        if (flWidth < 0 || flHeight < 0) {
            return 1;
        }

        paint.setStyle(Paint.Style.FILL);
        RectF oval = new RectF(toPixels(flLeftTopX), toPixels(flLeftTopY), toPixels(flLeftTopX + flWidth), toPixels(flLeftTopY + flHeight));
        canvas.drawOval(oval, paint);

        paint.setStyle(Paint.Style.STROKE);

        return 0;
    }

    @Override
    public int drawLine(int flStartX, int flStartY, int flEndX, int flEndY, int flLineWidth) {
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }

        if (flLineWidth < 0) {
            return 1;
        }

        // Coordinates are converted to pixels here; strokeSegment works only in pixels and also
        // serves as the per-segment painter for drawDashLine.
        return strokeSegment(toPixels(flStartX), toPixels(flStartY), toPixels(flEndX), toPixels(flEndY), toPixels(flLineWidth));
    }

    /**
     * 在画板上画线
     */
    private int strokeSegment(float flStartX, float flStartY, float flEndX, float flEndY, float flLineW) {
        if (flLineW < 0) {
            return 1;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(flLineW);
        // Mode 0 draws the line centred on the given points; mode 1 moves it half a line width
        // sideways.
        if (lineMode == 0) {
            canvas.drawLine(flStartX, flStartY, flEndX, flEndY, paint);
        } else {
            // A vertical line is drawn without any offset, which also avoids the infinite slope.
            if (flStartX == flEndX) {
                canvas.drawLine(flStartX, flStartY, flEndX, flEndY, paint);
            } else {
                // 沿法线方向偏移半个线宽
                double slope = slope(flStartX, flStartY, flEndX, flEndY);
                float[] pts = {flStartX, flStartY, flEndX, flEndY};
                float w = flLineW / 2;
                if (slope > 0) {
                    double y = w * (1 / Math.sqrt(1.0 + Math.pow(slope, 2)));
                    double x = slope * y;
                    pts[0] = (float) (pts[0] - x);
                    pts[1] = (float) (pts[1] + y);
                    pts[2] = (float) (pts[2] - x);
                    pts[3] = (float) (y + pts[3]);
                } else if (slope < 0) {
                    double y = w * (1 / Math.sqrt(1.0 + Math.pow(slope, 2)));
                    double x = Math.abs(slope) * y;
                    pts[0] = (float) (pts[0] + x);
                    pts[1] = (float) (pts[1] + y);
                    pts[2] = (float) (x + pts[2]);
                    pts[3] = (float) (y + pts[3]);
                } else {
                    pts[1] += w;
                    pts[3] += w;
                }
                canvas.drawLine(pts[0], pts[1], pts[2], pts[3], paint);
            }
        }
        return 0;
    }

    @Override
    public int drawDashLine(int flStartX, int flStartY, int flEndX, int flEndY, int flLineWidth, int flDash, int flGap) {
        return drawDashLine(flStartX, flStartY, flEndX, flEndY, flLineWidth, new int[]{flDash, flGap}, 2);
    }

    @Override
    public int drawImage(String strFileName, int flLeftTopX, int flLeftTopY, int flWidth, int flHeight) {
        // 192 is the grey threshold passed on as the mode: pixels at or above it turn white and
        // darker ones black.
        return drawImage(strFileName, flLeftTopX, flLeftTopY, flWidth, flHeight, 192);
    }

    @Override
    public int drawImage(String strFileName, int flLeftTopX, int flLeftTopY) {
        // A width and height of 0 make drawBitmap use the image's own size.
        return drawImage(strFileName, flLeftTopX, flLeftTopY, 0, 0);
    }

    @Override
    public int drawQrCode(String strText, int flLeftTopX, int flLeftTopY, int flWidth, int flHeight) {
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }
        return drawEncodedImage(strText, flLeftTopX, flLeftTopY, flWidth, flHeight);
    }

    private int drawEncodedImage(String strText, int flLeftTopX, int flLeftTopY, int flWidth, int flHeight) {
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }

        // An empty text, a negative size, or both sizes zero are rejected.
        if (TextUtils.isEmpty(strText) || flWidth < 0 || flHeight < 0 || (flWidth == 0 && flHeight == 0)) {
            return 1;
        }
        // When one side is zero, the other is used for both, so 0 × 3000 becomes a 3000 × 3000
        // square.
        if (flWidth <= 0 || flHeight <= 0) {
            int max = Math.max(flWidth, flHeight);
            flWidth = max;
            flHeight = max;
        }

        float left = toPixels(flLeftTopX);
        float top = toPixels(flLeftTopY);
        float areaWidth = toPixels(flWidth);
        float areaHeight = toPixels(flHeight);

        // 创建二维码编码
        BarcodeResult result = new QrCodeWriter().encode(strText, 0, 0);
        if (result == null || result.matrix == null) {
            return 1;
        }

        Bitmap qrBitmap = QrCodeWriter.toBitmap(result.matrix);

        if (qrBitmap == null) return 2;

        // The code bitmap's width is the smallest size used; a smaller area is enlarged to it.
        float width = qrBitmap.getWidth();
        if (areaWidth < width) {
            areaWidth = width;
        }
        if (areaHeight < width) {
            areaHeight = width;
        }
        // The size snaps to 1× the code width below twice its size, to 2× below 2.5×, and to the
        // full area above that. With a 25 px code: an area of 40 gives 25, 60 gives 50, and 100
        // gives 100.
        float imgSize;
        if (areaWidth < 2.0F * width) {
            imgSize = width;
        } else if (areaWidth < width * 2.5) {
            imgSize = 2.0F * width;
        } else {
            imgSize = areaWidth;
        }
        float imgHeight = width;
        if (!(areaHeight < 2.0F * width)) {
            if (areaHeight < width * 2.5) {
                imgHeight = width * 2.0F;
            } else {
                imgHeight = areaHeight;
            }
        }
        // 取较小边，保证图片是正方形
        if (!(imgSize < imgHeight)) {
            imgSize = imgHeight;
        }
        // 0 keeps the top edge, 2 aligns to the bottom and any other value centres; the offset is
        // measured in the area after it may have been enlarged.
        switch (verticalAlign) {
            case 0:
                break;
            case 2:
                top = areaHeight - imgSize + top;
                break;
            default:
                top = (areaHeight - imgSize) / 2.0F + top;
                break;
        }
        switch (horizontalAlign) {
            case 0:
                break;
            case 2:
                left = areaWidth - imgSize + left;
                break;
            default:
                left = (areaWidth - imgSize) / 2.0F + left;
                break;
        }

        // rotateBitmap returns a new copy, rotated by the current item rotation.
        Bitmap rotatedBitmap = rotateBitmap(qrBitmap, rotation);

        RectF rectF = new RectF(left, top, left + imgSize, imgSize + top);
        // The code is stretched into the square rect; the default paint has bitmap filtering
        // turned off.
        canvas.drawBitmap(rotatedBitmap, null, rectF, paint);

        // 成功返回
        return 0;
    }

    @Override
    public int setText5(String strText, int flLeftTopX, int flLeftTopY, int flMaxWidth, int flMaxHeight) {
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }
        return drawEncodedImage(strText, flLeftTopX, flLeftTopY, flMaxWidth, flMaxHeight);
    }

    @Override
    public int drawImage(String strFileName, int flLeftTopX, int flLeftTopY, int flWidth, int flHeight, int iMode) {
        int ret;
        if (TextUtils.isEmpty(strFileName)) {
            ret = 1;
        } else if (strFileName.indexOf("://") > 0) {
            // 处理URL加载
            Bitmap bitmap = loadBitmap(strFileName);

            if (bitmap == null) {
                ret = 7;
            } else {
                try {
                    ret = drawBitmap(bitmap, flLeftTopX, flLeftTopY, flWidth, flHeight, iMode);
                } finally {
                    // The decoded bitmap is recycled after drawing, because drawBitmap draws a
                    // scaled copy.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        } else {
            // The stream is closed in finally on every path; its failures are only printed.
            InputStream is = null;
            try {
                is = new FileInputStream(strFileName);
                ret = drawStream(is, flLeftTopX, flLeftTopY, flWidth, flHeight, iMode);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ret = 7;
            } catch (Exception e) {
                e.printStackTrace();
                ret = 2;
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public int drawStream(InputStream inputStream, int flLeftTopX, int flLeftTopY) {
        return drawStream(inputStream, flLeftTopX, flLeftTopY, 0, 0);
    }

    @Override
    public int drawStream(InputStream inputStream, int flLeftTopX, int flLeftTopY, int flWidth, int flHeight) {
        return drawStream(inputStream, flLeftTopX, flLeftTopY, flWidth, flHeight, 192);
    }

    @Override
    public int drawStream(InputStream inputStream, int flLeftTopX, int flLeftTopY, int flWidth, int flHeight, int iMode) {
        // Returns 7 both when the data cannot be decoded and when decoding or drawing throws.
        if (null == inputStream) {
            return 1;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                return 7;
            }
            return drawBitmap(bitmap, flLeftTopX, flLeftTopY, flWidth, flHeight, iMode);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // The decoded bitmap does not leave this method, so it is recycled on every path,
            // including after an exception.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return 7;
    }

    /**
     * iMode 0–255 is a grey threshold for black-and-white conversion, 256 converts to greyscale
     * and 257 keeps the original colours.
     */
    public int drawBitmap(Bitmap naBitmap, int flLeftTopX, int flLeftTopY, int flWidth, int flHeight, int iMode) {
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }

        if (naBitmap == null || flWidth < 0 || flHeight < 0 || iMode > 257 || iMode < 0) {
            return 1;
        }

        float realWidth = toPixels(flWidth);
        float realHeight = toPixels(flHeight);

        if (realWidth < 0 || realHeight < 0) {
            return 1;
        }

        // For 90 and 270 degrees the area's sides are swapped, so the scaled image fills the area
        // once rotated: a 300 × 100 area at 90 degrees scales the image to 100 × 300.
        float drawWidth = selectWidth(realWidth, realHeight, rotation);
        float drawHeight = selectHeight(realWidth, realHeight, rotation);
        if (drawWidth < 0 || drawHeight < 0) {
            return 1;
        }

        // A zero side keeps the image's own size on that axis.
        if (drawWidth <= 0) drawWidth = naBitmap.getWidth();
        if (drawHeight <= 0) drawHeight = naBitmap.getHeight();

        // Sizes are rounded up, so 99.2 px becomes 100; filtering is off.
        Bitmap scaled = Bitmap.createScaledBitmap(naBitmap, Math.round((float) Math.ceil(drawWidth)), Math.round((float) Math.ceil(drawHeight)), false);
        if (scaled == null || scaled.getWidth() <= 0 || scaled.getHeight() <= 0) {
            return 2;
        }

        if (iMode == 257) {
            drawRotatedBitmap(scaled, toPixels(flLeftTopX), toPixels(flLeftTopY), realWidth, realHeight, paint);
        } else if (iMode == 256) {
            // Saturation 0 gives grey values; the result is drawn into an RGB_565 bitmap of the
            // same size.
            Paint temPaint = new Paint();
            // 灰度处理
            ColorMatrix sgz = new ColorMatrix();
            sgz.setSaturation(0);
            ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(sgz);
            temPaint.setColorFilter(colorMatrixFilter);
            Bitmap bmpGray = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.RGB_565);
            Canvas temCanvas = new Canvas(bmpGray);
            temCanvas.drawBitmap(scaled, 0, 0, temPaint);

            drawRotatedBitmap(bmpGray, toPixels(flLeftTopX), toPixels(flLeftTopY), realWidth, realHeight, paint);
        } else {
            // binarize writes pixels in place, so an immutable scaled bitmap is copied first.
            Bitmap b = binarize(scaled.isMutable() ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, true), iMode);
            if (b == null) return 2;
            drawRotatedBitmap(b, toPixels(flLeftTopX), toPixels(flLeftTopY), realWidth, realHeight, paint);
        }
        return 0;
    }

    /**
     * 按灰度阈值将位图二值化（在原位图上修改）
     */
    private static Bitmap binarize(Bitmap bitmap, int threshold) {
        // Uses the weighted luminance 0.3R + 0.59G + 0.11B; with threshold 192, mid grey
        // (128,128,128) gives 128 and turns black, while (220,220,220) turns white.
        if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pixel = bitmap.getPixel(x, y);
                    // Changes the bitmap in place, so it must be mutable; drawBitmap passes a
                    // mutable copy.
                    bitmap.setPixel(x, y,
                            Color.red(pixel) * 0.3 + Color.green(pixel) * 0.59 + Color.blue(pixel) * 0.11 >= threshold ? Color.WHITE
                            : Color.BLACK);
                }
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Returns a new ARGB_8888 bitmap even when the rotation is 0. Nonzero rotations turn about the
     * centre and swap the sides for 90 and 270. Returns null for null input or when memory runs
     * out.
     */
    private static Bitmap rotateBitmap(Bitmap naBitmap, int rotation) {
        if (naBitmap == null) return null;
        Bitmap result;
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, naBitmap.getWidth() / 2f, naBitmap.getHeight() / 2f);
            Bitmap tempBitmaps;
            try {
                tempBitmaps = Bitmap.createBitmap(naBitmap, 0, 0, naBitmap.getWidth(), naBitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                return null;
            }
            result = Bitmap.createBitmap(tempBitmaps.getWidth(), tempBitmaps.getHeight(), Bitmap.Config.ARGB_8888);
            Paint temPaint = new Paint();
            temPaint.setColor(Color.BLACK);
            final Canvas temCanvas = new Canvas(result);
            temCanvas.drawBitmap(tempBitmaps, 0, 0, temPaint);
        } else {
            result = Bitmap.createBitmap(naBitmap.getWidth(), naBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint temPaint = new Paint();
            temPaint.setColor(Color.BLACK);
            final Canvas temCanvas = new Canvas(result);
            temCanvas.drawBitmap(naBitmap, 0, 0, temPaint);
        }
        return result;
    }

    @Override
    public int drawText(String strText, int flLeftTopX, int flLeftTopY, int flMaxWidth, int flMaxHeight, int fontSize, int iFontstyle) {
        // The font size is shrunk to fit before drawing; the lower bound is 1.76 mm expressed in
        // caller units, about 176 in unit mode 1.
        int maxValue = (int) fitFontSize(strText, flMaxWidth, flMaxHeight, fontSize, toDots(DEFAULT_FONT_RATE * dotsPerMm), iFontstyle);

        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }

        // A style other than 0–4 or 8 returns 1 without drawing text, although preparePage may
        // already have created a page.
        int hret = 1;
        switch (iFontstyle) {
            case 0:
                hret = drawTextBlock(strText, flLeftTopX, flLeftTopY, flMaxWidth, flMaxHeight, maxValue);
                break;
            case 1:
                // Style flags are set on the shared paint around the single call and cleared right
                // after, so they do not leak into later drawings.
                paint.setFakeBoldText(true);
                hret = drawTextBlock(strText, flLeftTopX, flLeftTopY, flMaxWidth, flMaxHeight, maxValue);
                paint.setFakeBoldText(false);
                break;
            case 2:
                paint.setTextSkewX(FONTSTYLE_TILT_VALUE);
                hret = drawTextBlock(strText, flLeftTopX, flLeftTopY, flMaxWidth, flMaxHeight, maxValue);
                paint.setTextSkewX(0);
                break;
            case 3:
                paint.setFakeBoldText(true);
                paint.setTextSkewX(FONTSTYLE_TILT_VALUE);
                hret = drawTextBlock(strText, flLeftTopX, flLeftTopY, flMaxWidth, flMaxHeight, maxValue);
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0);
                break;
            case 4:
                paint.setUnderlineText(true);
                hret = drawTextBlock(strText, flLeftTopX, flLeftTopY, flMaxWidth, flMaxHeight, maxValue);
                paint.setUnderlineText(false);
                break;
            case 8:
                paint.setStrikeThruText(true);
                hret = drawTextBlock(strText, flLeftTopX, flLeftTopY, flMaxWidth, flMaxHeight, maxValue);
                paint.setStrikeThruText(false);
                break;
            default:
                break;
        }
        return hret;
    }

    @Override
    public int drawStyledText(String strText, int flLeftTopX, int flLeftTopY, int flMaxWidth, int flMaxHeight, int fontSize, int iFontstyle) {
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }

        // Works on a copy, so inline style codes applied while drawing leave the shared paint
        // unchanged.
        Paint mPaint = new Paint(paint);
        // 配置基本画笔参数
        switch (iFontstyle) {
            case 1:
                mPaint.setTextSkewX(0);
                mPaint.setStrikeThruText(false);
                mPaint.setUnderlineText(false);
                mPaint.setFakeBoldText(true);
                break;
            case 2:
                mPaint.setFakeBoldText(false);
                mPaint.setStrikeThruText(false);
                mPaint.setUnderlineText(false);
                mPaint.setTextSkewX(FONTSTYLE_TILT_VALUE);
                break;
            case 3:
                mPaint.setStrikeThruText(false);
                mPaint.setUnderlineText(false);
                mPaint.setFakeBoldText(true);
                mPaint.setTextSkewX(FONTSTYLE_TILT_VALUE);
                break;
            case 4:
                mPaint.setFakeBoldText(false);
                mPaint.setTextSkewX(0);
                mPaint.setStrikeThruText(false);
                mPaint.setUnderlineText(true);
                break;
            case 8:
                mPaint.setFakeBoldText(false);
                mPaint.setTextSkewX(0);
                mPaint.setUnderlineText(false);
                mPaint.setStrikeThruText(true);
                break;
            default:
                mPaint.setFakeBoldText(false);
                mPaint.setTextSkewX(0);
                mPaint.setStrikeThruText(false);
                mPaint.setUnderlineText(false);
                break;
        }

        // Text that is blank after trimming draws nothing and still returns 0.
        if (strText == null || flMaxWidth < 0 || flMaxHeight < 0 || fontSize < 0) {
            return 1;
        } else if (strText.trim() == null || strText.trim().equalsIgnoreCase("")) {
            return 0;
        }

        // Without a font size, the maximum height becomes the font size, so a single line fills
        // the box.
        if (fontSize <= 0) {
            if (flMaxHeight <= 0) {
                return 1;
            }
            fontSize = flMaxHeight;
        }

        float realWidth = toPixels(flMaxWidth);
        float realHeight = toPixels(flMaxHeight);
        float realFontSize = toPixels(fontSize);

        if (realWidth < 0 || realHeight < 0 || realFontSize < 0) {
            return 1;
        }

        if (realFontSize <= 0) {
            if (realHeight <= 0) {
                return 1;
            }
            realFontSize = realHeight;
        }

        // For 90 and 270 degrees the box's sides are swapped, because the text is laid out before
        // the block is rotated.
        float stringWidth = selectWidth(realWidth, realHeight, rotation);
        float stringHeight = selectHeight(realWidth, realHeight, rotation);

        if (stringWidth < 0 || stringHeight < 0) {
            return 1;
        }

        mPaint.setStyle(Paint.Style.FILL);

        mPaint.setTextSize(realFontSize);
        // A zero width means no width limit, so lines break only at '\n'.
        if (stringWidth <= 0)
            stringWidth = Float.MAX_VALUE;

        Paint widthMeasuringPaint = new Paint(mPaint);
        // 超宽时自动换行
        List<String> lines = wrapLines(strText, stringWidth, widthMeasuringPaint);
        if (lines == null || lines.size() <= 0) {
            return 2;
        }

        float maxTextWidth = 0;
        widthMeasuringPaint = new Paint(mPaint);

        for (String text : lines) {
            // 计算最大行宽
            float curWidth = measureLineWidth(text, widthMeasuringPaint);
            if (curWidth > maxTextWidth) {
                maxTextWidth = curWidth;
            }
        }
        if (stringWidth > 0 && maxTextWidth > stringWidth) {
            maxTextWidth = stringWidth;
        }

        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Line height is descent minus ascent, e.g. ascent −24 and descent 6 give 30 px per line.
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        float virtual_height = lines.size() * fontHeight + 0.1f;
        if (stringHeight > 0 && virtual_height > stringHeight) {
            virtual_height = stringHeight;
        }

        Bitmap textBitmap = createBlankBitmap(Math.round((float) Math.ceil(maxTextWidth)), Math.round((float) Math.ceil(virtual_height)),
                Bitmap.Config.ARGB_8888, Color.TRANSPARENT);
        Canvas mCanvas = new Canvas(textBitmap);

        // Whole lines that fit, plus one when the remainder exceeds the font size. Example: height
        // 85, line height 30, size 24: 2 full lines, remainder 25 > 24, so 3 rows. Rows beyond the
        // count of lines are dropped.
        int fontRows = (int) (virtual_height / fontHeight + ((virtual_height % fontHeight > realFontSize) ? 1 : 0));
        if (fontRows <= 0) fontRows = 1;
        if (fontRows > lines.size()) fontRows = lines.size();

        float[] widths = new float[1];
        for (int r = 0; r < fontRows; r++) {
            Paint mPaintForMeasure = new Paint(mPaint);
            float offsetWidth = measureLineWidth(lines.get(r), mPaintForMeasure);
            float leftStart;
            switch (horizontalAlign) {
                case 1:
                    leftStart = (maxTextWidth - offsetWidth) / 2;
                    break;
                case 2:
                    leftStart = maxTextWidth - offsetWidth;
                    break;
                default:
                    leftStart = 0;
                    break;
            }
            if (leftStart < 0) {
                leftStart = 0;
            }
            String strContent = lines.get(r);
            boolean isStyleCode = false;
            // 累计字符宽度
            float left = 0;
            char lastChar = ' ';
            // 上一个字符宽度
            float lastCharWidth = 0;
            float lastSkewX = 0;
            Paint checkPaint = new Paint(mPaint);
            // Characters are drawn one at a time so that style codes can switch the paint
            // mid-line. "\\" draws one backslash, and a backslash before any character that is not
            // a style code is dropped.
            for (int i = 0; i < strContent.length(); i++) {
                char cha = strContent.charAt(i);
                if (cha == '\\' && !isStyleCode) {
                    isStyleCode = true;
                    continue;
                }
                if (isStyleCode) {
                    isStyleCode = false;
                    if (isStyleCode(cha)) {
                        // 恢复正常样式前，倾斜字符按其实际边界计算宽度
                        if (lastSkewX < 0 && lastChar != ' ' && (cha == 'r' || cha == 'R')) {
                            Rect temp = new Rect();
                            checkPaint.getTextBounds(String.valueOf(lastChar), 0, 1, temp);
                            left = temp.width() + (left - lastCharWidth);
                            lastChar = ' ';
                        }
                        // mPaint is changed in place, so the style lasts for the rest of the line
                        // and for the following rows.
                        applyStyleCode(cha, mPaint);
                        continue;
                    }
                }
                // The baseline of row r sits at −ascent + r × line height, so the first row's
                // ascent touches the top of the bitmap.
                mCanvas.drawText(String.valueOf(cha), 0 + leftStart + left, -fontMetrics.ascent + r * fontHeight, mPaint);
                widths[0] = 0.0f;
                mPaint.getTextWidths(String.valueOf(cha), widths);
                lastCharWidth = widths[0];
                left += lastCharWidth;
                lastSkewX = mPaint.getTextSkewX();
                checkPaint = new Paint(mPaint);
                lastChar = cha;
            }
        }
        // The text bitmap is placed in the box by item rotation and alignment; it is not scaled.
        drawRotatedBitmap(textBitmap, toPixels(flLeftTopX), toPixels(flLeftTopY), realWidth, realHeight, mPaint);
        return 0;
    }

    @Override
    public int drawDashLine(int flStartX, int flStartY, int flEndX, int flEndY, int flLineWidth, int[] iData, int iLen) {
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }

        if (iData == null || iData.length <= 0 || iLen <= 0 || flLineWidth < 0) {
            return 1;
        }

        float flLineW = toPixels(flLineWidth);

        // 准备画笔
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(flLineW);

        float start_x, start_y, end_x, end_y;
        // The end points are ordered so x does not decrease; for a vertical line (equal x) the
        // given end point becomes the start.
        if (flStartX < flEndX) {
            start_x = toPixels(flStartX);
            start_y = toPixels(flStartY);
            end_x = toPixels(flEndX);
            end_y = toPixels(flEndY);
        } else {
            start_x = toPixels(flEndX);
            start_y = toPixels(flEndY);
            end_x = toPixels(flStartX);
            end_y = toPixels(flStartY);
        }

        // 直线长度
        double length = Math.sqrt(Math.pow(start_x - end_x, 2) + Math.pow(start_y - end_y, 2));

        List<Float> pattern = getArray(iData, length, iLen);
        if (pattern != null && pattern.size() > 0) {
            // Infinite for a vertical line: negative infinity when the start is above the end, so
            // the walk moves down; positive infinity moves up.
            double slope = slope(start_x, start_y, end_x, end_y);

            float[] pts = {start_x, start_y, 0, 0};
            boolean draw = true;
            // Segments alternate between drawn and skipped, starting with a drawn one, and each
            // starts where the previous one ended.
            for (Float segment : pattern) {
                double len = segment.floatValue();
                double x = pts[0];
                double startY = pts[1];
                double y = 0;
                if (slope == Double.NEGATIVE_INFINITY) {
                    y = startY + len;
                } else if (slope == Double.POSITIVE_INFINITY) {
                    y = startY - len;
                } else if (slope >= 0) {
                    // The segment length is split along the slope: slope 0.75 and length 5 move x
                    // by 4 and y by 3.
                    x += Math.sqrt(1.0 / (1.0 + Math.pow(slope, 2))) * len;
                    y = Math.sqrt(Math.pow(slope, 2) / (1.0 + Math.pow(slope, 2))) * len + startY;
                } else if (slope < 0) {
                    x += Math.sqrt(1.0 / (1.0 + Math.pow(slope, 2))) * len;
                    y = startY - Math.sqrt(Math.pow(slope, 2) / (1.0 + Math.pow(slope, 2))) * len;
                } else {
                    x = 0;
                }
                pts[2] = (float) x;
                pts[3] = (float) y;

                if (draw) {
                    // strokeSegment applies the line-mode offset to each dash on its own.
                    ret = strokeSegment(pts[0], pts[1], pts[2], pts[3], flLineW);
                    if (ret != 0) {
                        return ret;
                    }
                }
                draw = !draw;
                pts[0] = pts[2];
                pts[1] = pts[3];
            }
        } else {
            return 1;
        }

        // 成功返回
        return 0;
    }

    @Override
    public int drawBarcode(String strLabelText, int iBarcodeType, int flLeftTopX, int flLeftTopY, int flWidth, int flHeight, int flTextHeight) {
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }

        // The text must be non-empty, the box positive and the caption height not negative;
        // anything else returns 1.
        if (!TextUtils.isEmpty(strLabelText) && flWidth > 0 && flHeight > 0 && flTextHeight >= 0) {
            // 基本数据的实际值
            float real_start_x = toPixels(flLeftTopX);
            float real_start_y = toPixels(flLeftTopY);
            float real_width = toPixels(flWidth);
            float real_height = toPixels(flHeight);
            float real_textHeight = toPixels(flTextHeight);

            // The side across the bars (height at 0 and 180 degrees, width at 90 and 270) must be
            // larger than the caption height, leaving room for bars.
            float real_offsetHeight = selectHeight(real_width, real_height, rotation);
            if (real_offsetHeight <= real_textHeight) {
                return 1;
            }

            BarcodeResult result = new LinearBarcodeWriter(BarcodeType.fromValue(iBarcodeType)).encode(strLabelText, 0, 0);
            if (result == null || result.matrix == null) {
                return 1;
            }
            Bitmap barcodeBitmap = LinearBarcodeWriter.toBitmap(result.matrix);
            if (barcodeBitmap == null) {
                return 2;
            }
            // The width of the unrotated code bitmap is its length along the bars' direction and
            // sets the smallest length drawn.
            float imgHeight = barcodeBitmap.getWidth();

            barcodeBitmap = rotateBitmap(barcodeBitmap, rotation);
            float faxwidth;
            if (rotation == 90 || rotation == 270) {
                if (real_height < imgHeight) {
                    real_height = imgHeight;
                }
                if (real_width < real_textHeight + 2f) {
                    real_width = (real_textHeight + 2f);
                }
                // Inset on each end along the bars: if the box is shorter than twice the code
                // length, the code keeps its own length and is centred, otherwise it fills the
                // box. Code length 95: a box of 150 gives (150 − 95) / 2 = 27.5, while 200 gives
                // 0.
                faxwidth = (real_height - (real_height < 2f * imgHeight ? imgHeight : real_height)) / 2f;
            } else {
                if (real_width < imgHeight) {
                    real_width = imgHeight;
                }
                faxwidth = (real_width - (real_width < 2f * imgHeight ? imgHeight : real_width)) / 2f;
                // The cross side is kept at least 2 px taller than the caption.
                if (real_height < real_textHeight + 2f) {
                    real_height = (real_textHeight + 2f);
                }
            }
            // faxwidth 为条码沿长度方向两侧的内缩量
            RectF barcodeRectF = new RectF(real_start_x, real_start_y, real_start_x + real_width, real_start_y + real_height);
            // 文字区域
            RectF textRectF = new RectF(real_start_x, real_start_y, real_width + real_start_x, real_height + real_start_y);
            // The caption strip sits below the bars at 0 degrees, on top at 180, on the left at 90
            // and on the right at 270, matching the reading direction after rotation.
            switch (rotation) {
                case 90:
                    barcodeRectF.top += faxwidth;
                    barcodeRectF.bottom -= faxwidth;
                    barcodeRectF.left += real_textHeight;
                    textRectF.right = textRectF.left + real_textHeight;
                    break;
                case 180:
                    barcodeRectF.left += faxwidth;
                    barcodeRectF.right -= faxwidth;
                    barcodeRectF.top += real_textHeight;
                    textRectF.bottom = textRectF.top + real_textHeight;
                    break;
                case 270:
                    barcodeRectF.top += faxwidth;
                    barcodeRectF.bottom -= faxwidth;
                    barcodeRectF.right -= real_textHeight;
                    textRectF.left = textRectF.right - real_textHeight;
                    break;
                default:
                    barcodeRectF.left += faxwidth;
                    barcodeRectF.right -= faxwidth;
                    barcodeRectF.bottom -= real_textHeight;
                    textRectF.top = textRectF.bottom - real_textHeight;
                    break;
            }
            // 绘制条码
            canvas.drawBitmap(barcodeBitmap, null, barcodeRectF, paint);
            ret = 0;

            if (flTextHeight > 0) {
                // Lower font bound of 1.76 mm in caller units, the same bound drawText uses.
                int curValue = toDots(DEFAULT_FONT_RATE * dotsPerMm);

                // The caption is fitted to the strip's length along the reading direction,
                // converted back to caller units.
                int maxValue = (int) fitFontSize(strLabelText,
                        toDots(rotation != 90 && rotation != 270 ? textRectF.width() : textRectF.height()),
                        flTextHeight,
                        flTextHeight,
                        curValue,
                        0);
                // The current alignments are saved, centred unless keepFonts is set, and restored
                // after the caption so later items keep the caller's settings.
                int temp = horizontalAlign;
                int temp2 = verticalAlign;
                if (!keepFonts) {
                    setItemHorizontalAlignment(1);
                    setItemVerticalAlignment(1);
                }
                ret = drawTextBlock(strLabelText,
                        toDots(textRectF.left),
                        toDots(textRectF.top),
                        toDots(textRectF.width()),
                        toDots(textRectF.height()),
                        maxValue);
                setItemHorizontalAlignment(temp);
                setItemVerticalAlignment(temp2);
            }
        } else {
            return 1;
        }

        return ret;
    }

    /**
     * 线程加载Bitmap
     *
     * @param strURL 地址（URI/URL）
     * @return 返回位图
     */
    private Bitmap loadBitmap(String strURL) {
        // The one-element array is shared with the loader thread and read after join, which is how
        // the thread's result comes back here.
        final Bitmap[] bitmap = new Bitmap[1];

        Thread loadBitmapThread = new BitmapLoadThread(this, strURL, bitmap);
        loadBitmapThread.start();

        // 等待加载完成
        try {
            // Blocks until BitmapLoadThread has ended. The result is null if loading failed.
            loadBitmapThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 返回
        return bitmap[0];
    }

    /**
     * 在指定的宽度内将文本拆分为文本行，并识别样式控制符
     */
    private static List<String> wrapLines(String text, float maxWidth, Paint paint) {
        if (text == null) {
            return null;
        }
        Paint wrapPaint = new Paint(paint);
        // 自动分行
        List<String> lines = new ArrayList<String>();
        String curWrapString = "";
        float wrapWidth = 0;
        boolean isNewLine = true;
        boolean isStyleCode = false;
        for (int index = 0; index < text.length(); index++) {
            char currentChar = text.charAt(index);
            // A newline closes the current line; an empty line is kept when it follows another
            // newline or starts the text, so "a\n\nb" gives "a", "", "b", while a trailing newline
            // adds nothing.
            if (currentChar == '\n') {
                if ((curWrapString != null && !curWrapString.equalsIgnoreCase("")) || isNewLine) {
                    lines.add(curWrapString);
                }
                // 重置参数
                wrapWidth = 0;
                curWrapString = "";
                isNewLine = true;
                continue;
            } else if (currentChar == '\\' && !isStyleCode) {
                curWrapString += currentChar;
                isStyleCode = true;
                isNewLine = false;
                continue;
            } else if (isStyleCode) {
                if (isStyleCode(currentChar)) {
                    curWrapString += currentChar;
                    // Ending a slanted run with \r adds text size × 0.6 to the line width, e.g. 18
                    // px at size 30.
                    if (wrapPaint.getTextSkewX() < 0
                            && (currentChar == 'r' || currentChar == 'R')) {
                        wrapWidth += wrapPaint.getTextSize() * Math.abs(wrapPaint.getTextSkewX());
                    }
                    applyStyleCode(currentChar, wrapPaint);
                    isStyleCode = false;
                    isNewLine = false;
                    continue;
                } else {
                    // A non-code character after a backslash is measured and added as an ordinary
                    // character.
                    isStyleCode = false;
                }
            }

            float[] widths = new float[1];
            widths[0] = 0.0f;

            wrapPaint.getTextWidths(String.valueOf(currentChar), widths);
            // A character that would exceed the width starts a new line; a single character wider
            // than the limit still gets a line of its own.
            if (widths[0] + wrapWidth > maxWidth) {

                if (curWrapString != null && !curWrapString.equalsIgnoreCase("")) {
                    lines.add(curWrapString);
                }
                curWrapString = "";
                wrapWidth = 0;
            }
            curWrapString += currentChar;

            wrapWidth += widths[0];
            isNewLine = false;
        }

        if (curWrapString != null && !curWrapString.equalsIgnoreCase("")) {
            lines.add(curWrapString);
        }
        return lines;
    }

    /**
     * Recognised codes, either case: r plain, b bold, i slanted, s strike-through, u underline.
     */
    private static boolean isStyleCode(char c) {
        boolean isStyleCode = (c == 'r' || c == 'R' // 正常
                || c == 'b' || c == 'B' // 粗体
                || c == 'i' || c == 'I' // 倾斜
                || c == 's' || c == 'S' // 删除线
                || c == 'u' || c == 'U');// 下划线
        return isStyleCode;
    }

    /**
     * r clears all four effects; the other codes add one effect and keep the rest, so "\b\i" gives
     * bold slanted text.
     */
    private static void applyStyleCode(char c, Paint paint) {
        switch (c) {
            case 'B':
            case 'b':// 粗体
                paint.setFakeBoldText(true);
                break;

            case 'I':
            case 'i':// 倾斜
                paint.setTextSkewX(FONTSTYLE_TILT_VALUE);
                break;

            case 'R':
            case 'r':// 正常
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0);
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                break;

            case 'S':
            case 's':// 删除线
                paint.setStrikeThruText(true);
                break;

            case 'U':
            case 'u':// 下划线
                paint.setUnderlineText(true);
                break;
            default:
                break;
        }
    }

    /**
     * 创建透明的空白位图
     *
     * @param width
     * @param height
     * @param initColor 未使用
     */
    private static Bitmap createBlankBitmap(int width, int height, Bitmap.Config config, int initColor) {
        // Bitmaps start fully transparent, so only glyphs cover the page beneath.
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        new Canvas(bitmap).drawColor(Color.TRANSPARENT);
        return bitmap;
    }

    /**
     * 按当前旋转角度与对齐方式将位图绘制到页面
     *
     * @param bitmap     要绘制的位图
     * @param left       区域左上角X坐标
     * @param top        区域左上角Y坐标
     * @param areaWidth  区域宽度
     * @param areaHeight 区域高度
     * @param objPaint   画笔
     */
    private void drawRotatedBitmap(Bitmap bitmap, float left, float top, float areaWidth, float areaHeight, Paint objPaint) {
        if (bitmap == null) {
            return;
        }

        // Negative or NaN sizes become 0 through the negated comparison.
        if (!(areaWidth > 0)) areaWidth = 0;
        if (!(areaHeight > 0)) areaHeight = 0;
        bitmap = rotateBitmap(bitmap, rotation);
        float leftStart = left;
        float topStart = top;
        // At 90 and 270 degrees the text's vertical direction lies along the page's x axis, so
        // verticalOffset positions x and horizontalOffset positions y.
        switch (rotation) {
            case 90:
                leftStart += verticalOffset(bitmap.getWidth() + 0, areaWidth);
                topStart += horizontalOffset(bitmap.getHeight() + 0, areaHeight);
                break;

            case 180:
                leftStart += horizontalOffset(bitmap.getWidth() + 0, areaWidth);
                topStart += verticalOffset(bitmap.getHeight() + 0, areaHeight);
                break;
            case 270:
                leftStart += verticalOffset(bitmap.getWidth() + 0, areaWidth);
                topStart += horizontalOffset(bitmap.getHeight() + 0, areaHeight);
                break;

            default:
                leftStart += horizontalOffset(bitmap.getWidth() + 0, areaWidth);
                topStart += verticalOffset(bitmap.getHeight() + 0, areaHeight);
                break;
        }
        // Drawn at its own size and not scaled; centring a 120 px bitmap in a 100 px area gives an
        // offset of −10, so it spills 10 px on each side.
        canvas.drawBitmap(bitmap, leftStart, topStart, objPaint);

    }

    /**
     * Picks the side that lies along the content before rotation: for 90 and 270 degrees the
     * area's height, otherwise its width.
     */
    private static float selectWidth(float width, float height, int tempOrientation) {
        switch (tempOrientation) {
            case 90:
            case 270:
                return height;
            default:
                return width;
        }
    }

    private static float selectHeight(float width, float height, int tempOrientation) {
        switch (tempOrientation) {
            case 90:
            case 270:
                return width;
            default:
                return height;
        }
    }

    /**
     * 计算文本整体宽度
     */
    private static float measureText(String text, Paint p) {

        float width = 0;
        if (text == null) {
            return width;
        }
        for (int index = 0; index < text.length(); index++) {
            char currentChar = text.charAt(index);
            // Each character adds its advance width. Only the last character of slanted text
            // (negative skew), if not a space, uses its glyph bounds plus 1 px so the slanted top
            // is not cut off.
            if (index < text.length() - 1 || p.getTextSkewX() >= 0 || currentChar == ' ') {
                float[] widths = new float[1];
                widths[0] = 0.0f;
                p.getTextWidths(String.valueOf(currentChar), widths);
                width += widths[0];
                continue;
            }
            // 倾斜文本的最后一个字符按其实际边界计算宽度
            Rect temp = new Rect();
            p.getTextBounds(String.valueOf(currentChar), 0, 1, temp);
            width += (temp.width() + 1);
        }
        return width;
    }

    /**
     * 计算含样式控制符的文本宽度
     *
     * @param text     - 文本
     * @param newPaint - 基础画笔，会随样式控制符改变
     */
    private static float measureLineWidth(String text, Paint newPaint) {
        // newPaint is changed by the style codes it meets, so callers pass a copy when the
        // original style must survive.
        float width = 0;
        if (text == null) {
            return width;
        }
        Paint checkPaint = new Paint(newPaint);
        float lastSkewX = 0;
        float lastCharWidth = 0;
        char lastChar = ' ';
        boolean isStyleCode = false;
        for (int index = 0; index < text.length(); index++) {
            char currentChar = text.charAt(index);
            if (currentChar == '\\' && !isStyleCode) {
                isStyleCode = true;
                continue;
            } else if (isStyleCode) {
                if (isStyleCode(currentChar)) {
                    // 倾斜的前一个文字截取问题
                    if (lastSkewX < 0 && lastChar != ' ' && (currentChar == 'r' || currentChar == 'R')) {
                        Rect temp = new Rect();
                        checkPaint.getTextBounds(String.valueOf(lastChar), 0, 1, temp);
                        width = width - lastCharWidth + temp.width();
                        lastChar = ' ';
                    }
                    applyStyleCode(currentChar, newPaint);
                    isStyleCode = false;
                    continue;
                } else {
                    isStyleCode = false;
                }
            }
            float[] widths = new float[1];
            widths[0] = 0.0f;
            newPaint.getTextWidths(String.valueOf(currentChar), widths);
            lastCharWidth = widths[0];
            width += lastCharWidth;
            lastSkewX = newPaint.getTextSkewX();
            checkPaint = new Paint(newPaint);
            lastChar = currentChar;
        }
        // 倾斜的前一个文字截取问题
        if (lastSkewX < 0 && lastChar != ' ') {
            Rect temp = new Rect();
            newPaint.getTextBounds(String.valueOf(lastChar), 0, 1, temp);
            width = width - lastCharWidth + (temp.width() + 1);
        }
        return width;
    }

    /**
     * Draws wrapped text with the shared paint; style codes are not read here, so backslashes are
     * drawn as written.
     */
    private int drawTextBlock(String text, int x, int y, int maxWidth, int maxHeight, int fontSize) {
        int ret = preparePage();
        if (ret != 0) {
            return ret;
        }

        if (text == null || maxWidth < 0 || maxHeight < 0 || fontSize < 0) {
            return 1;
        } else if (text.trim() == null || text.trim().equalsIgnoreCase("")) {
            return 0;
        }

        if (fontSize <= 0) {
            if (maxHeight <= 0) {
                return 1;
            }
            fontSize = maxHeight;
        }

        float realWidth = toPixels(maxWidth);
        float realHeight = toPixels(maxHeight);
        float realFontSize = toPixels(fontSize);

        if (realWidth < 0 || realHeight < 0 || realFontSize < 0) {
            return 1;
        }

        if (realFontSize <= 0) {
            if (realHeight <= 0) {
                return 1;
            }
            realFontSize = realHeight;
        }

        float stringWidth = selectWidth(realWidth, realHeight, rotation);
        float stringHeight = selectHeight(realWidth, realHeight, rotation);

        if (stringWidth < 0 || stringHeight < 0) {
            return 1;
        }

        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(realFontSize);

        if (stringWidth <= 0)
            stringWidth = Float.MAX_VALUE;

        // 超宽时自动换行（不识别样式控制符）
        List<String> lines = new ArrayList<String>();
        boolean isNewLine = true;
        float wrapWidth = 0;
        String curWrapString = "";
        for (int index = 0; index < text.length(); index++) {
            char currentChar = text.charAt(index);
            if (currentChar == '\n') {
                if ((curWrapString != null && !curWrapString.equalsIgnoreCase("")) || isNewLine) {
                    lines.add(curWrapString);
                }
                isNewLine = true;
                curWrapString = "";
                wrapWidth = 0;
            } else {
                isNewLine = false;
                float[] widths = {0.0f};
                paint.getTextWidths(String.valueOf(currentChar), widths);
                if (widths[0] + wrapWidth > stringWidth) {
                    if (curWrapString != null && !curWrapString.equalsIgnoreCase("")) {
                        lines.add(curWrapString);
                    }
                    curWrapString = "";
                    wrapWidth = 0;
                }
                curWrapString += currentChar;
                wrapWidth += widths[0];
            }
        }
        if (curWrapString != null && !curWrapString.equalsIgnoreCase("")) {
            lines.add(curWrapString);
        }
        if (lines.size() <= 0) {
            return 2;
        }

        float maxTextWidth = 0;

        // Widths come from measureText, which widens a final slanted character, then are capped at
        // the box width.
        for (String line : lines) {
            // 计算最大行宽
            float curWidth = measureText(line, paint);
            if (curWidth > maxTextWidth) {
                maxTextWidth = curWidth;
            }
        }

        if (stringWidth > 0 && maxTextWidth > stringWidth) {
            maxTextWidth = stringWidth;
        }

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = (fontMetrics.descent - fontMetrics.ascent);
        float virtual_height = lines.size() * fontHeight + 0.1f;
        if (stringHeight > 0 && virtual_height > stringHeight) {
            virtual_height = stringHeight;
        }

        Bitmap textBitmap = createBlankBitmap(Math.round((float) Math.ceil(maxTextWidth)), Math.round((float) Math.ceil(virtual_height)),
                Bitmap.Config.ARGB_8888, Color.TRANSPARENT);
        Canvas mCanvas = new Canvas(textBitmap);

        // Same row count as drawStyledText: whole lines that fit, plus one when the remainder
        // exceeds the font size.
        int fontRows = (int) (virtual_height / fontHeight + ((virtual_height % fontHeight > realFontSize) ? 1 : 0));
        if (fontRows <= 0) fontRows = 1;
        if (fontRows > lines.size()) fontRows = lines.size();

        for (int r = 0; r < fontRows; r++) {
            float offsetWidth = measureText(lines.get(r), paint);
            float leftStart;
            switch (horizontalAlign) {
                case 1:
                    leftStart = (maxTextWidth - offsetWidth) / 2;
                    break;
                case 2:
                    leftStart = maxTextWidth - offsetWidth;
                    break;
                default:
                    leftStart = 0;
                    break;
            }
            if (leftStart < 0) {
                leftStart = 0;
            }
            // The paint's alignment is not changed, so leftStart alone places the line: centre
            // alignment puts a 60 px line in a 100 px block at 20.
            mCanvas.drawText(lines.get(r), leftStart + 0, -fontMetrics.ascent + fontHeight * r, paint);
        }
        drawRotatedBitmap(textBitmap, toPixels(x), toPixels(y), realWidth, realHeight, paint);

        // Restores the resting STROKE style after the text is drawn.
        paint.setStyle(Paint.Style.STROKE);
        return 0;
    }

    /**
     * At 0 degrees, 0 gives top (offset 0), 1 centre and 2 bottom. At 180 the ends swap: align 0
     * with area 100 and bitmap 40 gives 60. At 90 it follows 180 and at 270 it follows 0.
     */
    private float verticalOffset(float width, float areaSize) {
        float hOffset = 0;
        switch (verticalAlign) {
            case 1:
                hOffset = (areaSize - width) / 2f;
                break;
            case 2:
                switch (rotation) {
                    case 0:
                    case 270:
                        hOffset = areaSize - width;
                        break;
                    default:
                        hOffset = 0;
                        break;
                }
                break;
            default:
                switch (rotation) {
                    case 90:
                    case 180:
                        hOffset = areaSize - width;
                        break;
                    default:
                        hOffset = 0;
                        break;
                }
                break;
        }
        return hOffset;
    }

    /**
     * At 0 degrees, 0 gives left, 1 centre and 2 right (area − width). At 180 and 270 the ends
     * swap, so align 0 in a 100 px area with a 40 px bitmap gives 60.
     */
    private float horizontalOffset(float width, float areaSize) {
        float hOffset = 0;
        switch (horizontalAlign) {
            case 1:
                hOffset = (areaSize - width) / 2f;
                break;
            case 2:
                switch (rotation) {
                    case 0:
                    case 90:
                        hOffset = areaSize - width;
                        break;
                    default:
                        hOffset = 0;
                        break;
                }
                break;
            default:
                switch (rotation) {
                    case 180:
                    case 270:
                        hOffset = areaSize - width;
                        break;
                    default:
                        hOffset = 0;
                        break;
                }
                break;
        }
        return hOffset;
    }

    private static Typeface loadTypeface(String fileName) {
        // Returns null when the file cannot be found or when createFromFile throws anything at
        // all.
        String path = FileLocator.find(fileName, 5601);
        if (path != null) {
            try {
                return Typeface.createFromFile(path);
            } catch (Throwable e) {
            }
        }

        return null;
    }

    /**
     * 逐步缩小字号，直到文本能放入指定区域或达到最小字号
     */
    private double fitFontSize(String data, double width, double height, double fontSize, double minSize, int iFontstyle) {
        // Returns the size unchanged when the box or text is empty; otherwise it runs at least
        // once, so a size already at the minimum can still shrink one step.
        if (width <= 0 || height <= 0 || TextUtils.isEmpty(data))
            return fontSize;
        do {
            // Lines are split at '\n' after trimming; an empty line counts as one row.
            String[] split = data.trim().split("\n");
            int totalCount = 0;
            Point curSize = null;
            for (String s : split) {
                int count;
                if (TextUtils.isEmpty(s))
                    count = 1;
                else {
                    curSize = measureTextSize(s, (int) fontSize, iFontstyle);
                    if (curSize == null)
                        return fontSize;
                    // Rows needed when wrapped, treating 95% of the width as usable: a 300-unit
                    // line in a 200-unit box needs ceil(300 / 200 / 0.95) = ceil(1.58) = 2 rows.
                    count = (int) Math.ceil(curSize.x / width / 0.95);
                }
                totalCount += count;
            }
            if (curSize == null)
                return fontSize;
            // The height of the last measured line is used for every row; the size is accepted
            // once all rows fit.
            if (curSize.y * totalCount <= height)
                return fontSize;
            // Shrinks by 5% per pass: 400, 380, 361 and so on, until the text fits or the size
            // reaches minSize.
            fontSize *= 0.95;
        } while (!(fontSize <= minSize));

        return fontSize;
    }

    /**
     * 根据样式数组生成沿直线依次排列的线段长度，总长与直线长度一致
     */
    private List<Float> getArray(int[] type, double perimeter, int iLen) {
        // Returns null for a non-positive length, a negative pattern value or a pattern with no
        // positive value.
        if (type == null || type.length <= 0 || iLen <= 0 || perimeter <= 0) {
            return null;
        }
        // 判断参数有效性
        boolean hasBar = false;
        for (int value : type) {
            if (value < 0) {
                return null;
            }
            if (value > 0) {
                hasBar = true;
            }
        }
        if (!hasBar) {
            return null;
        }

        List<Float> array = new ArrayList<Float>();
        double sum = 0;
        int index = 0;

        if (type.length < iLen) {
            iLen = type.length;
        }
        // Cycles through the first iLen values, converted to pixels, until their sum reaches the
        // line length.
        while (sum < perimeter && index < iLen) {
            float bar = toPixels(type[index]);
            if (bar < 0) {
                return null;
            }
            sum += bar;
            array.add(bar);
            index = (index + 1 < iLen) ? index + 1 : 0;
        }
        // 修剪使得总长一致
        if (sum > perimeter && array.size() > 0) {
            int lastIndex = array.size() - 1;
            float sumExp = (float) (array.get(lastIndex) - (sum - perimeter));
            array.set(lastIndex, sumExp < 0 ? 0 : sumExp);
        }

        return array;
    }

    /**
     * 计算文本按指定字号与样式绘制时的宽高
     */
    public Point measureTextSize(String strText, int fontSize, int iFontstyle) {
        // Returns null for null text, a non-positive size or an unsupported style; the font size
        // is in caller units and the result is in caller units too.
        Point point = null;
        if (strText != null && fontSize > 0) {
            float realFontSize = toPixels(fontSize);
            if (!(realFontSize <= 0)) {
                Paint p = createDefaultPaint();
                p.setAntiAlias(true);
                p.setColor(Color.BLACK);
                p.setStyle(Paint.Style.STROKE);
                int width;
                switch (iFontstyle) {
                    case 0:
                        p.setStyle(Paint.Style.FILL);
                        p.setTextSize(realFontSize);
                        width = toDots(measureText(strText, p));
                        break;
                    case 1:
                        p.setFakeBoldText(true);
                        p.setStyle(Paint.Style.FILL);
                        p.setTextSize(realFontSize);
                        width = toDots(measureText(strText, p));
                        p.setFakeBoldText(false);
                        break;
                    case 2:
                        p.setTextSkewX(FONTSTYLE_TILT_VALUE);
                        p.setStyle(Paint.Style.FILL);
                        p.setTextSize(realFontSize);
                        width = toDots(measureText(strText, p));
                        p.setTextSkewX(0);
                        break;
                    case 3:
                        p.setFakeBoldText(true);
                        p.setTextSkewX(FONTSTYLE_TILT_VALUE);
                        p.setStyle(Paint.Style.FILL);
                        p.setTextSize(realFontSize);
                        width = toDots(measureText(strText, p));
                        p.setFakeBoldText(false);
                        p.setTextSkewX(0);
                        break;
                    case 4:
                        p.setUnderlineText(true);
                        p.setStyle(Paint.Style.FILL);
                        p.setTextSize(realFontSize);
                        width = toDots(measureText(strText, p));
                        p.setUnderlineText(false);
                        break;
                    case 8:
                        p.setStrikeThruText(true);
                        p.setStyle(Paint.Style.FILL);
                        p.setTextSize(realFontSize);
                        width = toDots(measureText(strText, p));
                        p.setStrikeThruText(false);
                        break;
                    default:
                        return point;
                }
                Paint.FontMetrics fontMetrics = p.getFontMetrics();
                point = new Point(width, toDots(fontMetrics.descent - fontMetrics.ascent));
            }
        }
        return point;
    }

    /**
     * Font files tried in this order by createDefaultPaint.
     */
    static final String TF_LOCAL_FZH = "黑体.ttf";
    static final String TF_LOCAL_1 = "SIMHEI.ttf";
    static final String TF_LOCAL_2 = "FONT.ttf";
    /**
     * Used when no PrinterManager was given; it is also the dpi behind the initial dotsPerMm.
     */
    static final int DEFAULT_DPI = 203;// 打印精度
    /**
     * May be null, in which case initPage falls back to DEFAULT_DPI.
     */
    private final PrinterManager printerManager;

    /**
     * Multiplied by dotsPerMm, so it acts as a length in millimetres: the lower font bound used by
     * drawText and drawBarcode.
     */
    private static final float DEFAULT_FONT_RATE = 1.76f;

    /**
     * TYPEFACE 相对于 STYLE 倾斜度
     */
    private static final float FONTSTYLE_TILT_VALUE = -0.6f;

    /**
     * Only the printer manager is stored; page size, dpi and paint are set up later by startPage
     * or by the first drawing call.
     */
    public LabelCanvas(PrinterManager pm) {
        printerManager = pm;
    }
}
