/*
 * Wraps BitmapFactory so callers can pass the pixel format and the target size in one call. Both
 * decode methods set inPreferredConfig, decode, and hand the result to scale, which either resizes
 * it with filtering or returns it unchanged.
 */
package com.lansanix.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes bitmaps with a preferred pixel format and, when a size is given, scales them to it.
 * Both methods return null when the data cannot be decoded.
 */
public class BitmapTools {

	/**
	 * The stream is read but not closed.
	 */
	public static Bitmap decodeStream(InputStream is, Bitmap.Config preferredConfig, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = preferredConfig;
		return scale(BitmapFactory.decodeStream(is, null, opts), width, height);
	}

	public static Bitmap decodeFile(String path, Bitmap.Config preferredConfig, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = preferredConfig;
		return scale(BitmapFactory.decodeFile(path, opts), width, height);
	}

	/**
	 * Scales only when both sizes are above 0; otherwise the bitmap is returned as decoded.
	 */
	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (bitmap != null && width > 0 && height > 0) {
			// The aspect ratio is not kept, so asking for 200x100 from a 400x400 image gives a
			// stretched 200x100 bitmap.
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}
}
