/*
 * Declares the contract between the reports screen and its interactor. Presenter holds the fetch
 * and submit actions, and View holds the callbacks for results and failures, plus what BaseView
 * provides.
 */
package com.belneno.gov.ae.interactor;

import com.belneno.gov.ae.base.presenter.BaseView;
import com.belneno.gov.ae.report.models.Reports;

public interface ReportPresenter {
    interface Presenter {
        void getPlots();

        void getTypesAndCategory();

        void getOpenReports();

        void submitOpenReport(Reports reportsModel);

        void submitClosedReports(Reports reportsModel);
    }

    interface View extends BaseView {

        void onSuccessGetOpenReports();

        void onReportSaved(Reports reportsModel);

        void onSuccessGetPlots();

        /**
         * The single String argument is named ageGroup.
         */
        void onSuccessGetType(String ageGroup);

        void onFailure(int errorCode, String errorMsg);

        void onSuccessSubmitOpenReport(String message);

        void onSuccessSubmitClosedReport(String message);
    }


}
