/*
 * Base64-encodes an image, re-compressing it as JPEG when its decoded bitmap is too large. Small
 * images keep their original bytes, and large ones are re-encoded at falling quality until the
 * output fits.
 */
package com.belneno.gov.ae.utility;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressionUtility {

	/**
	 * 3 × 1024 × 1024 bytes, that is 3 MiB.
	 */
	static final int MAX_IMAGE_SIZE = 3145728;

	public static String compressImage(byte[] imageBytes) throws Exception {
		Bitmap bitmap;

		if(imageBytes==null)
			return null;

		if(imageBytes.length <= 0)
			return null;

		bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		int currentSize = sizeOf(bitmap);
		// This first check uses the decoded bitmap's memory size, 4 bytes per pixel for the
		// default ARGB_8888, so a 1000×1000 image at 4,000,000 bytes is re-compressed.
		if(currentSize < MAX_IMAGE_SIZE){
			return Base64Utility.encodeToBase64(imageBytes);
		}

		int compressVal=50;
		ByteArrayOutputStream compressedStream = new ByteArrayOutputStream();
		byte[] byteArray=imageBytes;
		// Qualities tried are 45, 40 and so on down to 5, at most nine passes. Later checks use
		// the JPEG byte count, and the last output is kept even if it is still too large.
		while (currentSize >= MAX_IMAGE_SIZE && compressVal > 5) {
			try {
				compressedStream.flush();
				compressedStream.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}

			compressVal -= 5;
			bitmap.compress(Bitmap.CompressFormat.JPEG, compressVal, compressedStream);
			byteArray = compressedStream.toByteArray();

			currentSize = byteArray.length;

		}

		return Base64Utility.encodeToBase64(byteArray);
	}


	private static void saveCompressedImage(byte[] byteArray) {
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/HSE_OFFICER_APP");    
		myDir.mkdirs();
		String fname = "1"+".png";
		File file = new File (myDir, fname);
		if (file.exists ()) file.delete (); 
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(byteArray);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private static int sizeOf(Bitmap data) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return data.getRowBytes() * data.getHeight();
		} else {
			return data.getByteCount();
		}
	}
}
