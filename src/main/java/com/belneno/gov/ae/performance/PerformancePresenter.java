/*
 * Contract between the performance screen and its presenter. Command methods take a View and
 * answer through its callbacks once the server replies, while the query methods return results
 * directly. The view gets onDataFetchStarted when a request is queued, then data, a submission
 * result or a failure, and onDataFetchCompleted after a parsed reply.
 */
package com.belneno.gov.ae.performance;

import java.util.List;

public interface PerformancePresenter {

    //--Commands--------------------------------------------------------------------------------------------------------
    void fetchPerformanceMeasureData(View mListener);

    void fetchPerformanceMeasureQuestions(View mListener);

    void submitPerformanceRepport(PerformanceReport report, View mListener);


    //--Queries---------------------------------------------------------------------------------------------------------
    List<PerformanceMeasureData> fetchPerformanceMeasureData();

    PerformanceQuestions fetchPerformanceMeasureQuestions();
    //--View------------------------------------------------------------------------------------------------------------
    interface View {

        void onDataFetchStarted();

        void onDataFetchCompleted();

        /**
         * The implementation passes 102 when offline and -1 for most server-side failures.
         */
        void onDataFetchFailed(int errorCode, String reason);

        void onPerformanceReportSubmitted(PerformanceReport report);

        void onPerformanceReportSubmitionFailed(PerformanceReport report, int errorCode, String reason);

        void onPerformanceMeasureQstnsFetched(PerformanceQuestions performanceQuestions);

        void onPerformanceMeasureDataFetched(List<PerformanceMeasureData> performanceMeasureDataList);


    }
}
