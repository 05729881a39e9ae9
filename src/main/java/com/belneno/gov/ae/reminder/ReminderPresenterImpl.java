/*
 * Fetches reminders from the server, keeps them in the notifications content-provider table and
 * serves them back to the screen. fetchReminders posts a request, stores new ids through
 * saveDataToDb and then tells the View. On an expired token it clears the token, fetches a new one
 * and reruns the whole fetch. Local reads sort on the stored timeStamp, newest first. The list and
 * count readers show Tips and Announcements as one entry each, and updateNotificationReadStatus
 * matches this by marking the whole type read. deleteOldNotifications ages out rows by that same
 * local timeStamp.
 */
package com.belneno.gov.ae.reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belneno.gov.ae.BasePresenter;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.db.TableNotifications;
import com.belneno.gov.ae.retrofit.RetrofitClient;
import com.belneno.gov.ae.retrofit.RetrofitManger;
import com.belneno.gov.ae.userManagement.LoginController;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.utility.MyNetworkUtility;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReminderPresenterImpl extends BasePresenter implements ReminderPresenter {


    public ReminderPresenterImpl(Context context) {
        super(context);
    }

    @Override
    public void fetchReminders(final View mListener) {

        // With no connection no request is sent, and the View gets code 102 at once.
        if (checkInternet()) {

            //generating request object
            JsonObject jsonParam = new JsonObject();
            JsonObject data = new JsonObject();
            // Builds {"params": P}, where P comes from the base presenter for "fetchNotifications"
            // and gains an empty "data" object.
            JsonObject params = getUserNameAndPasswordAsJsonObject("fetchNotifications");
            try {
                params.add("data", data);
                jsonParam.add("params", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            RetrofitClient.getClient(new LoginController(mContext).getSalceforceToken())
                    .create(RetrofitManger.class)
                    .callPostApi(jsonParam)
                    .enqueue(new Callback<JsonObject>() {

                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            JsonObject jsonObject = getJsonObject(response);
                            // Failure codes used here: -1 for an unusable or rejected response,
                            // 101 for a transport failure, 102 for no connectivity.
                            if (jsonObject == null) {
                                if (mListener != null) {
                                    mListener.onRemindersFetchFailed(-1, "Invalid Response");
                                }
                                return;
                            }

                            if (hasTokeExpired(jsonObject)) {
                                //clearing old token
                                mPref.setStringPrefValue("token", null);
                                // On a new token fetchReminders runs again from the start, so the
                                // View sees a second started callback; this branch itself sends no
                                // completed callback.
                                fetchSalceForceToken(mListener);
                            } else {
                                if (jsonObject == null && mListener != null) {
                                    mListener.onRemindersFetchFailed(-1, "Invalid Response");
                                }

                                JsonArray listjsonArray = null;
                                // Any body without code 200 is a failure, and the server's message
                                // is passed on when present.
                                if (!jsonObject.has("code") || jsonObject.get("code").getAsInt() != 200) {
                                    if (jsonObject.has("message")) {
                                        if (mListener != null) {
                                            mListener.onRemindersFetchFailed(-1, jsonObject.get("message").getAsString());
                                        }
                                    } else {
                                        if (mListener != null) {
                                            mListener.onRemindersFetchFailed(-1, "Events cannot be fetched now, please try again");
                                        }
                                    }
                                } else {
                                    JsonParser parser = new JsonParser();
                                    JsonObject json = (JsonObject) parser.parse(jsonObject.toString());
                                    if (json == null || !json.has("data")) {
                                        if (mListener != null) {
                                            mListener.onRemindersFetchFailed(-1, "Invalid Response");
                                        }
                                    } else {
                                        // data must be a JSON array, because getAsJsonArray throws
                                        // otherwise; Gson maps its keys onto Reminder's serialized
                                        // names.
                                        listjsonArray = json.getAsJsonArray("data");
                                        Type listType = new TypeToken<List<Reminder>>() {
                                        }.getType();
                                        Gson gson = new Gson();
                                        List<Reminder> reminders = gson.fromJson(listjsonArray.toString(), listType);
                                        // Saved before the View is told, because the screen
                                        // rereads the table in onRemindersFetched instead of using
                                        // this list.
                                        saveDataToDb(reminders);
                                        if (mListener != null) {
                                            mListener.onRemindersFetched(reminders);
                                        }
                                    }

                                }

                                //Notifying presentation layer - fetching has been completed
                                if (mListener != null) {
                                    // Completed follows both success and a server-reported
                                    // failure, but not onFailure, the offline path or the token
                                    // branch.
                                    mListener.onRemindersFetchCompleted();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            Logger.e(TAG, t.toString());
                            if (mListener != null) {
                                mListener.onRemindersFetchFailed(101, t.getLocalizedMessage());
                            }
                        }
                    });

            //Notifying presentation layer - fetching has been started
            if (mListener != null) {
                // Sent once the request is queued, not after it finishes.
                mListener.onRemindersFetchStarted();
            }
        } else {
            if (mListener != null) {
                mListener.onRemindersFetchFailed(102, mContext.getString(R.string.error_noConnectivity));
            }
        }
    }

    /**
     * Reads every row, read or unread, newest first, with no Tips/Announcements collapsing. The
     * View is called only when at least one row exists.
     */
    public void fetchRemindersFromLocalDb(View view) {
        String sortOrder = "timeStamp DESC";
        Cursor cursor = mContext.getContentResolver().query(TableNotifications.CONTENT_URI, null, null, null, sortOrder);
        if (cursor != null && cursor.getCount() > 0) {
            List<Reminder> reminders = new ArrayList<>();
            cursor.moveToFirst();
            do {
                Reminder reminder = new Reminder();
                String title = cursor.getString(cursor.getColumnIndex("title"));

                String content = cursor.getString(cursor.getColumnIndex("content"));

                // "start_adte" is also the key written in saveDataToDb, so both spellings must
                // stay the same.
                String startDate = cursor.getString(cursor.getColumnIndex("start_adte"));
                String endDate = cursor.getString(cursor.getColumnIndex("end_date"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String idStr = cursor.getString(cursor.getColumnIndex("idString"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("status"));
                long timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                reminder.content = content;
                reminder.endDate = endDate;
                reminder.timeStamp = timeStamp;
                reminder.startDate = startDate;
                reminder.title = title;
                reminder.id = idStr;
                reminder.type = type;
                reminder.readStatus = readStatus;
                reminders.add(reminder);
            } while (cursor.moveToNext());
            cursor.close();
            if (view != null) {
                view.onRemindersFetched(reminders);
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    public List<Reminder> fetchRemindersFromLocalDb() {
        return fetchRemindersFromLocalDb(true);
    }

    /**
     * Returns null rather than an empty list when no row matches, so callers must check for null.
     */
    public List<Reminder> fetchRemindersFromLocalDb(boolean includeRead) {
        String sortOrder = "timeStamp DESC";
        String selection = null;
        if (!includeRead) {
            // Excluding read rows limits the query to rows whose status is 0.
            selection = "status=" + Reminder.STATUS_UNREAD;
        }
        Cursor cursor = mContext.getContentResolver().query(TableNotifications.CONTENT_URI, null, selection, null, sortOrder);
        if (cursor != null && cursor.getCount() > 0) {
            List<Reminder> reminders = new ArrayList<>();
            cursor.moveToFirst();
            do {
                Reminder reminder = new Reminder();
                String title = cursor.getString(cursor.getColumnIndex("title"));

                String content = cursor.getString(cursor.getColumnIndex("content"));

                String startDate = cursor.getString(cursor.getColumnIndex("start_adte"));
                String endDate = cursor.getString(cursor.getColumnIndex("end_date"));
                String idStr = cursor.getString(cursor.getColumnIndex("idString"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("status"));
                long timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                reminder.content = content;
                reminder.endDate = endDate;
                reminder.startDate = startDate;
                reminder.timeStamp = timeStamp;
                reminder.title = title;
                reminder.type = type;
                reminder.readStatus = readStatus;
                reminder.id = idStr;
                // only one Tips and one Announcements entry is listed
                if(!checkTipsOrAnnouncements(type,reminders)){
                    // Rows arrive newest first, so only the first Tips and the first Announcements
                    // row are kept. For example, Tips at 300, Events at 200 and Tips at 100 give
                    // Tips 300 and Events 200.
                    reminders.add(reminder);
                }
            } while (cursor.moveToNext());
            cursor.close();

            return reminders;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Returns true when the list already has an entry of this type and the type is Tips or
     * Announcements; other types never count as duplicates.
     */
    private boolean checkTipsOrAnnouncements(String type, List<Reminder> reminders){
        if(reminders == null){
            return false;
        }else {
            for(Reminder reminder:reminders){
                if(reminder.type.equals(ReminderTypes.ANNOUNCEMENTS) && type.equals(ReminderTypes.ANNOUNCEMENTS)){
                    return true;
                }else if(reminder.type.equals(ReminderTypes.TIPS) && type.equals(ReminderTypes.TIPS)){
                    return true;
                }
            }
        }
        return false;
    }

    public Reminder fetchReminder(String type) {
        // Matches the type ignoring case and takes the first row of an unsorted query; id and
        // timeStamp stay unset on the result.
        String selection = " LOWER(type)= LOWER(?)";
        // String.valueOf turns a null type into the text "null".
        String[] selectionArgs = new String[]{String.valueOf(type)};
        Cursor cursor = mContext.getContentResolver().query(TableNotifications.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            Reminder reminder = new Reminder();
            String title = cursor.getString(cursor.getColumnIndex("title"));

            String content = cursor.getString(cursor.getColumnIndex("content"));

            String startDate = cursor.getString(cursor.getColumnIndex("start_adte"));
            String endDate = cursor.getString(cursor.getColumnIndex("end_date"));
            String typeStr = cursor.getString(cursor.getColumnIndex("type"));
            int readStatus = cursor.getInt(cursor.getColumnIndex("status"));

            reminder.content = content;
            reminder.endDate = endDate;
            reminder.startDate = startDate;
            reminder.title = title;
            reminder.type = typeStr;
            reminder.readStatus = readStatus;
            cursor.close();
            return reminder;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

    }

    @Override
    public int getNotificationCount() {
        int count = 0;
        // Counts unread rows after collapsing, so three unread Tips and two unread Events give 3.
        List<Reminder> reminders = fetchRemindersFromLocalDb(false);

        count = reminders != null ? reminders.size() : 0;
        return count;
    }

    @Override
    public int updateNotificationReadStatus(Reminder reminder) {
        if (reminder == null) {
            return 0;
        }
        // Normally only the row with this id is marked; the return value is the number of rows
        // updated.
        String selection = "idString=?";
        String[] selectionArgs = new String[]{String.valueOf(reminder.id)};

        // Tips and Announcements are marked read for the whole type
        if(reminder.type.equals(ReminderTypes.TIPS)||reminder.type.equals(ReminderTypes.ANNOUNCEMENTS)){
            // These types appear as one entry, so every row of the type is marked read; otherwise
            // older hidden rows would still count as unread in getNotificationCount.
            selection = "type=?";
            selectionArgs = new String[]{reminder.type};
        }

        ContentValues values = new ContentValues();
        values.put("status", Reminder.STATUS_READ);
        return mContext.getContentResolver().update(TableNotifications.CONTENT_URI, values, selection, selectionArgs);
    }

    private void saveDataToDb(List<Reminder> reminders) {
        if (reminders == null) {
            return; //nothing to insert
        }
        //checking if this reminder is already stored
        for (Reminder reminder : reminders) {
            // Ids already stored are skipped, so a refetch keeps their read status and original
            // timeStamp.
            String selection = "idString=?";
            String[] selectionArgs = new String[]{String.valueOf(reminder.id)};
            Cursor cursor = mContext.getContentResolver().query(TableNotifications.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor == null || cursor.getCount() <= 0) { //this reminder is not yet stored
                ContentValues values = new ContentValues();
                values.put("title", reminder.title);
                values.put("start_adte", reminder.startDate);
                values.put("end_date", reminder.endDate);
                values.put("type", reminder.type);
                values.put("status", Reminder.STATUS_UNREAD);
                values.put("content", reminder.content);
                // Records when the row was first stored on this device; this value drives sorting,
                // the shown date and deletion.
                values.put("timeStamp", System.currentTimeMillis());
                values.put("idString", reminder.id);
                mContext.getContentResolver().insert(TableNotifications.CONTENT_URI, values);
            }
            if (cursor != null) {
                cursor.close();
            }

        }

    }

    @Override
    public int deleteOldNotifications() {
        // 16 × 24 × 60 × 60 × 1000 = 1,382,400,000 ms. Rows stored longer ago than that are
        // deleted, and the return value is the number removed.
        long sixteenDays = (1000L * 60 * 60 * 24 * 16);//16 days
        String selection = "timeStamp<" + (System.currentTimeMillis() - sixteenDays);

        return mContext.getContentResolver().delete(TableNotifications.CONTENT_URI, selection, null);
    }

    /**
     * used to fetch an access token from salce force account
     */
    private void fetchSalceForceToken(final ReminderPresenter.View mListener) {
        // When offline, fails with 102 without asking for a token.
        if (!MyNetworkUtility.isConnected(mContext)) {
            if (mListener != null) {
                mListener.onRemindersFetchFailed(102, mContext.getString(R.string.error_noConnectivity));
            }
            return;
        }
        new LoginController(mContext).getSaleceforceToken(new LoginController.SaleceforceTokenListener() {
            @Override
            public void onTokenFetched(String salceforceToken) {
                // Each retry is a full fetch, so another expired-token reply repeats this cycle.
                fetchReminders(mListener); //retrying the fetch with the new token
            }

            @Override
            public void onTokenFetchFailed(int errorCode, String reason) {
                if (mListener != null) {
                    // Token errors pass their own code and reason on to the View.
                    mListener.onRemindersFetchFailed(errorCode, reason);
                }
            }
        });
    }


}
