/*
 * Declares a FileProvider subclass that adds no behaviour of its own.
 */
package com.jaldalio.lite.downLoad;

import androidx.core.content.FileProvider;

public class DownloadApkProvider extends FileProvider {
}
