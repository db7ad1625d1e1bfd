// Stand-in for the SendDroid ad SDK, which can't be had here: it only logs that it was started.
package com.senddroid;

import android.content.Context;
import android.util.Log;

public class SendDroid {

    /**
     * testMode is ignored here, unlike in the real SDK.
     */
    public SendDroid(Context context, String appId, String packageName, boolean testMode) {
        Log.i("SendDroid", "started, app id " + appId + ", package " + packageName);
    }
}
