/*
 * Encodes text as a QR code with ZXing's Encoder at error correction level L and UTF-8, then
 * copies the module grid, with no border, into a BitMatrix at one bit per module. Empty or null
 * content is encoded as a single space, and any exception produces a result with a null matrix.
 */
package com.syrovia.barcode;

import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.HashMap;

/**
 * 二维码绘制。
 * 
 */
public final class QrCodeWriter extends BarcodeWriterBase {

	public QrCodeWriter() {
		this(ErrorCorrectionLevel.L, 0);
	}

	/**
	 * margin ends up 0 here, so the grid gets no border.
	 */
	private QrCodeWriter(ErrorCorrectionLevel ecLevel, int margin) {
		this.errorCorrectionLevel = ecLevel;
		this.margin = 0;
	}

	private ErrorCorrectionLevel errorCorrectionLevel;
	private int margin;

	@Override
	public final BarcodeResult encode(String content, int width, int height) {
		BarcodeParams params = new BarcodeParams(BarcodeFormat.QR_CODE, TextUtils.isEmpty(content) ? " " : content);

		try {
			HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.MARGIN, 0);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

			QRCode encoder = Encoder.encode(params.content, errorCorrectionLevel, hints);
			if (encoder == null)
				return new BarcodeResult(params, 0, 0, 0, 0, null);

			ByteMatrix inputMatrix = encoder.getMatrix();

			final int inputWidth = inputMatrix.getWidth();
			final int inputHeight = inputMatrix.getHeight();

			// The passed width and height are replaced by the grid size plus margins, and multiple
			// works out to 1: a version 1 grid of 21x21 modules gives a 21x21 matrix.
			width = inputWidth + (margin << 1);
			height = inputHeight + (margin << 1);
			int multiple = Math.max(1, 0 / height);

			int left = margin * multiple;
			int top = margin * multiple;
			int multiWidth = width * multiple;
			int multiHeight = height * multiple;

			BitMatrix matrix = new BitMatrix(multiWidth, multiHeight);

			// matrixX tracks the output row and matrixY the column, matching setRegion's left, top
			// argument order.
			int matrixX = top;
			for (int inputY = 0; inputY < inputHeight; inputY++) {
				int matrixY = left;
				for (int inputX = 0; inputX < inputWidth; inputX++) {
					if (inputMatrix.get(inputX, inputY) == 1) {
						matrix.setRegion(matrixY, matrixX, multiple, multiple);
					}
					matrixY += multiple;
				}
				matrixX += multiple;
			}

			return new BarcodeResult(params, 0, 0, width, height, matrix);

		} catch (Exception t) {
			t.printStackTrace();
			return new BarcodeResult(params, 0, 0, 0, 0, null);
		}
	}
}
