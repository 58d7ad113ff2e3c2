package com.jaldalio.lite.t.util.uri;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 适配7.0的文件读取: turns file:// URIs into content:// URIs of the app's FileProvider, so other
 * apps can be given access to the file.
 */
public class UriUtils {

    public static final String AUTHORITY = "com.jaldalio.lite.provider";

    /**
     * A URI that is not a file URI is returned unchanged.
     */
    public static Uri convertFileUriToFileProviderUri(Context context, Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return uri;
        }
        return FileProvider.getUriForFile(context, AUTHORITY, new File(uri.getPath()));
    }
}
