/*
 * Receives the install-referrer broadcast, stores a nonempty "referrer" extra in preferences under
 * SP_REFERRER, then passes the same intent to Google Analytics' CampaignTrackingReceiver so that
 * receiver sees it too.
 */
package com.jaldalio.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.AppCc;
import com.android.util.ALog;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import org.apache.commons.lang.StringUtils;

public class MasterReferrerReceiver extends BroadcastReceiver {

    private static final String PLAY_STORE_REFERRER_KEY = "referrer";

    @Override
    public void onReceive(Context c, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, c, intent);
        String referrer = intent.getStringExtra(PLAY_STORE_REFERRER_KEY);
        ALog.i("MasterReferrerReceiver启动了... + intent ---->" + intent);

        // A missing or empty referrer leaves any stored value unchanged.
        if (StringUtils.isNotEmpty(referrer)) {
            AppCc.setSp("SP_REFERRER", referrer);
        }
        // Forwarding happens whether or not a referrer was present.
        CampaignTrackingReceiver campaignTrackingReceiver =new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(c,intent);
    }

}
