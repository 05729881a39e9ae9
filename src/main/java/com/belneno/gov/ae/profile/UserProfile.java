/*
 * Holds the user profile that Gson builds from the server's "data" object, where "image" maps to
 * profilePic and "lastreportsubmitted" to lastReportSubmitted. It also converts the dynamic field
 * list to and from a JSON string for storage. Its setProfilePic overloads load the stored picture
 * into an ImageView. The path-based overload reads base64 text from the file at profilePicPath on
 * a new thread, decodes it to bytes, and passes them to the byte overload. That overload decodes
 * and scales the image on the UI thread and falls back to R.mipmap.ic_profile.
 */
package com.belneno.gov.ae.profile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.utility.Base64Utility;
import com.belneno.gov.ae.utility.ImageUtility;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserProfile implements Cloneable {
    public String hseId;
    public String fullname;
    public String registrationExpDate;
    @SerializedName("lastreportsubmitted")
    public String lastReportSubmitted;
    public List<DynamicFields> dynamicFields;
    @SerializedName("image")
    public String profilePic;
    public String profilePicPath;
    public Uri mSelectedUri;

    public UserProfile() {
    }

    /**
     * Returns "" for a null or empty list; dynamicValuesStringToArray turns that back into an
     * empty list.
     */
    public String getDynamicFeildsAsString() {
        String res = "";
        if(dynamicFields != null && dynamicFields.size()>0){
            // A TypeToken is needed because the list's element type is erased at runtime and Gson
            // could not otherwise build DynamicFields entries.
            Type listType = new TypeToken<List<DynamicFields>>() {}.getType();
            res = new Gson().toJson(dynamicFields, listType);
        }
        return res;
    }

    class DynamicFields implements Cloneable{
        public String fieldLabel;
        public String fieldValue;

        public DynamicFields() {
        }

        @Override
        protected DynamicFields clone() throws CloneNotSupportedException {
            return (DynamicFields) super.clone();
        }
    }

    /**
     * Object.clone is shallow, so the copy shares the same dynamicFields list, its DynamicFields
     * entries and mSelectedUri.
     */
    protected UserProfile clone() throws CloneNotSupportedException {
        return (UserProfile) super.clone();
    }

    public List<DynamicFields> dynamicValuesStringToArray(String dynamicValues) {
        if(TextUtils.isEmpty(dynamicValues)){
            return new ArrayList<>();
        }

        Type listType = new TypeToken<List<DynamicFields>>() {
        }.getType();
        return new Gson().fromJson(dynamicValues, listType);

    }

    public void setProfilePic(final Activity mActivity, final ImageView iv_profilePic) {
        // A null path returns without touching the view, so it keeps its current image.
        if(profilePicPath == null){
            return;
        }
        final String path = profilePicPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The text read has a '\n' after each line, and is "" when the file cannot be
                // read.
                String profilePicPathStr = readProfilePicFromFile(path);
                byte[] byteImage = Base64Utility.decodeFromBase64(profilePicPathStr);
                setProfilePic(mActivity, iv_profilePic, byteImage);
            }
        }).start();
    }

    public void setProfilePic(final Activity activity, final ImageView iv_profilePic, final byte[] bitmapData) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from decoding or scaling shows the default icon instead of an
                // image.
                if (bitmapData != null) {
                    try {
                        Bitmap bitmap = byteArrayToBitmap(bitmapData);
                        bitmap = ImageUtility.getCompressedBitmap(bitmap, 256f, 256f);
                        iv_profilePic.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        iv_profilePic.setImageResource(R.mipmap.ic_profile);
                    }
                } else {
                    iv_profilePic.setImageResource(R.mipmap.ic_profile);
                }
            }
        });
    }

    public void setProfilePic(final Activity activity, final ImageView iv_profilePic, final Bitmap bitmapData) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmapData != null) {
                    try {
                        // Scales the given bitmap with the same 256 by 256 arguments as the byte
                        // overload, so both paths display alike.
                        Bitmap bitmap = ImageUtility.getCompressedBitmap(bitmapData, 256f, 256f);
                        iv_profilePic.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        iv_profilePic.setImageResource(R.mipmap.ic_profile);
                    }
                } else {
                    iv_profilePic.setImageResource(R.mipmap.ic_profile);
                }
            }
        });
    }

    private String readProfilePicFromFile(String profilePicPath) {

        StringBuilder text = new StringBuilder();

        try {
            File file = new File(profilePicPath);
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                Log.i("Test", "text : " + text + " : end");
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text.toString();
    }

    public Bitmap byteArrayToBitmap(byte[] byteArray) {
        // BitmapFactory.decodeStream returns null for data it cannot decode instead of throwing.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(byteArray));
    }
}
