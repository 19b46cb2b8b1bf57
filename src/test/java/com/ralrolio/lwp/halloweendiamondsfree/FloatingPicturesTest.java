/*
 * Runs the engine's movement step, touch handler and scroll handler directly and checks positions
 * and list contents. It reads the service's private lists by reflection: pictures are in
 * "_graphics", and a burst moves the tapped picture to "_explosions" and adds one piece to each
 * list named in PIECES. positions() takes a snapshot of x and y before a step, so a test can
 * compare the movement against each Graphic's speed. Tests move pictures to exact places first, so
 * the outcome does not depend on random spawning.
 */
package com.ralrolio.lwp.halloweendiamondsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Floating, tap burst and home-screen scroll, which run through Graphic.
 */
public class FloatingPicturesTest extends WallpaperTestBase {
	/**
	 * The lists of the pieces that a burst adds beside the tapped picture.
	 */
	private static final String[] PIECES = { "_explosions2", "_explosions3", "_explosions4",
			"_explosions5" };

	/**
	 * Graphic keeps Object's equals and hashCode, so the map is keyed by identity, and a picture
	 * spawned after the snapshot is not in it.
	 */
	private Map<Graphic, float[]> positions() {
		Map<Graphic, float[]> positions = new HashMap<Graphic, float[]>();
		for (Graphic g : graphics()) {
			positions.put(g, new float[] { g.getCoordinates().getX(), g.getCoordinates().getY() });
		}
		return positions;
	}

	/**
	 * One step must move each picture that existed before it by sign × speed.y / speedVal. For
	 * example, with speed.y 4, speedVal 2 and sign -1 (up), y falls by 2. Pictures added during
	 * the step are skipped, and checked > 0 stops an empty list from passing.
	 */
	private void assertMovedVertically(int sign, int speedVal) {
		Map<Graphic, float[]> before = positions();
		engine.updatePhysics();
		int checked = 0;
		for (Graphic g : graphics()) {
			if (before.containsKey(g)) {
				float expected = before.get(g)[1] + sign * g.getSpeed().getY() / speedVal;
				assertEquals(expected, g.getCoordinates().getY(), 0.001f);
				checked++;
			}
		}
		assertTrue(checked > 0);
	}

	@Test
	public void picturesMoveTheWayTheDirectionSaysBySpeedOverTheSpeedSetting() {
		settings().putString("preference_dir", "up").putInt("preference_spe", 2).commit();
		start();
		assertMovedVertically(-1, 2);

		// The direction changes through the settings alone, with no restart. Frames run before the
		// check, and then a step must move the pictures down.
		settings().putString("preference_dir", "down").commit();
		for (int i = 0; i < 5; i++) {
			frame();
		}
		assertMovedVertically(1, 2);
	}

	@Test
	public void picturesWrapSidewaysLeaveAreReplacedAndAreToppedUp() {
		settings().putInt("preference_num", 6).putString("preference_dir", "up").commit();
		start();
		List<Graphic> graphics = graphics();
		// Every picture is put at mid height, so only the one moved above the top can leave
		// vertically during the step.
		for (Graphic g : graphics) {
			g.getCoordinates().setY(height() / 2);
		}
		Graphic right = graphics.get(0);
		Graphic left = graphics.get(1);
		Graphic leaving = graphics.get(2);
		// Sideways speed is set to 0 so the wrapped x is exact. A picture past the right edge
		// reappears at -width, and one fully past the left edge reappears at width().
		right.getSpeed().setX(0);
		right.getCoordinates().setX(width() + 1);
		left.getSpeed().setX(0);
		left.getCoordinates().setX(-left.getWidth() - 10);
		leaving.getCoordinates().setY(-leaving.getHeight() - 10);

		engine.updatePhysics();

		assertEquals(-right.getWidth(), right.getCoordinates().getX(), 0);
		assertEquals(width(), left.getCoordinates().getX(), 0);
		assertFalse(graphics.contains(leaving));
		assertEquals(6, graphics.size());
		// The picture that left is removed and its replacement is appended at index 5. It starts
		// at y = height(), the bottom edge, because the pictures move up.
		assertEquals(height(), graphics.get(5).getCoordinates().getY(), 0);

		// Clearing four pictures leaves 2, and ten frames must bring the list back to at least the
		// count of 6.
		graphics.subList(0, 4).clear();
		for (int i = 0; i < 10; i++) {
			frame();
		}
		assertTrue(graphics.size() >= 6);
	}

	/**
	 * Sends a single ACTION_DOWN with meta state 0 and no ACTION_UP; the tests below show that the
	 * handler acts on the down event alone.
	 */
	private void touch(float x, float y) {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/**
	 * Returns the service's own list object, so a test that clears it or changes its pieces
	 * changes what the engine uses.
	 */
	private List<Graphic> explosions(String name) {
		return ReflectionHelpers.getField(service, name);
	}

	/**
	 * Lays the pictures in a row 100 px apart with their tops at y 100, so the picture at index 1
	 * has its corner at (100, 100).
	 */
	private Graphic placeApart() {
		List<Graphic> graphics = graphics();
		for (int i = 0; i < graphics.size(); i++) {
			graphics.get(i).getCoordinates().setX(i * 100);
			graphics.get(i).getCoordinates().setY(100);
		}
		return graphics.get(1);
	}

	@Test
	public void aTapOnAPictureWithFireworksOnBurstsItIntoFlyingPieces() {
		settings().putInt("preference_num", 3).commit();
		start();
		Graphic tapped = placeApart();

		touch(100 + tapped.getWidth() / 2, 100 + tapped.getHeight() / 2);

		// The tapped Graphic itself moves to "_explosions" with the type "tempex" and a bitmap
		// from graphic19 to graphic25; the loop walks those ids as consecutive numbers.
		assertFalse(graphics().contains(tapped));
		assertEquals(Arrays.asList(tapped), explosions("_explosions"));
		assertEquals("tempex", tapped.getType());
		List<Bitmap> pieceBitmaps = new ArrayList<Bitmap>();
		for (int id = R.drawable.graphic19; id <= R.drawable.graphic25; id++) {
			pieceBitmaps.add(bitmapCache().get(id));
		}
		assertTrue(pieceBitmaps.contains(tapped.getBitmap()));
		for (String pieces : PIECES) {
			assertEquals(pieces, 1, explosions(pieces).size());
		}

		Graphic piece = explosions("_explosions2").get(0);
		float x = piece.getCoordinates().getX();
		float y = piece.getCoordinates().getY();
		// Pieces move by their full speed in each step, while pictures move by speed / speedVal.
		engine.updatePhysics();
		assertEquals(x + piece.getSpeed().getX(), piece.getCoordinates().getX(), 0.001f);
		assertEquals(y + piece.getSpeed().getY(), piece.getCoordinates().getY(), 0.001f);

		// Pieces flying up leave at the top as those flying down leave at the bottom.
		for (String pieces : PIECES) {
			// At 5 px up for each of 200 steps, each piece travels 1000 px, and all five lists
			// must then be empty.
			explosions(pieces).get(0).getSpeed().setY(-5);
		}
		for (int i = 0; i < 200; i++) {
			engine.updatePhysics();
		}
		assertTrue(explosions("_explosions").isEmpty());
		for (String pieces : PIECES) {
			assertTrue(pieces, explosions(pieces).isEmpty());
		}
	}

	@Test
	public void aTapBesideEveryPictureOrWithFireworksOffChangesNothing() {
		settings().putInt("preference_num", 3).commit();
		start();
		Graphic picture = placeApart();

		// The x is inside the picture's column, but y 20 is above its top at 100, so the tap
		// misses it: the count stays 3 and no burst starts.
		touch(picture.getCoordinates().getX() + 5, 20);
		assertEquals(3, graphics().size());
		assertTrue(explosions("_explosions").isEmpty());
		assertTrue(explosions("_explosions4").isEmpty());

		// fireWorks is the field that "preference_fwk" sets. With it off, a tap at the picture's
		// centre leaves the picture in place.
		service.fireWorks = false;
		touch(100 + picture.getWidth() / 2, 100 + picture.getHeight() / 2);
		assertTrue(graphics().contains(picture));
		assertTrue(explosions("_explosions").isEmpty());
	}

	@Test
	public void aHomeScreenScrollShiftsThePicturesByTheOffsetChange() {
		start();
		Map<Graphic, float[]> before = positions();

		// The first call's xPixels of -160 shifts each picture by -160 from its position after
		// start().
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -160, 0);
		for (Graphic g : graphics()) {
			assertEquals(before.get(g)[0] - 160, g.getCoordinates().getX(), 0);
		}

		// Fewer pictures than the count, as after a burst: each still moves once.
		graphics().subList(0, 15).clear();
		engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, -80, 0);
		for (Graphic g : graphics()) {
			assertEquals(before.get(g)[0] - 80, g.getCoordinates().getX(), 0);
		}
	}
}
