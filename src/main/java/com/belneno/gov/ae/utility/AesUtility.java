/*
 * Encrypts and decrypts with AES in CBC mode and PKCS7 padding under one key fixed at
 * construction. The two encrypt methods initialise the shared Cipher field with a new random IV,
 * and decrypt and decryptData read that IV back, so they work only after an encryption on the same
 * instance. encrypt1 and decrypt1 take the IV from the caller and use their own Cipher. The
 * byte-array encrypt and decrypt throw on failure, while the others print the stack trace and
 * return null.
 */
package com.belneno.gov.ae.utility;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtility {
    private SecretKeySpec skeySpec;
    private Cipher cipher;
    /**
     * Maps a 4-bit value, 0 to 15, to its upper-case hex digit.
     */
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    String mode = "AES/CBC/PKCS7Padding";

    public AesUtility(Context context, byte[] thedigest) throws Exception {
    	// The key length selects AES-128, 192 or 256 (16, 24 or 32 bytes); other lengths are
    	// rejected when the cipher is initialised, not here.
    	skeySpec = new SecretKeySpec(thedigest, "AES");
    	Logger.i("AESKEY","thedigest:"+thedigest.length +":"+ thedigest.length);
        cipher = Cipher.getInstance(mode);
    }

    // The cipher picks a random IV, which decrypt and decryptData then read back from it
    public byte[] encrypt(byte[] plaintext) throws Exception {
        // With no IV given, the provider generates a random one for CBC encryption.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(plaintext);
        Logger.i("AESKEY","AESENCRYPTED:"+encrypted.length+":"+ bytesToHex(encrypted));
        return encrypted;
    }

    // Decrypts with the IV of this instance's last encryption
    public byte[] decryptData(byte[] data) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(cipher.getIV());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // The first argument is not used; a random IV is generated instead
    public byte[] encrypt(String ivStr, String clearText) {
        try {
            // AES blocks are 16 bytes, so a 16-byte random IV is made.
            byte[] ivBytes = new byte[cipher.getBlockSize()];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(ivBytes);
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            return cipher.doFinal(clearText.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] decrypt(byte[] ciphertext) throws Exception {
        // Unlike decryptData this throws, and re-initialising with the same IV keeps that IV in
        // the cipher for the next call.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(cipher.getIV()));

        byte[] decrypted = cipher.doFinal(ciphertext);

        return decrypted;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // For byte 0xAB, v is 171: 171 >>> 4 = 10 gives 'A' and 171 & 0x0F = 11 gives 'B', so
            // each byte yields two characters.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    
    public byte[] encrypt1(byte[] ivBytes, String clearText) {
        try {
        	String key = "";
            int lengthKey = ivBytes.length;
            for (int i = 0; i < lengthKey; i++) { 
				key += String.format("%02X", (ivBytes[i] & 0xFF));
            }
        	Log.d("AESKEY", "KEY : "+key);
            // ivBytes must be 16 bytes for CBC; any other length makes init fail and the method
            // return null.
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        	byte[] b = ivSpec.getIV();
        	 int len = b.length;
             String FINALKEYarray="";
             for (int i = 0; i < len; i++) { 
 				FINALKEYarray += String.format("%02X", (b[i] & 0xFF));
             }
             Log.v("AESKEY", "KEY IV ARRAY : "+FINALKEYarray);
            // A local Cipher that hides the field, so the IV held for decrypt is not replaced.
            Cipher cipher = Cipher.getInstance(mode);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec,ivSpec);

            byte[] encrypted = cipher.doFinal(clearText.getBytes());
            int length = encrypted.length;
            String encryptedKEY="";
            for (int i = 0; i < length; i++) { 
				encryptedKEY += String.format("%02X", (encrypted[i] & 0xFF));
            }
            Log.i("AESKEY", "KEY ENCRYPTED: "+encryptedKEY+" : "+Base64Utility.encodeToBase64(encrypted));
            
            return encrypted;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Needs the same key and IV used for encrypt1; any failure, such as bad padding, returns null.
     */
    public byte[] decrypt1(byte[] ivBytes, byte[] encryptedBytes) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            
            Cipher cipher = Cipher.getInstance(mode);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec,ivSpec);

            byte[] encrypted = cipher.doFinal(encryptedBytes);
            
            return encrypted;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
