/*
 * The host's stand-in for the system wallpaper, not the project's code. Robolectric 4.18.1's own
 * WallpaperManager shadow names an SDK 36 class and fails on SDK 35, so this one replaces it
 * (robolectric.properties). The system wallpaper it hands out is one plain colour, twice the
 * display wide, as a launcher with scrolling home screens keeps it.
 */
package com.ralrolio.lwp.halloweendiamondsfree;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
	public static final int WALLPAPER_COLOR = Color.rgb(30, 60, 120);

	@Implementation
	protected static WallpaperManager getInstance(Context context) {
		return Shadow.newInstanceOf(WallpaperManager.class);
	}

	@Implementation
	protected Drawable getFastDrawable() {
		DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels * 2, metrics.heightPixels,
				Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(WALLPAPER_COLOR);
		return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
	}
}
