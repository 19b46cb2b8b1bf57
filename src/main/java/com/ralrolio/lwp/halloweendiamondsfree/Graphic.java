package com.ralrolio.lwp.halloweendiamondsfree;

import android.graphics.Bitmap;

/**
 * One floating picture or burst piece: its bitmap, a type tag, where it is and how fast it moves.
 */
public class Graphic {
	private Bitmap _bitmap;
	private String _type;
	private final Coordinates _coordinates = new Coordinates();
	private final Speed _speed = new Speed();

	public Graphic(Bitmap bitmap) {
		_bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return _bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		_bitmap = bitmap;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	/**
	 * The size of the current bitmap.
	 */
	public int getWidth() {
		return _bitmap.getWidth();
	}

	public int getHeight() {
		return _bitmap.getHeight();
	}

	public Coordinates getCoordinates() {
		return _coordinates;
	}

	public Speed getSpeed() {
		return _speed;
	}

	/**
	 * Moves the graphic sideways by offset pixels, so it follows a home-screen scroll.
	 */
	public void changeDirection(int offset) {
		_coordinates.setX(_coordinates.getX() + offset);
	}

	/**
	 * Position of the top left corner, in pixels.
	 */
	public static class Coordinates {
		private float _x;
		private float _y;

		public float getX() {
			return _x;
		}

		public void setX(float value) {
			_x = value;
		}

		public float getY() {
			return _y;
		}

		public void setY(float value) {
			_y = value;
		}
	}

	/**
	 * Movement per frame, in pixels, held as an x and a y like a position.
	 */
	public static class Speed extends Coordinates {
	}
}
