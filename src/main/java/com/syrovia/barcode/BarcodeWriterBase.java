/*
 * Shared base for barcode encoders: subclasses implement encode to produce a BarcodeResult, and
 * static helpers turn its bit matrix into a black-and-white Bitmap, rotate a bitmap or change its
 * pixel config, and read strings and booleans from resources reached through AppEnvironment's
 * context. The nested BarcodeParams holds one encoding request and hosts Message-copying and
 * enum-parsing helpers.
 */
package com.syrovia.barcode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.syrovia.common.AppEnvironment;
import com.syrovia.common.Direction;
import com.syrovia.common.ValueEnum;
import com.syrovia.common.ValueParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

public abstract class BarcodeWriterBase {

	/**
	 * The copying constructors take a source params object and replace only the fields they name.
	 */
	public static class BarcodeParams {
		public final String content;
		public final boolean hasBorder;
		public final boolean hasText;

		private BarcodeFormat format;
		private boolean withChecksum;
		private boolean hasWrap;

		public BarcodeParams(BarcodeParams params, BarcodeFormat format) {
			this(format, params.content, params.withChecksum, params.hasWrap, params.hasBorder, params.hasText);
		}

		public BarcodeParams(BarcodeParams params, String content, boolean withChecksum) {
			this(params.format, content, withChecksum, params.hasWrap, params.hasBorder, params.hasText);
		}

		public BarcodeParams(BarcodeParams params, String content, boolean withChecksum, boolean hasWrap) {
			this(params.format, content, withChecksum, hasWrap, params.hasBorder, params.hasText);
		}

		public BarcodeParams(BarcodeParams params, boolean hasWrap) {
			this(params.format, params.content, params.withChecksum, hasWrap, params.hasBorder, params.hasText);
		}

		public BarcodeParams(BarcodeFormat format, String content) {
			this(format, content, false, false, false, false);
		}

		/**
		 * hasWrap is stored as false.
		 */
		public BarcodeParams(BarcodeFormat format, String content, boolean withChecksum, boolean hasBorder, boolean hasText) {
			this(format, content, withChecksum, false, hasBorder, hasText);
		}

		public BarcodeParams(BarcodeFormat format, String content, boolean withChecksum, boolean hasWrap, boolean hasBorder, boolean hasText) {
			this.format = format;
			this.content = content;
			this.withChecksum = withChecksum;
			this.hasWrap = hasWrap;
			this.hasBorder = hasBorder;
			this.hasText = hasText;
		}

		/**
		 * Returns a new Message with msg's fields that shares the same Bundle instance, or null
		 * for a null msg.
		 */
		public static Message copyMessage(Message msg) {
			Message copy = null;
			if (msg != null) {
				Bundle bundle = msg.peekData();
				// Detaching the bundle first keeps Message.obtain from copying it; the bundle is
				// then put back on msg and also set on the copy.
				msg.setData(null);
				copy = Message.obtain(msg);
				msg.setData(bundle);
				if (copy != null) {
					copy.setData(bundle);
				}
			}

			return copy;
		}

		/**
		 * Falls back to def when what or arr is null, arr is empty or nothing matches; an enum
		 * instance is returned as it is, other values are compared as trimmed strings, and names
		 * match ignoring case, so "code_128" finds CODE_128.
		 */
		public static <T extends Enum<T>> T parseEnum(T[] arr, Object what, T def) {
			T type = def;
			if (what != null && arr != null && arr.length > 0) {
				if (what instanceof Enum<?>) {
					try {
						type = (T) what;
						return type;
					} catch (Throwable t) {
					}
				}

				String s = what.toString().trim();
				if (!TextUtils.isEmpty(s)) {
					// Only all-digit strings take the numeric path, so "-1" is compared against
					// names; an int overflow in parseInt is caught and leaves def in place.
					if (!TextUtils.isDigitsOnly(s)) {
						for (T t : arr) {
							if (t.name().compareToIgnoreCase(s) == 0) {
								type = t;
								return type;
							}
						}
					} else {
						try {
							int ordinal = Integer.parseInt(s);
							// ValueEnum constants match on value(); others treat the number as an
							// index, so "2" gives arr[2] and "9" on three constants gives def.
							if (arr[0] instanceof ValueEnum) {
								for (T t : arr) {
									if (ordinal == ((ValueEnum) t).value()) {
										type = t;
										return type;
									}
								}
							} else {
								if (0 <= ordinal && ordinal < arr.length) {
									type = arr[ordinal];
								}
							}
						} catch (Exception e) {
						}
					}
				}
			}
			return type;
		}

	}

	public static Resources getResources() {
		Context context = AppEnvironment.getContext();
		return context == null ? null : context.getResources();
	}

	/**
	 * Returns bitmap itself when the config already matches, otherwise a same-size redrawn copy,
	 * or null on OutOfMemoryError.
	 */
	public static Bitmap copyWithConfig(Bitmap bitmap, Bitmap.Config newConfig) {
		if (bitmap == null)
			return null;
		if (bitmap.getConfig() == newConfig)
			return bitmap;

		try {
			Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), newConfig);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setDither(false);
			paint.setFilterBitmap(true);
			Canvas canvas = new Canvas(newBitmap);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			return newBitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return null;
	}

	public static Bitmap rotate(Bitmap bitmap, Direction rot) {
		if (bitmap == null)
			return null;

		Matrix matrix = new Matrix();
		// Rotating about the centre lets createBitmap size the output to the rotated bounds, so a
		// 90 degree turn of a 200x50 bitmap gives 50x200.
		matrix.setRotate(rot.degrees(), bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
		try {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Bitmap toBitmap(BitMatrix matrix) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				// Set bits become opaque black and clear ones opaque white; row y starts at
				// y*width, so x=1, y=1 in a 3-wide matrix is index 4.
				pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public abstract BarcodeResult encode(String content, int width, int height);

	/**
	 * Any failure, such as a missing context or an unknown resId, yields null.
	 */
	public static String getString(int resId) {
		try {
			return getResources().getString(resId);
		} catch (Throwable t) {
		}
		return null;
	}

	public static String getString(int resId, Object... formatArgs) {
		try {
			return getResources().getString(resId, formatArgs);
		} catch (Throwable t) {
		}
		return null;
	}

	public static boolean getBoolean(int resId, boolean def) {
		return ValueParser.parseBoolean(getString(resId), def);
	}

	public static String getUnescapedString(int resId, Object... formatArgs) {
		String str = getString(resId, formatArgs);
		if (!TextUtils.isEmpty(str)) {
			// Replaces literal backslash-r, backslash-n and backslash-t sequences with real
			// control characters; null or empty text passes through.
			str = str.replace("\\r", "\r").replace("\\n", "\n").replace("\\t", "\t");
		}
		return str;
	}
}
