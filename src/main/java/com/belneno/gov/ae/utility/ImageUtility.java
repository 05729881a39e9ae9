package com.belneno.gov.ae.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image files under external storage, Base64 encoding, scaling and EXIF rotation.
 */
public class ImageUtility {

    static final String TAG = "ImageUtility";

    /**
     * Report images are copied here; the camera folder is emptied each time the report screen
     * opens.
     */
    public static final String IMAGES_FOLDER = "/.HSE_APP/IMAGES/";

    /**
     * Longest side, in pixels, of a bitmap shown on screen.
     */
    static final int MAX_DISPLAY_SIZE = 1024;

    public static String getFolderPath(String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static File getNewFile(String folder, String name) {
        return new File(getFolderPath(folder), name + ".jpg");
    }

    public static File getNewFile(String name) {
        return getNewFile(IMAGES_FOLDER, name);
    }

    public static void copyFile(File source, File destination) throws IOException {
        FileUtils.copyFile(source, destination);
    }

    /**
     * The file's bytes as Base64, compressed by ImageCompressionUtility when the image is large.
     * Null when the file cannot be read.
     */
    public static String getBase64DataFromPath(String path) {
        try {
            return ImageCompressionUtility.compressImage(FileUtils.readFileToByteArray(new File(path)));
        } catch (Exception e) {
            Logger.e(TAG, "Could not read " + path + ": " + e);
            return null;
        }
    }

    /**
     * Scaled down to MAX_DISPLAY_SIZE and turned upright by the file's EXIF orientation.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, String path) {
        if (bitmap == null)
            return null;
        return rotateImageIfRequired(getCompressedBitmap(bitmap, MAX_DISPLAY_SIZE, MAX_DISPLAY_SIZE), path);
    }

    /**
     * Scales the bitmap to fit maxWidth by maxHeight, keeping its aspect ratio; a smaller bitmap is
     * returned as it is.
     */
    public static Bitmap getCompressedBitmap(Bitmap bitmap, float maxWidth, float maxHeight) {
        float ratio = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        if (ratio >= 1)
            return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    public static Bitmap rotateImageIfRequired(Bitmap bitmap, String path) {
        if (bitmap == null || path == null)
            return bitmap;
        int degrees;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * True when the content at uri is larger than maxSize bytes, or cannot be read.
     */
    public static boolean isImageSizeExceeded(Context context, Uri uri, int maxSize) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null || IOUtils.skip(in, maxSize + 1L) > maxSize;
        } catch (IOException e) {
            return true;
        }
    }

    public static String convertToBase64(Context context, Bitmap bitmap, Uri uri) {
        if (bitmap == null)
            return null;
        bitmap = rotateImageIfRequired(bitmap, ImageFilePath.getPath(context, uri));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64Utility.encodeToBase64(stream.toByteArray());
    }
}
