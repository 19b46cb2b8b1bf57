/*
 * Animates a live wallpaper: a chosen background, bitmaps drifting up or down the screen, optional
 * text and glyph-string graphics, two looping sparkles, a timed demo overlay and a border frame
 * drawn on top. The service keeps the settings, the bitmap cache and the graphic lists in fields,
 * many of them static, and its engine reads and writes them. The engine loads every setting from
 * the preferences when it is built and again on each change, fills the cache for the enabled slots
 * and seeds graphics; surface and visibility callbacks rebuild the background and border and start
 * the frame loop. Each frame moves graphics in updatePhysics, draws them in drawCube, lets
 * checkRefresh add one more and reposts itself while visible. Touching a graphic turns it into
 * explosion pieces that fly until they leave the canvas.
 */
package com.ralrolio.lwp.halloweendiamondsfree;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.att.preference.colorpicker.ColorPickerDialog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CubeWallpaper2 extends WallpaperService {

	/**
	 * Number of graphics seeded so far by the engine constructor's loop, which is the only reader.
	 * onCreate, onSurfaceCreated and each preference change set it back to 0.
	 */
	public static int flakeCount = 0;

	// User Settings
	public static final String SHARED_PREFS_NAME = "cube2settings";
	// Bitmaps

	public static Point backgroundSize;
	public Drawable backgroundSystem;
	/**
	 * Selects the border resource in generateBorder: 0 to 3 pick border1 to border4. Any other
	 * value matches no case, so borderBitmap stays null.
	 */
	public static int userborder = 2;
	public Bitmap borderBitmap;
	public BitmapDrawable backgroundBitmap;
	public Drawable background2;
	public Bitmap includedBitmap;
	public Bitmap Demo;
	public int systemX;
	public int systemY;
	/**
	 * Display size in pixels, shared by every engine and rewritten from the default display in
	 * onCreate, onResume and generateBackgroundGraphic. The 320x480 value holds only until the
	 * first read. Placement, wrapping and background scaling all use it.
	 */
	public static Point globalCanvasSize = new Point(320, 480);
	public static Point image = new Point();
	/**
	 * drawFrame sets this back to 0 after each frame.
	 */
	public static int replaceVal = 0;
	public static String usertext = "Boo!";
	public static String usertext2 = "Spooky!";
	public static int textsize = 45;
	public static int showtext = 1;
	public Glyphs glyphs;
	public int selectedFont;
	public static String userbitmap = "two";
	public static int flowerSet = 0;
	/**
	 * 0: y grows, graphics enter above the top and leave below the bottom. 1: the reverse. "down"
	 * stores 0 and "up" stores 1.
	 */
	public static int flakedir = 1;
	/**
	 * Background source: 0 to 9 pick a bundled image in generateBackgroundGraphic, 10 uses the
	 * system wallpaper drawable and 11 uses the picture the user chose. Values outside 0 to 11
	 * build no background.
	 */
	public static int userbak = 0;
	/**
	 * Only consulted while userBackground is false: true draws includedBitmap, false draws
	 * background2 when it exists.
	 */
	public static boolean userbg = true;
	/**
	 * Set by generateBackgroundGraphic when the system wallpaper is chosen; true when the canvas
	 * is wider than it is tall.
	 */
	public static boolean LANDSCAPE = false;
	/**
	 * True while the user picture setting is on. drawCube then fills with colorChoice2 and draws
	 * background3 or background2 instead of the bundled image.
	 */
	public static boolean userBackground = false;
	/**
	 * Fit mode for the user picture. 1 reads the "background" path and stretches it to a square of
	 * the longer screen side; 0 reads "background2" and keeps its aspect ratio, matching one
	 * screen side. drawCube offsets or centres the result to match.
	 */
	public static int cropValue = 1;
	public float mOffset;
	public Matrix mMatrix = new Matrix();
	/**
	 * Decoded bitmaps keyed by drawable resource id. fillBitmapCache empties and refills it on
	 * every settings change, so it holds only the enabled slots plus the bitmaps that are loaded
	 * whatever the settings. A get for a disabled slot returns null.
	 */
	private Map<Integer, Bitmap> _bitmapCache = new HashMap<Integer, Bitmap>();
	/**
	 * Graphics currently drifting. updatePhysics moves and replaces them, drawCube draws them,
	 * onTouchEvent moves hit ones out and a quantity change clears the list.
	 */
	private ArrayList<Graphic> _graphics = new ArrayList<Graphic>();
	/**
	 * Holds a new graphic only inside the initialize methods, which set it back to null before
	 * returning.
	 */
	private Graphic _currentGraphic;
	/**
	 * Graphics that were touched. Each now shows one of graphic19 to graphic25 and moves at its
	 * own unscaled speed.
	 */
	private ArrayList<Graphic> _explosions = new ArrayList<Graphic>();
	/**
	 * Pop pieces created by touches. This list and the three after it each get one piece per hit
	 * graphic: pop2, pop3, pop4 and pop5 in turn.
	 */
	private ArrayList<Graphic> _explosions2 = new ArrayList<Graphic>();
	private ArrayList<Graphic> _explosions3 = new ArrayList<Graphic>();
	private ArrayList<Graphic> _explosions4 = new ArrayList<Graphic>();
	private ArrayList<Graphic> _explosions5 = new ArrayList<Graphic>();
	public int newcreate = 1;
	public Bitmap background3;
	public ShakeEventListener mSensorListener;
	public SensorManager mSensorManager;
	public int unlockbmp = 1;
	public int shakeDetect = 1;
	public int animSpeed = 1;
	public boolean textset = true;
	public boolean textset2 = true;
	public String userbit = "two";

	// Sparkles
	public Bitmap sparkle2;
	public int sparkcount = 0;
	public int sparkanim = 1;
	public int sparkanim2 = 1;
	public int sparkX = 0;
	public int sparkY = 0;
	public int spark2X = 0;
	public int spark2Y = 0;
	public Bitmap sparkle;
	// Animation Zone
	public int varvalue = 0;
	public int imageCount = 10;

	// User Options Settings
	public int flakenum = 20;
	/**
	 * Divisor on drifting speed in updatePhysics. With a vertical speed of 4.5, a value of 3 moves
	 * a graphic 1.5 pixels per frame and a value of 1 moves it 4.5. Loaded from "preference_spe".
	 */
	public int speedVal = 3;
	public int colorChoice = ColorPickerDialog.userColor;
	public boolean fireWorks = true;
	/**
	 * Count of graphics drawn in the last drawCube. While it is at most flakenum, refreshFromPref
	 * and checkRefresh each add one graphic, then clamp it to flakenum.
	 */
	public int images = flakenum;
	public boolean textVis = false;
	public boolean textVbt = false;
	public boolean rotationVal = false;

	// Image Spin Values
	public int spin = 1;
	public int spin2 = 1;
	public int spinInc = 1;
	public int spinInc2 = 1;
	public int initialize = flakenum;

	// Presets
	public boolean heart1 = true;
	public boolean heart2 = false;
	public boolean heart3 = true;
	public boolean heart4 = true;
	public boolean heart5 = true;
	public boolean heart6 = false;
	public boolean heart7 = true;
	public boolean heart8 = false;
	public boolean heart9 = false;
	public boolean heart10 = false;
	public boolean heart11 = true;
	public boolean heart12 = false;
	public boolean heart13 = false;
	public boolean heart14 = true;
	public boolean heart15 = false;
	public boolean heart16 = false;
	public boolean heart17 = false;
	public boolean heart18 = true;
	public boolean heart19 = false;
	/**
	 * When false, updatePhysics, the drawing of drifting graphics and explosions, and
	 * checkRefresh's additions are all skipped. Only the background, sparkles, demo and border
	 * remain.
	 */
	public boolean floatVal = true;
	/**
	 * Records where the background drawable came from: 0 for a decoded user picture, 1 for the
	 * system wallpaper drawable. onOffsetsChanged picks its bounds from it.
	 */
	public int initialBackdrop = 1;
	/**
	 * When true, drawCube draws borderBitmap over everything else; loaded from "preference_brd".
	 */
	public boolean BorderVis = true;
	/**
	 * Slot index, 0 to 18, of the next graphic to create. 0 to 4 follow heart1 to heart5, 5
	 * follows textVis, 6 to 17 follow heart7 to heart18 and 18 follows textVbt. The initialize
	 * methods throw for any other value.
	 */
	public int heartVal = 1;

	// preferences
	public SharedPreferences mPrefs;
	/**
	 * Each constant names a SharedPreferences file that is opened into mPrefs. The same text is
	 * the key read for that setting from the store passed to onSharedPreferenceChanged.
	 */
	public static final String PREFERENCE_VIS = "preference_vis";
	public static final String PREFERENCE_VBT = "preference_vbt";
	public static final String PREFERENCE_BAK = "preference_bak";
	public static final String PREFERENCE_TBT = "preference_tbt";
	public static final String PREFERENCE_TXT = "preference_txt";
	public static final String PREFERENCE_SIT = "preference_sit";
	public static final String PREFERENCE_USR = "preference_usr";
	public static final String PREFERENCE_CLR = "preference_clr";
	public static final String PREFERENCE_SEV = "preference_sev";
	public static final String PREFERENCE_TEN = "preference_ten";
	public static final String PREFERENCE_FOU = "preference_fou";
	public static final String PREFERENCE_FIV = "preference_fiv";
	public static final String PREFERENCE_NIN = "preference_nin";
	public static final String PREFERENCE_DIR = "preference_dir";
	public static final String PREFERENCE_NUM = "preference_num";
	public static final String PREFERENCE_BCR = "preference_bcr";
	public static final String PREFERENCE_BRD = "preference_brd";
	public static final String PREFERENCE_BOR = "preference_bor";
	public static final String PREFERENCE_ONE = "preference_one";
	public static final String PREFERENCE_TWO = "preference_two";
	public static final String PREFERENCE_THR = "preference_thr";
	public static final String PREFERENCE_SET = "preference_set";
	public static final String PREFERENCE_ELE = "preference_ele";
	public static final String PREFERENCE_TWE = "preference_twe";
	public static final String PREFERENCE_THT = "preference_tht";
	public static final String PREFERENCE_FOT = "preference_fot";
	public static final String PREFERENCE_FIT = "preference_fit";
	public static final String PREFERENCE_EIG = "preference_eig";
	public static final String PREFERENCE_ETN = "preference_etn";
	public static final String PREFERENCE_NTN = "preference_ntn";
	public static final String PREFERENCE_SPE = "preference_spe";
	public static final String PREFERENCE_FWK = "preference_fwk";
	public static final String PREFERENCE_SPK = "preference_spk";
	public static final String PREFERENCE_SZE = "preference_sze";
	public static final String PREFERENCE_TNV = "preference_tnv";
	public static final String PREFERENCE_TFV = "preference_tfv";
	public static final String PREFERENCE_TTY = "preference_tty";
	public static final String PREFERENCE_TTH = "preference_tth";
	public static final String PREFERENCE_TYT = "preference_tyt";
	public static final String PREFERENCE_TWT = "preference_twt";
	public static final String PREFERENCE_TNT = "preference_tnt";
	public static final String PREFERENCE_TYO = "preference_tyo";
	public static final String PREFERENCE_TYE = "preference_tye";
	public static final String PREFERENCE_TTN = "preference_ttn";
	public static final String PREFERENCE_PHN = "preference_phn";
	public static final String PREFERENCE_NIT = "preference_nit";
	public static final String PREFERENCE_EIT = "preference_eit";
	public static final String PREFERENCE_TNO = "preference_tno";
	public static final String PREFERENCE_TNF = "preference_tnf";
	public static final String PREFERENCE_TNX = "preference_tnx";
	public static final String PREFERENCE_TNE = "preference_tne";
	public static final String PREFERENCE_ROT = "preference_rot";
	public static final String PREFERENCE_IMG = "preference_img";
	public static final String PREFERENCE_BIT = "preference_bit";
	public static final String PREFERENCE_FLT = "preference_flt";
	public static final String PREFERENCE_FNT = "preference_fnt";
	public static final String KEY_RATE = "rateKey";
	public static final String KEY_MAIL = "mailKey";
	public static final String KEY_APP = "appKey";
	public static final String KEY_WEB = "webKey";
	public static final String KEY_BACKGROUND = "background";
	public static final String KEY_BACKGROUND2 = "background2";

	/**
	 * Resets the seeding count, records the system wallpaper's intrinsic size and reads the
	 * display size. It also makes sure an integer "userbak" exists in the PREFERENCE_BAK store
	 * before any engine reads it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		newcreate = 1;
		CubeWallpaper2.flakeCount = 0;

		// Set System Background for later
		final WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(CubeWallpaper2.this);
		// systemX and systemY keep the intrinsic size of the current system wallpaper drawable.
		final Drawable drawable = wallpaperManager.getFastDrawable();
		systemX = drawable.getIntrinsicWidth();
		systemY = drawable.getIntrinsicHeight();

		// Get current size
		try {
			// The finally block runs whether or not the metrics lookup succeeds, so the size that
			// remains is the one from Display.getWidth and getHeight.
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(metrics);
			globalCanvasSize.x = metrics.widthPixels;
			globalCanvasSize.y = metrics.heightPixels;
		} finally {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			globalCanvasSize.x = display.getWidth();
			globalCanvasSize.y = display.getHeight();
		}

		// initialize preferences
		// check preference for background and amount to start with
		mPrefs = getSharedPreferences(PREFERENCE_BAK, MODE_PRIVATE);
		// Writes the stored value back, so from the first run on the key exists, with a default of
		// 0.
		SharedPreferences.Editor mEditor = mPrefs.edit();
		try {
			userbak = mPrefs.getInt("userbak", 0);
			mEditor.putInt("userbak", mPrefs.getInt("userbak", userbak));
			mEditor.commit();
		} catch (ClassCastException e) {
			// A value of another type stored under "userbak" makes getInt throw
			// ClassCastException. The key is then overwritten with integer 0 so later reads
			// succeed.
			userbak = 0;
			mEditor.putInt("userbak", 0);
			mEditor.commit();
		}
	}

	/**
	 * Re-reads the display size the same way onCreate does; the values from the finally block are
	 * the ones kept.
	 */
	protected void onResume() {
		// Get current size
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(metrics);
			globalCanvasSize.x = metrics.widthPixels;
			globalCanvasSize.y = metrics.heightPixels;
		} finally {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			globalCanvasSize.x = display.getWidth();
			globalCanvasSize.y = display.getHeight();
		}
	}

	protected void onStop() {
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Each call builds a new engine. All engines share this service's instance fields and its
	 * static fields, so settings, cache and graphic lists are common to every one of them.
	 */
	@Override
	public Engine onCreateEngine() {
		return new CubeEngine();
	}

	/**
	 * One wallpaper instance. It listens to the SHARED_PREFS_NAME store, rebuilds background and
	 * border on surface and visibility changes, runs the frame loop through mHandler and handles
	 * touches.
	 */
	class CubeEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		/**
		 * True from a visible callback until the next hidden or surface-destroyed callback.
		 * drawFrame reposts itself only while it is true.
		 */
		private boolean mVisible;
		/**
		 * Bound to the looper of the thread that builds the engine. drawFrame posts mDrawCube with
		 * no delay, so frames follow one another as fast as that thread runs them.
		 */
		private final Handler mHandler = new Handler();
		public int exValue;
		private float graphicscale;
		private Point newgraphicsize;
		/**
		 * Enables sparkleBitmap in drawCube; loaded from "preference_spk", with a default of true.
		 */
		private boolean sparkState;
		private final Runnable mDrawCube = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		/**
		 * Hides the service field of the same name. Engine code reads this one, which holds the
		 * text colour from "color1".
		 */
		public int colorChoice = -1;
		/**
		 * Fill colour behind the user picture, loaded from "colorBAK".
		 */
		public int colorChoice2 = Color.BLACK;

		public Bitmap tempGraphic;
		Resources res = getResources();
		/**
		 * The xPixelOffset from the previous onOffsetsChanged call, used to work out how far the
		 * pages moved.
		 */
		private int oldScreen;
		/**
		 * Frame counter for the demo overlay. It runs from 1 to 799 and then starts over.
		 */
		public int demoVal = 1;
		int reverseFlower = 0;

		// Fonts
		Typeface userFont1 = Typeface.createFromAsset(getAssets(),
				"argentine.ttf");
		/**
		 * Loaded once per engine from the assets. drawCube picks one of the six for the text
		 * graphic by selectedFont.
		 */
		Typeface userFont2 = Typeface.createFromAsset(getAssets(),
				"ayuma2k.ttf");
		Typeface userFont3 = Typeface.createFromAsset(getAssets(), "bats.ttf");
		Typeface userFont4 = Typeface.createFromAsset(getAssets(),
				"halloween.ttf");
		Typeface userFont5 = Typeface.createFromAsset(getAssets(),
				"mephisto.ttf");
		Typeface userFont6 = Typeface.createFromAsset(getAssets(),
				"gruntreaper.ttf");

		/**
		 * Order matters here. Settings are loaded first so the heart flags and flakenum are known,
		 * then the cache is filled for those flags, and only then are graphics created from cache
		 * entries.
		 */
		CubeEngine() {
			// check user preferences
			SharedPreferences mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			// Later changes to the store arrive through onSharedPreferenceChanged on this engine.
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// Passing null loads every setting at once, because the handler ignores the key name.
			this.onSharedPreferenceChanged(mPrefs, null);

			// Rebuilds the cache from the flags now set, so each enabled slot's bitmap is present
			// for the seeding loop below.
			CubeWallpaper2.this._bitmapCache.clear();
			fillBitmapCache();

			// Initialize Zone
			while (CubeWallpaper2.flakeCount < flakenum) {
				// Each pass walks the slots in order and adds one graphic per enabled slot until
				// flakeCount reaches flakenum. With the default flags (heart1, 3, 4, 5, 7, 11, 14
				// and 18 on, text slots off) and flakenum 20, the passes add 8, 8 and 4. If no
				// image slot is on, heart1 is forced on, so each pass adds at least one and the
				// loop ends.
				if (heart1 == false && heart2 == false && heart3 == false
						&& heart4 == false && heart5 == false && heart7 == false
						&& heart8 == false && heart9 == false
						&& heart10 == false && heart11 == false
						&& heart12 == false && heart13 == false
						&& heart14 == false && heart15 == false
						&& heart16 == false && heart17 == false
						&& heart18 == false) {

					heart1 = true;
				}
				// heartVal tells initializeNewGraphicOne which cached bitmap and type tag to use.
				// Each add is guarded by flakeCount, so a pass stops part-way once flakenum is
				// reached.
				if (CubeWallpaper2.flakeCount < flakenum && heart1) {
					heartVal = 0;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart2) {
					heartVal = 1;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart3) {
					heartVal = 2;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart4) {
					heartVal = 3;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart5) {
					heartVal = 4;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				// Slot 5 is the text graphic, enabled by textVis rather than by a heart flag.
				if (CubeWallpaper2.flakeCount < flakenum && textVis) {
					heartVal = 5;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart7) {
					heartVal = 6;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart8) {
					heartVal = 7;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart9) {
					heartVal = 8;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart10) {
					heartVal = 9;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart11) {
					heartVal = 10;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart12) {
					heartVal = 11;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart13) {
					heartVal = 12;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart14) {
					heartVal = 13;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart15) {
					heartVal = 14;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart16) {
					heartVal = 15;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart17) {
					heartVal = 16;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				if (CubeWallpaper2.flakeCount < flakenum && heart18) {
					heartVal = 17;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
				// Slot 18 is the glyph-string graphic, enabled by textVbt.
				if (CubeWallpaper2.flakeCount < flakenum && textVbt) {
					heartVal = 18;
					initializeNewGraphicOne();
					CubeWallpaper2.flakeCount++;
				}
				if (CubeWallpaper2.flakeCount > flakenum) {
					CubeWallpaper2.flakeCount = flakenum + 2;
				}
			}
		}

		/**
		 * Decodes the graphics of the enabled slots. It also decodes the bitmaps needed whatever
		 * the settings: graphic6, the touch replacements graphic19 to graphic25, the pop and spark
		 * bitmaps and the demo. Callers clear the cache first, so disabled slots have no entry
		 * afterwards.
		 */
		private void fillBitmapCache() {
			// Requests a collection before decoding many bitmaps in a row.
			System.gc();

			// /Projectiles
			if (heart1)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic1,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic1));
			if (heart2)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic2,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic2));
			if (heart3)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic3,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic3));
			if (heart4)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic4,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic4));
			if (heart5)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic5,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic5));
			// Loaded unconditionally because slots 5 and 18, the two text slots, both build their
			// graphic from graphic6.
			CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic6,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.graphic6));
			if (heart7)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic7,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic7));
			if (heart8)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic8,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic8));
			if (heart9)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic9,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic9));
			if (heart10)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic10,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic10));
			if (heart11)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic11,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic11));
			if (heart12)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic12,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic12));
			if (heart13)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic13,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic13));
			if (heart14)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic14,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic14));
			if (heart15)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic15,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic15));
			if (heart16)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic16,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic16));
			if (heart17)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic17,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic17));
			if (heart18)
				CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic18,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.graphic18));
			// Replacement bitmaps that onTouchEvent picks at random for a touched graphic.
			CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic19,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.graphic19));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic20,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.graphic20));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic21,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.graphic21));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic22,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.graphic22));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic23,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.graphic23));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic24,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.graphic24));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.graphic25,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.graphic25));

			// Explosions
			CubeWallpaper2.this._bitmapCache.put(R.drawable.pop1,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.pop1));
			// Frames of the two sparkle cycles drawn by sparkleBitmap.
			CubeWallpaper2.this._bitmapCache.put(R.drawable.spark1,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.spark1));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.spark2,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.spark2));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.spark3,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.spark3));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.spark11,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.spark11));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.spark21,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.spark21));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.spark31,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.spark31));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.sparkbit,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.sparkbit));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.pop2,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.pop2));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.pop3,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.pop3));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.pop4,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.pop4));
			CubeWallpaper2.this._bitmapCache.put(R.drawable.pop5,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.pop5));
			// generateBackgroundGraphic scales this into Demo and fails when it is absent, so it
			// is loaded before any background is built.
			CubeWallpaper2.this._bitmapCache.put(R.drawable.demo, BitmapFactory
					.decodeResource(getResources(), R.drawable.demo));

			// The glyph sheet and Glyphs are built only when the glyph text slot is on. drawCube
			// uses glyphs only in that case too.
			if (textVbt) {
				CubeWallpaper2.this._bitmapCache.put(R.drawable.glyphs_green,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.glyphs_green));
				glyphs = new Glyphs(
						_bitmapCache.get(R.drawable.glyphs_green));
			}

		}

		/**
		 * Returns the drawable's own bitmap when it is a BitmapDrawable, so the result is null if
		 * that drawable holds none. Any other drawable is rendered once into a new ARGB_8888
		 * bitmap of its intrinsic size.
		 */
		public Bitmap drawableToBitmap(Drawable drawable) {
			Bitmap bitmap;

			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				// Bitmap.createBitmap throws for a width or height of zero or less, which is what
				// a drawable without an intrinsic size reports.
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			}
			return bitmap;
		}

		/**
		 * Ignores which key changed and reloads every setting from prefs, so any change rebuilds
		 * the graphics, the background choice and the cache. Most blocks catch a type mismatch,
		 * print it and keep the old value. The image selection blocks have no catch, so a mismatch
		 * there leaves the method early.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String prefName) {
			// Sparkle Settings
			mPrefs = getSharedPreferences(PREFERENCE_SPK, MODE_PRIVATE);
			// This editor belongs to the PREFERENCE_SPK store, and later blocks reuse it until the
			// user background block rebinds it. Reassigning mPrefs changes only which store the
			// code reads from.
			SharedPreferences.Editor mEditor = mPrefs.edit();
			try {
				boolean boolspk = prefs.getBoolean("preference_spk", true);
				mEditor.putBoolean("preference_spk", boolspk);
				mEditor.commit();
				sparkState = boolspk;
			} catch (Exception e) {
				System.out.println("Spark Selection Error");
			}

			// Text Visible
			mPrefs = getSharedPreferences(PREFERENCE_VIS, MODE_PRIVATE);
			try {
				boolean boolvis = prefs.getBoolean("preference_vis", false);
				mEditor.putBoolean("preference_vis", boolvis);
				mEditor.commit();
				textVis = boolvis;
				// colorChoice takes ColorPickerDialog.userColor here. The colour block further
				// down overwrites it from "color1".
				colorChoice = ColorPickerDialog.userColor;
			} catch (Exception e) {
				System.out.println("Vis Selection Error");
			}

			// Text Visible Bit
			mPrefs = getSharedPreferences(PREFERENCE_VBT, MODE_PRIVATE);
			try {
				boolean boolvbt = prefs.getBoolean("preference_vbt", false);
				mEditor.putBoolean("preference_vbt", boolvbt);
				mEditor.commit();
				textVbt = boolvbt;

			} catch (Exception e) {
				System.out.println("Vis Selection Error");
			}

			// Movement Zone
			mPrefs = getSharedPreferences(PREFERENCE_FLT, MODE_PRIVATE);
			try {
				boolean boolflt = prefs.getBoolean("preference_flt", true);
				mEditor.putBoolean("preference_flt", boolflt);
				mEditor.commit();
				floatVal = boolflt;
			} catch (Exception e) {
				System.out.println("Float Selection Error");
			}

			// Fireworks
			mPrefs = getSharedPreferences(PREFERENCE_FWK, MODE_PRIVATE);
			try {
				boolean boolfwk = prefs.getBoolean("preference_fwk", true);
				mEditor.putBoolean("preference_fwk", boolfwk);
				mEditor.commit();
				fireWorks = boolfwk;
			} catch (Exception e) {
				System.out.println("Pop Selection Error");
			}

			// Image Selection
			mPrefs = getSharedPreferences(PREFERENCE_ONE, MODE_PRIVATE);
			// There is no try here, so a non-boolean value under this key throws out of the method
			// before the remaining settings are read.
			boolean boolone = prefs.getBoolean("preference_one", true);
			mEditor.putBoolean("preference_one", boolone);
			mEditor.commit();
			heart1 = boolone;

			mPrefs = getSharedPreferences(PREFERENCE_TWO, MODE_PRIVATE);
			boolean booltwo = prefs.getBoolean("preference_two", false);
			mEditor.putBoolean("preference_two", booltwo);
			mEditor.commit();
			heart2 = booltwo;

			mPrefs = getSharedPreferences(PREFERENCE_THR, MODE_PRIVATE);
			boolean boolthr = prefs.getBoolean("preference_thr", true);
			mEditor.putBoolean("preference_thr", boolthr);
			mEditor.commit();
			heart3 = boolthr;

			mPrefs = getSharedPreferences(PREFERENCE_FOU, MODE_PRIVATE);
			boolean boolfou = prefs.getBoolean("preference_fou", true);
			mEditor.putBoolean("preference_fou", boolfou);
			mEditor.commit();
			heart4 = boolfou;

			mPrefs = getSharedPreferences(PREFERENCE_FIV, MODE_PRIVATE);
			boolean boolfiv = prefs.getBoolean("preference_fiv", true);
			mEditor.putBoolean("preference_fiv", boolfiv);
			mEditor.commit();
			heart5 = boolfiv;

			mPrefs = getSharedPreferences(PREFERENCE_SEV, MODE_PRIVATE);
			boolean boolsev = prefs.getBoolean("preference_sev", true);
			mEditor.putBoolean("preference_sev", boolsev);
			mEditor.commit();
			heart7 = boolsev;

			mPrefs = getSharedPreferences(PREFERENCE_EIG, MODE_PRIVATE);
			boolean booleig = prefs.getBoolean("preference_eig", false);
			mEditor.putBoolean("preference_eig", booleig);
			mEditor.commit();
			heart8 = booleig;

			mPrefs = getSharedPreferences(PREFERENCE_NIN, MODE_PRIVATE);
			boolean boolnin = prefs.getBoolean("preference_nin", false);
			mEditor.putBoolean("preference_nin", boolnin);
			mEditor.commit();
			heart9 = boolnin;

			mPrefs = getSharedPreferences(PREFERENCE_TEN, MODE_PRIVATE);
			boolean boolten = prefs.getBoolean("preference_ten", false);
			mEditor.putBoolean("preference_ten", boolten);
			mEditor.commit();
			heart10 = boolten;

			mPrefs = getSharedPreferences(PREFERENCE_ELE, MODE_PRIVATE);
			boolean boolele = prefs.getBoolean("preference_ele", true);
			mEditor.putBoolean("preference_ele", boolele);
			mEditor.commit();
			heart11 = boolele;

			mPrefs = getSharedPreferences(PREFERENCE_TWE, MODE_PRIVATE);
			boolean booltwe = prefs.getBoolean("preference_twe", false);
			mEditor.putBoolean("preference_twe", booltwe);
			mEditor.commit();
			heart12 = booltwe;

			mPrefs = getSharedPreferences(PREFERENCE_THT, MODE_PRIVATE);
			boolean booltht = prefs.getBoolean("preference_tht", false);
			mEditor.putBoolean("preference_tht", booltht);
			mEditor.commit();
			heart13 = booltht;

			mPrefs = getSharedPreferences(PREFERENCE_FOT, MODE_PRIVATE);
			boolean boolfot = prefs.getBoolean("preference_fot", true);
			mEditor.putBoolean("preference_fot", boolfot);
			mEditor.commit();
			heart14 = boolfot;

			mPrefs = getSharedPreferences(PREFERENCE_FIT, MODE_PRIVATE);
			boolean boolfit = prefs.getBoolean("preference_fit", false);
			mEditor.putBoolean("preference_fit", boolfit);
			mEditor.commit();
			heart15 = boolfit;

			mPrefs = getSharedPreferences(PREFERENCE_SIT, MODE_PRIVATE);
			boolean boolsit = prefs.getBoolean("preference_sit", false);
			mEditor.putBoolean("preference_sit", boolsit);
			mEditor.commit();
			heart16 = boolsit;

			mPrefs = getSharedPreferences(PREFERENCE_SET, MODE_PRIVATE);
			boolean boolset = prefs.getBoolean("preference_set", false);
			mEditor.putBoolean("preference_set", boolset);
			mEditor.commit();
			heart17 = boolset;

			mPrefs = getSharedPreferences(PREFERENCE_ETN, MODE_PRIVATE);
			boolean booletn = prefs.getBoolean("preference_etn", true);
			mEditor.putBoolean("preference_etn", booletn);
			mEditor.commit();
			heart18 = booletn;

			mPrefs = getSharedPreferences(PREFERENCE_NTN, MODE_PRIVATE);
			boolean boolntn = prefs.getBoolean("preference_ntn", false);
			mEditor.putBoolean("preference_ntn", boolntn);
			mEditor.commit();
			heart19 = boolntn;

			// The picks keep heartVal when no slot from the drawn one to 18 is on, and the cache
			// is refilled with the enabled slots only, so heartVal goes to the last slot that is
			// on. With none on it is 0, the slot the check below turns on.
			boolean[] slotsOn = { heart1, heart2, heart3, heart4, heart5, textVis, heart7,
					heart8, heart9, heart10, heart11, heart12, heart13, heart14, heart15,
					heart16, heart17, heart18, textVbt };
			heartVal = 18;
			while (heartVal > 0 && !slotsOn[heartVal]) {
				heartVal--;
			}

			// Value Selection
			mPrefs = getSharedPreferences(PREFERENCE_NUM, MODE_PRIVATE);
			// A quantity change restarts the population. The counters are reset, all drifting
			// graphics are removed and refreshFromPref adds one graphic at the edge. After that,
			// checkRefresh adds one per frame until the drawn count passes flakenum.
			try {
				int value = prefs.getInt("preference_num", 20);
				mEditor.putInt("preference_num", value);
				mEditor.commit();
				flakenum = value;
				flakeCount = 0;
				images = 0;
				_graphics.clear();
				refreshFromPref();
			} catch (Exception e) {
				System.out.println("Quantity Selection Error");
			}

			// Direction Selection
			mPrefs = getSharedPreferences(PREFERENCE_DIR, MODE_PRIVATE);
			try {
				// Only "up" (1) and "down" (0) change flakedir. The default string or any other
				// value keeps the current direction.
				String dirValue = prefs.getString("preference_dir",
						"direction_values");
				mEditor.putString("preference_dir", dirValue);
				mEditor.commit();
				if (dirValue.equals("up")) {
					flakedir = 1;
				} else if (dirValue.equals("down")) {
					flakedir = 0;
				}
			} catch (Exception e) {
				System.out.println("Direction Selection Error");
			}

			// Background Selection
			mPrefs = getSharedPreferences(PREFERENCE_BAK, MODE_PRIVATE);
			// Copies "userbak" from the PREFERENCE_BAK store into the editor's store, using the
			// current field as the default. userbak itself is not changed here.
			try {
				mEditor.putInt("userbak", mPrefs.getInt("userbak", userbak));
				mEditor.commit();
			} catch (Exception e) {
				System.out.println("Background Selection Error");
				System.out.println(e);
			}

			// User Background Selection
			mPrefs = getSharedPreferences(PREFERENCE_USR, MODE_PRIVATE);
			// With the user picture off, userbak is reloaded from the PREFERENCE_BAK store (0 when
			// missing). userbg becomes false only when the previous userbak was 10, the system
			// wallpaper.
			try {
				boolean boolusr = prefs.getBoolean("preference_usr", false);
				mEditor.putBoolean("preference_usr", boolusr);
				mEditor.commit();
				userBackground = boolusr;
				if (userBackground == false) {

					if (userbak != 10) {
						userbg = true;
						mPrefs = getSharedPreferences(PREFERENCE_BAK, MODE_PRIVATE);
						// When this branch runs, mEditor is rebound to the PREFERENCE_BAK store,
						// so the puts and commits in the blocks that follow go there.
						mEditor = mPrefs.edit();
						// check preference for background and amount to start
						// with
						try {
							// A ClassCastException leaves userbak as it was.
							userbak = mPrefs.getInt("userbak", 0);
						} catch (ClassCastException e) {
						}
					} else {
						userbg = false;
						mPrefs = getSharedPreferences(PREFERENCE_BAK, MODE_PRIVATE);
						mEditor = mPrefs.edit();
						try {
							userbak = mPrefs.getInt("userbak", 0);
						} catch (ClassCastException e) {
						}

					}

				}

			} catch (Exception e) {
				System.out.println("User Background Set Selection Error");
			}

			// User Background Selection
			mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			// With the user picture on, this loads the "background" path, decodes it near screen
			// size and stretches it to a square of the longer screen side. Without a path it falls
			// back to the system wallpaper drawable. The "background2" block below runs next under
			// the same condition, so when that key also holds a path, its picture replaces
			// background3.
			try {
				if (userBackground) {
					String selectedImagePath = prefs.getString("background",
							null);
					if (selectedImagePath == "background") {
						Uri selectedImageUri = Uri
								.parse("android.resource://com.ralrolio.lwp.halloweendiamondsfree/drawable/image1");
						InputStream is = getContentResolver().openInputStream(
								selectedImageUri);
						selectedImagePath = convertStreamToString(is);
					}
					mEditor.putString("background", selectedImagePath);

					CubeWallpaper2.userbak = 11;
					CubeWallpaper2.userbg = true;

					if (selectedImagePath != null) {
						background3 = null;
						System.gc();
						Drawable tempBit = new BitmapDrawable(
								decodeFile(selectedImagePath));
						try {
							Bitmap b = drawableToBitmap(tempBit);

							// The square's side is the longer screen side. A 480x800 portrait
							// screen gives an 800x800 bitmap, which drawCube draws shifted left by
							// 120. On a square screen neither branch runs and background3 stays
							// null.
							if (globalCanvasSize.x > globalCanvasSize.y) {
								background3 = Bitmap.createScaledBitmap(b,
										globalCanvasSize.x, globalCanvasSize.x,
										true);
							} else if (globalCanvasSize.y > globalCanvasSize.x) {
								background3 = Bitmap.createScaledBitmap(b,
										globalCanvasSize.y, globalCanvasSize.y,
										true);
							}
						} catch (OutOfMemoryError e) {
							// Running out of memory leaves background3 null. drawCube then draws
							// background2 or only the fill colour.
							System.gc();
						}

						CubeWallpaper2.userbak = 11;
						CubeWallpaper2.userbg = true;
						initialBackdrop = 0;
					} else {
						// No stored path: the system wallpaper drawable becomes background2.
						// initialBackdrop 1 tells onOffsetsChanged to span it across two screen
						// widths in portrait.
						System.gc();
						background2 = WallpaperManager.getInstance(
								CubeWallpaper2.this).getFastDrawable();
						// In landscape the bounds are the full canvas. In portrait they are left
						// for onOffsetsChanged to set.
						if (globalCanvasSize.x > globalCanvasSize.y) {
							background2.setBounds(0, 0, globalCanvasSize.x,
									globalCanvasSize.y);
						}

						CubeWallpaper2.userbak = 11;
						CubeWallpaper2.userbg = true;
						initialBackdrop = 1;
					}

				}

			} catch (Exception e) {
				System.out.println("User Background Selection Error");
			}

			// User Background Selection
			mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			// Same as the block above for the "background2" path, except the picture keeps its
			// aspect ratio so that one side equals the matching screen side.
			try {
				if (userBackground) {
					String selectedImagePath2 = prefs.getString("background2",
							null);

					if (selectedImagePath2 == "background2") {
						Uri selectedImageUri = Uri
								.parse("android.resource://com.ralrolio.lwp.halloweendiamondsfree/drawable/image1");
						InputStream is = getContentResolver().openInputStream(
								selectedImageUri);
						selectedImagePath2 = convertStreamToString(is);
					}
					mEditor.putString("background2", selectedImagePath2);

					CubeWallpaper2.userbak = 11;
					CubeWallpaper2.userbg = true;

					if (selectedImagePath2 != null) {
						background3 = null;
						System.gc();
						Drawable tempBit = new BitmapDrawable(
								decodeFile(selectedImagePath2));
						try {
							Bitmap b = drawableToBitmap(tempBit);
							int tempX = b.getWidth();
							int tempY = b.getHeight();
							if (globalCanvasSize.x > globalCanvasSize.y) {
								// Fit: percent is the screen height over the picture height, and
								// the picture width is scaled by it. An 800x480 screen with a
								// 1000x600 picture gives 0.8, so 800x480. The portrait branch
								// mirrors this: 480x800 with 600x1000 gives 480x800.
								double percent = (double) globalCanvasSize.y
										/ tempY;
								background3 = Bitmap.createScaledBitmap(
										b,
										(int) (tempX * percent),
										globalCanvasSize.y, true);
							} else if (globalCanvasSize.y > globalCanvasSize.x) {
								double percent = (double) globalCanvasSize.x
										/ tempX;
								background3 = Bitmap.createScaledBitmap(
										b,
										globalCanvasSize.x,
										(int) (tempY * percent),
										true);
							}
						} catch (OutOfMemoryError e) {
							System.gc();
						}

						CubeWallpaper2.userbak = 11;
						CubeWallpaper2.userbg = true;
						initialBackdrop = 0;
					} else {
						System.gc();
						background2 = WallpaperManager.getInstance(
								CubeWallpaper2.this).getFastDrawable();
						if (globalCanvasSize.x > globalCanvasSize.y) {
							background2.setBounds(0, 0, globalCanvasSize.x,
									globalCanvasSize.y);
						}

						CubeWallpaper2.userbak = 11;
						CubeWallpaper2.userbg = true;
						initialBackdrop = 1;
					}
				}

			} catch (Exception e) {
				System.out.println("User Background Selection Error");
			}

			// Text Selection
			mPrefs = getSharedPreferences(PREFERENCE_TXT, MODE_PRIVATE);
			// usertext is drawn beside the slot 5 graphic. usertext2, read in the next block, is
			// the string glyphs draws for slot 18.
			try {
				String userText = prefs.getString("preference_txt", "Boo!");
				mEditor.putString("preference_txt", userText);
				mEditor.commit();
				usertext = userText;
				textset = true;
			} catch (Exception e) {
				System.out.println("Text Selection Error");
			}

			mPrefs = getSharedPreferences(PREFERENCE_TBT, MODE_PRIVATE);
			try {
				String userTbt = prefs.getString("preference_tbt", "Fly!");
				mEditor.putString("preference_tbt", userTbt);
				mEditor.commit();
				usertext2 = userTbt;
				textset = true;
			} catch (Exception e) {
				System.out.println("Text Selection Error");
			}

			// Color Selection
			mPrefs = getSharedPreferences(PREFERENCE_CLR, MODE_PRIVATE);
			try {
				// "color1" sets the text paint colour. The "userColor" value stored alongside
				// comes from the colour picker's static field, not from the value just read.
				colorChoice = prefs.getInt("color1", Color.WHITE);
				mEditor.putInt("preference_clr", colorChoice);
				mEditor.putInt("userColor", ColorPickerDialog.userColor);
				mEditor.commit();
			} catch (Exception e) {
				System.out.println("Color Selection Error");
			}

			// Background Color Selection
			mPrefs = getSharedPreferences(PREFERENCE_BCR, MODE_PRIVATE);
			try {
				// Read from "colorBAK" and stored under "preference_bcr" in the editor's store.
				// drawCube fills with it behind the user picture.
				colorChoice2 = prefs.getInt("colorBAK", Color.BLACK);
				mEditor.putInt("preference_bcr", colorChoice2);
				mEditor.putInt("userColor", ColorPickerDialog.userColor);
				mEditor.commit();
			} catch (Exception e) {
				System.out.println("Background Color Selection Error");
			}

			// Size Selection
			mPrefs = getSharedPreferences(PREFERENCE_SZE, MODE_PRIVATE);
			try {
				// Text size in pixels passed to Paint.setTextSize. The field's initial 45 is
				// replaced by this value, or by 40 when the key is missing.
				int value = prefs.getInt("preference_sze", 40);
				mEditor.putInt("preference_sze", value);
				mEditor.commit();
				textsize = value;
			} catch (Exception e) {
				System.out.println("Text Size Selection Error");
			}

			// Border
			mPrefs = getSharedPreferences(PREFERENCE_BRD, MODE_PRIVATE);
			try {
				boolean boolbrd = prefs.getBoolean("preference_brd", true);
				mEditor.putBoolean("preference_brd", boolbrd);
				mEditor.commit();
				BorderVis = boolbrd;
			} catch (Exception e) {
				System.out.println("Border Selection Error");
			}

			mPrefs = getSharedPreferences(PREFERENCE_BOR, MODE_PRIVATE);
			try {
				// Writes "userborder" through, with a default of 1, and rebuilds the border.
				// generateBorder reads the userborder field.
				mEditor.putInt("userborder",
						prefs.getInt("userborder", 1));
				mEditor.commit();
				generateBorder();
			} catch (Exception e) {
				System.out.println("Border Error");
			}

			// Speed Selection
			mPrefs = getSharedPreferences(PREFERENCE_SPE, MODE_PRIVATE);
			try {
				int value = prefs.getInt("preference_spe", 3);
				mEditor.putInt("preference_spe", value);
				mEditor.commit();
				speedVal = value;
			} catch (Exception e) {
				System.out.println("Speed Selection Error");
			}

			// Font Selection
			mPrefs = getSharedPreferences(PREFERENCE_FNT, MODE_PRIVATE);
			try {
				// Only the strings "1" to "6" change selectedFont, to 0 to 5. The default
				// "font_values" or any other string keeps the current font.
				String fontValue = prefs.getString("preference_fnt",
						"font_values");
				mEditor.putString("preference_fnt", fontValue);
				mEditor.commit();
				if (fontValue.equals("1")) {
					selectedFont = 0;
				} else if (fontValue.equals("2")) {
					selectedFont = 1;
				} else if (fontValue.equals("3")) {
					selectedFont = 2;
				} else if (fontValue.equals("4")) {
					selectedFont = 3;
				} else if (fontValue.equals("5")) {
					selectedFont = 4;
				} else if (fontValue.equals("6")) {
					selectedFont = 5;
				}
			} catch (Exception e) {
				System.out.println("Font Selection Error");
			}

			// No Image Selected
			if (heart1 == false && heart2 == false && heart3 == false
					&& heart4 == false && heart5 == false && heart7 == false
					&& heart8 == false && heart9 == false && heart10 == false
					&& heart11 == false && heart12 == false && heart13 == false
					&& heart14 == false && heart15 == false && heart16 == false
					&& heart17 == false && heart18 == false) {
				// All heart flags are final at this point. Forcing heart1 before the cache refill
				// below makes sure graphic1 is decoded, so a new graphic has a bitmap. The toast
				// tells the user why the selection changed.
				heart1 = true;
				Context context = getApplicationContext();
				CharSequence text = "You must select at least one Image or turn off floating images. Selection set to default image: Object 1";
				int duration = Toast.LENGTH_LONG;
				Toast.makeText(context, text, duration).show();
			}

			// Rebuilt last so the cache matches the final flags. An exception is printed and
			// leaves the cache holding whatever was decoded before it.
			try {
				CubeWallpaper2.this._bitmapCache.clear();
				fillBitmapCache();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Joins the lines with their terminators dropped, so a stream holding "a", a newline and
		 * "b" yields "ab". The caller's stream is closed once reading finishes.
		 */
		public String convertStreamToString(InputStream is) throws Exception {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			return sb.toString();
		}

		/**
		 * Decodes the picture file at path in two passes: the first reads only the size, the
		 * second decodes with a sample size derived from it. Returns null when the file cannot be
		 * opened or read, or when memory runs out.
		 */
		private Bitmap decodeFile(String path) {
			System.gc();
			Bitmap b = null;
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				o.inJustDecodeBounds = true;
				FileInputStream fis = new FileInputStream(path);
				BitmapFactory.decodeStream(fis, null, o);
				fis.close();

				// Divides the shorter picture side by the matching screen side. A 3000x2000
				// picture on a 480x800 screen gives 2000/800 = 2.5, rounded to 3. BitmapFactory
				// treats values of 1 or less as 1 and rounds other values down to a power of two,
				// so 3 samples by 2.
				int scale = 1;
				if (o.outWidth > o.outHeight) {
					scale = Math.round((float) o.outHeight / globalCanvasSize.y);
				} else {
					scale = Math.round((float) o.outWidth / globalCanvasSize.x);
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				// The second pass opens the file again, because the first stream was read and
				// closed by the bounds pass.
				o2.inSampleSize = scale;
				FileInputStream fis2 = new FileInputStream(path);
				o2.inJustDecodeBounds = false;
				try {
					b = BitmapFactory.decodeStream(fis2, null, o2);
				} finally {
					fis2.close();
				}
			} catch (OutOfMemoryError e) {
				System.gc();
			} catch (IOException e) {
			}
			return b;
		}

		/**
		 * Reloads the user picture into background3 from the SHARED_PREFS_NAME store, in the way
		 * cropValue selects and with the same scaling as onSharedPreferenceChanged. It falls back
		 * to the system wallpaper drawable when no path is stored. background2 is cleared first,
		 * so after a successful decode drawCube has only background3 to draw.
		 */
		public void refreshUserBackground() throws Exception {
			System.gc();

			if (cropValue == 1) {
				mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
				String selectedImagePath = mPrefs.getString("background", null);
				background2 = null;
				if (selectedImagePath == "background") {
					Uri selectedImageUri = Uri
							.parse("android.resource://com.ralrolio.lwp.halloweendiamondsfree/drawable/image1");
					InputStream is = getContentResolver().openInputStream(selectedImageUri);
					convertStreamToString(is);
				} else if (selectedImagePath != null) {
					background3 = null;
					Drawable tempBit = new BitmapDrawable(
							decodeFile(selectedImagePath));
					try {
						Bitmap b = drawableToBitmap(tempBit);

						if (globalCanvasSize.x > globalCanvasSize.y) {
							background3 = Bitmap.createScaledBitmap(b,
									globalCanvasSize.x, globalCanvasSize.x,
									true);
						} else if (globalCanvasSize.y > globalCanvasSize.x) {
							background3 = Bitmap.createScaledBitmap(b,
									globalCanvasSize.y, globalCanvasSize.y,
									true);
						}
					} catch (OutOfMemoryError e) {
						System.gc();
					}

					initialBackdrop = 0;
				} else {
					background2 = WallpaperManager.getInstance(
							CubeWallpaper2.this).getFastDrawable();
					if (globalCanvasSize.x > globalCanvasSize.y) {
						background2.setBounds(0, 0, globalCanvasSize.x,
								globalCanvasSize.y);
					}

					CubeWallpaper2.userbak = 11;
					CubeWallpaper2.userbg = true;
					initialBackdrop = 1;

				}
			} else if (cropValue == 0) {
				mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
				String selectedImagePath = mPrefs.getString("background2", null);
				background2 = null;
				if (selectedImagePath == "background2") {
					Uri selectedImageUri = Uri
							.parse("android.resource://com.ralrolio.lwp.halloweendiamondsfree/drawable/image1");
					InputStream is = getContentResolver().openInputStream(selectedImageUri);
					convertStreamToString(is);
				} else if (selectedImagePath != null) {
					background3 = null;
					Drawable tempBit = new BitmapDrawable(
							decodeFile(selectedImagePath));
					try {
						Bitmap b = drawableToBitmap(tempBit);
						int tempX = b.getWidth();
						int tempY = b.getHeight();
						if (globalCanvasSize.x > globalCanvasSize.y) {
							double percent = (double) globalCanvasSize.y
									/ tempY;
							background3 = Bitmap.createScaledBitmap(b,
									(int) (tempX * percent),
									globalCanvasSize.y, true);
						} else if (globalCanvasSize.y > globalCanvasSize.x) {
							double percent = (double) globalCanvasSize.x
									/ tempX;
							background3 = Bitmap.createScaledBitmap(
									b,
									globalCanvasSize.x,
									(int) (tempY * percent),
									true);
						}
					} catch (OutOfMemoryError e) {
						System.gc();
					}
					initialBackdrop = 0;
				} else {
					background2 = WallpaperManager.getInstance(
							CubeWallpaper2.this).getFastDrawable();
					if (globalCanvasSize.x > globalCanvasSize.y) {
						background2.setBounds(0, 0, globalCanvasSize.x,
								globalCanvasSize.y);
					}

					CubeWallpaper2.userbak = 11;
					CubeWallpaper2.userbg = true;
					initialBackdrop = 1;

				}

			}

		}

		// Primary Zone
		public void initializeNewGraphicOne() {

			// Creates one graphic for the slot in heartVal. It scales the graphic to a random 50%
			// to 95% of its bitmap, places it at a random spot over the whole canvas height, gives
			// it a random speed and appends it to _graphics. The seeding loop uses this method;
			// replacements use initializeReplaceGraphicOne, which starts at an edge instead. The
			// slot's bitmap must be in the cache.
			Random r = new Random();

			Graphic graphic;

			switch (heartVal) {
			case 0:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic1));
				graphic.setType("image1");
				break;
			case 1:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic2));
				graphic.setType("image2");
				break;
			case 2:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic3));
				graphic.setType("image3");
				break;
			case 3:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic4));
				graphic.setType("image4");
				break;
			case 4:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic5));
				graphic.setType("image5");
				break;
			case 5:
				// Slot 5 takes graphic6 and the "image6" tag. drawCube uses that tag to draw text
				// beside the bitmap when textVis is on.
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic6));
				graphic.setType("image6");
				break;
			case 6:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic7));
				graphic.setType("image7");
				break;
			case 7:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic8));
				graphic.setType("image8");
				break;
			case 8:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic9));
				graphic.setType("image9");
				break;
			case 9:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic10));
				graphic.setType("image10");
				break;
			case 10:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic11));
				graphic.setType("image11");
				break;
			case 11:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic12));
				graphic.setType("image12");
				break;
			case 12:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic13));
				graphic.setType("image13");
				break;
			case 13:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic14));
				graphic.setType("image14");
				break;
			case 14:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic15));
				graphic.setType("image15");
				break;
			case 15:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic16));
				graphic.setType("image16");
				break;
			case 16:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic17));
				graphic.setType("image17");
				break;
			case 17:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic18));
				graphic.setType("image18");
				break;
			case 18:
				// Slot 18 also uses graphic6, but the "image19" tag makes drawCube draw usertext2
				// with glyphs instead of the bitmap.
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic6));
				graphic.setType("image19");
				break;
			default:
				// Reached only when heartVal is outside 0 to 18.
				throw new RuntimeException("ImageValue outside range: 3");
			}

			// CHANGE SIZE
			float scale = (r.nextFloat() * .45f) + .5f;
			// graphicscale and newgraphicsize keep the last scale used. For example, a 100x80
			// bitmap with scale 0.7 gives 70x56.
			graphicscale = scale;
			newgraphicsize = new Point((int) (graphic.getWidth() * scale),
					(int) (graphic.getHeight() * scale));

			int nWidth = newgraphicsize.x;
			int nHeight = newgraphicsize.y;
			Bitmap originalImage = graphic.getBitmap();
			// The scaled copy replaces the graphic's bitmap, so the cached original is left
			// unchanged for later graphics.
			Bitmap resizeImage = Bitmap.createScaledBitmap(originalImage,
					nWidth, nHeight, true);
			graphic.setBitmap(resizeImage);

			// Set Random Location
			int x = r.nextInt(globalCanvasSize.x
					+ (2 * graphic.getWidth()));
			// x is uniform over the canvas plus one width beyond each side. Canvas 480 and width
			// 70 give nextInt(620) minus 70, so -70 to 549.
			x = x - graphic.getWidth();
			graphic.getCoordinates().setX(x);

			// Edge start for the direction. flakedir 0 puts the top one height above the canvas,
			// since y - (h + y) = -h; flakedir 1 puts it at the bottom edge.
			float y = globalCanvasSize.y;
			switch (flakedir) {
			case 0:
				int graphicHeight = graphic.getHeight();
				y = y - (graphicHeight + y);
				graphic.getCoordinates().setY(y);
				break;
			case 1:
				graphic.getCoordinates().setY(y);
				break;
			}

			// For seeded graphics the edge start is replaced by a random y from one height above
			// the top to one height below the bottom edge. Canvas 800 and height 56 give
			// nextInt(912) minus 56, so -56 to 855. The screen therefore starts filled.
			int yInitialRange = (globalCanvasSize.y + graphic.getHeight() * 2);
			int yInitial = r.nextInt(yInitialRange);
			yInitial = yInitial - graphic.getHeight();
			graphic.getCoordinates().setY(yInitial);

			// Horizontal speed is -2, -1, 0 or 1. Vertical speed is from 3 up to 6, and
			// updatePhysics applies its sign from flakedir.
			float speedX = r.nextInt(4) - 2;

			_currentGraphic = graphic;
			_currentGraphic.getSpeed().setX(speedX);
			_currentGraphic.getSpeed().setY((r.nextFloat() * 3f) + 3f);

			_graphics.add(_currentGraphic);

			_currentGraphic = null;
		}

		/**
		 * Creates a replacement graphic for the slot in heartVal the same way as
		 * initializeNewGraphicOne, but leaves it at the edge where drifting graphics enter: one
		 * height above the top for flakedir 0, at the bottom edge for flakedir 1. Any other
		 * flakedir keeps the bottom edge.
		 */
		public void initializeReplaceGraphicOne() {
			Random r = new Random();

			Graphic graphic;
			switch (heartVal) {
			case 0:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic1));
				graphic.setType("image1");
				break;
			case 1:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic2));
				graphic.setType("image2");
				break;
			case 2:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic3));
				graphic.setType("image3");
				break;
			case 3:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic4));
				graphic.setType("image4");
				break;
			case 4:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic5));
				graphic.setType("image5");
				break;
			case 5:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic6));
				graphic.setType("image6");
				break;
			case 6:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic7));
				graphic.setType("image7");
				break;
			case 7:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic8));
				graphic.setType("image8");
				break;
			case 8:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic9));
				graphic.setType("image9");
				break;
			case 9:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic10));
				graphic.setType("image10");
				break;
			case 10:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic11));
				graphic.setType("image11");
				break;
			case 11:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic12));
				graphic.setType("image12");
				break;
			case 12:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic13));
				graphic.setType("image13");
				break;
			case 13:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic14));
				graphic.setType("image14");
				break;
			case 14:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic15));
				graphic.setType("image15");
				break;
			case 15:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic16));
				graphic.setType("image16");
				break;
			case 16:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic17));
				graphic.setType("image17");
				break;
			case 17:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic18));
				graphic.setType("image18");
				break;
			case 18:
				graphic = new Graphic(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.graphic6));
				graphic.setType("image19");
				break;
			default:
				throw new RuntimeException("ImageValue outside range: 3");
			}

			// CHANGE SIZE
			float scale = (r.nextFloat() * .45f) + .5f;
			graphicscale = scale;
			newgraphicsize = new Point((int) (graphic.getWidth() * scale),
					(int) (graphic.getHeight() * scale));

			int nWidth = newgraphicsize.x;
			int nHeight = newgraphicsize.y;
			Bitmap originalImage = graphic.getBitmap();
			Bitmap resizeImage = Bitmap.createScaledBitmap(originalImage,
					nWidth, nHeight, true);
			graphic.setBitmap(resizeImage);

			// Set Random Location
			int x = r.nextInt(globalCanvasSize.x
					+ (2 * graphic.getWidth()));
			x = x - graphic.getWidth();
			graphic.getCoordinates().setX(x);

			// Only the edge start is used here, unlike seeding, so replacements enter from outside
			// the canvas.
			float y = globalCanvasSize.y;

			switch (flakedir) {
			case 0:
				int graphicHeight = graphic.getHeight();
				y = y - (graphicHeight + y);
				graphic.getCoordinates().setY(y);
				break;
			case 1:
				graphic.getCoordinates().setY(y);
				break;
			}

			float speedX = r.nextInt(4) - 2;

			_currentGraphic = graphic;
			_currentGraphic.getSpeed().setX(speedX);
			_currentGraphic.getSpeed().setY((r.nextFloat() * 3f) + 3f);

			_graphics.add(_currentGraphic);

			_currentGraphic = null;
		}

		/**
		 * Scales the cached demo bitmap into Demo, re-reads the display size and builds the
		 * background for userbak. That is a bundled image stretched to the canvas for 0 to 9, the
		 * system wallpaper drawable for 10, or the user picture for 11. includedBitmap and
		 * background2 are cleared first, so a failed build leaves them null. A
		 * NullPointerException inside the switch is printed instead of thrown.
		 */
		private void generateBackgroundGraphic() throws Exception {
			Bitmap originalDemo = _bitmapCache.get(R.drawable.demo);
			// Demo is half the canvas wide but keeps the source height. A missing cache entry
			// makes getHeight throw before anything else is built, and the caller prints the
			// exception.
			int DemoX = globalCanvasSize.x / 2;
			int DemoY = originalDemo.getHeight();
			Demo = Bitmap.createScaledBitmap(
					_bitmapCache.get(R.drawable.demo), DemoX, DemoY, true);
			System.gc();

			includedBitmap = null;
			background2 = null;
			try {
				DisplayMetrics metrics = new DisplayMetrics();
				((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getMetrics(metrics);
				globalCanvasSize.x = metrics.widthPixels;
				globalCanvasSize.y = metrics.heightPixels;
			} finally {
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				globalCanvasSize.x = display.getWidth();
				globalCanvasSize.y = display.getHeight();
				System.out.println("Gen Background Graphic");
			}

			try {
				// Only cases 0 to 11 build anything. For other userbak values includedBitmap and
				// background2 stay null.
				switch (userbak) {
				case 0:
					// Decoded near screen size, then stretched to exactly the canvas size, so the
					// aspect ratio is not kept. The intermediate bitmap is recycled once the
					// scaled copy exists; at the canvas size it is itself the result and is kept.
					Bitmap included = decodeSampledBitmapFromResource(res,
							R.drawable.image1, globalCanvasSize.x,
							globalCanvasSize.y);
					try {
						includedBitmap = Bitmap
								.createScaledBitmap(included,
										globalCanvasSize.x,
										globalCanvasSize.y, true);
					} catch (OutOfMemoryError e) {
						System.gc();
					}
					if (includedBitmap != included)
						included.recycle();
					break;
				case 1:
					Bitmap included1 = decodeSampledBitmapFromResource(res,
							R.drawable.image2, globalCanvasSize.x,
							globalCanvasSize.y);
					try {
						includedBitmap = Bitmap
								.createScaledBitmap(included1,
										globalCanvasSize.x,
										globalCanvasSize.y, true);
					} catch (OutOfMemoryError e) {
						System.gc();
					}

					if (includedBitmap != included1)
						included1.recycle();
					break;
				case 2:
					Bitmap included2 = decodeSampledBitmapFromResource(res,
							R.drawable.image3, globalCanvasSize.x,
							globalCanvasSize.y);
					try {
						includedBitmap = Bitmap
								.createScaledBitmap(included2,
										globalCanvasSize.x,
										globalCanvasSize.y, true);
					} catch (OutOfMemoryError e) {
						System.gc();
					}

					if (includedBitmap != included2)
						included2.recycle();
					break;
				case 3:
					Bitmap included3 = decodeSampledBitmapFromResource(res,
							R.drawable.image4, globalCanvasSize.x,
							globalCanvasSize.y);
					try {
						includedBitmap = Bitmap
								.createScaledBitmap(included3,
										globalCanvasSize.x,
										globalCanvasSize.y, true);
					} catch (OutOfMemoryError e) {
						System.gc();
					}

					if (includedBitmap != included3)
						included3.recycle();
					break;
				case 4:
					Bitmap included4 = decodeSampledBitmapFromResource(res,
							R.drawable.image5, globalCanvasSize.x,
							globalCanvasSize.y);
					try {
						includedBitmap = Bitmap
								.createScaledBitmap(included4,
										globalCanvasSize.x,
										globalCanvasSize.y, true);
					} catch (OutOfMemoryError e) {
						System.gc();
					}

					if (includedBitmap != included4)
						included4.recycle();
					break;
				case 5:
					Bitmap included5 = decodeSampledBitmapFromResource(res,
							R.drawable.image6, globalCanvasSize.x,
							globalCanvasSize.y);
					try {
						includedBitmap = Bitmap
								.createScaledBitmap(included5,
										globalCanvasSize.x,
										globalCanvasSize.y, true);
					} catch (OutOfMemoryError e) {
						System.gc();
					}

					if (includedBitmap != included5)
						included5.recycle();
					break;
				case 6:
					Bitmap included6 = decodeSampledBitmapFromResource(res,
							R.drawable.image7, globalCanvasSize.x,
							globalCanvasSize.y);
					try {
						includedBitmap = Bitmap
								.createScaledBitmap(included6,
										globalCanvasSize.x,
										globalCanvasSize.y, true);
					} catch (OutOfMemoryError e) {
						System.gc();
					}

					if (includedBitmap != included6)
						included6.recycle();
					break;
				case 7:
					Bitmap included7 = decodeSampledBitmapFromResource(res,
							R.drawable.image8, globalCanvasSize.x,
							globalCanvasSize.y);
					try {
						includedBitmap = Bitmap
								.createScaledBitmap(included7,
										globalCanvasSize.x,
										globalCanvasSize.y, true);
					} catch (OutOfMemoryError e) {
						System.gc();
					}

					if (includedBitmap != included7)
						included7.recycle();
					break;
				case 8:
					Bitmap included8 = decodeSampledBitmapFromResource(res,
							R.drawable.image9, globalCanvasSize.x,
							globalCanvasSize.y);
					try {
						includedBitmap = Bitmap
								.createScaledBitmap(included8,
										globalCanvasSize.x,
										globalCanvasSize.y, true);
					} catch (OutOfMemoryError e) {
						System.gc();
					}

					if (includedBitmap != included8)
						included8.recycle();
					break;
				case 9:
					Bitmap included9 = decodeSampledBitmapFromResource(res,
							R.drawable.image10, globalCanvasSize.x,
							globalCanvasSize.y);
					try {
						includedBitmap = Bitmap
								.createScaledBitmap(included9,
										globalCanvasSize.x,
										globalCanvasSize.y, true);
					} catch (OutOfMemoryError e) {
						System.gc();
					}

					if (includedBitmap != included9)
						included9.recycle();
					break;
				// System wallpaper: sets background2, userbak 10 and userbg false, and turns the
				// user picture flag off, so drawCube takes its system wallpaper path.
				case 10:
					int tempx = globalCanvasSize.x;
					int tempy = globalCanvasSize.y;
					background2 = WallpaperManager.getInstance(
							CubeWallpaper2.this).getFastDrawable();
					if (globalCanvasSize.x > globalCanvasSize.y) {
						background2.setBounds(0, 0, globalCanvasSize.x,
								globalCanvasSize.y);
					}
					CubeWallpaper2.userbak = 10;
					CubeWallpaper2.userbg = false;
					userBackground = false;
					initialBackdrop = 1;

					// LANDSCAPE follows the canvas size read above.
					if (tempx > tempy) {
						CubeWallpaper2.LANDSCAPE = true;
					} else {
						CubeWallpaper2.LANDSCAPE = false;
					}
					break;
				// User picture: the same loading and scaling as onSharedPreferenceChanged, chosen
				// by cropValue. Reading the SHARED_PREFS_NAME store directly lets this run without
				// a settings change.
				case 11:
					mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
					if (cropValue == 1) {
						SharedPreferences.Editor mEditor = mPrefs.edit();
						String selectedImagePath = mPrefs.getString(
								"background", null);

						if (selectedImagePath == "background") {
							Uri selectedImageUri = Uri
									.parse("android.resource://com.ralrolio.lwp.halloweendiamondsfree/drawable/image1");
							InputStream is = getContentResolver().openInputStream(
									selectedImageUri);
							selectedImagePath = convertStreamToString(is);
						}
						mEditor.putString("background", selectedImagePath);

						if (selectedImagePath != null) {
							background3 = null;
							System.gc();
							Drawable tempBit = new BitmapDrawable(
									decodeFile(selectedImagePath));
							try {
								Bitmap b = drawableToBitmap(tempBit);

								if (globalCanvasSize.x > globalCanvasSize.y) {
									background3 = Bitmap.createScaledBitmap(b,
											globalCanvasSize.x,
											globalCanvasSize.x, true);
								} else if (globalCanvasSize.y > globalCanvasSize.x) {
									background3 = Bitmap.createScaledBitmap(b,
											globalCanvasSize.y,
											globalCanvasSize.y, true);
								}
							} catch (OutOfMemoryError e) {
								System.gc();
							}

							CubeWallpaper2.userbak = 11;
							CubeWallpaper2.userbg = true;
							initialBackdrop = 0;
						} else {
							background2 = WallpaperManager
									.getInstance(CubeWallpaper2.this)
									.getFastDrawable();
							if (globalCanvasSize.x > globalCanvasSize.y) {
								background2.setBounds(0, 0,
										globalCanvasSize.x, globalCanvasSize.y);
							}
							CubeWallpaper2.userbak = 11;
							CubeWallpaper2.userbg = true;
							initialBackdrop = 1;

						}
					} else if (cropValue == 0) {
						SharedPreferences.Editor mEditor = mPrefs.edit();
						String selectedImagePath2 = mPrefs.getString(
								"background2", null);
						if (selectedImagePath2 == "background2") {
							Uri selectedImageUri = Uri
									.parse("android.resource://com.ralrolio.lwp.halloweendiamondsfree/drawable/image1");
							InputStream is = getContentResolver().openInputStream(
									selectedImageUri);
							selectedImagePath2 = convertStreamToString(is);
						}
						mEditor.putString("background2", selectedImagePath2);

						if (selectedImagePath2 != null) {
							background3 = null;
							System.gc();
							Drawable tempBit = new BitmapDrawable(
									decodeFile(selectedImagePath2));
							try {
								Bitmap b = drawableToBitmap(tempBit);

								int tempX = b.getWidth();
								int tempY = b.getHeight();
								if (globalCanvasSize.x > globalCanvasSize.y) {
									double percent = (double) globalCanvasSize.y
											/ tempY;
									background3 = Bitmap
											.createScaledBitmap(
													b,
													(int) (tempX * percent),
													globalCanvasSize.y, true);
								} else if (globalCanvasSize.y > globalCanvasSize.x) {
									double percent = (double) globalCanvasSize.x
											/ tempX;
									background3 = Bitmap
											.createScaledBitmap(
													b,
													globalCanvasSize.x,
													(int) (tempY * percent),
													true);
								}
							} catch (OutOfMemoryError e) {
								System.gc();
							}

							CubeWallpaper2.userbak = 11;
							CubeWallpaper2.userbg = true;
							initialBackdrop = 0;
						} else {
							background2 = WallpaperManager
									.getInstance(CubeWallpaper2.this)
									.getFastDrawable();
							if (globalCanvasSize.x > globalCanvasSize.y) {
								background2.setBounds(0, 0,
										globalCanvasSize.x, globalCanvasSize.y);
							}
							CubeWallpaper2.userbak = 11;
							CubeWallpaper2.userbg = true;
							initialBackdrop = 1;

						}

					}

					break;

				}
			} catch (NullPointerException e) {
				System.err.println("Caught NullPointerException: Gallery "
						+ e.getMessage());
			}
		}

		/**
		 * Computes the sample size for a decode: the smaller of the rounded height and width
		 * ratios, or 1 when the image already fits. A 1000x2400 image requested at 480x800 gives a
		 * height ratio of 3 and a width ratio of round(2.08) = 2, so 2. Taking the smaller ratio
		 * keeps that side close to its requested size rather than shrinking both.
		 */
		public int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHeight) {
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth) {

				final int heightRatio = Math.round((float) height
						/ reqHeight);
				final int widthRatio = Math.round((float) width
						/ reqWidth);

				inSampleSize = heightRatio < widthRatio ? heightRatio
						: widthRatio;
			}
			return inSampleSize;
		}

		/**
		 * Reads only the bounds first, then decodes with the sample size from
		 * calculateInSampleSize. The same options object is reused, so inJustDecodeBounds must be
		 * set back to false before the second decode.
		 */
		public Bitmap decodeSampledBitmapFromResource(Resources res,
				int resId, int reqWidth, int reqHeight) {

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);

			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeResource(res, resId, options);
		}

		/**
		 * Builds the background and border once the surface holder exists. Exceptions are printed
		 * so creation continues, and touch events are turned on so onTouchEvent receives them.
		 */
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			try {
				generateBackgroundGraphic();
				generateBorder();
			} catch (Exception e) {
				e.printStackTrace();
			}
			setTouchEventsEnabled(true);

		}

		/**
		 * Stores 1 for "userbak" if the key is missing, then stops listening to the settings and
		 * stops the frame loop.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE)
					.unregisterOnSharedPreferenceChangeListener(this);

			mPrefs = getSharedPreferences(PREFERENCE_BAK, MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mPrefs.edit();
			mEditor.putInt("userbak", mPrefs.getInt("userbak", 1));
			mEditor.commit();

			mHandler.removeCallbacks(mDrawCube);
		}

		/**
		 * Decodes the border picture that userborder selects and stretches it to the canvas,
		 * ignoring its aspect ratio. borderBitmap is cleared first, so running out of memory or an
		 * unknown userborder leaves it null.
		 */
		private void generateBorder() {
			borderBitmap = null;
			System.gc();
			try {

				switch (userborder) {
				case 0:
					try {
						Bitmap included = BitmapFactory.decodeResource(res,
								R.drawable.border1);

						borderBitmap = Bitmap.createScaledBitmap(included,
								globalCanvasSize.x, globalCanvasSize.y, true);
					} catch (OutOfMemoryError e) {
						System.gc();
					}
					break;
				case 1:
					try {
						Bitmap included1 = BitmapFactory.decodeResource(res,
								R.drawable.border2);

						borderBitmap = Bitmap.createScaledBitmap(included1,
								globalCanvasSize.x, globalCanvasSize.y, true);
					} catch (OutOfMemoryError e) {
						System.gc();
					}
					break;
				case 2:
					try {
						Bitmap included2 = BitmapFactory.decodeResource(res,
								R.drawable.border3);

						borderBitmap = Bitmap.createScaledBitmap(included2,
								globalCanvasSize.x, globalCanvasSize.y, true);
					} catch (OutOfMemoryError e) {
						System.gc();
					}
					break;
				case 3:
					try {
						Bitmap included3 = BitmapFactory.decodeResource(res,
								R.drawable.border4);

						borderBitmap = Bitmap.createScaledBitmap(included3,
								globalCanvasSize.x, globalCanvasSize.y, true);
					} catch (OutOfMemoryError e) {
						System.gc();
					}
					break;
				}
			} catch (NullPointerException e) {
				System.err.println("Caught NullPointerException: "
						+ e.getMessage());
			}
		}

		/**
		 * Becoming visible rebuilds the background and border for the current display size and
		 * draws one frame, which starts the repost loop. Becoming hidden drops the queued frame,
		 * and mVisible false keeps drawFrame from posting again.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				try {
					generateBackgroundGraphic();
					generateBorder();
				} catch (Exception e) {
					e.printStackTrace();
				}
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawCube);
			}
		}

		/**
		 * A size or format change rebuilds both bitmaps for the new canvas, then draws a frame
		 * straight away.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			try {
				generateBackgroundGraphic();
				generateBorder();
			} catch (Exception e) {
				e.printStackTrace();
			}

			drawFrame();
		}

		/**
		 * A new surface resets the seeding count, rebuilds the background and border and draws a
		 * first frame, which queues the next one while visible.
		 */
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);

			flakeCount = 0;

			try {
				generateBackgroundGraphic();
				generateBorder();
			} catch (Exception e) {
				e.printStackTrace();
			}

			drawFrame();
		}

		/**
		 * mVisible false keeps any later drawFrame from reposting, and removeCallbacks drops the
		 * frame already queued.
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawCube);
		}

		private void invalidate() {
		}

		/**
		 * Moves the system wallpaper drawable with the home screen pages and passes the horizontal
		 * page movement to every drifting graphic. Only background2 is repositioned; the bundled
		 * image and background3 are drawn at fixed spots.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);

			// oldScreen holds the previous offset, so this becomes previous minus new, and
			// changeDirection below receives new minus previous. Going from -240 to -480, it
			// receives -240.
			oldScreen = oldScreen - xPixelOffset;
			int pictureWidth = 0;
			int canvasWidth = globalCanvasSize.x;
			int canvasHeight = globalCanvasSize.y;

			if (background2 != null) {
				if (userBackground) {
					if (initialBackdrop == 0) {
						// Uses the canvas width unless background2 is a bitmap drawable holding a
						// bitmap, in which case that bitmap's width is used.
						pictureWidth = canvasWidth;
						try {
							pictureWidth = ((BitmapDrawable) background2)
									.getBitmap().getWidth();
						} catch (NullPointerException e) {
							System.out.println("Offset no Background Found");
						}

						if (canvasHeight > canvasWidth) {
							// Portrait: the picture slides with the page offset, at its own width
							// and the full canvas height.
							background2.setBounds(xPixelOffset, 0, xPixelOffset + pictureWidth,
									canvasHeight);
						} else if (canvasWidth > canvasHeight) {
							// Landscape: the drawable covers the canvas width and overhangs a
							// quarter of the height at the top and bottom. An 800x480 canvas gives
							// vertical bounds from -120 to 600.
							background2.setBounds(0, 0 - canvasHeight / 4, canvasWidth,
									canvasHeight + canvasHeight / 4);
						}
					} else if (initialBackdrop == 1) {

						// In portrait the system wallpaper spans two canvas widths starting at the
						// offset. Width 480 at offset -240 gives bounds from -240 to 720.
						if (canvasHeight > canvasWidth) {
							background2.setBounds(xPixelOffset, 0,
									(canvasWidth * 2) + xPixelOffset, canvasHeight);
						} else if (canvasWidth > canvasHeight) {
							background2.setBounds(0, 0 - canvasHeight / 4, canvasWidth,
									canvasHeight + canvasHeight / 4);
						}
					}

				} else {
					if (initialBackdrop == 0) {
						pictureWidth = canvasWidth;
						try {
							pictureWidth = ((BitmapDrawable) background2)
									.getBitmap().getWidth();
						} catch (NullPointerException e) {
							System.out.println("Offset no Background Found");
						}

						if (canvasHeight > canvasWidth) {
							background2.setBounds(xPixelOffset, 0, xPixelOffset + pictureWidth,
									canvasHeight);
						} else if (canvasWidth > canvasHeight) {
							background2.setBounds(0, 0 - canvasHeight / 4, canvasWidth,
									canvasHeight + canvasHeight / 4);
						}
					} else if (initialBackdrop == 1) {

						if (canvasHeight > canvasWidth) {
							background2.setBounds(xPixelOffset, 0,
									(canvasWidth * 2) + xPixelOffset, canvasHeight);
						} else if (canvasWidth > canvasHeight) {
							background2.setBounds(0, 0 - canvasHeight / 4, canvasWidth,
									canvasHeight + canvasHeight / 4);
						}
					}
				}
			}

			// Page movement reaches the graphics only when the quantity is above 0.
			if (flakenum > 0) {
				for (Graphic g : _graphics) {
					g.changeDirection(-oldScreen);
				}
			}
			oldScreen = xPixelOffset;
		}

		/**
		 * Draws two sparkles at separate random spots, each stepping through its frames with its
		 * own counter. The first shows spark1, spark2, spark3, spark2, spark1 for four frames each
		 * over counter values 1 to 20. The second shows spark11, spark21, spark31, spark21,
		 * spark11 over values 3 to 60 in bands of about twelve frames. Both start at 0,0 and jump
		 * to a new random spot when a cycle ends.
		 */
		private void sparkleBitmap(Canvas c) {
			Random r = new Random();
			if (sparkanim > 0 && sparkanim <= 4) {
				c.drawBitmap(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.spark1),
						sparkX, sparkY, null);
			}
			if (sparkanim > 4 && sparkanim <= 8) {
				c.drawBitmap(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.spark2),
						sparkX, sparkY, null);
			}
			if (sparkanim > 8 && sparkanim <= 12) {
				c.drawBitmap(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.spark3),
						sparkX, sparkY, null);
			}
			if (sparkanim > 12 && sparkanim <= 16) {
				c.drawBitmap(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.spark2),
						sparkX, sparkY, null);
			}
			if (sparkanim > 16 && sparkanim <= 20) {
				c.drawBitmap(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.spark1),
						sparkX, sparkY, null);
			}

			if (sparkanim2 > 2 && sparkanim2 <= 12) {
				c.drawBitmap(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.spark11),
						spark2X, spark2Y, null);
			}
			if (sparkanim2 > 12 && sparkanim2 <= 24) {
				c.drawBitmap(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.spark21),
						spark2X, spark2Y, null);
			}
			if (sparkanim2 > 24 && sparkanim2 <= 36) {
				c.drawBitmap(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.spark31),
						spark2X, spark2Y, null);
			}
			if (sparkanim2 > 36 && sparkanim2 <= 48) {
				c.drawBitmap(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.spark21),
						spark2X, spark2Y, null);
			}
			if (sparkanim2 > 48 && sparkanim2 <= 60) {
				c.drawBitmap(
						CubeWallpaper2.this._bitmapCache.get(R.drawable.spark11),
						spark2X, spark2Y, null);
			}

			// At 21 nothing is drawn. The sparkle moves and the counter goes to 1, then the
			// increment below makes it 2, so later cycles run from 2 to 21. nextInt needs a canvas
			// size above 0.
			if (sparkanim == 21) {
				int canvasWidth = globalCanvasSize.x;
				int canvasHeight = globalCanvasSize.y;

				sparkX = r.nextInt(canvasWidth);
				sparkY = r.nextInt(canvasHeight);
				sparkanim = 1;
			}

			// The same reset for the second sparkle at 61. Counter value 2 also draws nothing for
			// it, so each of its cycles opens with a blank frame.
			if (sparkanim2 == 61) {
				int canvasWidth = globalCanvasSize.x;
				int canvasHeight = globalCanvasSize.y;

				spark2X = r.nextInt(canvasWidth);
				spark2Y = r.nextInt(canvasHeight);
				sparkanim2 = 1;
			}

			sparkanim++;
			sparkanim2++;
		}

		/**
		 * Hit-tests every drifting graphic against the touch point, with bounds that include their
		 * edges. Each hit graphic gets a random replacement bitmap from graphic19 to graphic25 and
		 * four pop pieces at its top-left corner with random outward speeds. The graphic and its
		 * pieces then move from the drifting list into the explosion lists. Every event kind
		 * counts, so a drag across the screen can hit several graphics.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			// Collected in local lists and applied after the loop, because removing from _graphics
			// while the for-each walks it would throw ConcurrentModificationException.
			ArrayList<Graphic> toExplosion = new ArrayList<Graphic>(1);
			ArrayList<Graphic> toExplosion2 = new ArrayList<Graphic>(2);
			ArrayList<Graphic> toExplosion3 = new ArrayList<Graphic>(3);
			ArrayList<Graphic> toExplosion4 = new ArrayList<Graphic>(4);
			ArrayList<Graphic> toExplosion5 = new ArrayList<Graphic>(5);

			int testX = (int) event.getX();
			int testY = (int) event.getY();
			Random r = new Random();

			// With fireworks off the loop is skipped and the lists stay empty, so touches change
			// nothing.
			if (fireWorks) {
				for (Graphic g : _graphics) {
					int gWidth = g.getWidth();
					int gHeight = g.getHeight();
					int gXBarStart = (int) g.getCoordinates().getX();
					int gXBarEnd = gXBarStart + gWidth;
					int gYBarStart = (int) g.getCoordinates().getY();
					int gYBarEnd = gYBarStart + gHeight;

					if (testX >= gXBarStart && testX <= gXBarEnd) {
						if (testY >= gYBarStart && testY <= gYBarEnd) {
							g.setType("tempex");
							// nextInt(7) gives 0 to 6, one case per replacement bitmap. The bitmap
							// is not rescaled, so the graphic shows it at its cached size.
							switch (r.nextInt(7)) {
							case 0:
								g.setBitmap(CubeWallpaper2.this._bitmapCache
										.get(R.drawable.graphic19));
								g.setType("tempex");
								break;
							case 1:
								g.setBitmap(CubeWallpaper2.this._bitmapCache
										.get(R.drawable.graphic20));
								g.setType("tempex");
								break;
							case 2:
								g.setBitmap(CubeWallpaper2.this._bitmapCache
										.get(R.drawable.graphic21));
								g.setType("tempex");
								break;
							case 3:
								g.setBitmap(CubeWallpaper2.this._bitmapCache
										.get(R.drawable.graphic22));
								g.setType("tempex");
								break;
							case 4:
								g.setBitmap(CubeWallpaper2.this._bitmapCache
										.get(R.drawable.graphic23));
								g.setType("tempex");
								break;
							case 5:
								g.setBitmap(CubeWallpaper2.this._bitmapCache
										.get(R.drawable.graphic24));
								g.setType("tempex");
								break;
							case 6:
								g.setBitmap(CubeWallpaper2.this._bitmapCache
										.get(R.drawable.graphic25));
								g.setType("tempex");
								break;
							}
							toExplosion.add(g);

							// Attempt to build more objects
							Graphic second = new Graphic(
									CubeWallpaper2.this._bitmapCache
											.get(R.drawable.pop2));
							Graphic.Coordinates coords = g.getCoordinates();
							second.setType("tempex");
							second.getCoordinates().setX(coords.getX());
							second.getCoordinates().setY(coords.getY());
							// Horizontal speed comes from one of four bands: 3 to 6, -6 to -3, 2
							// to 5 or -5 to -2. The piece therefore moves sideways by at least 2
							// pixels a frame in one direction or the other.
							switch (r.nextInt(4)) {
							case 0:
								second.getSpeed().setX(6 - r.nextInt(4));
								break;
							case 1:
								second.getSpeed().setX(r.nextInt(4) - 6);
								break;
							case 2:
								second.getSpeed().setX(5 - r.nextInt(4));
								break;
							case 3:
								second.getSpeed().setX(r.nextInt(4) - 5);
								break;
							}
							// Vertical speed comes from one of four bands in the same way: 5 to 7,
							// -7 to -5, 4 to 6 or -6 to -4, so the piece flies either up or down.
							switch (r.nextInt(4)) {
							case 0:
								second.getSpeed().setY(7 - r.nextInt(3));
								break;
							case 1:
								second.getSpeed().setY(r.nextInt(3) - 7);
								break;
							case 2:
								second.getSpeed().setY(6 - r.nextInt(3));
								break;
							case 3:
								second.getSpeed().setY(r.nextInt(3) - 6);
								break;
							}
							toExplosion2.add(second);

							Graphic third = new Graphic(
									CubeWallpaper2.this._bitmapCache
											.get(R.drawable.pop3));
							Graphic.Coordinates coords3 = g.getCoordinates();
							third.setType("tempex");
							third.getCoordinates().setX(coords3.getX());
							third.getCoordinates().setY(coords3.getY());
							// The pop3 piece uses narrower bands: horizontal 4 to 6, -6 to -4, 3
							// to 5 or -5 to -3, and vertical 6 to 7, -7 to -6, 5 to 6 or -6 to -5.
							switch (r.nextInt(4)) {
							case 0:
								third.getSpeed().setX(6 - r.nextInt(3));
								break;
							case 1:
								third.getSpeed().setX(r.nextInt(3) - 6);
								break;
							case 2:
								third.getSpeed().setX(5 - r.nextInt(3));
								break;
							case 3:
								third.getSpeed().setX(r.nextInt(3) - 5);
								break;
							}
							switch (r.nextInt(4)) {
							case 0:
								third.getSpeed().setY(7 - r.nextInt(2));
								break;
							case 1:
								third.getSpeed().setY(r.nextInt(2) - 7);
								break;
							case 2:
								third.getSpeed().setY(6 - r.nextInt(2));
								break;
							case 3:
								third.getSpeed().setY(r.nextInt(2) - 6);
								break;
							}

							toExplosion3.add(third);
						} else {
							// A touch inside the x range but outside the y range skips the rest of
							// this graphic, including the pop4 and pop5 pieces below.
							continue;
						}

						// These two pieces are built for the hit graphic too.
						Graphic second = new Graphic(
								CubeWallpaper2.this._bitmapCache
										.get(R.drawable.pop4));
						Graphic.Coordinates coords = g.getCoordinates();
						second.setType("tempex");
						second.getCoordinates().setX(coords.getX());
						second.getCoordinates().setY(coords.getY());
						switch (r.nextInt(4)) {
						case 0:
							second.getSpeed().setX(6 - r.nextInt(4));
							break;
						case 1:
							second.getSpeed().setX(r.nextInt(4) - 6);
							break;
						case 2:
							second.getSpeed().setX(5 - r.nextInt(4));
							break;
						case 3:
							second.getSpeed().setX(r.nextInt(4) - 5);
							break;
						}
						switch (r.nextInt(4)) {
						case 0:
							second.getSpeed().setY(7 - r.nextInt(3));
							break;
						case 1:
							second.getSpeed().setY(r.nextInt(3) - 7);
							break;
						case 2:
							second.getSpeed().setY(6 - r.nextInt(3));
							break;
						case 3:
							second.getSpeed().setY(r.nextInt(3) - 6);
							break;
						}
						toExplosion4.add(second);

						Graphic third = new Graphic(
								CubeWallpaper2.this._bitmapCache
										.get(R.drawable.pop5));
						Graphic.Coordinates coords3 = g.getCoordinates();
						third.setType("tempex");
						third.getCoordinates().setX(coords3.getX());
						third.getCoordinates().setY(coords3.getY());
						switch (r.nextInt(4)) {
						case 0:
							third.getSpeed().setX(6 - r.nextInt(3));
							break;
						case 1:
							third.getSpeed().setX(r.nextInt(3) - 6);
							break;
						case 2:
							third.getSpeed().setX(5 - r.nextInt(3));
							break;
						case 3:
							third.getSpeed().setX(r.nextInt(3) - 5);
							break;
						}
						switch (r.nextInt(4)) {
						case 0:
							third.getSpeed().setY(7 - r.nextInt(2));
							break;
						case 1:
							third.getSpeed().setY(r.nextInt(2) - 7);
							break;
						case 2:
							third.getSpeed().setY(6 - r.nextInt(2));
							break;
						case 3:
							third.getSpeed().setY(r.nextInt(2) - 6);
							break;
						}

						toExplosion5.add(third);

					}
				}
			}

			// Nothing is committed unless at least one graphic was actually hit.
			if (!toExplosion.isEmpty()) {
				_explosions.addAll(toExplosion);
				_explosions2.addAll(toExplosion2);
				_explosions3.addAll(toExplosion3);
				_explosions4.addAll(toExplosion4);
				_explosions5.addAll(toExplosion5);
				_graphics.removeAll(toExplosion);
				_graphics.removeAll(toExplosion2);
				_graphics.removeAll(toExplosion3);
				_graphics.removeAll(toExplosion4);
				_graphics.removeAll(toExplosion5);
			}
		}

		/**
		 * Advances one frame. Drifting graphics move by their speed divided by speedVal in the
		 * flakedir direction, wrap sideways and are removed once fully past the exit edge; at most
		 * one replacement is created per frame, however many left. The explosion lists then move
		 * at full speed and drop pieces that leave the canvas.
		 */
		public void updatePhysics() {
			Random r = new Random();

			// itemsToRemove collects drifting graphics; itemsToRemove2 collects explosion pieces
			// from all five lists.
			ArrayList<Graphic> itemsToRemove = new ArrayList<Graphic>();
			ArrayList<Graphic> itemsToRemove2 = new ArrayList<Graphic>();

			for (Graphic g : _graphics) {
				Graphic.Coordinates coords = g.getCoordinates();
				Graphic.Speed speed = g.getSpeed();

				// Only sideways speeds larger than 3 in size decay, by 3% a frame: 5 becomes 4.85,
				// then about 4.70, until it is at most 3. The seeding range of -2 to 1 is below
				// this threshold.
				if (Math.abs(speed.getX()) > 3.0f) {
					g.getSpeed().setX(speed.getX() * .97f);
				}
				// Both the horizontal and vertical steps are divided by speedVal. A sideways speed
				// of 1 at speedVal 3 moves a third of a pixel per frame.
				coords.setX(coords.getX() + speed.getX() / speedVal);

				switch (flakedir) {
				case 0:
					coords.setY(coords.getY() + speed.getY() / speedVal);
					break;
				case 1:
					coords.setY(coords.getY() - speed.getY() / speedVal);
					break;
				}

				int imageWidth = g.getWidth();

				// Sideways wrap: past the right edge a graphic reappears one width left of the
				// canvas, and once fully past the left edge it reappears at the right edge.
				if (coords.getX() > globalCanvasSize.x) {
					g.getCoordinates().setX(0 - imageWidth);
				}

				if (coords.getX() < -imageWidth) {
					coords.setX(globalCanvasSize.x);
				}
				// The exit edge follows flakedir. 0 removes a graphic once its top is below the
				// canvas; 1 removes it once its bottom is above the top.
				switch (flakedir) {
				case 0:
					if (coords.getY() > globalCanvasSize.y) {
						itemsToRemove.add(g);
					}
					break;
				case 1:
					if (coords.getY() < 0 - g.getHeight()) {
						itemsToRemove.add(g);
					}
					break;
				}

			}

			// However many graphics left, only one replacement is made here per frame.
			// checkRefresh and later frames make up the rest.
			if (!itemsToRemove.isEmpty()) {
				_graphics.removeAll(itemsToRemove);
				// create new item
				switch (r.nextInt(19)) {
				// Fall-through pick: a random case from 0 to 18 takes the first enabled slot from
				// that case onward. If case 8 is drawn with heart9 and heart10 off and heart11 on,
				// heartVal becomes 10. When no slot from the drawn one to 18 is on, heartVal keeps
				// its previous value.
				case 0:
					if (heart1) {
						heartVal = 0;
						break;
					}

				case 1:
					if (heart2) {
						heartVal = 1;
						break;
					}

				case 2:
					if (heart3) {
						heartVal = 2;
						break;
					}

				case 3:
					if (heart4) {
						heartVal = 3;
						break;
					}

				case 4:
					if (heart5) {
						heartVal = 4;
						break;
					}

				case 5:
					if (textVis) {
						heartVal = 5;
						break;
					}

				case 6:
					if (heart7) {
						heartVal = 6;
						break;
					}

				case 7:
					if (heart8) {
						heartVal = 7;
						break;
					}

				case 8:
					if (heart9) {
						heartVal = 8;
						break;
					}

				case 9:
					if (heart10) {
						heartVal = 9;
						break;
					}

				case 10:
					if (heart11) {
						heartVal = 10;
						break;
					}

				case 11:
					if (heart12) {
						heartVal = 11;
						break;
					}

				case 12:
					if (heart13) {
						heartVal = 12;
						break;
					}

				case 13:
					if (heart14) {
						heartVal = 13;
						break;
					}

				case 14:
					if (heart15) {
						heartVal = 14;
						break;
					}

				case 15:
					if (heart16) {
						heartVal = 15;
						break;
					}
				case 16:
					if (heart17) {
						heartVal = 16;
						break;
					}

				case 17:
					if (heart18) {
						heartVal = 17;
						break;
					}
				case 18:
					if (textVbt) {
						heartVal = 18;
						break;
					}
				}
				// Builds the replacement from the chosen slot. It starts at the entry edge and
				// joins _graphics.
				initializeReplaceGraphicOne();

			}

			// Explosion pieces move at full speed, ignoring speedVal and flakedir. They wrap
			// horizontally and are dropped once below the canvas, or above it for the pieces
			// that can fly up.
			for (Graphic g : _explosions) {
				Graphic.Coordinates coords = g.getCoordinates();
				Graphic.Speed speed = g.getSpeed();

				coords.setX(coords.getX() + speed.getX());
				coords.setY(coords.getY() + speed.getY());

				int imageWidth = g.getWidth();

				if (coords.getX() > globalCanvasSize.x) {
					g.getCoordinates().setX(0 - imageWidth);
				}

				if (coords.getX() < -imageWidth) {
					coords.setX(globalCanvasSize.x);
				}

				if (coords.getY() > globalCanvasSize.y) {
					itemsToRemove2.add(g);
				}
			}
			if (!itemsToRemove2.isEmpty())
				_explosions.removeAll(itemsToRemove2);

			for (Graphic g : _explosions2) {
				Graphic.Coordinates coords = g.getCoordinates();
				Graphic.Speed speed = g.getSpeed();

				coords.setX(coords.getX() + speed.getX());
				coords.setY(coords.getY() + speed.getY());

				int imageWidth = g.getWidth();

				if (coords.getX() > globalCanvasSize.x) {
					g.getCoordinates().setX(0 - imageWidth);
				}

				if (coords.getX() < -imageWidth) {
					coords.setX(globalCanvasSize.x);
				}

				if (coords.getY() > globalCanvasSize.y
						|| coords.getY() < 0 - g.getHeight()) {
					itemsToRemove2.add(g);
				}
			}
			// itemsToRemove2 is not cleared between lists, so each removeAll also carries pieces
			// from earlier lists. Those pieces are not in this list and match nothing.
			if (!itemsToRemove2.isEmpty())
				_explosions2.removeAll(itemsToRemove2);

			for (Graphic g : _explosions3) {
				Graphic.Coordinates coords = g.getCoordinates();
				Graphic.Speed speed = g.getSpeed();

				coords.setX(coords.getX() + speed.getX());
				coords.setY(coords.getY() + speed.getY());

				int imageWidth = g.getWidth();

				if (coords.getX() > globalCanvasSize.x) {
					g.getCoordinates().setX(0 - imageWidth);
				}

				if (coords.getX() < -imageWidth) {
					coords.setX(globalCanvasSize.x);
				}

				if (coords.getY() > globalCanvasSize.y
						|| coords.getY() < 0 - g.getHeight()) {
					itemsToRemove2.add(g);
				}
			}
			if (!itemsToRemove2.isEmpty())
				_explosions3.removeAll(itemsToRemove2);

			for (Graphic g : _explosions4) {
				Graphic.Coordinates coords = g.getCoordinates();
				Graphic.Speed speed = g.getSpeed();

				coords.setX(coords.getX() + speed.getX());
				coords.setY(coords.getY() + speed.getY());

				int imageWidth = g.getWidth();

				if (coords.getX() > globalCanvasSize.x) {
					g.getCoordinates().setX(0 - imageWidth);
				}

				if (coords.getX() < -imageWidth) {
					coords.setX(globalCanvasSize.x);
				}

				if (coords.getY() > globalCanvasSize.y
						|| coords.getY() < 0 - g.getHeight()) {
					itemsToRemove2.add(g);
				}
			}
			if (!itemsToRemove2.isEmpty())
				_explosions4.removeAll(itemsToRemove2);

			for (Graphic g : _explosions5) {
				Graphic.Coordinates coords = g.getCoordinates();
				Graphic.Speed speed = g.getSpeed();

				coords.setX(coords.getX() + speed.getX());
				coords.setY(coords.getY() + speed.getY());

				int imageWidth = g.getWidth();

				if (coords.getX() > globalCanvasSize.x) {
					g.getCoordinates().setX(0 - imageWidth);
				}

				if (coords.getX() < -imageWidth) {
					coords.setX(globalCanvasSize.x);
				}

				if (coords.getY() > globalCanvasSize.y
						|| coords.getY() < 0 - g.getHeight()) {
					itemsToRemove2.add(g);
				}
			}
			if (!itemsToRemove2.isEmpty())
				_explosions5.removeAll(itemsToRemove2);
		}

		/**
		 * Runs one frame: lock the canvas, update and draw, unlock and post, then queue the next
		 * frame if still visible. When the surface is not ready and the canvas is null, updating
		 * and drawing are skipped but the next frame is still queued.
		 */
		void drawFrame() {

			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					if (floatVal) {
						// Physics run only while floating is on, so with it off, graphics and
						// explosions stay where they were.
						updatePhysics();
					}

					drawCube(c);
					// Runs after drawCube because it reads the images count that drawCube has just
					// computed.
					checkRefresh();
				}

			} finally {
				try {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
					replaceVal = 0;
				} catch (IllegalArgumentException e) {
					System.out.println("Caught on unlockCanvas");
				}

			}
			// Removing first keeps at most one frame queued, even when onVisibilityChanged or a
			// surface callback calls drawFrame while a frame is already queued.
			mHandler.removeCallbacks(mDrawCube);
			if (mVisible) {
				mHandler.post(mDrawCube);
			}
		}

		/**
		 * Adds one graphic at the entry edge when images is at most flakenum, using the same
		 * fall-through slot pick as updatePhysics, then clamps images to flakenum. After a
		 * quantity change images is 0, so exactly one graphic is added.
		 */
		void refreshFromPref() {
			Random r = new Random();
			if (images <= flakenum) {

				switch (r.nextInt(19)) {
				case 0:
					if (heart1) {
						heartVal = 0;
						break;
					}

				case 1:
					if (heart2) {
						heartVal = 1;
						break;
					}

				case 2:
					if (heart3) {
						heartVal = 2;
						break;
					}

				case 3:
					if (heart4) {
						heartVal = 3;
						break;
					}

				case 4:
					if (heart5) {
						heartVal = 4;
						break;
					}

				case 5:
					if (textVis) {
						heartVal = 5;
						break;
					}

				case 6:
					if (heart7) {
						heartVal = 6;
						break;
					}
				case 7:
					if (heart8) {
						heartVal = 7;
						break;
					}
				case 8:
					if (heart9) {
						heartVal = 8;
						break;
					}
				case 9:
					if (heart10) {
						heartVal = 9;
						break;
					}
				case 10:
					if (heart11) {
						heartVal = 10;
						break;
					}
				case 11:
					if (heart12) {
						heartVal = 11;
						break;
					}
				case 12:
					if (heart13) {
						heartVal = 12;
						break;
					}
				case 13:
					if (heart14) {
						heartVal = 13;
						break;
					}
				case 14:
					if (heart15) {
						heartVal = 14;
						break;
					}
				case 15:
					if (heart16) {
						heartVal = 15;
						break;
					}
				case 16:
					if (heart17) {
						heartVal = 16;
						break;
					}
				case 17:
					if (heart18) {
						heartVal = 17;
						break;
					}
				case 18:
					if (textVbt) {
						heartVal = 18;
						break;
					}
				}
				initializeReplaceGraphicOne();
				images++;
			}
			// Keeps images from passing flakenum; drawCube recounts it from 0 on the next frame.
			if (images > flakenum) {
				images = flakenum;
			}
		}

		/**
		 * Adds at most one graphic per frame while floating is on and the drawn count is at most
		 * flakenum, then clamps images.
		 */
		void checkRefresh() {
			Random r = new Random();
			if (floatVal && images <= flakenum) {

				// Same fall-through pick as in updatePhysics. This runs right after drawCube,
				// whose images count decides whether one more graphic is added this frame. With
				// flakenum 20 and 20 drawn, a 21st is added; at 21 drawn, none is. With floating
				// off nothing is drawn or counted, so nothing is added.
				switch (r.nextInt(19)) {
				case 0:
					if (heart1) {
						heartVal = 0;
						break;
					}

				case 1:
					if (heart2) {
						heartVal = 1;
						break;
					}

				case 2:
					if (heart3) {
						heartVal = 2;
						break;
					}

				case 3:
					if (heart4) {
						heartVal = 3;
						break;
					}

				case 4:
					if (heart5) {
						heartVal = 4;
						break;
					}

				case 5:
					if (textVis) {
						heartVal = 5;
						break;
					}

				case 6:
					if (heart7) {
						heartVal = 6;
						break;
					}
				case 7:
					if (heart8) {
						heartVal = 7;
						break;
					}
				case 8:
					if (heart9) {
						heartVal = 8;
						break;
					}
				case 9:
					if (heart10) {
						heartVal = 9;
						break;
					}
				case 10:
					if (heart11) {
						heartVal = 10;
						break;
					}
				case 11:
					if (heart12) {
						heartVal = 11;
						break;
					}
				case 12:
					if (heart13) {
						heartVal = 12;
						break;
					}
				case 13:
					if (heart14) {
						heartVal = 13;
						break;
					}
				case 14:
					if (heart15) {
						heartVal = 14;
						break;
					}
				case 15:
					if (heart16) {
						heartVal = 15;
						break;
					}
				case 16:
					if (heart17) {
						heartVal = 16;
						break;
					}
				case 17:
					if (heart18) {
						heartVal = 17;
						break;
					}
				case 18:
					if (textVbt) {
						heartVal = 18;
						break;
					}
				}
				initializeReplaceGraphicOne();
				images++;
			}
			if (images > flakenum) {
				images = flakenum;
			}
		}

		/**
		 * Draws one frame from back to front: background, sparkles, demo overlay, drifting
		 * graphics and explosions, then the border. images is recounted during drawing, so
		 * graphics that are not drawn are not counted.
		 */
		void drawCube(Canvas c) {

			c.save();

			images = 0;
			// Without the user picture the canvas is cleared to black first, so transparent parts
			// of the bundled image or the wallpaper drawable show black.
			if (userBackground == false) {
				c.drawColor(Color.BLACK);
				if (userbg) {

					if (includedBitmap != null)
						c.drawBitmap(includedBitmap, 0, 0, null);
					else {
						// A missing bundled image is rebuilt here during the frame. userbak is set
						// to 0 after the build, so a later rebuild uses the first bundled image.
						try {
							generateBackgroundGraphic();
							userbak = 0;
							c.drawBitmap(includedBitmap, 0, 0, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (background2 != null) {
					// Drawing the system wallpaper keeps userbak at 10, so the next
					// generateBackgroundGraphic rebuilds background2 instead of a bundled image.
					userbak = 10;
					background2.draw(c);
				}
			} else {
				// The fill colour shows wherever the user picture does not cover the canvas.
				c.drawColor(colorChoice2);
				if (background3 != null) {
					if (cropValue == 1) {
						if (globalCanvasSize.x < globalCanvasSize.y) {
							// Square pictures: portrait shifts left by a quarter of the canvas
							// width, landscape shifts up by a quarter of its height. A 480x800
							// screen with its 800x800 picture draws from x = -120, so picture
							// columns 120 to 599 are visible. A square screen matches neither
							// branch and shows only the fill.
							c.drawBitmap(background3, 0
									- (globalCanvasSize.x / 4),
									0f, null);
						} else if (globalCanvasSize.y < globalCanvasSize.x) {
							c.drawBitmap(background3, 0f, 0
									- (globalCanvasSize.y / 4),
									null);
						}
					} else if (cropValue == 0) {
						if (globalCanvasSize.x < globalCanvasSize.y) {
							// Fitted pictures are centred along the longer screen side. A 480x800
							// screen with a picture fitted to 480x360 draws it at y = 400 - 180 =
							// 220, leaving bands of the fill colour above and below.
							c.drawBitmap(background3, 0f, (globalCanvasSize.y / 2)
									- (background3.getHeight() / 2), null);
						} else if (globalCanvasSize.y < globalCanvasSize.x) {
							c.drawBitmap(background3, (globalCanvasSize.x / 2)
									- (background3.getWidth() / 2), 0f, null);
						}

					}
				} else {
					// Without background3 this falls back to the system wallpaper drawable over
					// the fill colour.
					c.drawColor(colorChoice2);
					if (background2 != null)
						background2.draw(c);
				}
			}

			// Add Sparkle Check
			if (sparkState)
				sparkleBitmap(c);

			// Shown while demoVal is 1 to 299 and hidden from 300 to 799. Reaching 800 starts the
			// count again, so the overlay appears, centred, for 299 frames out of every 799.
			if (demoVal < 300)
				c.drawBitmap(Demo, globalCanvasSize.x / 2 - (Demo.getWidth() / 2),
						globalCanvasSize.y / 2 - (Demo.getHeight() / 2), null);
			demoVal++;
			if (demoVal == 800)
				demoVal = 1;

			if (floatVal) {
				// Draw bitmaps
				for (Graphic g : _graphics) {
					Bitmap bitmap = g.getBitmap();
					Graphic.Coordinates coords = g.getCoordinates();
					float xPos = coords.getX();
					float yPos = coords.getY();
					// "image19" graphics draw usertext2 through glyphs at the graphic's position
					// instead of a bitmap, and only while textVbt is on. Otherwise they are
					// neither drawn nor counted.
					if (g.getType().equals("image19")) {

						if (textVbt) {
							glyphs.drawString(c, usertext2, (int) xPos,
									(int) yPos);
							images++;
						}
					}

					else if (g.getType().equals("image6")) {
						// "image6" graphics draw their bitmap with usertext centred 60 pixels
						// right of and 30 pixels below the graphic's top-left corner, in
						// colorChoice, textsize and the selected font. With textVis off they are
						// skipped and not counted.
						if (textVis) {
							Paint paint = new Paint();
							paint.setColor(colorChoice);
							paint.setTextAlign(Paint.Align.CENTER);
							paint.setTextSize(textsize);
							// Font Switch
							switch (selectedFont) {
							case 0:
								paint.setTypeface(userFont1);
								break;
							case 1:
								paint.setTypeface(userFont2);
								break;
							case 2:
								paint.setTypeface(userFont3);
								break;
							case 3:
								paint.setTypeface(userFont4);
								break;
							case 4:
								paint.setTypeface(userFont5);
								break;
							case 5:
								paint.setTypeface(userFont6);
								break;
							}
							c.drawBitmap(bitmap, xPos, yPos, null);
							c.drawText(usertext, xPos + 60.0f, yPos + 30.0f, paint);
							images++;

						}
					}

					else {

						// Every other tag, including the plain image tags, draws the bitmap at its
						// position and is counted.
						c.drawBitmap(bitmap, xPos, yPos, null);
						images++;
					}
				}

				// Explosion pieces are drawn but not counted, so they do not hold back
				// checkRefresh.
				for (Graphic g : _explosions) {
					Bitmap bitmap = g.getBitmap();
					Graphic.Coordinates coords = g.getCoordinates();
					float xPos = coords.getX();
					float yPos = coords.getY();
					c.drawBitmap(bitmap, xPos, yPos, null);
				}

				for (Graphic g : _explosions2) {
					Bitmap bitmap = g.getBitmap();
					Graphic.Coordinates coords = g.getCoordinates();
					float xPos = coords.getX();
					float yPos = coords.getY();
					c.drawBitmap(bitmap, xPos, yPos, null);
				}

				for (Graphic g : _explosions3) {
					Bitmap bitmap = g.getBitmap();
					Graphic.Coordinates coords = g.getCoordinates();
					float xPos = coords.getX();
					float yPos = coords.getY();
					c.drawBitmap(bitmap, xPos, yPos, null);
				}

				for (Graphic g : _explosions4) {
					Bitmap bitmap = g.getBitmap();
					Graphic.Coordinates coords = g.getCoordinates();
					float xPos = coords.getX();
					float yPos = coords.getY();
					c.drawBitmap(bitmap, xPos, yPos, null);
				}

				for (Graphic g : _explosions5) {
					Bitmap bitmap = g.getBitmap();
					Graphic.Coordinates coords = g.getCoordinates();
					float xPos = coords.getX();
					float yPos = coords.getY();
					c.drawBitmap(bitmap, xPos, yPos, null);
				}

				// The graphic being built in an initialize method. Those methods set it to null
				// before returning, so it is normally null here.
				if (_currentGraphic != null) {
					Bitmap bitmap = _currentGraphic.getBitmap();
					Graphic.Coordinates coords = _currentGraphic
							.getCoordinates();
					float xPos = coords.getX();
					float yPos = coords.getY();
					c.drawBitmap(bitmap, xPos, yPos, null);
					images++;
				}
			}

			// The border is drawn last so it frames everything beneath it.
			if (BorderVis) {
				c.drawBitmap(borderBitmap, 0, 0, null);
			}

			c.restore();

		}

	}
}
