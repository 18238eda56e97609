/*
 * Drives the account screens end to end on a Robolectric Device against a TestServer reset before
 * each test. It covers login field checks and success, the conversion of a non-driver account,
 * two-step registration with an SMS code, reset by SMS code, and a change from the profile. Each
 * step types into fields, taps a button and asserts the toast text. Outcomes are checked in the UI
 * and in the server's JSON state. The static helpers are shared with other test classes.
 */
package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garvito.www.api.DBApi;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, forgotten and changed password, through their screens against the backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Device.
     */
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        // Fresh server state, so a password changed or an account registered in one test does not
        // reach the next.
        TestServer.fresh();
    }

    /** Closes the screens, so that no main screen keeps its chat listeners into the next test. */
    @After
    public void close() {
        device.close();
    }

    /** A later launch: the main screen as a guest; its orders entry is login-gated. */
    static void guestToLogin(Device device) {
        // Stores the flag before launch so that the launch lands on MainActivity, which the next
        // wait requires.
        DBApi.getInstance().saveIsFirst(RuntimeEnvironment.getApplication(), true);
        device.launch();
        device.waitFor(MainActivity.class, 5000);
        // The orders entry in the drawer, tapped as a guest, must lead to LoginActivity.
        device.drawer(R.id.tv_my_order);
        device.waitFor(LoginActivity.class, 2000);
    }

    static void type(Device device, int id, String text) {
        ((EditText) device.find(id)).setText(text);
    }

    /** Taps and waits for the toast. */
    static void expect(Device device, int id, String toast) {
        // Cleared first so that a toast from an earlier step is not read as this one; the 10 s
        // allows for a server round trip.
        ShadowToast.reset();
        device.tap(id);
        device.waitFor("toast " + toast, 10000, () -> device.toast() != null);
        assertEquals(toast, device.toast());
    }

    /**
     * Scans the server's users for a USER.USER_CODE equal to phone and returns the whole record,
     * which holds PASSWORD beside USER; null when no account matches.
     */
    static JsonObject account(String phone) {
        for (com.google.gson.JsonElement a : TestServer.state().getAsJsonArray("users")) {
            if (phone.equals(a.getAsJsonObject().getAsJsonObject("USER").get("USER_CODE").getAsString())) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private void type(int id, String text) {
        type(device, id, text);
    }

    private void expect(int id, String toast) {
        expect(device, id, toast);
    }

    @Test
    public void loginChecksItsFieldsThenLogsInToServerAndChat() {
        guestToLogin(device);
        // The expects follow the order in which the screen checks: empty account, length, empty
        // password, password length, server refusal, success.
        expect(R.id.tv_login, "请输入登入账号");
        // Ten digits: one short of a valid account.
        type(R.id.et_account, "1380000000");
        expect(R.id.tv_login, "请输入11位有效账号");
        type(R.id.et_account, TestServer.DRIVER);
        expect(R.id.tv_login, "请输入登入密码");
        // Five characters: too short for the password rule.
        type(R.id.et_password, "abc12");
        expect(R.id.tv_login, "密码长度不正确");
        type(R.id.et_password, "abc999");
        // A well-formed but wrong password passes the local checks and is refused by the server.
        expect(R.id.tv_login, "用户名或密码错误");
        type(R.id.et_password, TestServer.PASSWORD);
        expect(R.id.tv_login, "登录成功");
        MainActivity main = device.waitFor(MainActivity.class, 5000);
        assertTrue(main.isUserLogin());
        assertEquals("张建国", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        // The driver's phone in the server's sessions shows the login reached the server.
        assertTrue(TestServer.state().getAsJsonObject("sessions").toString().contains(TestServer.DRIVER));
    }

    @Test
    public void aShipperAccountIsMadeADriverAndSentToCompleteTheProfile() {
        guestToLogin(device);
        // A seed account that is not yet a driver: logging in must turn it into a driver with
        // CHECK_STATUS "1" and open the profile-completion screen.
        type(R.id.et_account, "13900000000");
        type(R.id.et_password, TestServer.PASSWORD);
        device.tap(R.id.tv_login);
        device.waitFor(DriverInfoCompleteActivity.class, 15000);
        JsonObject user = account("13900000000").getAsJsonObject("USER");
        assertTrue(user.get("IS_DRIVER").getAsBoolean());
        assertEquals("1", user.get("CHECK_STATUS").getAsString());
    }

    @Test
    public void registerWithPhoneAndSmsCode_thenPasswordRulesAgreementAndReferrer() {
        guestToLogin(device);
        device.tap(R.id.tv_register);
        device.waitFor(RegisterFirstActivity.class, 2000);
        TextView hint = device.find(R.id.tv_isPhoneExist);
        TextView getCode = device.find(R.id.tv_getverifycode);
        type(R.id.et_phonenum_register, TestServer.DRIVER);
        // The screen asks the server while the number is typed; a taken number shows the hint and
        // disables the code button.
        device.waitFor("registered", 5000, () -> hint.getText().toString().equals("该手机号已注册"));
        assertFalse(getCode.isEnabled());
        String phone = "13600000000";
        type(R.id.et_phonenum_register, phone);
        device.waitFor("free", 5000, () -> hint.getText().toString().equals("该手机号可以注册"));
        expect(R.id.tv_getverifycode, "短信验证码已经发送,请注意查收");
        // The code the server issued for this phone, read from its state.
        String code = TestServer.sms(phone);
        // Correcting the phone during the countdown keeps the button off: no second countdown.
        type(R.id.et_phonenum_register, "1360000000");
        type(R.id.et_phonenum_register, phone);
        // The hint must settle again after the correction before the button is checked.
        device.waitFor("free", 5000, () -> hint.getText().toString().equals("该手机号可以注册"));
        device.run(1000);
        assertFalse(getCode.isEnabled());
        // After 1 s the label still counts in the fifties, so the first countdown kept running and
        // no new one started.
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("重新获取\\(5\\ds\\)"));
        // A wrong code is refused before the second step opens.
        type(R.id.et_verify_key, "000000");
        expect(R.id.tv_nextstep, "验证码错误,请重新输入！");
        type(R.id.et_verify_key, code);
        device.tap(R.id.tv_nextstep);
        device.waitFor(RegisterActivity.class, 5000);

        // Second step order: empty password, format, mismatch, agreement, self-referral, then
        // success.
        expect(R.id.tv_register, "密码不能为空");
        type(R.id.et_password_register, "abc");
        type(R.id.et_password_confirm, "abd");
        // "abc" already fails the format rule, so the mismatch with "abd" is not reached.
        expect(R.id.tv_register, "密码须为6-16位字母和数字组合");
        type(R.id.et_password_register, "abc123");
        expect(R.id.tv_register, "两次输入的密码不一致");
        type(R.id.et_password_confirm, "abc123");
        expect(R.id.tv_register, "请阅读并同意用户协议!");
        // Tapping the agreement text opens its page; back must return to the same form.
        device.tap(R.id.tv_deal);
        device.waitFor(RegistrationActivity.class, 2000);
        device.back();
        device.waitFor(RegisterActivity.class, 2000);
        ((CheckBox) device.find(R.id.cb_agree_deal)).setChecked(true);
        // A referrer equal to the registering phone is refused.
        type(R.id.et_r_mobliephone, phone);
        expect(R.id.tv_register, "邀请人不能填自己！");
        type(R.id.et_r_mobliephone, TestServer.DRIVER);
        type(R.id.tv_user_name, "王师傅");
        expect(R.id.tv_register, "注册成功");
        device.waitFor(RegisterSuccessActivity.class, 2000);
        JsonObject user = account(phone).getAsJsonObject("USER");
        assertEquals("王师傅", user.get("USER_NAME").getAsString());
        assertEquals(TestServer.DRIVER, user.get("R_MOBILEPHONE").getAsString());
        // The server stores the MD5 of the password, not the plain text.
        assertEquals(TestServer.md5("abc123"), account(phone).get("PASSWORD").getAsString());

        device.tap(R.id.tv_back_to_home_ac);
        MainActivity main = device.waitFor(MainActivity.class, 2000);
        // After registration the home screen is logged in as the new phone.
        assertTrue(main.isUserLogin());
        assertEquals(phone, ((TextView) main.findViewById(R.id.tv_usermobile)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        guestToLogin(device);
        device.tap(R.id.tv_forget_pass);
        device.waitFor(ForgetPasswordActivity.class, 2000);
        // Forgotten-password order: phone, send code, empty code, empty password, format,
        // mismatch, and last the server's code check.
        expect(R.id.tv_getMsg, "请输入手机号码");
        type(R.id.ed_phone, TestServer.DRIVER);
        expect(R.id.tv_getMsg, "短信验证码已经发送,请注意查收");
        expect(R.id.tv_commit, "验证码不能为空");
        // "000000" passes the local non-empty check; it is refused only at the server, after every
        // local check passes.
        type(R.id.ed_msgcode, "000000");
        expect(R.id.tv_commit, "密码不能为空");
        type(R.id.ed_password, "abc");
        type(R.id.ed_surepass, "abd");
        expect(R.id.tv_commit, "密码须为6-16位字母和数字组合");
        type(R.id.ed_password, "new456");
        expect(R.id.tv_commit, "两次输入的密码不一致");
        type(R.id.ed_surepass, "new456");
        expect(R.id.tv_commit, "验证码错误,请重新输入！");
        type(R.id.ed_msgcode, TestServer.sms(TestServer.DRIVER));
        expect(R.id.tv_commit, "修改成功！");
        device.waitFor(LoginActivity.class, 2000);
        // The stored hash now matches the new password.
        assertEquals(TestServer.md5("new456"), account(TestServer.DRIVER).get("PASSWORD").getAsString());
    }

    @Test
    public void changePasswordFromTheProfile() {
        // Login goes through device.login instead of the guest drawer route.
        DBApi.getInstance().saveIsFirst(app, true);
        device.launch();
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        device.drawer(R.id.home);
        device.waitFor(PersonalActivity.class, 2000);
        device.tap(R.id.ll_edit_info);
        device.waitFor(UserEditActivity.class, 2000);
        device.tap(R.id.rl_change_password);
        device.waitFor(ChangePsaawordActivity.class, 2000);
        // Change order: empty old password, mismatch, new equal to old, wrong old password at the
        // server, success.
        expect(R.id.tv_surechange, "旧密码不能为空");
        type(R.id.edit_old_password, "abc999");
        type(R.id.edit_new_password, "new456");
        type(R.id.edit_makesure_new_password, "new457");
        expect(R.id.tv_surechange, "2次输入的密码不一致，请重新输入");
        type(R.id.edit_new_password, "abc999");
        type(R.id.edit_makesure_new_password, "abc999");
        // The old field holds "abc999", so new and old match here.
        expect(R.id.tv_surechange, "新旧密码不能一样，请重新输入");
        type(R.id.edit_new_password, "new456");
        type(R.id.edit_makesure_new_password, "new456");
        expect(R.id.tv_surechange, "旧密码输入错误");
        type(R.id.edit_old_password, TestServer.PASSWORD);
        expect(R.id.tv_surechange, "修改成功");
        // Success returns to the profile editor.
        device.waitFor(UserEditActivity.class, 2000);
        assertEquals(TestServer.md5("new456"), account(TestServer.DRIVER).get("PASSWORD").getAsString());
    }
}
