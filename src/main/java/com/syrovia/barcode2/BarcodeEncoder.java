package com.syrovia.barcode2;

import com.syrovia.barcode.BarcodeType;
import com.syrovia.bluetooth.BitmapSource;
import com.syrovia.bluetooth.PrinterManager;

import java.io.InputStream;

/**
 * Label-drawing commands; the number in a method name matches its argument count.
 */
public interface BarcodeEncoder extends BitmapSource {

    int getStatus();

    int queryStatus(int request);


    int getDensity();

    int setDensity(int density);


    int getOrientation();

    int setWidth(int alignment);

    int getHeight2();

    int setHeight(int alignment);


    int getSpeed();

    int setLabel5(String label, int width, int height, int linegap, int flags);

    int setLabel7(String label, int direction, int width, int height, int linegap, int densiy, int flags);

    int setArea4(int width, int height, int densiy, int offset);

    int setArea5(int width, int height, int density, int linegap, int flags);

    int setArea7(int width, int height, int density, int oritation, int offset, int gapType, int flags);

    int getCopies();

    int setPosition4(int left, int top, int widht, int height);

    int setPosition5(int left, int top, int right, int bottom, int strokeFlag);

    int setText5(String text, int x, int y, int height, int flags);

    int setText7(String text, int x, int y, int width, int height, int strokeFlag, int flags);


    int drawRectangle(int x, int y, int width, int height, int lineWidth);

    int drawRoundRectangle(int x, int y, int width, int height, int radiusX, int radiusY, int lineWidth);

    int fillRectangle(int x, int y, int width, int height);

    int drawString3(String text, int x, int y);

    int drawString5(String text, int x, int y, int width, int height);

    int drawString6(String text, int width, int height, int height2, int width2, int strokeFlag);

    int drawString6(String text, int x, int y, int width, int height, int fontSize, int fontStyle);

    int fillCircle(int x, int y, int diameter);

    int fillRoundRectangle(int x, int y, int width, int height, int radiusX, int radiusY);

    int drawDashLine(int startX, int startY, int endX, int endY, int lineWidth, int dash1, int gap1, int dash2, int gap2);

    int drawArrayBarcode(int brushWidth, int brushHeight, int type, int addCheckSum, int textHeight, int[] data, int width);

    int startPage(int width, int height, int margin, int orientation, int unitMode, String title);

    int drawStream3(InputStream inputStream, int x, int y);

    int drawStream5(InputStream inputStream, int width, int height, int linegap, int flags);

    int drawStream6(InputStream inputStream, int x, int y, int width, int height, int width2);

    int getWidth2();

    int getMode();

    class BarcodeEncoderFactory {

        public static BarcodeEncoder create(PrinterManager manager) {
            // Every encoder is a LabelCanvas bound to the given manager.
            return new LabelCanvas(manager);
        }
    }

    class BarcodeTypeMapper {

        /**
         * Maps numeric barcode codes 20 to 29 and 43 onto BarcodeType.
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
            // Unlisted codes return null, so callers must handle a missing type.
            return type;
        }
    }
}
