/*
 * Robolectric tests that drive the app through the Device helper against TestServer, which each
 * test starts if needed and then resets. The balance test first reads the surplus text. It then
 * finds the app's own session in the server state and withdraws the whole balance through the API
 * with that session and an SMS key. Last, it reopens the account screen with the moneychanged
 * extra and expects zero. The other two tests open their screens directly by Intent: the old purse
 * menu, and the share screen both before and after a WeChat package is registered.
 */
package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The wallet balance, and the screens nothing in the app starts: the old purse menu and the app share. */
@RunWith(RobolectricTestRunner.class)
public class PurseShareTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Device, which close()
     * shuts afterwards.
     */
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        TestServer.ensureRunning();
        // The reset runs before every test because the balance test withdraws money on the server,
        // and the expected figures assume no earlier withdrawal.
        TestServer.reset();
    }

    @After
    public void close() {
        device.close();
    }

    private String text(int id) {
        // Throws ClassCastException if the view found under id is not a TextView.
        return ((TextView) device.find(id)).getText().toString();
    }

    /** The WeChat app is installed on the device. */
    static void installWeChat() {
        // A PackageInfo with only its package name, installed into the shadow package manager, is
        // what a lookup by that name then finds.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    @Test
    public void balanceIsSurplusLessWithdrawing_alsoWhenAWithdrawalTakesItToZero() {
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        HomeTest.drawer(device, R.id.tv_my_pause);
        device.waitFor(MyCountActivity.class, 3000);
        device.waitFor("balance", 5000, () -> text(R.id.tv_surplus).equals("¥7850")); // 8650 less 300 + 500 in withdrawal
        String session = null; // the app's own session, for the withdrawal of the whole balance
        // Keeps the key of the last session whose value is DRIVER; if none matches, session stays
        // null and is passed as it is.
        for (Map.Entry<String, com.google.gson.JsonElement> s : TestServer.state().getAsJsonObject("sessions").entrySet()) {
            session = s.getValue().getAsString().equals(TestServer.DRIVER) ? s.getKey() : session;
        }
        // An SMS code is requested first, so that TestServer.sms(DRIVER) has a code to put in the
        // withdrawal's KEY field.
        TestServer.call("/apis/users/getmsgkey", "{'USER_CODE':'" + TestServer.DRIVER + "'}", session);
        // Withdraws exactly the displayed 7850, so the balance expected afterwards is 7850 - 7850
        // = 0.
        JsonObject done = TestServer.call("/apis/withdraw/createwithdraw", "{'ALIPAY_ACCOUNT':'zhangjg@example.com','AMOUNT':'7850','KEY':'"
                + TestServer.sms(TestServer.DRIVER) + "'}", session);
        // The reply JSON is the failure message, so a refused withdrawal shows the server's
        // answer.
        assertTrue(done.toString(), done.get("Result").getAsBoolean());
        device.open(new Intent(app, MyCountActivity.class).putExtra("moneychanged", true)); // as the withdrawal's last screen does
        device.waitFor("balance at zero", 5000, () -> text(R.id.tv_surplus).equals("¥0"));
    }

    @Test
    public void oldPurseMenuOpensTheClosedOrdersAndCloses() {
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        device.open(new Intent(app, MypurseActivity.class));
        device.tap(R.id.ll_history);
        MyOrderListActivity orders = device.waitFor(MyOrderListActivity.class, 3000);
        // Child 4 of ll_container must be selected, so the order list opened on its fifth tab.
        assertTrue(((ViewGroup) orders.findViewById(R.id.ll_container)).getChildAt(4).isSelected());
        device.waitFor("closed orders", 5000, () -> device.screen().contains("HY1014"));
        device.back();
        // Back from the order list lands on MainActivity, so the purse menu did not stay under the
        // list.
        assertEquals(MainActivity.class, device.waitFor(MainActivity.class, 3000).getClass());
    }

    @Test
    public void appShareHandsTheAppPageToWeChat_withoutWeChatItSaysSo() {
        device.open(new Intent(app, AppShareActivity.class));
        device.tap(R.id.weixin_friend);
        assertEquals("未安装微信或者不是最新的微信版本，请更新微信后重试！", device.toast());
        installWeChat();
        device.find(R.id.weixin_friend).performClick();
        // The first, failed tap must not have queued an activity, or this would return that one
        // instead of the share intent.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getPackage());
        // Only the end of EXTRA_TEXT is checked, so any text may come before the page link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://share.example/home/magazine"));
    }
}
