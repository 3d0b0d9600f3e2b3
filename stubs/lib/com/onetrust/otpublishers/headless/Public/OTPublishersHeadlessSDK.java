// Stand-in for the OneTrust consent SDK (com.onetrust.otpublishers.headless), which is not served.
// A plain stand-in with no consent UI and no network: startSDK answers onSuccess later on the main
// looper; the banner is due until consent was given once on this device (a flag in a preferences
// file of the stand-in's own); setupUI and showBannerUI record the consent at once and tell the
// listeners allSDKViewsDismissed, as if the user had accepted the banner.
package com.onetrust.otpublishers.headless.Public;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.util.ArrayList;
import java.util.List;

public class OTPublishersHeadlessSDK {
    private static final String PREFERENCES_FILE = "OTPublishersHeadlessSDK";
    private static final String CONSENT_GIVEN = "consentGiven";

    private final SharedPreferences preferences;
    private final List<OTEventListener> eventListeners = new ArrayList<>();

    public OTPublishersHeadlessSDK(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public void addEventListener(OTEventListener eventListener) {
        eventListeners.add(eventListener);
    }

    public void startSDK(String domainURL, String domainIdentifier, String languageCode, OTSdkParams otSdkParams, OTCallback otCallback) {
        new Handler(Looper.getMainLooper()).post(() -> otCallback.onSuccess(new OTResponse(200, "SDK started")));
    }

    public boolean shouldShowBanner() {
        return !preferences.getBoolean(CONSENT_GIVEN, false);
    }

    public void setupUI(FragmentActivity activity, int uiType) {
        giveConsent();
    }

    public void showBannerUI(FragmentActivity activity) {
        giveConsent();
    }

    private void giveConsent() {
        preferences.edit().putBoolean(CONSENT_GIVEN, true).apply();

        for (OTEventListener eventListener : new ArrayList<>(eventListeners)) {
            eventListener.allSDKViewsDismissed("Banner - Allow All");
        }
    }
}
