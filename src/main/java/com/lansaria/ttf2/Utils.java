/*
 * Reads asset bytes and can re-encode images smaller. loadFromAsset returns the raw bytes when
 * scale is 0. A scale near 0.5 halves the bitmap. Any other scale draws it at 0.66 into a
 * power-of-two canvas, sized from a companion .txt rectangle list that loadRects and getMinMax
 * read. The scaled results are returned as PNG bytes.
 */
package com.lansaria.ttf2;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	/**
	 * One rectangle from a line of the companion text file.
	 */
	static class RectInfo {
		public float X;
		public float Y;
		public float W;
		public float H;
	}

	private static List<RectInfo> loadRects(String fileName) {
		List<RectInfo> result = new ArrayList<RectInfo>();

		byte[] data = null;
		try {
			AssetManager assman = TapTheFrog2Activity.getActivity()
					.getAssets();
			InputStream is = assman.open(fileName);
			// Reads the whole asset in a single read, with the buffer sized by available().
			int len = is.available();
			data = new byte[len];
			is.read(data);
			is.close();
		} catch (Exception e) {
			if(TapTheFrog2Activity.TRACE)Log.e("TTF","loadRect fail",e);
		}
		// On each line, fields 1 to 4 are whole-number X, Y, W, H and field 0 is skipped; "a, 10,
		// 20, 30, 40" gives X 10, Y 20, W 30, H 40.
		String[] lines = new String(data).split("\n");

		for (String line : lines) {
			String[] parts = line.split(",");

			RectInfo res = new RectInfo();
			res.X = Integer.valueOf(parts[1].trim());
			res.Y = Integer.valueOf(parts[2].trim());
			res.W = Integer.valueOf(parts[3].trim());
			res.H = Integer.valueOf(parts[4].trim());
			result.add(res);
		}

		return result;

	}

	/**
	 * Finds the extent from the origin that covers every rectangle, as the largest X+W and Y+H;
	 * rects (10,20,30,40) and (50,0,20,10) give W 70, H 60. X and Y are left at 0.
	 */
	private static RectInfo getMinMax(String fileName) {
		List<RectInfo> result = loadRects(fileName);

		float maxWidth = 0;
		float maxHeight = 0;
		for (RectInfo ri : result) {
			float w = ri.X + ri.W;
			float h = ri.Y + ri.H;
			if (maxWidth < w)
				maxWidth = w;
			if (maxHeight < h)
				maxHeight = h;
		}

		RectInfo res = new RectInfo();
		res.W = maxWidth;
		res.H = maxHeight;

		return res;
	}

	// next power of two from 64 up to 4096
	private static int getNext(double x) {
		// Examples: 700 gives 1024, exactly 64 or anything smaller gives 64, and anything above
		// 2048 gives 4096.
		return (x > 2048) ? 4096 : (x > 1024) ? 2048 : (x > 512) ? 1024
				: (x > 256) ? 512 : (x > 128) ? 256 : (x > 64) ? 128 : 64;
	}

	public static byte[] loadFromAsset(String aFileName, float scale) {

		if (TapTheFrog2Activity.TRACE)
			Log.d("TTF", "loadFromAsset: " + aFileName + ", scale: " + scale);
		// AssetManager paths are relative to the assets folder, so the prefix is removed.
		String s = aFileName.replace("assets/", "");
		Bitmap src = null;
		byte[] data;
		try {
			if (scale == 0) {
				AssetManager assman = TapTheFrog2Activity.getActivity()
						.getAssets();
				InputStream is = assman.open(s);
				int len = is.available();
				data = new byte[len];
				is.read(data);
				is.close();
				return data;
			} else {
				InputStream is = TapTheFrog2Activity.getActivity().getAssets().open(s);
				src = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (Exception e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "Failed load asset: '" + s + "' ", e);
		}

		Bitmap bitmap;
		// A range is tested rather than equality because the scale is a float.
		if (scale > 0.49 && scale < 0.51) {
			if (TapTheFrog2Activity.TRACE)
				Log.d("TTF", "scele 0x5: " + s);
			bitmap = Bitmap.createScaledBitmap(src, src.getWidth() / 2,
					src.getHeight() / 2, true);
		} else {

			RectInfo info = getMinMax(s.replace(".png", ".txt"));

			// The extent is cut to match the 0.66 draw scale: 1000x600 becomes 660x396, which
			// gives a 1024x512 canvas.
			info.W *= 0.66;
			info.H *= 0.66;

			int newW = getNext(info.W);
			int newH = getNext(info.H);

			if (newW < src.getWidth() || newH < src.getHeight())
				if(TapTheFrog2Activity.TRACE)Log.d("TTF",
						"reduce from " + src.getWidth() + "x" + src.getHeight()
								+ " to " + newW + "x" + newH + ": " + s);

			bitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Matrix m = new Matrix();
			m.setScale(0.66f, 0.66f);
			// FILTER_BITMAP_FLAG smooths the downscale.
			canvas.drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 0 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
		data = bos.toByteArray();
		// Both bitmaps are freed once the bytes are encoded, since only the bytes are returned.
		src.recycle();
		bitmap.recycle();
		return data;
	}
}
