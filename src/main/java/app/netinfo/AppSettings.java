/*
 * Answers device and display questions for the rest of the app from static state: manufacturer,
 * system feature flags, storage behavior by API level, screen size and density. Class loading runs
 * the static blocks in order: a reflective lookup of Display.getRealSize, the manufacturer check,
 * then the screen profile search, which calls the manufacturer check itself rather than reading
 * the field. init must run before any size or density call, because those read the stored
 * WindowManager and ServiceHelper. The feature flags stay false until init runs. A matching
 * ScreenProfile overrides the measured screen size.
 */
package app.netinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import b2.RealSizeProvider;
import b2.ServiceHelper;
import com.nortetra.jnilib.Logging;

import java.lang.reflect.Method;

public class AppSettings
{
	private static final Logging log = new Logging("Oracle");
	private static WindowManager windowManager;

	private static ServiceHelper serviceHelper;

	private static boolean isFireTv = false;
	private static boolean hasLeanback = false;

	/**
	 * Null when Display has no public getRealSize(Point). getRealDisplaySize then moves on to
	 * DisplayMetrics.
	 */
	private static final Method getRealSizeMethod;
	static
	{
		Method getRealSizeMethodTmp = null;
		try
		{
			getRealSizeMethodTmp = Display.class.getMethod("getRealSize", Point.class);
		}
		catch( Throwable e )
		{
			log.warn("cannot find method for getRealSize: " + e.getMessage());
		}
		getRealSizeMethod = getRealSizeMethodTmp;
	}

	private static final boolean samsungDevice;

	static
	{
		samsungDevice = isSamsung();
	}

	public static boolean isFireTvDevice()
	{
		return isFireTv();
	}

	public static boolean isSamsungDevice()
	{
		return samsungDevice;
	}

	public static boolean isAndroid10OrLater()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	/**
	 * From Android 10 on, the app's own folders and downloads need no storage permission.
	 */
	public static boolean isScopedStorage()
	{
		return isAndroid10OrLater();
	}

	public static boolean isStoragePermissionOptional()
	{
		return isScopedStorage();
	}

	public static boolean hasStorageAccess()
	{
		return isScopedStorage();
	}

	/**
	 * Fire TV and leanback devices have no document picker for the recordings.
	 */
	public static boolean hideRecordings()
	{
		return isFireTv() || hasLeanbackFeature();
	}

	public static boolean isSelectionMenuEnabled()
	{
		return true;
	}

	private static final ScreenProfile screenProfile;

	static
	{
		screenProfile = ScreenProfile.findForCurrentDevice();
	}

	/**
	 * A fixed profile always wins over measurement, so hasFixedResolution and getFixedResolution
	 * agree with this method.
	 */
	public static Point getScreenSize()
	{
		ScreenProfile profile = screenProfile;
		if(profile != null) {
			return new Point(profile.getWidth(), profile.getHeight());
		}
		return getDisplaySize();
	}

	public static boolean hasFixedResolution()
	{
		return screenProfile != null;
	}

	public static Point getFixedResolution()
	{
		return getScreenSize();
	}

	public static Point getDisplaySize()
	{
		// From API 30 the size is the current window's bounds from WindowMetrics; earlier it is
		// the real display size. Both paths need the WindowManager stored by init.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getWindowSize() : getRealDisplaySize();
	}

	@TargetApi(Build.VERSION_CODES.R)
	private static Point getWindowSize()
	{
		Point size = new Point();
		Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
		size.x = bounds.width();
		size.y = bounds.height();
		return size;
	}

	/**
	 * Tries three sources in order: the ServiceHelper's RealSizeProvider when it reports success,
	 * then the reflected Display.getRealSize, then DisplayMetrics width and height. A failure at
	 * one step only moves on to the next.
	 */
	public static Point getRealDisplaySize()
	{
		Point realSize = new Point();

		Display display = getDefaultDisplay();

		RealSizeProvider realSizeProvider = serviceHelper.getRealSizeProvider();
		if( realSizeProvider != null && realSizeProvider.getRealSize(realSize) )
			return realSize;

		boolean gotSize = false;
		Method m = getRealSizeMethod;
		if( m != null )
		{
			try
			{
				m.invoke(display, realSize);
				gotSize = true;
			}
			catch( Throwable e )
			{
				log.warn("cannot get real display size: " + e.getMessage());
			}
		}
		if( !gotSize )
		{
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			realSize.x = outMetrics.widthPixels;
			realSize.y = outMetrics.heightPixels;
		}
		return realSize;
	}

	public static int getDensityDpi()
	{
		// From API 30 the density comes from the system Configuration; earlier it comes from the
		// default display's metrics.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getSystemDensityDpi() : getDensityDpiLegacy();
	}

	@TargetApi(Build.VERSION_CODES.R)
	private static int getSystemDensityDpi()
	{
		Configuration s = Resources.getSystem().getConfiguration();
		return s.densityDpi;
	}

	private static int getDensityDpiLegacy()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}

	public static int getDpi()
	{
		return getDensityDpi();
	}

	public static float getXDpi()
	{
		return getEffectiveXdpi();
	}

	public static float getYDpi()
	{
		return getEffectiveYdpi();
	}

	public static float getEffectiveXdpi()
	{
		// On API 30 and later both axes return the same system densityDpi, so no per-axis
		// correction applies.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getSystemDensityDpi() : getAdjustedXdpi();
	}

	private static float getAdjustedXdpi()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getDefaultDisplay().getMetrics(metrics);
		// Scales densityDpi by this axis's share of the mean dpi. With xdpi 400, ydpi 420 and
		// densityDpi 420, the mean is 410 and 400 / 410 × 420 ≈ 409.8; the Y variant gives about
		// 430.2.
		float result = (metrics.xdpi / ((metrics.xdpi + metrics.ydpi) / 2));
		return result * metrics.densityDpi;
	}

	public static float getEffectiveYdpi()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getSystemDensityDpi() : getAdjustedYdpi();
	}

	private static float getAdjustedYdpi()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getDefaultDisplay().getMetrics(metrics);
		float result = (metrics.ydpi / ((metrics.xdpi + metrics.ydpi) / 2));
		return result * metrics.densityDpi;
	}

	/**
	 * Stores the WindowManager for later size and density calls. It reads both system feature
	 * flags once; nothing queries them again.
	 */
	public static void init(final WindowManager windowManager, PackageManager pm)
	{
		AppSettings.windowManager = windowManager;

		isFireTv = pm.hasSystemFeature("amazon.hardware.fire_tv");
		hasLeanback = pm.hasSystemFeature("android.software.leanback");

		serviceHelper = new ServiceHelper(new Logging("ServiceTool"));
	}

	public static boolean isAmazon()
	{
		return matchesManufacturer("amazon");
	}

	public static boolean isSamsung()
	{
		return matchesManufacturer("samsung");
	}

	/**
	 * True when the default input method's ID, in lower case, contains the vendor name.
	 */
	public static boolean isSamsungKeyboard(Context context)
	{
		return android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.DEFAULT_INPUT_METHOD).toLowerCase().contains("samsung");
	}

	/**
	 * Checks the name against the manufacturer first, then the brand, so a device matches when
	 * either field does.
	 */
	private static boolean matchesManufacturer(String manufacturerName)
	{
		if( sameNameIgnoreCase(manufacturerName, Build.MANUFACTURER) )
			return true;
		if( sameNameIgnoreCase(manufacturerName, Build.BRAND) )
			return true;
		return false;
	}

	public static boolean isP023Model()
	{
		return modelStartsWith("P023");
	}

	public static boolean isExcluded()
	{
		return false;
	}

	private static Display getDefaultDisplay()
	{
		return windowManager.getDefaultDisplay();
	}

	public static boolean isFireTv()
	{
		return isFireTv;
	}

	public static boolean hasLeanbackFeature()
	{
		return hasLeanback;
	}

	/**
	 * Only the build value is lowercased, so callers must pass the name already in lower case. The
	 * reference check also treats two nulls as equal.
	 */
	private static boolean sameNameIgnoreCase(String manufacturerName, String MANUFACTURER)
	{
		if( manufacturerName == MANUFACTURER )
			return true;
		if( manufacturerName == null )
			return false;
		if( MANUFACTURER == null )
			return false;
		if( manufacturerName.equals(MANUFACTURER.toLowerCase()) )
			return true;
		return false;
	}

	/**
	 * Case-sensitive prefix match on Build.MODEL.
	 */
	private static boolean modelStartsWith(String model)
	{
		return Build.MODEL.startsWith(model);
	}

	/**
	 * Fixed screen sizes in pixels, width before height in portrait order, each keyed by a list of
	 * device code names.
	 */
	private enum ScreenProfile
	{
		S8(1440, 2960, new String[] {"SC-02J", "SCV36", "dreamlte", "dreamlteks", "dreamqltecan", "dreamqltechn", "dreamqltecmcc", "dreamqltesq", "dreamqlteue"}),
		S8plus(1440, 2960, new String[] {"SC-03J", "SCV35", "dream2lte", "dream2lteks", "dream2qltecan", "dream2qltechn", "dream2qltesq", "dream2qlteue"}),
		S9(1440, 2960, new String[] {"SC-02K", "SCV38", "starlte", "starlteks", "starqltechn", "starqltecmcc", "starqltecs", "starqltesq", "starqlteue" }),
		S9plus(1440, 2960, new String[] {"SC-03K", "SCV39",	"star2lte",	"star2lteks", "star2qltechn", "star2qltecs", "star2qltesq", "star2qlteue" }),
		Note8(1440, 2960, new String[] {"SC-01K", "SCV37", "greatlte", "greatlteks", "greatqlte", "greatqltechn", "greatqltecmcc", "greatqltecs", "greatqlteue"}),
		Note9(1440, 2960, new String[] {"SC-01L", "SCV40", "crownlte", "crownlteks", "crownqltechn", "crownqltecs", "crownqltesq", "crownqlteue"}),
		TabS4(1600, 2560, new String[] {"gts4llte", "gts4llteatt", "gts4lltechn", "gts4lltekx", "gts4lltespr", "gts4lltetmo", "gts4llteusc", "gts4lltevzw", "gts4lwifi", "gts4lwifichn"}),
		;

		private final int width;
		private final int height;
		private final String[] models;

		ScreenProfile(int width, int height, String[] models)
		{
			this.width = width;
			this.height = height;
			this.models = models;
		}

		/**
		 * Looks up Build.DEVICE, not the model, and only after the manufacturer check passes;
		 * otherwise it returns null.
		 */
		public static ScreenProfile findForCurrentDevice()
		{
			if( !AppSettings.isSamsung() )
				return null;
			return findByModel(Build.DEVICE);
		}

		/**
		 * Exact, case-sensitive match where the first profile listing the name wins. An unknown
		 * name returns null.
		 */
		private static ScreenProfile findByModel(String model)
		{
			for(ScreenProfile p : values()) {
				for(String m : p.models) {
					if(m.equals(model)) {
						return p;
					}
				}
			}

			return null;
		}

		public int getHeight()
		{
			return height;
		}

		public int getWidth()
		{
			return width;
		}
	}
}
