/*
 * Starts the app from whatever activity the manifest marks as its launcher, and follows the first
 * activity that one starts. It waits for the home list to lay out rows, then renders the whole
 * window into target/home.png. Finally it prints, for each adapter row, the visible non-empty
 * texts found by walking that row's view tree.
 */
package pl.welravex.android.kontakt24;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
/**
 * The start command's host (README): the stand-in servers, then the launcher activity under
 * Robolectric, on to the home page; saves a picture of the screen and prints what the page lists.
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startHost();
        // Looking up the launcher intent keeps the entry activity out of this code, so the
        // manifest decides where the app starts.
        Intent launch = App.getContext().getPackageManager().getLaunchIntentForPackage(App.getContext().getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
        // below still receives it.
        AppTestSupport.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ListView list = main.findViewById(R.id.list);
        // At least one child row must be laid out, or the picture would show an empty list.
        AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the window's laid-out size, fixed by the 400 by 800 dp qualifiers.
        // Native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File("target/home.png").getAbsoluteFile();
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Home page lists " + list.getAdapter().getCount() + " rows:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder texts = new StringBuilder();
            // A null convert view makes the adapter build a fresh row for every position,
            // including those not on screen.
            collectTexts(list.getAdapter().getView(i, null, list), texts);
            System.out.println("  " + texts.toString().trim());
        }
        System.out.println("Picture of the screen: " + picture);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A visible TextView with text is recorded. Hidden or empty ones are skipped, but children
        // of a hidden group are still walked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
