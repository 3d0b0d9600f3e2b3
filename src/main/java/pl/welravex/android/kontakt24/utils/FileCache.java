/*
 * Creates JPEG or MP4 files named with the current time, either in the app's external pictures
 * directory or in its internal cache, and recursively deletes the cache's images subfolder.
 * File.createTempFile appends a random part after the time prefix, so two calls within the same
 * second still get distinct names.
 */
package pl.welravex.android.kontakt24.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.welravex.android.kontakt24.App;

public class FileCache {

    public static File createPublicImageFile(Context context) throws IOException {
        return File.createTempFile(getFileName(), ".jpg", getExternalStoragePublicDirectory(context));
    }

    public static File createPublicVideoFile(Context context) throws IOException {
        return File.createTempFile(getFileName(), ".mp4", getExternalStoragePublicDirectory(context));
    }

    public static File createPrivateImageFile() throws IOException {
        return File.createTempFile(getFileName(), ".jpg", App.getContext().getCacheDir());
    }

    private static File getExternalStoragePublicDirectory(Context context) {
        File pictureDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The directory is created on first use so that createTempFile has somewhere to write;
        // mkdir makes only this last path level.
        if (!pictureDirectory.exists()) {
            pictureDirectory.mkdir();
        }
        return pictureDirectory;
    }

    private static String getFileName() {
        // The trailing underscore separates the seconds-precision stamp, e.g. "..._140509_", from
        // the random part that createTempFile adds.
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
    }

    public static void clearImagesCache() {
        try {
            // Failures are only logged; a missing folder just makes delete return false.
            deleteDir(new File(App.getContext().getCacheDir() + "/images"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean deleteDir(File dir) {
        // Depth-first: children go before their parent because File.delete fails on a non-empty
        // directory, and the first failed child stops the walk with false.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

}
