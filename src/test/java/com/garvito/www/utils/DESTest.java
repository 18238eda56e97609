package com.garvito.www.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class DESTest {

    /** Account, password and user code are kept encrypted with these keys and read back. */
    @Test
    public void roundTripWithTheKeysTheCodeUses() {
        String[] keys = { "garvito", "USER_CODE_DES_KEY" };
        for (String key : keys) {
            for (String plain : new String[] { "13800000000", "abc123", "密码abc" }) {
                String cipher = DES.encoderByDES(plain, key);
                assertNotEquals(plain, cipher);
                assertEquals(key, plain, DES.decoderByDES(cipher, key));
            }
        }
    }

    /** Before any login the stored value is absent; a wrong key or foreign text never throws. */
    @Test
    public void emptyNullOrWrongKeyGiveEmptyText() {
        assertEquals("", DES.encoderByDES(null, "garvito"));
        assertEquals("", DES.encoderByDES("", "garvito"));
        assertEquals("", DES.decoderByDES(null, "USER_CODE_DES_KEY"));
        assertEquals("", DES.decoderByDES("", "garvito"));
        assertEquals("", DES.decoderByDES(DES.encoderByDES("13800000000", "garvito"), "USER_CODE_DES_KEY"));
        assertEquals("", DES.decoderByDES("13800000000", "garvito"));
    }
}
