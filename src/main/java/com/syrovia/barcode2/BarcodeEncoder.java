/*
 * Declares the drawing operations of a label canvas, each returning an int status, on top of the
 * bitmap access inherited from BitmapSource. Two nested helpers sit beside the operations. One is
 * a factory that binds a new LabelCanvas to a PrinterManager. The other maps the integer barcode
 * codes onto BarcodeType values. Several operations come as overloads that add size, scaling mode
 * or dash pattern arguments to the same drawing call.
 */
package com.syrovia.barcode2;

import com.syrovia.barcode.BarcodeType;
import com.syrovia.bluetooth.BitmapSource;
import com.syrovia.bluetooth.PrinterManager;

import java.io.InputStream;

/**
 * Label-drawing commands.
 */
public interface BarcodeEncoder extends BitmapSource {

    int cancelJob();

    int setItemOrientation(int orientation);


    int endPage();

    int setLineMode(int lineMode);


    int getItemHorizontalAlignment();

    int setItemHorizontalAlignment(int alignment);

    int addPage();

    int setItemVerticalAlignment(int alignment);


    int getItemOrientation();

    int drawImage(String fileName, int x, int y, int width, int height);

    int drawBarcode(String text, int type, int x, int y, int width, int height, int textHeight);

    int drawCircle(int x, int y, int diameter, int lineWidth);

    int drawEllipse(int x, int y, int width, int height, int lineWidth);

    int drawDashLine(int startX, int startY, int endX, int endY, int lineWidth, int dash, int gap);

    int getItemVerticalAlignment();

    int fillEllipse(int x, int y, int width, int height);

    int drawLine(int startX, int startY, int endX, int endY, int lineWidth);

    int setText5(String text, int x, int y, int width, int height);

    int drawStyledText(String text, int x, int y, int width, int height, int fontSize, int fontStyle);


    int drawRectangle(int x, int y, int width, int height, int lineWidth);

    int drawRoundRectangle(int x, int y, int width, int height, int radiusX, int radiusY, int lineWidth);

    int fillRectangle(int x, int y, int width, int height);

    int drawImage(String fileName, int x, int y);

    int drawQrCode(String text, int x, int y, int width, int height);

    int drawImage(String fileName, int x, int y, int width, int height, int mode);

    int drawText(String text, int x, int y, int width, int height, int fontSize, int fontStyle);

    int fillCircle(int x, int y, int diameter);

    int fillRoundRectangle(int x, int y, int width, int height, int radiusX, int radiusY);

    int drawDashLine(int startX, int startY, int endX, int endY, int lineWidth, int dash1, int gap1, int dash2, int gap2);

    int drawDashLine(int startX, int startY, int endX, int endY, int lineWidth, int[] pattern, int patternLength);

    int startPage(int width, int height, int margin, int orientation, int unitMode, String title);

    /**
     * The drawStream overloads mirror the drawImage ones but take an InputStream where those take
     * a file name.
     */
    int drawStream(InputStream inputStream, int x, int y);

    int drawStream(InputStream inputStream, int x, int y, int width, int height);

    int drawStream(InputStream inputStream, int x, int y, int width, int height, int mode);

    int endJob();

    int getLineMode();

    /**
     * Classes declared inside an interface are implicitly public and static, so this one is
     * reached as BarcodeEncoder.BarcodeEncoderFactory and needs no encoder instance.
     */
    class BarcodeEncoderFactory {

        /**
         * Each call returns a new LabelCanvas around the given manager, and no instance is cached
         * here.
         */
        public static BarcodeEncoder create(PrinterManager manager) {
            return new LabelCanvas(manager);
        }
    }

    class BarcodeTypeMapper {

        /**
         * Codes 20 through 29 map one-to-one onto the linear symbologies in the order listed, and
         * 43 maps to PDF_417. For example, 24 gives CODE_39 and 28 gives CODE_128. Any other code,
         * such as 30 or 0, matches no case and leaves type null, so callers must check the result
         * before using it.
         */
        public static BarcodeType toBarcodeType(int barcodeType) {
            BarcodeType type = null;
            switch (barcodeType) {
                case 20:
                    type = BarcodeType.UPC_A;
                    break;
                case 21:
                    type = BarcodeType.UPC_E;
                    break;
                case 22:
                    type = BarcodeType.EAN_13;
                    break;
                case 23:
                    type = BarcodeType.EAN_8;
                    break;
                case 24:
                    type = BarcodeType.CODE_39;
                    break;
                case 25:
                    type = BarcodeType.ITF;
                    break;
                case 26:
                    type = BarcodeType.CODABAR;
                    break;
                case 27:
                    type = BarcodeType.CODE_93;
                    break;
                case 28:
                    type = BarcodeType.CODE_128;
                    break;
                case 29:
                    type = BarcodeType.ISBN;
                    break;
                case 43:
                    type = BarcodeType.PDF_417;
                    break;
            }
            return type;
        }
    }
}
