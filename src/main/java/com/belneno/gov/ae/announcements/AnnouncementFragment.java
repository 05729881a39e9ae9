/*
 * Shows announcements by reusing the tips screen with its type set to TYPE_ANNOUNCEMENTS.
 */
package com.belneno.gov.ae.announcements;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belneno.gov.ae.knowledge.TipsFragment;

public class AnnouncementFragment extends TipsFragment {

    public AnnouncementFragment() {
        type = TYPE_ANNOUNCEMENTS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Set again just before delegating, so the parent builds its view with the announcements
        // type even if the field changed after construction.
        type = TYPE_ANNOUNCEMENTS;

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
