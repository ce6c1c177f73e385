/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex digits.
 */
package com.chat.chattools.utils.cipher;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要（小写十六进制）
 */
public class MD5Util {
	public static String getMD5String(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(32);
			for (int i = 0; i < b.length; i++) {
				// The & 0x0f removes the sign bits that >> 4 copies in from a negative byte, so
				// each byte yields exactly two digits.
				sb.append(Character.forDigit((b[i] >> 4) & 0x0f, 16));
				sb.append(Character.forDigit(b[i] & 0x0f, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
