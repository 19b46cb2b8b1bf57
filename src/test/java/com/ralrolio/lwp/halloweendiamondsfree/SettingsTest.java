/*
 * Checks that committing to the settings preferences while the engine runs updates the engine at
 * once, and how the engine handles picture slots. Values are read from public fields, from
 * statics, and by reflection from the private sparkState. With every slot off, a toast appears and
 * slot one is turned back on. Turning off the slot that spawned last must leave the frames adding
 * pictures from the slots still on.
 */
package com.ralrolio.lwp.halloweendiamondsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends WallpaperTestBase {

	@Test
	public void aChangeInTheSettingsAppliesEveryKeyTheEngineReads() {
		start();

		settings().putInt("preference_num", 5).putString("preference_dir", "down")
				.putInt("preference_spe", 6).putBoolean("preference_one", false)
				.putBoolean("preference_two", true).putBoolean("preference_vis", true)
				.putBoolean("preference_vbt", true).putBoolean("preference_flt", false)
				.putBoolean("preference_fwk", false).putBoolean("preference_spk", false)
				.putString("preference_txt", "Hi").putString("preference_tbt", "Yo")
				.putInt("color1", Color.YELLOW).putInt("colorBAK", Color.BLUE)
				.putInt("preference_sze", 30).putBoolean("preference_brd", false)
				.putString("preference_fnt", "4").commit();

		assertEquals(5, service.flakenum);
		// "down" gives flakedir 0; resetStatics sets it back to 1 before each test.
		assertEquals(0, CubeWallpaper2.flakedir);
		assertEquals(6, service.speedVal);
		assertFalse(service.heart1);
		assertTrue(service.heart2);
		assertTrue(service.textVis);
		assertTrue(service.textVbt);
		// The glyph font is built because "preference_vbt" is now true.
		assertNotNull(service.glyphs);
		assertFalse(service.floatVal);
		assertFalse(service.fireWorks);
		assertFalse((Boolean) ReflectionHelpers.getField(engine, "sparkState"));
		assertEquals("Hi", CubeWallpaper2.usertext);
		assertEquals("Yo", CubeWallpaper2.usertext2);
		assertEquals(Color.YELLOW, engine.colorChoice);
		assertEquals(Color.BLUE, engine.colorChoice2);
		assertEquals(30, CubeWallpaper2.textsize);
		assertFalse(service.BorderVis);
		// The font string "4" gives selectedFont 3, one lower.
		assertEquals(3, service.selectedFont);
		// With slot one off and slot two on, the cache holds graphic2 but no longer graphic1.
		assertTrue(bitmapCache().containsKey(R.drawable.graphic2));
		assertFalse(bitmapCache().containsKey(R.drawable.graphic1));
	}

	@Test
	public void withEveryPictureSlotOffItShowsAToastAndTurnsSlotOneOn() {
		start();

		// Calling onlySlots with no names turns every slot off.
		onlySlots(settings()).commit();

		// Only the start of the toast text is checked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You must select at least one Image"));
		assertTrue(service.heart1);
		assertFramesAddOnlySlotOne(30);
	}

	@Test
	public void turningOffTheSlotThatSpawnedLastKeepsTheFramesRunningOnTheSlotsStillOn() {
		start();
		onlySlots(settings(), "preference_one", "preference_two").putInt("preference_num", 6)
				.commit();
		// Frames run until heartVal reads 1, and then slot two is turned off; the loop does not
		// end until it reads 1.
		do {
			frame();
		} while (service.heartVal != 1);

		settings().putBoolean("preference_two", false).commit();
		assertFramesAddOnlySlotOne(200);
	}

	/**
	 * Runs the frames and checks that they add pictures, all from slot 1.
	 */
	void assertFramesAddOnlySlotOne(int frames) {
		// removeAll compares by identity, so "added" holds exactly the Graphic objects spawned
		// during these frames, and each must carry slot one's type.
		List<Graphic> before = new ArrayList<Graphic>(graphics());
		for (int i = 0; i < frames; i++) {
			frame();
		}
		List<Graphic> added = new ArrayList<Graphic>(graphics());
		added.removeAll(before);
		assertFalse(added.isEmpty());
		for (Graphic g : added) {
			assertEquals("image1", g.getType());
		}
	}
}
