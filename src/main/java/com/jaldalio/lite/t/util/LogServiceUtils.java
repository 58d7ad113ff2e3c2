/*
 * Sends analytics logs through a cloud log service's producer client to a fixed project and
 * logstore. getInstance lazily creates one shared instance. initProducer must run first to build
 * the config and the client. After that, send turns each map into one log entry that also carries
 * account, country, app and device fields. When the producer callback reports an unauthorized send
 * or invalid parameters, requestAccessKey fetches temporary credentials over HTTP and
 * updateAccessKey writes them into the shared config.
 */
package com.jaldalio.lite.t.util;

import android.os.Build;
import android.os.Environment;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.android.AppCc;
import com.android.http.HttpRequest;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.blankj.utilcode.util.FileUtils;
import com.jaldalio.lite.App;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class LogServiceUtils {
    public static final String project = "jaldalio-tracking-imp";
    public static final String endpoint = "https://eu-central-1.log.aliyuncs.com";
    public static final String logstore = "android";

    private static LogServiceUtils mInstance;
    private LogProducerConfig config = null;
    private LogProducerClient client = null;

    /**
     * These start empty and are filled only by a successful credential response.
     */
    private String accessKeyId = "";
    private String accessKeySecret = "";
    private String securityToken = "";

    public static LogServiceUtils getInstance() {
        if (mInstance == null) {
            mInstance = new LogServiceUtils();
        }
        return mInstance;
    }

    public void initProducer() {
        try {

            config = new LogProducerConfig(endpoint, project, logstore);
            config.setDropDelayLog(0);
            config.setDropUnauthorizedLog(0);
            // Packets are capped at 1 MiB or 1024 logs with a 3000 ms timeout, the buffer is
            // capped at 64 MiB, and one thread sends.
            config.setPacketLogBytes(1024 * 1024);
            config.setPacketLogCount(1024);
            config.setPacketTimeout(3000);
            config.setMaxBufferLimit(64 * 1024 * 1024);
            config.setSendThreadCount(1);

            String path;
            // From API 30 the file goes under the app's external Downloads folder at
            // cache/log.dat; older versions use a fixed path on shared storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                path = App.INSTANCE.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "cache" + File.separator + "log.dat";
            } else {
                path = "/sdcard/log.dat";
            }
            // Disk persistence is turned on only if the file already exists or can be created;
            // otherwise it is switched off.
            if (FileUtils.createOrExistsFile(path)) {
                config.setPersistent(1);
                config.setPersistentFilePath(path);
                config.setPersistentMaxFileCount(10);
                config.setPersistentMaxFileSize(1024 * 1024);
            } else {
                config.setPersistent(0);
            }
            // These two persistence settings are applied whether or not persistence was enabled
            // above.
            config.setPersistentForceFlush(1);
            config.setPersistentMaxLogCount(64 * 1024);

            LogProducerCallback callback = new LogProducerCallback() {
                @Override
                public void onCall(int code, String s, String s1, int i, int i1) {
                    // Each callback that carries either failure code starts its own credential
                    // request; all other results, success included, are ignored.
                    LogProducerResult logProducerResult = LogProducerResult.fromInt(code);
                    // 鉴权失败或参数无效时重新获取临时凭证
                    if (LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED == logProducerResult || LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID == logProducerResult) {
                        requestAccessKey();
                    }
                }
            };
            client = new LogProducerClient(config, callback);
        } catch (LogProducerException e) {
            e.printStackTrace();
        }
    }

    private void requestAccessKey() {
        // POSTs to this path on the current host; network errors are ignored, so a failed refresh
        // waits for the next failure callback.
        OkHttpUtils.post().url(String.format("%s%s", HttpRequest.getFreshHost(), "OssController/getStsToken"))
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObject = AppUtil.toJsonObject(response);
                        if (AppUtil.isNull(jsonObject)) {
                            return;
                        }
                        // Only a body with success true and an obj object updates the credentials;
                        // missing fields become empty strings through optString.
                        if (jsonObject.optBoolean("success")) {
                            jsonObject = jsonObject.optJSONObject("obj");
                            if (AppUtil.isNull(jsonObject)) {
                                return;
                            }
                            accessKeyId = jsonObject.optString("accessKeyId");
                            accessKeySecret = jsonObject.optString("accessKeySecret");
                            securityToken = jsonObject.optString("securityToken");
                            updateAccessKey(accessKeyId, accessKeySecret, securityToken);
                        }
                    }
                });
    }

    private void updateAccessKey(String accessKeyId, String accessKeySecret, String securityToken) {
        // A null or empty token leaves the config untouched, although the fields have already been
        // set to the new values.
        if (securityToken != null && !"".equals(securityToken)) {
            config.resetSecurityToken(accessKeyId, accessKeySecret, securityToken);
        }
    }

    /**
     * Values go through String.valueOf, so a null value is stored as the text null, and a null map
     * throws; the log is built even when client is null and is then discarded.
     */
    public void send(Map<String, ?> params) {
        Log log = oneLog();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            log.putContent(entry.getKey(), String.valueOf(entry.getValue()));
        }
        if (client != null)
            client.addLog(log, 1);
    }


    private Log oneLog() {
        Log log = new Log();
        // When logged out, the account field is empty and the country comes from the saved
        // selection, defaulting to empty.
        log.putContent("GetProductImp_accountId", App.isLogin() ? "" + App.getUserId_2() : "");
        log.putContent("GetProductImp_countryId", App.isLogin() ? App.getUserInfo().optString("country") : AppCc.getSp("SP_SELECT_COUNTRY", ""));
        log.putContent("app_version", AppUtil.getAppVersion());
        log.putContent("device_id", DeviceInfo.getAndroidId(App.getInstance()));
        log.putContent("os", "Android");
        log.putContent("os_version", DeviceInfo.getOSVersion());
        return log;
    }


    /**
     * Reuses the config built by initProducer, so that must have run first; it forces persistence
     * to the fixed shared-storage path and builds a client without the callback, so its failures
     * start no credential refresh.
     */
    private void createClient() throws LogProducerException {

        config.setPacketLogBytes(1024 * 1024);
        config.setPacketLogCount(1024);
        config.setPacketTimeout(3000);
        config.setMaxBufferLimit(64 * 1024 * 1024);
        config.setSendThreadCount(1);

        config.setPersistent(1);
        config.setPersistentFilePath("/sdcard/log.dat");
        config.setPersistentForceFlush(1);
        config.setPersistentMaxFileCount(10);
        config.setPersistentMaxFileSize(1024 * 1024);
        config.setPersistentMaxLogCount(64 * 1024);

        client = new LogProducerClient(config);
    }
}
