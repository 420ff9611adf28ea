/*
 * Checks GameBridge.loadFromAsset on a 300x150 sprite sheet. Scale 0 returns the asset's bytes
 * unchanged, 0.5 returns a PNG half the size, and 1 returns a packed PNG on a larger canvas; a
 * missing asset gives null.
 */
package com.lansaria.ttf2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import host.GameStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private static Bitmap decode(byte[] png) {
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Test
	public void loadFromAssetGivesBytesHalvesOrPacksASpriteSheet() throws Exception {
		TapTheFrog2Activity activity = GameStart.<TapTheFrog2Activity>start().get();
		InputStream in = activity.getAssets().open("sprites.png");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read())
			bytes.write(b);

		// The "assets/" prefix is accepted, and the same bytes come back.
		assertArrayEquals(bytes.toByteArray(), GameBridge.loadFromAsset("assets/sprites.png", 0));

		Bitmap half = decode(GameBridge.loadFromAsset("sprites.png", 0.5f));
		assertEquals(150, half.getWidth());
		assertEquals(75, half.getHeight());

		// The rects reach 300x150; at 0.66 that is 198x99, on a 256x128 canvas.
		Bitmap packed = decode(GameBridge.loadFromAsset("sprites.png", 1));
		assertEquals(256, packed.getWidth());
		assertEquals(128, packed.getHeight());
		// (190, 90) lies inside the 198x99 packed area and keeps the sprite's red; (210, 110) lies
		// beyond it and stays transparent.
		assertEquals(Color.rgb(200, 40, 40), packed.getPixel(190, 90));
		assertEquals(Color.TRANSPARENT, packed.getPixel(210, 110));

		assertNull(GameBridge.loadFromAsset("missing.png", 0));
	}
}
