/*
 * Static helpers: a double-click guard, a centred icon toast, photo paths and downscaled decoding,
 * network checks, and trimming text to a display length. The only state kept is the time of the
 * last accepted click.
 */
package me.valvanix.framework.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import me.valvanix.framework.BaseApplication;
import me.valvanix.framework.R;

public class Tool {

    private static final long DOUBLE_CLICK_GAP = 500;

    // 0 means no click seen yet.
    private static long sLastClickTime = 0;

    /**
     * True when called again within 500 ms of the last accepted call; otherwise the time is
     * stored and false is returned.
     */
    public static synchronized boolean isFastDoubleClick() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the gap
        // cannot go negative when the user sets the time.
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < DOUBLE_CLICK_GAP) {
            return true;
        }
        // Rejected calls do not move the stored time. Clicks at 1000, 1300 and 1600 ms give false,
        // true, false, since 1600 − 1000 = 600 is past the gap.
        sLastClickTime = now;
        return false;
    }

    /**
     * Shows a toast with an icon and a text (which may be null). Any Context works, the
     * application one too. Off the main thread it is posted to the main looper.
     */
    public static void showImageToast(Context context, final String text, final int iconRes) {
        // The application context lives as long as the app, so a runnable posted from a worker
        // thread holds no activity.
        final Context appContext = context.getApplicationContext();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(appContext).inflate(R.layout.recordtiptoast, null);
                ((ImageView) view.findViewById(R.id.iv_toast)).setImageResource(iconRes);
                ((TextView) view.findViewById(R.id.tv_toast_tip)).setText(text);
                Toast toast = new Toast(appContext);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };
        // Toasts need a looper thread, so calls from the main thread run at once and all others
        // are posted to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Current time in milliseconds, used for file names.
     */
    public static long nowTime() {
        return System.currentTimeMillis();
    }

    /**
     * The app's picture directory, created if needed, or null when there is no storage.
     */
    public static File getPhotoDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            return null;
        }
        // mkdirs can fail, for example on a read-only volume, and the method then gives null
        // rather than a path that does not exist.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * A new "IMG_<time>.jpg" File in the picture directory, or null when there is no storage.
     * The file itself is not created; the prefix keeps its name apart from the "<time>.jpg"
     * files that Picture.optimizePhotoAndMoveToPictureDir writes.
     */
    public static File getPhotoFile(Context context) {
        File dir = getPhotoDir(context);
        if (dir == null) {
            return null;
        }
        return new File(dir, "IMG_" + nowTime() + ".jpg");
    }

    /**
     * Decodes the file with a power-of-two inSampleSize so the result is at most
     * maxWidth x maxHeight. Null when decoding fails or runs out of memory.
     */
    public static Bitmap optimizeBitmapByFile(File file, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass only reads the size into outWidth and outHeight, with no pixels
            // allocated.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            // A missing or undecodable file yields no positive size, so null is returned before
            // the second pass.
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // Doubles until both sides fit. A 4000 x 3000 photo with a 1000 x 1000 limit tries 1
            // (4000), 2 (2000), then 4, which gives 1000 x 750, so sample is 4.
            while (opts.outWidth / sample > maxWidth || opts.outHeight / sample > maxHeight) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        } catch (OutOfMemoryError e) {
            DebugLog.loge("optimizeBitmapByFile " + e);
            return null;
        }
    }

    /**
     * True when the active network is 2G mobile (GPRS, EDGE, CDMA, 1xRTT, iDEN).
     */
    public static boolean is2GNetwork() {
        // Uses the application instance rather than a Context argument, so BaseApplication must
        // already be created.
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Wi-Fi, or no network at all, counts as not 2G.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    /**
     * True if some activity resolves new Intent(action).
     */
    public static boolean canActionHandlable(Context context, String action) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the same set
        // startActivity can reach with an implicit intent.
        return !context.getPackageManager()
                .queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY)
                .isEmpty();
    }

    public static String getImageLoaderURI(String absPath) {
        return "file://" + absPath;
    }

    public static float dpConverToPx(Context context, float dp) {
        // The result is not rounded: 10 dp gives 15.0 at density 1.5 and 27.5 at density 2.75.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * True when the active network is connected.
     */
    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Null means there is no network at all; a network that exists but is still connecting
        // also gives false.
        return info != null && info.isConnected();
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns s unchanged when it fits in max units (ASCII counts 1, any other char 2); otherwise
     * the longest prefix that fits, with "..." appended (inside the limit) when withDots is set.
     */
    public static String getFitLengthString(String s, int max, boolean withDots) {
        if (lengthUnits(s) <= max) {
            return s;
        }
        // Three units are held back for the dots, so the result still fits in max.
        int limit = withDots ? max - 3 : max;
        int units = 0;
        int end = 0;
        while (end < s.length()) {
            // Same weight as lengthUnits, so a character outside the basic plane is two UTF-16
            // chars and counts 4.
            int w = s.charAt(end) < 0x80 ? 1 : 2;
            if (units + w > limit) {
                break;
            }
            units += w;
            end++;
        }
        // Example: "abc中文" with max 6 has 7 units. With dots the limit is 3, giving "abc..." (6
        // units). Without dots it gives "abc中" (5 units), since adding 文 would make 7.
        String cut = s.substring(0, end);
        return withDots ? cut + "..." : cut;
    }

    private static int lengthUnits(String s) {
        int units = 0;
        for (int i = 0; i < s.length(); i++) {
            units += s.charAt(i) < 0x80 ? 1 : 2;
        }
        return units;
    }
}
