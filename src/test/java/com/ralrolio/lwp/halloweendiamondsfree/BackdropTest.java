/*
 * Checks the backdrop the engine paints under everything else by reading pixels of frames drawn on
 * a display-sized bitmap. Each test stores its backdrop choice before start(): "userbak" in the
 * background preferences, or the user-picture keys in the settings. quiet() keeps floating
 * pictures, sparkles and the border off the sampled pixels, and only the border test turns the
 * border back on. Expected colours come from colorOf on the same drawable, or from
 * ShadowWallpaperManager's colour for the system wallpaper.
 */
package com.ralrolio.lwp.halloweendiamondsfree;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Built-in, system and user backdrops, and the border over them.
 */
public class BackdropTest extends WallpaperTestBase {
	private static final int BACKGROUND_COLOR = Color.rgb(20, 20, 20);

	@Test
	public void aBuiltInPictureFillsTheDisplay() {
		// A userbak of 4 shows image5, and in the next test 2 shows image3: the stored number is
		// one below the picture's number.
		backgroundSetting().putInt("userbak", 4).commit();
		quiet().commit();
		start();

		Bitmap frame = frame();

		// Sampling two opposite corners checks that the picture covers the whole display and not
		// only one part of it.
		assertEquals(colorOf(R.drawable.image5), frame.getPixel(1, 1));
		assertEquals(colorOf(R.drawable.image5), frame.getPixel(width() - 1, height() - 1));
	}

	/**
	 * The placeholder pictures are 90x160, so here they decode at exactly the display size.
	 */
	@Test
	@Config(qualifiers = "w90dp-h160dp")
	public void aBuiltInPictureOfTheDisplaySizeIsKeptForTheNextFrames() {
		backgroundSetting().putInt("userbak", 2).commit();
		quiet().commit();
		start();

		// The first frame is drawn and dropped, so the assertion reads the second frame, which
		// draws from whatever the first one left in place.
		frame();
		assertEquals(colorOf(R.drawable.image3), frame().getPixel(1, 1));
	}

	@Test
	public void theSystemWallpaperIsLaidOutByTheScroll() {
		backgroundSetting().putInt("userbak", 10).commit();
		quiet().commit();
		start();

		// The arguments are xOffset 0.5, yOffset 0, xOffsetStep 0.25, yOffsetStep 0, xPixels -100
		// and yPixels 0. The wallpaper is twice the display wide, so its bounds start at the
		// xPixels value and end at -100 + 2 × width.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -100, 0);

		assertEquals(new Rect(-100, 0, width() * 2 - 100, height()),
				service.background2.getBounds());
		assertEquals(ShadowWallpaperManager.WALLPAPER_COLOR, frame().getPixel(1, 1));
	}

	/**
	 * Writes a PNG to the app's files directory and returns its path, which a test stores as a
	 * setting. The left half is one colour and the right half the other; for a width of 100,
	 * columns 0 to 49 are the left colour and 50 to 99 the right.
	 */
	private static String pictureFile(String name, int width, int height, int left, int right)
			throws Exception {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(right);
		// The whole picture is filled with the right colour first, then the clip limits drawColor
		// to the left half; in the other order the second fill would cover everything.
		Canvas canvas = new Canvas(picture);
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(left);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void aUserPictureIsSquareCroppedOrFitted() throws Exception {
		// "background" is a 100×100 square, red on the left and green on the right. "background2"
		// is a 640×400 picture that is blue throughout. colorBAK is the colour the fitted picture
		// does not cover.
		quiet().putBoolean("preference_usr", true).putInt("colorBAK", BACKGROUND_COLOR)
				.putString("background", pictureFile("square.png", 100, 100, Color.RED, Color.GREEN))
				.putString("background2", pictureFile("fit.png", 640, 400, Color.BLUE, Color.BLUE))
				.commit();
		start();

		// Stretched to a 470 square and moved a quarter of the width left: the halves meet at 155.
		Bitmap frame = frame();
		// 140 and 170 lie 15 px on either side of the seam at 155, so the samples stay clear of
		// the edge between the halves.
		assertEquals(Color.RED, frame.getPixel(140, 10));
		assertEquals(Color.GREEN, frame.getPixel(170, 10));

		// Fitted to the width, 320x200, and centred: rows 135 to 334.
		CubeWallpaper2.cropValue = 0;
		engine.refreshUserBackground();
		frame = frame();
		// 640×400 scaled to a width of 320 is 320×200, so the band runs from rows 135 to 334. Rows
		// 128 and 342 lie just outside it and show colorBAK, while rows 142 and 328 lie just
		// inside it and show blue.
		assertEquals(BACKGROUND_COLOR, frame.getPixel(10, 128));
		assertEquals(Color.BLUE, frame.getPixel(10, 142));
		assertEquals(Color.BLUE, frame.getPixel(10, 328));
		assertEquals(BACKGROUND_COLOR, frame.getPixel(10, 342));
	}

	@Test
	public void aPictureFileThatCannotBeReadLeavesTheBackgroundColour() {
		quiet().putBoolean("preference_usr", true).putInt("colorBAK", BACKGROUND_COLOR)
				.putString("background", "/no/such/picture.png").commit();
		start();

		// The path cannot be read, yet start() and the frame complete and the frame shows
		// colorBAK.
		assertEquals(BACKGROUND_COLOR, frame().getPixel(1, 1));
	}

	@Test
	public void theBorderChosenByUserborderFramesTheDisplayUntilTurnedOff() {
		// userborder is static and is set before start(). A value of 3 gives border4, the same
		// one-below numbering as userbak, and resetStatics sets it back to 2.
		CubeWallpaper2.userborder = 3;
		quiet().putBoolean("preference_brd", true).commit();
		start();

		Bitmap frame = frame();
		assertEquals(colorOf(R.drawable.border4), frame.getPixel(2, 2));
		assertEquals(colorOf(R.drawable.border4), frame.getPixel(width() - 3, height() - 3));
		// A point well inside the border still shows image1, the backdrop used when no userbak is
		// stored.
		assertEquals(colorOf(R.drawable.image1), frame.getPixel(width() / 2, height() / 5));

		// The border turns off on the next frame after the commit, without a restart.
		settings().putBoolean("preference_brd", false).commit();
		assertEquals(colorOf(R.drawable.image1), frame().getPixel(2, 2));
	}
}
