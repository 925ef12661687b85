package com.syrovia.barcode;

import com.google.zxing.BarcodeFormat;
import com.syrovia.barcode2.BarcodeEncoder;

/**
 * The barcode types of the label API, numbered 20..29 and 43 (BarcodeEncoder.BarcodeTypeMapper).
 */
public enum BarcodeType {
    UPC_A, UPC_E, EAN_13, EAN_8, CODE_39, ITF, CODABAR, CODE_93, CODE_128, ISBN, PDF_417;

    /** The zxing format drawing a type number (an ISBN is an EAN-13); null for an unknown number. */
    public static BarcodeFormat fromValue(int value) {
        BarcodeType type = BarcodeEncoder.BarcodeTypeMapper.toBarcodeType(value);
        if (type == null) {
            return null;
        }
        // Every constant but ISBN must keep a zxing BarcodeFormat name, or valueOf throws
        // IllegalArgumentException.
        return type == ISBN ? BarcodeFormat.EAN_13 : BarcodeFormat.valueOf(type.name());
    }
}
