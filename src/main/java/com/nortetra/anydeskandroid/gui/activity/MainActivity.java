package com.nortetra.anydeskandroid.gui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.net.VpnService;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.BackPressHandler;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.ExtendedSessionType;
import com.nortetra.anydeskandroid.KeyHandler;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.NotificationHelper;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.anydeskandroid.ScheduleItem;
import com.nortetra.anydeskandroid.SessionInfo;
import com.nortetra.anydeskandroid.SessionType;
import com.nortetra.anydeskandroid.SetupStatus;
import com.nortetra.anydeskandroid.SpeedDialItem;
import com.nortetra.anydeskandroid.StoragePermissions;
import com.nortetra.anydeskandroid.WindowFocusListener;
import com.nortetra.anydeskandroid.gui.MainView;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.ToggleListener;
import com.nortetra.anydeskandroid.gui.UserTriggeredToast;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.AdBannerController;
import com.nortetra.anydeskandroid.gui.fragment.TcpTunnelFragment;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;
import com.google.android.material.navigation.NavigationView;

import app.netinfo.AppSettings;

import app.dialog.AcceptDialogFragment;
import app.dialog.CheckboxDialog;
import dialog.DialogHost;
import app.dialog.ScamWarningDialogFragment;

import app.input.EnabledFlag;
import app.input.LicenseKey;
import app.input.SettingKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.modes.AppCaptureState;
import app.modes.AutoMonitorMode;

import app.control.ControlAppRegistry;

/**
 * One instance serves as the MainView for fragments, as the listener for several dialog types and
 * as the target for many native and application callbacks. Because of that, callbacks can arrive
 * before onCreate finishes or after onDestroy has cleared its fields.
 */
public class MainActivity extends AppCompatActivity implements ToggleListener, MainView,
        AcceptDialogFragment.SessionActionListener, DialogHost.NavigateUpListener,
        ScamWarningDialogFragment.ScamWarningListener, CheckboxDialog.Callback, MainApplication.CaptureController,
        MainApplication.ConnectionRequestListener, NavigationView.OnNavigationItemSelectedListener, JniAdExt.UiListener,
        JniAdExt.DialogEventListener, JniAdExt.ShortcutListener, JniAdExt.VpnStatusListener,
        JniAdExt.LicenseListener, NavController.OnDestinationChangedListener, JniAdExt.FragmentLifecycleListener,
        JniAdExt.ConfigChangeListener {
    /**
     * Read only through the decode helpers. Across the calls in this class, the second and third
     * arguments form back-to-back ranges: 0 and 12, then 12 and 23, then 35 and 23, then 58 and
     * 74, and so on. Inserting or removing entries would therefore shift every later range.
     */
    private static final short[] short_ = {435, 415, 407, 400, 447, 413, 394, 407, 392, 407, 394, 391, 1783, 1781, 1774,
            1777, 1766, 1764, 1790, 1752, 1780, 1779, 1766, 1779, 1762, 1770, 1762, 1769, 1779, 1752, 1780, 1775, 1768,
            1776, 1769, 2390, 2387, 2329, 2394, 2372, 2384, 2329, 2394, 2390, 2383, 2408, 2395, 2398, 2393, 2396, 2329,
            2390, 2393, 2387, 2373, 2392, 2398, 2387, 2931, 2933, 2914, 2931, 2915, 2930, 2921, 2914, 2917, 2848, 2932,
            2927, 2848, 2925, 2937, 2848, 2932, 2917, 2924, 2917, 2919, 2930, 2913, 2925, 2848, 2915, 2920, 2913, 2926,
            2926, 2917, 2924, 2848, 2921, 2931, 2918, 2930, 2917, 2931, 2920, 2866, 2871, 2862, 2881, 2926, 2916, 2848,
            2916, 2927, 2848, 2926, 2927, 2932, 2848, 2930, 2917, 2925, 2927, 2934, 2917, 2848, 2932, 2920, 2917, 2931,
            2917, 2848, 2924, 2913, 2914, 2917, 2924, 2931, 2862, 661, 665, 640, 728, 662, 653, 661, 666, 669, 650, 728,
            663, 670, 728, 651, 656, 663, 650, 652, 667, 653, 652, 651, 728, 650, 669, 665, 667, 656, 669, 668, 2700,
            2733, 2724, 2733, 2748, 2733, 2792, 2748, 2720, 2733, 2792, 2724, 2721, 2726, 2733, 2747, 2792, 2729, 2726,
            2732, 2792, 2737, 2727, 2749, 2799, 2746, 2733, 2792, 2729, 2792, 2750, 2733, 2746, 2737, 2792, 2730, 2729,
            2732, 2792, 2744, 2733, 2746, 2747, 2727, 2726, 2790, 1944, 1925, 1938, 1949, 1937, 1941, 1951, 2012, 1935,
            1940, 1939, 1934, 1928, 1951, 1929, 1928, 1935, 2012, 1941, 1938, 2012, 1929, 1935, 1945, 1990, 2012, 680,
            685, 685, 684, 685, 745, 698, 673, 678, 699, 701, 682, 700, 701, 745, 740, 745, 685, 688, 679, 680, 676,
            672, 682, 745, 698, 673, 678, 699, 701, 682, 700, 701, 698, 745, 672, 679, 745, 700, 698, 684, 755, 745,
            877, 866, 872, 894, 867, 869, 872, 802, 869, 866, 888, 873, 866, 888, 802, 873, 884, 888, 894, 877, 802,
            895, 868, 867, 894, 888, 879, 889, 888, 802, 837, 834, 856, 841, 834, 856, 3141, 3146, 3136, 3158, 3147,
            3149, 3136, 3082, 3149, 3146, 3152, 3137, 3146, 3152, 3082, 3137, 3164, 3152, 3158, 3141, 3082, 3159, 3148,
            3147, 3158, 3152, 3143, 3153, 3152, 3082, 3178, 3173, 3177, 3169, 2934, 2937, 2931, 2917, 2936, 2942, 2931,
            2873, 2942, 2937, 2915, 2930, 2937, 2915, 2873, 2930, 2927, 2915, 2917, 2934, 2873, 2916, 2943, 2936, 2917,
            2915, 2932, 2914, 2915, 2873, 2910, 2900, 2904, 2905, 1515, 1511, 1509, 1446, 1513, 1510, 1516, 1530, 1511,
            1505, 1516, 1446, 1508, 1513, 1533, 1510, 1515, 1504, 1517, 1530, 1446, 1513, 1515, 1532, 1505, 1511, 1510,
            1446, 1473, 1478, 1499, 1500, 1481, 1476, 1476, 1495, 1499, 1472, 1479, 1498, 1500, 1483, 1501, 1500, 2224,
            2209, 2212, 2232, 2237, 2231, 2229, 2208, 2225, 1356, 1398, 1399, 1380, 1388, 1386, 1389, 1380, 1351, 1386,
            1378, 1391, 1388, 1380, 2067, 2098, 2107, 2098, 2083, 2098, 2167, 2083, 2111, 2098, 2167, 2107, 2110, 2105,
            2098, 2084, 2167, 2102, 2105, 2099, 2167, 2094, 2104, 2082, 2160, 2085, 2098, 2167, 2102, 2167, 2081, 2098,
            2085, 2094, 2167, 2101, 2102, 2099, 2167, 2087, 2098, 2085, 2084, 2104, 2105, 2169, 1373, 1363, 1370, 1479,
            1489, 1479, 1479, 1501, 1499, 1498, 1515, 1501, 1488, 1484, 3027, 3028, 3033, 3029, 3031, 3027, 3028, 3037,
            2350, 2319, 2310, 2319, 2334, 2319, 2378, 2334, 2306, 2319, 2378, 2310, 2307, 2308, 2319, 2329, 2378, 2315,
            2308, 2318, 2378, 2323, 2309, 2335, 2381, 2328, 2319, 2378, 2315, 2378, 2332, 2319, 2328, 2323, 2378, 2312,
            2315, 2318, 2378, 2330, 2319, 2328, 2329, 2309, 2308, 2372, 2936, 2935, 2941, 2923, 2934, 2928, 2941, 2871,
            2928, 2935, 2925, 2940, 2935, 2925, 2871, 2936, 2938, 2925, 2928, 2934, 2935, 2871, 2895, 2896, 2908, 2894,
            1740, 1773, 1764, 1773, 1788, 1773, 1704, 1788, 1760, 1773, 1704, 1764, 1761, 1766, 1773, 1787, 1704, 1769,
            1766, 1772, 1704, 1777, 1767, 1789, 1711, 1786, 1773, 1704, 1769, 1704, 1790, 1773, 1786, 1777, 1704, 1770,
            1769, 1772, 1704, 1784, 1773, 1786, 1787, 1767, 1766, 1702, 2312, 2311, 2320, 2317, 2316, 2330, 2306, 1749,
            1754, 1759, 1750, 768, 801, 808, 801, 816, 801, 868, 816, 812, 801, 868, 808, 813, 810, 801, 823, 868, 805,
            810, 800, 868, 829, 811, 817, 867, 822, 801, 868, 805, 868, 818, 801, 822, 829, 868, 806, 805, 800, 868,
            820, 801, 822, 823, 811, 810, 874, 2706, 2718, 2719, 2693, 2708, 2719, 2693, 885, 852, 861, 852, 837, 852,
            785, 837, 857, 852, 785, 861, 856, 863, 852, 834, 785, 848, 863, 853, 785, 840, 862, 836, 790, 835, 852,
            785, 848, 785, 839, 852, 835, 840, 785, 851, 848, 853, 785, 833, 852, 835, 834, 862, 863, 799, 2920, 2925,
            2855, 2925, 2917, 2926, 2855, 2922, 2917, 2918, 2938, 2924, 2925, 2855, 2912, 2919, 2943, 2920, 2917, 2912,
            2925, 2902, 2920, 2925, 2925, 2939, 2855, 2941, 2912, 2941, 2917, 2924, 282, 315, 306, 315, 298, 315, 382,
            298, 310, 315, 382, 306, 311, 304, 315, 301, 382, 319, 304, 314, 382, 295, 305, 299, 377, 300, 315, 382,
            319, 382, 296, 315, 300, 295, 382, 316, 319, 314, 382, 302, 315, 300, 301, 305, 304, 368, 2085, 2080, 2080,
            2102, 2148, 2145, 2091, 2152, 2166, 2146, 2091, 2150, 2154, 2155, 2155, 2144, 2150, 2161, 2138, 2152, 2160,
            2153, 2161, 2156, 2091, 2148, 2155, 2145, 2167, 2154, 2156, 2145, 517, 530, 532, 536, 517, 531, 542, 537,
            528, 601, 515, 538, 519, 2576, 2581, 2655, 2581, 2589, 2582, 2655, 2576, 2567, 2576, 2584, 2589, 2576, 2579,
            2584, 2589, 2584, 2565, 2568, 2655, 2565, 2584, 2565, 2589, 2580, 562, 573, 568, 561, 2877, 2872, 2930,
            2865, 2863, 2875, 2930, 2879, 2867, 2866, 2866, 2873, 2879, 2856, 2819, 2865, 2857, 2864, 2856, 2869, 2930,
            2877, 2866, 2872, 2862, 2867, 2869, 2872, 301, 268, 261, 268, 285, 268, 329, 285, 257, 268, 329, 261, 256,
            263, 268, 282, 329, 264, 263, 269, 329, 272, 262, 284, 334, 283, 268, 329, 264, 329, 287, 268, 283, 272,
            329, 267, 264, 269, 329, 281, 268, 283, 282, 262, 263, 327, 2749, 2751, 2736, 2736, 2737, 2730, 2814, 2733,
            2730, 2751, 2732, 2730, 2814, 2751, 2749, 2730, 2743, 2728, 2743, 2730, 2727, 2814, 2744, 2737, 2732, 2814,
            2728, 2734, 2736, 2814, 2734, 2732, 2747, 2734, 2751, 2732, 2751, 2730, 2743, 2737, 2736, 2814, 2743, 2736,
            2730, 2747, 2736, 2730, 2788, 2814, 399, 394, 448, 387, 413, 393, 448, 408, 414, 384, 448, 414, 412, 395,
            414, 399, 412, 399, 410, 391, 385, 384, 433, 392, 399, 391, 386, 395, 394, 448, 399, 384, 394, 412, 385,
            391, 394, 1980, 1949, 1940, 1949, 1932, 1949, 2008, 1932, 1936, 1949, 2008, 1940, 1937, 1942, 1949, 1931,
            2008, 1945, 1942, 1948, 2008, 1921, 1943, 1933, 2015, 1930, 1949, 2008, 1945, 2008, 1934, 1949, 1930, 1921,
            2008, 1946, 1945, 1948, 2008, 1928, 1949, 1930, 1931, 1943, 1942, 2006, 1191, 1186, 1256, 1205, 1202, 1191,
            1202, 1203, 1205, 1256, 1205, 1187, 1194, 1187, 1189, 1202, 1177, 1184, 1199, 1194, 1187, 1205, 1256, 1192,
            1193, 1177, 1184, 1199, 1194, 1187, 1195, 1191, 1192, 1191, 1185, 1187, 1204, 1256, 1195, 1205, 1185, 1256,
            1191, 1192, 1186, 1204, 1193, 1199, 1186, 1224, 1257, 1248, 1257, 1272, 1257, 1196, 1272, 1252, 1257, 1196,
            1248, 1253, 1250, 1257, 1279, 1196, 1261, 1250, 1256, 1196, 1269, 1251, 1273, 1195, 1278, 1257, 1196, 1261,
            1196, 1274, 1257, 1278, 1269, 1196, 1262, 1261, 1256, 1196, 1276, 1257, 1278, 1279, 1251, 1250, 1186, 398,
            396, 387, 387, 386, 409, 461, 386, 413, 392, 387, 461, 415, 392, 398, 386, 415, 393, 388, 387, 394, 414,
            461, 395, 386, 385, 393, 392, 415, 471, 461, 3121, 3088, 3097, 3088, 3073, 3088, 3157, 3073, 3101, 3088,
            3157, 3097, 3100, 3099, 3088, 3078, 3157, 3092, 3099, 3089, 3157, 3084, 3098, 3072, 3154, 3079, 3088, 3157,
            3092, 3157, 3075, 3088, 3079, 3084, 3157, 3095, 3092, 3089, 3157, 3077, 3088, 3079, 3078, 3098, 3099, 3163,
            1475, 1473, 1486, 1486, 1487, 1492, 1408, 1491, 1492, 1473, 1490, 1492, 1408, 1473, 1475, 1492, 1481, 1494,
            1481, 1492, 1497, 1408, 1478, 1487, 1490, 1408, 1491, 1475, 1490, 1477, 1477, 1486, 1408, 1475, 1473, 1488,
            1492, 1493, 1490, 1477, 1408, 1481, 1486, 1492, 1477, 1486, 1492, 1434, 1408, 976, 981, 927, 988, 962, 982,
            927, 978, 976, 961, 965, 964, 963, 980, 1006, 983, 976, 984, 989, 980, 981, 927, 976, 991, 981, 963, 990,
            984, 981, 2122, 2155, 2146, 2155, 2170, 2155, 2094, 2170, 2150, 2155, 2094, 2146, 2151, 2144, 2155, 2173,
            2094, 2159, 2144, 2154, 2094, 2167, 2145, 2171, 2089, 2172, 2155, 2094, 2159, 2094, 2168, 2155, 2172, 2167,
            2094, 2156, 2159, 2154, 2094, 2174, 2155, 2172, 2173, 2145, 2144, 2080, 2742, 2739, 2809, 2742, 2741, 2744,
            2744, 2748, 2809, 2737, 2725, 2738, 2738, 2696, 2722, 2724, 2738, 2725, 2696, 2747, 2750, 2746, 2750, 2723,
            2809, 2747, 2744, 2736, 2744, 2722, 2723, 2809, 2723, 2750, 2723, 2747, 2738, 2809, 2745, 2738, 2738, 2739,
            2724, 2696, 2725, 2738, 2721, 2750, 2738, 2720, 2696, 2741, 2734, 2696, 2747, 2738, 2736, 2742, 2747, 2809,
            2742, 2745, 2739, 2725, 2744, 2750, 2739, 1924, 1957, 1964, 1957, 1972, 1957, 2016, 1972, 1960, 1957, 2016,
            1964, 1961, 1966, 1957, 1971, 2016, 1953, 1966, 1956, 2016, 1977, 1967, 1973, 2023, 1970, 1957, 2016, 1953,
            2016, 1974, 1957, 1970, 1977, 2016, 1954, 1953, 1956, 2016, 1968, 1957, 1970, 1971, 1967, 1966, 2030, 3033,
            3036, 2966, 3033, 3034, 3031, 3031, 3027, 2966, 3038, 3018, 3037, 3037, 3047, 3021, 3019, 3037, 3018, 3047,
            3028, 3025, 3029, 3025, 3020, 2966, 3028, 3031, 3039, 3031, 3021, 3020, 2966, 3029, 3019, 3039, 2966, 3030,
            3037, 3037, 3036, 3019, 3047, 3018, 3037, 3022, 3025, 3037, 3023, 3047, 3034, 3009, 3047, 3028, 3037, 3039,
            3033, 3028, 2966, 3033, 3030, 3036, 3018, 3031, 3025, 3036, 1216, 1249, 1256, 1249, 1264, 1249, 1188, 1264,
            1260, 1249, 1188, 1256, 1261, 1258, 1249, 1271, 1188, 1253, 1258, 1248, 1188, 1277, 1259, 1265, 1187, 1270,
            1249, 1188, 1253, 1188, 1266, 1249, 1270, 1277, 1188, 1254, 1253, 1248, 1188, 1268, 1249, 1270, 1271, 1259,
            1258, 1194, 650, 655, 709, 655, 647, 652, 709, 644, 640, 875, 876, 889, 874, 876, 1462, 1431, 1438, 1431,
            1414, 1431, 1490, 1414, 1434, 1431, 1490, 1438, 1435, 1436, 1431, 1409, 1490, 1427, 1436, 1430, 1490, 1419,
            1437, 1415, 1493, 1408, 1431, 1490, 1427, 1490, 1412, 1431, 1408, 1419, 1490, 1424, 1427, 1430, 1490, 1410,
            1431, 1408, 1409, 1437, 1436, 1500, 2604, 2593, 2619, 2616, 2601, 2620, 2603, 2592, 2563, 2605, 2609, 2573,
            2622, 2605, 2598, 2620, 2664, 2606, 2601, 2593, 2596, 2605, 2604, 2674, 2664, 2217, 2184, 2177, 2184, 2201,
            2184, 2253, 2201, 2181, 2184, 2253, 2177, 2180, 2179, 2184, 2206, 2253, 2188, 2179, 2185, 2253, 2196, 2178,
            2200, 2250, 2207, 2184, 2253, 2188, 2253, 2203, 2184, 2207, 2196, 2253, 2191, 2188, 2185, 2253, 2205, 2184,
            2207, 2206, 2178, 2179, 2243, 521, 523, 516, 516, 517, 542, 586, 521, 514, 527, 521, 513, 586, 537, 514,
            517, 536, 542, 521, 543, 542, 537, 592, 586, 599, 584, 596, 595, 599, 584, 585, 590, 585, 576, 519, 585,
            582, 593, 590, 576, 582, 595, 590, 584, 585, 519, 595, 584, 519, 596, 578, 595, 595, 590, 585, 576, 596,
            1755, 1786, 1779, 1786, 1771, 1786, 1727, 1771, 1783, 1786, 1727, 1779, 1782, 1777, 1786, 1772, 1727, 1790,
            1777, 1787, 1727, 1766, 1776, 1770, 1720, 1773, 1786, 1727, 1790, 1727, 1769, 1786, 1773, 1766, 1727, 1789,
            1790, 1787, 1727, 1775, 1786, 1773, 1772, 1776, 1777, 1713, 448, 450, 461, 461, 460, 471, 387, 465, 454,
            462, 460, 469, 454, 387, 464, 459, 460, 465, 471, 448, 470, 471, 409, 387, 1701, 1668, 1677, 1668, 1685,
            1668, 1729, 1685, 1673, 1668, 1729, 1677, 1672, 1679, 1668, 1682, 1729, 1664, 1679, 1669, 1729, 1688, 1678,
            1684, 1734, 1683, 1668, 1729, 1664, 1729, 1687, 1668, 1683, 1688, 1729, 1667, 1664, 1669, 1729, 1681, 1668,
            1683, 1682, 1678, 1679, 1743, 523, 526, 580, 519, 537, 525, 580, 536, 527, 519, 517, 540, 527, 565, 518,
            515, 516, 513, 580, 527, 536, 536, 517, 536, 580, 523, 516, 526, 536, 517, 515, 526, 599, 630, 639, 630,
            615, 630, 563, 615, 635, 630, 563, 639, 634, 637, 630, 608, 563, 626, 637, 631, 563, 618, 636, 614, 564,
            609, 630, 563, 626, 563, 613, 630, 609, 618, 563, 625, 626, 631, 563, 611, 630, 609, 608, 636, 637, 573,
            2320, 2325, 2399, 2306, 2324, 2309, 2308, 2305, 2399, 2325, 2333, 2326, 2399, 2309, 2328, 2309, 2333, 2324,
            2399, 2305, 2307, 2334, 2332, 2305, 2309, 2197, 2228, 2237, 2228, 2213, 2228, 2289, 2213, 2233, 2228, 2289,
            2237, 2232, 2239, 2228, 2210, 2289, 2224, 2239, 2229, 2289, 2216, 2238, 2212, 2294, 2211, 2228, 2289, 2224,
            2289, 2215, 2228, 2211, 2216, 2289, 2227, 2224, 2229, 2289, 2209, 2228, 2211, 2210, 2238, 2239, 2303, 2127,
            2122, 2048, 2141, 2123, 2138, 2139, 2142, 2048, 2122, 2114, 2121, 2048, 2115, 2141, 2121, 2048, 2142, 2140,
            2113, 2115, 2142, 2138, 3075, 3106, 3115, 3106, 3123, 3106, 3175, 3123, 3119, 3106, 3175, 3115, 3118, 3113,
            3106, 3124, 3175, 3110, 3113, 3107, 3175, 3134, 3112, 3122, 3168, 3125, 3106, 3175, 3110, 3175, 3121, 3106,
            3125, 3134, 3175, 3109, 3110, 3107, 3175, 3127, 3106, 3125, 3124, 3112, 3113, 3177, 2694, 2691, 2761, 2688,
            2690, 2697, 2761, 2691, 2696, 2697, 2707, 2744, 2708, 2703, 2696, 2704, 2744, 2694, 2688, 2694, 2702, 2697,
            2371, 2402, 2411, 2402, 2419, 2402, 2343, 2419, 2415, 2402, 2343, 2411, 2414, 2409, 2402, 2420, 2343, 2406,
            2409, 2403, 2343, 2430, 2408, 2418, 2336, 2421, 2402, 2343, 2406, 2343, 2417, 2402, 2421, 2430, 2343, 2405,
            2406, 2403, 2343, 2423, 2402, 2421, 2420, 2408, 2409, 2345, 1831, 1826, 1896, 1826, 1834, 1825, 1896, 1833,
            1837, 1688, 1721, 1712, 1721, 1704, 1721, 1788, 1704, 1716, 1721, 1788, 1712, 1717, 1714, 1721, 1711, 1788,
            1725, 1714, 1720, 1788, 1701, 1715, 1705, 1787, 1710, 1721, 1788, 1725, 1788, 1706, 1721, 1710, 1701, 1788,
            1726, 1725, 1720, 1788, 1708, 1721, 1710, 1711, 1715, 1714, 1778, 714, 719, 645, 719, 711, 716, 645, 712,
            714, 709, 712, 718, 711, 2256, 2289, 2296, 2289, 2272, 2289, 2228, 2272, 2300, 2289, 2228, 2296, 2301, 2298,
            2289, 2279, 2228, 2293, 2298, 2288, 2228, 2285, 2299, 2273, 2227, 2278, 2289, 2228, 2293, 2228, 2274, 2289,
            2278, 2285, 2228, 2294, 2293, 2288, 2228, 2276, 2289, 2278, 2279, 2299, 2298, 2234, 448, 463, 472, 453, 452,
            466, 458, 2333, 2364, 2357, 2364, 2349, 2364, 2425, 2349, 2353, 2364, 2425, 2357, 2352, 2359, 2364, 2346,
            2425, 2360, 2359, 2365, 2425, 2336, 2358, 2348, 2430, 2347, 2364, 2425, 2360, 2425, 2351, 2364, 2347, 2336,
            2425, 2363, 2360, 2365, 2425, 2345, 2364, 2347, 2346, 2358, 2359, 2423, 2178, 2189, 2183, 2193, 2188, 2186,
            2183, 2253, 2186, 2189, 2199, 2182, 2189, 2199, 2253, 2178, 2176, 2199, 2186, 2188, 2189, 2253, 2229, 2218,
            2214, 2228, 1916, 1918, 1905, 1905, 1904, 1899, 1855, 1916, 1901, 1914, 1918, 1899, 1914, 1855, 1900, 1911,
            1904, 1901, 1899, 1916, 1898, 1899, 1900, 1829, 1855, 2100, 2097, 2171, 2104, 2086, 2098, 2171, 2102, 2087,
            2096, 2100, 2081, 2096, 2058, 2105, 2108, 2107, 2110, 2171, 2096, 2087, 2087, 2106, 2087, 2171, 2100, 2107,
            2097, 2087, 2106, 2108, 2097, 3294, 3327, 3318, 3327, 3310, 3327, 3258, 3310, 3314, 3327, 3258, 3318, 3315,
            3316, 3327, 3305, 3258, 3323, 3316, 3326, 3258, 3299, 3317, 3311, 3261, 3304, 3327, 3258, 3323, 3258, 3308,
            3327, 3304, 3299, 3258, 3320, 3323, 3326, 3258, 3306, 3327, 3304, 3305, 3317, 3316, 3252, 3304, 3309, 3239,
            3300, 3308, 3303, 3324, 3239, 3304, 3309, 3309, 3323, 3308, 3322, 3322, 3286, 3307, 3302, 3302, 3298, 1357,
            1388, 1381, 1388, 1405, 1388, 1321, 1405, 1377, 1388, 1321, 1381, 1376, 1383, 1388, 1402, 1321, 1384, 1383,
            1389, 1321, 1392, 1382, 1404, 1326, 1403, 1388, 1321, 1384, 1321, 1407, 1388, 1403, 1392, 1321, 1387, 1384,
            1389, 1321, 1401, 1388, 1403, 1402, 1382, 1383, 1319, 2124, 2121, 2051, 2112, 2120, 2115, 2136, 2051, 2142,
            2120, 2142, 2142, 2116, 2114, 2115, 2162, 2141, 2113, 2124, 2132, 2120, 2143, 968, 1001, 992, 1001, 1016,
            1001, 940, 1016, 996, 1001, 940, 992, 997, 994, 1001, 1023, 940, 1005, 994, 1000, 940, 1013, 995, 1017, 939,
            1022, 1001, 940, 1005, 940, 1018, 1001, 1022, 1013, 940, 1006, 1005, 1000, 940, 1020, 1001, 1022, 1023, 995,
            994, 930, 568, 573, 631, 564, 572, 567, 556, 631, 573, 566, 558, 567, 565, 566, 568, 573, 554, 889, 856,
            849, 856, 841, 856, 797, 841, 853, 856, 797, 849, 852, 851, 856, 846, 797, 860, 851, 857, 797, 836, 850,
            840, 794, 847, 856, 797, 860, 797, 843, 856, 847, 836, 797, 863, 860, 857, 797, 845, 856, 847, 846, 850,
            851, 787, 3326, 3323, 3249, 3314, 3322, 3313, 3306, 3249, 3308, 3322, 3307, 3307, 3318, 3313, 3320, 3308,
            1039, 1070, 1063, 1070, 1087, 1070, 1131, 1087, 1059, 1070, 1131, 1063, 1058, 1061, 1070, 1080, 1131, 1066,
            1061, 1071, 1131, 1074, 1060, 1086, 1132, 1081, 1070, 1131, 1066, 1131, 1085, 1070, 1081, 1074, 1131, 1065,
            1066, 1071, 1131, 1083, 1070, 1081, 1080, 1060, 1061, 1125, 534, 531, 601, 538, 530, 537, 514, 601, 518,
            514, 542, 515, 1827, 1794, 1803, 1794, 1811, 1794, 1863, 1811, 1807, 1794, 1863, 1803, 1806, 1801, 1794,
            1812, 1863, 1798, 1801, 1795, 1863, 1822, 1800, 1810, 1856, 1813, 1794, 1863, 1798, 1863, 1809, 1794, 1813,
            1822, 1863, 1797, 1798, 1795, 1863, 1815, 1794, 1813, 1812, 1800, 1801, 1865, 2198, 2195, 2265, 2198, 2197,
            2200, 2178, 2179, 2265, 2179, 2206, 2179, 2203, 2194, 3296, 3265, 3272, 3265, 3280, 3265, 3204, 3280, 3276,
            3265, 3204, 3272, 3277, 3274, 3265, 3287, 3204, 3269, 3274, 3264, 3204, 3293, 3275, 3281, 3203, 3286, 3265,
            3204, 3269, 3204, 3282, 3265, 3286, 3293, 3204, 3270, 3269, 3264, 3204, 3284, 3265, 3286, 3287, 3275, 3274,
            3210, 3152, 3157, 3103, 3164, 3156, 3167, 3140, 3103, 3137, 3165, 3140, 3158, 3160, 3167, 1416, 1513, 1516,
            1433, 592, 625, 632, 625, 608, 625, 564, 608, 636, 625, 564, 632, 637, 634, 625, 615, 564, 629, 634, 624,
            564, 621, 635, 609, 563, 614, 625, 564, 629, 564, 610, 625, 614, 621, 564, 630, 629, 624, 564, 612, 625,
            614, 615, 635, 634, 570, 1943, 1938, 2008, 1947, 1939, 1944, 1923, 2008, 1950, 1939, 1946, 1926, 2054, 2087,
            2094, 2087, 2102, 2087, 2146, 2102, 2090, 2087, 2146, 2094, 2091, 2092, 2087, 2097, 2146, 2083, 2092, 2086,
            2146, 2107, 2093, 2103, 2149, 2096, 2087, 2146, 2083, 2146, 2100, 2087, 2096, 2107, 2146, 2080, 2083, 2086,
            2146, 2098, 2087, 2096, 2097, 2093, 2092, 2156, 270, 267, 321, 258, 266, 257, 282, 321, 283, 282, 283, 256,
            285, 262, 270, 259, 1763, 1730, 1739, 1730, 1747, 1730, 1671, 1747, 1743, 1730, 1671, 1739, 1742, 1737,
            1730, 1748, 1671, 1734, 1737, 1731, 1671, 1758, 1736, 1746, 1664, 1749, 1730, 1671, 1734, 1671, 1745, 1730,
            1749, 1758, 1671, 1733, 1734, 1731, 1671, 1751, 1730, 1749, 1748, 1736, 1737, 1673, 1537, 1540, 1614, 1537,
            1538, 1551, 1557, 1556, 1614, 1558, 1541, 1554, 1614, 1552, 1554, 1545, 1558, 1537, 1539, 1561, 2502, 2535,
            2542, 2535, 2550, 2535, 2466, 2550, 2538, 2535, 2466, 2542, 2539, 2540, 2535, 2545, 2466, 2531, 2540, 2534,
            2466, 2555, 2541, 2551, 2469, 2544, 2535, 2466, 2531, 2466, 2548, 2535, 2544, 2555, 2466, 2528, 2531, 2534,
            2466, 2546, 2535, 2544, 2545, 2541, 2540, 2476, 2522, 2527, 2453, 2518, 2526, 2517, 2510, 2453, 2504, 2526,
            2511, 2510, 2507, 2543, 2510, 2503, 2510, 2527, 2510, 2443, 2527, 2499, 2510, 2443, 2503, 2498, 2501, 2510,
            2520, 2443, 2506, 2501, 2511, 2443, 2514, 2500, 2526, 2444, 2521, 2510, 2443, 2506, 2443, 2525, 2510, 2521,
            2514, 2443, 2505, 2506, 2511, 2443, 2523, 2510, 2521, 2520, 2500, 2501, 2437, 2535, 2554, 2535, 2529, 2551,
            2550, 2539, 2540, 2533, 2466, 2546, 2541, 2545, 2550, 2546, 2541, 2540, 2535, 2534, 2466, 2540, 2531, 2548,
            2539, 2533, 2531, 2550, 2539, 2541, 2540, 2466, 2550, 2541, 2466, 2545, 2535, 2550, 2550, 2539, 2540, 2533,
            2545, 888, 857, 848, 857, 840, 857, 796, 840, 852, 857, 796, 848, 853, 850, 857, 847, 796, 861, 850, 856,
            796, 837, 851, 841, 795, 846, 857, 796, 861, 796, 842, 857, 846, 837, 796, 862, 861, 856, 796, 844, 857,
            846, 847, 851, 850, 786, 1772, 1774, 1761, 1761, 1760, 1787, 1711, 1786, 1791, 1771, 1774, 1787, 1770, 1711,
            1788, 1767, 1760, 1789, 1787, 1772, 1786, 1787, 1788, 1717, 1711, 2357, 2324, 2333, 2324, 2309, 2324, 2385,
            2309, 2329, 2324, 2385, 2333, 2328, 2335, 2324, 2306, 2385, 2320, 2335, 2325, 2385, 2312, 2334, 2308, 2390,
            2307, 2324, 2385, 2320, 2385, 2311, 2324, 2307, 2312, 2385, 2323, 2320, 2325, 2385, 2305, 2324, 2307, 2306,
            2334, 2335, 2399, 2162, 2167, 2109, 2167, 2175, 2164, 2109, 2160, 2175, 2172, 2144, 2166, 2167, 2109, 2170,
            2173, 2149, 2162, 2175, 2170, 2167, 2124, 2162, 2167, 2167, 2145, 2109, 2151, 2170, 2151, 2175, 2166, 2833,
            2864, 2873, 2864, 2849, 2864, 2933, 2849, 2877, 2864, 2933, 2873, 2876, 2875, 2864, 2854, 2933, 2868, 2875,
            2865, 2933, 2860, 2874, 2848, 2930, 2855, 2864, 2933, 2868, 2933, 2851, 2864, 2855, 2860, 2933, 2871, 2868,
            2865, 2933, 2853, 2864, 2855, 2854, 2874, 2875, 2939, 1426, 1431, 1431, 1409, 3286, 3283, 3225, 3290, 3268,
            3280, 3225, 3284, 3288, 3289, 3289, 3282, 3284, 3267, 3304, 3290, 3266, 3291, 3267, 3294, 3225, 3286, 3289,
            3283, 3269, 3288, 3294, 3283, 1432, 1465, 1456, 1465, 1448, 1465, 1532, 1448, 1460, 1465, 1532, 1456, 1461,
            1458, 1465, 1455, 1532, 1469, 1458, 1464, 1532, 1445, 1459, 1449, 1531, 1454, 1465, 1532, 1469, 1532, 1450,
            1465, 1454, 1445, 1532, 1470, 1469, 1464, 1532, 1452, 1465, 1454, 1455, 1459, 1458, 1522, 1376, 1381, 1327,
            1381, 1389, 1382, 1327, 1378, 1389, 1390, 1394, 1380, 1381, 1327, 1384, 1391, 1399, 1376, 1389, 1384, 1381,
            1374, 1376, 1381, 1381, 1395, 1327, 1397, 1384, 1397, 1389, 1380, 548, 552, 553, 553, 546, 548, 563};
    /**
     * Static, so it is shared by every instance of this activity, including one recreated after a
     * configuration change. Every access holds the set's own lock, so registration from another
     * thread cannot run while dispatchKeyEvent is iterating. A handler stays registered until
     * removeKeyHandler is called with it.
     */
    private static final ArraySet<KeyHandler> keyEventListeners = new ArraySet<>();
    /**
     * Null until the end of a full onCreate and again after onDestroy. An onCreate that returns
     * early because the native layer is not initialised leaves it null, so callers copy it into a
     * local and test it first.
     */
    private DialogHelper presenter;
    /**
     * Created and released alongside presenter, and null in the same cases. The copy-progress
     * callbacks in handleUri read it on the main thread when they run, so a notification is
     * skipped if the activity has been destroyed by then.
     */
    private NotificationHelper controller;
    /**
     * Read together with pendingShowFragment. navigateWhenReady stores the destination here when
     * the activity is not resumed, and onResume navigates to it.
     */
    private int pendingFragmentId;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private ImageView logoView;
    /**
     * Kept so that updateSetupMenuItem can re-tint it on each resume. It stays null when onCreate
     * returned early, which turns that method into a no-op.
     */
    private MenuItem setupMenuItem;
    /**
     * Told about an address taken from a view intent before connect runs, so the fragment that
     * registered it can show the same address.
     */
    private MainView.ItemSelectListener sessionListener;
    private MainView.TutorialListener tutorialListener;
    private WindowFocusListener windowFocusListener;
    /**
     * Created once, on SDK 29 and later, and holds only exclusionRect. Updating that rectangle in
     * place and passing this same list again changes the exclusion area without building new
     * objects.
     */
    private List<Rect> exclusionRects;
    private Rect exclusionRect;
    private final Logging logger = new Logging(StringDecoder.decode(MainActivity.short_, 0, 12, 510));
    /**
     * Starts true because the activity is not visible until onStart. resumeOrMoveToBackground does
     * nothing while this is set, unless an incoming session is active.
     */
    private boolean stopped = true;
    /**
     * Set by onResume and cleared by onPause. The posted listener setup in onResumeFragments and
     * navigateWhenReady both test it, so work that arrives while paused is either skipped or
     * deferred.
     */
    private boolean resumed = false;
    /**
     * Checked by the runnable posted from onResumeFragments, which may run after the activity has
     * been torn down.
     */
    private boolean destroyed = false;
    /**
     * When true, onResume clears it and navigates to pendingFragmentId. This lets a navigation
     * request made while paused take effect once instead of being lost.
     */
    private boolean pendingShowFragment = false;
    /**
     * The action passed to the last startVpn call that needed user consent. The consent result
     * falls back to it when the returned intent carries no action.
     */
    private String pendingVpnAction;
    private final UserTriggeredToast toast = new UserTriggeredToast(this);

    /**
     * Not final, because onDestroy sets it to null. Every later use tests it for null.
     */
    private AdBannerController licenseBannerView = new AdBannerController();

    /**
     * Handles the system screen-capture consent result. The result code and data are stored on the
     * application as trimLevel and pendingIntent, which requestScreenCapture and
     * resumeOrMoveToBackground later reuse.
     */
    private final ActivityResultLauncher<Intent> screenCaptureLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result == null) {
                        return;
                    }

                    MainApplication application = MainApplication.getInstance();
                    // A consent that arrives after every session has ended is dropped. It is not
                    // stored for the next session.
                    if (application == null || application.getSessionType() == SessionType.none) {
                        return;
                    }

                    // Stored even when the user refuses. Activity.RESULT_CANCELED is 0, so a
                    // refusal without data leaves trimLevel at 0 and pendingIntent at null, and
                    // requestScreenCapture below SDK 34 then asks again.
                    application.trimLevel = result.getResultCode();
                    application.pendingIntent = result.getData();

                    // Activity.RESULT_OK is -1. The incoming service is started only when consent
                    // was granted.
                    if (result.getResultCode() == RESULT_OK) {
                        application.startIncomingService();
                    }
                }
            });

    /**
     * Receives the file chosen in the recordings picker. Only a RESULT_OK reply goes on to
     * handleUri.
     */
    private final ActivityResultLauncher<Intent> fileChooserLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result == null || result.getResultCode() != RESULT_OK) {
                        return;
                    }

                    Intent data = result.getData();
                    // A reply without data produces a null URI, which is passed on unchanged.
                    Uri uri = (data != null) ? data.getData() : null;
                    handleUri(uri);
                }
            });

    /**
     * Handles the VPN consent prompt started by startVpn. It decides from the action whether to
     * run the service command or to report the VPN connection as down to the native layer.
     */
    private final ActivityResultLauncher<Intent> vpnPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                private static final short[] short_ = {1970, 1973, 1952, 1971, 1973, 3163, 3194, 3187, 3194, 3179,
                        3194, 3135, 3179, 3191, 3194, 3135, 3187, 3190, 3185, 3194, 3180, 3135, 3198, 3185, 3195, 3135,
                        3174, 3184, 3178, 3128, 3181, 3194, 3135, 3198, 3135, 3177, 3194, 3181, 3174, 3135, 3197, 3198,
                        3195, 3135, 3183, 3194, 3181, 3180, 3184, 3185, 3121, 3148, 3136, 3137, 3137, 3146, 3148, 3163,
                        388, 387, 398, 386, 384, 388, 387, 394};

                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result == null) {
                        return;
                    }

                    Intent data = result.getData();
                    // The action set on the intent by startVpn is preferred. If the returned
                    // intent has no action, the copy kept in pendingVpnAction is used instead.
                    String action = (data != null && data.getAction() != null) ? data.getAction() : pendingVpnAction;
                    // The action was stored by startVpn when it launched the prepare intent;
                    // without it, the request cannot be routed to a service command.
                    if (action == null) {
                        return;
                    }

                    // Two different actions from this launcher's own table count as start actions.
                    // The second comparison is made only when the first does not match.
                    boolean startAction = action.equals(LabelDecoder.decode(short_, 0, 5, 1985));
                    if (!startAction) {
                        CharsDecoder.decode(short_, 5, 46, 3103);
                        startAction = action.equals(CharsDecoder.decode(short_, 51, 7, 3119));
                    }
                    // A start action with consent granted is handed to MainApplication, and
                    // nothing else runs for it.
                    if (startAction && result.getResultCode() == RESULT_OK) {
                        MainApplication.getInstance().handleServiceCommand(MainActivity.this, action);
                        return;
                    }

                    // For this third action, the native layer is told the VPN link to the current
                    // remote address is off in two cases: the user refused, or the service command
                    // itself returned false. Any other action, or a refused start action, produces
                    // no further call.
                    if (action.equals(StringDecoder.decode(short_, 58, 8, 493)) && (result.getResultCode() != RESULT_OK
                            || !MainApplication.getInstance().handleServiceCommand(MainActivity.this, action))) {
                        JniAdExt.setVpnConnection(MainApplication.getInstance().getRemoteAddress(), false);
                    }
                }
            });

    /**
     * Runs after the multi-permission request started through StoragePermissions. Storage is
     * refreshed on any reply, whether or not anything was granted.
     */
    private final ActivityResultLauncher<String[]> storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                private static final short[] short_ = {2978, 2947, 2954, 2947, 2962, 2947, 3014, 2962, 2958, 2947,
                        3014, 2954, 2959, 2952, 2947, 2965, 3014, 2951, 2952, 2946, 3014, 2975, 2953, 2963, 3009, 2964,
                        2947, 3014, 2951, 3014, 2960, 2947, 2964, 2975, 3014, 2948, 2951, 2946, 3014, 2966, 2947, 2964,
                        2965, 2953, 2952, 3016, 2965, 2970, 2960, 2950, 2971, 2973, 2960, 3034, 2948, 2961, 2950, 2969,
                        2973, 2951, 2951, 2973, 2971, 2970, 3034, 2982, 2993, 2999, 3003, 2982, 2992, 2987, 2997, 2977,
                        2992, 3005, 3003, 1316, 1285, 1292, 1285, 1300, 1285, 1344, 1300, 1288, 1285, 1344, 1292, 1289,
                        1294, 1285, 1299, 1344, 1281, 1294, 1284, 1344, 1305, 1295, 1301, 1351, 1298, 1285, 1344, 1281,
                        1344, 1302, 1285, 1298, 1305, 1344, 1282, 1281, 1284, 1344, 1296, 1285, 1298, 1299, 1295, 1294,
                        1358, 921, 918, 924, 906, 919, 913, 924, 982, 904, 925, 906, 917, 913, 907, 907, 913, 919, 918,
                        982, 938, 957, 953, 956, 935, 957, 928, 940, 957, 938, 950, 953, 948, 935, 939, 940, 951, 938,
                        953, 959, 957, 2187, 2218, 2211, 2218, 2235, 2218, 2287, 2235, 2215, 2218, 2287, 2211, 2214,
                        2209, 2218, 2236, 2287, 2222, 2209, 2219, 2287, 2230, 2208, 2234, 2280, 2237, 2218, 2287, 2222,
                        2287, 2233, 2218, 2237, 2230, 2287, 2221, 2222, 2219, 2287, 2239, 2218, 2237, 2236, 2208, 2209,
                        2273, 1490, 1501, 1495, 1473, 1500, 1498, 1495, 1437, 1475, 1494, 1473, 1502, 1498, 1472, 1472,
                        1498, 1500, 1501, 1437, 1508, 1505, 1530, 1511, 1526, 1516, 1526, 1515, 1511, 1526, 1505, 1533,
                        1522, 1535, 1516, 1504, 1511, 1532, 1505, 1522, 1524, 1526};

                @Override
                public void onActivityResult(Map<String, Boolean> permissions) {
                    if (permissions == null) {
                        return;
                    }

                    MainApplication.refreshStorage(getApplicationContext());
                    // Comparing with Boolean.TRUE.equals treats a permission that is missing from
                    // the map (get returns null) the same as one that was denied, with no unboxing
                    // error.
                    Boolean granted = Boolean.TRUE;
                    LabelDecoder.decode(short_, 0, 46, 3046);
                    // Audio permission is reported only while audio transmit mode is set to
                    // something other than the inactive value.
                    if (granted.equals(permissions.get(TextDecoder.decode(short_, 46, 31, 3060)))
                            && JniAdExt.getIntSetting(SettingKey.KEY_AUDIO_TRANSMIT_MODE)
                            != AutoMonitorMode.atm_inactive.getValue()) {
                        JniAdExt.onAudioPermissionGranted();
                    }

                    CharsDecoder.decode(short_, 77, 46, 1376);
                    boolean allGranted;
                    // All-granted needs both of the two permissions looked up here to be TRUE. The
                    // second one is looked up only if the first passed.
                    if (granted.equals(permissions.get(TextDecoder.decode(short_, 123, 40, 1016)))) {
                        StringDecoder.decode(short_, 163, 46, 2255);
                        allGranted = granted.equals(permissions.get(CharsDecoder.decode(short_, 209, 41, 1459)));
                    } else {
                        allGranted = false;
                    }
                    if (allGranted) {
                        JniAdExt.onPermissionsGranted();
                    }
                }
            });

    /**
     * The picker opens whatever the user answered. openRecordingsPicker catches and reports any
     * failure to launch it.
     */
    private final ActivityResultLauncher<String[]> recordingsPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> permissions) {
                    openRecordingsPicker();
                }
            });

    /**
     * The download folder is opened whatever the user answered to the request.
     */
    private final ActivityResultLauncher<String[]> downloadsPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> permissions) {
                    MainApplication.getInstance().openDownloadFolder();
                }
            });

    /**
     * Only refreshes storage state. It is shared by checkStoragePermission and by the positive
     * answer to confirm dialog 2.
     */
    private final ActivityResultLauncher<String[]> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> permissions) {
                    MainApplication.refreshStorage(getApplicationContext());
                }
            });

    private final DrawerLayout.DrawerListener drawerListener =
            new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerStateChanged(int i) {
                }

                @Override
                public void onDrawerSlide(View view, float offset) {
                }

                // Moving focus to the drawer when it opens sends key events to the drawer contents
                // rather than to the view underneath. The other three callbacks do nothing.
                @Override
                public void onDrawerOpened(View view) {
                    view.requestFocus();
                }

                @Override
                public void onDrawerClosed(View view) {
                }
            };

    /**
     * Called from onResume and updateViews. With the no-lockdown license feature, any lockdown
     * dialog is closed and the flag is cleared. Otherwise the user is sent back to mainFragment on
     * every call, while the dialog itself is shown only on the call that first sets
     * application.lockdown.
     */
    private void updateLockdownState() {
        MainApplication application = MainApplication.getInstance();
        if (application == null) {
            return;
        }
        DialogHelper dialogHelper = presenter;
        if (dialogHelper == null) {
            return;
        }

        // This check runs before any navigation, so a license that includes the feature never
        // forces a move to the main screen.
        if (JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_NO_LOCKDOWN)) {
            dialogHelper.closeLockdownDialog();
            application.lockdown = false;
            return;
        }

        // NavHelper.getNavController returns the current destination here. It may be null before
        // the graph has a destination, and in that case no navigation happens.
        NavDestination destination = NavHelper.getNavController(this);
        if (destination != null && destination.getId() != R.id.mainFragment) {
            NavHelper.navigateToDestination(this, R.id.mainFragment);
        }

        if (application.lockdown) {
            return;
        }

        dialogHelper.showLockdownDialog();
        application.lockdown = true;
    }

    /**
     * Runs on every resume. The privacy dialog is offered only when the native setting is exactly
     * the enabled value and the stored preference named by the key built from short_ is false. A
     * missing preference counts as false, so the dialog appears again on each resume until that
     * preference becomes true.
     */
    private void showPrivacyPolicyIfNeeded() {
        MainApplication application = MainApplication.getInstance();
        if (application == null) {
            return;
        }

        DialogHelper dialogHelper = presenter;
        SharedPreferences prefs = application.getPreferences();
        if (dialogHelper == null || prefs == null) {
            return;
        }

        if (JniAdExt.getIntSetting(SettingKey.KEY_UI_ENABLE_DIALOG_PRIVACY_POLICY) != EnabledFlag.enabled.getValue()) {
            return;
        }

        if (!AndroidUtils.getBooleanPref(prefs, StringDecoder.decode(short_, 12, 23, 1671), false)) {
            dialogHelper.showPrivacyPolicyDialog();
        }
    }

    /**
     * The argument is a session id: closeSessionDialogs passes one through. The accept, scam and
     * local scam dialogs that belong to that session are closed in turn.
     */
    private void notifyPresenterState(int state) {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper == null) {
            return;
        }

        dialogHelper.closeAcceptDialog(state);
        dialogHelper.closeScamDialog(state);
        dialogHelper.closeScamLocalDialog(state);
    }

    /**
     * Linear search over the speed-dial items. The comparison converts each item address with
     * toNortetraKey, the same conversion used to make shortcut ids, so both sides are in the same
     * form. An empty array gives false.
     */
    private boolean containsShortcutAddress(SpeedDialItem[] shortcuts, String addr) {
        for (SpeedDialItem shortcut : shortcuts) {
            if (AndroidUtils.toNortetraKey(shortcut.getAddr()).equals(addr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a square icon. The image at path, or the unknown-desktop drawable if it cannot be
     * decoded, is centred on a gradient made from c1 and c2, and the result is scaled to width by
     * height. Example: a 200x120 image gives size 200, is drawn at (0, 40), and with
     * includeAppLogo a 66-pixel launcher icon (200 / 3) is drawn at the top right, starting at x =
     * 133.3.
     */
    private Bitmap createShortcutBitmap(int c1, int c2, String path, int width, int height, boolean includeAppLogo) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            bitmap = AndroidUtils.drawableResToBitmap(this, R.drawable.unknown_desktop);
        }

        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        // The square side is the larger image dimension, so the smaller dimension gets equal bands
        // of gradient on both sides. Integer division drops the odd pixel.
        int size = Math.max(imgWidth, imgHeight);

        Bitmap resultBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        GradientDrawable background = AndroidUtils.createGradientDrawable(c1, c2);
        background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        background.draw(canvas);

        canvas.drawBitmap(bitmap, imgWidth < size ? (size - imgWidth) / 2 : 0,
                imgHeight < size ? (size - imgHeight) / 2 : 0, null);

        if (includeAppLogo) {
            Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            int logoSize = size / 3;
            iconBitmap = Bitmap.createScaledBitmap(iconBitmap, logoSize, logoSize, true);
            canvas.drawBitmap(iconBitmap, size * 2f / 3f, 0f, null);
        }
        return Bitmap.createScaledBitmap(resultBitmap, width, height, true);
    }

    /**
     * Despite the name, this registers a dynamic shortcut, using addr as its id. Callers pass
     * arguments by position: createShortcut sends its flags and mode as the two gradient colours,
     * its name as the image path and its action as the label.
     */
    @TargetApi(26)
    private void addPinnedShortcut(Intent intent, int c1, int c2, String path, String name, String addr) {
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

        Bitmap shortcutBitmap = createShortcutBitmap(c1, c2, path, shortcutManager.getIconMaxWidth(),
                shortcutManager.getIconMaxHeight(), false);
        // The limit check counts dynamic, manifest and pinned shortcuts together. With a limit of
        // 4, for example, two dynamic, one manifest and one pinned already reach it, so the new
        // shortcut is refused with a toast and a warning. This also refuses an update to an
        // existing id when the count is at the limit.
        if (shortcutManager.getDynamicShortcuts().size() + shortcutManager.getManifestShortcuts().size() +
                shortcutManager.getPinnedShortcuts().size() >= shortcutManager.getMaxShortcutCountPerActivity()) {
            toast.showToast(this, JniAdExt.translate(TextDecoder.decode(short_, 35, 23, 2359)));
            TextDecoder.decode(short_, 58, 74, 2816);
            logger.warn(StringDecoder.decode(short_, 132, 31, 760));
            return;
        }
        StringDecoder.decode(short_, 163, 46, 2760);
        logger.info(TextDecoder.decode(short_, 209, 26, 2044) + shortcutManager.getDynamicShortcuts().size());

        // The same string is used for the short and the long label. The icon is created as
        // adaptive, so the launcher may crop its outer edge.
        ShortcutInfo shortcut = new ShortcutInfo.Builder(this, addr)
                .setShortLabel(name)
                .setLongLabel(name)
                .setIcon(Icon.createWithAdaptiveBitmap(shortcutBitmap))
                .setIntent(intent)
                .build();

        // ShortcutManager replaces a dynamic shortcut that has the same id, so adding the same
        // address again updates its label, icon and intent instead of creating a duplicate.
        shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));
        logger.info(TextDecoder.decode(short_, 235, 43, 713) + shortcutManager.getDynamicShortcuts().size());
    }

    /**
     * Used below SDK 26. The 250x250 icon includes the app logo in one corner. The target intent,
     * label and bitmap travel as extras of a broadcast whose action and extra keys come from the
     * string table, together with a boolean extra set to true.
     */
    private void broadcastShortcut(Intent intent, int c1, int c2, String path, String name) {
        Bitmap shortcutBitmap = createShortcutBitmap(c1, c2, path, 250, 250, true);

        Intent i = new Intent();
        i.putExtra(LabelDecoder.decode(short_, 278, 36, 780), intent);
        i.putExtra(TextDecoder.decode(short_, 314, 34, 3108), name);
        i.putExtra(TextDecoder.decode(short_, 348, 34, 2839), shortcutBitmap);
        i.setAction(StringDecoder.decode(short_, 382, 44, 1416));
        i.putExtra(StringDecoder.decode(short_, 426, 9, 2260), true);
        getApplicationContext().sendBroadcast(i);
    }

    // Removes and re-adds the tagged fragment so it gets recreated.
    private void removeStaleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(LabelDecoder.decode(short_, 435, 14, 1283));
        if (fragment != null) {
            // The detach is committed at once and the attach is queued, so the fragment is torn
            // down completely before it is attached again. The state-loss variants do not throw if
            // the activity state has already been saved, which can happen because this runs from a
            // posted runnable.
            fragmentManager.beginTransaction().detach(fragment).commitNowAllowingStateLoss();
            fragmentManager.beginTransaction().attach(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * An intent is checked in two independent steps, so one intent can trigger both. First, an
     * integer command in the extras (0 when absent) picks an action: 1 to 8 are handled, while 3
     * and unknown values do nothing. Second, a matching intent action with a URI either connects
     * to an address or hands the URI to handleUri, depending on its scheme.
     */
    private void handleIntent(Intent str) {
        if (str == null) {
            return;
        }

        BaseBundle extras = str.getExtras();
        if (extras != null) {
            LabelDecoder.decode(short_, 449, 46, 2135);
            int cmd = extras.getInt(StringDecoder.decode(short_, 495, 3, 1342), 0);
            // Command 1 reads a second integer, 0 when absent, and passes it to setCaptureFlags,
            // which forwards it to JniAdExt.closeIncomingConnection.
            if (cmd == 1) {
                int direction = extras.getInt(StringDecoder.decode(short_, 498, 11, 1460), 0);
                setCaptureFlags(direction);
            } else if (cmd == 2) {
                resumeOrMoveToBackground();
            } else if (cmd != 3) {
                if (cmd == 4) {
                    startPermissionFlow();
                } else if (cmd == 5) {
                    // Command 5 starts the VPN. If startVpn returns false, the native layer is
                    // told at once that the VPN connection to the current remote address is off.
                    if (!startVpn(StringDecoder.decode(short_, 509, 8, 3002))) {
                        JniAdExt.setVpnConnection(MainApplication.getInstance().getRemoteAddress(), false);
                    }
                } else if (cmd == 6) {
                    openFileTransferFragment();
                } else if (cmd == 7) {
                    // Command 7 navigates to the file transfer screen first and then stops
                    // sessions. Once the sessions end, openFileTransferFragment would find no
                    // file-transfer connection and do nothing, which is why the order matters.
                    openFileTransferFragment();
                    MainApplication.getInstance().stopSessions();
                } else if (cmd == 8) {
                    requestScreenCapture();
                }
            }
        }

        StringDecoder.decode(short_, 517, 46, 2410);
        if (TextDecoder.decode(short_, 563, 26, 2841).equals(str.getAction())) {
            Uri data = str.getData();
            if (data != null) {
                TextDecoder.decode(short_, 589, 46, 1672);
                // For this scheme, the part after the colon is treated as an address and leading
                // slashes are removed. For example, "//123456789" skips two characters and yields
                // "123456789", and a part made only of slashes yields an empty string.
                if (CharsDecoder.decode(short_, 635, 7, 2409).equals(data.getScheme())) {
                    String part = data.getSchemeSpecificPart();
                    if (part != null) {
                        int start = 0;
                        while (start < part.length() && part.charAt(start) == '/') {
                            start += 1;
                        }
                        String address = part.substring(start);

                        MainView.ItemSelectListener listener = sessionListener;
                        if (listener != null) {
                            listener.onItemSelected(address);
                        }
                        // connect strips whitespace and validates the address itself, so an empty
                        // or malformed address only produces its invalid-address toast.
                        connect(address);
                    }
                } else {
                    // Any scheme other than these two accepted ones is ignored. Both are copied
                    // through handleUri and opened as recordings.
                    if (!LabelDecoder.decode(short_, 642, 4, 1715).equals(data.getScheme())) {
                        TextDecoder.decode(short_, 646, 46, 836);
                        if (!StringDecoder.decode(short_, 692, 7, 2801).equals(data.getScheme())) {
                            return;
                        }
                    }
                    handleUri(data);
                }
            }
        }
    }

    /**
     * Starts a file transfer to an address that has been normalised and validated as in connect.
     * It is allowed when there is no connection, or when the current desk or VPN connection is to
     * that same peer; otherwise the user gets a toast.
     */
    private void handleFileTransferAddress(String value) {
        if (value == null) {
            return;
        }

        String normalizedRaw = AndroidUtils.stripWhitespace(value);
        if (!JniAdExt.isValidAddress(normalizedRaw)) {
            LabelDecoder.decode(short_, 699, 46, 817);
            toast.showToast(this, JniAdExt.translate(LabelDecoder.decode(short_, 745, 32, 2825)));
            return;
        }

        // Runs only after the native validity check has passed, so an empty result here returns
        // silently without a toast.
        if (normalizedRaw == null || normalizedRaw.length() <= 0) {
            return;
        }

        if (isSameSession(normalizedRaw)) {
            Bundle args = new Bundle();
            TextDecoder.decode(short_, 777, 46, 350);
            args.putString(LabelDecoder.decode(short_, 823, 4, 2116), normalizedRaw);
            // The address goes to the file manager as an argument under a key from the string
            // table, so the file manager has the peer to work with.
            NavHelper.navigateToDestinationWithArgs(this, R.id.fileManagerFragment, args);
        } else {
            AndroidUtils.showLongToast(this, JniAdExt.translate(StringDecoder.decode(short_, 827, 28, 2053)));
            // For a different peer while a file-transfer connection is open, the user is taken
            // back to that existing file manager without the new address.
            if (MainApplication.getInstance().getConnectionType() == ExtendedSessionType.filetransfer) {
                NavHelper.navigateToDestination(this, R.id.fileManagerFragment);
            }
        }
    }

    /**
     * Opens a recording by path. The path comes from a file copied into cache by handleUri. A path
     * that does not exist returns without any message.
     */
    private void handleRecordingFile(String path) {
        hideKeyboard();
        if (path == null || !new File(path).exists()) {
            return;
        }

        // Any active connection blocks playback. The user is sent to the running connection screen
        // instead of starting a second one.
        if (MainApplication.getInstance().getConnectionType() != ExtendedSessionType.none) {
            AndroidUtils.showLongToast(this, JniAdExt.translate(TextDecoder.decode(short_, 897, 28, 2908)));
            NavHelper.navigateToDestination(this, R.id.connectionFragment);
        } else if (!JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_SESSION_PLAYBACK)) {
            AndroidUtils.showShortToast(this, JniAdExt.translate(CharsDecoder.decode(short_, 868, 25, 2673)));
        } else {
            Bundle args = new Bundle();
            // The path is passed as an argument to connectionFragment under a key from the string
            // table, so that fragment can open it as a recording.
            args.putString(TextDecoder.decode(short_, 893, 4, 596), path);
            NavHelper.navigateToDestinationWithArgs(this, R.id.connectionFragment, args);
        }
    }

    /**
     * Returns true when the service command succeeded or when the consent prompt was launched. In
     * the second case the real outcome arrives later in vpnPermissionLauncher, so true here does
     * not mean the VPN is running.
     */
    private boolean startVpn(String action) {
        Intent prepareIntent = VpnService.prepare(this);
        // VpnService.prepare returns null when this app already holds VPN consent, so the command
        // can run without a prompt.
        if (prepareIntent == null) {
            return MainApplication.getInstance().handleServiceCommand(this, action);
        }

        try {
            prepareIntent.setAction(action);
            // Stored before launching, because the launcher callback falls back to this value when
            // the returned intent carries no action.
            pendingVpnAction = action;
            vpnPermissionLauncher.launch(prepareIntent);
            return true;
        } catch (Throwable err) {
            StringDecoder.decode(short_, 925, 46, 361);
            logger.error(CharsDecoder.decode(short_, 971, 50, 2782) + err.getMessage());
            AndroidUtils.showLongToast(this, JniAdExt.translate(LabelDecoder.decode(short_, 1021, 37, 494)));
            return false;
        }
    }

    /**
     * Returns true when storage access is already present and also tries to complete the
     * activity-level access through the shared launcher, refreshing storage if that finishes at
     * once. Without access it shows confirm dialog 2 and returns false, so the caller does not go
     * on. The caller's request is not kept for later.
     */
    private boolean checkStoragePermission() {
        if (StoragePermissions.hasStorageAccess(this)) {
            if (StoragePermissions.ensureActivityStorageAccess(this, notificationPermissionLauncher, logger)) {
                MainApplication.refreshStorage(getApplicationContext());
            }
            return true;
        }
        showConfirmDialog(2);
        return false;
    }

    private void openRecordingsPicker() {
        MainApplication.refreshStorage(getApplicationContext());
        try {
            // The picker intent comes from AndroidUtils. Any failure to build or launch it, such
            // as having no app that can handle it, is caught, shown as a toast and logged.
            Intent intent = AndroidUtils.createReplayFilePickerIntent(this);
            fileChooserLauncher.launch(intent);
        } catch (Throwable err) {
            CharsDecoder.decode(short_, 1058, 46, 2040);
            toast.showToast(this, JniAdExt.translate(TextDecoder.decode(short_, 1104, 49, 1222)));
            LabelDecoder.decode(short_, 1153, 46, 1164);
            logger.error(StringDecoder.decode(short_, 1199, 31, 493) + err.getMessage());
        }
    }

    /**
     * True when there is no connection. For a desk or VPN connection it is true only when the
     * address equals the current remote name exactly, so "abc" matches a session with "abc" but
     * not one with "abc ". Every other connection type gives false.
     */
    private boolean isSameSession(String forEither) {
        ExtendedSessionType connectionType = MainApplication.getInstance().getConnectionType();
        if (connectionType == ExtendedSessionType.none) {
            return true;
        }
        if (connectionType != ExtendedSessionType.deskrt && connectionType != ExtendedSessionType.vpn) {
            return false;
        }
        return forEither.equals(MainApplication.getInstance().getRemoteName());
    }

    /**
     * Does nothing unless a file-transfer connection is active. The layout choice uses the width
     * in dp from the system display metrics.
     */
    private void openFileTransferFragment() {
        if (MainApplication.getInstance().getConnectionType() != ExtendedSessionType.filetransfer) {
            return;
        }

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // For example, 1080 pixels at density 2.625 is about 411 dp, which chooses the
        // progress-list wrapper. 2560 pixels at density 2.0 is 1280 dp, which chooses the full
        // file manager.
        float widthDp = metrics.widthPixels / metrics.density;
        NavHelper.navigateToDestination(this, widthDp < 1000f
                ? R.id.fileManagerProgressListFragmentWrapper : R.id.fileManagerFragment);
    }

    /**
     * With allowTest the system consent screen is launched, and its result comes back in
     * screenCaptureLauncher. Without it the incoming service starts at once with whatever consent
     * MainApplication already holds.
     */
    private void handleScreenCapture(boolean allowTest) {
        MainApplication application = MainApplication.getInstance();
        if (allowTest) {
            try {
                screenCaptureLauncher.launch(application.getServiceManager().buildIntent());
            } catch (Throwable err) {
                TextDecoder.decode(short_, 1230, 46, 3189);
                logger.logException(CharsDecoder.decode(short_, 1276, 49, 1440), err);
                AndroidUtils.showLongToast(this, JniAdExt.translate(CharsDecoder.decode(short_, 1325, 29, 945)));
            }
        } else {
            application.startIncomingService();
        }
    }

    /**
     * Prepares a session, turns on interactive access and suppresses capture before the listener
     * runs, so the tutorial starts from a session already in that state.
     */
    private void startTutorial() {
        MainApplication.getInstance().prepareSession();
        MainApplication.getInstance().setInteractiveAccess(true);
        MainApplication.getInstance().setCaptureSuppressed(true);
        MainView.TutorialListener listener = tutorialListener;
        if (listener != null) {
            listener.onTutorialStarted();
        }
    }

    private void updateAddressBookMenu() {
        NavigationView view = navigationView;
        if (view == null) {
            return;
        }

        // The address book entry is shown only when the native layer has an address book and both
        // the address-book and connect features are on. It is re-evaluated on each onStart and
        // each updateViews.
        view.getMenu()
                .findItem(R.id.nav_address_book)
                .setVisible(JniAdExt.hasAddressBook() &&
                        JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_ABOOK) &&
                        JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_CONNECT));
    }

    private void updatePluginMenu() {
        PackageManager packageManager = getPackageManager();
        if (packageManager == null) {
            return;
        }
        NavigationView view = navigationView;
        if (view == null) {
            return;
        }

        // The plugin entry is visible only while the default control app's package is installed.
        // Because this runs on every resume, installing or removing that app takes effect on
        // return.
        view.getMenu()
                .findItem(R.id.nav_plugin_ad1)
                .setVisible(AndroidUtils.isPackageInstalled(packageManager, ControlAppRegistry.getDefaultApp().packageName));
    }

    /**
     * Tints the setup entry by setup state: the primary colour for critical, the warning colour
     * for warning, and the navigation text colour otherwise. Its icon is the completed one only in
     * the COMPLETED state.
     */
    private void updateSetupMenuItem() {
        MenuItem setupItem = setupMenuItem;
        if (setupItem == null) {
            return;
        }

        SetupStatus.SetupState setupState = SetupStatus.getSetupState(this, controller);
        ColorStateList tintList;

        switch (setupState) {
            case CRITICAL:
                tintList = ContextCompat.getColorStateList(this, R.color.colorPrimary);
                break;
            case WARNING:
                tintList = ContextCompat.getColorStateList(this, R.color.colorSetupStatusWarning);
                break;
            default:
                NavigationView view = navigationView;
                if (view != null) {
                    tintList = view.getItemTextColor();
                } else {
                    // Without a navigation view there is no colour to fall back on, so the tint is
                    // left as it is.
                    tintList = null;
                }
                break;
        }

        if (tintList != null) {
            ViewHelper.setMenuItemTint(setupItem, tintList);
        }

        int iconRes = setupState == SetupStatus.SetupState.COMPLETED
                ? R.drawable.ic_nav_setup_complete : R.drawable.ic_nav_setup;
        setupItem.setIcon(iconRes);
    }

    @Override
    public void onFileTransferProgress(int aa, int bb, long cc, String namePath, long dd, String namePathDuplicate,
            long expectedLength, long transferred, String action) {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.showFileManagerTransferDialog(aa, bb, cc, namePath, dd, namePathDuplicate, expectedLength,
                    transferred, action);
        }
    }

    /**
     * Storage is checked first. If access is missing, a confirm dialog appears and this address is
     * dropped, so the user has to start the transfer again after granting.
     */
    @Override
    public void startFileTransfer(String address) {
        hideKeyboard();
        if (checkStoragePermission()) {
            handleFileTransferAddress(address);
        }
    }

    @Override
    public void showStringList(ArrayList<String> items, int itemType, String headerTitle) {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.showStringListDialog(items, itemType, headerTitle);
        }
    }

    /**
     * Ignored below SDK 29. The rectangle is built from an origin and a size; for example left 10,
     * top 20, width 100, height 50 gives (10, 20, 110, 70).
     */
    @Override
    public void setGestureExclusionRect(int left, int top, int width, int height) {
        if (Build.VERSION.SDK_INT >= 29) {
            if (exclusionRect == null) {
                exclusionRect = new Rect();
            }

            if (exclusionRects == null) {
                exclusionRects = new ArrayList<>();
                // The list holds the same Rect instance that is changed below, so only one
                // exclusion area exists at any time.
                exclusionRects.add(exclusionRect);
            }

            Rect rect = exclusionRect;
            rect.left = left;
            rect.top = top;
            rect.right = left + width;
            rect.bottom = top + height;
            // The same list is passed again so the drawer layout reads the changed bounds.
            // drawerLayout must be set, which holds from onCreate until onDestroy.
            drawerLayout.setSystemGestureExclusionRects(exclusionRects);
        }
    }

    @Override
    public void showScam(int mode) {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.showScamLocalDialog(mode);
        }
    }

    @Override
    public void removeKeyHandler(KeyHandler handler) {
        ArraySet<KeyHandler> listeners = keyEventListeners;
        // Takes the same lock as dispatchKeyEvent, so a handler is never removed while the set is
        // being iterated on another thread.
        synchronized (listeners) {
            listeners.remove(handler);
        }
    }

    @Override
    public void closeDrawer() {
        DrawerLayout layout = drawerLayout;
        if (layout != null) {
            layout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void showOAuthWaiting(String dialogMessage) {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.showAccountOAuthWaitingDialog(dialogMessage);
        }
    }

    /**
     * Opens the accept dialog for this session with false as the second argument, while
     * onSessionChanged passes true for the same dialog.
     */
    @Override
    public void showSessionStatus(int sessionId) {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper == null) {
            return;
        }

        dialogHelper.showAcceptDialog(sessionId, false);
    }

    @Override
    public void closeConflictDialog() {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.closeFileManagerConflictDialog();
        }
    }

    @Override
    public void showFileManagerEntry(int entryType, int usageFlags, long progress, String currentPath,
            long totalBytes, String selectedPath) {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.showFileManagerEntryDialog(entryType, usageFlags, progress, currentPath, totalBytes, selectedPath);
        }
    }

    @Override
    public void showOutgoingStatus(boolean capture, int interval) {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.showOutgoingStatusDialog(capture, interval);
        }
    }

    /**
     * Shows generic dialog 3 with a translated title and message, no checkbox, and a single
     * translated negative button. onPositive has no branch for code 3.
     */
    @Override
    public void showCustomDialog() {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper == null) {
            return;
        }

        TextDecoder.decode(short_, 1354, 46, 2062);
        String title = JniAdExt.translate(CharsDecoder.decode(short_, 1400, 67, 2775));
        LabelDecoder.decode(short_, 1467, 46, 1984);
        String message = JniAdExt.translate(LabelDecoder.decode(short_, 1513, 65, 3000));
        LabelDecoder.decode(short_, 1578, 46, 1156);
        dialogHelper.showGenericMsgDialog(3, title, message, null, false,
                JniAdExt.translate(LabelDecoder.decode(short_, 1624, 9, 747)), null);
    }

    @Override
    public void showError(int aa) {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.showErrorDialog(aa);
        }
    }

    /**
     * Does nothing when the VPN feature is disabled. The result of startVpn is ignored here,
     * unlike in handleIntent's command 5.
     */
    @Override
    public void startVpnSession() {
        if (!JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_VPN)) {
            return;
        }

        startVpn(StringDecoder.decode(short_, 1633, 5, 792));
    }

    /**
     * The native layer is always notified first. The session service starts only when
     * MainApplication reports no session type, so an existing session is not restarted.
     */
    @Override
    public void onServiceIdle() {
        JniAdExt.notifyServiceIdle();
        if (MainApplication.getInstance().getSessionType() == SessionType.none) {
            MainApplication.getInstance().startSessionService();
        }
    }

    @Override
    public boolean isShowing() {
        DrawerLayout layout = drawerLayout;
        return layout != null && layout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void showConnectionState(int aa, int bb, int autoConnect) {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.showConnectionStateDialog(aa, bb, autoConnect);
        }
    }

    @Override
    public void closeOAuthWaiting() {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.closeAccountOAuthWaitingDialog();
        }
    }

    /**
     * Picture-in-picture exists only from SDK 26, so older devices do nothing. The check and
     * finish run on the main thread because callers may be on another thread.
     */
    public void finishIfInPictureInPicture() {
        if (Build.VERSION.SDK_INT >= 26) {
            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isInPictureInPictureMode()) {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        ArraySet<KeyHandler> listeners = keyEventListeners;

        // Handlers are asked in the set's own order while its lock is held. The first one that
        // returns true consumes the event, and the activity's normal dispatch is skipped.
        synchronized (listeners) {
            for (KeyHandler listener : listeners) {
                if (listener != null && listener.onKeyEvent(event)) {
                    return true;
                }
            }
        }
        try {
            return super.dispatchKeyEvent(event);
        } catch (IllegalStateException err) {
            CharsDecoder.decode(short_, 1638, 46, 1522);
            logger.info(CharsDecoder.decode(short_, 1684, 25, 2632) + err.getMessage());
            return false;
        }
    }

    /**
     * True only on SDK 26 and later when a dynamic shortcut has the id converted from this
     * address. Pinned and manifest shortcuts are not checked, and any error is logged and gives
     * false.
     */
    @Override
    public boolean hasItem(String id) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                String addr = AndroidUtils.toNortetraKey(id);
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                for (ShortcutInfo shortcut : shortcutManager.getDynamicShortcuts()) {
                    if (addr.equals(shortcut.getId())) {
                        return true;
                    }
                }
            }
        } catch (Throwable err) {
            CharsDecoder.decode(short_, 1709, 46, 2285);
            logger.error(CharsDecoder.decode(short_, 1755, 24, 618) + err.getMessage());
        }
        return false;
    }

    @Override
    public void closeAccountOtp() {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.closeAccountOtpDialog();
        }
    }

    /**
     * Navigates at once when resumed. Otherwise the destination is kept for onResume, and a later
     * call while still paused replaces an earlier one.
     */
    public void navigateWhenReady(int fragmentId) {
        if (resumed) {
            NavHelper.navigateToDestination(this, fragmentId);
        } else {
            logger.info(CharsDecoder.decode(short_, 1779, 33, 551));
            pendingShowFragment = true;
            pendingFragmentId = fragmentId;
        }
    }

    @Override
    public void openDrawer() {
        DrawerLayout layout = drawerLayout;
        if (layout != null) {
            layout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void showCountdown(int remaining) {
        AdBannerController banner = licenseBannerView;
        if (banner != null) {
            banner.showCountdown(remaining);
        }
    }

    /**
     * Removes the dynamic shortcut whose id is the converted address. Nothing happens below SDK
     * 26, and errors are logged and shown as a toast.
     */
    @Override
    public void removeShortcut(String id) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                String addr = AndroidUtils.toNortetraKey(id);
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                shortcutManager.removeDynamicShortcuts(Collections.singletonList(addr));
            }
        } catch (Throwable except) {
            TextDecoder.decode(short_, 1812, 46, 1695);
            logger.error(LabelDecoder.decode(short_, 1858, 24, 419) + except.getMessage());
            TextDecoder.decode(short_, 1882, 46, 1761);
            toast.showToast(this, JniAdExt.translate(StringDecoder.decode(short_, 1928, 32, 618)));
        }
    }

    @Override
    public void onSessionChanged(SessionInfo sessionInfo) {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.showAcceptDialog(sessionInfo.id, true);
            // The scam dialog opens on top of the accept dialog only when the session flags
            // include the scam bit. Nothing opens when presenter is null.
            if (AndroidUtils.hasIntFlags(sessionInfo.flags, app.modes.ConnectionFlags.cf_scam.getValue())) {
                dialogHelper.showScamDialog(sessionInfo.id);
            }
        }
    }

    @Override
    public void addKeyHandler(KeyHandler handler) {
        ArraySet<KeyHandler> listeners = keyEventListeners;
        synchronized (listeners) {
            // The same lock as dispatchKeyEvent. Adding a handler that is already present leaves
            // the set unchanged.
            listeners.add(handler);
        }
    }

    /**
     * Shows generic dialog 4 with an unchecked checkbox. Its positive answer goes to onPositive
     * code 4, which opens setup and passes the checkbox state to setSettingEnabled.
     */
    @Override
    public void showConnectDialog() {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            LabelDecoder.decode(short_, 1960, 46, 531);
            String title = JniAdExt.translate(TextDecoder.decode(short_, 2006, 25, 2417));
            StringDecoder.decode(short_, 2031, 46, 2257);
            String message = JniAdExt.translate(TextDecoder.decode(short_, 2077, 23, 2094));
            StringDecoder.decode(short_, 2100, 46, 3143);
            String checkboxText = JniAdExt.translate(CharsDecoder.decode(short_, 2146, 22, 2791));
            CharsDecoder.decode(short_, 2168, 46, 2311);
            String negative = JniAdExt.translate(LabelDecoder.decode(short_, 2214, 9, 1862));
            StringDecoder.decode(short_, 2223, 46, 1756);
            dialogHelper.showGenericMsgDialog(4, title, message, checkboxText, false, negative,
                    JniAdExt.translate(StringDecoder.decode(short_, 2269, 13, 683)));
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Posting to the decor view delays listener attachment to a later pass of the main loop.
        // The destroyed and resumed checks matter because onPause may run in between; in that case
        // the native listeners stay cleared until the next resume.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && resumed) {
                    JniAdExt.setUiListener(MainActivity.this);
                    JniAdExt.setStatusListener(MainActivity.this);
                    JniAdExt.setLicenseListener(MainActivity.this);
                    removeStaleFragment();
                }
            }
        });
    }

    @Override
    public void closeGenericMsg() {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.closeGenericMsgDialog(4);
        }
    }

    /**
     * The target is a view intent whose URI is built from a scheme in the string table and the raw
     * id. SDK 26 and later register a dynamic shortcut keyed by the converted id, while older
     * systems broadcast the shortcut instead.
     */
    @Override
    public void createShortcut(int flags, int mode, String id, String name, String action) {
        try {
            StringDecoder.decode(short_, 2282, 46, 2196);
            Uri data = Uri.fromParts(CharsDecoder.decode(short_, 2328, 7, 417), id, null);
            LabelDecoder.decode(short_, 2335, 46, 2393);
            Intent intent = new Intent(TextDecoder.decode(short_, 2381, 26, 2275), data);
            if (Build.VERSION.SDK_INT >= 26) {
                addPinnedShortcut(intent, flags, mode, name, action, AndroidUtils.toNortetraKey(id));
            } else {
                broadcastShortcut(intent, flags, mode, name, action);
            }
        } catch (Throwable e) {
            logger.error(LabelDecoder.decode(short_, 2407, 25, 1823) + e.getMessage());
            toast.showToast(this, JniAdExt.translate(LabelDecoder.decode(short_, 2432, 32, 2133)));
        }
    }

    /**
     * Back first closes the drawer if it is open. On mainFragment the current child fragment may
     * consume it through BackPressHandler. The app is shut down only on mainFragment with no
     * incoming session, no session type and no connection; every other case uses the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout layout = drawerLayout;
        if (layout == null) {
            return;
        }

        if (layout.isDrawerOpen(GravityCompat.START)) {
            layout.closeDrawer(GravityCompat.START);
        } else {
            MainApplication application = MainApplication.getInstance();
            NavDestination destination = NavHelper.getNavController(this);
            boolean onMainFragment = (destination != null && destination.getId() == R.id.mainFragment);

            if (onMainFragment) {
                // The primary navigation fragment of the activity is the NavHostFragment, and its
                // own primary fragment is the screen currently shown, which is the one asked to
                // handle back.
                NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().getPrimaryNavigationFragment();
                if (navHost != null) {
                    Fragment current = navHost.getChildFragmentManager().getPrimaryNavigationFragment();
                    if (current instanceof BackPressHandler && ((BackPressHandler) current).handleBackPressed()) {
                        return;
                    }
                }
            }

            if (!JniAdExt.isIncomingSessionActive() &&
                    application.getSessionType() == SessionType.none &&
                    application.getConnectionType() == ExtendedSessionType.none &&
                    onMainFragment) {
                // finish comes before shutdownApp, so the activity is already closing when the
                // application shuts down.
                finish();
                application.shutdownApp();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the application before anything else, so application callbacks made
        // while the views are being set up can reach this activity.
        MainApplication.getInstance().setActivity(this);

        destroyed = false;
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_action_bar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        logoView = (ImageView) findViewById(R.id.toolbar_logo);
        licenseBannerView.setTextView((TextView) findViewById(R.id.license_banner));
        NavController navController = NavHelper.findNavControllerOrThrow(this);
        navController.addOnDestinationChangedListener(this);

        setSupportActionBar(toolbar);
        NavigationUI.setupWithNavController(toolbar, navController, drawerLayout);
        drawerLayout.addDrawerListener(drawerListener);
        // Without an initialised native layer only the support screen is shown. The method returns
        // before menu setup, presenter and controller are created, which is why later lifecycle
        // methods test those for null.
        if (!JniAdExt.isInitialized()) {
            NavHelper.navigateToDestination(this, R.id.supportFragment);
            return;
        }

        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();

        MenuItem abookItem = menu.findItem(R.id.nav_address_book);
        TextDecoder.decode(short_, 2464, 46, 3226);
        // Menu titles are translated by the native layer from keys in the string table, so the
        // menu is not titled by the layout resource.
        abookItem.setTitle(JniAdExt.translate(LabelDecoder.decode(short_, 2510, 20, 3209)));

        MenuItem recordingsItem = menu.findItem(R.id.nav_recordings);
        StringDecoder.decode(short_, 2530, 46, 1289);
        recordingsItem.setTitle(JniAdExt.translate(StringDecoder.decode(short_, 2576, 22, 2093)));
        if (AppSettings.hideRecordings()) {
            recordingsItem.setVisible(false);
        }

        MenuItem downloadsItem = menu.findItem(R.id.nav_downloads);
        TextDecoder.decode(short_, 2598, 46, 908);
        downloadsItem.setTitle(JniAdExt.translate(LabelDecoder.decode(short_, 2644, 17, 601)));

        MenuItem settingsItem = menu.findItem(R.id.nav_settings);
        LabelDecoder.decode(short_, 2661, 46, 829);
        settingsItem.setTitle(JniAdExt.translate(TextDecoder.decode(short_, 2707, 16, 3231)));
        if (!JniAdExt.getBoolSetting(SettingKey.KEY_CFG_ENABLED)) {
            settingsItem.setVisible(false);
        }

        MenuItem exitItem = menu.findItem(R.id.nav_exit);
        CharsDecoder.decode(short_, 2723, 46, 1099);
        exitItem.setTitle(JniAdExt.translate(CharsDecoder.decode(short_, 2769, 12, 631)));

        MenuItem aboutItem = menu.findItem(R.id.nav_about);
        CharsDecoder.decode(short_, 2781, 46, 1895);
        aboutItem.setTitle(JniAdExt.translate(LabelDecoder.decode(short_, 2827, 14, 2295)));

        MenuItem pluginItem = menu.findItem(R.id.nav_plugin_ad1);
        CharsDecoder.decode(short_, 2841, 46, 3236);
        String pluginTitle = JniAdExt.translate(TextDecoder.decode(short_, 2887, 14, 3121));
        // The plugin title gets a fixed suffix from the string table after translation, so the
        // suffix itself is not translated.
        pluginItem.setTitle(pluginTitle + CharsDecoder.decode(short_, 2901, 4, 1448));

        MenuItem helpItem = menu.findItem(R.id.nav_help);
        CharsDecoder.decode(short_, 2905, 46, 532);
        helpItem.setTitle(JniAdExt.translate(TextDecoder.decode(short_, 2951, 12, 2038)));

        MenuItem tutorialItem = menu.findItem(R.id.nav_tutorial);
        CharsDecoder.decode(short_, 2963, 46, 2114);
        tutorialItem.setTitle(JniAdExt.translate(StringDecoder.decode(short_, 3009, 16, 367)));

        MenuItem privacyItem = menu.findItem(R.id.nav_privacy_statement);
        StringDecoder.decode(short_, 3025, 46, 1703);
        privacyItem.setTitle(JniAdExt.translate(TextDecoder.decode(short_, 3071, 20, 1632)));

        setupMenuItem = menu.findItem(R.id.nav_setup);
        TextDecoder.decode(short_, 3091, 46, 2434);
        setupMenuItem.setTitle(JniAdExt.translate(LabelDecoder.decode(short_, 3137, 13, 2491)));

        // Clearing the shared icon tint keeps the icons' own colours. Each item below is then
        // tinted with the navigation text colour through ViewHelper. The setup item is not tinted
        // here; updateSetupMenuItem handles it on resume.
        navigationView.setItemIconTintList(null);
        ColorStateList tintList = navigationView.getItemTextColor();
        ViewHelper.setMenuItemTint(recordingsItem, tintList);
        ViewHelper.setMenuItemTint(abookItem, tintList);
        ViewHelper.setMenuItemTint(downloadsItem, tintList);
        ViewHelper.setMenuItemTint(settingsItem, tintList);
        ViewHelper.setMenuItemTint(exitItem, tintList);
        ViewHelper.setMenuItemTint(aboutItem, tintList);
        ViewHelper.setMenuItemTint(pluginItem, tintList);
        ViewHelper.setMenuItemTint(helpItem, tintList);
        ViewHelper.setMenuItemTint(tutorialItem, tintList);
        ViewHelper.setMenuItemTint(privacyItem, tintList);

        // A custom logo, when there is one, replaces both the drawer header image and the toolbar
        // logo.
        Bitmap logoBitmap = MainApplication.getInstance().getCustomLogo();
        if (logoBitmap != null) {
            if (navigationView != null) {
                View headerView = navigationView.getHeaderView(0);
                if (headerView != null) {
                    ImageView navLogo = (ImageView) headerView.findViewById(R.id.nav_header_main_logo);
                    if (navLogo != null) {
                        navLogo.setImageBitmap(logoBitmap);
                    }
                }
            }
            BitmapDrawable logoDrawable = new BitmapDrawable(getResources(), logoBitmap);
            logoView.setImageDrawable(logoDrawable);
        }

        // presenter and controller are created last. Everything that shows dialogs or
        // notifications is therefore safe to call only after onCreate has finished.
        presenter = new DialogHelper(getSupportFragmentManager());
        controller = new NotificationHelper(this);
        // A saved state means the activity was recreated. The launching intent was already
        // handled, so it is not handled again here.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // findNavController may return null this late in the lifecycle, so the destination
        // listener is removed only when a controller is found.
        NavController navController = NavHelper.findNavController(this);
        if (navController != null) {
            navController.removeOnDestinationChangedListener(this);
        }
        // Cleared before the helpers are released, so application callbacks stop targeting this
        // instance first.
        MainApplication.getInstance().setActivity(null);
        destroyed = true;
        // navigationView and drawerLayout are set even on an early-returning onCreate, so these
        // two calls do not depend on a full setup.
        navigationView.setNavigationItemSelectedListener(null);
        drawerLayout.removeDrawerListener(drawerListener);
        // controller and presenter may be null here; an onCreate that returned early
        // leaves them unset.
        if (controller != null) {
            controller.release();
        }
        controller = null;
        if (presenter != null) {
            presenter.release();
        }
        presenter = null;
        drawerLayout = null;
        navigationView = null;
        licenseBannerView = null;
        logoView = null;
        toolbar = null;
        setupMenuItem = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent delivered to a running instance is handled, unlike in onCreate, where a
        // recreated activity skips the intent.
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        AppCaptureState state = AppCaptureState.acst_pause;
        // The native layer is told whether the pause is a picture-in-picture pause, which only
        // exists from SDK 26.
        if (Build.VERSION.SDK_INT >= 26 && isInPictureInPictureMode()) {
            state = AppCaptureState.acst_pause_picture_in_picture;
        }
        JniAdExt.setAppState(state);

        resumed = false;
        // These three listeners are cleared while paused so native UI, status and license
        // callbacks do not reach a paused screen. onResumeFragments attaches them again.
        JniAdExt.setUiListener(null);
        JniAdExt.setStatusListener(null);
        JniAdExt.setLicenseListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        new com.BellaRa.Dialog(this);
        // Set before the lockdown and pending-navigation steps below, so navigateWhenReady calls
        // made during them navigate at once instead of being deferred again.
        resumed = true;
        JniAdExt.setAppState(AppCaptureState.acst_resume);
        MainApplication.getInstance().onActivityResume();
        MainApplication.getInstance().afterActivityResume();
        // The lockdown check comes before the privacy policy check, so a forced return to the main
        // screen happens first.
        updateLockdownState();
        showPrivacyPolicyIfNeeded();
        updatePluginMenu();
        updateSetupMenuItem();
        // The flag is cleared before navigating, so a navigation that fails or triggers another
        // resume does not repeat the same deferred request.
        if (pendingShowFragment) {
            pendingShowFragment = false;
            CharsDecoder.decode(short_, 3150, 46, 2475);
            logger.info(LabelDecoder.decode(short_, 3196, 42, 2434));
            NavHelper.navigateToDestination(this, pendingFragmentId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The application is told this activity is visible and in the foreground before the native
        // listeners are attached, matching onStop, which clears both after removing the listeners.
        MainApplication.getInstance().setActivityVisible(this);
        MainApplication.getInstance().setForegroundActivity(this);
        stopped = false;

        AppCaptureState state = AppCaptureState.acst_start;
        if (Build.VERSION.SDK_INT >= 26 && isInPictureInPictureMode()) {
            state = AppCaptureState.acst_start_picture_in_picture;
        }
        JniAdExt.addDialogListener(this);
        JniAdExt.addConfigChangeListener(this);
        JniAdExt.setVpnListener(this);
        JniAdExt.setAppState(state);
        updateAddressBookMenu();
        JniAdExt.addShortcutListener(this);
        // Shows the first scheduled item each time the activity becomes visible while scheduling
        // is enabled.
        showFirstSession();
        // controller may be null; onStart follows onCreate even when onCreate returned
        // early.
        if (controller != null) {
            // Any pending incoming-request notification is cancelled because the activity is now
            // visible. controller is null after an early-returning onCreate.
            controller.cancelIncomingRequestNotification();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The native layer learns of the stop before its listeners are removed.
        JniAdExt.setAppState(AppCaptureState.acst_stop);
        JniAdExt.removeDialogListener(this);
        JniAdExt.removeConfigChangeListener(this);
        JniAdExt.removeShortcutListener(this);
        JniAdExt.setVpnListener(null);
        MainApplication.getInstance().setForegroundActivity(null);
        MainApplication.getInstance().setActivityVisible(null);
        stopped = true;
    }

    @Override
    public void onWindowFocusChanged(boolean isFocused) {
        super.onWindowFocusChanged(isFocused);

        // Only one focus listener is kept; setWindowFocusListener replaces it, and null removes
        // it.
        WindowFocusListener listener = windowFocusListener;
        if (listener != null) {
            listener.onWindowFocusChanged(isFocused);
        }
    }

    @Override
    public void showFileConflict(int count, int fileType, int interval, String fileName) {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.showFileConflictDialog(count, fileType, interval, fileName);
        }
    }

    /**
     * Only removes shortcuts; it never adds any. A dynamic shortcut whose id matches no speed-dial
     * address is deleted, so with shortcut ids A and B and a list containing only A, B is removed.
     * Below SDK 26 nothing happens.
     */
    @Override
    public void setSpeedDial(SpeedDialItem[] shortcuts) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

                ArrayList<String> foundList = new ArrayList<>();
                for (ShortcutInfo shortcut : shortcutManager.getDynamicShortcuts()) {
                    String addr = shortcut.getId();
                    if (!containsShortcutAddress(shortcuts, addr)) {
                        foundList.add(addr);
                    }
                }

                // removeDynamicShortcuts is called only when something was found, avoiding an
                // empty call.
                if (foundList.size() > 0) {
                    shortcutManager.removeDynamicShortcuts(foundList);
                }
            }
        } catch (Throwable err) {
            CharsDecoder.decode(short_, 3238, 46, 828);
            logger.error(TextDecoder.decode(short_, 3284, 25, 1679) + err.getMessage());
        }
    }

    @Override
    public void showEmptyStringList(int itemType, String headerTitle) {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.showEmptyStringListDialog(itemType, headerTitle);
        }
    }

    @Override
    public void closeOtpDialog() {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.closeAccountOtpDialog();
        }
    }

    /**
     * Shows the first item of the native schedule when scheduling is enabled. The false argument
     * is passed to the native check as it stands. An empty schedule or a missing presenter shows
     * nothing.
     */
    public void showFirstSession() {
        if (!JniAdExt.isScheduleEnabled(false)) {
            return;
        }

        ArrayList<ScheduleItem> scheduleItems = JniAdExt.getScheduleItems();
        DialogHelper dialogHelper = presenter;
        if (!scheduleItems.isEmpty() && dialogHelper != null) {
            dialogHelper.showAnyMessage(scheduleItems.get(0));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.nav_address_book) {
            NavHelper.navigateToDestination(this, R.id.abookFragment);
        } else if (itemId == R.id.nav_recordings) {
            // When access is already complete the picker opens now. Otherwise
            // recordingsPermissionLauncher opens it once the request is answered, whatever the
            // answer.
            if (StoragePermissions.ensureActivityStorageAccess(this, recordingsPermissionLauncher, logger)) {
                openRecordingsPicker();
            }
        } else if (itemId == R.id.nav_downloads) {
            // Works the same way as recordings: the folder opens now, or in
            // downloadsPermissionLauncher after the request is answered.
            if (StoragePermissions.ensureActivityStorageAccess(this, downloadsPermissionLauncher, logger)) {
                MainApplication.getInstance().openDownloadFolder();
            }
        } else if (itemId == R.id.nav_settings) {
            MainApplication.getInstance().openSettingsWithAuth(R.id.settingsFragment);
        } else if (itemId == R.id.nav_setup) {
            NavHelper.navigateToDestination(this, R.id.setupFragment);
        } else if (itemId == R.id.nav_tutorial) {
            startTutorial();
        } else if (itemId == R.id.nav_help) {
            AndroidUtils.openHelpPage(this);
        } else if (itemId == R.id.nav_plugin_ad1) {
            AndroidUtils.openAdControlPlugin(this, logger);
        } else if (itemId == R.id.nav_about) {
            NavHelper.navigateToDestination(this, R.id.aboutFragment);
        } else if (itemId == R.id.nav_privacy_statement) {
            DialogHelper dialogHelper = presenter;
            if (dialogHelper != null) {
                dialogHelper.showPrivacyPolicyDialog();
            }
        } else if (itemId == R.id.nav_exit) {
            MainApplication.getInstance().shutdownApp();
        }

        // The drawer is closed after every selection, including exit, and the selection is always
        // reported as handled.
        DrawerLayout layout = drawerLayout;
        if (layout != null) {
            layout.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    @Override
    public void setActionBarVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        if (visible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    /**
     * Normalises and validates an address, then opens the connection screen with it. While another
     * connection exists the user gets a toast instead, and only a desk connection also brings its
     * screen forward.
     */
    @Override
    public void connect(String value) {
        hideKeyboard();
        if (value == null) {
            return;
        }

        // Whitespace is removed before validation, so an address typed with spaces still passes
        // the native check.
        String normalizedRaw = AndroidUtils.stripWhitespace(value);
        if (!JniAdExt.isValidAddress(normalizedRaw)) {
            StringDecoder.decode(short_, 3309, 46, 2417);
            toast.showToast(this, JniAdExt.translate(StringDecoder.decode(short_, 3355, 32, 2067)));
            return;
        }

        // An empty result after the validity check returns with no message, as in
        // handleFileTransferAddress.
        if (normalizedRaw != null && normalizedRaw.length() > 0) {
            if (MainApplication.getInstance().getConnectionType() == ExtendedSessionType.none) {
                Bundle args = new Bundle();
                StringDecoder.decode(short_, 3387, 46, 2901);
                // The address goes to connectionFragment as an argument under a key from the
                // string table.
                args.putString(StringDecoder.decode(short_, 3433, 4, 1523), normalizedRaw);
                NavHelper.navigateToDestinationWithArgs(this, R.id.connectionFragment, args);
            } else {
                AndroidUtils.showLongToast(this, JniAdExt.translate(CharsDecoder.decode(short_, 3437, 28, 3255)));
                if (MainApplication.getInstance().getConnectionType() == ExtendedSessionType.deskrt) {
                    NavHelper.navigateToDestination(this, R.id.connectionFragment);
                }
            }
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        AdBannerController banner = licenseBannerView;
        if (banner != null) {
            // The banner's visibility follows the flag exactly as passed.
            banner.setVisible(fullscreen);
        }
    }

    @Override
    public void connectVpn(String vpnValue) {
        hideKeyboard();

        // The feature check comes before the null check, so with VPN disabled even a valid address
        // is ignored without a message.
        if (!JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_VPN)) {
            return;
        }
        if (vpnValue == null) {
            return;
        }

        String normalizedRaw = AndroidUtils.stripWhitespace(vpnValue);
        if (!JniAdExt.isValidAddress(normalizedRaw)) {
            TextDecoder.decode(short_, 3465, 46, 1500);
            toast.showToast(this, JniAdExt.translate(StringDecoder.decode(short_, 3511, 32, 1281)));
            return;
        }

        if (normalizedRaw == null || normalizedRaw.length() <= 0) {
            return;
        }

        // The address is stored on the application before startVpn. It is therefore in place
        // whether consent is already held or is granted later through vpnPermissionLauncher.
        MainApplication.getInstance().setVpnAddress(normalizedRaw);
        startVpn(LabelDecoder.decode(short_, 3543, 7, 583));
    }

    @Override
    public void disconnectVpn() {
        MainApplication.getInstance().getServiceManager().disconnectVpn();
    }

    @Override
    public void showInfo() {
        DialogHelper dialogHelper = presenter;
        if (dialogHelper != null) {
            dialogHelper.showInfoDialog();
        }
    }

    /**
     * With showBurger the toolbar shows the logo and the burger icon tinted for that style, and
     * the drawer can be opened. Without it the title is shown instead of the logo, the icon gets
     * the text colour, and the drawer stays locked closed.
     */
    @Override
    public void showMainToolbar(boolean showBurger) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null || drawerLayout == null || logoView == null) {
            return;
        }

        if (showBurger) {
            // Logo choice in order: a custom logo if there is one, then the development-build
            // logo, then the standard logo.
            Bitmap logoBitmap = MainApplication.getInstance().getCustomLogo();
            if (logoBitmap != null) {
                new BitmapDrawable(getResources(), logoBitmap);
                logoView.setImageDrawable(new BitmapDrawable(getResources(), logoBitmap));
            } else if (PlatformSupport.isDevBuild()) {
                logoView.setImageResource(R.drawable.about_logo_nortetra_dev_tint);
            } else {
                logoView.setImageResource(R.drawable.about_logo_nortetra_tint);
            }

            Drawable navIcon = getToolbar().getNavigationIcon();
            int iconColor = AndroidUtils.getColor(this, R.color.colorToolbarBurger);
            ViewHelper.tintDrawable(navIcon, iconColor);

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            logoView.setImageDrawable(null);
            Drawable navIcon = getToolbar().getNavigationIcon();
            int iconColor = AndroidUtils.getColor(this, R.color.colorToolBarText);
            ViewHelper.tintDrawable(navIcon, iconColor);

            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            // Locking the drawer closed also stops the edge swipe from opening it on screens
            // without the burger.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Handles the positive button of generic dialogs by request code. Code 1 comes from
     * startPermissionFlow and completes storage access. Code 2 comes from checkStoragePermission
     * and uses the notification launcher. Code 4 comes from showConnectDialog and opens setup,
     * passing the checkbox state on. Other codes do nothing.
     */
    @Override
    public void onPositive(int requestCode, boolean isEnabled) {
        if (requestCode == 1) {
            if (StoragePermissions.ensureActivityStorageAccess(this, storagePermissionLauncher, logger)) {
                MainApplication.refreshStorage(getApplicationContext());
            }
        } else if (requestCode == 2) {
            if (StoragePermissions.ensureActivityStorageAccess(this, notificationPermissionLauncher, logger)) {
                MainApplication.refreshStorage(getApplicationContext());
            }
        } else if (requestCode == 4) {
            NavHelper.navigateToDestination(this, R.id.setupFragment);
            MainApplication.getInstance().setSettingEnabled(isEnabled);
        }
    }

    /**
     * Copies the content at the URI into the cache under a file name from the string table, then
     * opens the copy as a recording. Start, failure and progress updates are posted to the main
     * thread because the copy callbacks may run on another thread.
     */
    private void handleUri(Uri uri) {
        AndroidUtils.FileCopyListener listener = new AndroidUtils.FileCopyListener() {
            @Override
            public void onCopyStarted() {
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationHelper helper = controller;
                        if (helper != null) {
                            helper.showPreparing();
                        }
                    }
                });
            }

            @Override
            public void onCopyFinished(String filePath) {
                // This call is not posted. handleRecordingFile itself posts the keyboard hiding,
                // but its navigation runs on whatever thread delivers the callback.
                handleRecordingFile(filePath);
            }

            @Override
            public void onCopyFailed(String message) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    private static final short[] short_ = {589, 620, 613, 620, 637, 620, 553, 637, 609, 620, 553,
                            613, 608, 615, 620, 634, 553, 616, 615, 621, 553, 624, 614, 636, 558, 635, 620, 553, 616,
                            553, 639, 620, 635, 624, 553, 619, 616, 621, 553, 633, 620, 635, 634, 614, 615, 551, 2677,
                            2672, 2618, 2663, 2656, 2677, 2656, 2657, 2663, 2618, 2663, 2673, 2680, 2673, 2679, 2656,
                            2635, 2674, 2685, 2680, 2673, 2663, 2618, 2673, 2662, 2662, 2683, 2662, 2618, 2681, 2663,
                            2675, 1245, 1223};

                    @Override
                    public void run() {
                        TextDecoder.decode(short_, 0, 46, 521);
                        String msg = JniAdExt.translate(TextDecoder.decode(short_, 46, 32, 2580));
                        if (message != null) {
                            // The failure detail from the copy is appended after a short separator
                            // from the string table. A null detail leaves only the translated
                            // message.
                            msg += CharsDecoder.decode(short_, 78, 2, 1255) + message;
                        }
                        AndroidUtils.showShortToast(MainActivity.this, msg);
                    }
                });
            }

            @Override
            public void onCopyProgress(long copied, long total) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    private static final short[] short_ = {874, 843, 834, 843, 858, 843, 782, 858, 838, 843, 782,
                            834, 839, 832, 843, 861, 782, 847, 832, 842, 782, 855, 833, 859, 777, 860, 843, 782, 847,
                            782, 856, 843, 860, 855, 782, 844, 847, 842, 782, 862, 843, 860, 861, 833, 832, 768, 2489,
                            2492, 2550, 2475, 2476, 2489, 2476, 2477, 2475, 2550, 2475, 2493, 2484, 2493, 2491, 2476,
                            2439, 2494, 2481, 2484, 2493, 2475, 2550, 2474, 2493, 2472, 2484, 2489, 2465, 2550, 2476,
                            2481, 2476, 2484, 2493};

                    @Override
                    public void run() {
                        NotificationHelper helper = controller;
                        if (helper != null) {
                            LabelDecoder.decode(short_, 0, 46, 814);
                            String title = JniAdExt.translate(TextDecoder.decode(short_, 46, 35, 2520));
                            // With a known size, progress is a percentage of 100 computed in long
                            // arithmetic, so large files do not overflow; for example 512 of 2048
                            // bytes gives 25. With an unknown size (0 or less) only the byte count
                            // is shown.
                            if (total > 0) {
                                int progress = (int) (copied * 100 / total);
                                helper.showCopyProgressNotification(100, progress, title);
                            } else {
                                helper.showCopySizeNotification(copied, title);
                            }
                        }
                    }
                });
            }
        };
        AndroidUtils.copyUriToCache(this, uri, CharsDecoder.decode(short_, 855, 13, 631), listener);
    }

    /**
     * Runs on the main thread. It starts the session with the consent stored in MainApplication
     * and sends the task to the back when the session is ready, or when the activity is in
     * picture-in-picture. A stopped activity does nothing unless an incoming session is active.
     */
    private void resumeOrMoveToBackground() {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (stopped && !JniAdExt.isIncomingSessionActive()) {
                    return;
                }
                // In picture-in-picture the task is sent back before the session starts. The ready
                // check below can send it back a second time.
                if (Build.VERSION.SDK_INT >= 26 && isInPictureInPictureMode()) {
                    moveToBackground();
                }

                MainApplication application = MainApplication.getInstance();
                if (application == null) {
                    return;
                }

                // Uses the result code and data kept from the last consent prompt, or their
                // defaults if none was given.
                application.getServiceManager().startSession(application.trimLevel, application.pendingIntent);
                if (application.isSessionReady()) {
                    moveToBackground();
                }
            }
        });
    }

    /**
     * With storage access, completes the activity-level access through storagePermissionLauncher.
     * If that completes at once, storage is refreshed and the native layer is told now; otherwise
     * the launcher callback does it. Without access, the all-files notification is cancelled and
     * confirm dialog 1 is shown, whose positive answer reaches onPositive code 1.
     */
    private void startPermissionFlow() {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (StoragePermissions.hasStorageAccess(MainActivity.this)) {
                    if (StoragePermissions.ensureActivityStorageAccess(
                            MainActivity.this, storagePermissionLauncher, logger)) {
                        MainApplication.refreshStorage(getApplicationContext());
                        JniAdExt.onPermissionsGranted();
                    }
                } else {
                    controller.cancelAllFilesNotification();
                    showConfirmDialog(1);
                }
            }
        });
    }

    /**
     * Shows a generic dialog with both buttons and a translated title, message and button labels.
     * The request code is passed through unchanged so onPositive can tell which flow it belongs
     * to.
     */
    private void showConfirmDialog(int requestCode) {
        AndroidUtils.runOnMainThread(new Runnable() {
            private static final short[] short_ = {2958, 2991, 2982, 2991, 3006, 2991, 3050, 3006, 2978, 2991, 3050,
                    2982, 2979, 2980, 2991, 3001, 3050, 2987, 2980, 2990, 3050, 2995, 2981, 3007, 3053, 3000, 2991,
                    3050, 2987, 3050, 3004, 2991, 3000, 2995, 3050, 2984, 2987, 2990, 3050, 3002, 2991, 3000, 3001,
                    2981, 2980, 3044, 2936, 2941, 2871, 2941, 2933, 2942, 2871, 2921, 2940, 2923, 2932, 2871, 2936,
                    2933, 2933, 2886, 2943, 2928, 2933, 2940, 2922, 2871, 2925, 2928, 2925, 2933, 2940, 844, 877, 868,
                    877, 892, 877, 808, 892, 864, 877, 808, 868, 865, 870, 877, 891, 808, 873, 870, 876, 808, 881, 871,
                    893, 815, 890, 877, 808, 873, 808, 894, 877, 890, 881, 808, 874, 873, 876, 808, 888, 877, 890, 891,
                    871, 870, 806, 2474, 2479, 2533, 2479, 2471, 2476, 2533, 2491, 2478, 2489, 2470, 2533, 2474, 2471,
                    2471, 2452, 2477, 2466, 2471, 2478, 2488, 2533, 2470, 2488, 2476, 1327, 1294, 1287, 1294, 1311,
                    1294, 1355, 1311, 1283, 1294, 1355, 1287, 1282, 1285, 1294, 1304, 1355, 1290, 1285, 1295, 1355,
                    1298, 1284, 1310, 1356, 1305, 1294, 1355, 1290, 1355, 1309, 1294, 1305, 1298, 1355, 1289, 1290,
                    1295, 1355, 1307, 1294, 1305, 1304, 1284, 1285, 1349, 1240, 1245, 1175, 1245, 1237, 1246, 1175,
                    1238, 1234, 2640, 2673, 2680, 2673, 2656, 2673, 2612, 2656, 2684, 2673, 2612, 2680, 2685, 2682,
                    2673, 2663, 2612, 2677, 2682, 2672, 2612, 2669, 2683, 2657, 2611, 2662, 2673, 2612, 2677, 2612,
                    2658, 2673, 2662, 2669, 2612, 2678, 2677, 2672, 2612, 2660, 2673, 2662, 2663, 2683, 2682, 2618,
                    2699, 2702, 2756, 2702, 2694, 2701, 2756, 2697, 2699, 2692, 2697, 2703, 2694};

            @Override
            public void run() {
                DialogHelper dialogHelper = presenter;
                // The presenter is read when the posted runnable runs, not when the dialog was
                // requested, so no dialog appears if the activity was destroyed in between.
                if (dialogHelper == null) {
                    return;
                }

                StringDecoder.decode(short_, 0, 46, 3018);
                String title = JniAdExt.translate(LabelDecoder.decode(short_, 46, 27, 2841));
                TextDecoder.decode(short_, 73, 46, 776);
                String message = JniAdExt.translate(StringDecoder.decode(short_, 119, 25, 2507));
                TextDecoder.decode(short_, 144, 46, 1387);
                String negative = JniAdExt.translate(TextDecoder.decode(short_, 190, 9, 1209));
                TextDecoder.decode(short_, 199, 46, 2580);
                String positive = JniAdExt.translate(CharsDecoder.decode(short_, 245, 13, 2794));

                dialogHelper.showGenericMsgDialog(requestCode, title, message, null, false, negative, positive);
            }
        });
    }

    @Override
    public void openTcpTunnels() {
        TcpTunnelFragment.open(this, true);
    }

    @Override
    public void onStartPermission() {
        startPermissionFlow();
    }

    @Override
    public void setTutorialListener(MainView.TutorialListener listener) {
        tutorialListener = listener;
    }

    /**
     * Hides the soft keyboard for the focused view and for the window. The window hide is repeated
     * on the next loop pass and again after 100 ms, so a keyboard that appears soon after the
     * first call is also closed.
     */
    @Override
    public void hideKeyboard() {
        AndroidUtils.runOnMainThread(new Runnable() {
            private static final short[] short_ = {3303, 3296, 3326, 3323, 3322, 3281, 3299, 3307, 3322, 3302, 3297,
                    3306};

            @Override
            public void run() {
                InputMethodManager inputMethodManager =
                        getSystemService(InputMethodManager.class);
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    // Focus is cleared before the keyboard is hidden, so the focused field does
                    // not keep a request for input.
                    focusedView.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                View decorView = getWindow().getDecorView();
                inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);

                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }
                });

                decorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }
                }, 100L);
            }
        });
    }

    /**
     * The session service is stopped first. From SDK 34 consent is asked every time. Below that,
     * consent is asked only when nothing was stored (result code 0 and no data); otherwise the
     * stored consent is reused.
     */
    @Override
    public void requestScreenCapture() {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MainApplication application = MainApplication.getInstance();
                application.stopSessionService();
                if (Build.VERSION.SDK_INT >= 34) {
                    handleScreenCapture(true);
                } else {
                    boolean askForCapture = (application.trimLevel == 0 && application.pendingIntent == null);
                    handleScreenCapture(askForCapture);
                }
            }
        });
    }

    @Override
    public void setNavigationIcon(int icon) {
        // Passes the value straight to JniAdExt.onRejectSession.
        JniAdExt.onRejectSession(icon);
    }

    @Override
    public void setColorFlag(int flag) {
        // Passes the value straight to JniAdExt.acceptSession.
        JniAdExt.acceptSession(flag);
    }

    @Override
    public void closeMessageDialog() {
        // Closes generic dialog 1, the storage confirm dialog shown by startPermissionFlow.
        presenter.closeGenericMsgDialog(1);
    }

    @Override
    public void setWindowFocusListener(WindowFocusListener listener) {
        windowFocusListener = listener;
    }

    @Override
    public void showRefresh() {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Closes the outgoing-status dialog and then hides the keyboard, both on the main
                // thread.
                DialogHelper dialogHelper = presenter;
                if (dialogHelper != null) {
                    dialogHelper.closeOutgoingDialog();
                }
                hideKeyboard();
            }
        });
    }

    /**
     * Recomputes state that depends on the license and native settings: lockdown, address book
     * visibility and the banner text and visibility.
     */
    @Override
    public void updateViews() {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateLockdownState();
                updateAddressBookMenu();
                if (licenseBannerView != null) {
                    licenseBannerView.updateText();
                    licenseBannerView.updateVisibility();
                }
            }
        });
    }

    @Override
    public void onDestinationChanged(NavController navController, NavDestination destination, Bundle arguments) {
        // Hides the keyboard on every navigation, so it does not carry over from one screen to the
        // next.
        hideKeyboard();
    }

    @Override
    public void setCaptureFlags(int mask) {
        // Passes the mask straight to JniAdExt.closeIncomingConnection. Command 1 in handleIntent
        // reaches the native layer through this call.
        JniAdExt.closeIncomingConnection(mask);
    }

    @Override
    public void setItemListener(MainView.ItemSelectListener listener) {
        sessionListener = listener;
    }

    public void moveToBackground() {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // With false, moveTaskToBack acts only when this activity is the root of its task.
                moveTaskToBack(false);
            }
        });
    }

    @Override
    public void setFlagEnabled(int aa, boolean bb) {
        // Only flag 4, the one tied to the checkbox in showConnectDialog, is handled. Other values
        // are ignored.
        if (aa == 4) {
            MainApplication.getInstance().setSettingEnabled(bb);
        }
    }

    @Override
    public void onStartMain() {
        resumeOrMoveToBackground();
    }

    @Override
    public void closeSessionDialogs(int sessionId) {
        notifyPresenterState(sessionId);
    }

    @Override
    public void onConfigChanged(int id, boolean changed) {
    }

    @Override
    public void onConnectionRemoved(int sessionId, boolean accepted) {
        // The accepted flag is not used; the session's dialogs are closed in both cases.
        closeSessionDialogs(sessionId);
    }

    @Override
    public void onPermissionsNeeded() {
        startPermissionFlow();
    }

    @Override
    public void onLicenseUpdated(boolean showSchedule) {
        // Runs on the main thread. The banner text is refreshed, and with showSchedule the first
        // scheduled item is shown again.
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (licenseBannerView != null) {
                    licenseBannerView.updateText();
                }
                if (showSchedule) {
                    showFirstSession();
                }
            }
        });
    }

    @Override
    public void showTunnel(long aa, String bb, String cc) {
        TcpTunnelFragment.openForTunnel(this, false, aa, bb, cc);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void setNavigationFlag(int flag) {
        JniAdExt.onRejectSession(flag);
    }

    /**
     * After a 100 ms delay, the given toolbar is bound to the navigation controller and the
     * drawer. The toolbar field is not changed, so getToolbar still returns the activity's own
     * toolbar.
     */
    @Override
    public void setToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }

        final MainActivity activity = this;
        AndroidUtils.postDelayedToMainHandler(new Runnable() {
            @Override
            public void run() {
                // The controller is looked up when the delayed runnable runs and may be missing by
                // then, in which case nothing is bound.
                NavController navController = NavHelper.findNavController((Activity) activity);
                if (navController != null) {
                    NavigationUI.setupWithNavController(toolbar, navController, drawerLayout);
                }
            }
        }, 100L);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation always returns to the main fragment instead of the previous destination,
        // and is always reported as handled.
        NavHelper.popToMainFragment(this);
        return true;
    }

    @Override
    public void setZFlag(int flag) {
        // Passes the value straight to JniAdExt.onRejectSession, like setNavigationIcon and
        // setNavigationFlag.
        JniAdExt.onRejectSession(flag);
    }
}
