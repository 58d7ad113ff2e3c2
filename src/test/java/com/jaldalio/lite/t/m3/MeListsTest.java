/*
 * Drives the Me tab's further screens against the test server, checking each through the rendered
 * text, the list adapters' row counts, the server's user state or the clipboard. Every test but
 * the crash one first logs the seed user in with meLoggedIn from MeTest, which also restores that
 * user after each test, so clearing the visits here does not reach later tests. The crash test
 * only starts the app, crashes a background thread and opens the crash screen by intent.
 */
package com.jaldalio.lite.t.m3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import android.widget.ExpandableListView;
import android.widget.ListView;

import com.android.widgets.pullrefresh.PullToRefreshExpandableListView;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.crash.CrashInfoT;
import com.jaldalio.lite.t.m0.InviteFriendT;
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.jaldalio.lite.zbar.CaptureActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

/** Coupons, K-points, recently viewed, invite friends, scan, crash info. */
public class MeListsTest extends MeTest {

    @Test
    public void couponTabsListTheirKindIncludingOneTakenOnAProductPage() {
        meLoggedIn();
        // As the product page takes a store coupon (ProductDTNew task 19), unless an earlier test took it there.
        HttpService.fetchStoreCoupon(9101L, "ProductDetailsL");
        phone.click("My coupons");
        assertEquals(CouponLT.class, phone.current().getClass());
        // The dump is passed as the assertion message, so a failure prints the whole screen.
        assertTrue(phone.dump(), phone.dump().contains("Product page"));
        // The other tabs are picked by their labels; each must show some coupon whose text
        // contains "Store".
        phone.click("Used");
        assertTrue(phone.dump(), phone.dump().contains("Store"));
        phone.click("Expired");
        assertTrue(phone.dump(), phone.dump().contains("Store"));
    }

    @Test
    public void kPointsHistoryIsPaged() {
        meLoggedIn();
        // The screen is opened straight by intent, and the wait lets its list load before the
        // dump.
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), KPointT.class));
        phone.waitMs(500);
        String points = phone.dump();
        // 23 entries, newest first, 20 a page; the total comes from the Me data.
        assertTrue(points, points.startsWith("Back\nK-points\n42\nK-points you have\nPoints history\nHow points work\nDaily check-in\n"));
        ListView rows = ((PullToRefreshListView) phone.find("pull_to_refresh_listview")).getRefreshableView();
        // The adapter also counts the pull-to-refresh header and footer views, so they are taken
        // off; 20 is the first page of the 23 entries.
        assertEquals(20, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void recentlyViewedListsTheVisitsAndClearEmptiesIt() {
        meLoggedIn();
        phone.click("m3_header_record_views_items_count_layout");
        assertEquals(RecentlyViewedActivity.class, phone.current().getClass());
        // All rows fit, so the list asks for the next page at once: its empty answer ends the paging, the visits stay.
        phone.waitMs(500);
        assertTrue(phone.dump().contains("GH₵ 222.00"));
        // The two visits share one row of two under their group's header: no blank row after them.
        ExpandableListView rows = ((PullToRefreshExpandableListView) phone.find("pull_to_refresh_expandable_listview")).getRefreshableView();
        // Here the count covers the group header as well, so 2 is that header plus the one row
        // holding both visits.
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        phone.click("navi_right_layout");
        phone.click(phone.current().getString(com.jaldalio.lite.R.string.confirm_txt));
        // The bin's confirm empties the server's visits list.
        assertTrue(((List<?>) server.userState(ACCOUNT).get("visits")).isEmpty());
    }

    @Test
    public void inviteFriendsShowsTheCodeAndRecordsAndCopiesTheCode() {
        meLoggedIn();
        phone.click("Invite friends");
        assertEquals(InviteFriendT.class, phone.current().getClass());
        String invite = phone.dump();
        // The inviting account's e-mail is shown masked.
        assertTrue(invite.contains("kw***@example.com"));
        assertTrue(invite.contains("AMA01"));
        assertTrue(invite.contains("Friends invited: 1"));
        phone.click("copy_txt");
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the bare code as the clip's first item.
        assertEquals("AMA01", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aScannedProductLinkOpensTheProduct() {
        meLoggedIn();
        phone.click("m3_header_scan_btn");
        assertEquals(CaptureActivity.class, phone.current().getClass());
        ((CaptureActivity) phone.current()).handleScanResult("jaldalio://mzone?productId=1001");
        phone.waitMs(1000);
        assertEquals(ProductDTNew.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Floral maxi dress"));
    }

    @Test
    public void crashInfoShowsTheKeptCrashAndCopiesIt() throws Exception {
        startApp();
        Thread t = new Thread(() -> {
            throw new IllegalStateException("Image cache full");
        });
        t.start();
        // The join makes sure the thread has died of its uncaught exception before the crash
        // screen opens, since the test expects the app started above to have kept it.
        t.join();
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), CrashInfoT.class));
        assertTrue(phone.dump().contains("java.lang.IllegalStateException: Image cache full"));
        phone.click("copy_txt");
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the start of the copied text is checked: the exception's own line.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("java.lang.IllegalStateException: Image cache full"));
    }
}
