package com.jaldalio.lite.t.util;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.jaldalio.lite.core.HttpService;

import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads chat images. The file goes to the app's server (HttpService.appUploadImage, the IM
 * upload) on a background thread, one upload at a time; the server stores it and answers with the
 * image URL. The bucket and object name the caller builds are only logged: the server names the
 * stored file itself. Results arrive on the upload thread.
 */
public class OssServiceUtil {

    private static OssServiceUtil instance;

    private ExecutorService uploadExecutor;

    private OssServiceUtil() {
    }

    public static synchronized OssServiceUtil getInstance() {
        if (instance == null) {
            instance = new OssServiceUtil();
        }
        return instance;
    }

    /**
     * Prepares the upload thread; calling it again keeps the running one.
     */
    public synchronized void initOss() {
        if (uploadExecutor == null || uploadExecutor.isShutdown()) {
            uploadExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Reads localPath and uploads it. UploadSuccess gets the URL from the reply's obj; uploadError
     * gets the server's message, or the reason when the file can't be read or no reply came.
     */
    public void UploadFile(final String bucketName, final String objectName, final String localPath, final AliyunUploadView view) {
        initOss();
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ALog.d("upload " + localPath + " as " + bucketName + "/" + objectName);
                byte[] data;
                try {
                    data = readFile(localPath);
                } catch (IOException e) {
                    ALog.e(e);
                    if (view != null) view.uploadError("Cannot read " + localPath);
                    return;
                }
                HttpResult result = HttpService.appUploadImage(data);
                if (result != null && result.isSuccess() && StringUtils.isNotBlank((String) result.payload)) {
                    if (view != null) view.UploadSuccess((String) result.payload);
                } else {
                    String msg = result != null && StringUtils.isNotBlank(result.returnMsg) ? result.returnMsg : "Upload failed";
                    if (view != null) view.uploadError(msg);
                }
            }
        });
    }

    private static byte[] readFile(String path) throws IOException {
        if (StringUtils.isBlank(path)) {
            throw new IOException("no file");
        }
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    public interface AliyunUploadView {
        void UploadSuccess(String url);

        void uploadError(String errorMsg);
    }
}
