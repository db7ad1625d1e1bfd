package com.telvetor.dark3dangel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Leadbolt.AdController;
import com.airpush.android.Airpush;
import com.senddroid.SendDroid;

/**
 * Starts the Airpush, Leadbolt and SendDroid SDKs when a broadcast is received.
 */

public class BootReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
        // Start the airpush SDK.
        new Airpush(
                context,
                "YOUR_AIRPUSH_APP_ID",
                "airpush",
                false,
                true,
                true);

		// The Leadbolt controller is not kept after loadNotification(), so every broadcast
		// received builds a new one and asks it to load again.
		AdController mycontroller =
				new AdController(context,"YOUR_LEADBOLT_SECTION_ID");
		mycontroller.loadNotification();

        // Start the senddroid SDK.
        new SendDroid(
                context,
                "YOUR_SENDDROID_APP_ID",
                context.getPackageName(),
                true);

	}

}
