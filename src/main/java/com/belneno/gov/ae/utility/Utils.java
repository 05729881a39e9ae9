package com.belneno.gov.ae.utility;

import android.content.Context;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * Shared with the backend, which decrypts the password with the same key and IV.
     */
    private static final String PWD_KEY = "hse-officer-pwd";
    private static final byte[] PWD_IV = new byte[16];

    /**
     * The stored report date format, e.g. "05,Mar 2025 02:30:00 PM".
     */
    public static String convertTime(long timeInMs) {
        return new SimpleDateFormat("dd,MMM yyyy hh:mm:ss a").format(new Date(timeInMs));
    }

    /**
     * The password as the backend expects it: AES/CBC with the shared key, then Base64. Returns ""
     * when encryption fails.
     */
    public static String getEncryptedPwd(String pwd, Context context) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(PWD_KEY.getBytes("UTF-8"));
            return Base64Utility.encodeToBase64(new AesUtility(context, digest).encrypt1(PWD_IV, pwd));
        } catch (Exception e) {
            Logger.e("Utils", "Password encryption failed " + e);
            return "";
        }
    }
}
