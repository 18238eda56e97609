/*
 * Calls the TestServer's HTTP API directly, without the app, to pin protocol rules. These are the
 * response envelope (Result, MSG_CODE, and Data as a JSON string), a session key going stale after
 * a newer login, and a REC counter that must match before an order action applies. The server
 * starts once per class and is reset before each test.
 */
package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The replacement backend speaks the app's protocol (protocol.md sections 3, 4, 7 and 10). */
public class BackendProtocolTest {

    @BeforeClass
    public static void startServer() {
        TestServer.ensureRunning();
    }

    @Before
    public void resetServer() {
        TestServer.reset();
    }

    /**
     * Logs in the seed driver with the MD5 of the password. Data is a string holding JSON, so it
     * is parsed a second time. The returned VERIFYKEY is the session key passed to later calls.
     */
    private static String login() {
        JsonObject env = TestServer.call("/apis/users/login",
                "{'USER_CODE':'13800000000','USER_PASSWORD':'" + TestServer.md5("abc123") + "'}", "");
        assertTrue(env.get("Result").getAsBoolean());
        assertEquals("OK", env.get("MSG_CODE").getAsString());
        assertTrue(env.get("Data").getAsJsonPrimitive().isString());
        JsonObject data = JsonParser.parseString(env.get("Data").getAsString()).getAsJsonObject();
        assertTrue(data.get("DATETIME").getAsString().matches("/Date\\(\\d+\\)/"));
        return data.get("VERIFYKEY").getAsString();
    }

    @Test
    public void aNewLoginMakesTheOlderSessionKeyStale() {
        // Two logins of the same account: only the newer key may still work.
        String older = login();
        String newer = login();

        JsonObject stale = TestServer.call("/apis/users/getdriverinfo", "{}", older);
        assertFalse(stale.get("Result").getAsBoolean());
        assertEquals("U_NOT_LOGIN", stale.get("MSG_CODE").getAsString());

        JsonObject fresh = TestServer.call("/apis/users/getdriverinfo", "{}", newer);
        assertEquals("OK", fresh.get("MSG_CODE").getAsString());
        assertEquals("粤A12345", JsonParser.parseString(fresh.get("Data").getAsString())
                .getAsJsonObject().get("PLATE_NUMBER").getAsString());
    }

    @Test
    public void anOrderActionWithAnOldRecIsRefusedAndChangesNothing() {
        String key = login();
        // In Java "\\'" puts \' into the JSON text, which the server must read back as a plain
        // quote, as the REASON assertion below checks; %d takes the REC of each call.
        String apply = "{'ORDER_CODE':'HY1004','USER_TYPE':'DRIVER','REASON':'车坏了\\'修不好\\'','REC':%d}";

        // REC 1 is behind the order's counter, so the call is refused with REC_INVALID and the
        // status stays "3".
        JsonObject refused = TestServer.call("/apis/order/applycancelorder", String.format(apply, 1), key);
        assertFalse(refused.get("Result").getAsBoolean());
        assertEquals("REC_INVALID", refused.get("MSG_CODE").getAsString());
        assertEquals("3", order("HY1004").get("ORDER_STATUS").getAsString());

        // REC 2 matches: the status moves to "11" and REC goes up by one to 3.
        JsonObject done = TestServer.call("/apis/order/applycancelorder", String.format(apply, 2), key);
        JsonObject moved = JsonParser.parseString(done.get("Data").getAsString()).getAsJsonObject();
        assertEquals("11", moved.get("ORDER_STATUS").getAsString());
        assertEquals(3, moved.get("REC").getAsInt());
        assertEquals("车坏了'修不好'", order("HY1004").get("REASON").getAsString());
    }

    /**
     * Looks up an order by ORDER_NO in the server state and throws AssertionError, so a missing
     * order fails with its number.
     */
    private static JsonObject order(String no) {
        for (JsonElement e : TestServer.state().getAsJsonArray("orders")) {
            if (no.equals(e.getAsJsonObject().get("ORDER_NO").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no order " + no);
    }
}
