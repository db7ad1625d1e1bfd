// Stand-in for the Airpush ad SDK, which can't be had here: it only logs that it was started.
package com.airpush.android;

import android.content.Context;
import android.util.Log;

public class Airpush {

    /**
     * testMode and both enable flags are ignored here, while the real SDK acts on them.
     */
    public Airpush(Context context, String appId, String apiKey, boolean testMode,
            boolean enablePushNotifications, boolean enableIcon) {
        Log.i("Airpush", "started for " + context.getPackageName() + ", app id " + appId
                + ", key " + apiKey);
    }
}
