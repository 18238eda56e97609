package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

/** The rules the order jobs rest on: stale copies, and screens kept open while an order changes elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest extends OrderScreens {

    @Test
    public void aStaleCopyIsRefused_recConflictAndStatusError() {
        list(R.id.ll_order);
        shipper("HY1006", "5"); // the shipper touched it: its REC moved on
        device.tap(rowView("HY1006", R.id.tv_btn2));
        type(R.id.et_reason, "车辆故障");
        tap(R.id.tv_confirm, "请求失败，请先同步数据！");
        assertEquals("发货人拒绝您的重量修改,请确认!", state("HY1006"));
        assertEquals("5", status("HY1006"));
        shipper("HY1001", "13"); // withdrawn by the shipper
        tap(rowView("HY1001", R.id.tv_btn1), "订单状态错误,请刷新数据");
        assertTrue(state("HY1001").startsWith("等待您接单"));
        assertEquals("13", status("HY1001"));
    }

    /**
     * A detail and a list stay open under a second list (the navigation's back key opens one): what
     * is done there reaches them, each keeping its own orders.
     */
    @Test
    public void screensLeftOpenFollowOnlyTheirOwnOrders() {
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        offer("HY1022"); // a new offer, on the last page
        list(R.id.ll_order);
        detail("HY1010");
        device.tap(R.id.ll_4);
        device.waitFor(MapNaviActivity.class, 3000);
        device.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        device.waitFor(MyOrderListActivity.class, 3000);
        settle();

        device.tap(rowView("HY1010", R.id.tv_btn1)); // refuse the shipper's cancel request
        device.tap(R.id.tv_cancel);
        type(R.id.et_reason, "货已装好");
        tap(R.id.tv_confirm, "发送成功");
        tap(rowView("HY1001", R.id.tv_btn1), "接单成功");
        pull(R.id.list_orders, true);
        pull(R.id.list_orders, true);
        device.tap(rowView("HY1022", R.id.tv_btn2));
        device.waitFor(RefuseReasonActivity.class, 3000);
        device.tap(R.id.rl_has_full);
        tap(R.id.tv_commit, "发送拒绝原因成功");
        device.waitFor(MyOrderListActivity.class, 3000);
        device.tap(R.id.iv_back);

        device.waitFor(MyOrderDetailActivity.class, 3000);
        assertEquals("HY1010 修改重量 取消订单", text(R.id.tv_order_id) + " " + text(R.id.tv_1) + " " + text(R.id.tv_2));
        device.back();
        device.waitFor(MyOrderListActivity.class, 3000);
        settle();
        assertEquals(10, new HashSet<>(orderNos()).size());
        assertEquals(10, rows());
        assertEquals("已拒绝取消订单", state("HY1010"));
        assertEquals("订单确认重量中", state("HY1001"));
    }
}
