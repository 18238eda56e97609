/*
 * Robolectric tests of a new driver's profile review. Setup starts a fresh server and registers a
 * driver through the API with an SMS key. It then fills in the plate and model using the VERIFYKEY
 * from that reply, logs the driver in, and expects starting work to be refused while the review is
 * pending. Each test posts a review, opens the notification it brings, and follows where the app
 * goes on a pass or a refusal. Cleanup logs out of the chat SDK and closes its database.
 */
package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.garvito.www.hx.helper.DbOpenHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The back office's review of a new driver's profile reaches the driver as a notification. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    private static final String PHONE = "13812340000";
    private final Device device = new Device();
    /**
     * Read through its shadow to count and fetch the posted notifications.
     */
    private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void driverUnderReview() {
        TestServer.fresh();
        TestServer.call("/apis/users/getmsgkey", "{'USER_CODE':'" + PHONE + "'}", "");
        JsonObject session = TestServer.call("/apis/users/registerdriver", "{'USER_CODE':'" + PHONE + "','USER_PASSWORD':'"
                + TestServer.md5(TestServer.PASSWORD) + "','KEY':'" + TestServer.sms(PHONE) + "','USER_NAME':'赵师傅'}", "");
        // The registration reply's Data is itself a JSON string, so it is parsed a second time;
        // its VERIFYKEY is the session for the next call.
        String key = JsonParser.parseString(session.get("Data").getAsString()).getAsJsonObject().get("VERIFYKEY").getAsString();
        TestServer.call("/apis/users/updatedriverinfo", "{'PLATE_NUMBER':'粤B10000','CAR_MODEL':'平板'}", key);
        device.login(PHONE, TestServer.PASSWORD);
        device.tap(R.id.tv_start_work);
        assertEquals("信息审核中,请耐心的等待", device.toast());
    }

    @After
    public void logout() {
        device.close();
        EMChatManager.getInstance().logout();
        DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
    }

    /** Sends the review from the back office and opens the notification it brings. */
    private String review(String... form) {
        TestServer.post("/_office/review", form);
        // Only the first notification is read below, so exactly one review notification is
        // expected.
        device.waitFor("the review notification", 15000, () -> shadowOf(notifications).size() > 0);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        // The intent saved in the content PendingIntent is opened directly, as a tap on the
        // notification would open it.
        device.open(shadowOf(n.contentIntent).getSavedIntent());
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void aPassedReviewOpensTheMainScreen_andWorkStartsWithoutANewLogin() {
        assertEquals("您的资料已审核通过，可以开始工作了", review("driver", PHONE, "pass", "true"));
        device.waitFor(MainActivity.class, 5000);
        device.tap(R.id.tv_start_work);
        // The timer must reach 00:00:02, so work really started with the session the app already
        // had.
        device.waitFor("the work timer", 5000,
                () -> "00:00:02".equals(((TextView) device.find(R.id.tv_time)).getText().toString()));
    }

    @Test
    public void aRefusedReviewOpensTheProfileCompletion() {
        assertEquals("您的资料审核未通过：车牌照片不清晰，请重新完善资料",
                review("driver", PHONE, "pass", "false", "reason", "车牌照片不清晰"));
        device.waitFor(DriverInfoCompleteActivity.class, 5000);
        // Going back and starting work again reopens the profile completion, so the refusal stays
        // in force after its screen is left.
        device.back();
        device.waitFor(MainActivity.class, 3000);
        device.tap(R.id.tv_start_work);
        device.waitFor(DriverInfoCompleteActivity.class, 3000);
    }
}
