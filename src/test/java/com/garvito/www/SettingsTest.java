/*
 * Robolectric tests of the settings screen and the screens and prompts it leads to. Each test runs
 * on a fresh server with the first-run flag stored as true. Helpers log in, open Settings from the
 * drawer, and run the logout sequence with its checks. The tests tap rows and read the preferences
 * back, and follow the about screens to a dial intent. They reopen the login screen after logout,
 * and drive the version check through /_test/version replies to a finished, failed or forced
 * download. The last test logs the same account in elsewhere, once through the server and once
 * through chat, and each time ends on the login screen.
 */
package com.garvito.www;

import static com.garvito.www.AccountTest.expect;
import static com.garvito.www.AccountTest.guestToLogin;
import static com.garvito.www.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvito.www.api.DBApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;

/** Settings: switches, about, logout, the update check (from Settings and at start), forced logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        TestServer.fresh();
        // Stored before every test, so each launch starts with the flag true whatever an earlier
        // test left.
        DBApi.getInstance().saveIsFirst(app, true);
    }

    /** Closes the screens, so that no main screen keeps its chat listeners into the next test. */
    @After
    public void close() {
        device.close();
    }

    private MainActivity loggedIn() {
        device.launch();
        // Launches from the start and returns the main screen that the login helper hands back.
        return device.login(TestServer.DRIVER, TestServer.PASSWORD);
    }

    private SettingActivity settings() {
        device.drawer(R.id.tv_setting);
        return device.waitFor(SettingActivity.class, 2000);
    }

    private String text(int id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    @Test
    public void switchesAreKept_theVoiceSwitchSilencesTheWorkSounds() throws Exception {
        MainActivity main = loggedIn();
        settings();
        // rows[i] is read back through keys[i] in the public_path preferences, so both arrays must
        // keep the same order.
        int[] rows = {R.id.rl_voice_switch, R.id.rl_push_switch, R.id.rl_vibrator_switch, R.id.rl_location_swith};
        String[] keys = {"APP_NEED_VOICE", "app_pushable", "APP_NEED_VIBRATOR", "app_auto_get_location"};
        SharedPreferences prefs = app.getSharedPreferences("public_path", Context.MODE_PRIVATE);
        for (int row : rows) device.tap(row);
        device.tap(R.id.sw_push); // the switch itself, back on
        // Each getBoolean default is the opposite of the expected value, so a missing key fails
        // instead of passing by default.
        assertEquals("[false, true, false, false]", "[" + prefs.getBoolean(keys[0], true) + ", " + prefs.getBoolean(keys[1], false)
                + ", " + prefs.getBoolean(keys[2], true) + ", " + prefs.getBoolean(keys[3], true) + "]");
        device.tap(R.id.iv_back);
        settings(); // shows the stored states: a tap turns each over
        // The second round turns each stored value over again. Push, for example, was false after
        // its row tap and true after the sw_push tap, so it now reads false.
        for (int row : rows) device.tap(row);
        // The defaults are again the opposite of the expected values: false, true, false, false
        // against true, false, true, true.
        assertEquals("[true, false, true, true]", "[" + prefs.getBoolean(keys[0], false) + ", " + prefs.getBoolean(keys[1], true)
                + ", " + prefs.getBoolean(keys[2], false) + ", " + prefs.getBoolean(keys[3], false) + "]");

        device.tap(R.id.rl_voice_switch); // voice off
        device.tap(R.id.iv_back);
        device.waitFor(MainActivity.class, 2000);
        // The SoundPool is the private field sp of the HomeFragment in fl_container. It is read by
        // reflection so its shadow can report which sounds played.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        Field sp = HomeFragment.class.getDeclaredField("sp");
        sp.setAccessible(true);
        device.tap(R.id.tv_start_work);
        // Runs 1.5 s on the device so that any start sound would already have played before the
        // check.
        device.run(1500);
        assertFalse(shadowOf((SoundPool) sp.get(home)).wasResourcePlayed(R.raw.start_order));
        settings();
        device.tap(R.id.rl_voice_switch); // voice on
        device.tap(R.id.iv_back);
        device.waitFor(MainActivity.class, 2000);
        device.tap(R.id.tv_start_work); // stop
        // With voice back on, stopping work plays stop_order, which shows the silence above came
        // from the switch.
        assertTrue(shadowOf((SoundPool) sp.get(home)).wasResourcePlayed(R.raw.stop_order));
    }

    @Test
    public void aboutShowsTheVersionIntroductionAndTheServiceNumber() {
        device.launch();
        device.waitFor(MainActivity.class, 5000);
        settings();
        assertEquals("当前版本1.0", text(R.id.tv_version_name));
        // No one is logged in here, so the logout row must be hidden.
        assertFalse("logout is for logged-in users", device.find(R.id.tv_surechange).isShown());
        device.tap(R.id.rl_about_us);
        device.waitFor(AboutUsActivity.class, 2000);
        device.tap(R.id.ll_versionIntro);
        device.waitFor(VersionIntroduceActivity.class, 2000);
        device.back();
        device.tap(R.id.ll_contact_us);
        device.waitFor(ContactUsActivity.class, 2000);
        device.find(R.id.ll_call_server).performClick();
        // peek leaves the intent queued; the number is checked as a tel: URI on a dial action, not
        // a call.
        Intent dial = shadowOf(app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008000000", dial.getDataString());
    }

    @Test
    public void logoutFromSettings_theLoginScreenRemembersTheAccountAndATickedPassword() {
        guestToLogin(device);
        type(device, R.id.et_account, TestServer.DRIVER);
        type(device, R.id.et_password, TestServer.PASSWORD);
        ((CheckBox) device.find(R.id.cb_remenber_pass)).setChecked(true);
        device.tap(R.id.tv_login);
        device.waitFor(MainActivity.class, 15000);
        logout();
        // As a guest, opening My Orders leads to the login screen, where the remembered fields are
        // read.
        device.drawer(R.id.tv_my_order);
        device.waitFor(LoginActivity.class, 2000);
        assertEquals(TestServer.DRIVER, text(R.id.et_account));
        assertEquals(TestServer.PASSWORD, text(R.id.et_password));
        // Typing another account clears the password, and typing the remembered one brings it
        // back, so the password belongs to that account.
        type(device, R.id.et_account, "13900000000");
        assertEquals("", text(R.id.et_password));
        type(device, R.id.et_account, TestServer.DRIVER);
        assertEquals(TestServer.PASSWORD, text(R.id.et_password));

        ((CheckBox) device.find(R.id.cb_remenber_pass)).setChecked(false);
        device.tap(R.id.tv_login);
        device.waitFor(MainActivity.class, 15000);
        logout();
        device.drawer(R.id.tv_my_order);
        device.waitFor(LoginActivity.class, 2000);
        assertEquals(TestServer.DRIVER, text(R.id.et_account));
        assertEquals("", text(R.id.et_password));
    }

    private void logout() {
        // Checks the exiting progress dialog, that Settings finishes back to the main screen, and
        // that the stored verify key and the drawer header return to the guest state.
        SettingActivity settings = settings();
        device.tap(R.id.tv_surechange);
        assertEquals("正在退出...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        MainActivity main = device.waitFor(MainActivity.class, 5000);
        assertTrue(settings.isFinishing());
        assertFalse(main.isUserLogin());
        // The key must be stored as an empty string; a removed key would return the null default
        // and fail.
        assertEquals("", app.getSharedPreferences("user_path", Context.MODE_PRIVATE).getString("user_verify_key", null));
        assertEquals("游客", text(R.id.tv_username));
        assertEquals("未登录", text(R.id.tv_usermobile));
    }

    @Test
    public void updateFromSettingsDownloadsIntoANotificationThatInstalls() throws Exception {
        // With version code 2 served, a prompt already appears at start, and it is dismissed
        // before Settings is opened.
        TestServer.post("/_test/version", "code", "2");
        device.launch();
        device.waitFor(MainActivity.class, 5000);
        device.waitFor("the update prompt at start", 5000, () -> device.dialog() != null);
        device.tap(R.id.tv_cancel);
        settings();
        device.tap(R.id.rl_check_update);
        device.waitFor("the update dialog", 5000, () -> device.dialog() != null);
        assertEquals("检测到1.0", text(R.id.tv_dialog_title));
        assertEquals("版本简介:\n货运司机新版本\n\n更新:\n1.订单列表加载更快\n2.修复已知问题\n", text(R.id.tv_content));
        assertEquals("取消", text(R.id.tv_cancel));
        // Cleared so the toast awaited below can only come from the download started by this
        // commit.
        ShadowToast.reset();
        device.tap(R.id.tv_commit);
        device.waitFor("the download", 15000, () -> "下载完成，点击通知栏更新！".equals(device.toast()));
        assertEquals("当前版本1.0", text(R.id.tv_version_name));

        // The notification posted under id 555 has its RemoteViews applied to a FrameLayout so its
        // two texts can be read.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(555);
        View shown = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("下载完成，点击更新！", ((TextView) shown.findViewById(R.id.textView1)).getText().toString());
        assertEquals("100%", ((TextView) shown.findViewById(R.id.textView2)).getText().toString());
        Intent install = shadowOf(n.contentIntent).getSavedIntent();
        // The install intent must point at Download/AppStone.apk in external storage.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/AppStone.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // The file must be exactly as long as the server's package, so the download was written in
        // full.
        assertEquals(new URL("http://app.example/download/driver.apk").openConnection().getContentLengthLong(), apk.length());
    }

    @Test
    public void settingsUpdateCheckAnswersEveryReplyAndAFailedDownload() {
        device.launch();
        device.waitFor(MainActivity.class, 5000);
        settings();
        expect(device, R.id.rl_check_update, "已经是最新版本，不需要更新！");
        // A second check gives the same up-to-date answer, so the first check left nothing behind.
        expect(device, R.id.rl_check_update, "已经是最新版本，不需要更新！");

        TestServer.post("/_test/version", "code", "2", "remark", "修复已知问题");
        device.tap(R.id.rl_check_update);
        device.waitFor("the update dialog", 5000, () -> device.dialog() != null);
        assertEquals("修复已知问题", text(R.id.tv_content));
        device.tap(R.id.tv_cancel);
        assertEquals("当前版本1.0", text(R.id.tv_version_name));

        // A reply with no version: the check fails, and the version label stays as it was.
        TestServer.post("/_test/version", "none", "");
        device.tap(R.id.rl_check_update);
        device.waitFor("the failed check", 5000, () -> text(R.id.tv_version_name).equals("当前版本1.0"));
        // Reset clears the version set above before the broken download URL is served.
        TestServer.reset();
        TestServer.post("/_test/version", "code", "2", "url", "http://app.example/download/gone.apk");
        device.tap(R.id.rl_check_update);
        device.waitFor("the update dialog", 5000, () -> device.dialog() != null);
        ShadowToast.reset();
        device.tap(R.id.tv_commit);
        // Waits for any toast and then compares its text, so a wrong message shows itself instead
        // of a timeout.
        device.waitFor("the failed download", 10000, () -> device.toast() != null);
        assertEquals("当前网络不稳定,请网络稍好后继续下载!", device.toast());
        device.run(300);
        assertEquals("当前版本1.0", text(R.id.tv_version_name));
        // A new check brings the dialog back, so a failed download leaves the update check usable.
        device.tap(R.id.rl_check_update);
        device.waitFor("the update dialog again", 5000, () -> device.dialog() != null);
    }

    @Test
    public void forcedUpdatePromptAtStartDownloadsWithProgressThenChecksTheSignature() {
        // mode 1 makes the prompt at start a forced one: its cancel button reads as exit, and the
        // progress takes the commit button's place.
        TestServer.post("/_test/version", "code", "2", "mode", "1");
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/AppCompany.apk");
        device.launch();
        MainActivity main = device.waitFor(MainActivity.class, 5000);
        // ISFROMFIRST is set on a main screen reached from the start path, where this prompt
        // appears.
        assertTrue(main.getIntent().getBooleanExtra("ISFROMFIRST", false));
        device.waitFor("the update prompt", 5000, () -> device.dialog() != null);
        assertEquals("检测到1.0", text(R.id.tv_dialog_title));
        assertEquals("退出", text(R.id.tv_cancel));
        device.tap(R.id.tv_commit);
        Dialog progress = ShadowDialog.getLatestDialog(); // it may be done already: a local 200 KB
        View view = progress.getWindow().getDecorView();
        assertNotNull(view.findViewById(R.id.numberbar1));
        assertEquals("退出应用", ((TextView) view.findViewById(R.id.tv_cancel)).getText().toString());
        // The progress dialog closing marks the end of the download, whether or not it had already
        // finished.
        device.waitFor("the download", 15000, () -> !progress.isShowing());
        assertEquals("the progress replaces the button", View.GONE, view.findViewById(R.id.tv_commit).getVisibility());
        // The seed package is an unsigned zip: the signature check removes it and opens no installer.
        assertFalse(apk.exists());
        assertTrue(device.top() instanceof MainActivity);
    }

    @Test
    public void usedOnAnotherPhone_serverNotLoggedInAndChatConflictBothLogOut() {
        loggedIn();
        // Logs the same driver in again through the API, outside the app, so the key the app holds
        // is the older one.
        TestServer.call("/apis/users/login", "{'USER_CODE':'" + TestServer.DRIVER + "','USER_PASSWORD':'"
                + TestServer.md5(TestServer.PASSWORD) + "'}", "");
        device.drawer(R.id.home); // the profile asks the server with the stale key
        conflictToLogin();

        type(device, R.id.et_account, TestServer.DRIVER);
        type(device, R.id.et_password, TestServer.PASSWORD);
        device.tap(R.id.tv_login);
        device.waitFor(MainActivity.class, 15000);
        // Logs the same chat user in elsewhere through the test server, the second way the app
        // learns of another device.
        TestServer.post("/im/login", "username", "driver" + TestServer.DRIVER, "password", TestServer.md5(TestServer.PASSWORD));
        conflictToLogin();
    }

    private void conflictToLogin() {
        // The conflict text must show on the main screen, the user must already count as logged
        // out, and confirming must lead to the login screen.
        device.waitFor("the conflict dialog", 15000,
                () -> device.top() instanceof MainActivity && device.screen().contains("另外一台移动设备"));
        assertFalse(((MainActivity) device.top()).isUserLogin());
        device.tapText("确定");
        device.waitFor(LoginActivity.class, 3000);
    }
}
