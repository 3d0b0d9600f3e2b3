// Stand-in for the OneTrust consent SDK (com.onetrust.otpublishers.headless), which is not served:
// the answer OTPublishersHeadlessSDK.startSDK hands to its OTCallback.
package com.onetrust.otpublishers.headless.Public.Response;

public class OTResponse {
    private final int responseCode;
    private final String responseMessage;

    public OTResponse(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
