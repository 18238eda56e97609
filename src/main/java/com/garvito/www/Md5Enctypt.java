/*
 * Hashes the UTF-8 bytes with MessageDigest and hex-encodes each byte as two characters. Both
 * checked exceptions are wrapped in IllegalStateException.
 */
package com.garvito.www;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text's UTF-8 bytes as 32 lower-case hex digits.
 */
public class Md5Enctypt {

	public static String Md5(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(plainText.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Writes the high nibble, then the low one, each masked with 0xf so negative bytes
				// work. Byte -1 gives "ff" and 0x0A gives "0a"; keeping the leading zero makes the
				// result always 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
