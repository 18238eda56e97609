/*
 * Runs the driver's wallet through the real screens on a Device, against a backend that is
 * reseeded before each test. It covers the balance, a withdrawal with its form checks and SMS
 * step, the paged statement with pull-to-refresh, the detail of each kind of statement row,
 * recharge through PaymentGateway, and the older purse menu. Assertions read both the screen text
 * and the backend state through TestServer, so every expected number comes from the seed.
 */
package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.util.Date;

import pay.PaymentGateway;

/** The wallet jobs (jobs.md section 5) through the real screens against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private final Device device = new Device();

    @Before
    public void backend() {
        // The expected counts rely on this reseed: a balance of 8650 and eight withdrawals.
        TestServer.fresh();
    }

    /** Closes the screens, so that no main screen keeps its chat listeners into the next test. */
    @After
    public void close() {
        device.close();
    }

    @After
    public void unpaid() {
        // PaymentGateway.paid is static, so a test that sets it to true would otherwise make
        // payments succeed in the tests that follow.
        PaymentGateway.paid = false;
    }

    /** Logs in, opens the drawer's wallet entry and waits for the balance the backend gives. */
    private MyCountActivity wallet(String balance) {
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        device.drawer(R.id.tv_my_pause);
        MyCountActivity count = device.waitFor(MyCountActivity.class, 3000);
        // The balance arrives from the backend after the screen opens, so it is polled rather than
        // read at once.
        waitText(R.id.tv_surplus, balance);
        return count;
    }

    private void waitText(int id, String text) {
        // Polls for up to ten seconds and compares the whole text exactly, so "¥7850" does not
        // match "¥78500".
        device.waitFor(text, 10000, () -> text.equals(((TextView) device.find(id)).getText().toString()));
    }

    private void type(int id, String text) {
        ((EditText) device.find(id)).setText(text);
    }

    private void tapExpectingToast(int id, String toast) {
        device.tap(id);
        // The screen dump is the failure message, so a wrong or missing toast shows what was on
        // screen.
        assertEquals(device.screen(), toast, device.toast());
    }

    private JsonArray withdrawals() {
        return TestServer.state().getAsJsonArray("withdrawals");
    }

    @Test
    public void balanceIsTheSurplusLessThePendingWithdrawals() {
        wallet("¥7850"); // 8650 less the pending 300 and 500 of the seed
    }

    @Test
    public void withdrawToAlipay_formChecks_smsCode_doneScreen_thenTheBalanceIsReloaded() {
        MyCountActivity count = wallet("¥7850");
        device.tap(R.id.tv_to_withDraw);
        device.waitFor(MoneyDrawChooseActivity.class, 2000);
        device.tap(R.id.ll_toAlipay);
        device.waitFor(WithDrawMoneyActivity.class, 2000);
        assertEquals("7850", ((TextView) device.find(R.id.tv_canDrawMoney)).getText().toString());

        // The form checks run in a fixed order: the account, its confirmation, the amount, the
        // amount against the balance, and then whether the two accounts agree. Each step fills in
        // just enough to reach the next check.
        tapExpectingToast(R.id.tv_complete, "请输入支付宝账号");
        type(R.id.ed_zhifubao, "driver@example.com");
        tapExpectingToast(R.id.tv_complete, "请输入支付宝账号");
        type(R.id.ed_zhifubao_confirm, "driver@example.com");
        tapExpectingToast(R.id.tv_complete, "请输入提现金额!");
        type(R.id.ed_moneyWithDraw, "7850.01");
        // An amount one cent over the 7850 balance is refused.
        tapExpectingToast(R.id.tv_complete, "转出金额必须小于账户余额!");
        type(R.id.ed_moneyWithDraw, "7850");
        type(R.id.ed_zhifubao_confirm, "driver@example.org");
        tapExpectingToast(R.id.tv_complete, "两次输入的支付宝账号不一致!");
        type(R.id.ed_zhifubao_confirm, "driver@example.com");
        device.tap(R.id.tv_complete);

        device.waitFor(SendMsgCodeActivity.class, 2000);
        tapExpectingToast(R.id.tv_next, "请输入验证码!");
        device.tap(R.id.tv_sendMsgCode);
        device.waitFor("the SMS", 10000, () -> "短信验证码已经发送,请注意查收".equals(device.toast()));
        TextView send = device.find(R.id.tv_sendMsgCode);
        assertFalse(send.isEnabled());
        // The button stays disabled while its label counts down, and the pattern accepts any tick
        // from 50 to 59 seconds at the moment it is read.
        assertTrue(send.getText().toString(), send.getText().toString().matches("重新获取\\(5\\ds\\)"));
        String code = TestServer.sms(TestServer.DRIVER);
        // Types a code that is sure to differ from the one sent: 654321 when the real code is
        // 123456, and 123456 otherwise.
        type(R.id.ed_msgCode, code.equals("123456") ? "654321" : "123456");
        device.tap(R.id.tv_next);
        device.waitFor("the wrong code refused", 10000, () -> "验证码错误,请重新输入！".equals(device.toast()));
        // The refused code must not have created a row, so the seed's eight withdrawals are still
        // the only ones.
        assertEquals(8, withdrawals().size());
        type(R.id.ed_msgCode, code);
        device.tap(R.id.tv_next);

        device.waitFor(MoneyDrawCompletedActivity.class, 10000);
        // The expected arrival date is now plus two days of 86400000 ms each, in the date format
        // the screen shows.
        String in2days = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
        assertTrue(device.screen(), device.screen().contains("[7850] [支付宝账号：] [driver@example.com] [预计到账时间:" + in2days));
        JsonArray rows = withdrawals();
        assertEquals(9, rows.size());
        // The new row comes last, at index 8 after the seed's eight, with the full amount and
        // status 0.
        JsonObject row = rows.get(8).getAsJsonObject();
        assertEquals("driver@example.com", row.get("ALIPAY_ACCOUNT").getAsString());
        assertEquals(7850, row.get("AMOUNT").getAsDouble(), 0);
        assertEquals(0, row.get("STATUS").getAsInt());

        device.tap(R.id.tv_completed);
        // Finishing the done screen returns to the same MyCountActivity instance, which then shows
        // a reloaded balance.
        assertTrue(count == device.waitFor(MyCountActivity.class, 2000));
        waitText(R.id.tv_surplus, "¥0"); // the whole balance is now being withdrawn
        device.back();
        device.waitFor(MainActivity.class, 2000);
    }

    /** Drags the list by dy pixels (down when positive) and lets go. */
    private void pull(PullToRefreshListView ptr, float dy) {
        long t = SystemClock.uptimeMillis();
        // The touch starts at the list's centre and moves in ten steps of dy/10, 10 ms apart, then
        // lifts at t+110. For example, dy = -300 on a 600 px list moves the touch from y = 300 to
        // y = 0.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        device.run(100);
    }

    private void pullUpAtTheEnd(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        // A pull-up only loads more once the list is at its end, so the last row is selected first
        // and given time to scroll there.
        list.setSelection(list.getCount() - 1);
        device.run(200);
        pull(ptr, -ptr.getHeight() / 2f);
    }

    private void waitRows(ListView list, int rows) {
        // Header views are counted in the adapter's count, so they are subtracted to leave only
        // statement rows.
        device.waitFor(rows + " rows", 10000, () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == rows);
        device.run(300);
    }

    @Test
    public void statementPagesByTen_andAPullDownStartsAgainFromPageOne() {
        wallet("¥7850");
        device.tap(R.id.tv_surplus_detail);
        BillDetailActivity bill = device.waitFor(BillDetailActivity.class, 2000);
        PullToRefreshListView ptr = bill.findViewById(R.id.draw_money_list);
        ListView list = ptr.getRefreshableView();
        waitRows(list, 10);
        String screen = device.screen();
        assertTrue(screen, screen.matches(".*\\[处理中] \\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d] \\[-300.00].*"));
        assertTrue(screen, screen.matches(".*\\[提现成功] \\[[^\\]]*] \\[-1000.00] \\[交易成功] \\[[^\\]]*] \\[\\+6000.00].*"));
        list.setSelection(4);
        device.run(200);
        assertTrue(device.screen(), device.screen().matches(".*\\[提现失败] \\[[^\\]]*] \\[-800.00].*"));

        pullUpAtTheEnd(ptr);
        waitRows(list, 12); // 8 withdrawals and 4 incomes of paid orders
        // Scrolls up by half a list on each try until the first row shows, because the pull-down
        // has to start from the top.
        device.waitFor("the top", 2000, () -> { // scrolled back to the top
            list.scrollListBy(-list.getHeight() / 2);
            return list.getFirstVisiblePosition() == 0;
        });
        pull(ptr, ptr.getHeight() / 2f);
        // A pull-down reloads from page one, so the list drops back from twelve rows to ten.
        device.waitFor("page 1 again", 10000, () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 10);
        device.run(300);
        pullUpAtTheEnd(ptr);
        waitRows(list, 12);
    }

    /** Taps the statement row showing the text and returns the detail screen's texts. */
    private String detail(ListView list, String text) {
        // Starts after the headers and selects each position so that its row gets laid out.
        // getChildAt indexes only the visible children, hence the subtraction of the first visible
        // position.
        for (int pos = list.getHeaderViewsCount(); pos < list.getCount(); pos++) {
            list.setSelection(pos);
            device.run(100);
            View row = list.getChildAt(pos - list.getFirstVisiblePosition());
            if (row != null && contains(row, text)) {
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                device.waitFor(WithDrawDetailActivity.class, 2000);
                String screen = device.screen();
                device.back();
                device.waitFor(BillDetailActivity.class, 2000);
                return screen;
            }
        }
        throw new AssertionError("no row " + text + " on " + device.screen());
    }

    private static boolean contains(View v, String text) {
        // A TextView matches only on its whole text, so "-300.00" does not match "-1300.00".
        if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void statementEntryShowsAnIncomeAndAPendingADoneAndAFailedWithdrawal() {
        wallet("¥7850");
        device.tap(R.id.tv_surplus_detail);
        BillDetailActivity bill = device.waitFor(BillDetailActivity.class, 2000);
        ListView list = ((PullToRefreshListView) bill.findViewById(R.id.draw_money_list)).getRefreshableView();
        waitRows(list, 10);
        // The withdrawal detail re-lays itself out from its layout listener on every frame, as on a
        // device; frames are paced by the clock so that this does not run without end.
        ShadowChoreographer.setPaused(true);

        // The income detail shows the payer and the order number, but none of the withdrawal
        // progress texts.
        String income = detail(list, "+6000.00");
        assertTrue(income, income.contains("[我的钱包] [+6000.00] [交易成功] [付款人　] [李娜]"));
        assertTrue(income, income.contains("[订单号　] [HY1015]"));
        assertFalse(income, income.contains("提交成功"));

        // A pending withdrawal shows only its first progress step, followed by an expected-by
        // time.
        String pending = detail(list, "-300.00");
        assertTrue(pending, pending.contains("[支付宝] [-300.00] [处理中] [提交成功]"));
        assertTrue(pending, pending.contains("[收款账户　] [zhangjg@example.com] [提现单号　] [TX4001]"));
        assertTrue(pending, pending.matches(".*\\[预计\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d前\\].*"));

        String done = detail(list, "-1000.00");
        assertTrue(done, done.contains("[支付宝] [-1000.00] [交易成功] [提交成功] [处理中] [到账成功]"));
        assertTrue(done, done.contains("[TX4003]"));

        String failed = detail(list, "-800.00");
        assertTrue(failed, failed.contains("[支付宝] [-800.00] [支付宝账号与实名不符] [提交成功] [处理中] [到账失败]"));
        assertTrue(failed, failed.contains("[zjg@example.com]"));
    }

    @Test
    public void rechargeAsksForAMethodAndAmount_paysThroughTheGateway_withoutTouchingTheBalance() {
        wallet("¥7850");
        device.tap(R.id.tv_torecharge);
        device.waitFor(RechargeMoneyActivity.class, 2000);
        // The checks run in order: the payment method, then the amount, and only then the gateway.
        tapExpectingToast(R.id.tv_complete, "请选择支付方式!");
        device.tap(R.id.ll_choose_alipay);
        tapExpectingToast(R.id.tv_complete, "请填写充值金额!");
        type(R.id.ed_moneyWithDraw, "100");
        tapExpectingToast(R.id.tv_complete, "充值失败!");
        // The gateway's result follows the static flag, so switching the flag decides the toast
        // for the next tap.
        PaymentGateway.paid = true;
        tapExpectingToast(R.id.tv_complete, "充值成功!");
        device.tap(R.id.ll_choose_weixin);
        PaymentGateway.paid = false;
        tapExpectingToast(R.id.tv_complete, "充值失败!");

        device.back();
        device.waitFor(MyCountActivity.class, 2000);
        // The recharge leaves both the shown balance and the stored surplus of 8650 unchanged,
        // whether it succeeded or failed.
        assertEquals("¥7850", ((TextView) device.find(R.id.tv_surplus)).getText().toString());
        assertEquals(8650, TestServer.state().getAsJsonArray("users").get(0).getAsJsonObject()
                .get("SURPLUS_AMOUNT").getAsDouble(), 0);
    }

    @Test
    public void oldPurseMenuOpensTheClosedOrders() {
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        // Opens the purse screen straight from an intent, on top of whatever screen is showing
        // after login.
        MypurseActivity purse = (MypurseActivity) device.open(new Intent(device.top(), MypurseActivity.class));
        device.tap(R.id.ll_history);
        device.waitFor(MyOrderListActivity.class, 2000);
        // Choosing history finishes the purse screen and opens the order list with its closed tab
        // selected.
        assertTrue(purse.isFinishing());
        assertTrue(device.find(R.id.tv_closed).isSelected());
        device.waitFor("closed orders", 10000, () -> device.screen().contains("HY1015"));
    }
}
