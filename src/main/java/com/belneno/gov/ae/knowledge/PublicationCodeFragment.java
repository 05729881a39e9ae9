/*
 * Loads the PDF links for the "type" in its arguments and lists them as tappable rows, or shows an
 * error text instead. onViewCreated finds the views and asks a StaticDataPresenterImpl to fetch,
 * passing itself as the callback; the presenter then reports start, result, failure and
 * completion. mCurrentUrl holds the URL of the first link last shown and is used to skip
 * re-rendering when a fetch returns the same data.
 */
package com.belneno.gov.ae.knowledge;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.report.models.PdfLinks;
import com.belneno.gov.ae.static_data.StaticDataPresenter;
import com.belneno.gov.ae.static_data.StaticDataPresenterImpl;
import com.belneno.gov.ae.views.DisplayInfo;

import java.util.List;

public class PublicationCodeFragment extends Fragment implements View.OnClickListener, StaticDataPresenter.PdfView {
    private final String TAG = this.getClass().getSimpleName();
    Context mContext;

    TextView tv_errorMessage;
    RecyclerView rv_lists;
    ProgressBar pb_loader;

    StaticDataPresenter mStaticDataPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lists, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        initialization();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initialization() {

        tv_errorMessage = getView().findViewById(R.id.tv_errorMessage);
        rv_lists = getView().findViewById(R.id.rv_list);
        pb_loader = getView().findViewById(R.id.pb_loader);

        mStaticDataPresenter = new StaticDataPresenterImpl(getActivity());

        // getArguments() must be non-null; KnowledgeFragmentPagerAdapter always supplies a Bundle
        // with "type" for this page, and a missing key reads as 0.
        int type = getArguments().getInt("type");
        mStaticDataPresenter.fetchPdf(type, this);

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onPdfFetched(String url) {
        tv_errorMessage.setVisibility(View.GONE);
        if (mCurrentUrl != null && mCurrentUrl.equals(url)){
            //No need of fetching data again if data is same
            return;
        }

        mCurrentUrl = url;
    }

    String mCurrentUrl;

    @Override
    public void onPdfFetched(List<PdfLinks> urls) {
        // Views are updated directly here, so this callback must arrive on the UI thread. Null or
        // empty lists are ignored, leaving the view as it was. Only the first link's URL is
        // compared: a list whose first entry is unchanged is not re-rendered even if later entries
        // differ.
        if (urls != null && urls.size() > 0) {
            String url = urls.get(0).url;
            tv_errorMessage.setVisibility(View.GONE);
            if (mCurrentUrl != null && mCurrentUrl.equals(url)) {
                //No need of fetching data again if data is same
                return;
            }

            mCurrentUrl = url;
            setData(urls);
        }

    }

    /**
     * A new adapter is built on each call; INVISIBLE hides the error text but keeps its layout
     * space.
     */
    private void setData(List<PdfLinks> pdfLinks) {

        if (pdfLinks != null && pdfLinks.size() > 0) {
            tv_errorMessage.setVisibility(View.INVISIBLE);
            PublicationCodeListAdapter rvAdapter = new PublicationCodeListAdapter(pdfLinks);
            rv_lists.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_lists.setAdapter(rvAdapter);
        } else {
            tv_errorMessage.setVisibility(View.VISIBLE);
            tv_errorMessage.setText("No publication codes to list");
        }


    }

    @Override
    public void onPdfFetchStarted() {
        // getActivity() is null once the fragment is detached, and the update is then dropped.
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The blocking loader appears only when a list was already shown in this fragment,
                // so the first load shows none.
                if (mCurrentUrl != null) {
                    DisplayInfo.showLoader(getActivity(), getString(R.string.msg_pleaseWait));
                }
                tv_errorMessage.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onPdfFetchFailed(int errorCode, final String errorMessage) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //show error message
                tv_errorMessage.setVisibility(View.VISIBLE);
                tv_errorMessage.setText(errorMessage);
            }
        });

    }

    @Override
    public void onPdfFetchCompleted() {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayInfo.dismissLoader(getActivity());
            }
        });

    }

}
