// Stand-in for the OneTrust consent SDK (com.onetrust.otpublishers.headless), which is not served:
// the start parameters of OTPublishersHeadlessSDK.startSDK, made with SdkParamsBuilder. The
// stand-in SDK keeps them but reads none.
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTSdkParams {
    private final String apiVersion;

    private OTSdkParams(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public static class SdkParamsBuilder {
        private String apiVersion;

        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        public SdkParamsBuilder setAPIVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams(apiVersion);
        }
    }
}
