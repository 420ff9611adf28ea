/*
 * Renders text through GameBridge.createFontBitmap at size 40 and inspects the RGBA buffer that
 * arrives in the engine's nativeInitBitmapDC call. It checks the buffer's size against the
 * measuring functions, the colour each font id draws in, and where each alignment puts the text.
 */
package com.lansaria.ttf2.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lansaria.ttf2.GameBridge;

import host.GameStart;
import libttf2.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxBitmapTest {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private int width;
	private int height;
	private byte[] pixels;

	@Before
	public void start() throws Exception {
		GameStart.start();
	}

	/**
	 * Resetting first makes the bitmap's call the first one recorded, and the buffer must hold
	 * four bytes per pixel.
	 */
	private void createFontBitmap(String text, int align, int width, int fontId) {
		Engine.reset();
		GameBridge.createFontBitmap(text.getBytes(UTF8), 40, align, width, fontId);
		List<Engine.Call> calls = Engine.calls();
		assertEquals("nativeInitBitmapDC", calls.get(0).name);
		this.width = (Integer) calls.get(0).args.get(0);
		this.height = (Integer) calls.get(0).args.get(1);
		this.pixels = (byte[]) calls.get(0).args.get(2);
		assertEquals(this.width * this.height * 4, pixels.length);
	}

	private int alpha(int x, int y) {
		// Bytes run red, green, blue, alpha: in a 10-pixel-wide bitmap, pixel (2, 1) has its alpha
		// at (1 * 10 + 2) * 4 + 3 = 51.
		return pixels[(y * width + x) * 4 + 3] & 0xFF;
	}

	/** Checks that some pixels of the rows are opaque, and all opaque ones have this colour. */
	private void assertDrawnIn(int rgb, int fromRow, int toRow) {
		int opaque = 0;
		for (int y = fromRow; y < toRow; y++) {
			for (int x = 0; x < width; x++) {
				// Only fully opaque pixels are compared, so partly transparent ones are not held
				// to the colour.
				if (alpha(x, y) == 255) {
					int i = (y * width + x) * 4;
					assertEquals(rgb, (pixels[i] & 0xFF) << 16 | (pixels[i + 1] & 0xFF) << 8 | pixels[i + 2] & 0xFF);
					opaque++;
				}
			}
		}
		assertTrue(opaque > 0);
	}

	private int leftmostDrawnColumn() {
		// Scans column by column, so the first hit is the leftmost column with any drawn pixel; a
		// blank bitmap gives -1.
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				if (alpha(x, y) > 0)
					return x;
		return -1;
	}

	@Test
	public void twoLineTextReachesTheEngineAsWideAndTallAsItsLinesInTheFontColour() {
		String text = "Hi\nthere";
		createFontBitmap(text, 0, 0, 1);
		// Width 0 is expected to give a bitmap as wide and tall as the measured text, rounded up;
		// font 1 draws both lines yellow and font 2 white.
		assertEquals((int) Math.ceil(GameBridge.mesureSimpleStringWidth(text.getBytes(UTF8), 40)), width);
		assertEquals((int) Math.ceil(GameBridge.getTextHeight(text.getBytes(UTF8), 40, 0)), height);
		assertDrawnIn(0xFFFF00, 0, height / 2);
		assertDrawnIn(0xFFFF00, height / 2, height);

		createFontBitmap(text, 0, 0, 2);
		assertDrawnIn(0xFFFFFF, 0, height);
	}

	@Test
	public void eachLineStandsWhereItsAlignmentPutsIt() {
		float textWidth = GameBridge.mesureSimpleStringWidth("ii".getBytes(UTF8), 40);
		createFontBitmap("ii", 0, 200, 0);
		assertEquals(0, leftmostDrawnColumn(), 4);
		createFontBitmap("ii", 4, 200, 0);
		// In a 200-wide box, 4 is expected to centre the text and 8 to right-align it: text 20
		// wide would start near 90 or 180, within 4 pixels.
		assertEquals((200 - textWidth) / 2, leftmostDrawnColumn(), 4);
		createFontBitmap("ii", 8, 200, 0);
		assertEquals(200 - textWidth, leftmostDrawnColumn(), 4);
	}

	@Test
	public void widthGrowsWithTextAndFontHeightAndHeightWithNarrowerWrap() {
		float a = GameBridge.mesureSimpleStringWidth("a".getBytes(UTF8), 40);
		assertTrue(GameBridge.mesureSimpleStringWidth("aa".getBytes(UTF8), 40) > a);
		assertTrue(GameBridge.mesureSimpleStringWidth("a".getBytes(UTF8), 60) > a);

		byte[] text = "one two three four".getBytes(UTF8);
		float oneLine = GameBridge.getTextHeight(text, 40, 1000);
		float twoLines = GameBridge.getTextHeight(text, 40, 150);
		assertTrue(twoLines > oneLine);
		assertTrue(GameBridge.getTextHeight(text, 40, 60) > twoLines);
	}
}
