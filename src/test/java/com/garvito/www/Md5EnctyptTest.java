package com.garvito.www;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5EnctyptTest {

    /** Passwords and the VerifyCode hash: 32 lower-case hex digits of MD5. */
    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Enctypt.Md5("abc"));
        assertEquals("e99a18c428cb38d5f260853678922e03", Md5Enctypt.Md5("abc123"));
        assertEquals("61cd4480f7f5ad5dda99797a99400ea0", Md5Enctypt.Md5("170000001"));
    }
}
