package com.ralrolio.lwp.halloweendiamondsfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.att.preference.colorpicker.ColorPickerDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * Starts the wallpaper the way the host does, with settings stored first as a settings screen
 * would, and reads what the engine holds and draws.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WallpaperTestBase {
	static final String[] SLOTS = { "preference_one", "preference_two", "preference_thr",
			"preference_fou", "preference_fiv", "preference_sev", "preference_eig",
			"preference_nin", "preference_ten", "preference_ele", "preference_twe",
			"preference_tht", "preference_fot", "preference_fit", "preference_sit",
			"preference_set", "preference_etn" };

	CubeWallpaper2 service;
	CubeWallpaper2.CubeEngine engine;

	/**
	 * The host keeps statics between tests; these are the ones only a settings screen or an
	 * earlier direction setting changes.
	 */
	@Before
	public void resetStatics() {
		CubeWallpaper2.flakedir = 1;
		CubeWallpaper2.userborder = 2;
		CubeWallpaper2.cropValue = 1;
		ColorPickerDialog.userColor = Color.WHITE;
	}

	static SharedPreferences.Editor settings() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences(CubeWallpaper2.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
	}

	static SharedPreferences.Editor backgroundSetting() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences(CubeWallpaper2.PREFERENCE_BAK, Context.MODE_PRIVATE).edit();
	}

	/**
	 * Turns every picture slot off but the given ones.
	 */
	static SharedPreferences.Editor onlySlots(SharedPreferences.Editor editor, String... on) {
		for (String slot : SLOTS) {
			editor.putBoolean(slot, false);
		}
		for (String slot : on) {
			editor.putBoolean(slot, true);
		}
		return editor;
	}

	/**
	 * Only the backdrop and the demo overlay are drawn: no pictures, sparkles or border.
	 */
	static SharedPreferences.Editor quiet() {
		return settings().putBoolean("preference_flt", false)
				.putBoolean("preference_spk", false).putBoolean("preference_brd", false);
	}

	void start() {
		service = Robolectric.setupService(CubeWallpaper2.class);
		engine = WallpaperPreview.start(service);
	}

	List<Graphic> graphics() {
		return ReflectionHelpers.getField(service, "_graphics");
	}

	Map<Integer, Bitmap> bitmapCache() {
		return ReflectionHelpers.getField(service, "_bitmapCache");
	}

	/**
	 * A frame as drawFrame runs it.
	 */
	Bitmap frame() {
		Bitmap frame = WallpaperPreview.newFrame();
		WallpaperPreview.drawFrame(service, engine, frame);
		return frame;
	}

	/**
	 * drawCube alone, so pictures stay where a test put them.
	 */
	Bitmap draw() {
		Bitmap frame = WallpaperPreview.newFrame();
		engine.drawCube(new Canvas(frame));
		return frame;
	}

	/**
	 * Puts every picture off the screen but the first of the given type, which goes to (x, y).
	 */
	Graphic onlyShow(String type, float x, float y) {
		Graphic shown = null;
		for (Graphic g : graphics()) {
			boolean show = shown == null && g.getType().equals(type);
			g.getCoordinates().setX(show ? x : -1000);
			g.getCoordinates().setY(show ? y : -1000);
			shown = show ? g : shown;
		}
		return shown;
	}

	/**
	 * The colour of a placeholder, read below the middle of its top edge, which every shape and
	 * frame covers.
	 */
	static int colorOf(int drawable) {
		Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication()
				.getResources(), drawable);
		return bitmap.getPixel(bitmap.getWidth() / 2, 2);
	}

	static int width() {
		return CubeWallpaper2.globalCanvasSize.x;
	}

	static int height() {
		return CubeWallpaper2.globalCanvasSize.y;
	}
}
