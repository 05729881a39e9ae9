/*
 * Loads, caches and uploads the user's profile. fetchProfileDetails first gives the listener the
 * profile cached in the content provider, then posts a "fetchProfileInfo" request. A 200 response
 * is parsed into a UserProfile, its image string is written to a text file, and the fields are
 * stored as the only row of the profile table. uploadProfilePic runs a background task that reads
 * the chosen image, rotates it, PNG-encodes it and base64-encodes it, then posts
 * "updateProfilePicture"; on success it stores the profile the same way. When a response reports
 * an expired token, the stored token is cleared, a new one is fetched, and the same request is
 * sent again.
 */
package com.belneno.gov.ae.profile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.belneno.gov.ae.BasePresenter;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.db.TableUserProfile;
import com.belneno.gov.ae.retrofit.RetrofitClient;
import com.belneno.gov.ae.retrofit.RetrofitManger;
import com.belneno.gov.ae.userManagement.LoginController;
import com.belneno.gov.ae.utility.Base64Utility;
import com.belneno.gov.ae.utility.ImageUtility;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.utility.MyNetworkUtility;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on mContext, mPref, TAG and the request and response helpers inherited from BasePresenter
 * rather than keeping state of its own.
 */
public class ProfilePresenterImpl extends BasePresenter implements ProfilePresenter {

    public ProfilePresenterImpl(Context mContext) {
        super(mContext);
    }

    @Override
    public void fetchProfileDetails(final View mListener) {
        if(mListener!=null)
            mListener.onProfileFetched(getUserProfile());

        if (!checkInternet()) {
            return;
        }

        JsonObject body = new JsonObject();
        JsonObject userData = new JsonObject();
        // The base helper supplies the credentials and the method name; this call sends an empty
        // "data" object.
        JsonObject paramsData = getUserNameAndPasswordAsJsonObject("fetchProfileInfo");

        try {
            paramsData.add("data", userData);
            body.add("params", paramsData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoginController loginController = new LoginController(mContext);
        // A new client is built for each request with whatever token LoginController holds at that
        // moment.
        RetrofitManger api = RetrofitClient.getClient(loginController.getSalceforceToken()).create(RetrofitManger.class);

        Call<JsonObject> call = api.callPostApi(body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject responseObj = getJsonObject(response);

                if(responseObj==null){
                    if(mListener!=null)
                        mListener.onProfileFetchFailed(-1, "Invalid Response");
                    return;
                }

                // Clearing the "token" preference before refetching keeps the retry from reusing
                // the expired token. The retry re-runs the whole method, so the listener gets the
                // cached profile and onProfileFetchStarted again. Returning here skips
                // onProfileFetchCompleted for this round.
                if (hasTokeExpired(responseObj)) {
                    mPref.setStringPrefValue("token", null);
                    fetchSalceForceToken(mListener, new Runnable() {
                        @Override
                        public void run() {
                            fetchProfileDetails(mListener);
                        }
                    });

                    return;
                }

                if(responseObj==null && mListener != null){
                    mListener.onProfileFetchFailed(-1, "Invalid Response");
                }

                // Only a numeric "code" of 200 counts as success; any other code reports the
                // server's "status" string when present.
                if (responseObj.has("code") && responseObj.get("code").getAsInt()==200) {

                    JsonObject respoObj = new JsonParser().parse(responseObj.toString()).getAsJsonObject();
                    if(respoObj!=null && respoObj.has("data")) {

                        JsonObject dataJsonObject = respoObj.getAsJsonObject("data");
                        JsonElement mJson = new JsonParser().parse(dataJsonObject.toString());

                        Gson gson = new Gson();
                        UserProfile profile = gson.fromJson(mJson, UserProfile.class);
                        // Inside saveDataToDb, profilePic is replaced by the path of the file
                        // holding the image text. After this line both profilePic and
                        // profilePicPath hold that path, not base64 data.
                        profile.profilePicPath = saveDataToDb(profile);

                        if (mListener != null) {
                            mListener.onProfileFetched(profile);
                        }
                    }else{
                        if(mListener != null){
                            mListener.onProfileFetchFailed(-1, "Invalid Response");
                        }
                    }


                } else {
                    if (mListener != null) {

                        if (responseObj.has("status"))
                            mListener.onProfileFetchFailed(-1, responseObj.get("status").getAsString());
                        else
                            mListener.onProfileFetchFailed(-1, "Invalid Response");
                    }
                }

                // Fires for every parsed response, whether success or failure. It does not fire
                // for a null response, an expired token or a transport failure.
                if (mListener != null)
                    mListener.onProfileFetchCompleted();


            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.e(TAG, t.toString());

                // Code 101 marks transport failures, as opposed to -1 for bad responses and 102
                // for no connectivity.
                if (mListener != null)
                    mListener.onProfileFetchFailed(101, "Something went wrong, please try again.");
            }
        });

        if (mListener != null)
            mListener.onProfileFetchStarted();

    }

    /**
     * Replaces the single cached profile row and returns the picture file path. The profile passed
     * in is changed: its profilePic becomes that path, so the profile_pic column stores a path
     * rather than image data.
     */
    private String saveDataToDb(UserProfile profile) {
        if(profile != null){
            ContentValues values = new ContentValues();
            values.put("dynamic_fields", profile.getDynamicFeildsAsString());
            values.put("reg_exp_date", profile.registrationExpDate);
            values.put("last_rep_date", profile.lastReportSubmitted);
            values.put("hse_id", profile.hseId);
            values.put("full_name", profile.fullname);
            profile.profilePic = saveProfilePicToFile(profile.profilePic);
            values.put("profile_pic", profile.profilePic);

            // A null selection deletes every row, so the insert below leaves exactly one.
            mContext.getContentResolver().delete(TableUserProfile.CONTENT_URI, null, null);
            mContext.getContentResolver().insert(TableUserProfile.CONTENT_URI, values);
        }

        return profile.profilePic;
    }

    /**
     * Always writes to the same "pp.txt" in the app-specific external files directory, overwriting
     * the previous picture. A null picture leaves an empty file. The path is returned even if
     * writing threw an IOException.
     */
    private String saveProfilePicToFile(String profilePic) {

        File textFile = new File(mContext.getExternalFilesDir(null), "pp.txt");
        try {
            if (textFile.exists())
                textFile.delete();
            else
                textFile.createNewFile();

            // FileOutputStream creates the file if it is missing and truncates it otherwise.
            FileOutputStream fOut = new FileOutputStream(textFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            if (profilePic != null)
                myOutWriter.write(profilePic);
            myOutWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return textFile.getAbsolutePath();

    }

    @Override
    public UserProfile getUserProfile() {

        Cursor mCursor = mContext.getContentResolver().query(TableUserProfile.CONTENT_URI, null, null, null, null);
        UserProfile mProfile = null;
        if(mCursor!=null && mCursor.getCount()>0){
            mProfile = new UserProfile();
            mCursor.moveToFirst();
            String dynamicVal = mCursor.getString(mCursor.getColumnIndex("dynamic_fields"));
            String regExp = mCursor.getString(mCursor.getColumnIndex("reg_exp_date"));
            String lastRep = mCursor.getString(mCursor.getColumnIndex("last_rep_date"));
            String picPath = mCursor.getString(mCursor.getColumnIndex("profile_pic"));
            String hseId = mCursor.getString(mCursor.getColumnIndex("hse_id"));
            String fullname = mCursor.getString(mCursor.getColumnIndex("full_name"));
            // An empty stored string becomes an empty list; see dynamicValuesStringToArray.
            mProfile.dynamicFields = mProfile.dynamicValuesStringToArray(dynamicVal);
            mProfile.registrationExpDate = regExp;
            mProfile.lastReportSubmitted = lastRep;
            mProfile.profilePicPath = picPath;
            mProfile.hseId = hseId;
            mProfile.fullname = fullname;

            mCursor.close();
        } else if (mCursor != null) {
            mCursor.close();
        }

        return mProfile;
    }

    @Override
    public void uploadProfilePic(UserProfile mProfile, View mListener) {

        if(checkInternet()){
            ProfilePicAsyncTask profilePicAsyncTask = new ProfilePicAsyncTask(mContext, mProfile, mListener);
            profilePicAsyncTask.execute();
        }else if(mListener!=null){
            mListener.onProfilePicUploadFailed(102, mContext.getString(R.string.error_noConnectivity));
        }

    }

    /**
     * Expects mProfile.profilePic to already hold the base64 PNG set by ProfilePicAsyncTask.
     */
    private void callUploadProfilePicApi(final UserProfile mProfile, final View mListener) {
        JsonObject body = new JsonObject();
        JsonObject userData = new JsonObject();
        JsonObject paramsData = getUserNameAndPasswordAsJsonObject("updateProfilePicture");

        try {
            userData.addProperty("img", mProfile.profilePic);
            // "png" matches the Bitmap.CompressFormat.PNG used when encoding.
            userData.addProperty("format", "png");
            paramsData.add("data", userData);
            body.add("params", paramsData);
        } catch (Exception e) {
            e.printStackTrace();
        }


        LoginController loginController = new LoginController(mContext);
        RetrofitManger api = RetrofitClient.getClient(loginController.getSalceforceToken()).create(RetrofitManger.class);

        Call<JsonObject> call = api.callPostApi(body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject responseObj = getJsonObject(response);

                if(responseObj==null){
                    if(mListener!=null)
                        mListener.onProfilePicUploadFailed(-1, "Invalid Response");
                    return;
                }

                if (hasTokeExpired(responseObj)) {
                    mPref.setStringPrefValue("token", null);
                    fetchSalceForceToken(mListener, new Runnable() {
                        @Override
                        public void run() {
                            // The retry rebuilds the request body from the same mProfile, so the
                            // image is not re-encoded.
                            callUploadProfilePicApi(mProfile, mListener);
                        }
                    });
                    return;
                }

                if(responseObj==null && mListener != null){
                    mListener.onProfileFetchFailed(-1, "Invalid Response");
                }

                if (responseObj.has("code") && responseObj.get("code").getAsInt()==200) {

                    if (mListener != null) {
                        String message = "Profile photo updated successfully";
                        if(responseObj.get("data") != null){
                            // A "data" value from the server replaces the default message.
                            // getAsString works only if that value is a JSON primitive.
                            message = responseObj.get("data").getAsString();
                        }
                        mListener.onProfilePicUploaded(mProfile, message);
                    }

                    // The listener receives mProfile while profilePic still holds base64.
                    // saveDataToDb then writes that text to pp.txt and replaces profilePic with
                    // the file path.
                    saveDataToDb(mProfile);

                } else {

                    // On failure, the message is read from "Name" inside a capitalised "Data"
                    // object, unlike the lowercase "data" checked on success.
                    JsonObject mDataObj = responseObj.getAsJsonObject("Data");
                    if (mListener != null) {
                        if(mDataObj!=null && mDataObj.has("Name"))
                            mListener.onProfilePicUploadFailed(-1, mDataObj.get("Name").getAsString());
                        else{
                            mListener.onProfilePicUploadFailed(-1, "Invalid Response");
                        }
                    }

                }

                if (mListener != null)
                    mListener.onProfileFetchCompleted();


            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.e(TAG, t.toString());

                if (mListener != null)
                    mListener.onProfilePicUploadFailed(101, "Something went wrong, please try again.");
            }
        });

        // onPreExecute of ProfilePicAsyncTask has already sent onProfilePicUploadStarted, so one
        // upload notifies the listener twice.
        if (mListener != null)
            mListener.onProfilePicUploadStarted();
    }

    /**
     * The Uri varargs are ignored; the image comes from mProfile.mSelectedUri. The result is 0
     * when encoding succeeded and -1 otherwise.
     */
    private class ProfilePicAsyncTask extends AsyncTask<Uri, Void, Integer>{

        UserProfile mProfile;
        View mListener;
        Context mContext;

        public ProfilePicAsyncTask(Context mContext, UserProfile mProfile, View mListener) {
            this.mListener = mListener;
            this.mProfile = mProfile;
            this.mContext = mContext;
        }

        @Override
        protected Integer doInBackground(Uri... fileUri) {

            int status = -1;
            try {
                // The path from getRealPathFromURI is what ImageUtility.rotateImageIfRequired
                // receives along with the decoded bitmap.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), mProfile.mSelectedUri);
                bitmap = ImageUtility.rotateImageIfRequired(bitmap, getRealPathFromURI(mProfile.mSelectedUri));

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value of 50.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                byte[] byte_arr = stream.toByteArray();
                String base64ProPic = Base64Utility.encodeToBase64(byte_arr);
                mProfile.profilePic = base64ProPic;
                // Only IOException is caught; on that path status stays -1 and onPostExecute
                // reports error_cannotUploadThisImage.
                status = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mListener!=null)
                mListener.onProfilePicUploadStarted();
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);

            // onPostExecute runs on the main thread, where the call is only enqueued, so no
            // network work blocks it.
            if(status==0)
                callUploadProfilePicApi(mProfile, mListener);
            else{
                if(mListener!=null)
                    mListener.onProfilePicUploadFailed(-1 , mContext.getString(R.string.error_cannotUploadThisImage));
            }

        }

        /**
         * Falls back to the Uri's own path when the provider returns no cursor, no DATA column or
         * no row. Otherwise the first row's DATA column is used.
         */
        String getRealPathFromURI(Uri contentUri) {
            Cursor cursor = mContext.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor == null) {
                return contentUri.getPath();
            } else {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String retStr = idx >= 0 && cursor.moveToFirst() ? cursor.getString(idx) : contentUri.getPath();
                cursor.close();
                return retStr;
            }
        }
    }

    /**
     * A successful token fetch re-runs the request that found the old token expired. Offline and
     * token errors are reported through onProfileFetchFailed.
     */
    private void fetchSalceForceToken(final View mListener, final Runnable retry) {
        if (!MyNetworkUtility.isConnected(mContext)) {
            if (mListener != null)
                mListener.onProfileFetchFailed(102, mContext.getString(R.string.error_noConnectivity));
            return;
        }

        LoginController controller = new LoginController(mContext);
        controller.getSaleceforceToken(new LoginController.SaleceforceTokenListener() {
            @Override
            public void onTokenFetched(String token) {
                // The fetched token argument is unused; the retried request reads the token again
                // through LoginController.
                retry.run();
            }

            @Override
            public void onTokenFetchFailed(int errorCode, String message) {
                if (mListener != null)
                    mListener.onProfileFetchFailed(errorCode, message);
            }
        });
    }

}
