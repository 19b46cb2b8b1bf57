/*
 * Draws whole frames and checks each layer (backdrop, both sparkles and the demo overlay) by
 * sampling pixel colours. It also checks the engine's frame loop through the idleness of the main
 * looper: start() leaves work queued, and hiding the surface or losing it clears that work.
 */
package com.ralrolio.lwp.halloweendiamondsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShowTest extends WallpaperTestBase {

	@Test
	public void framesShowTheBackdropBothSparklesAndTheDemoOverlay() {
		quiet().putBoolean("preference_spk", true).commit();
		start();
		// The sparkle positions are set directly. With sparkanim2 at 3, the second sparkle is
		// drawn from spark11 and the first from spark1.
		service.sparkX = 40;
		service.sparkY = 40;
		service.spark2X = 200;
		service.spark2Y = 300;
		service.sparkanim2 = 3;

		Bitmap frame = frame();

		assertEquals(colorOf(R.drawable.image1), frame.getPixel(5, height() - 5));
		assertEquals(colorOf(R.drawable.spark1), frame.getPixel(48, 48));
		assertEquals(colorOf(R.drawable.spark11), frame.getPixel(214, 314));
		assertEquals(colorOf(R.drawable.demo), frame.getPixel(width() / 2, height() / 2));

		// A demoVal of 300 removes the overlay, so the centre shows image1 again.
		engine.demoVal = 300;
		assertEquals(colorOf(R.drawable.image1), frame().getPixel(width() / 2, height() / 2));
	}

	@Test
	public void withFloatingOffTheFramesAddNoPictures() {
		quiet().commit();
		start();
		int pictures = graphics().size();

		for (int i = 0; i < 50; i++) {
			frame();
		}
		assertEquals(pictures, graphics().size());
	}

	@Test
	public void hidingOrLosingTheSurfaceStopsTheLoopAndDestroyKeepsUserbak() {
		start();
		assertFalse(shadowMainLooper().isIdle());
		engine.onVisibilityChanged(false);
		assertTrue(shadowMainLooper().isIdle());

		engine.onVisibilityChanged(true);
		assertFalse(shadowMainLooper().isIdle());
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertTrue(shadowMainLooper().isIdle());

		// A userbak written after start is still stored after onDestroy.
		backgroundSetting().putInt("userbak", 3).commit();
		engine.onDestroy();
		assertEquals(3, RuntimeEnvironment.getApplication()
				.getSharedPreferences(CubeWallpaper2.PREFERENCE_BAK, Context.MODE_PRIVATE)
				.getInt("userbak", -1));
	}
}
