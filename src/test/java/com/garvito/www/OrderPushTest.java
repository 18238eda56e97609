/*
 * Drives the driver app under Robolectric against the test backend to check how shipper-side order
 * events reach the driver. An offer opens the grab screen and posts a notification. A status
 * change refreshes an open order list, whether push is on or off. The refusal screen's voice
 * button either sends a voice note or is cancelled. Each test starts on a fresh backend and logs
 * in through the shared Device; afterwards the device, the chat login and the local database are
 * closed, in that order.
 */
package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.garvito.www.hx.helper.DbOpenHelper;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.dialog.CatchListActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/** Order messages from the shipper's side: the grab screen, order notifications, the voice refusal. */
@RunWith(RobolectricTestRunner.class)
public class OrderPushTest {
    /**
     * One Device per test instance; every test here reaches its screens through it, and the
     * teardown closes it.
     */
    private final Device device = new Device();
    /**
     * The notification service comes from the Robolectric application, so shadowOf can list what
     * the app posted during the test.
     */
    private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void backend() {
        // Reseeds the backend before each test, so orders such as HY1003 and HY1005 start from
        // their seeded status whatever an earlier test moved them to.
        TestServer.fresh();
    }

    @After
    public void logout() {
        // The device is closed first, then the chat session is logged out and the local database
        // closed, so the next test's login does not meet a leftover session or open database.
        device.close();
        EMChatManager.getInstance().logout();
        DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
    }

    /**
     * Scans the backend's "orders" array for a matching ORDER_NO. An unknown number fails with an
     * AssertionError naming it, instead of returning null.
     */
    private static JsonObject order(String no) {
        for (JsonElement e : TestServer.state().getAsJsonArray("orders")) {
            if (no.equals(e.getAsJsonObject().get("ORDER_NO").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no order " + no);
    }

    private Notification waitForNotification() {
        // Waits up to 10 s for any posted notification and returns the first in the list. A test
        // that expects one notification therefore ignores any later ones.
        device.waitFor("a notification", 10000, () -> shadowOf(notifications).size() > 0);
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void anOfferedOrderOpensTheGrabScreen_acceptingMovesTheOrder() {
        MainActivity main = device.login(TestServer.DRIVER, TestServer.PASSWORD);
        // the shipper's picture cannot be fetched: the notification keeps the app's logo
        TestServer.post("/_shipper/offer", "order", "HY1003", "customer_logo", "/img/getimg?url=gone");
        // The offer appears as the grab screen on top of the main screen, while the main screen's
        // order-message label is also made visible.
        device.waitFor(CatchListActivity.class, 15000);
        assertEquals("广州市", ((TextView) device.find(R.id.tv_from_location)).getText().toString());
        assertEquals("大理石板材", ((TextView) device.find(R.id.tv_goods_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_order_msg).getVisibility());

        Notification n = waitForNotification();
        assertEquals("您有一个新的订单HY1003，请在30分钟内确认", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Inflates the expanded layout against the application so the logo view can be read. A
        // drawable with positive intrinsic width shows the logo was kept after the picture URL
        // failed.
        View expanded = n.bigContentView.apply(RuntimeEnvironment.getApplication(), null);
        assertTrue(((ImageView) expanded.findViewById(R.id.iv_logo)).getDrawable().getIntrinsicWidth() > 0);

        // Agreeing on the grab screen is expected to open my orders and to move the backend's copy
        // of HY1003 to status "3".
        device.tap(R.id.tv_agree);
        device.waitFor(MyOrderListActivity.class, 10000);
        assertEquals("3", order("HY1003").get("ORDER_STATUS").getAsString());
    }

    /** Opens my orders and lets the shipper agree to the weight of HY1005 (4 → 6) with a message. */
    private void changeWhileTheListIsOpen() {
        device.drawer(R.id.tv_my_order);
        device.waitFor(MyOrderListActivity.class, 5000);
        // The first page must show "[HY1001]" before the shipper acts. Otherwise the refresh
        // waited for next could be the list's first load.
        device.waitFor("the orders", 10000, () -> device.screen().contains("[HY1001]"));
        TestServer.post("/_shipper/status", "order", "HY1005", "status", "6", "message", "发货人已确认重量");
        // The refresh text shows in a dialog. Its disappearance, waited for below, is taken as the
        // list having redrawn the changed row.
        device.waitFor("the in-place refresh", 15000, () -> device.screen().contains("[有订单状态改变,刷新列表中...]"));
        device.waitFor("the refreshed row", 3000, () -> device.dialog() == null);
    }

    @Test
    public void anOrderChangeRefreshesTheOpenListInPlace_andItsNotificationOpensTheOrder() {
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        changeWhileTheListIsOpen();
        Notification n = waitForNotification();
        assertEquals("发货人已确认重量", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Opens the intent saved in the notification's contentIntent, as a tap on the notification
        // would. The detail screen must then carry HY1005 as its order extra.
        device.open(shadowOf(n.contentIntent).getSavedIntent());
        MyOrderDetailActivity detail = device.waitFor(MyOrderDetailActivity.class, 5000);
        assertEquals("HY1005", ((OrderBean) detail.getIntent().getParcelableExtra("order")).getOrderId());
    }

    @Test
    public void withPushOffAnOrderChangeStillRefreshesTheOpenList_withoutANotification() {
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        // Turns the push switch off in settings and goes back before opening the list, so the
        // change below arrives with push disabled.
        device.drawer(R.id.tv_setting);
        device.tap(R.id.rl_push_switch);
        device.back();
        changeWhileTheListIsOpen();
        // One more second of running gives a late notification time to be posted before the count
        // is checked as zero.
        device.run(1000);
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The voice button of the refusal screen, opened from the grab screen of offer HY1003. */
    private View refusalVoice() {
        // Storage is reported mounted before login, so the screens opened below see it that way
        // from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        TestServer.post("/_shipper/offer", "order", "HY1003");
        device.waitFor(CatchListActivity.class, 15000);
        device.tap(R.id.tv_refuce);
        device.waitFor(RefuseReasonActivity.class, 2000);
        return device.find(R.id.ll_voice);
    }

    private void touch(View v, int action, float y) {
        // Down time and event time are both 0 and x is fixed at 10. Only action and y vary, and a
        // negative y places the finger above the button.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void eachVoiceRefusalReachesTheShipperOnce_andACancelledRecordingKeepsTheEarlierChoice() {
        View voice = refusalVoice();
        // Two recordings of 2.5 s each. After the i-th release the test waits until the shipper's
        // inbox holds at least i notes, and the toast in the wait label shows what the screen
        // reported if it times out.
        for (int i = 1; i <= 2; i++) {
            touch(voice, MotionEvent.ACTION_DOWN, 10);
            device.run(2500);
            touch(voice, MotionEvent.ACTION_UP, 10);
            int sent = i;
            device.waitFor("voice note " + i + " " + device.toast(), 10000, () -> ChatTest.inbox(ChatTest.SHIPPER_CHAT).size() >= sent);
        }
        // After 1.5 s more, the latest toast must be the completion text, and the inbox must hold
        // exactly two notes: one per recording, none duplicated.
        device.run(1500);
        assertEquals("语音录制完成", device.toast());
        List<JsonObject> notes = ChatTest.inbox(ChatTest.SHIPPER_CHAT);
        assertEquals(2, notes.size());
        JsonObject note = notes.get(1);
        assertEquals("VOICE", note.get("type").getAsString());
        assertTrue(note.get("length").getAsInt() > 0);
        assertEquals("HY1003", note.getAsJsonObject("attrs").get("ORDER_ID").getAsString());
        assertTrue(note.getAsJsonObject("attrs").get("FROM_ORDER").getAsBoolean());

        // With the full-capacity reason chosen, the third recording is slid up to y = -50 and
        // released there. It must not change the choice, and committing then refuses the order
        // with status "2" and that reason.
        device.tap(R.id.rl_has_full);
        touch(voice, MotionEvent.ACTION_DOWN, 10);
        device.run(500);
        touch(voice, MotionEvent.ACTION_MOVE, -50);
        touch(voice, MotionEvent.ACTION_UP, -50);
        assertTrue(device.find(R.id.rl_has_full).isSelected());
        device.tap(R.id.tv_commit);
        device.waitFor("the refusal", 10000, () -> "2".equals(order("HY1003").get("ORDER_STATUS").getAsString()));
        assertEquals("容量已满", order("HY1003").get("REASON").getAsString());
    }

    @Test
    public void aCancelledOrTooShortTouchOnVoiceLeavesNoReasonChosen_andLetsTheScreenSleep() {
        View voice = refusalVoice();
        touch(voice, MotionEvent.ACTION_DOWN, 10);
        device.run(500);
        // A cancel event ends the recording; the latest wake lock must then be released, and
        // commit still finds no reason chosen.
        touch(voice, MotionEvent.ACTION_CANCEL, 10);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        device.tap(R.id.tv_commit);
        assertEquals("拒绝订单原因不能为空", device.toast());
        // Down and up with no device run between them make a recording with no length, which still
        // leaves the reason empty.
        touch(voice, MotionEvent.ACTION_DOWN, 10); // too short to send
        touch(voice, MotionEvent.ACTION_UP, 10);
        device.tap(R.id.tv_commit);
        assertEquals("拒绝订单原因不能为空", device.toast());
    }
}
