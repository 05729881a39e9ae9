/*
 * Sends a createTraining request for a TrainingDto through Retrofit and reports the outcome to a
 * TrainingPresenter.View. updateTraining builds the JSON body, posts it with the stored token and
 * signals that the update started once the call is queued. The response handler then reports
 * success or failure, followed by onTrainingDataUpdateCompleted on paths that don't return early.
 * An expired token is cleared and refetched, and updateTraining is rerun with the same arguments.
 * The view receives 102 for no connectivity, 101 for a transport failure, -1 for unusable or error
 * responses, and LoginController's own code when a token fetch fails.
 */
package com.belneno.gov.ae.profile.training;

import android.content.ContentValues;
import android.content.Context;

import com.belneno.gov.ae.BasePresenter;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.db.TableUserProfile;
import com.belneno.gov.ae.profile.UserProfile;
import com.belneno.gov.ae.retrofit.RetrofitClient;
import com.belneno.gov.ae.retrofit.RetrofitManger;
import com.belneno.gov.ae.userManagement.LoginController;
import com.belneno.gov.ae.utility.CalanderUtility;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.utility.MyNetworkUtility;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrainingPresenterImpl extends BasePresenter implements TrainingPresenter {

    public TrainingPresenterImpl(Context context) {
        super(context);
    }

    /**
     * Replaces the cached profile: deletes every row behind TableUserProfile.CONTENT_URI, then
     * inserts one row built from the profile. A null profile does nothing.
     */
    private void saveDataToDb(UserProfile profile) {
        if (profile != null) {

            ContentValues values = new ContentValues();
            values.put("dynamic_fields",
                    profile.getDynamicFeildsAsString());
            values.put("reg_exp_date",
                    profile.registrationExpDate);
            values.put("last_rep_date",
                    profile.lastReportSubmitted);
            values.put("profile_pic",
                    profile.profilePic);
            values.put("hse_id",
                    profile.hseId);
            values.put("full_name",
                    profile.fullname);

            mContext.getContentResolver().delete(TableUserProfile.CONTENT_URI, null, null);
            mContext.getContentResolver().insert(TableUserProfile.CONTENT_URI, values);
        }
    }

    /**
     * Recovery path after an expired token: checks connectivity, asks LoginController for a new
     * token and, once it arrives, reruns updateTraining, which then reads the fresh token.
     */
    private void fetchSalceForceToken(final TrainingDto trainingDto,
                                      final TrainingPresenter.View mListener) {

        if (!MyNetworkUtility.isConnected(mContext)) {

            if (mListener != null) {
                mListener.onTrainingUpdateFailed(trainingDto, 102,
                        mContext.getString(R.string.error_noConnectivity));
            }
            return;
        }
        LoginController controller = new LoginController(mContext);
        controller.getSaleceforceToken(new LoginController.SaleceforceTokenListener() {
            @Override
            public void onTokenFetched(String token) {
                updateTraining(trainingDto, mListener);
            }

            @Override
            public void onTokenFetchFailed(int errorCode, String errorMsg) {
                if (mListener != null) {
                    mListener.onTrainingUpdateFailed(trainingDto, errorCode, errorMsg);
                }
            }
        });

    }


    @Override
    public void updateTraining(final TrainingDto trainingDto, final TrainingPresenter.View mListener) {

        // Fails fast with code 102, which TrainingActivity shows as an alert, and queues no
        // request.
        if (!checkInternet()) {

            if (mListener != null) {
                mListener.onTrainingUpdateFailed(trainingDto, 102,
                        mContext.getString(R.string.error_noConnectivity));
            }
            return;
        }

        // Body shape: {"params": {fields from getUserNameAndPasswordAsJsonObject, "data": {title,
        // trainingProvider, startDate, endDate, courseDuration}}}. Dates are sent from the
        // millisecond values through CalanderUtility.getUtcDate, not from the dd/MM/yyyy text.
        JsonObject json = new JsonObject();
        JsonObject data = new JsonObject();
        JsonObject attrJsonObject = getUserNameAndPasswordAsJsonObject(
                "createTraining");
        try {
            if (trainingDto != null) {
                data.addProperty("title", trainingDto.mTitle);
                data.addProperty("trainingProvider", trainingDto.mTrainingProvider);

                data.addProperty("startDate", CalanderUtility.getUtcDate(trainingDto.mStartDateInMs));
                data.addProperty("endDate", CalanderUtility.getUtcDate(trainingDto.mEndDateInMs));

                data.addProperty("courseDuration", trainingDto.mCourseDuration);
            }
            attrJsonObject.add("data", data);
            json.add("params", attrJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A client is built for each call with whatever token LoginController currently holds.
        String token = (new LoginController(mContext)).getSalceforceToken();
        RetrofitManger client = RetrofitClient.getClient(token).create(RetrofitManger.class);
        Call<JsonObject> call = client.callPostApi(json);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = getJsonObject(response);
                if (jsonObject == null) {
                    if (mListener != null) {
                        mListener.onTrainingUpdateFailed(trainingDto, -1, "Invalid Response");
                    }
                    return;
                }
                // Returning here skips onTrainingDataUpdateCompleted, so the loader stays up while
                // the retry runs and reports started again.
                if (hasTokeExpired(jsonObject)) {//token expired
                    mPref.setStringPrefValue("token", null);
                    fetchSalceForceToken(trainingDto, mListener);
                    return;
                }
                if (jsonObject == null && mListener != null) {
                    mListener.onTrainingUpdateFailed(trainingDto, -1, "Invalid Response");
                }

                // Success needs code 200 and a "data" object; a 200 response that carries "Data"
                // instead is an error whose Message goes to the view.
                if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 200) {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObj = (JsonObject) parser.parse(jsonObject.toString());
                    if (jsonObj != null && jsonObj.has("data")) {
                        JsonObject dataMsg = jsonObj.getAsJsonObject("data");
                        if (mListener != null) {
                            if (dataMsg != null) {
                                mListener.onTrainingDataUpdated(trainingDto);
                            }
                        }
                    } else if (jsonObj.has("Data")) {
                        JsonObject dataMsg = jsonObj.getAsJsonObject("Data");
                        if (dataMsg.has("Message")) {
                            String errorMessage = dataMsg.get("Message").getAsString();
                            if (mListener != null) {
                                mListener.onTrainingUpdateFailed(trainingDto, -1,
                                        errorMessage);
                                return;
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onTrainingUpdateFailed(trainingDto, -1,
                                        "Invalid Response");
                            }
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onTrainingUpdateFailed(trainingDto, -1,
                                    "Invalid Response");
                        }
                    }
                } else {
                    // Non-200 response: forwards Data.Message when present, otherwise a generic
                    // message.
                    if (mListener != null) {
                        if (jsonObject.has("Data")) {
                            JsonObject dataMsg = jsonObject.getAsJsonObject("Data");
                            if (dataMsg.has("Message")) {
                                String errorMessage = dataMsg.get("Message").getAsString();
                                mListener.onTrainingUpdateFailed(trainingDto, -1,
                                        errorMessage);
                                return;
                            }
                            mListener.onTrainingUpdateFailed(trainingDto, -1,
                                    "Invalid Response");
                        } else {
                            mListener.onTrainingUpdateFailed(trainingDto, -1,
                                    "Invalid Response");
                        }
                    }

                }

                // Reached after success and after most failures; the paths above that return skip
                // it.
                if (mListener != null) {
                    mListener.onTrainingDataUpdateCompleted();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failure: logged and reported as 101;
                // onTrainingDataUpdateCompleted is not called here.
                Logger.e(TAG, t.toString());

                if (mListener != null) {
                    mListener.onTrainingUpdateFailed(trainingDto, 101,
                            "Something went wrong, please try again.");

                }
            }
        });

        // Signalled only after the request has been queued.
        if (mListener != null) {
            mListener.onTrainingDataUpdateStarted();
        }
    }
}
