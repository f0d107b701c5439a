/*
 * Static helpers that turn name/value pairs into an encoded query string or a null-free form copy,
 * and that hash strings to lowercase hex MD5. The hash also names files in the picture cache. Both
 * parameter builders map null values to empty strings: the GET builder does it through urlEncode,
 * the POST builder directly.
 */
package com.lansanix.utils;

import com.lansanix.core.domain.NameValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GeneralUtils {

	/**
	 * Builds the query string, "?k=v&k2=v2", with names and values URL-encoded as UTF-8. A null
	 * value is sent as empty. An empty list gives "".
	 */
	public static String buildHttpGetParams(List<? extends NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : params) {
			// The builder is empty only before the first pair, so the first separator is '?' and
			// every later one is '&'. For pairs a=1 and b=null the result is "?a=1&b=".
			sb.append(sb.length() == 0 ? "?" : "&");
			sb.append(urlEncode(pair.getName())).append("=").append(urlEncode(pair.getValue()));
		}
		return sb.toString();
	}

	/**
	 * Returns a copy of the form's pairs in the same order, with null values replaced by "".
	 */
	public static List<NameValuePair> buildHttpPostParams(List<NameValuePair> params) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (NameValuePair pair : params) {
			form.add(new NameValue(pair.getName(), pair.getValue() == null ? "" : pair.getValue()));
		}
		return form;
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes of s.
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing in 0x100 always gives a three-digit hex string, and dropping its first
				// digit leaves a zero-padded pair: byte 0x0a gives "10a" and then "0a". The 16
				// digest bytes give 32 characters.
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only after one of the catches ran, so callers such as getImageNameFromUrl get
		// null instead of a name.
		return null;
	}

	/**
	 * File name of an image in the picture cache: the MD5 of its url.
	 */
	public static String getImageNameFromUrl(String url) {
		return MD5(url);
	}

	private static String urlEncode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			return s;
		}
	}
}
