package com.calsario.channel;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of stored and sent event values: the UTF-8 bytes XORed with a fixed key, then Base64.
 */
public class Php2EncryptOperate {
	private static final byte[] KEY = "calsario-channel".getBytes(StandardCharsets.UTF_8);

	public static String encryptStr(String plain) {
		return Base64.encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public static String deencryptByte(String cipher) {
		return new String(xor(Base64.decode(cipher, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	private static byte[] xor(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			data[i] ^= KEY[i % KEY.length];
		}
		return data;
	}
}
