package com.ralrolio.lwp.halloweendiamondsfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the wallpaper in its host, Robolectric, the way Android does, and writes the
 * last of a few dozen frames to target/preview.png. The host gives the engine no drawable surface,
 * so the frames are drawn on a bitmap of the display size. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPreview {

	/**
	 * Starts the service and shows its engine: onCreate, surface created, visible.
	 */
	static CubeWallpaper2.CubeEngine start(CubeWallpaper2 service) {
		CubeWallpaper2.CubeEngine engine = (CubeWallpaper2.CubeEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		return engine;
	}

	static Bitmap newFrame() {
		return Bitmap.createBitmap(CubeWallpaper2.globalCanvasSize.x,
				CubeWallpaper2.globalCanvasSize.y, Bitmap.Config.ARGB_8888);
	}

	/**
	 * One frame as drawFrame runs it, on the given bitmap.
	 */
	static void drawFrame(CubeWallpaper2 service, CubeWallpaper2.CubeEngine engine, Bitmap frame) {
		if (service.floatVal) {
			engine.updatePhysics();
		}
		engine.drawCube(new Canvas(frame));
		engine.checkRefresh();
	}

	@Test
	public void preview() throws Exception {
		CubeWallpaper2 service = Robolectric.setupService(CubeWallpaper2.class);
		CubeWallpaper2.CubeEngine engine = start(service);
		Bitmap frame = newFrame();
		for (int i = 0; i < 40; i++) {
			drawFrame(service, engine, frame);
		}
		File out = new File("target/preview.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Preview written to " + out.getAbsolutePath());
	}
}
