package com.jaldalio.lite.noscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.android.http.HttpResult;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.host.AppTest;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** P11: the app's log file is uploaded as one raw body (off the main thread, as a task's doTask runs it) and kept. */
public class UploadLogTest extends AppTest {

    @Test
    public void aLogIsUploadedAndServedBack() throws Exception {
        byte[] log = ("2026-12-17 08:00:01 E/HomeFragment: timeout on getAppHomeData\n").getBytes(StandardCharsets.UTF_8);
        HttpResult[] result = new HttpResult[1];
        Thread task = new Thread(() -> result[0] = HttpService.uploadLog(log));
        task.start();
        task.join();
        assertTrue(result[0].success);
        String url = String.valueOf(result[0].payload);
        assertTrue(url, url.startsWith(server.host() + "upload/") && url.endsWith(".log"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(log, in.readAllBytes());
        }
    }
}
