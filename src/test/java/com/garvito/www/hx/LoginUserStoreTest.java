/*
 * Checks that a user parsed from the server's envelope is saved to table uers through UserDao. It
 * must be found again by user code or by its EM_UID username, and saving it again must replace the
 * row rather than add one. Both a null lookup code and a null name are checked.
 */
package com.garvito.www.hx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;

import com.cylelio.utils.JsonUtils;
import com.garvito.www.hx.helper.DbOpenHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The logged-in user: parsed from the server, kept in table uers, found again by the login phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginUserStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the same envelope the server sends, with single quotes swapped for double quotes in
     * the Data string.
     */
    private static User parse(String data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("Result", true);
        envelope.addProperty("MSG_CODE", "OK");
        envelope.addProperty("Data", data.replace('\'', '"'));
        return JsonUtils.analyzeObjectJson(envelope.toString(), User.class).getData();
    }

    @Before // the helper is a static singleton: one left open by an earlier test class holds that test's file
    @After
    public void closeDb() {
        // Closing before each test drops any database an earlier test class left open, and closing
        // after leaves none open for the next test.
        DbOpenHelper.getInstance(app).closeDB();
    }

    @Test
    public void savedUserIsFoundByUserCodeAndReplacedByUsername() {
        User user = parse("{'EM_UID':'driver13800000000','USER_CODE':'13800000000','USER_NAME':'张师傅',"
                + "'USER_LOGO':'/img/getimg?url=a1','MOBILEPHONE':'13800000000','IS_DRIVER':true,"
                + "'CHECK_STATUS':'3','OFFICE_NAME':'顺达车队','REC':2,'LONGITUDE':113.9,'LATITUDE':22.5}");
        assertEquals("driver13800000000", user.getUsername());
        assertTrue(user.isDriver());
        new UserDao(app).saveContact(user);

        User login = new UserDao(app).getContactByUserCode("13800000000");
        assertEquals("driver13800000000", login.getUsername());
        assertEquals("张师傅", login.getNick());
        assertEquals("/img/getimg?url=a1", login.getAvatar());
        assertEquals("13800000000", login.getMobilePhone());
        assertEquals("3", login.getCheckstatus());
        assertTrue(login.isDriver());
        assertTrue(login.hasComPletInfo());
        // getChatNick joins the nick and OFFICE_NAME in parentheses; the colour argument does not
        // appear in its text.
        assertEquals("张师傅(顺达车队)", login.getChatNick(0xffed5f22).toString());

        // UserEditActivity / DriverInfoCompleteActivity: change the stored user and save it again.
        login.setNick("李师傅");
        login.setCheckstatus("2");
        // Saving under the same username overwrites the row, so the table still holds one row.
        new UserDao(app).saveContact(login);
        User edited = new UserDao(app).getContact("driver13800000000");
        assertEquals("李师傅", edited.getNick());
        assertEquals("2", new UserDao(app).getContactByUserCode("13800000000").getCheckstatus());
        assertEquals(1, DatabaseUtils.queryNumEntries(DbOpenHelper.getInstance(app).getReadableDatabase(), "uers"));
    }

    @Test
    public void unknownOrLoggedOutUserIsNullAndMissingNickIsEmpty() {
        UserDao dao = new UserDao(app);
        assertNull(dao.getContactByUserCode("13900000000"));
        // A null user code, as after logout, gives null rather than failing.
        assertNull(dao.getContactByUserCode(null));

        User user = parse("{'EM_UID':'driver13700000000','USER_CODE':'13700000000','USER_NAME':null}");
        // A null USER_NAME becomes an empty nick, both in the parsed bean and after a save and
        // reload.
        assertEquals("", user.getNick());
        assertFalse(user.hasComPletInfo());
        dao.saveContact(user);
        assertEquals("", dao.getContactByUserCode("13700000000").getNick());
    }
}
