/*
 * Holds static settings for the OneTrust headless consent SDK: app identifiers, CDN host, language
 * code and API version. getDomainIdentifier always returns the production app id. getOTSdkParams
 * builds OTSdkParams with the API version on its first call, caches the result in sdkParams, and
 * returns that same instance on later calls.
 */
package pl.welravex.android.kontakt24.utils;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;

public class OneTrustConfig {
    static String AndroidProdMobileAppId = "YOUR_ONETRUST_APP_ID";
    static String AndroidTestMobileAppId = "YOUR_ONETRUST_APP_ID-test";
    static OTSdkParams sdkParams;

    public static String CdnLocation = "cdn.cookielaw.org";
    public static String OTApiVersion = "6.28.0"; //For initialising it OTSdkParams
    public static String LanguageCode = "pl"; //Optional : e.g. en, de etc


    public static String getDomainIdentifier() {
        return AndroidProdMobileAppId;
    }

    public static OTSdkParams getOTSdkParams() {
        if (sdkParams == null) {
            sdkParams =
                    OTSdkParams.SdkParamsBuilder
                            .newInstance()
                            .setAPIVersion(OneTrustConfig.OTApiVersion).
                    build();
        }
        return sdkParams;
    }
}
