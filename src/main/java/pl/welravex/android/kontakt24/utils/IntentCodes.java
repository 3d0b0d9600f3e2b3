/*
 * Fixed, distinct integer codes for choosing or capturing photos and choosing or recording videos.
 */
package pl.welravex.android.kontakt24.utils;

public class IntentCodes {
    public static final int CHOOSE_PHOTO = 1;
    public static final int CAPTURE_PHOTO = 2;
    public static final int CHOOSE_VIDEO = 3;
    public static final int RECORD_VIDEO = 4;
}
