/*
 * Gson target for the questions reply: three lists keyed General, Lag Indicator and Lead
 * Indicator, each question with an id, its text and two scores.
 */
package com.belneno.gov.ae.performance;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PerformanceQuestions {

    @SerializedName("Lag Indicator")
    public List<Questions> lagIndicatorQuestions;

    @SerializedName("Lead Indicator")
    public List<Questions> leadIndicatorQuestions;

    @SerializedName("General")
    public List<Questions> generalQuestions;

    public class Questions {

        public String id;

        public String question;

        /**
         * Scores stay 0 until the view sets them, and they are sent as they stand.
         */
        public int score1 = 0;
        public int score2 = 0;
    }
}
