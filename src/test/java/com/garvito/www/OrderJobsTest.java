/*
 * Drives the driver's order screens under Robolectric against TestServer, whose JSON state each
 * test reads back to check what the app sent. A typical test opens the order list with
 * list(R.id.ll_order), acts on a row or a detail screen through device, tap and type from
 * OrderScreens, then compares the text shown with the server's stored order through state, status
 * and order. fix sets or clears the device location before steps that report a position or plan a
 * route from it. The private helpers at the end read stored positions and check where a planned
 * route ends.
 */
package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.garvito.www.api.DBApi;
import com.garvito.www.bean.AttempterBean;
import com.garvito.www.dialog.DriverAdjustWeight;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The driver's order jobs (jobs.md section 3), each through the real screens against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends OrderScreens {

    /**
     * The server's first tab holds HY1001..HY1021, so paging ten at a time gives 10, 20 and then
     * 21 rows.
     */
    @Test
    public void orderListPagesTenAtATimeOverFiveTabsAndRefreshes() {
        list(R.id.ll_order);
        assertEquals(10, rows());
        assertTrue(state("HY1001"), state("HY1001").startsWith("等待您接单,剩余"));
        // A pull with true loads the next page rather than reloading, which is why the row count
        // grows.
        pull(R.id.list_orders, true);
        assertEquals(20, rows());
        pull(R.id.list_orders, true);
        assertEquals(21, rows());
        assertEquals("HY1021", orderNos().get(20));
        // each status shows its text and first action (HY1001..HY1021: 1, 1 expired, 2, 3..12, 13, 14, 17, 3, 14 x4)
        assertEquals("[, , 接单超时,订单已取消, 订单确认重量中, 等待发货人确认重量中..., 发货人拒绝您的重量修改,请确认!, "
                + "发货人同意您的重量修改,请运输, 请等待发货人确定最终付款价格, 李娜确认签收, 发货人申请取消订单,请确认, 发货人拒绝您取消订单的请求, "
                + "已申请取消订单, 已拒绝取消订单, 订单已取消, 订单已完成, 发货人拒绝您的报价,请重新提交, 订单确认重量中, 订单已完成, 订单已完成, "
                + "订单已完成, 订单已完成]", column(R.id.list_orders, R.id.tv_order_state).toString());
        // This column lines up with the state column above, row for row; an empty entry is a
        // status whose first button has no text.
        assertEquals("[同意接单, 删除订单, 删除订单, 装车完成, , 确认重量, 货已送达, , 确认收款, 收到申请, 装车完成, , 装车完成, 删除订单, "
                + "删除订单, 提交报价, 装车完成, 删除订单, 删除订单, 删除订单, 删除订单]", column(R.id.list_orders, R.id.tv_btn1).toString());
        // a merged order's partners are stored once, however often the list loads
        assertEquals(2, new Select().from(AttempterBean.class).where("orderIdS=?", "HY1017").execute().size());

        // Switching tabs reloads the list, and the HY1017 partner count is checked again
        // afterwards to show the reload stored no duplicates.
        device.tap(R.id.tv_drived);
        settle();
        assertEquals(10, rows());
        pull(R.id.list_orders, true);
        assertEquals("HY1017", orderNos().get(10));
        assertEquals(2, new Select().from(AttempterBean.class).where("orderIdS=?", "HY1017").execute().size());
        // Each remaining tab is compared as an exact, ordered list of order numbers, so any status
        // that moves tab breaks these lines.
        device.tap(R.id.tv_driving);
        settle();
        assertEquals("[HY1007]", orderNos().toString());
        device.tap(R.id.tv_waiting_accpetd);
        settle();
        assertEquals("[HY1008, HY1009, HY1016]", orderNos().toString());
        device.tap(R.id.tv_closed);
        settle();
        assertEquals("[HY1014, HY1015, HY1018, HY1019, HY1020, HY1021]", orderNos().toString());
        // The reset clears earlier toasts, so showedToast can only match the one from this
        // refresh.
        ShadowToast.reset();
        // A pull with false refreshes instead of paging: the closed tab shows the success toast
        // and stays at its 6 rows.
        pull(R.id.list_orders, false);
        assertTrue(ShadowToast.showedToast("刷新成功"));
        assertEquals(6, rows());
    }

    @Test
    public void acceptAnOfferThenTellTheShipperIAmComingToLoad() {
        list(R.id.ll_order);
        assertEquals("同意接单", ((TextView) rowView("HY1001", R.id.tv_btn1)).getText().toString());
        // The text passed with each tap is the toast that step expects.
        tap(rowView("HY1001", R.id.tv_btn1), "接单成功");
        assertEquals("订单确认重量中", state("HY1001"));
        // Accepting moves the stored status from 1, the offered state also checked in the refusal
        // test, to 3.
        assertEquals("3", status("HY1001"));
        tap(rowView("HY1001", R.id.tv_drived), "已告知李娜,请尽快联系李娜并确认重量");
        // The test expects this to be the first notice the server stored, with the order number
        // and the WANT_LOADING type.
        JsonObject notice = TestServer.state().getAsJsonArray("notices").get(0).getAsJsonObject();
        assertEquals("HY1001 WANT_LOADING", notice.get("ORDER_NO").getAsString() + " " + notice.get("TYPE").getAsString());
    }

    @Test
    public void openAnOrderAndActThere_theListFollows() {
        list(R.id.ll_order);
        detail("HY1001");
        assertEquals("等待您接单", text(R.id.tv_title));
        assertEquals("HY1001 李娜 王强 广州市 长沙市", text(R.id.tv_order_id) + " " + text(R.id.tv_sender) + " "
                + text(R.id.tv_reciver) + " " + text(R.id.tv_start_city) + " " + text(R.id.tv_stop_city));
        // The same accept and notify steps as the list test, here from the detail screen's
        // buttons.
        tap(R.id.ll_1, "接单成功");
        assertEquals("订单确认重量中", text(R.id.tv_title));
        assertEquals("3", status("HY1001"));
        tap(R.id.ll_3, "已告知李娜,请尽快联系李娜并确认重量");
        // Going back shows the new state in the list with no pull, so the list has to pick up
        // changes made in the detail screen.
        device.back();
        device.waitFor(MyOrderListActivity.class, 3000);
        assertEquals("订单确认重量中", state("HY1001"));
    }

    @Test
    public void refuseAnOfferWithAChosenOrATypedReason() {
        list(R.id.ll_order);
        device.tap(rowView("HY1001", R.id.tv_btn2));
        device.waitFor(RefuseReasonActivity.class, 3000);
        tap(R.id.tv_commit, "拒绝订单原因不能为空"); // nothing chosen: nothing is sent
        device.tap(R.id.rl_other);
        type(R.id.et_refuse, "路太远");
        device.tap(R.id.rl_other); // "其它" again closes the text box: nothing chosen
        tap(R.id.tv_commit, "拒绝订单原因不能为空");
        // Neither empty commit reached the server: the order is still an open offer.
        assertEquals("1", status("HY1001"));
        // shipper changes the stored order behind the app's back, so the next commit meets a
        // status the server rejects.
        shipper("HY1001", "13"); // withdrawn meanwhile: the refusal fails and its dialog closes
        device.tap(R.id.rl_has_full);
        tap(R.id.tv_commit, "订单状态错误,请刷新数据");
        // After the error the reason screen stays on top, so the driver can send again.
        assertTrue(device.top() instanceof RefuseReasonActivity);
        offer("HY1001");
        tap(R.id.tv_commit, "发送拒绝原因成功");
        device.waitFor(MyOrderListActivity.class, 3000);
        assertEquals("订单已拒绝", state("HY1001"));
        // A chosen preset reason is stored as its text, with status 2 for refused.
        assertEquals("2 容量已满", status("HY1001") + " " + order("HY1001").get("REASON").getAsString());

        // In the second round the order is offered again and the list refreshed, so the refusal
        // starts from a fresh row; the typed reason is stored exactly as entered.
        offer("HY1001");
        pull(R.id.list_orders, false);
        device.tap(rowView("HY1001", R.id.tv_btn2));
        device.waitFor(RefuseReasonActivity.class, 3000);
        device.tap(R.id.rl_other);
        type(R.id.et_refuse, "路太远");
        tap(R.id.tv_commit, "发送拒绝原因成功");
        assertEquals("2 路太远", status("HY1001") + " " + order("HY1001").get("REASON").getAsString());
    }

    @Test
    public void deleteARefusedOrderAndAnOfferPastItsWindow() {
        list(R.id.ll_order);
        assertEquals("接单超时,订单已取消", state("HY1002"));
        tap(rowView("HY1002", R.id.tv_btn1), "删除成功");
        tap(rowView("HY1003", R.id.tv_btn1), "删除成功");
        // Deleting two of the ten rows leaves 8 in the list, yet order() still finds both on the
        // server, flagged DRIVER_DELETED rather than removed.
        assertEquals(8, rows());
        assertFalse(orderNos().contains("HY1002") || orderNos().contains("HY1003"));
        assertTrue(order("HY1002").get("DRIVER_DELETED").getAsBoolean() && order("HY1003").get("DRIVER_DELETED").getAsBoolean());
    }

    @Test
    public void reportTheRealWeightAfterLoading() {
        list(R.id.ll_order);
        device.tap(rowView("HY1004", R.id.tv_btn1)); // 装车完成
        device.waitFor(DriverAdjustWeight.class, 3000);
        type(R.id.et_weight_real, "21.5");
        type(R.id.amount_et, "6450");
        tap(R.id.tv_agree, "修改成功");
        device.waitFor(MyOrderListActivity.class, 3000);
        assertEquals("等待发货人确认重量中...", state("HY1004"));
        JsonObject o = order("HY1004");
        // The typed "21.5" and "6450" come back as numbers, so AMOUNT prints as 6450.0, with
        // status 4.
        assertEquals("4 21.5 6450.0", o.get("ORDER_STATUS").getAsString() + " " + o.get("SETTLE_WEIGHT") + " " + o.get("AMOUNT"));
    }

    @Test
    public void askToCancelAnAcceptedOrder() {
        list(R.id.ll_order);
        device.tap(rowView("HY1006", R.id.tv_btn2)); // 申请取消
        // An empty reason is rejected with a hint before anything is sent.
        tap(R.id.tv_confirm, "请输入申请理由");
        type(R.id.et_reason, "车辆故障");
        tap(R.id.tv_confirm, "取消申请成功,请等待客户回执");
        assertEquals("已申请取消订单", state("HY1006"));
        // The driver's cancel request is stored as status 11 along with its reason.
        assertEquals("11 车辆故障", status("HY1006") + " " + order("HY1006").get("REASON").getAsString());
    }

    @Test
    public void answerTheShippersCancelRequest_agreeInTheList_refuseInTheDetail() {
        list(R.id.ll_order);
        device.tap(rowView("HY1010", R.id.tv_btn1)); // 收到申请
        // The dialog's title and content come from the shipper's stored name and cancel reason.
        assertEquals("李娜请求取消订单 申请理由:货物暂时不发了", text(R.id.tv_title) + " " + text(R.id.tv_content));
        tap(R.id.tv_confirm, "同意取消订单成功");
        assertEquals("订单已取消", state("HY1010"));
        assertEquals("13", status("HY1010"));

        // The shipper asks to cancel HY1012 (status 9 with a reason), and the tab switch below
        // reloads the list so the detail screen sees it.
        shipper("HY1012", "9", "reason", "不用运了");
        device.tap(R.id.tv_drived);
        settle();
        detail("HY1012");
        assertEquals("发货人申请取消订单,请确认", text(R.id.tv_title));
        device.tap(R.id.ll_1);
        device.tap(R.id.tv_cancel); // switches the dialog to refusing
        type(R.id.et_reason, "货已装好");
        tap(R.id.tv_confirm, "发送成功");
        device.waitFor(MyOrderListActivity.class, 3000);
        assertEquals("已拒绝取消订单", state("HY1012"));
        // Refusing the shipper's request stores status 12 with the driver's reason.
        assertEquals("12 货已装好", status("HY1012") + " " + order("HY1012").get("REASON").getAsString());
    }

    @Test
    public void reportMyPositionInTransit_fromTheDetailAndTheList() {
        // With no fix, the position steps below must send nothing.
        fix(null, null);
        list(R.id.ll_order);
        tap(rowView("HY1007", R.id.tv_drived), null); // no fix yet: nothing is sent
        detail("HY1007");
        tap(R.id.ll_1, null); // 上报位置, no fix yet either
        // Neither the list tap nor the detail tap reached the server.
        assertEquals(0, positions().size());
        fix(22.5431, 114.0579);
        // Time passes so the screen can receive the new fix before the report.
        device.run(500);
        tap(R.id.ll_1, "上传位置成功");
        assertPosition(positions().get(0).getAsJsonObject(), 22.5431, 114.0579);

        device.back();
        device.tap(R.id.iv_back);
        list(R.id.ll_order); // a new list takes the device's fix
        // an hour on, the stored fix is stale: the list sends its own
        DBApi.getInstance().setLastLocationTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 3700000L);
        tap(rowView("HY1007", R.id.tv_drived), "上传位置成功");
        // 3,700,000 ms is just over an hour, so the stored fix counts as stale and the list sends
        // its own; the device has not moved, so the second position repeats the first coordinates.
        assertEquals(2, positions().size());
        assertPosition(positions().get(1).getAsJsonObject(), 22.5431, 114.0579);
    }

    @Test
    public void reportMyPositionBackFromNavigation_sendsWhereIAmNow() {
        fix(22.5431, 114.0579);
        list(R.id.ll_order);
        detail("HY1007");
        device.tap(R.id.ll_4); // 导航
        device.waitFor(MapNaviActivity.class, 3000);
        fix(23.1291, 113.2644); // driven on meanwhile
        device.back();
        device.waitFor(MyOrderDetailActivity.class, 3000);
        device.run(500);
        tap(R.id.ll_1, "上传位置成功");
        // The report carries the fix made while navigating, not the one from before, so the detail
        // screen must pick up the new location on return.
        assertPosition(positions().get(0).getAsJsonObject(), 23.1291, 113.2644);
    }

    @Test
    public void deliverWithTheFinalPrice_thenResubmitARefusedPrice() {
        list(R.id.ll_order);
        device.tap(rowView("HY1007", R.id.tv_btn1)); // 货已送达
        // The delivery dialog starts with the agreed amount, 6000.0, and submitting it unchanged
        // stores that as SETTLE_AMOUNT.
        assertEquals("6000.0", text(R.id.et_reason));
        tap(R.id.tv_confirm, "提交成功");
        assertEquals("请等待发货人确定最终付款价格", state("HY1007"));
        assertEquals("7 6000.0", status("HY1007") + " " + order("HY1007").get("SETTLE_AMOUNT"));

        device.tap(R.id.tv_waiting_accpetd);
        settle();
        detail("HY1016");
        assertEquals("发货人拒绝您的报价", text(R.id.tv_title));
        device.tap(R.id.tv_singe_btn); // 重新提交报价
        // The resubmit dialog shows the shipper's reason for refusing; committing without a new
        // price is rejected with the toast below.
        assertEquals("运费与约定不符", text(R.id.et_refusereason));
        tap(R.id.tv_confirm, "请填写最终运费");
        type(R.id.et_reason, "6200");
        tap(R.id.tv_confirm, "提交成功");
        device.waitFor(MyOrderListActivity.class, 3000);
        assertEquals("请等待发货人确定最终付款价格", state("HY1016"));
        assertEquals("7 6200.0", status("HY1016") + " " + order("HY1016").get("SETTLE_AMOUNT"));
    }

    @Test
    public void confirmMoneyReceived_theClosedTabOpensAndPagesOn() {
        // Four more orders are made finished and paid so that the closed tab grows from 6 to 10,
        // and to 11 once HY1009 joins it.
        for (String no : new String[] {"HY1003", "HY1005", "HY1008", "HY1011"}) shipper(no, "14", "pay_type", "2", "pay_status", "2");
        list(R.id.ll_order);
        pull(R.id.list_orders, true);
        assertEquals("李娜确认签收", state("HY1009"));
        tap(rowView("HY1009", R.id.tv_btn1), "收款成功");
        // After the receipt the app switches to the closed tab by itself; the condition is polled
        // for up to 10 seconds until the first page of 10 holds HY1009.
        device.waitFor("the closed tab", 10000, () -> rows() == 10 && orderNos().contains("HY1009"));
        assertTrue(device.find(R.id.tv_closed).isSelected());
        assertEquals("订单已完成", state("HY1009"));
        pull(R.id.list_orders, true);
        assertEquals(11, rows());
        assertEquals("14", status("HY1009"));
        // The first user's SURPLUS_AMOUNT is compared as this sum, to within 0.001.
        assertEquals(8650 + 5800, TestServer.state().getAsJsonArray("users").get(0).getAsJsonObject().get("SURPLUS_AMOUNT").getAsDouble(), 0.001);
    }

    @Test
    public void navigateToThePickupOrTheDropOff() {
        fix(23.1291, 113.2644);
        list(R.id.ll_order);
        // An accepted order routes to the shipper, whose point has latitude 23.2198; in transit,
        // HY1007 routes to the consignee at 30.3768.
        assertNaviTarget("HY1004", 23.2198); // accepted: to the shipper
        device.tap(R.id.route);
        device.tap(R.id.navi);
        // Starting navigation speaks through TextToSpeech, and the last spoken text is read from
        // Robolectric's shadow.
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        assertTrue(spoken, spoken.startsWith("开始导航，全程"));
        device.open(new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class));
        device.back(); // back on the map after another screen: the next navigation is spoken again
        device.tap(R.id.navi);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // After another screen was opened and closed, the speech engine must still be running and
        // speak the new navigation.
        assertFalse(shadowOf(tts).isShutdown());
        assertTrue(shadowOf(tts).getLastSpokenText(), shadowOf(tts).getLastSpokenText().startsWith("开始导航，全程"));
        // backKey returns to a freshly loaded list, so the next row is tapped on a new screen.
        backKey();
        assertNaviTarget("HY1006", 23.2198); // weight refused: still to the shipper
        backKey();
        assertNaviTarget("HY1007", 30.3768); // in transit: to the consignee
    }

    @Test
    public void navigateWithLocationOff_onlyAsksToTurnItOn_andCancelLeavesQuietly() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off and no fix, opening navigation may only ask for location to be turned on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        fix(null, null);
        list(R.id.ll_order);
        ShadowToast.reset();
        device.tap(rowView("HY1004", R.id.tv_btn4));
        device.waitFor(MapNaviActivity.class, 3000);
        device.run(500);
        List<String> shown = new ArrayList<>();
        // Only dialogs still showing are counted, so the prompt must be the single open one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) shown.add(((TextView) d.findViewById(R.id.tv_hint)).getText().toString());
        }
        assertEquals("[请打开定位设置]", shown.toString());
        // Saving instance state stands for the app going to the background; cancelling afterwards
        // must still return to the list without any toast.
        new Instrumentation().callActivityOnSaveInstanceState(device.top(), new Bundle()); // backgrounded meanwhile
        device.tap(R.id.tv_cancel);
        device.waitFor(MyOrderListActivity.class, 3000);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void navigateWithNoFixInTimeAndNoStoredOne_theFirstLateFixPlansTheRoute() {
        fix(null, null);
        list(R.id.ll_order);
        ShadowToast.reset();
        device.tap(rowView("HY1004", R.id.tv_btn4));
        device.waitFor(MapNaviActivity.class, 3000);
        // 2.5 seconds pass with no fix and none stored; the late fix must still plan the route.
        device.run(2500);
        fix(23.1291, 113.2644);
        device.waitFor("the route", 10000, () -> ShadowToast.showedToast("路线规划成功"));
    }

    @Test
    public void myCommentsPageOn() {
        // Comments are reached from the driver's own page after a fresh login rather than from the
        // order list.
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        device.tap(R.id.iv_header);
        device.waitFor(PersonalActivity.class, 5000);
        device.tap(R.id.ll_comments);
        device.waitFor(DriverCommentsActivity.class, 5000);
        settle();
        assertEquals(10, column(R.id.list_comments, R.id.tv_name).size());
        ShadowToast.reset();
        // One more page brings the count from 10 to 13, and the toast says there is nothing more
        // after it.
        pull(R.id.list_comments, true);
        assertTrue(ShadowToast.showedToast("没有更多了"));
        List<String> names = column(R.id.list_comments, R.id.tv_name);
        assertEquals("13 匿名用户 李娜", names.size() + " " + names.get(10) + " " + names.get(12));
        // The score text of the thirteenth comment, formatted with its unit, is checked as shown.
        assertEquals("评分:4.5分", column(R.id.list_comments, R.id.tv_score).get(12));
    }

    private JsonArray positions() {
        // Positions are kept in the order they arrived, so index 0 is the first report.
        return TestServer.state().getAsJsonArray("positions");
    }

    private static void assertPosition(JsonObject p, double lat, double lng) {
        assertEquals("HY1007", p.get("ORDER_NO").getAsString());
        // Coordinates are compared to within 1e-6 degrees.
        assertEquals(lat, p.get("LATITUDE").getAsDouble(), 1e-6);
        assertEquals(lng, p.get("LONGITUDE").getAsDouble(), 1e-6);
    }

    /** Opens the navigation of a row; the planned route ends at the given latitude. */
    private void assertNaviTarget(String orderNo, double lat) {
        // The reset keeps a route toast from the previous navigation from satisfying the wait
        // below.
        ShadowToast.reset();
        device.tap(rowView(orderNo, R.id.tv_btn4));
        MapNaviActivity navi = device.waitFor(MapNaviActivity.class, 3000);
        device.waitFor("the route", 10000, () -> ShadowToast.showedToast("路线规划成功"));
        settle();
        // The path's second coordinate is taken as the route's end, and only its latitude is
        // compared.
        NaviLatLng end = AMapNavi.getInstance(navi).getNaviPath().getCoordList().get(1);
        assertEquals(lat, end.getLatitude(), 1e-6);
    }

    /** The back key on the navigation: it returns to a new order list. */
    private void backKey() {
        // Only a key-down event is sent, and it goes to whichever activity is on top, which here
        // is the navigation screen.
        device.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        device.waitFor(MyOrderListActivity.class, 3000);
        // Settling lets the new list load its rows before the next rowView lookup.
        settle();
    }
}
