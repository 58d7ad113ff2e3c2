package com.jaldalio.lite.noscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m0.SearchResultT;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A screen's clicks reach the analytics SDK with their fields; the search results' exposures go to the log
 * producer, which holds them until the key from OssController/getStsToken arrives and sends them with the next.
 */
public class AnalyticsTest extends AppTest {

    @Test
    public void clicksReachTheSdkAndExposuresTheLogOnceItHasAKey() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        startApp();
        SensorsDataAPI.sharedInstance().setTrackEventCallBack((name, properties) -> events.add(name + " " + properties));
        LogProducerClient logs = ReflectionHelpers.getField(LogServiceUtils.getInstance(), "client");

        // A hot word on the search screen, then the results are left.
        phone.click("navi_top_search_layout");
        phone.click("earphones");
        assertEquals(SearchResultT.class, phone.current().getClass());
        phone.back();
        // No key yet: the producer refused the results' exposures and the app asked for one.
        assertTrue(logs.getSentLogs().isEmpty());
        phone.type("search_input_et", "sandals");
        phone.enter("search_input_et");
        assertEquals(SearchResultT.class, phone.current().getClass());
        phone.back();
        waitFor(events, "SearchPageClick {\"SearchPageClick_ButtonName\":\"Hotword_earphones\"");
        assertTrue(String.valueOf(events), events.stream().anyMatch(e -> e.startsWith("SearchPageView ")));

        // Both searches' exposures went out once the key came: each with its fields.
        Map<String, String> earbuds = exposure(logs, "3005"), sandals = exposure(logs, "2007");
        assertEquals("1", sandals.get("GetProductImp_position"));
        assertEquals("JL2007", sandals.get("GetProductImp_productNo"));
        assertEquals("Android", earbuds.get("os"));
        assertTrue(Long.parseLong(earbuds.get("GetProductImp_duration")) >= 0);
    }

    /** The SDK outlives the test (one per run): it stops reporting to this test's list. */
    @After
    public void stopListening() {
        SensorsDataAPI.sharedInstance().setTrackEventCallBack(null);
    }

    private static Map<String, String> exposure(LogProducerClient logs, String productId) {
        for (Log log : logs.getSentLogs()) {
            if (productId.equals(log.getContent().get("GetProductImp_productId"))) {
                return log.getContent();
            }
        }
        throw new AssertionError("no exposure of " + productId + " in " + logs.getSentLogs().size() + " logs");
    }

    /** The SDK tracks on its own worker thread. */
    private static void waitFor(List<String> events, String prefix) throws InterruptedException {
        for (int i = 0; i < 50 && events.stream().noneMatch(e -> e.startsWith(prefix)); i++) {
            Thread.sleep(100);
        }
        assertTrue(String.valueOf(events), events.stream().anyMatch(e -> e.startsWith(prefix)));
    }
}
