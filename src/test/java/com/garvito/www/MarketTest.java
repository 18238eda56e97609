/*
 * Runs the route price, freight market and my-quotes screens end to end through a Device, checking
 * both the rows shown and the backend's routes and quotes arrays. Each test reloads the backend,
 * logs in as the seed driver, opens a screen from the side menu and waits on the row counts of its
 * pull-to-refresh lists. Rows are read as bracketed texts with month-day dates folded to "D", so
 * the expected strings don't depend on the current date. Paging and refreshing are driven by touch
 * gestures through pull(), and toasts are cleared during each pull, so a toast the test waits for
 * comes from that pull.
 */
package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Route prices, the freight market, quoting and my quotes, run from the main screen's drawer as
 * the seed driver against the replacement backend (seed: 14 market orders, 4 quotes, 3 routes).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own Device and stack.
     */
    private final Device device = new Device();

    @Before
    public void backend() {
        // Called before every test; myQuotesPageByTen adds quotes through the API straight after
        // it and counts on the seed quotes being the only ones there.
        TestServer.fresh();
    }

    /** Closes the screens, so that no main screen keeps its chat listeners into the next test. */
    @After
    public void close() {
        device.close();
    }

    private <T extends Activity> T drawer(int item, Class<T> screen) {
        // Up to 5 s, because the side menu must slide open and the chosen screen must be created
        // and come to the front.
        device.drawer(item);
        return device.waitFor(screen, 5000);
    }

    private <T extends Activity> T open(int item, Class<T> screen) {
        // login() returns with the main screen in front, which drawer() needs in order to find the
        // side menu layout.
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        return drawer(item, screen);
    }

    private static ListView list(Activity a, int id) {
        // The pull-to-refresh widget wraps a plain ListView; rows, selection and item clicks are
        // all handled on that inner list.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // Header views are counted by getCount, so they are subtracted to leave only data rows.
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** The i-th data row as shown, scrolled into view. */
    private View row(ListView list, int i) {
        // setSelection scrolls the row into view and the short run lets layout happen; getChildAt
        // only counts visible children, so the first visible position is subtracted. For example,
        // with one header, i = 13 and first visible position 8, the row is child 6.
        list.setSelection(i + list.getHeaderViewsCount());
        device.run(100);
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** The shown texts of the i-th row, dates as "D". */
    private String text(ListView list, int i) {
        StringBuilder sb = new StringBuilder();
        texts(row(list, i), sb);
        // A two-digit month and day, as in the rows' departure text, becomes "D", which gives
        // "[D发车]" in the expected strings.
        return sb.toString().replaceAll("\\d\\d月\\d\\d日", "D");
    }

    private static void texts(View v, StringBuilder sb) {
        // Checks only this view's own visibility and keeps empty texts as "[]", so each field
        // keeps its place in the row string.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private void tapRow(ListView list, int i) {
        // The position counts header views; performItemClick calls the list's item click listener
        // as a tap on that row would.
        int p = i + list.getHeaderViewsCount();
        list.performItemClick(row(list, i), p, list.getItemIdAtPosition(p));
        device.run(200);
    }

    private void waitRows(ListView list, int n) {
        // After the count is reached, 300 ms more lets the new rows finish binding before their
        // texts are read.
        device.waitFor(n + " rows", 8000, () -> rows(list) == n);
        device.run(300);
    }

    private void waitToast(String text) {
        // Compares against the latest toast only, so an earlier toast with the same text would
        // also pass unless it was cleared first.
        device.waitFor("toast " + text, 8000, () -> text.equals(device.toast()));
    }

    /** The finger drags the list down at its top (refresh) or up at its end (load more). */
    private void pull(ListView list, boolean down) {
        PullToRefreshListView v = (PullToRefreshListView) list.getParent();
        // Forty scrolls of a full list height move the list to its top or end whatever its length,
        // so the drag starts at the edge that triggers a refresh or a next page.
        for (int k = 0; k < 40; k++) list.scrollListBy(down ? -v.getHeight() : v.getHeight());
        device.run(200);
        // Cleared here, after the scroll, so waitToast only sees a toast raised by this gesture.
        ShadowToast.reset();
        // The drag covers 200 dp converted to pixels by the display density, starting from the
        // centre; it moves downward for a refresh and upward to load more.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dy = (down ? 200 : -200) * v.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Press, a short move, the full move and a release, 10 ms apart, are sent as one gesture;
        // the short move gives the view a step between the press and the full distance.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 8, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        device.run(100);
    }

    /**
     * Uses Device.find, so the field comes from the front window and a shown view is picked over a
     * hidden one.
     */
    private void type(int id, String text) {
        ((EditText) device.find(id)).setText(text);
    }

    /**
     * Each band row uses the same field ids, so the lookup is limited to one band row.
     */
    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /**
     * A linear search of the named array in the backend snapshot, comparing the key's string form;
     * it returns null when nothing matches, which the delete checks assert.
     */
    private static JsonObject find(String array, String key, String value) {
        for (JsonElement e : TestServer.state().getAsJsonArray(array)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- routes ----

    @Test
    public void routePrices_nationRouteRefused_profileCardShowsCachedPrices() {
        DriverCircuitOfferActivity routes = open(R.id.tv_line_price, DriverCircuitOfferActivity.class);
        ListView list = list(routes, R.id.lv_offer);
        // The seed has three routes for this driver.
        waitRows(list, 3);
        assertEquals("[广州市][→][长沙市][重货(每吨)：][280~320元][轻货(每方)：][120元][整车(重货)：][5500元][整车(轻货)：][面议]", text(list, 0));
        assertEquals("[广州市][→][武汉市][重货(每吨)：][350元][轻货(每方)：][面议][整车(重货)：][面议][整车(轻货)：][4200元]", text(list, 1));
        // The third row covers a province-wide route, so tapping it only raises a refusal toast
        // and leaves the route list in front.
        tapRow(list, 2);
        assertEquals("省份或全国等区域无法修改价格!", device.toast());
        assertTrue(device.top() instanceof DriverCircuitOfferActivity);

        // the profile card shows the route prices kept in the local tables
        device.back();
        // After back, the main screen is in front again, and the profile is opened from its side
        // menu.
        drawer(R.id.home, PersonalActivity.class);
        // Waits for the car row's plate text, which shows that the profile's data has loaded.
        device.waitFor("the car row", 8000, () -> device.screen().contains("粤A12345"));
        device.tap(R.id.re_person);
        device.waitFor(DriverInfoActivity.class, 3000);
        device.run(300);
        String card = device.screen();
        // The card shows prices from the local tables, which opening the route list filled.
        assertTrue(card, card.contains("[广州市] [→] [长沙市] [起步价：] [重货:¥280/吨 | 轻货:¥120/m³起] [整车价：] [重货:¥5500/车 | 轻货:价格面议]"));
    }

    @Test
    public void addEditAndDeleteRoutes() {
        DriverCircuitOfferActivity routes = open(R.id.tv_line_price, DriverCircuitOfferActivity.class);
        ListView list = list(routes, R.id.lv_offer);
        waitRows(list, 3);

        // Saving with only the start city set must be refused with a prompt for the destination.
        device.tapText("添加");
        device.waitFor(DriverCircuitChooseActivity.class, 3000);
        type(R.id.et_outset, "广州市");
        device.tap(R.id.tv_save);
        assertEquals("请输入目的地", device.toast());
        type(R.id.et_destination, "南昌市");
        // Weight band 0 runs up to 20 at 300 and band 1 runs from 20 to 40 at 260; the row then
        // shows the lowest and highest price as "260~300元".
        ViewGroup weight = device.find(R.id.ll_weight_bands);
        type(weight.getChildAt(0), R.id.et_range_b, "20");
        type(weight.getChildAt(0), R.id.et_price, "300");
        type(weight.getChildAt(1), R.id.et_range_a, "20");
        type(weight.getChildAt(1), R.id.et_range_b, "40");
        type(weight.getChildAt(1), R.id.et_price, "260");
        type(R.id.et_full_price, "6000");
        device.tap(R.id.tv_save);
        device.waitFor(DriverCircuitOfferActivity.class, 8000);
        assertEquals("保存成功", device.toast());
        // The new route goes to the top, so the first seed route moves to row 1.
        waitRows(list, 4);
        assertEquals("[广州市][→][南昌市][重货(每吨)：][260~300元][轻货(每方)：][面议][整车(重货)：][6000元][整车(轻货)：][面议]", text(list, 0));
        JsonObject added = find("routes", "ROUTE_DESTINATION", "南昌市");
        assertEquals(2, added.getAsJsonArray("PRICE_LIST").size());
        assertEquals(6000.0, added.get("FULL_PRICE").getAsDouble(), 0);

        // Row 1 is now the first seed route, XL0001, which opens in edit mode with its start city
        // locked.
        tapRow(list, 1);
        device.waitFor(DriverCircuitChooseActivity.class, 3000);
        assertEquals("修改价格", ((TextView) device.find(R.id.tv_title)).getText().toString());
        assertFalse(device.find(R.id.et_outset).isEnabled());
        type(R.id.et_full_price, "5800");
        // Sets the price of the first volume band, which the row then shows as "150元".
        type(((ViewGroup) device.find(R.id.ll_volume_bands)).getChildAt(0), R.id.et_price, "150");
        device.tap(R.id.tv_save);
        device.waitFor(DriverCircuitOfferActivity.class, 8000);
        assertEquals("[广州市][→][长沙市][重货(每吨)：][280~320元][轻货(每方)：][150元][整车(重货)：][5800元][整车(轻货)：][面议]", text(list, 1));
        JsonObject edited = find("routes", "ROUTE_CODE", "XL0001");
        assertEquals(2, edited.get("REC").getAsInt());
        assertEquals(3, edited.getAsJsonArray("PRICE_LIST").size());

        // A long press opens the delete dialog for the third row, the second seed route.
        row(list, 2).performLongClick();
        device.run(200);
        assertTrue(device.screen(), device.screen().contains("[删除路线信息] [确定删除广州市到武汉市的路线?]"));
        device.tapText("确定");
        waitRows(list, 3);
        assertNull(find("routes", "ROUTE_CODE", "XL0002"));
        // The province-wide route moves up to row 2 once the deleted route's row is gone.
        assertEquals("[广东省][→][全国][重货(每吨)：][400元][轻货(每方)：][面议][整车(重货)：][面议][整车(轻货)：][面议]", text(list, 2));
    }

    @Test
    public void aRouteScrolledOffScreenBeforeItsDeleteIsAnsweredGoes() {
        DriverCircuitOfferActivity routes = open(R.id.tv_line_price, DriverCircuitOfferActivity.class);
        ListView list = list(routes, R.id.lv_offer);
        waitRows(list, 3);
        row(list, 0).performLongClick();
        device.run(200);
        // Clicked directly, without tap's run, so the list scrolls to its end before the delete
        // reply arrives.
        device.findText("确定").performClick(); // the finger scrolls on before the reply comes
        list.setSelection(list.getCount() - 1);
        // Even with its row scrolled off screen, the deleted route must leave the list and the
        // backend.
        waitRows(list, 2);
        assertNull(find("routes", "ROUTE_CODE", "XL0001"));
        // The second seed route has moved up into row 0.
        assertTrue(text(list, 0), text(list, 0).startsWith("[广州市][→][武汉市]"));
    }

    // ---- market ----

    @Test
    public void marketListPagesAndRefreshesFromPageOne() {
        MergerAreaActivity market = open(R.id.tv_merger_market, MergerAreaActivity.class);
        ListView list = list(market, R.id.list_orders);
        // The first page holds 10 of the 14 seed market orders.
        waitRows(list, 10);
        assertEquals("[广州市][→][长沙市][重货][整车][已报价][D发车][货物名称:大理石荒料][(30吨)][发起人:李娜]", text(list, 0));
        assertEquals("[广州市][→][长沙市][轻货][整车][抢单][D发车][货物名称:石材边角料][(40m³)][发起人:李娜]", text(list, 2));
        assertEquals("[广州市][→][长沙市][重货][零担][已报价][D发车][货物名称:瓷砖][(12吨)][发起人:李娜]", text(list, 1));
        // The next page brings the remaining 4, and a further pull reports that there are no more.
        pull(list, false);
        waitRows(list, 14);
        pull(list, false);
        waitToast("没有更多了");
        // A refresh goes back to page one with 10 rows, and the next pull loads 14 again, so
        // paging restarts after a refresh.
        pull(list, true);
        waitToast("刷新成功");
        waitRows(list, 10);
        pull(list, false);
        waitRows(list, 14);
        assertEquals("[广州市][→][长沙市][重货][整车][抢单][D发车][货物名称:青石板][(14吨)][发起人:李娜]", text(list, 13));
    }

    private void filter(String start, String stop) {
        device.tap(R.id.tv_search);
        MergerSeleted seleted = device.waitFor(MergerSeleted.class, 3000);
        // Rows are picked by index in the city resource array, so start and stop must be names
        // from that array.
        java.util.List<String> cities = Arrays.asList(seleted.getResources().getStringArray(R.array.merger_cities));
        tapRow(seleted.findViewById(R.id.lv_start_city), cities.indexOf(start));
        tapRow(seleted.findViewById(R.id.lv_stop_city), cities.indexOf(stop));
        // The start city label updates as soon as the row is tapped, before the filter is
        // committed.
        assertEquals("出发地：" + start, ((TextView) device.find(R.id.tv_start_city)).getText().toString());
        device.tap(R.id.tv_commit);
        device.waitFor(MergerAreaActivity.class, 3000);
    }

    private void assertRows(ListView list, int n, String route) {
        waitRows(list, n);
        for (int i = 0; i < n; i++) assertTrue(text(list, i), text(list, i).startsWith(route));
    }

    @Test
    public void marketFilteredByStartAndStopCity_recentLinesKept_refreshDropsTheFilter() {
        MergerAreaActivity market = open(R.id.tv_merger_market, MergerAreaActivity.class);
        ListView list = list(market, R.id.list_orders);
        waitRows(list, 10);
        filter("深圳市", "武汉市");
        // The seed holds three orders from this start city to this stop city, and none of the rows
        // may show another route.
        assertRows(list, 3, "[深圳市][→][武汉市]");
        filter("不限", "南昌市");
        assertRows(list, 3, "[东莞市][→][南昌市]");

        device.tap(R.id.tv_search);
        device.waitFor(MergerSeleted.class, 3000);
        // The newest filter is listed first under the recent lines.
        assertTrue(device.screen(), device.screen().contains("[最近线路] [不限  →  南昌市] [深圳市  →  武汉市]"));
        device.back();

        // A refresh drops the filter: page one shows 10 rows and the next page brings the total to
        // 14.
        pull(list, true);
        waitToast("刷新成功");
        waitRows(list, 10);
        pull(list, false);
        waitRows(list, 14);

        device.tap(R.id.tv_search);
        device.waitFor(MergerSeleted.class, 3000);
        // Tapping a recent line applies that filter again without picking the cities.
        device.tapText("深圳市  →  武汉市");
        device.waitFor(MergerAreaActivity.class, 3000);
        assertRows(list, 3, "[深圳市][→][武汉市]");
    }

    @Test
    public void aNewFilterPagesFromPageOneAgain() {
        MergerAreaActivity market = open(R.id.tv_merger_market, MergerAreaActivity.class);
        ListView list = list(market, R.id.list_orders);
        waitRows(list, 10);
        filter("佛山市", "不限");
        // Filtering by start city only gives three rows; a further pull has no next page.
        assertRows(list, 3, "[佛山市]");
        pull(list, false);
        waitToast("没有更多了");
        filter("不限", "不限");
        // Waits until no dialog is showing, which marks the reply to the cleared filter as
        // arrived.
        device.waitFor("the filter's reply", 8000, () -> device.dialog() == null);
        // The cleared filter starts again at page one, so the next pull must load the remaining 4
        // rows.
        waitRows(list, 10);
        pull(list, false);
        waitRows(list, 14);
    }

    @Test
    public void quoteOnMarketOrder_rowStaysQuoted_badgesRaisedUntilRead() {
        MergerAreaActivity market = open(R.id.tv_merger_market, MergerAreaActivity.class);
        ListView list = list(market, R.id.list_orders);
        waitRows(list, 10);
        // Taps the check button inside row 2 instead of the row itself, which opens the order's
        // detail with the sender's details.
        device.tap(row(list, 2).findViewById(R.id.tv_check));
        device.waitFor(MergerOrderAreaDetailActivity.class, 3000);
        assertTrue(device.screen(), device.screen().contains("[石材边角料] [货物重量：] [40m³] [发货人：] [李娜] [联系电话：] [13900000000]"));
        // Sending without a price is refused with a prompt; once a price is given, the quote is
        // sent and the market list is back in front.
        device.tap(R.id.tv_btn_2);
        assertEquals("请填写报价", device.toast());
        type(R.id.et_price, "7600");
        device.tap(R.id.tv_btn_2);
        device.waitFor(MergerAreaActivity.class, 8000);
        assertEquals("报价成功", device.toast());
        assertTrue(text(list, 2), text(list, 2).contains("[已报价]"));
        // The backend now holds a quote for this order from the driver, at the price typed and
        // with status "1".
        JsonObject quote = find("quotes", "ORDER_NO", "SC2003");
        assertEquals(TestServer.DRIVER, quote.get("TRANSPORTER_CODE").getAsString());
        assertEquals(7600.0, quote.get("QUOTED").getAsDouble(), 0);
        assertEquals("1", quote.get("STATUS").getAsString());
        pull(list, false); // the next page redraws the list from the pages loaded
        waitRows(list, 14);
        assertTrue(text(list, 2), text(list, 2).contains("[已报价]"));

        device.back();
        MainActivity main = device.waitFor(MainActivity.class, 3000);
        // The new quote raises the main screen's quote badge.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_quoted_msg).getVisibility());
        TransporterQuotedsActivity quotes = drawer(R.id.tv_my_qutoed, TransporterQuotedsActivity.class);
        ListView mine = list(quotes, R.id.list_orders);
        // The two seed quotes on this tab plus the new one make three rows.
        waitRows(mine, 3);
        assertTrue(text(mine, 2), text(mine, 2).startsWith("[广州市][→][长沙市][轻货][整车][查看]"));
        assertEquals(View.VISIBLE, quotes.findViewById(R.id.tv_quoted_find_msg).getVisibility());
        // Tapping this tab clears the badge on the quotes screen, and back on the main screen its
        // badge is gone as well.
        device.tap(R.id.my_order_self);
        assertEquals(View.GONE, quotes.findViewById(R.id.tv_quoted_find_msg).getVisibility());
        device.back();
        device.waitFor(MainActivity.class, 3000);
        assertEquals(View.GONE, main.findViewById(R.id.tv_quoted_msg).getVisibility());
    }

    @Test
    public void callOrChatWithTheOrderCreator() {
        MergerAreaActivity market = open(R.id.tv_merger_market, MergerAreaActivity.class);
        ListView list = list(market, R.id.list_orders);
        waitRows(list, 10);
        tapRow(list, 0);
        device.waitFor(MergerOrderAreaDetailActivity.class, 3000);
        // The first button opens a contact dialog with the order creator's name and number.
        device.tap(R.id.tv_btn_0);
        assertEquals("李娜", ((TextView) device.find(R.id.tv_custom_name)).getText().toString());
        assertEquals("13900000000", ((TextView) device.find(R.id.tv_custom_phone)).getText().toString());
        device.find(R.id.tv_confirm).performClick();
        // Read straight from the shadow before any device.run, because Device.follow takes started
        // intents from the same queue and would use this one up.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());
        device.run(200);
        device.tap(R.id.tv_btn_1);
        // The second button opens a chat whose user id is built from the creator's number, with
        // chat type 1.
        Activity chat = device.waitFor(com.garvito.www.hx.activity.ChatActivity.class, 3000);
        assertEquals("shipper13900000000", chat.getIntent().getStringExtra("userId"));
        assertEquals(1, chat.getIntent().getIntExtra("chatType", 0));
        // The first back closes the chat and the second closes the order detail.
        device.back();
        device.back();
        device.waitFor(MergerAreaActivity.class, 3000);

        pull(list, false);
        waitRows(list, 14);
        tapRow(list, 13); // an order whose creator has no chat id
        device.waitFor(MergerOrderAreaDetailActivity.class, 3000);
        device.tap(R.id.tv_btn_1);
        assertEquals("请用电话联系客户", device.toast());
        // With no chat id, the chat button only shows a toast and the detail screen stays in
        // front.
        assertTrue(device.top() instanceof MergerOrderAreaDetailActivity);
    }

    // ---- my quotes ----

    @Test
    public void myQuotesTabs_openRows_changeThenWithdrawAQuote() {
        TransporterQuotedsActivity quotes = open(R.id.tv_my_qutoed, TransporterQuotedsActivity.class);
        ListView list = list(quotes, R.id.list_orders);
        // The default tab holds two seed quotes, one of which has been quoted again.
        waitRows(list, 2);
        assertEquals("[广州市][→][长沙市][重货][整车][查看][D发车][大理石荒料][(30吨)][发起人:李娜]", text(list, 0));
        assertEquals("[广州市][→][长沙市][重货][零担][已重新报价][D发车][瓷砖][(12吨)][发起人:李娜]", text(list, 1));
        // The second tab lists orders whose outcome is known; the row with a won order opens the
        // order list.
        device.tap(R.id.my_order_add);
        waitRows(list, 2);
        assertEquals("[深圳市][→][武汉市][重货][整车][查看][D发车][人造石][(18吨)][抢单失败]", text(list, 0));
        assertEquals("[广州市][→][长沙市][重货][整车][D发车][大理石板材][(20吨)][抢单成功]", text(list, 1));
        tapRow(list, 1);
        device.waitFor(MyOrderListActivity.class, 3000);
        device.back();
        device.waitFor(TransporterQuotedsActivity.class, 3000);

        device.tap(R.id.my_order_self);
        waitRows(list, 2);
        tapRow(list, 0);
        device.waitFor(MergerOrderAreaDetailActivity.class, 3000);
        // The detail shows the route and the driver's current bid.
        assertTrue(device.screen(), device.screen().contains("[我的出价] [广州市]") && device.screen().contains("[我的出价：] [8800] [元/吨]"));
        device.tap(R.id.tv_changequoted);
        type(R.id.et_price, "9000");
        device.tap(R.id.tv_btn_2);
        device.waitFor(TransporterQuotedsActivity.class, 8000);
        assertEquals("修改成功", device.toast());
        assertTrue(text(list, 0), text(list, 0).contains("[已重新报价]"));
        JsonObject changed = find("quotes", "QUOTED_NO", "BJ3001");
        // After the change, the quote's status in the backend is "4" and its price is 9000.
        assertEquals("4", changed.get("STATUS").getAsString());
        assertEquals(9000.0, changed.get("QUOTED").getAsDouble(), 0);

        tapRow(list, 0);
        device.waitFor(MergerOrderAreaDetailActivity.class, 3000);
        assertTrue(device.screen(), device.screen().contains("[我的出价：] [9000] [元/吨]"));
        // Withdrawing asks for confirmation; once confirmed, the tab is left with one row and the
        // quote is gone from the backend.
        device.tap(R.id.tv_cancel);
        assertTrue(device.screen(), device.screen().contains("[撤销订单] [是否撤销订单]"));
        device.tapText("确定");
        device.waitFor(TransporterQuotedsActivity.class, 8000);
        assertEquals("取消报价成功", device.toast());
        waitRows(list, 1);
        assertNull(find("quotes", "QUOTED_NO", "BJ3001"));
    }

    @Test
    public void myQuotesPageByTen_refreshAndTabsStartAtPageOne() {
        // Logs in straight through the backend API with the MD5 of the password; the reply's Data
        // is itself a JSON string, so it is parsed again to get VERIFYKEY.
        JsonObject login = TestServer.call("/apis/users/login", "{'USER_CODE':'" + TestServer.DRIVER + "','USER_PASSWORD':'"
                + TestServer.md5(TestServer.PASSWORD) + "'}", "");
        String key = JsonParser.parseString(login.get("Data").getAsString()).getAsJsonObject().get("VERIFYKEY").getAsString();
        // Ten more quotes through the API and the two seed quotes make 12, more than the 10-row
        // page.
        for (int n : new int[] {2003, 2004, 2006, 2007, 2008, 2009, 2010, 2011, 2012, 2013}) {
            JsonObject r = TestServer.call("/apis/expand/createquoted", "{'TYPE':'DRIVER','ORDER_CODE':'SC" + n + "','QUOTED':'5000'}", key);
            assertTrue(r.toString(), r.get("Result").getAsBoolean());
        }
        TransporterQuotedsActivity quotes = open(R.id.tv_my_qutoed, TransporterQuotedsActivity.class);
        ListView list = list(quotes, R.id.list_orders);
        // The first page holds 10, the next pull brings the 2 left, and a refresh goes back to 10
        // rows.
        waitRows(list, 10);
        pull(list, false);
        waitRows(list, 12);
        pull(list, true);
        waitToast("刷新成功");
        waitRows(list, 10);
        assertTrue(text(list, 0), text(list, 0).contains("[大理石荒料]"));
        pull(list, false);
        waitRows(list, 12);
        // Switching tabs loads that tab from page one, which holds its two rows.
        device.tap(R.id.my_order_add);
        waitRows(list, 2);
        assertTrue(text(list, 0), text(list, 0).endsWith("[抢单失败]"));
    }
}
