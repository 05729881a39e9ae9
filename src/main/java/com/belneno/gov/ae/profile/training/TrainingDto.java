/*
 * Holds one training entry as entered on the form and checks it with validate. validate returns 1
 * when the entry is complete, a negative code for the first failing field, or 0 when every field
 * is empty. TrainingActivity uses the code to pick an error message and to decide whether leaving
 * needs confirmation.
 */
package com.belneno.gov.ae.profile.training;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrainingDto {

    public String mTitle;
    public String mTrainingProvider;
    public String mStartDate;
    public String mEndDate;
    public String mCourseDuration;

    public long mStartDateInMs;
    public long mEndDateInMs;

    public TrainingDto() {
    }

    /**
     * Checks run in field order and the first failure wins. Duration must parse as a positive int,
     * so "abc" and "0" both give -3. Equal dates pass, and if either date fails to parse, the
     * comparison is skipped and the result is 1.
     */
    public int validate() {

        if (TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(mTrainingProvider)
                && TextUtils.isEmpty(mCourseDuration) && TextUtils.isEmpty(mStartDate)
                && TextUtils.isEmpty(mEndDate)) {
            //when all 5 fields are empty no further validation is done
            return 0;
        }
        if (TextUtils.isEmpty(mTitle)) {
            return -1;
        }
        if (TextUtils.isEmpty(mTrainingProvider)) {
            return -2;
        }

        if (TextUtils.isEmpty(mCourseDuration)) {
            return -3;
        }

        try {
            int duration = Integer.parseInt(mCourseDuration);
            if(duration <= 0){
                return -3;
            }
        } catch (Exception e) {
            return -3;
        }

        if (TextUtils.isEmpty(mStartDate)) {
            return -4;
        }

        if (TextUtils.isEmpty(mEndDate)) {
            return -5;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        Date startDate;
        try {
            startDate = formatter.parse(mStartDate);
            Date endDate = formatter.parse(mEndDate);
            int res = endDate.compareTo(startDate);
            if(res < 0){
                return -6;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return 1; //any positive value will be treated as valid.
    }
}
