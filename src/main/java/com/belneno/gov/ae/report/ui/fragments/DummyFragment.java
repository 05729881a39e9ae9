/*
 * Placeholder fragment that only inflates R.layout.content_dashboard, with no parent, arguments or
 * state, and keeps no fields of its own.
 */
package com.belneno.gov.ae.report.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belneno.gov.ae.R;

public class DummyFragment extends Fragment{

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_dashboard,null);
    }
}
