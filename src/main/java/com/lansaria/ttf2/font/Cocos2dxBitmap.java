/*
 * Draws and measures text for the engine with Android Paint. All three entry points split text
 * through splitLines and use one line height of descent minus ascent per line. createTextBitmap
 * draws the lines and sends the pixels to the engine through GameBridge.nativeInitBitmapDC. The
 * measure methods apply the same splitting, so their sizes match what is drawn.
 */
package com.lansaria.ttf2.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.lansaria.ttf2.GameBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws and measures the engine's text. A text has one line for each '\n', and each line is
 * wrapped at spaces to the width when the width is positive.
 */
public class Cocos2dxBitmap {
	/** Horizontal alignments; any other value aligns left. */
	public static final int ALIGN_RIGHT = 2;
	public static final int ALIGN_CENTER = 3;
	/**
	 * Used by the measure methods; GameBridge passes "Arial" when drawing, so both use the same
	 * typeface.
	 */
	private static final String FONT = "Arial";

	private static Context context;

	public static void setContext(Context context) {
		Cocos2dxBitmap.context = context;
	}

	/**
	 * Hands the engine an ARGB_8888 bitmap of the text as RGBA bytes, row after row. Width 0 makes
	 * it as wide as its widest line, height 0 as tall as its lines.
	 */
	public static void createTextBitmap(String text, String fontName, float fontSize, int height,
			int width, int alignment, int color) {
		Paint paint = newPaint(fontName, fontSize);
		paint.setColor(color);
		List<String> lines = splitLines(text, paint, width);
		float lineHeight = lineHeight(paint);

		// Empty text measures 0 wide, and Bitmap.createBitmap rejects a zero width, hence the
		// minimum of 1. Empty text still yields one line, so the height is one line height.
		int bitmapWidth = width > 0 ? width : Math.max(1, (int) Math.ceil(widest(lines, paint)));
		int bitmapHeight = height > 0 ? height : (int) Math.ceil(lineHeight * lines.size());
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// The baseline starts at minus the ascent, so the tallest glyphs touch the top edge; each
		// later line moves down by lineHeight.
		float y = -paint.getFontMetrics().ascent;
		for (String line : lines) {
			float x = 0;
			// A 60-pixel line in a 100-pixel bitmap starts at x 20 when centred and at x 40 when
			// right-aligned.
			if (alignment == ALIGN_CENTER)
				x = (bitmapWidth - paint.measureText(line)) / 2;
			else if (alignment == ALIGN_RIGHT)
				x = bitmapWidth - paint.measureText(line);
			canvas.drawText(line, x, y, paint);
			y += lineHeight;
		}

		int[] argb = new int[bitmapWidth * bitmapHeight];
		bitmap.getPixels(argb, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
		// Recycled as soon as its pixels are copied, freeing its memory before the byte
		// conversion.
		bitmap.recycle();
		byte[] rgba = new byte[argb.length * 4];
		for (int i = 0; i < argb.length; i++) {
			// Pixels come as ARGB ints, and the shifts reorder each one into R, G, B, A bytes;
			// 0xFFFFFF00 becomes FF FF 00 FF.
			rgba[i * 4] = (byte) (argb[i] >> 16);
			rgba[i * 4 + 1] = (byte) (argb[i] >> 8);
			rgba[i * 4 + 2] = (byte) argb[i];
			rgba[i * 4 + 3] = (byte) (argb[i] >>> 24);
		}
		GameBridge.nativeInitBitmapDC(bitmapWidth, bitmapHeight, rgba);
	}

	/** The width of the text's widest line, in the font that GameBridge draws with. */
	public static float measureString(String text, float fontSize) {
		Paint paint = newPaint(FONT, fontSize);
		return widest(splitLines(text, paint, 0), paint);
	}

	/** The height of the text wrapped to the width, in the font that GameBridge draws with. */
	public static float measureStringHeight(String text, float fontSize, float width) {
		Paint paint = newPaint(FONT, fontSize);
		// Empty text still counts as one line, so it measures one line height.
		return lineHeight(paint) * splitLines(text, paint, width).size();
	}

	private static Paint newPaint(String fontName, float fontSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		paint.setTextSize(fontSize);
		return paint;
	}

	private static float lineHeight(Paint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		return metrics.descent - metrics.ascent;
	}

	private static float widest(List<String> lines, Paint paint) {
		float widest = 0;
		for (String line : lines)
			widest = Math.max(widest, paint.measureText(line));
		return widest;
	}

	/**
	 * Breaks a line at the last space that fits, or, for a word wider than the width, inside it.
	 */
	private static List<String> splitLines(String text, Paint paint, float width) {
		List<String> lines = new ArrayList<String>();
		// The -1 limit keeps trailing empty strings, so "a\n" gives two lines, the last one empty.
		for (String line : text.split("\n", -1)) {
			while (width > 0 && paint.measureText(line) > width) {
				// breakText returns how many characters fit. The minimum of 1 means the line
				// always shrinks, even when one character is wider than the width.
				int fits = Math.max(1, paint.breakText(line, true, width, null));
				// Finds the last space at or before the break point; for "hello world" with 9
				// characters fitting, it finds index 5, giving "hello" and "world". A space at
				// index 0 is not used, so the word is cut instead.
				int space = line.lastIndexOf(' ', fits);
				if (space > 0) {
					lines.add(line.substring(0, space));
					line = line.substring(space + 1);
				} else {
					lines.add(line.substring(0, fits));
					line = line.substring(fits);
				}
			}
			lines.add(line);
		}
		return lines;
	}
}
