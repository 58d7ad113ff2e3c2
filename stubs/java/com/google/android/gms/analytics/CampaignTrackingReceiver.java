// Stand-in for Google Analytics' CampaignTrackingReceiver (not served in a usable form): records the
// install-referrer campaign from the broadcast (extra "referrer") in its own preferences, with the time
// it arrived; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    private static final String PREFS = "gms_analytics_campaign";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer == null || referrer.isEmpty()) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("referrer", referrer)
                .putLong("received_at", System.currentTimeMillis())
                .apply();
    }
}
