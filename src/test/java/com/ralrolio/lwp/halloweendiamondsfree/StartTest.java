/*
 * Starts the service with Robolectric.setupService, after writing the settings, and checks what
 * the service reads at start. It checks how many pictures are spawned and from which slots, and
 * how a "userbak" stored with the wrong type is handled.
 */
package com.ralrolio.lwp.halloweendiamondsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class StartTest extends WallpaperTestBase {

	@Test
	public void theServiceStartsAndItsEngineSpawnsTheCountFromTheEnabledSlots() {
		backgroundSetting().putInt("userbak", 4).commit();
		onlySlots(settings().putInt("preference_num", 7), "preference_two", "preference_thr")
				.commit();

		CubeWallpaper2 service = Robolectric.setupService(CubeWallpaper2.class);
		// onCreateEngine alone fills "_graphics" with the 7 pictures, each tagged from slot two or
		// slot three.
		service.onCreateEngine();

		assertEquals(4, CubeWallpaper2.userbak);
		List<Graphic> graphics = ReflectionHelpers.getField(service, "_graphics");
		assertEquals(7, graphics.size());
		for (Graphic g : graphics) {
			assertTrue(g.getType(), g.getType().equals("image2") || g.getType().equals("image3"));
		}
	}

	@Test
	public void aUserbakThatIsNoIntIsReplacedByZero() {
		// "userbak" is stored as a String. At start the service writes it back as the int 0 and
		// sets the static to 0 instead of failing.
		backgroundSetting().putString("userbak", "4").commit();

		Robolectric.setupService(CubeWallpaper2.class);

		SharedPreferences kept = RuntimeEnvironment.getApplication()
				.getSharedPreferences(CubeWallpaper2.PREFERENCE_BAK, Context.MODE_PRIVATE);
		assertEquals(0, kept.getInt("userbak", -1));
		assertEquals(0, CubeWallpaper2.userbak);
	}
}
