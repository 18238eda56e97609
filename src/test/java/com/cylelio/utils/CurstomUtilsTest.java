/*
 * Pins the behaviour of the shared CurstomUtils instance. It covers how forNumber rounds and trims
 * amounts, the phone and password format checks, and parsing of server dates written as
 * /Date(ms)/.
 */
package com.cylelio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.TimeZone;

public class CurstomUtilsTest {
    private final CurstomUtils u = CurstomUtils.getInstance();

    /** Amounts are sent as forNumber gives them; "" and "0" are what the forms refuse. */
    @Test
    public void forNumberRoundsAndAnswersEmptyOrZero() {
        assertEquals("12.35", u.forNumber("12.345", 2));
        // The double nearest 1.005 lies just below it, so half-up rounding of the exact binary
        // value would give 1.00; this expects 1.01.
        assertEquals("1.01", u.forNumber(1.005, 2));
        // Trailing zeros are dropped, and surrounding blanks are trimmed before parsing.
        assertEquals("3.1", u.forNumber("3.10", 2));
        assertEquals("100", u.forNumber(" 100.00 ", 2));
        // A computed percentage comes out as a whole number, without stray decimals.
        assertEquals("90", u.forNumber(45.0 / 50 * 100, 2));
        // Anything that rounds to zero, negative zero included, gives "0" and never "-0".
        assertEquals("0", u.forNumber("0.004", 2));
        assertEquals("0", u.forNumber("-0.00", 2));
        assertEquals("0", u.forNumber(0.0, 2));
        // Empty, non-numeric, null and NaN input all give "", never an exception.
        assertEquals("", u.forNumber("", 2));
        assertEquals("", u.forNumber("abc", 2));
        assertEquals("", u.forNumber(".", 2));
        assertEquals("", u.forNumber((String) null, 2));
        assertEquals("", u.forNumber(Double.NaN, 2));
        // bill rows: always two decimals
        assertEquals("100.00", u.forNumber(100.0, 2, 2));
        assertEquals("12.35", u.forNumber(12.345, 2, 2));
        assertEquals("0.00", u.forNumber(0.0, 2, 2));
    }

    @Test
    public void phoneAndPasswordRulesOfRegisterAndForgotPassword() {
        // Exactly 11 digits with an accepted prefix: the 12 prefix and the 10- and 12-digit
        // numbers are refused.
        assertTrue(u.isMobileNO("13800000000"));
        assertTrue(u.isMobileNO("19912345678"));
        assertFalse(u.isMobileNO("12800000000"));
        assertFalse(u.isMobileNO("1380000000"));
        assertFalse(u.isMobileNO("138000000001"));
        assertFalse(u.isMobileNO(""));

        // From 6 to 16 characters, with both letters and digits required, and no blanks.
        assertTrue(u.Sixto16WordAndDig("abc123"));
        assertTrue(u.Sixto16WordAndDig("1234567890abcdef"));
        assertFalse(u.Sixto16WordAndDig("ab123"));
        assertFalse(u.Sixto16WordAndDig("1234567890abcdefg"));
        assertFalse(u.Sixto16WordAndDig("123456"));
        assertFalse(u.Sixto16WordAndDig("abcdef"));
        assertFalse(u.Sixto16WordAndDig("abc 123"));
        assertFalse(u.Sixto16WordAndDig(""));
    }

    /** Server dates are "/Date(ms)/", shown in the device time zone. */
    @Test
    public void serverDates() {
        TimeZone old = TimeZone.getDefault();
        // A fixed default zone makes the formatted strings stable; finally restores the old zone
        // for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // The millisecond value inside the wrapper comes back unchanged.
            assertEquals(1700000000000L, u.getServerTime("/Date(1700000000000)/"));
            assertEquals("2023-11-15", u.formateData("/Date(1700000000000)/"));
            assertEquals("2023-11-15 06:13:20", u.formateDataDetail("/Date(1700000000000)/"));
            assertEquals(1700000000000L, u.getDataDetail("/Date(1700000000000)/").getTime());
        } finally {
            TimeZone.setDefault(old);
        }
    }
}
