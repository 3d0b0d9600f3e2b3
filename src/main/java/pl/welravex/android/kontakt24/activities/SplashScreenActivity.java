/*
 * Shows the splash layout while the OneTrust consent SDK starts, then moves on to MainActivity.
 * onCreate starts the SDK, and its start callback either opens the consent UI when a banner is due
 * or closes the splash at once. A start failure also closes the splash. When the consent UI is
 * shown, the event listener's allSDKViewsDismissed hook is what later closes the splash. Closing
 * always waits about two seconds on a background thread before starting MainActivity and finishing
 * this activity.
 */
package pl.welravex.android.kontakt24.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.utils.OneTrustConfig;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Total delay in milliseconds before leaving the splash. It is counted in 100 ms steps, so
     * 2000 gives 20 sleeps.
     */
    private static final int TIME_TO_WAIT = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        InitAndStartOneTrustSDK();
    }

    /**
     * The event listener is registered before startSDK is called, so a dismissal raised by UI
     * opened from the start callback is already observed. Only allSDKViewsDismissed acts; the
     * other hooks are left empty.
     */
    private void InitAndStartOneTrustSDK() {
        final OTPublishersHeadlessSDK otPublishersHeadlessSDK = new OTPublishersHeadlessSDK(this);
        otPublishersHeadlessSDK.addEventListener(new OTEventListener() {
            @Override
            public void allSDKViewsDismissed(String s) {
                // Fires once the user has closed every consent view opened by setupUI, so the app
                // continues only after the consent choice is made.
                closeSplashScreen();
            }

            @Override
            public void onHideBanner() {
            }

            @Override
            public void onBannerClickedAcceptAll() {
            }

            @Override
            public void onBannerClickedRejectAll() {
            }

            @Override
            public void onShowPreferenceCenter() {
            }

            @Override
            public void onPreferenceCenterAcceptAll() {
            }

            @Override
            public void onPreferenceCenterRejectAll() {
            }

            @Override
            public void onPreferenceCenterConfirmChoices() {
            }

            @Override
            public void onHidePreferenceCenter() {
            }

            @Override
            public void onShowVendorList() {
            }

            @Override
            public void onHideVendorList() {
            }

            @Override
            public void onShowBanner() {
            }

            @Override
            public void onPreferenceCenterPurposeConsentChanged(String groupId, int status) {
            }

            @Override
            public void onPreferenceCenterPurposeLegitimateInterestChanged(String groupId, int status) {
            }

            @Override
            public void onVendorConfirmChoices() {
            }

            @Override
            public void onVendorListVendorConsentChanged(String vendorId, int status) {
            }

            @Override
            public void onVendorListVendorLegitimateInterestChanged(String vendorId, int status) {
            }
        });

        // Kept because inside the anonymous OTCallback the keyword this refers to the callback,
        // while setupUI needs the activity.
        final SplashScreenActivity that = this;

        otPublishersHeadlessSDK.startSDK(OneTrustConfig.CdnLocation, OneTrustConfig.getDomainIdentifier(), OneTrustConfig.LanguageCode, OneTrustConfig.getOTSdkParams(), new OTCallback() {
            @Override
            public void onSuccess(@NonNull OTResponse otResponse) {
                // With no banner to show, nothing would ever trigger allSDKViewsDismissed, so the
                // splash is closed here directly.
                if (otPublishersHeadlessSDK.shouldShowBanner())
                    otPublishersHeadlessSDK.setupUI(that, 0);
                else
                    closeSplashScreen();
            }

            @Override
            public void onFailure(@NonNull OTResponse otResponse) {
                closeSplashScreen();
            }
        });
    }

    /**
     * Each call starts a new thread, and that thread finishes the activity; nothing is finished
     * when this method returns.
     */
    private void closeSplashScreen(){
        Thread td = new Thread() {
            public void run() {
                try {
                    int waitTime = 0;

                    // Sleeps in 100 ms slices until the counter reaches TIME_TO_WAIT, which is 20
                    // slices for 2000 ms.
                    while (waitTime < TIME_TO_WAIT) {
                        sleep(100);

                        waitTime += 100;
                    }
                } catch (InterruptedException ex) {
                    // interrupted wait still continues to the main screen
                } finally {
                    // Placed in finally so MainActivity is started and the splash is finished
                    // whether the wait completed or was interrupted.
                    Intent intent = new Intent(App.getContext(), MainActivity.class);
                    startActivity(intent);

                    finish();
                }
            }
        };

        td.start();
    }
}
