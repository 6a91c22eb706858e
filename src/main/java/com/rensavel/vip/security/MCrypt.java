package com.rensavel.vip.security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the request sign (see ParameterTools). The server decrypts it with the same key and iv.
 * The plain text is padded with spaces to a whole number of 16-byte blocks.
 */
public class MCrypt {
	private static final String IV = "rensavelvip-iv16";
	private static final String KEY = "rensavelvip-k16b";

	private final IvParameterSpec ivspec = new IvParameterSpec(IV.getBytes());
	private final SecretKeySpec keyspec = new SecretKeySpec(KEY.getBytes(), "AES");

	public byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(padString(text).getBytes("UTF-8"));
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder str = new StringBuilder();
		for (byte b : data) {
			str.append(String.format("%02x", b & 0xff));
		}
		return str.toString();
	}

	private static String padString(String source) throws Exception {
		StringBuilder padded = new StringBuilder(source);
		int length = source.getBytes("UTF-8").length;
		while (length % 16 != 0) {
			padded.append(' ');
			length++;
		}
		return padded.toString();
	}
}
