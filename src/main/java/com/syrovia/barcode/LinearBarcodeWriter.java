/*
 * Encodes text as a one-dimensional barcode with the ZXing writer for the chosen format, and
 * retries with Code 128 when that writer throws. The writer's run of bar flags becomes a bit
 * matrix one row high with one column per module, and the width and height arguments do not affect
 * its size.
 */
package com.syrovia.barcode;

import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.OneDimensionalCodeWriter;
import com.google.zxing.oned.UPCEWriter;

/**
 * 一维码绘制。
 * 
 */
public final class LinearBarcodeWriter extends BarcodeWriterBase {

	public LinearBarcodeWriter() {
		this(null);
	}

	/**
	 * A null format selects Code 128, so createWriter never switches on null.
	 */
	public LinearBarcodeWriter(BarcodeFormat format) {
		this.format = format != null ? format : BarcodeFormat.CODE_128;
	}

	private BarcodeFormat format;

	/**
	 * Returns a new writer on each call; formats without a case, such as QR_CODE, fall through to
	 * Code 128.
	 */
	private OneDimensionalCodeWriter createWriter() {
		switch (this.format) {
		case CODABAR:
			return new CodaBarWriter();
		case CODE_39:
			return new Code39Writer();
		case CODE_93:
			return new Code93Writer();
		case EAN_8:
			return new EAN8Writer();
		case EAN_13:
			return new EAN13Writer();
		case ITF:
			return new ITFWriter();
		case UPC_A:
			// A UPC-A symbol is the EAN-13 one with a leading 0.
			return new OneDimensionalCodeWriter() {
				@Override
				public boolean[] encode(String contents) {
					return new EAN13Writer().encode("0" + contents);
				}
			};
		case UPC_E:
			return new UPCEWriter();
		case CODE_128:
		default:
			return new Code128Writer();
		}
	}

	@Override
	public final BarcodeResult encode(final String content, final int width, final int height) {
		// Null or empty content goes in as an empty string, and only params.content is encoded.
		BarcodeParams params = new BarcodeParams(format, TextUtils.isEmpty(content) ? "" : content);
		final String contents = params.content;

		boolean[] boolArray = null;
		try {
			// If the chosen writer rejects the content, Code 128 is tried; if that also fails, the
			// result carries a null matrix.
			boolArray = createWriter().encode(contents);
		} catch (Throwable t2) {
			// 编码失败时改用 Code128 编码
			try {
				boolArray = new Code128Writer().encode(contents);
			} catch (Throwable t1) {
				t1.printStackTrace();
				boolArray = null;
			}
		}
		if (boolArray == null)
			return new BarcodeResult(params, 0, 0, 0, 0, null);

		try {
			final int inputWidth = boolArray.length;
			final int inputHeight = 1;

			BitMatrix matrix = new BitMatrix(inputWidth, inputHeight);

			int matrixX = 0;
			// Each true flag sets one bit at its index, so {true, false, true} gives a 3x1 matrix
			// with bits at x=0 and x=2.
			for (int i = 0; i < boolArray.length; i++) {
				if (boolArray[i])
					matrix.setRegion(matrixX, 0, 1, 1);
				matrixX++;
			}

			return new BarcodeResult(params, 0, 0, inputWidth, inputHeight, matrix);

		} catch (Exception t) {
			t.printStackTrace();
			return new BarcodeResult(params, 0, 0, 0, 0, null);
		}
	}
}
