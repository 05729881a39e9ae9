/*
 * Tests for the knowledge screen's three pages: tips, publications and the acknowledgment web
 * page. They check ordering and expanding of tips, opening a publication's PDF, callbacks that
 * arrive after the screen is destroyed, and the acknowledgment URL falling back to the stored
 * value and then being refreshed. Lists are waited for until they reach the expected size, then
 * laid out so their rows exist.
 */
package com.belneno.gov.ae.knowledge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belneno.gov.ae.AppTest;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.utility.MySharedPreferences;
import com.belneno.gov.ae.web.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

public class KnowledgeTest extends AppTest {

    @Before
    public void signedIn() {
        signIn();
    }

    /**
     * Waits until the adapter holds exactly size rows, then lays out the list so
     * findViewHolderForAdapterPosition can return them.
     */
    private static RecyclerView list(Fragment page, int size) {
        RecyclerView list = page.getView().findViewById(R.id.rv_list);
        waitFor("list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == size);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static TextView text(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void tipsAreListedNewestFirstAndLongOnesExpand() {
        KnowledgeActivity screen = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
        RecyclerView tips = list(page(screen, TipsFragment.class), 3);
        assertEquals("Heat stress", text(tips, 0, R.id.tv_title).getText().toString());
        assertEquals("Check harnesses daily", text(tips, 1, R.id.tv_title).getText().toString());
        assertEquals("Keep exits clear", text(tips, 2, R.id.tv_title).getText().toString());

        // The first tip's full text is 180 characters. Collapsed, it shows 120. The toggle
        // switches between 120 and 180 and back.
        TextView longOne = text(tips, 0, R.id.tv_desc);
        assertEquals(120, longOne.getText().length());
        View toggle = tips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_expandOrCollapse);
        toggle.performClick();
        assertEquals(180, longOne.getText().length());
        toggle.performClick();
        assertEquals(120, longOne.getText().length());
        // Tips short enough to show whole hide the expand toggle.
        assertEquals(View.GONE, tips.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.iv_expandOrCollapse).getVisibility());
    }

    @Test
    public void publicationsOpenTheirPdf() {
        KnowledgeActivity screen = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
        RecyclerView publications = list(page(screen, PublicationCodeFragment.class), 2);
        TextView first = text(publications, 0, R.id.tv_title);
        assertEquals("Construction Safety Code", first.getText().toString());
        first.performClick();
        // Clicking a title should start an ACTION_VIEW intent whose data is the publication's PDF
        // URL.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://docs.hse.example/construction-code.pdf", view.getDataString());
    }

    @Test
    public void repliesArrivingAfterTheScreenIsLeftAreDropped() {
        ActivityController<KnowledgeActivity> controller = Robolectric.buildActivity(KnowledgeActivity.class).setup();
        TipsFragment tips = page(controller.get(), TipsFragment.class);
        PublicationCodeFragment publications = page(controller.get(), PublicationCodeFragment.class);
        WebViewFragment acknowledgment = page(controller.get(), WebViewFragment.class);
        // After destroy, each callback below must return without touching the views. The test
        // fails only if one of them throws.
        controller.pause().stop().destroy();
        tips.onTipsFetched(new ArrayList<>());
        tips.onStaticDataFetchCompleted();
        publications.onPdfFetchCompleted();
        acknowledgment.onPdfFetchCompleted();
        // This fragment was never attached, so its callback must also tolerate having no view.
        new PublicationCodeListFragment().onAnnouncementsFetched(new ArrayList<>());
    }

    @Test
    public void acknowledgmentShowsTheStoredUrlThenTheFetchedOne() {
        MySharedPreferences pref = new MySharedPreferences(context);
        pref.setStringPrefValue("ack_pdf", "https://docs.hse.example/old-acknowledgment.pdf");
        // Without this field in the backend state the fetch fails, so the web view must fall back
        // to the URL saved in "ack_pdf".
        backend.state.remove("acknowledgmentPdf");
        KnowledgeActivity screen = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
        WebViewFragment ack = page(screen, WebViewFragment.class);
        WebView web = ack.getView().findViewById(R.id.wv_main);
        TextView error = ack.getView().findViewById(R.id.tv_errorMessage);
        waitFor("failed fetch", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("https://docs.hse.example/old-acknowledgment.pdf", shadowOf(web).getLastLoadedUrl());

        // Once the backend serves a URL, a new screen loads that URL and saves it over the stored
        // one.
        backend.state.addProperty("acknowledgmentPdf", "https://docs.hse.example/acknowledgment.pdf");
        screen = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
        WebView fresh = page(screen, WebViewFragment.class).getView().findViewById(R.id.wv_main);
        waitFor("fetched url", () -> "https://docs.hse.example/acknowledgment.pdf".equals(shadowOf(fresh).getLastLoadedUrl()));
        assertEquals("https://docs.hse.example/acknowledgment.pdf", pref.getStringPrefValue("ack_pdf"));
    }
}
