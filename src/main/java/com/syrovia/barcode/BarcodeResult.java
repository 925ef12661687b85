/*
 * Holds an encoder's bit matrix; the constructor keeps only the matrix argument.
 */
package com.syrovia.barcode;

import com.google.zxing.common.BitMatrix;

public final class BarcodeResult {
	public final BitMatrix matrix;

	public BarcodeResult(BarcodeWriterBase.BarcodeParams p, int x, int y, int width, int height, BitMatrix m) {
		this.matrix = m;
	}
}
