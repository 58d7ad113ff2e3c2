/*
 * Drives the app's review screens through the phone helper and checks the result both on screen
 * (dumps and toasts) and in the server's stored reviews, replies and share comments. loggedIn
 * starts the app and logs in from the profile tab; open launches a screen with string extras given
 * as key/value pairs; reviewsFromProduct builds on both to reach the review list from the product
 * screen; listed counts only the list's data rows. Every test logs in first, because the reply,
 * review and comment calls are checked against that account's data.
 */
package com.jaldalio.lite.t.m0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.host.StartRun;
import com.jaldalio.lite.t.sub.CommentInputT;
import com.jaldalio.lite.t.sub.FeedBackWriteT;
import com.jaldalio.lite.t.sub.InputT;
import com.jaldalio.lite.t.sub.PhotoZoomPagerT;
import com.jaldalio.lite.t.sub.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** A product's reviews, one review's thread, writing a review of a received order, a comment on a share. */
public class FeedBackTest extends AppTest {

    /**
     * Product id used both to open the product screen and to read its reviews back from the
     * server.
     */
    private static final long EARBUDS = 3005;

    private void loggedIn() {
        startApp();
        // The profile tab's login/register entry leads to the login screen that logIn fills in.
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn();
    }

    private void open(Class<?> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras are read in pairs, so a trailing key without a value is dropped: with {"a", "b",
        // "c"} only a=b is put.
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        phone.launch(intent);
        // Gives the launched screen time to finish its server loads before anything is read from
        // it.
        phone.waitMs(500);
    }

    /** The product screen's "view all" opens the review list. */
    private void reviewsFromProduct() {
        loggedIn();
        open(ProductDTNew.class, "selectedProductId", String.valueOf(EARBUDS));
        phone.click("feedback_view_all_txt");
        phone.waitMs(500);
        // The "view all" tap must have replaced the product screen with the review list.
        assertTrue(phone.current() instanceof FeedBackLT);
    }

    private int listed() {
        ListView list = ((PullToRefreshListView) phone.find("pull_to_refresh_listview")).getRefreshableView();
        // Header and footer views sit in the adapter too, so they are subtracted: an adapter of 23
        // with 2 headers and 1 footer gives 20 reviews.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The header from the server's reviews, the first page then the next on scroll, a star filter, the latest first. */
    @Test
    public void reviewsHeaderPagesFiltersAndSort() {
        reviewsFromProduct();
        List<Map<String, Object>> all = server.reviews(EARBUDS);
        String header = phone.dump();
        assertTrue(header.contains(all.size() + " " + phone.current().getString(R.string.feedback_ratings)));
        assertTrue(header.contains("All\n(" + all.size() + ")"));
        // The first page shows 20 reviews; selecting the last row makes the list load the rest.
        assertEquals(20, listed());
        ListView list = ((PullToRefreshListView) phone.find("pull_to_refresh_listview")).getRefreshableView();
        list.setSelection(list.getAdapter().getCount() - 1);
        phone.settle();
        assertEquals(all.size(), listed());
        // Back to the top so the filter and sort headers are reachable again.
        list.setSelection(0);
        phone.settle();

        phone.click("ll_one");
        phone.waitMs(500);
        // Only one of the product's reviews passes the star filter the tab selects.
        assertEquals(1, listed());
        assertTrue(phone.dump().contains("Arrived without the charging cable."));

        phone.click("ll_all");
        phone.waitMs(500);
        phone.click("ll_feedback_sort");
        phone.click(phone.current().getString(R.string.feedback_sort_by_latest));
        phone.waitMs(500);
        // The server's list has the latest review first, so it must lead the list once sorted by
        // latest.
        String first = String.valueOf(all.get(0).get("content"));
        assertTrue(phone.dump().contains(phone.current().getString(R.string.feedback_sort_by_latest) + "\n"));
        assertTrue(phone.dump().contains(first));
    }

    /** A review's thread; an empty reply gets the server's message, a reply is stored and listed; a photo opens the pager. */
    @Test
    public void reviewThreadReplyAndPhoto() {
        reviewsFromProduct();
        phone.click("ll_feedback_sort");
        phone.click(phone.current().getString(R.string.feedback_sort_by_latest));
        phone.waitMs(500);
        phone.click("comment_content_txt");
        phone.waitMs(500);
        assertTrue(phone.current() instanceof FeedBackDT);
        Map<String, Object> review = server.reviews(EARBUDS).get(0);
        assertTrue(phone.dump().contains(String.valueOf(review.get("content"))));

        // Sending with an empty field gets the server's message and stores nothing.
        phone.click("iv_send");
        assertTrue(phone.dump().contains("toast: Please write a reply"));
        phone.type("et_send_text", "Does the case charge wirelessly?");
        phone.click("iv_send");
        // The reply is appended to the first review, the one the thread was opened from.
        List<?> replies = (List<?>) server.reviews(EARBUDS).get(0).get("replies");
        assertTrue(replies.toString().contains("content=Does the case charge wirelessly?"));
        // The reply is listed under the logged-in user's name.
        assertTrue(phone.dump().contains("Ama Mensah"));
        assertTrue(phone.dump().contains("Does the case charge wirelessly?"));

        phone.click("iv_feedback_detail");
        assertTrue(phone.current() instanceof PhotoZoomPagerT);
    }

    /** Stars (the delivery's missing first), text, two photos from the gallery, anonymous; uploaded, stored, then listed. */
    @Test
    public void writeReviewOfReceivedOrder() throws Exception {
        loggedIn();
        // The seed user's received order SO600001 and its item, as the order screen hands them over (type 2: a review).
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), FeedBackWriteT.class).putExtra("type", 2)
                .putExtra("order", new JSONObject().put("id", 600001).put("productId", EARBUDS).toString()));
        phone.rate("ratingBar", 5);
        phone.click("btn_submit");
        // With only the product's stars set, submitting is refused until the delivery is rated.
        assertTrue(phone.dump().contains("toast: " + phone.current().getString(R.string.feedback_on_the_delivery)));
        phone.rate("ratingBar1", 4);
        phone.type("input_content_et", "Clear sound, good battery, and the case fits in my pocket. Delivery to Osu took three days.");
        phone.click("fiv");
        phone.pick(StartRun.picture("review-1.png"), StartRun.picture("review-2.png"));
        // Ticks the anonymous option, so the listed review shows the name masked.
        phone.click("cb_layout");
        phone.click("btn_submit");

        // The new review is first in the server's list.
        Map<String, Object> mine = server.reviews(EARBUDS).get(0);
        assertEquals(5L, ((Number) mine.get("productScore")).longValue());
        assertEquals(4L, ((Number) mine.get("logisticsScore")).longValue());
        assertEquals(true, mine.get("anonymous"));
        assertEquals(2, ((List<?>) mine.get("imgs")).size());
        // After the upload the write screen hands over to a web page.
        assertTrue(phone.current() instanceof WebViewActivity);

        // The completed screen is opened directly with the same product id, whose review list then
        // shows the new review.
        open(FeedbackCompletedT.class, "data", "{\"productId\":\"3005\",\"product\":{\"id\":3005}}");
        phone.click("see_my_feedback_txt");
        phone.waitMs(500);
        assertTrue(phone.current() instanceof FeedBackLT);
        assertTrue(phone.dump().contains("A***\n"));
        assertTrue(phone.dump().contains("Clear sound, good battery"));
    }

    /** A comment on a share is checked, sent and stored; the comment form checks its field too. */
    @Test
    public void commentOnShare() {
        loggedIn();
        // The share id travels inside the data JSON; type 1 makes the input screen a share
        // comment.
        Intent share = new Intent(RuntimeEnvironment.getApplication(), InputT.class).putExtra("type", 1).putExtra("data", "{\"id\":820001}");
        phone.launch(share);
        phone.click("navi_right_layout");
        // Sending an empty comment is refused before any server call.
        assertTrue(phone.dump().contains("toast: Please input feedback"));
        phone.type("input_content_et", "Nice pick! How is the battery?");
        phone.click("navi_right_layout");
        assertTrue(server.shareComments(820001).toString().contains("content=Nice pick! How is the battery?"));
        assertTrue(phone.toasts().contains("toast: Success"));

        // The comment form gets an empty order and only its empty-field check is exercised.
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), CommentInputT.class).putExtra("type", 2).putExtra("order", "{}"));
        phone.click("btn_submit");
        assertTrue(phone.dump().contains("toast: Please input comment"));
    }
}
