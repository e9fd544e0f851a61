/*
 * Checks the list screens against a fake server that the tests fill through scan calls. The lists
 * covered are stock counts per product, paged history, a super user's staff list that opens each
 * person's history, and the route screen with its map overlays and camera. The static helpers at
 * the end wait for a RecyclerView to hold an exact count and fetch a laid-out row by scrolling and
 * idling the main looper in small steps. A further helper reads a TextView in a row, and the
 * static ones can be reused by other tests.
 */
package com.torlevia.cmarccompany;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.torlevia.cmarccompany.activity.DistributionActivity;
import com.torlevia.cmarccompany.activity.HistoryActivity;
import com.torlevia.cmarccompany.activity.HistorySuperUserActivity;
import com.torlevia.cmarccompany.activity.MenuActivity;
import com.torlevia.cmarccompany.activity.StockStatusActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends AppTestBase {

    @Test
    public void stockStatusListsProductsAndCountsInStock() {
        // Five events: four stock-ins, then a release of 10006. The list expects two product rows
        // counting 2 and 1, so the released item is no longer counted as in stock.
        for (long seq : new long[]{10001, 10002, 10004, 10006}) scan("mf_staff1", seq, "WH");
        scan("mf_staff1", 10006, "RL");
        MenuActivity menu = menu("mf_admin");
        click(menu, R.id.activity_menu_ll_stockstatus);
        StockStatusActivity stock = next(menu, StockStatusActivity.class);
        RecyclerView rv = list(stock, R.id.activity_stockstatus_rv_recyclerview, 2);
        assertEquals("鲜牛奶 1L", text(row(rv, 0), R.id.item_stock_tv_productName));
        assertEquals("2", text(row(rv, 0), R.id.item_stock_tv_count));
        assertEquals("酸奶 200g", text(row(rv, 1), R.id.item_stock_tv_productName));
        assertEquals("1", text(row(rv, 1), R.id.item_stock_tv_count));
    }

    @Test
    public void historyShowsTwentyRowsAPageAndTheNextOnScrollUntilAShortPage() {
        // 25 events: stock-in and release in turn over five items.
        for (int round = 0; round < 5; round++)
            for (long seq = 10001; seq <= 10005; seq++) scan("mf_staff1", seq, round % 2 == 0 ? "WH" : "RL");
        MenuActivity menu = menu("mf_staff1");
        click(menu, R.id.activity_menu_ll_history);
        HistoryActivity history = next(menu, HistoryActivity.class);
        // The first page holds 20 rows. Row 0 is a stock-in and row 24 is item 10001, which fits
        // newest-first order: round 4 is even (WH), and the oldest event is item 10001 in round 0.
        RecyclerView rv = list(history, R.id.activity_histroy_rv_recyclerview, 20);
        assertEquals(str(R.string.stock), text(row(rv, 0), R.id.item_history_tv_event));
        assertEquals("李明", text(row(rv, 0), R.id.item_history_tv_manager));

        // Reaching the bottom loads the second page of 5 rows, fewer than 20, so a further scroll
        // must leave the count at 25.
        scrollToEnd(rv);
        list(history, R.id.activity_histroy_rv_recyclerview, 25);
        assertEquals(str(R.string.itemCode) + " : 10001", text(row(rv, 24), R.id.item_history_tv_seq));
        scrollToEnd(rv);
        assertEquals(25, rv.getAdapter().getItemCount());
    }

    @Test
    public void superUserPicksAPersonWhoseHistoryOpens() {
        scan("mf_admin", 10001, "WH");
        scan("mf_staff2", 10004, "WH");
        MenuActivity menu = menu("mf_admin");
        click(menu, R.id.activity_menu_ll_history);
        HistorySuperUserActivity people = next(menu, HistorySuperUserActivity.class);
        // Five people are listed for this super user; the row clicked first is the third one,
        // mf_staff2.
        RecyclerView rv = list(people, R.id.activity_managestaff_rv_recyclerview, 5);
        assertEquals("mf_admin", text(row(rv, 0), R.id.item_staff_tv_id));
        assertEquals("mf_staff2", text(row(rv, 2), R.id.item_staff_tv_id));

        // A staff row opens that person's history with only their one scan; the super user's own
        // row then shows only their own event.
        row(rv, 2).findViewById(R.id.item_staff_ll_item).performClick();
        HistoryActivity history = next(people, HistoryActivity.class);
        RecyclerView staffRows = list(history, R.id.activity_histroy_rv_recyclerview, 1);
        assertEquals("张伟", text(row(staffRows, 0), R.id.item_history_tv_manager));
        assertEquals("酸奶 200g", text(row(staffRows, 0), R.id.item_history_tv_productName));

        row(rv, 0).findViewById(R.id.item_staff_ll_item).performClick();
        HistoryActivity own = next(people, HistoryActivity.class);
        RecyclerView ownRows = list(own, R.id.activity_histroy_rv_recyclerview, 1);
        assertEquals("王经理", text(row(ownRows, 0), R.id.item_history_tv_manager));
        assertEquals(str(R.string.itemCode) + " : 10001", text(row(ownRows, 0), R.id.item_history_tv_seq));
    }

    @Test
    public void historyRowOpensTheItemsRouteWithMarkersAndLine() {
        // Four events for item 10001 by two accounts at three places. ws_admin's history holds its
        // own two rows, and row 0 opens the item's route.
        server.scan("mf_admin", 10001, "WH", 39.9042, 116.4074, "北京市东城区");
        server.scan("mf_admin", 10001, "RL", 39.9042, 116.4074, "北京市东城区");
        server.scan("ws_admin", 10001, "WH", 31.2304, 121.4737, "上海市黄浦区");
        server.scan("ws_admin", 10001, "SL", 30.2741, 120.1551, "杭州市西湖区");
        MenuActivity menu = menu("ws_admin");
        click(menu, R.id.activity_menu_ll_history);
        HistorySuperUserActivity people = next(menu, HistorySuperUserActivity.class);
        row(list(people, R.id.activity_managestaff_rv_recyclerview, 1), 0)
                .findViewById(R.id.item_staff_ll_item).performClick();
        HistoryActivity history = next(people, HistoryActivity.class);
        row(list(history, R.id.activity_histroy_rv_recyclerview, 2), 0).performClick();
        DistributionActivity route = next(history, DistributionActivity.class);

        // The route lists all four events of the item, whichever account made them, numbered 4
        // down to 1 with the newest first.
        RecyclerView rv = list(route, R.id.activity_distribution_rv_RecyclerView, 4);
        View newest = row(rv, 0);
        assertEquals("4", text(newest, R.id.item_distribution_tv_number));
        assertEquals(str(R.string.sell), text(newest, R.id.item_distribution_tv_event));
        assertEquals("杭州市西湖区", text(newest, R.id.item_distribution_tv_location));
        assertEquals("1", text(row(rv, 3), R.id.item_distribution_tv_number));

        BaiduMap map = ((MapView) route.findViewById(R.id.activity_distribution_map)).getMap();
        List<OverlayOptions> overlays = map.getOverlays();
        // One polyline through the four points comes first, then one marker per event. The first
        // marker is the newest event (latitude 30.2741) and takes its number, 4, as its z-index.
        assertEquals(5, overlays.size());
        assertEquals(4, ((PolylineOptions) overlays.get(0)).getPoints().size());
        MarkerOptions first = (MarkerOptions) overlays.get(1);
        assertEquals(30.2741, first.getPosition().latitude, 1e-9);
        assertEquals(4, first.getZIndex());
        // The fit-to-bounds update is applied later, so it is awaited. Its bounds must span the
        // northernmost point (39.90) and the southernmost (30.27).
        MapStatusUpdate fit = waitFor(() -> map.getMapStatusUpdate());
        assertTrue(fit.getBounds().northeast.latitude > 39.9 && fit.getBounds().southwest.latitude < 30.3);

        // Row 1 is the event at latitude 31.2304; tapping it centres the map there at zoom 20.
        row(rv, 1).findViewById(R.id.item_distribution_ll_item).performClick();
        assertEquals(20f, map.getMapStatusUpdate().getZoom(), 0f);
        assertEquals(31.23, map.getMapStatusUpdate().getTarget().latitude, 0.01);
    }

    @Test
    public void routeOfOneEventIsZoomedToAndOfNoneAlertsAndCloses() {
        scan("mf_staff1", 10002, "WH");
        menu("mf_staff1");
        // A single event gives one marker and no line. With nothing to bound, the camera is set by
        // centre and zoom 11 instead.
        DistributionActivity one = route(10002);
        list(one, R.id.activity_distribution_rv_RecyclerView, 1);
        BaiduMap map = ((MapView) one.findViewById(R.id.activity_distribution_map)).getMap();
        assertEquals(1, map.getOverlays().size());
        assertTrue(map.getOverlays().get(0) instanceof MarkerOptions);
        assertNull(map.getMapStatusUpdate().getBounds());
        assertEquals(11f, map.getMapStatusUpdate().getZoom(), 0f);

        // Item 10008 was never scanned, so the screen alerts; after OK it finishes (awaited)
        // without having drawn any overlay.
        DistributionActivity none = route(10008);
        alert(str(R.string.notExistDistribution)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(none::isFinishing);
        assertEquals(0, ((MapView) none.findViewById(R.id.activity_distribution_map)).getMap().getOverlays().size());
    }

    private static void scan(String id, long seq, String menu) {
        // Every fixture scan uses the same coordinates and address, and the fake server must
        // answer 200 or the test stops here.
        assertEquals(200, server.scan(id, seq, menu, 31.2304, 121.4737, "上海市黄浦区"));
    }

    /** The route screen as a history row opens it. */
    private static DistributionActivity route(long seq) {
        // The seq is passed as a long extra, and setup() takes the screen through create, start
        // and resume so it starts loading at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DistributionActivity.class).putExtra("seq", seq);
        return Robolectric.buildActivity(DistributionActivity.class, intent).setup().get();
    }

    /** Waits for the list to hold the given number of rows. */
    static RecyclerView list(Activity a, int id, int count) {
        RecyclerView rv = a.findViewById(id);
        assertNotNull(rv);
        // The count must match exactly, so a list still short of it or already past it does not
        // satisfy the wait.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    /** The row's view once laid out. */
    static View row(RecyclerView rv, int position) {
        // scrollToPosition only asks for a layout. Each poll idles the main looper 20 ms so the
        // layout runs, and it returns null until that position's holder is bound, which keeps
        // waitFor polling.
        rv.scrollToPosition(position);
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    /** Scrolls as a finger would and lets a page request that follows go out. */
    private static void scrollToEnd(RecyclerView rv) {
        // 100000 px is far beyond any list here, so the scroll reaches the end; the 1100 ms idle
        // then lets a delayed page request run.
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static String text(View row, int id) {
        // Fails with a ClassCastException if the id is not a TextView, and with a
        // NullPointerException if the row lacks it.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
