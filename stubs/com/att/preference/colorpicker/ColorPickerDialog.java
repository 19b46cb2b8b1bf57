/*
 * Stand-in for the colour-picker library's dialog, which no registry serves. It holds only the
 * member the wallpaper reads: the colour last picked, white until one is.
 */
package com.att.preference.colorpicker;

import android.graphics.Color;

public class ColorPickerDialog {
	public static int userColor = Color.WHITE;
}
