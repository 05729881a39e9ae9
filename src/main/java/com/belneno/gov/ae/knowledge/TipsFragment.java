/*
 * Fetches tips, or announcements when type is not TYPE_TIP, through StaticDataPresenterImpl and
 * lists them newest first. KnowledgeFragmentPagerAdapter creates it at position 0 with an empty
 * Bundle, which this class never reads. onViewCreated starts the fetch with this fragment as
 * callback; each fetched callback stores the list in mTips, sorts it in place on the calling
 * thread, then posts the view updates to the UI thread. The failure callback reads mTips to keep
 * an already loaded list visible.
 */
package com.belneno.gov.ae.knowledge;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.static_data.StaticDataPresenter;
import com.belneno.gov.ae.static_data.StaticDataPresenterImpl;
import com.belneno.gov.ae.views.DisplayInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TipsFragment extends Fragment implements StaticDataPresenter.View{

    TextView tv_errorMessage;
    RecyclerView rv_lists;

    StaticDataPresenter mStaticDataPresenter;


    public static final int TYPE_ANNOUNCEMENTS = 0;
    public static final int TYPE_TIP = 1;
    /**
     * Nothing here changes it, so this page fetches tips unless a subclass sets it before
     * onViewCreated.
     */
    protected int type = TYPE_TIP;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lists, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initObject();
    }

    private void initObject() {
        View view = getView();
        rv_lists = view.findViewById(R.id.rv_list);
        tv_errorMessage = view.findViewById(R.id.tv_errorMessage);

        mStaticDataPresenter = new StaticDataPresenterImpl(getActivity());
        // Any value other than TYPE_TIP, not only TYPE_ANNOUNCEMENTS, leads to the announcements
        // fetch.
        if (type == TYPE_TIP){
            mStaticDataPresenter.fetchTips(this);
        } else {
            mStaticDataPresenter.fetchAnnouncements(this);
        }
    }

    @Override
    public void onTipsFetched(List<Tips> tips) {
        mTips = tips;
        // The sort runs before the detached check, on whatever thread delivered the callback.
        sortData();

        // getActivity() is null after the fragment detaches; the view update is then skipped.
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setErrorMessage();

                setRecyclerView();
            }
        });

    }

    private void setErrorMessage() {
        // Shown first, then hidden only for a non-empty list; null or empty sets a message chosen
        // by type.
        tv_errorMessage.setVisibility(View.VISIBLE);

            if (mTips != null && mTips.size() > 0){
                tv_errorMessage.setVisibility(View.GONE);
            } else {
                if (type == TYPE_TIP){
                    tv_errorMessage.setText("No tips available");
                } else {
                    tv_errorMessage.setText("No announcements available");
                }
            }

    }

    private void setRecyclerView() {
        TipsListAdapter rvAdapter = new TipsListAdapter();
        rvAdapter.setItems(mTips);
        rv_lists.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_lists.setAdapter(rvAdapter);
    }

    List<Tips> mTips;

    @Override
    public void onAnnouncementsFetched(List<Tips> tips) {
        mTips = tips;
        sortData();

        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setErrorMessage();

                setRecyclerView();
            }
        });

    }
    private void sortData (){
        // mTips must be non-null for Collections.sort. compare parses both "yyyy-MM-dd" start
        // dates and returns o2 against o1, so when o1 starts earlier the result is positive and o1
        // moves after o2, giving newest first. An unparseable date aborts the sort with
        // IllegalArgumentException.
        Collections.sort(mTips, new Comparator<Tips>() {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            @Override
            public int compare(Tips o1, Tips o2) {
                try {
                    return dateFormat.parse(o2.mStartDate).compareTo(dateFormat.parse(o1.mStartDate));
                }catch (ParseException e){
                    throw new IllegalArgumentException(e);
                }
            }
        });
    }
    @Override
    public void onStaticDataFetchStarted() {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayInfo.showLoader(getActivity(), getString(R.string.msg_pleaseWait));
            }
        });

    }

    @Override
    public void onStaticDataFetchFailed(final int errorCode, final String errorMessage) {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posts the loader dismissal, which runs after this runnable finishes.
                onStaticDataFetchCompleted();

                // Code 102 always shows its message; for other codes an already loaded list stays
                // visible with the error hidden, and the message shows only when mTips is null or
                // empty.
                tv_errorMessage.setVisibility(View.VISIBLE);

                // 102: no internet connection
                if (errorCode == 102){
                    tv_errorMessage.setText(errorMessage);
                } else {

                    if (mTips != null && mTips.size() > 0){
                        tv_errorMessage.setVisibility(View.GONE);
                    } else {
                        tv_errorMessage.setText(errorMessage);
                    }
                }
            }
        });

    }

    @Override
    public void onStaticDataFetchCompleted() {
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
