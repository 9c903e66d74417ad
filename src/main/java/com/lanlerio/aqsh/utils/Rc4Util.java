/*
 * RC4 stream cipher over strings: encryptToHex turns text into bytes with the default charset,
 * XORs them with the keystream for the key and writes lowercase hex, and decrypt parses that hex
 * and runs the same keystream again. Both directions use rc4Crypt, because XOR with an identical
 * keystream undoes itself.
 */
package com.lanlerio.aqsh.utils;

import android.util.Base64;

public class Rc4Util {
	public Rc4Util() {
	}

	/**
	 * Two hex characters per byte; an odd-length string drops its last character, so "abc" gives
	 * one byte.
	 */
	private static byte[] hexToBytes(String hexString) {
		byte[] result = new byte[hexString.length() / 2];
		byte[] hexBytes = hexString.getBytes();

		for (int i = 0; i < result.length; ++i) {
			result[i] = hexPairToByte(hexBytes[2 * i], hexBytes[2 * i + 1]);
		}

		return result;
	}

	/**
	 * Each character is parsed as one hex digit, the first shifted into the high nibble and the
	 * second XORed into the low one, so '3' and 'f' give 0x3f.
	 */
	private static byte hexPairToByte(byte b0, byte b1) {
		String str = null;
		str = "0x" + new String(new byte[]{b0});
		char ch = (char) Byte.decode(str).byteValue();
		ch = (char) (ch << 4);
		str = "0x" + new String(new byte[]{b1});
		ch = (char) (ch ^ (char) Byte.decode(str).byteValue());
		return (byte) ch;
	}

	private static String bytesToString(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length);

		for (int i = 0; i < bytes.length; ++i) {
			// Negative bytes widen to chars such as 0xFFFF; toHexString masks with & 255 to get
			// the original byte back.
			sb.append((char) bytes[i]);
		}

		return sb.toString();
	}

	// RC4 key scheduling; returns null for an empty key
	private static byte[] createKeyState(String key) {
		int keySchedule = 0;
		int swapByte = 0;
		byte[] cipher = null;
		byte[] state = null;
		state = new byte[256];

		for (int i = 0; i < 256; ++i) {
			state[i] = (byte) i;
		}

		cipher = key.getBytes();
		if (cipher != null && cipher.length != 0) {
			for (int i = 0; i < 256; ++i) {
				// + binds tighter than &, so this is (key byte + state byte + previous index) &
				// 255; the key index then wraps so short keys repeat.
				swapByte = (cipher[keySchedule] & 255) + (state[i] & 255)
						+ swapByte & 255;
				byte keyByte = state[i];
				state[i] = state[swapByte];
				state[swapByte] = keyByte;
				++keySchedule;
				keySchedule %= cipher.length;
			}

			return state;
		} else {
			return null;
		}
	}

	/**
	 * The key must be non-empty, since createKeyState returns null otherwise and the loop indexes
	 * that state; empty content returns an empty array without touching it.
	 */
	private static byte[] rc4Crypt(byte[] content, String key) {
		int i = 0;
		int j = 0;
		byte[] state = createKeyState(key);
		byte[] cipher = new byte[content.length];

		for (int k = 0; k < content.length; ++k) {
			// (i + 1) & 255 by the same precedence, keeping both indices within 0–255.
			i = i + 1 & 255;
			j = (state[i] & 255) + j & 255;
			byte keyByte = state[i];
			state[i] = state[j];
			state[j] = keyByte;
			int swapByte = (state[i] & 255) + (state[j] & 255) & 255;
			keyByte = state[swapByte];
			cipher[k] = (byte) (content[k] ^ keyByte);
		}

		return cipher;
	}

	private static String toHexString(String content) {
		String hexString = "";

		for (int i = 0; i < content.length(); ++i) {
			String hexSegment = Integer.toHexString(content.charAt(i) & 255);
			// Single-digit values are zero-padded so every byte takes exactly two characters.
			if (hexSegment.length() == 1) {
				hexSegment = "0" + hexSegment;
			}

			hexString = hexString + hexSegment;
		}

		return hexString;
	}

	public static byte[] base64Decode(String data) {
		byte[] decoded = Base64.decode(data, Base64.DEFAULT);
		return decoded;
	}

	/**
	 * Null content or key returns null; the decrypted bytes become a String in the default
	 * charset.
	 */
	public static String decrypt(String content, String key) {
		if (content != null && key != null) {
			byte[] encryptedBytes = hexToBytes(content);
			byte[] decryptedBytes = rc4Crypt(encryptedBytes, key);
			return new String(decryptedBytes);
		} else {
			return null;
		}
	}

	public static byte[] encryptBytes(String content, String key) {
		if (content != null && key != null) {
			byte[] contentBytes = content.getBytes();
			return rc4Crypt(contentBytes, key);
		} else {
			return null;
		}
	}

	public static String encryptToHex(String content, String key) {
		if (content != null && key != null) {
			byte[] encryptedBytes = encryptBytes(content, key);
			String cipher = bytesToString(encryptedBytes);
			return toHexString(cipher);
		} else {
			return null;
		}
	}
}
