package com.ixtezo.pospal.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ImageUtil {

	/**
	 * Draws the text as a QR code in the given colour on white, at least width x height pixels
	 * (zxing enlarges it when the code needs more). Null if zxing cannot encode the text.
	 */
	public static Bitmap Create2DCode(String str, int width, int height, int color) {
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, width, height);
		} catch (WriterException e) {
			Log.e("ixtezo", "QR code not drawn", e);
			return null;
		}
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? color : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
