package pl.welravex.android.kontakt24;

import android.app.Application;
import android.content.Context;

import pl.welravex.android.kontakt24.models.UploadModel;
import pl.welravex.android.kontakt24.models.UserModel;

import timber.log.Timber;

/**
 * Holds the application context and the state the screens share: the logged-in user, the
 * submission being prepared and the video to play.
 */
public class App extends Application {
    public static final String PREFERENCES_FILE = "appPreferences";

    public static String VideoUrl;
    public static UploadModel UploadData;
    public static UserModel User;

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Timber.plant(new Timber.DebugTree());
        User = UserModel.getSavedUser();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * No analytics service stands behind the app here: the impression is logged.
     */
    public static void trackPageImpression() {
        Timber.i("Page impression");
    }
}
