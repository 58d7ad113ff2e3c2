/*
 * Tests HttpResult.createWith against the reply envelope. Success keeps obj as JSON text plus the
 * counts. Failure keeps only the message. Null, blank or non-JSON text gives a failure with no
 * message and no raw JSON.
 */
package com.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a server reply envelope {"success","msg","obj","totalCount"} is read. */
@RunWith(RobolectricTestRunner.class)
public class HttpResultTest {

    @Test
    public void successKeepsObjAsTextAndTheCounts() throws Exception {
        // obj is an array here, yet the payload is its JSON text, which the test parses back.
        HttpResult r = HttpResult.createWith("{\"success\":true,\"msg\":\"ok\",\"obj\":[{\"id\":7}],\"totalCount\":41,\"commentCount\":3}");
        assertTrue(r.isSuccess());
        assertEquals("ok", r.returnMsg);
        assertEquals(7, new JSONArray((String) r.payload).getJSONObject(0).getInt("id"));
        assertEquals(41, r.pageTotalCount);
        assertEquals(3, r.commentCount);
    }

    @Test
    public void failureKeepsTheMessageButNoPayload() {
        // obj and totalCount are present, but a false success drops them: payload is null and the
        // count stays 0.
        HttpResult r = HttpResult.createWith("{\"success\":false,\"msg\":\"Wrong password\",\"obj\":{\"id\":1},\"totalCount\":5}");
        assertFalse(r.isSuccess());
        assertEquals("Wrong password", r.returnMsg);
        assertNull(r.payload);
        assertEquals(0, r.pageTotalCount);
    }

    @Test
    public void noReplyOrTextThatIsNotJsonIsAFailureWithoutMessage() {
        // null, whitespace and an HTML error page all take the same failure path.
        for (String body : new String[]{null, " ", "<html>502</html>"}) {
            HttpResult r = HttpResult.createWith(body);
            assertFalse(r.isSuccess());
            assertNull(r.returnMsg);
            assertNull(r.rawJson);
        }
    }
}
