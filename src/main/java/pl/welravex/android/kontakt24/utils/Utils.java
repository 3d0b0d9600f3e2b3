package pl.welravex.android.kontakt24.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pl.welravex.android.kontakt24.R;

public class Utils {

    private static Point getScreenDimensions(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // getSize is only available from HONEYCOMB_MR2, so older releases fall back to the width
        // and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();  // deprecated
            size.y = display.getHeight();  // deprecated
        }
        return size;
    }

    public static int getScreenWidth(Context context) {
        return getScreenDimensions(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getScreenDimensions(context).y;
    }

    public static DeviceCategory getDeviceCategory(Context context) {
        // Flags are checked in this order and the first true one wins. If none is set, the device
        // counts as a normal smartphone.
        if (context.getResources().getBoolean(R.bool.is_small_phone))
            return DeviceCategory.SmallSmartphone;
        if (context.getResources().getBoolean(R.bool.is_normal_phone))
            return DeviceCategory.NormalSmartphone;
        if (context.getResources().getBoolean(R.bool.is_phablet))
            return DeviceCategory.Phablet;
        if (context.getResources().getBoolean(R.bool.is_small_tablet))
            return DeviceCategory.SmallTablet;
        if (context.getResources().getBoolean(R.bool.is_large_tablet))
            return DeviceCategory.LargeTablet;
        return DeviceCategory.NormalSmartphone;
    }

    public static int getSwDpi(Context context) {
        int widthPixels;
        int heightPixels;
        float density;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        widthPixels = displayMetrics.widthPixels;
        heightPixels = displayMetrics.heightPixels;
        density = displayMetrics.density;

        // Smallest width in dp is the shorter side in pixels divided by density, then rounded. For
        // example, 1080x1920 at density 3.0 gives 360.
        return Math.round(Math.min(widthPixels / density, heightPixels / density));
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float convertDipToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the dp scale factor. For example, 16dp at 480 dpi gives 16 * 3 =
        // 48px.
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px      A value in px (pixels) unit. Which we need to convert into dp
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDip(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of convertDipToPixel. For example, 48px at 480 dpi gives 16dp.
        float dip = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return dip;
    }

    public static Boolean isNullOrEmpty(String str) {
        // The result is a boxed Boolean but is never null.
        return str == null ? true : str.length() == 0;
    }

    public static Boolean isNullOrWhiteSpace(String str) {
        if (isNullOrEmpty(str)) {
            return true;
        } else {
            // trim() strips leading and trailing characters up to U+0020, so a whitespace-only
            // string counts as empty.
            String s = str.trim();
            return isNullOrEmpty(s);
        }
    }

    public enum DeviceCategory {
        SmallSmartphone,
        NormalSmartphone,
        Phablet,
        SmallTablet,
        LargeTablet
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, or an empty string if MD5 is
     * unavailable. The input must not be null, and getBytes uses the platform default charset.
     */
    public static String hashString(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte byteData[] = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aByteData : byteData) {
                // & 0xff maps the signed byte to 0..255. Values below 16 get a leading zero, so 10
                // becomes "0a".
                StringBuilder hex = new StringBuilder(Integer.toHexString(aByteData & 0xff));
                while (hex.length() < 2) {
                    hex.insert(0, "0");
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
