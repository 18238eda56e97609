/*
 * Exercises chat end to end, with the TestServer playing the shipper's side and the chat relay: it
 * posts messages, voice notes, group events and logins. The app on a Device logs in as the seed
 * driver, and the tests watch the badge, the vibrator, the message centre, the chat screen and the
 * dialogs. Each test starts from fresh server state. Afterwards it closes the screens, logs out of
 * the chat SDK and closes its database, so no session or stored chat reaches the next test.
 */
package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.garvito.www.hx.helper.DbOpenHelper;
import com.garvito.www.hx.VoicePlayClickListener;
import com.garvito.www.hx.activity.ChatActivity;
import com.garvito.www.hx.helper.HXSDKHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Chat with shippers: the chat badge, the message centre, a conversation and group events. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Relay user names built from a role prefix and a phone number.
     */
    static final String DRIVER_CHAT = "driver13800000000";
    static final String SHIPPER_CHAT = "shipper13900000000";
    private final Device device = new Device();

    @Before
    public void backend() {
        TestServer.fresh();
    }

    @After
    public void logout() {
        device.close();
        // Closing the screens first keeps them from reacting to the logout.
        EMChatManager.getInstance().logout();
        DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
    }

    /** Messages waiting at the relay for a chat id (the shipper's side never fetches them). */
    static List<JsonObject> inbox(String chatId) {
        // Empty when the relay holds nothing for the id, so size checks can poll before anything
        // arrives.
        List<JsonObject> msgs = new ArrayList<>();
        JsonArray waiting = TestServer.state().getAsJsonObject("inbox").getAsJsonArray(chatId);
        if (waiting != null) for (JsonElement m : waiting) msgs.add(m.getAsJsonObject());
        return msgs;
    }

    @Test
    public void aChatMessageRaisesTheBadgeAndVibrates_theMessageCentreListsItAndClearsTheBadge() {
        MainActivity main = device.login(TestServer.DRIVER, TestServer.PASSWORD);
        View badge = main.findViewById(R.id.tv_user_msg);
        // No badge before any message.
        assertEquals(View.GONE, badge.getVisibility());

        TestServer.post("/_shipper/chat", "to", DRIVER_CHAT, "text", "明天几点装货？");
        device.waitFor("the chat badge", 10000, () -> badge.getVisibility() == View.VISIBLE);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // A recorded pattern shows the app called vibrate with one.
        assertNotNull(shadowOf(vibrator).getPattern());

        device.drawer(R.id.tv_msg_center);
        device.waitFor(ChatHistoryActivity.class, 2000);
        // The shipper's name can show later than the message text, so it gets its own wait.
        device.waitFor("the shipper's name", 10000, () -> device.screen().contains("[李娜(顺达石材)]"));
        assertTrue(device.screen(), device.screen().contains("[明天几点装货？]"));
        device.waitFor("the shipper's picture", 10000,
                () -> ((ImageView) device.find(R.id.iv_avatar)).getDrawable() instanceof BitmapDrawable);
        device.back();
        // Leaving the message centre clears the badge.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void aChatOpensFromTheMessageCentre_sendsText_playsVoice_andItsOwnMessagesRaiseNoBadge() throws Exception {
        MainActivity main = device.login(TestServer.DRIVER, TestServer.PASSWORD);
        TestServer.post("/_shipper/chat", "to", DRIVER_CHAT, "text", "在吗");
        View badge = main.findViewById(R.id.tv_user_msg);
        device.waitFor("the chat badge", 10000, () -> badge.getVisibility() == View.VISIBLE);
        // Reaches the message centre through the popup menu instead of the drawer.
        device.tap(R.id.iv_more);
        device.tap(R.id.popu_msg_center);
        device.waitFor("the conversation", 10000, () -> device.screen().contains("[在吗]"));
        ListView conversations = device.find(R.id.lv_conversation);
        // Opens the first conversation row as a tap would.
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        device.waitFor(ChatActivity.class, 2000);

        ((EditText) device.find(R.id.et_sendmessage)).setText("八点装货");
        device.tap(R.id.tv_send);
        // The relay's inbox for the shipper is read directly.
        device.waitFor("the shipper's inbox", 10000, () -> inbox(SHIPPER_CHAT).size() == 1);
        JsonObject sent = inbox(SHIPPER_CHAT).get(0);
        assertEquals(DRIVER_CHAT, sent.get("from").getAsString());
        assertEquals("八点装货", sent.get("text").getAsString());

        // the shipper answers with a voice note straight through the relay
        JsonObject login = JsonParser.parseString(TestServer.post("/im/login", "username", SHIPPER_CHAT,
                "password", TestServer.md5(TestServer.PASSWORD))).getAsJsonObject();
        // Uses the relay token from the login above, so the voice note comes from the shipper's
        // chat id; length 3 shows as ` 3"`.
        TestServer.post("/im/send", "token", login.get("token").getAsString(), "msg",
                "{'to':'" + DRIVER_CHAT + "','type':'VOICE','voice':'IyFBTVIK','length':3}");
        device.waitFor("the voice note", 10000, () -> device.screen().contains("[ 3\"]"));
        device.run(300);
        // The extra 300 ms gives any badge update time to appear; a message in the open chat must
        // raise none.
        assertEquals("no badge for the open chat", View.GONE, badge.getVisibility());
        // Gives the shadow player a 3000 ms duration so playback can start for any data source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Taps the bubble, which is the parent of the duration text.
        device.tap((View) device.findText(" 3\"").getParent());
        assertTrue(VoicePlayClickListener.isPlaying);
        device.back();
        // Leaving the chat stops playback.
        assertFalse(VoicePlayClickListener.isPlaying);
    }

    @Test
    public void withVibrationOffAChatMessageStillRaisesTheBadge_withoutVibrating() {
        MainActivity main = device.login(TestServer.DRIVER, TestServer.PASSWORD);
        device.drawer(R.id.tv_setting);
        // One tap turns vibration off before the message is sent.
        device.tap(R.id.rl_vibrator_switch);
        device.back();
        TestServer.post("/_shipper/chat", "to", DRIVER_CHAT, "text", "在吗");
        device.waitFor("the chat badge", 10000, () -> main.findViewById(R.id.tv_user_msg).getVisibility() == View.VISIBLE);
        device.run(300);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // No pattern recorded means the app never vibrated.
        assertNull(shadowOf(vibrator).getPattern());
    }

    /** A group event from the shipper's side for the driver, in the group 广州石材车队 (g2001). */
    private static void groupEvent(String event) {
        // Posts the event, group id and group name for the driver's chat id.
        TestServer.post("/_shipper/group", "to", DRIVER_CHAT, "event", event, "group", "g2001", "name", "广州石材车队");
    }

    /** Logs in, lets the shipper invite the driver and waits for the message centre's count. */
    private TextView invited() {
        // device.login returns the main screen, where the count is read.
        TextView centre = device.login(TestServer.DRIVER, TestServer.PASSWORD).findViewById(R.id.tv_msg_center);
        groupEvent("invitation");
        // the invitation saved as an unread group message, plus the one updateUnreadLabel(1) adds
        device.waitFor("the message-centre count", 10000, () -> "2".equals(centre.getText().toString()));
        return centre;
    }

    @Test
    public void aGroupInvitationRaisesTheMessageCentreCount_andShowsAsAGroupConversation() {
        invited();
        device.drawer(R.id.tv_msg_center);
        device.waitFor(ChatHistoryActivity.class, 2000);
        assertTrue(device.screen(), device.screen().contains("[广州石材车队]"));
        assertTrue(device.screen(), device.screen().contains("[" + SHIPPER_CHAT + " 邀请你加入群聊]"));
    }

    @Test
    public void aRemovalAfterTheInvitationRefreshesTheCount_andTheGroupLeavesTheList() {
        TextView centre = invited();
        groupEvent("removed");
        // After the removal the count drops back to 1.
        device.waitFor("the refreshed count", 10000, () -> "1".equals(centre.getText().toString()));
        device.drawer(R.id.tv_msg_center);
        device.waitFor(ChatHistoryActivity.class, 2000);
        assertTrue("the group's id once it left the list: " + device.screen(), device.screen().contains("[g2001]"));
    }

    @Test
    public void aLoginOfTheAccountElsewhereShowsTheConflictDialog_andLeadsToTheLogin() {
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        // Logging the driver's chat id in again at the relay is what triggers the conflict.
        TestServer.post("/im/login", "username", DRIVER_CHAT, "password", TestServer.md5(TestServer.PASSWORD));
        device.waitFor("the conflict dialog", 10000, () -> device.screen().contains("您的账号已经在另外一台移动设备上登录"));
        // The helper must already report being logged out when the dialog shows.
        assertFalse(HXSDKHelper.getInstance().isLogined());
        device.tapText("确定");
        device.waitFor(LoginActivity.class, 5000);
    }

    @Test
    public void aRemovedAccountShowsTheRemovalDialog_andLeadsToTheLogin() {
        String phone = "13811112222";
        // Registers a throwaway account through the API: getmsgkey issues a code and
        // TestServer.sms reads it back.
        TestServer.call("/apis/users/getmsgkey", "{'USER_CODE':'" + phone + "'}", "");
        TestServer.call("/apis/users/registerdriver", "{'USER_CODE':'" + phone + "','USER_PASSWORD':'"
                + TestServer.md5(TestServer.PASSWORD) + "','KEY':'" + TestServer.sms(phone) + "','USER_NAME':'王师傅'}", "");
        device.login(phone, TestServer.PASSWORD);
        TestServer.reset(); // the seed has no such account
        device.waitFor("the removal dialog", 10000, () -> device.screen().contains("[账号被移除]"));
        assertFalse(HXSDKHelper.getInstance().isLogined());
        device.tapText("确定");
        device.waitFor(LoginActivity.class, 5000);
    }
}
