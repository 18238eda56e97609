/*
 * Drives the main screen through a Device against the local backend and checks both what it shows
 * and what it sends back. Before each test the backend is started if needed and reset; after each
 * test every activity is closed, so no screen or reply reaches the next test. Tests log in as the
 * seed driver, tap drawer entries, popup items and tiles, then assert on texts found by id, on the
 * activity in front, or on the backend's state read through TestServer.state(). The drawer, more
 * and opens helpers share one pattern: tap, let the clock run, and return to the main screen with
 * back.
 */
package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvito.www.api.DBApi;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's jobs: dashboard, drawer, badges, "more" popup, work timer, location upload. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * JUnit builds a new HomeTest for each test method, so each test gets its own Device and an
     * empty activity stack.
     */
    private final Device device = new Device();

    @Before
    public void backend() {
        TestServer.ensureRunning();
        // Runs before every test, so each test starts from the same backend data that the figures
        // and counts below depend on.
        TestServer.reset();
    }

    @After
    public void close() {
        // JUnit runs this after every test, including a failed one, so the next test never finds
        // this test's screens still on the stack.
        device.close();
    }

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    private Activity drawer(int entry) {
        // Delegates to the static form, which needs no HomeTest instance.
        return drawer(device, entry);
    }

    /** Opens the drawer, taps an entry, returns the screen in front then. */
    static Activity drawer(Device device, int entry) {
        device.drawer(entry);
        // The extra 300 ms lets the started activity be created and brought to the front before
        // top() reads it; for a gated entry, that activity is the login screen.
        device.run(300);
        return device.top();
    }

    private Activity more(int item) {
        device.tap(R.id.iv_more);
        // The second tap finds the item because Device.find looks in the latest showing popup
        // before the activity.
        device.tap(item);
        device.run(300);
        return device.top();
    }

    private void opens(Class<? extends Activity> screen, Activity shown) {
        // The screen dump is the failure message, so a wrong screen reports what was in front;
        // back then returns to the main screen for the next check.
        assertEquals(device.screen(), screen, shown.getClass());
        device.back();
        device.waitFor(MainActivity.class, 3000);
    }

    private boolean shown(int id) {
        // Reads the front activity directly instead of using device.find, so a GONE badge is still
        // found and returns false instead of failing the lookup.
        return device.top().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The account's record in the backend's state. */
    static JsonObject account(String userCode) {
        // Scans the backend's users array and matches on USER.USER_CODE; it throws instead of
        // returning null, so a missing account fails with its code.
        for (JsonElement a : TestServer.state().getAsJsonArray("users")) {
            if (a.getAsJsonObject().getAsJsonObject("USER").get("USER_CODE").getAsString().equals(userCode)) {
                return a.getAsJsonObject();
            }
        }
        throw new AssertionError("no account " + userCode);
    }

    /** A fix of the network provider, as the device's location service gives it. */
    static void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current time and given a 30 m accuracy, so the fix looks fresh;
        // simulateLocation passes it to the listeners registered with the LocationManager.
        fix.setTime(System.currentTimeMillis());
        fix.setAccuracy(30);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
    }

    private String text(int id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheDriversFiguresAndTheOrderEventBanner() {
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        // hasorderevent: HY1001 offered within the window, HY1006 (5), HY1010 (9), HY1011 (10), HY1016 (17)
        device.waitFor("order events banner", 5000, () -> device.screen().contains("[你有5条订单状态更新了]"));
        // The dashboard figures arrive with their own reply, so the test waits for the order count
        // before it reads the other tiles.
        device.waitFor("dashboard", 5000, () -> text(R.id.tv_list_num).equals("21"));
        assertEquals("28500.0", text(R.id.tv_total_income));
        assertEquals("7", text(R.id.tv_msg_count));
        assertEquals("1", text(R.id.tv_msg_arrive_count));
        assertEquals("3", text(R.id.tv_msg_pingjia_arrive_count));
        assertEquals("好评率：76.92%", text(R.id.tv_pingjia));
        assertEquals("张建国", text(R.id.tv_address));
        int label = ((RelativeLayout.LayoutParams) device.find(R.id.tv_zhuangche).getLayoutParams()).topMargin;
        // Compares the top margins of two tile labels, so the labels must sit in line.
        assertEquals("tile labels in line", label, ((RelativeLayout.LayoutParams) device.find(R.id.tv_pingjia_wait).getLayoutParams()).topMargin);
        int[] tiles = {R.id.ll_order, R.id.ll_zhuangche, R.id.ll_arrive, R.id.ll_pingjia}; // tabs 0..3 of my orders
        for (int tab = 0; tab < tiles.length; tab++) {
            // Each tile must open the order list with its matching tab selected, which is child
            // `tab` of ll_container; back returns to the main screen for the next tile.
            device.tap(tiles[tab]);
            MyOrderListActivity orders = device.waitFor(MyOrderListActivity.class, 3000);
            assertTrue(((ViewGroup) orders.findViewById(R.id.ll_container)).getChildAt(tab).isSelected());
            device.back();
            device.waitFor(MainActivity.class, 3000);
        }
        // After the order list has been opened and another second has passed, the order-event
        // banner must be gone.
        device.run(1000);
        assertTrue(device.screen(), !device.screen().contains("条订单状态更新了"));
    }

    @Test
    public void drawerAndMorePopupAskGuestsToLogIn_loggedInTheyOpenTheirScreens_badgesAddUp() {
        // Opened without logging in, so the side menu shows the guest name and the logged-out
        // text.
        device.open(new Intent(app, MainActivity.class));
        assertEquals("游客", text(R.id.tv_username));
        assertEquals("未登录", text(R.id.tv_usermobile));
        for (int entry : new int[] {R.id.home, R.id.tv_msg_center, R.id.tv_my_order, R.id.tv_line_price, R.id.tv_my_pause,
                R.id.tv_merger_market, R.id.tv_my_qutoed}) {
            // Each gated entry opens the login screen instead of its own screen, and opens() backs
            // out to the main screen each time.
            opens(LoginActivity.class, drawer(entry));
        }
        // Read once after the loop; it is the latest toast, so it confirms that the gated taps
        // raised the login prompt.
        assertEquals("请先登录", device.toast());
        opens(SettingActivity.class, drawer(R.id.tv_setting));
        opens(LoginActivity.class, more(R.id.popu_msg_center));
        opens(LoginActivity.class, more(R.id.popu_nearby_company));
        // This popup item leaves the main screen in front whether or not the user is logged in.
        assertEquals(MainActivity.class, more(R.id.popu_nearby_driver).getClass());

        // After the login, the side menu must show the account's name and number, and every entry
        // opens its own screen.
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        assertEquals("张建国", text(R.id.tv_username));
        assertEquals("13800000000", text(R.id.tv_usermobile));
        opens(PersonalActivity.class, drawer(R.id.home));
        opens(ChatHistoryActivity.class, drawer(R.id.tv_msg_center));
        opens(DriverCircuitOfferActivity.class, drawer(R.id.tv_line_price));
        opens(MyCountActivity.class, drawer(R.id.tv_my_pause));
        opens(MergerAreaActivity.class, drawer(R.id.tv_merger_market));
        opens(ChatHistoryActivity.class, more(R.id.popu_msg_center));
        opens(MergerAreaActivity.class, more(R.id.popu_nearby_company));

        // an order change (its sender is the push path) raises the order and total badges; they
        // stay up across a resume and go when the orders are opened
        DBApi.getInstance().onNewOrderMsgRecieve(app);
        // The 200 ms lets the badge views update before they are read.
        device.run(200);
        assertTrue(shown(R.id.tv_order_msg) && shown(R.id.tv_total_msg));
        opens(SettingActivity.class, drawer(R.id.tv_setting));
        // Opening settings pauses and resumes the main screen; both badges must still be up after
        // the resume.
        assertTrue("total badge after resume", shown(R.id.tv_order_msg) && shown(R.id.tv_total_msg));
        opens(MyOrderListActivity.class, drawer(R.id.tv_my_order));
        assertTrue(!shown(R.id.tv_order_msg) && !shown(R.id.tv_total_msg));
        DBApi.getInstance().onQuotedAcctptedRecieve(app);
        device.run(200);
        assertTrue(shown(R.id.tv_quoted_msg) && shown(R.id.tv_total_msg));
        opens(TransporterQuotedsActivity.class, drawer(R.id.tv_my_qutoed));
        assertTrue(!shown(R.id.tv_quoted_msg) && !shown(R.id.tv_total_msg));
    }

    /** Works a shift of the given seconds on the home screen's start/stop button. */
    private void shift(int seconds) {
        device.tap(R.id.tv_start_work);
        // Pads the seconds to two digits, so 3 gives "00:00:03", which is the timer text the test
        // waits for.
        String shown = String.format("00:00:%02d", seconds);
        // The clock runs in step with real time, so the wait allows the shift's own seconds plus 5
        // s of slack.
        device.waitFor("timer " + shown, seconds * 1000 + 5000, () -> text(R.id.tv_time).equals(shown));
        // The second tap stops the timer, and the hint text goes back to the start label.
        device.tap(R.id.tv_start_work);
        device.run(500);
        assertEquals("开始工作", text(R.id.tv_start_hint));
    }

    @Test
    public void eachShiftUploadsItsOnlineSeconds_alsoTheFirstOne_andTheFirstAfterARestart() {
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        shift(3);
        // The first shift must upload its 3 seconds without a second shift being needed to trigger
        // it.
        device.waitFor("first upload", 5000, () -> account(TestServer.DRIVER).get("ONLINE_SECONDS").getAsInt() == 3);
        // Finishes every activity and cancels pending requests; the main screen is then opened
        // again as a new instance.
        device.close(); // the app is started again: the splash opens a new main screen
        device.open(new Intent(app, MainActivity.class));
        shift(2);
        // 5 is the 3 s of the first shift plus the 2 s of this one, so the first shift after a
        // restart is uploaded too.
        device.waitFor("upload after restart", 5000, () -> account(TestServer.DRIVER).get("ONLINE_SECONDS").getAsInt() == 5);
    }

    @Test
    public void theFirstFixAfterResumeIsUploaded_aFixUnderAnHourOldIsNotRetaken() {
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        locate(0.3476, 32.5825); // under one degree of latitude
        // The coordinates go through the backend unchanged, so an exact comparison of the stored
        // latitude is enough.
        device.waitFor("location upload", 5000,
                () -> account(TestServer.DRIVER).getAsJsonObject("USER").get("LATITUDE").getAsDouble() == 0.3476);
        assertEquals(32.5825, account(TestServer.DRIVER).getAsJsonObject("USER").get("LONGITUDE").getAsDouble(), 0);
        // Settings covers the main screen, so the second fix arrives while the main screen is
        // paused; back resumes it.
        device.open(new Intent(app, SettingActivity.class));
        locate(23.1291, 113.2644);
        device.back();
        device.waitFor(MainActivity.class, 3000);
        device.run(2000);
        // Two seconds after the resume, the stored latitude is still the first fix's value, so the
        // newer fix was not uploaded.
        assertEquals(0.3476, account(TestServer.DRIVER).getAsJsonObject("USER").get("LATITUDE").getAsDouble(), 0);
    }
}
