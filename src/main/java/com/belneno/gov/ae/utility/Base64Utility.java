/*
 * Converts between byte arrays and single-line Base64 text. Null or empty input encodes to an
 * empty string, and null or malformed text decodes to null.
 */
package com.belneno.gov.ae.utility;

import android.util.Base64;

public class Base64Utility {
	public static String encodeToBase64(byte[] inputByteArray) {
		String base64EncodedStr = "";
		if (inputByteArray != null && inputByteArray.length != 0)
			base64EncodedStr = Base64.encodeToString(inputByteArray, Base64.NO_WRAP).trim();
		return base64EncodedStr;
	}

	public static byte[] decodeFromBase64(String base64EncodedStr) {
		byte[] unEncodedArray = null;
		try {
			if(base64EncodedStr!=null){
				unEncodedArray = Base64.decode(base64EncodedStr, Base64.DEFAULT);
			}
		} catch (IllegalArgumentException e) {

		}
		return unEncodedArray;
	}
}
