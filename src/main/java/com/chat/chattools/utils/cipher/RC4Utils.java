/*
 * Runs RC4 over UTF-8 text. encry_RC4_string turns the output bytes into lowercase hex; decry_RC4
 * parses that hex back into bytes and runs the same routine, because XOR with the same keystream
 * undoes itself.
 */
package com.chat.chattools.utils.cipher;

import java.nio.charset.Charset;

/**
 * RC4加密/解密，密文为小写十六进制字符串
 */
public class RC4Utils {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * 加密：data的UTF-8字节经RC4后转十六进制；参数为null时返回null
	 */
	public static String encry_RC4_string(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		byte[] b = RC4(data.getBytes(UTF8), key);
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Worked example: (byte)0xAF is -81, >> 4 gives -6, and & 0x0f gives 10, which is 'a';
			// the low nibble 0xF gives 'f'.
			sb.append(Character.forDigit((b[i] >> 4) & 0x0f, 16));
			sb.append(Character.forDigit(b[i] & 0x0f, 16));
		}
		return sb.toString();
	}

	/**
	 * 解密：十六进制密文还原为字符串；参数为null时返回null
	 */
	public static String decry_RC4(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		// Integer division floors the length, so a trailing odd hex digit is dropped: "abc" yields
		// one byte.
		byte[] b = new byte[data.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(RC4(b, key), UTF8);
	}

	private static byte[] RC4(byte[] input, String key) {
		// An empty key makes i % k.length divide by zero and throw ArithmeticException.
		byte[] k = key.getBytes(UTF8);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		// 密钥调度
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		// 生成密钥流并异或
		byte[] out = new byte[input.length];
		int x = 0;
		int y = 0;
		for (int n = 0; n < input.length; n++) {
			x = (x + 1) & 0xff;
			y = (y + s[x]) & 0xff;
			int t = s[x];
			s[x] = s[y];
			s[y] = t;
			out[n] = (byte) (input[n] ^ s[(s[x] + s[y]) & 0xff]);
		}
		return out;
	}
}
