package pl.welravex.android.kontakt24;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import timber.log.Timber;

/**
 * The host's part for the tests: the stand-in servers from stubs/ start from their seed before
 * each test, and App's shared state does not outlive one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @Before
    public void startStandIns() {
        startHost();
        StandInServer.reset();
    }

    /**
     * Starts the stand-in servers, and the content providers a device would create at the app's
     * start (Robolectric creates them only when first asked for).
     */
    public static void startHost() {
        StandInServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts the activity as the host does; it is closed after the test, since EventBroker keeps its subscribers. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void clearAppState() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        App.User = null;
        App.UploadData = null;
        App.VideoUrl = null;
        Timber.uprootAll();
    }

    /** The page MainActivity shows; the pages below it stay hidden in the same container. */
    public static Fragment currentPage(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.pageContainer);
    }

    /** Runs the main looper until the condition holds; the servers answer on other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the image loader has set the view's image; it hands on its batch after 200 ms.
     * Callers load an address of their own: the loader can keep an entry pending for an address
     * another test asked for while its server was stopped.
     */
    public static void waitForImage(ImageView view) {
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return view.getDrawable() != null;
        });
    }
}
