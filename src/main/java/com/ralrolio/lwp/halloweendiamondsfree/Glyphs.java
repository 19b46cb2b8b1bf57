package com.ralrolio.lwp.halloweendiamondsfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmap font cut from a sheet of 16 columns by 6 rows of equal cells, holding the ASCII
 * characters 32 (space) to 126 (~) left to right and top to bottom; the last cell is unused.
 */
public class Glyphs {
	private static final int COLUMNS = 16;
	private static final int ROWS = 6;
	private static final char FIRST = ' ';
	private static final char LAST = '~';

	private final Map<Character, Bitmap> _glyphs = new HashMap<Character, Bitmap>();
	private final int _width;

	public Glyphs(Bitmap sheet) {
		_width = sheet.getWidth() / COLUMNS;
		int height = sheet.getHeight() / ROWS;
		for (char c = FIRST; c <= LAST; c++) {
			int cell = c - FIRST;
			_glyphs.put(c, Bitmap.createBitmap(sheet, (cell % COLUMNS) * _width,
					(cell / COLUMNS) * height, _width, height));
		}
	}

	/**
	 * Draws the characters left to right from (x, y), the top left corner of the first. A
	 * character the sheet lacks is left out.
	 */
	public void drawString(Canvas canvas, String text, int x, int y) {
		for (int i = 0; i < text.length(); i++) {
			Bitmap glyph = _glyphs.get(text.charAt(i));
			if (glyph != null) {
				canvas.drawBitmap(glyph, x, y, null);
				x += _width;
			}
		}
	}
}
