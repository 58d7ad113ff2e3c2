/*
 * Checks whether the system download provider package is enabled and, if it is not, can open that
 * package's app-details settings screen so the user can turn it back on. canDownloadState gives
 * the answer, and showDownloadSetting uses intentAvailable to launch the screen only when
 * something can handle it.
 */
package com.jaldalio.lite.downLoad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public class DownLoadCheck {

    /**
     * 系统下载器是否被禁用
     * @param context
     * @return true 可用  false 禁用
     */
    public static boolean canDownloadState(Context context) {
        int state = 0;
        try {
            // This throws when the package is not installed; that case, like any other failure,
            // returns false.
            state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // DEFAULT and ENABLED both count as usable, so only the three disabled states return
        // false.
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
    }

    /**
     * 跳转设置页判断
     * @param context
     */
    public static void showDownloadSetting(Context context) {
        String packageName = "com.android.providers.downloads";
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));

        if (DownLoadCheck.intentAvailable(context, intent)) {
            context.startActivity(intent);
        }
    }

    public static boolean intentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which is the
        // set startActivity can launch.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
