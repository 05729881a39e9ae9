/*
 * Contract between a screen and the presenter that loads static content. Fetch methods take a
 * listener, and results come back through View for tips and announcements or through PdfView for
 * PDF links.
 */
package com.belneno.gov.ae.static_data;

import com.belneno.gov.ae.knowledge.Tips;
import com.belneno.gov.ae.report.models.PdfLinks;

import java.util.List;

public interface StaticDataPresenter {

    /**
     * Type codes passed to fetchStaticData (announcements, tips) and fetchPdf (acknowledgment,
     * publication code); they choose the backend operation, the result read and the error text.
     */
    int TYPE_ANNOUNCEMNETS = 0;
    int TYPE_TIPS = 1;
    int TYPE_ACK_PDF = 2;
    int TYPE_PUBLICATION_CODE_PDF = 3;

    void fetchTips(View mListener);

    void fetchAnnouncements(View mListener);

    void fetchAckPdf(PdfView mListener);

    void fetchPublicationCodePdf(PdfView mListener);

    void fetchPdf(int type, PdfView mListener);

    void fetchStaticData(int type, View mListener);

    interface PdfView {
        void onPdfFetchStarted();

        /**
         * In the implementation a single URL may arrive twice: first the cached value, then the
         * refreshed one from the server.
         */
        void onPdfFetched(String url);

        void onPdfFetched(List<PdfLinks> links);

        void onPdfFetchFailed(int errorCode, String error);

        void onPdfFetchCompleted();
    }

    interface View {
        void onStaticDataFetchStarted();

        void onTipsFetched(List<Tips> tipsList);

        void onAnnouncementsFetched(List<Tips> notificationList);

        void onStaticDataFetchFailed(int errorCode, String error);

        void onStaticDataFetchCompleted();
    }


}
