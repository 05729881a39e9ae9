/*
 * Supplies the three knowledge pages and their titles to the ViewPager: tips, a publication list,
 * and a web view, the last two told which PDF type to fetch. Positions 0 to 2 must stay aligned
 * across getItem, getPageTitle and getCount.
 */
package com.belneno.gov.ae.knowledge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.static_data.StaticDataPresenter;
import com.belneno.gov.ae.web.WebViewFragment;

public class KnowledgeFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;

    public KnowledgeFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle;

        bundle = new Bundle();
        // Each fragment gets a Bundle; the "type" int is read back by the fragment to pick what to
        // fetch, and the tips page gets an empty one.
        if (position == 0) {
            fragment = new TipsFragment();
            fragment.setArguments(bundle);
        } else if (position == 1) {
            fragment = new PublicationCodeFragment();
            bundle = new Bundle();
            bundle.putInt("type", StaticDataPresenter.TYPE_PUBLICATION_CODE_PDF);
            fragment.setArguments(bundle);
        } else {
            fragment = new WebViewFragment();
            bundle = new Bundle();
            bundle.putInt("type", StaticDataPresenter.TYPE_ACK_PDF);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.tips);
            case 1:
                return mContext.getString(R.string.publications);
            case 2:
                return mContext.getString(R.string.hse_officer_ack);
        }
        // Positions outside 0 to 2 get no title.
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
