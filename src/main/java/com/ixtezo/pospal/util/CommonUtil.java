/*
 * Small static helpers: the MD5 hex of a string, unboxing of a Byte array, a null-safe emptiness
 * check, and the drawable for a pay channel type.
 */
package com.ixtezo.pospal.util;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.CommonConstant;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

public class CommonUtil {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, as the gateway's sign expects.
	 */
	public static String md5Encrypt(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255 and %02x pads it to two digits, so -1
				// gives "ff" and 10 gives "0a". The 16 digest bytes make 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must support both MD5 and UTF-8, so these exceptions are rethrown
			// unchecked instead of being declared.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] toPrimitive(Byte[] array) {
		byte[] result = new byte[array.length];
		for (int i = 0; i < array.length; i++) {
			// Unboxing a null element throws NullPointerException.
			result[i] = array[i];
		}
		return result;
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}

	/**
	 * Icon of a pay channel for the channel picker, or -1 for a channel shown without one.
	 */
	public static int getIconByChannelType(int channelType) {
		switch (channelType) {
			case CommonConstant.CHANNEL_TYPE_ALI:
				return R.drawable.ic_channel_alipay;
			case CommonConstant.CHANNEL_TYPE_WEIXIN:
				return R.drawable.ic_channel_wechat;
			case CommonConstant.CHANNEL_TYPE_CMB:
				return R.drawable.ic_channel_cmb;
			default:
				return -1;
		}
	}
}
