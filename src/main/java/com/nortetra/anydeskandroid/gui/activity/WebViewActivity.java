/*
 * Shows a web page in a WebView with zoom and JavaScript, and keeps the action bar title set to
 * the page's address. The address and a finish-on-back flag come from the launching or new intent,
 * or from the saved bundle after the activity is recreated. UrlLoadingClient sends links that
 * start with a fixed prefix to the external browser and loads all other links in place. A download
 * is first offered to openUrlInBrowser; otherwise it goes to DownloadManager, and its id is kept
 * in downloadId so that downloadReceiver acts only on that download's completion. onCreate
 * registers the receiver and onDestroy unregisters it and clears webView, which later handlers
 * check.
 */
package com.nortetra.anydeskandroid.gui.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.StoragePermissions;
import com.nortetra.anydeskandroid.gui.UserTriggeredToast;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.netinfo.AppSettings;

import java.util.Map;

@SuppressWarnings("DeprecatedIsStillUsed")
public class WebViewActivity extends androidx.appcompat.app.AppCompatActivity {

  /**
   * Each decode call takes a slice of this table, given by a start offset, a length and a numeric
   * key. The slices at 0 and 55 give the public extra names below, and loadFromIntent reads them
   * again with identical arguments, so a sender and this activity always agree on the names.
   */
  private static final short[] ENCODED_STRINGS = {487, 502, 485, 502, 506, 456, 482, 485, 507, 1983, 1950, 1943, 1950, 1935,
      1950, 2011, 1935, 1939, 1950, 2011, 1943, 1938, 1941, 1950, 1928, 2011, 1946, 1941, 1951, 2011, 1922, 1940,
      1934, 2012, 1929, 1950, 2011, 1946, 2011, 1933, 1950, 1929, 1922, 2011, 1945, 1946, 1951, 2011, 1931, 1950,
      1929, 1928, 1940, 1941, 2005, 1891, 1896, 1880, 1902, 1898, 1898, 1890, 1891, 1902, 1894, 1907, 1890, 1880,
      1890, 1919, 1902, 1907, 1880, 1896, 1897, 1880, 1893, 1894, 1892, 1900, 1911, 1909, 1890, 1908, 1908, 692,
      696, 696, 700, 702, 690, 2205, 2203, 2188, 2205, 2189, 2204, 2183, 2188, 2187, 2254, 2202, 2177, 2254, 2179,
      2199, 2254, 2202, 2187, 2178, 2187, 2185, 2204, 2191, 2179, 2254, 2189, 2182, 2191, 2176, 2176, 2187, 2178,
      2254, 2183, 2205, 2184, 2204, 2187, 2205, 2182, 2268, 2265, 2240, 2223, 2176, 2186, 2254, 2186, 2177, 2254,
      2176, 2177, 2202, 2254, 2204, 2187, 2179, 2177, 2200, 2187, 2254, 2202, 2182, 2187, 2205, 2187, 2254, 2178,
      2191, 2188, 2187, 2178, 2205, 2240, 2728, 2702, 2712, 2703, 2768, 2748, 2714, 2712, 2707, 2697, 786, 825,
      801, 824, 826, 825, 823, 818, 831, 824, 817, 886, 784, 831, 826, 819, 888, 888, 888, 1907, 1912, 1888, 1913,
      1915, 1912, 1910, 1907, 289, 256, 265, 256, 273, 256, 325, 273, 269, 256, 325, 265, 268, 267, 256, 278, 325,
      260, 267, 257, 325, 284, 266, 272, 322, 279, 256, 325, 260, 325, 275, 256, 279, 284, 325, 263, 260, 257,
      325, 277, 256, 279, 278, 266, 267, 331, 3037, 3026, 3032, 3022, 3027, 3029, 3032, 2962, 3029, 3026, 3016,
      3033, 3026, 3016, 2962, 3037, 3039, 3016, 3029, 3027, 3026, 2962, 3064, 3059, 3051, 3058, 3056, 3059, 3069,
      3064, 3043, 3071, 3059, 3057, 3052, 3056, 3065, 3048, 3065, 2524, 2509, 2526, 2509, 2497, 2547, 2521, 2526,
      2496, 901, 932, 941, 932, 949, 932, 993, 949, 937, 932, 993, 941, 936, 943, 932, 946, 993, 928, 943, 933,
      993, 952, 942, 948, 998, 947, 932, 993, 928, 993, 951, 932, 947, 952, 993, 931, 928, 933, 993, 945, 932,
      947, 946, 942, 943, 1007, 1463, 1468, 1420, 1466, 1470, 1470, 1462, 1463, 1466, 1458, 1447, 1462, 1420,
      1462, 1451, 1466, 1447, 1420, 1468, 1469, 1420, 1457, 1458, 1456, 1464, 1443, 1441, 1462, 1440, 1440, 516,
      549, 556, 549, 564, 549, 608, 564, 552, 549, 608, 556, 553, 558, 549, 563, 608, 545, 558, 548, 608, 569,
      559, 565, 615, 562, 549, 608, 545, 608, 566, 549, 562, 569, 608, 546, 545, 548, 608, 560, 549, 562, 563,
      559, 558, 622, 3040, 3023, 3032, 3045, 3012, 3026, 3018, 1217, 1248, 1257, 1248, 1265, 1248, 1189, 1265,
      1261, 1248, 1189, 1257, 1260, 1259, 1248, 1270, 1189, 1252, 1259, 1249, 1189, 1276, 1258, 1264, 1186, 1271,
      1248, 1189, 1252, 1189, 1267, 1248, 1271, 1276, 1189, 1255, 1252, 1249, 1189, 1269, 1248, 1271, 1270, 1258,
      1259, 1195, 2884, 2881, 2827, 2902, 2897, 2884, 2897, 2896, 2902, 2827, 2897, 2890, 2890, 2889, 2897, 2892,
      2901, 2827, 2886, 2889, 2892, 2901, 2887, 2890, 2884, 2903, 2881, 2938, 2897, 2880, 2909, 2897, 2827, 2884,
      2891, 2881, 2903, 2890, 2892, 2881, 1258, 1275, 1256, 1275, 1271, 1221, 1263, 1256, 1270, 1988, 2021, 2028,
      2021, 2036, 2021, 1952, 2036, 2024, 2021, 1952, 2028, 2025, 2030, 2021, 2035, 1952, 2017, 2030, 2020, 1952,
      2041, 2031, 2037, 1959, 2034, 2021, 1952, 2017, 1952, 2038, 2021, 2034, 2041, 1952, 2018, 2017, 2020, 1952,
      2032, 2021, 2034, 2035, 2031, 2030, 1966, 634, 625, 577, 631, 627, 627, 635, 634, 631, 639, 618, 635, 577,
      635, 614, 631, 618, 577, 625, 624, 577, 636, 639, 637, 629, 622, 620, 635, 621, 621};

  /**
   * Names the string extra that holds the address to load. A missing extra makes loadFromIntent
   * load an empty string.
   */
  public static final String EXTRA_URL = SymbolDecoder.decode(ENCODED_STRINGS, 0, 9, 407);
  /**
   * Names the boolean extra that, when true, makes Back close the activity at once instead of
   * walking back through the WebView history.
   */
  public static final String EXTRA_FINISH_ON_BACK = CharDecoder.decode(ENCODED_STRINGS, 55, 30, 1799);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout has to be set before the findViewById calls for the toolbar and the WebView, or
    // both lookups return null.
    setContentView(R.layout.activity_web_view);
    Toolbar myToolbar = findViewById(R.id.webview_toolbar);
    setSupportActionBar(myToolbar);

    // client that overrides loading of links
    UrlLoadingClient webClient = new UrlLoadingClient();

    // register DownloadManager receiver to handle download completed event
    StringDecoder.decode(ENCODED_STRINGS, 202, 46, 357);
    IntentFilter intentFilter = new IntentFilter(TextDecoder.decode(ENCODED_STRINGS, 248, 39, 3004));
    // On Android 14 and later the receiver is registered as not exported, so other apps cannot
    // send broadcasts to it. Older releases use the two-argument overload. Every registration here
    // is undone in onDestroy.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14+
      registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(downloadReceiver, intentFilter);
    }

    webView = findViewById(R.id.webview_content);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setBuiltInZoomControls(true);
    // Zoom and JavaScript are enabled on the view's settings object before any page loads, so the
    // first page already uses them.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(webClient);
    // handle downloads started in the WebView
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // A true result means the download was handed off elsewhere, and DownloadManager is not
        // used.
        if (AndroidUtils.openUrlInBrowser(WebViewActivity.this, downloadUrl)) {
          // handled already
          return;
        }
        // start download via DownloadManager
        if (!AppSettings.isStoragePermissionOptional()) {
          // request storage access if needed
          if (!StoragePermissions.ensureActivityStorageAccess(WebViewActivity.this, permissionLauncher, null)) {
            return; // user must confirm permission request
          }
        }
        startDownload(downloadUrl, userAgent, contentDisposition, mimeType);
      }
    });
    // A fresh start reads the intent extras. A recreated activity instead restores the address and
    // finishOnBack from the bundle written by onSaveInstanceState, and does not read the intent
    // again.
    if (savedInstanceState == null) {
      loadFromIntent(getIntent());
    } else {
      // This key must decode to the same text as the one onSaveInstanceState writes, although the
      // two come from different slices of the table.
      String url = savedInstanceState.getString(TextDecoder.decode(ENCODED_STRINGS, 287, 9, 2476));
      setTitle(url);
      webView.loadUrl(url);
      TextDecoder.decode(ENCODED_STRINGS, 296, 46, 961);
      // A missing key yields false, so recreated state falls back to normal history navigation.
      finishOnBack = savedInstanceState.getBoolean(TextDecoder.decode(ENCODED_STRINGS, 342, 30, 1491));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // inflate menu items
    MenuInflater inflater = getMenuInflater();
    // The inflated menu holds the copy-address action that onOptionsItemSelected handles.
    inflater.inflate(R.menu.menu_webview_action_bar, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clearing webView after unregistering the receiver tells onKeyDown, onSaveInstanceState and
    // loadFromIntent that the view is gone.
    unregisterReceiver(downloadReceiver);
    webView = null;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Once webView has been cleared, any key press just finishes the activity.
    if (webView == null) {
      finish();
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (finishOnBack) {
        finish();
        return true;
      }
      if (webView.canGoBack()) {
        // The previous entry's address is read before goBack moves the current history index, so
        // the title matches the page Back returns to.
        setTitle(getPreviousUrl(webView));
        webView.goBack();
      } else {
        // With no history left, Back closes the activity instead of being ignored.
        finish();
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The existing WebView is reused. The page and finishOnBack change only when the new intent
    // carries extras.
    loadFromIntent(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // The current address goes to the clipboard under a fixed label. The toast, with its text
    // passed through JniAdExt.translate, is shown only when setClipboardText returns true. The
    // item counts as handled even when webView is null and nothing is copied.
    if (itemId == R.id.action_copy_address) {
      if (webView != null) {
        String url = webView.getUrl();
        CharDecoder.decode(ENCODED_STRINGS, 372, 46, 576);
        if (AndroidUtils.setClipboardText(this, StringDecoder.decode(ENCODED_STRINGS, 418, 7, 2977), url, null)) {
          CharDecoder.decode(ENCODED_STRINGS, 425, 46, 1157);
          toast.showToast(this, JniAdExt.translate(CharDecoder.decode(ENCODED_STRINGS, 471, 40, 2853)));
        }
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    if (webView == null) {
      return;
    }
    // The address and flag are stored under keys that onCreate reads back on recreation. After
    // onDestroy nothing is stored, because of the early return.
    savedInstanceState.putString(SymbolDecoder.decode(ENCODED_STRINGS, 511, 9, 1178), webView.getUrl());
    StringDecoder.decode(ENCODED_STRINGS, 520, 46, 1920);
    savedInstanceState.putBoolean(SymbolDecoder.decode(ENCODED_STRINGS, 566, 30, 542), finishOnBack);
  }

  @SuppressLint("ObsoleteSdkInt")
  private void allowMediaScanIfNeeded(DownloadManager.Request request) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // Android 9 = Pie
      // Android 9 and older: allow file scans
      request.allowScanningByMediaScanner(); // removed in Android 10
    }
  }

  /* private fields, methods, classes */

  private class UrlLoadingClient extends WebViewClient {

    /**
     * The table's only slice, 0 to 35, is the prefix that handleUrl compares against.
     */
    private static final short[] ENCODED_STRINGS = {389, 409, 409, 413, 414, 471, 450, 450, 413, 385, 396, 404, 451, 394,
        386, 386, 394, 385, 392, 451, 398, 386, 384, 450, 414, 409, 386, 415, 392, 450, 396, 413, 413, 414, 450};

    // shouldOverrideUrlLoading is called only in API 24+!
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return handleUrl(request.getUrl().toString());
    }

    /**
     * Returning true stops the WebView from loading the URL itself. A URL that starts with the
     * prefix (a case-sensitive, exact match) opens in the browser and returns true. Any other URL
     * sets the title and returns false, so it loads here.
     */
    protected boolean handleUrl(String url) {
      if (url.startsWith(SymbolDecoder.decode(ENCODED_STRINGS, 0, 35, 493))) {
        // open matching URLs outside of this WebView
        AndroidUtils.openUrlInBrowser(WebViewActivity.this, url);
        return true;
      }
      // allow to load the URL in this WebView
      setTitle(url);
      return false;
    }

  }

  /**
   * The toast is created with this activity and shows the copy confirmation.
   */
  private final UserTriggeredToast toast = new UserTriggeredToast(this);
  private WebView webView;
  /**
   * -1 means no download is tracked. Each enqueue overwrites this id, so only the most recent
   * download's completion reaches the viewer.
   */
  private long downloadId = -1;
  /**
   * Stays false unless an intent extra or a restored bundle sets it.
   */
  private boolean finishOnBack = false;

  /**
   * Works on a copy of the history list. Returns the entry just before the current one: at index 2
   * it returns item 1's URL. At index 0, with a null item, or with a null webView, it returns an
   * empty string.
   */
  private static String getPreviousUrl(WebView webView) {
    if (webView == null) {
      return "";
    }
    WebBackForwardList webBackForwardList = webView.copyBackForwardList();
    if (webBackForwardList.getCurrentIndex() > 0) {
      WebHistoryItem previousItem = webBackForwardList.getItemAtIndex(
          webBackForwardList.getCurrentIndex() - 1);
      if (previousItem != null) {
        return previousItem.getUrl();
      }
    }
    return "";
  }

  /**
   * Must run after onCreate has assigned webView, or it returns without doing anything. An intent
   * without extras leaves the page and finishOnBack unchanged.
   */
  private void loadFromIntent(Intent intent) {
    if (webView == null) {
      return; // precondition not matched
    }
    if (intent == null) {
      return; // precondition not matched
    }
    Bundle extras = intent.getExtras();
    if (extras != null) {
      String url = extras.getString(SymbolDecoder.decode(ENCODED_STRINGS, 0, 9, 407), "");
      setTitle(url);
      webView.loadUrl(url);
      StringDecoder.decode(ENCODED_STRINGS, 9, 46, 2043);
      finishOnBack = extras.getBoolean(CharDecoder.decode(ENCODED_STRINGS, 55, 30, 1799));
    }
  }

  /**
   * The file name is guessed from the URL, the content disposition and the MIME type, and used
   * both as the notification title and as the file name in the public Downloads directory. The
   * request carries the cookies stored for the URL and the WebView's user agent as headers, so the
   * server sees the same session as the page.
   */
  private void startDownload(String downloadUrl, String userAgent, String contentDisposition, String mimeType) {
    CookieManager cookieManager = CookieManager.getInstance();
    String cookieString = cookieManager.getCookie(downloadUrl);
    String fileName = URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType);
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
    request.setMimeType(mimeType);
    //------------------------COOKIE!!------------------------
    request.addRequestHeader(CharDecoder.decode(ENCODED_STRINGS, 85, 6, 727), cookieString);
    //------------------------COOKIE!!------------------------
    CharDecoder.decode(ENCODED_STRINGS, 91, 74, 2286);
    request.addRequestHeader(StringDecoder.decode(ENCODED_STRINGS, 165, 10, 2813), userAgent);
    request.setDescription(TextDecoder.decode(ENCODED_STRINGS, 175, 19, 854));
    request.setTitle(fileName);
    allowMediaScanIfNeeded(request);
    // The notification stays visible while the download runs and after it completes.
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
    DownloadManager dm = (DownloadManager) getSystemService(StringDecoder.decode(ENCODED_STRINGS, 194, 8, 1815));
    // enqueue returns the id that downloadReceiver compares against incoming broadcasts.
    downloadId = dm.enqueue(request);
  }

  // SuppressLint: to avoid detecting "column" as non-constant
  @SuppressLint("Range")
  private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
    private static final short[] ENCODED_STRINGS = {3322, 3303, 3307, 3309, 3326, 3264, 3323, 3312, 3304, 3313, 3315, 3312,
        3326, 3323, 3264, 3318, 3323, 1636, 1605, 1612, 1605, 1620, 1605, 1536, 1620, 1608, 1605, 1536, 1612,
        1609, 1614, 1605, 1619, 1536, 1601, 1614, 1604, 1536, 1625, 1615, 1621, 1543, 1618, 1605, 1536, 1601,
        1536, 1622, 1605, 1618, 1625, 1536, 1602, 1601, 1604, 1536, 1616, 1605, 1618, 1619, 1615, 1614, 1550,
        2213, 2222, 2230, 2223, 2221, 2222, 2208, 2213, 2589, 2586, 2575, 2586, 2587, 2589, 1217, 1248, 1257,
        1248, 1265, 1248, 1189, 1265, 1261, 1248, 1189, 1257, 1260, 1259, 1248, 1270, 1189, 1252, 1259, 1249,
        1189, 1276, 1258, 1264, 1186, 1271, 1248, 1189, 1252, 1189, 1267, 1248, 1271, 1276, 1189, 1255, 1252,
        1249, 1189, 1269, 1248, 1271, 1270, 1258, 1259, 1195, 2250, 2245, 2255, 2265, 2244, 2242, 2255, 2181,
        2242, 2245, 2271, 2254, 2245, 2271, 2181, 2250, 2248, 2271, 2242, 2244, 2245, 2181, 2276, 2299, 2286,
        2277, 2292, 2287, 2276, 2280, 2302, 2278, 2286, 2277, 2303, 2602, 2604, 2619, 2602, 2618, 2603, 2608,
        2619, 2620, 2681, 2605, 2614, 2681, 2612, 2592, 2681, 2605, 2620, 2613, 2620, 2622, 2603, 2616, 2612,
        2681, 2618, 2609, 2616, 2615, 2615, 2620, 2613, 2681, 2608, 2602, 2623, 2603, 2620, 2602, 2609, 2667,
        2670, 2679, 2584, 2615, 2621, 2681, 2621, 2614, 2681, 2615, 2614, 2605, 2681, 2603, 2620, 2612, 2614,
        2607, 2620, 2681, 2605, 2609, 2620, 2602, 2620, 2681, 2613, 2616, 2619, 2620, 2613, 2602, 2679, 1200,
        1191, 1187, 1201, 1197, 1196};

    @Override
    public void onReceive(Context context, Intent intent) {
      // A broadcast without the id extra yields -1 and is rejected, as is the id of any download
      // other than the tracked one.
      long id = intent.getLongExtra(TextDecoder.decode(ENCODED_STRINGS, 0, 17, 3231), -1);
      if ((id < 0) || (id != downloadId)) {
        return; // received download complete from different download
      }
      TextDecoder.decode(ENCODED_STRINGS, 17, 46, 1568);
      DownloadManager downloadManager = (DownloadManager) getSystemService(CharDecoder.decode(ENCODED_STRINGS, 63, 8, 2241));
      // query status of the download
      DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
      Cursor cursor = downloadManager.query(query);
      if (cursor.moveToFirst()) {
        int column = cursor.getColumnIndex(StringDecoder.decode(ENCODED_STRINGS, 71, 6, 2670));
        int status = cursor.getInt(column);
        // On success, the downloaded file's content URI is opened with an action taken from the
        // table. Any Throwable, for example when no app can handle the intent, is swallowed so the
        // receiver does not crash.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
          // download was successful
          try {
            TextDecoder.decode(ENCODED_STRINGS, 77, 46, 1157);
            String action = StringDecoder.decode(ENCODED_STRINGS, 123, 35, 2219);
            Intent viewIntent = new Intent(action);
            viewIntent.setData(downloadManager.getUriForDownloadedFile(id));
            startActivity(viewIntent);
          } catch (Throwable ignored) {
          }
        } else {
          SymbolDecoder.decode(ENCODED_STRINGS, 158, 74, 2649);
          column = cursor.getColumnIndex(SymbolDecoder.decode(ENCODED_STRINGS, 232, 6, 1218));
          int reason = cursor.getInt(column);
        }
      }
    }
  };

  /**
   * The launcher is registered as a field initializer, which runs while the activity is
   * constructed, before it starts, as registerForActivityResult requires.
   */
  private final ActivityResultLauncher<String[]> permissionLauncher =
      registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
          new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
              // ignore result
            }
          }
      );

}
