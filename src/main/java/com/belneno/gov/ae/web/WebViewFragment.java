/*
 * Shows a web page or PDF link in a WebView, with the address supplied by a static-data presenter.
 * When the view is created, the fragment reads the "type" argument and asks the presenter to fetch
 * that document, passing itself as the callback. The start, fail and complete callbacks update the
 * loader and error text on the UI thread. A fetched URL is loaded only if it differs from the one
 * already shown. The WebView then reports page-load progress to the progress bar.
 */
package com.belneno.gov.ae.web;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.report.models.PdfLinks;
import com.belneno.gov.ae.static_data.StaticDataPresenter;
import com.belneno.gov.ae.static_data.StaticDataPresenterImpl;
import com.belneno.gov.ae.views.DisplayInfo;

import java.util.List;

public class WebViewFragment extends Fragment implements View.OnClickListener,StaticDataPresenter.PdfView {
	private final String TAG = getClass().getSimpleName();

	Context mContext;
	WebView wv_main;
	TextView tv_errorMessage;
	ProgressBar pb_loader;
	String mCurrentUrl;
	StaticDataPresenter mStaticDataPresenter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_web_view, container, false);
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
		wv_main = getView().findViewById(R.id.wv_main);
		pb_loader = getView().findViewById(R.id.pb_loader);
		mStaticDataPresenter = new StaticDataPresenterImpl(getActivity());
		// The fragment must be created with an arguments bundle; if "type" is missing, getInt
		// returns 0.
		int pdfType=getArguments().getInt("type");
		mStaticDataPresenter.fetchPdf(pdfType,this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPdfFetched(String url) {
		tv_errorMessage.setVisibility(View.GONE);
		// Repeated delivery of the same URL is ignored, so a refetch that returns the page already
		// shown does not reload it.
		if (mCurrentUrl != null && mCurrentUrl.equals(url))
			return;
		mCurrentUrl=url;
		setWeb(url);
	}

	@Override
	public void onPdfFetched(List<PdfLinks> pdfLinks) {
		// A null or empty list is ignored and the current page stays as it is; only the first link
		// is ever displayed.
		if(pdfLinks==null || pdfLinks.size()<=0)
			return;
		String webUrl = pdfLinks.get(0).url;
		tv_errorMessage.setVisibility(View.GONE);
		if (mCurrentUrl != null && mCurrentUrl.equals(webUrl))
			return;
		mCurrentUrl=webUrl;
		setWeb(webUrl);
	}

	@Override
	public void onPdfFetchStarted() {
		// The fragment may be detached when the callback arrives, and then there is no activity to
		// post UI work to.
		if(getActivity()==null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The blocking loader appears only once a page has been shown; on the first fetch
				// nothing is loaded yet.
				if (mCurrentUrl != null)
					DisplayInfo.showLoader(getActivity(), getString(R.string.msg_pleaseWait));
				tv_errorMessage.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onPdfFetchFailed(int errorCode, String errorMessage) {
		if(getActivity()==null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tv_errorMessage.setVisibility(View.VISIBLE);
				tv_errorMessage.setText(errorMessage);
			}
		});

	}

	@Override
	public void onPdfFetchCompleted() {
		if(getActivity()==null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DisplayInfo.dismissLoader(getActivity());
			}
		});

	}
	// Keeps link navigation inside this WebView
	private class MyWebViewClient extends
			WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the link in this same view stops it from opening in an
			// outside browser.
			view.loadUrl(url);
			return true;
		}
	}
	private void setWeb(String webUrl) {
		// The clients are set again on every URL change, and the progress callback is attached
		// only after loading has started.
		wv_main.setWebViewClient(new MyWebViewClient());
		wv_main.getSettings().setJavaScriptEnabled(true);

		wv_main.loadUrl(webUrl);
		wv_main.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				pb_loader.setProgress(progress);
				// At 100 the page has finished loading, so the bar is hidden; any lower value
				// shows it and clears the error text.
				if (progress == 100) {
					pb_loader.setVisibility(View.GONE);
				} else {
					pb_loader.setVisibility(View.VISIBLE);
					tv_errorMessage.setVisibility(View.GONE);
				}
			}
		});
	}
}
