package com.syrovia.barcode;

import android.text.TextUtils;

import com.syrovia.zxing.BarcodeFormat;
import com.syrovia.zxing.common.BitMatrix;
import com.syrovia.zxing.oned.CodaBarWriter;
import com.syrovia.zxing.oned.Code128Writer;
import com.syrovia.zxing.oned.Code39Writer;
import com.syrovia.zxing.oned.EAN13Writer;
import com.syrovia.zxing.oned.EAN8Writer;
import com.syrovia.zxing.oned.ITFWriter;
import com.syrovia.zxing.oned.OneDimensionalCodeWriter;
import com.syrovia.zxing.oned.UPCAWriter;
import com.syrovia.zxing.oned.m;

/**
 * 一维码绘制。
 * 
 */
public final class LinearBarcodeWriter extends BarcodeWriterBase {

	public LinearBarcodeWriter() {
		this(null);
	}

	public LinearBarcodeWriter(BarcodeFormat format) {
		// A null format falls back to Code 128, so createWriter never switches on null.
		this.format = format != null ? format : BarcodeFormat.CODE_128;
	}

	private BarcodeFormat format;

	private OneDimensionalCodeWriter createWriter() {
		switch (this.format) {
		case CODABAR:
			return new CodaBarWriter();
		case CODE_39:
			return new Code39Writer();
		case CODE_93:
			return new Code39Writer.a_2();
		case EAN_8:
			return new EAN8Writer();
		case EAN_13:
			return new EAN13Writer();
		case ITF:
			return new ITFWriter();
		case UPC_A:
			return new UPCAWriter();
		case UPC_E:
			return new m.a_2();
		case ISBN:
			return new EAN13Writer.a_2();
		case ECODE_39:
			return new Code39Writer.b_2();
		case ITF_14:
			return new ITFWriter.b_2();
		case CHINA_POST:
			return new ITFWriter.a_2();
		case MATRIX_25:
			return new ITFWriter.d_2();
		case INDUSTRIAL_25:
			return new ITFWriter.c_2();
		case CODE_128:
		// Formats without a case here are drawn as Code 128.
		default:
			return new Code128Writer();
		}
	}

	@Override
	public final BarcodeResult encode(final String content, final int width, final int height) {
		OneDimensionalCodeWriter writer = createWriter();
		// The writer turns the input into params first; null or empty content goes in as an empty
		// string, and only params.content is encoded.
		BarcodeParams params = writer.b(TextUtils.isEmpty(content) ? "" : content);
		final String _content = params.content;

		boolean[] boolArray = null;
		try {
			// Encoding uses a fresh writer, so state left in the one that built params does not
			// carry over.
			boolArray = createWriter().encode(_content);
		} catch (Throwable t2) {
			// 编码失败时改用 Code128 编码
			try {
				Code128Writer writer2 = new Code128Writer();
				boolArray = writer2.encode(_content);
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

			// One row only: each entry of boolArray is one module wide, e.g. 67 modules give a
			// 67x1 matrix; scaling to width and height is left to the caller.
			BitMatrix matrix = new BitMatrix(inputWidth, inputHeight);

			int matrixX = 0;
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
