// Stand-in for the OneTrust consent SDK (com.onetrust.otpublishers.headless), which is not served:
// the callback that OTPublishersHeadlessSDK.startSDK answers through.
package com.onetrust.otpublishers.headless.Public;

import androidx.annotation.NonNull;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

public interface OTCallback {
    void onSuccess(@NonNull OTResponse otResponse);

    void onFailure(@NonNull OTResponse otResponse);
}
