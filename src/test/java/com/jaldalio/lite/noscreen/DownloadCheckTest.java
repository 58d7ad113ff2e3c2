package com.jaldalio.lite.noscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.jaldalio.lite.downLoad.DownLoadCheck;
import com.jaldalio.lite.downLoad.DownloadApkProvider;
import com.jaldalio.lite.host.AppTest;

import org.junit.Test;

import java.io.File;

/** P6: before downloading an update, a screen checks the system download manager and offers its settings page. */
public class DownloadCheckTest extends AppTest {

    private static final String DOWNLOADS = "com.android.providers.downloads";

    @Test
    public void theDownloadManagerIsCheckedAndItsSettingsOpenWhenItIsOff() {
        startApp();
        Activity screen = phone.current();
        PackageManager pm = screen.getPackageManager();
        // A phone without the download manager, then with it on, then with the user having turned it off.
        assertFalse(DownLoadCheck.canDownloadState(screen));
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = DOWNLOADS;
        shadowOf(pm).installPackage(downloads);
        assertTrue(DownLoadCheck.canDownloadState(screen));
        pm.setApplicationEnabledSetting(DOWNLOADS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        assertFalse(DownLoadCheck.canDownloadState(screen));

        // Its settings page opens only when the phone has a screen for it.
        DownLoadCheck.showDownloadSetting(screen);
        phone.settle();
        assertFalse(String.join("\n", phone.asked()).contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        ResolveInfo details = new ResolveInfo();
        details.activityInfo = new ActivityInfo();
        details.activityInfo.packageName = "com.android.settings";
        details.activityInfo.name = "com.android.settings.InstalledAppDetails";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + DOWNLOADS)), details);
        DownLoadCheck.showDownloadSetting(screen);
        phone.settle();
        assertTrue(String.join("\n", phone.asked()).contains("package:" + DOWNLOADS + "#Intent;action=" + Settings.ACTION_APPLICATION_DETAILS_SETTINGS));

        // A downloaded package is handed to the installer through the app's registered file provider.
        assertEquals(DownloadApkProvider.class.getName(), pm.resolveContentProvider("com.jaldalio.lite.provider", 0).name);
        File apk = new File(screen.getExternalFilesDir(null), "update.apk");
        assertEquals("content://com.jaldalio.lite.provider/external_files/update.apk",
                FileProvider.getUriForFile(screen, "com.jaldalio.lite.provider", apk).toString());
    }
}
