package com.garvito.www.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES text cipher for values kept in preferences. The 8 key bytes are the first 8 bytes of the
 * MD5 of the key text, so a key of any length works. Cipher text is Base64 without line breaks.
 * Null or empty input, and anything that fails (a wrong key, text that is not cipher text),
 * gives "".
 */
public class DES {

	public static String encoderByDES(String plainText, String key) {
		if (TextUtils.isEmpty(plainText)) {
			return "";
		}
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String decoderByDES(String cipherText, String key) {
		if (TextUtils.isEmpty(cipherText)) {
			return "";
		}
		try {
			byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
		return cipher;
	}
}
