/*
 * Only slot one is enabled, yet image6 and image19 pictures appear when their text switches are
 * on, so text pictures come apart from the slots. onlyShow moves every other picture off screen,
 * and draw() runs drawCube without a movement step, so pixel positions can be predicted.
 */
package com.ralrolio.lwp.halloweendiamondsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.junit.Test;

/**
 * Slot 6 draws the text in a font; slot 19 draws the text bit with the Glyphs bitmap font.
 */
public class TextPicturesTest extends WallpaperTestBase {
	private static final int TEXT_COLOR = Color.rgb(255, 0, 255);

	/**
	 * The width of "MMM" at size 50 in a given typeface, used to tell which font the frame drew
	 * with.
	 */
	private static float textWidth(Typeface font) {
		Paint paint = new Paint();
		paint.setTypeface(font);
		paint.setTextSize(50);
		return paint.measureText("MMM");
	}

	@Test
	public void slotSixDrawsTheTextInItsColourSizeAndFont() {
		onlySlots(settings(), "preference_one").putBoolean("preference_vis", true)
				.putString("preference_txt", "MMM").putInt("color1", TEXT_COLOR)
				.putInt("preference_sze", 50).putString("preference_fnt", "3").commit();
		start();
		onlyShow("image6", 40, 150);

		Bitmap frame = draw();

		// Centred 60 px right of the picture's corner, on a baseline 30 px below it.
		int left = width();
		int right = 0;
		for (int x = 0; x < width(); x++) {
			for (int y = 180 - 50; y < 180; y++) {
				if (frame.getPixel(x, y) == TEXT_COLOR) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		float drawn = right - left;
		float mono = textWidth(Typeface.createFromAsset(service.getAssets(), "bats.ttf"));
		float sans = textWidth(Typeface.createFromAsset(service.getAssets(), "argentine.ttf"));
		// With the font string "3", the drawn width must match bats.ttf within 10 px and differ
		// from argentine.ttf by more than 20.
		assertTrue(drawn + " against " + mono, Math.abs(drawn - mono) < 10);
		assertTrue(Math.abs(drawn - sans) > 20);
		assertEquals(100, (left + right) / 2, 4);
	}

	@Test
	public void slotNineteenDrawsTheTextBitAsGlyphCells() {
		onlySlots(settings(), "preference_one").putBoolean("preference_vbt", true)
				.putString("preference_tbt", "A\u00e9B").commit();
		start();
		onlyShow("image19", 100, 200);

		Bitmap frame = draw();

		// One 16x24 cell a character; the accented letter is not on the sheet and is left out.
		int green = BitmapFactory.decodeResource(service.getResources(), R.drawable.glyphs_green)
				.getPixel(24, 12);
		assertEquals(green, frame.getPixel(108, 212));
		assertEquals(green, frame.getPixel(124, 212));
		assertFalse(green == frame.getPixel(140, 212));
		// The images counter equals the number of pictures in the list.
		assertEquals(graphics().size(), service.images);
	}

	@Test
	public void withTheTextBitOffNoGlyphPicturesAreMade() {
		onlySlots(settings(), "preference_one").commit();
		start();
		for (int i = 0; i < 20; i++) {
			frame();
		}

		// With "preference_vbt" off, no glyph font is built and no image19 picture is spawned.
		assertNull(service.glyphs);
		for (Graphic g : graphics()) {
			assertEquals("image1", g.getType());
		}
	}
}
