// Stand-in for the Leadbolt ad SDK, which can't be had here: it only logs what it is asked to do.
package com.Leadbolt;

import android.content.Context;
import android.util.Log;

public class AdController {

    private final Context context;
    private final String sectionId;

    public AdController(Context context, String sectionId) {
        this.context = context;
        this.sectionId = sectionId;
        Log.i("AdController", "created for " + context.getPackageName() + ", section id " + sectionId);
    }

    public void loadNotification() {
        Log.i("AdController", "loadNotification for " + context.getPackageName()
                + ", section id " + sectionId);
    }
}
