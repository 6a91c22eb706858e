/*
 * Checks ParameterTools.getSign by opening its output the way the server does and comparing it
 * with the expected joined text. It also checks that mismatched or empty field arrays give null
 * instead of a sign.
 */
package com.rensavel.vip.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rensavel.vip.urltools.ParameterTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SignTest {
	/** Opens a sign as the server does: Base64 of the hex of AES/CBC/NoPadding with the key and iv MCrypt shares with it. */
	static String open(String sign) throws Exception {
		// Peels the layers in reverse: MIME Base64 gives hex text, the hex gives cipher bytes, and
		// AES then decrypts those bytes.
		byte[] enc = HexFormat.of().parseHex(new String(Base64.getMimeDecoder().decode(sign), UTF_8));
		// With NoPadding the plain text must fill whole 16-byte blocks, so getSign pads with
		// spaces, which the test strips.
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("rensavelvip-k16b".getBytes(UTF_8), "AES"),
				new IvParameterSpec("rensavelvip-iv16".getBytes(UTF_8)));
		return new String(c.doFinal(enc), UTF_8);
	}

	@Test
	public void theSignOpensToTheJoinedFieldsPaddedWithSpaces() throws Exception {
		// Fields are joined as name=value with &, in the order given, and a tmp field of twelve
		// zeros comes last.
		String plain = "kahao=10000001&key=咖啡&tmp=000000000000";
		String opened = open(ParameterTools.getSign(new String[] { "kahao", "key" }, new String[] { "10000001", "咖啡" }));
		// Only trailing spaces are removed, which is the block padding.
		assertEquals(plain, opened.replaceAll(" +$", ""));
	}

	@Test
	public void mismatchedOrEmptyFieldsGiveNoSign() {
		assertNull(ParameterTools.getSign(new String[] { "kahao", "key" }, new String[] { "10000001" }));
		assertNull(ParameterTools.getSign(new String[0], new String[0]));
	}
}
