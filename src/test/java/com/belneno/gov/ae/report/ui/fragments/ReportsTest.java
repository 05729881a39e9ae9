/*
 * Runs Robolectric tests of safety reports. They create reports in CreateNewReportFragment and
 * submit them open or closed, save drafts and reopen them in OpenSaveReportsActivity, close open
 * reports, attach and remove photos, and guard on location and connectivity. Setup signs in,
 * grants location and storage, simulates a fix, and builds HomeActivity, which fills
 * ReportsDbOperations with two plots and six types. Sent reports are read from the backend
 * "reports" array; local lists come from db.getReports, with mode 1 for drafts and 2 for open
 * reports. `page` finds fragments by class and by their "reportMode" argument.
 */
package com.belneno.gov.ae.report.ui.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneno.gov.ae.AppTest;
import com.belneno.gov.ae.HomeActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.db.ReportsDbOperations;
import com.belneno.gov.ae.report.models.Reports;
import com.belneno.gov.ae.report.ui.activity.FullScreenImageActivty;
import com.belneno.gov.ae.report.ui.activity.OpenSaveReportsActivity;
import com.belneno.gov.ae.report.ui.activity.ReportHomeActivity;
import com.belneno.gov.ae.utility.ImageCompressionUtility;
import com.belneno.gov.ae.utility.ImageUtility;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Random;

public class ReportsTest extends AppTest {

    /**
     * Opened on the HomeActivity from setup and used by every test to read the local plots, types
     * and reports.
     */
    ReportsDbOperations db;
    /**
     * Set by `saveDraft`, so that a later test can reach the report screen that saved the draft.
     */
    ReportHomeActivity home;

    @Before
    public void signInWithPlotsAndTypes() {
        signIn();
        shadowOf(RuntimeEnvironmentApp.get()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        locationOn(true);
        // This local shadows the `home` field. Building it starts the sync that fills the local
        // plots and types.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        db = new ReportsDbOperations(home);
        // The six type rows hold the types and the categories together. Removing "Categories" from
        // the backend leaves 3, as typesWithoutCategoriesAreStored expects.
        waitFor("plots and types", () -> db.fetchPlotsFromLocalDB().size() == 2 && db.fetchTypesFromLocalDB().size() == 6);
    }

    /**
     * Turns location and both providers on or off together. A single GPS fix is simulated each
     * time, so a test that needs no last known location must clear it afterwards.
     */
    private void locationOn(boolean on) {
        LocationManager manager = (LocationManager) context.getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(on);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.204849);
        location.setLongitude(55.270782);
        shadowOf(manager).simulateLocation(location);
    }

    private ReportHomeActivity reportScreen() {
        ReportHomeActivity screen = Robolectric.buildActivity(ReportHomeActivity.class).setup().get();
        // Lets the pager build its fragments and fill their spinners before a test reads them.
        idle();
        return screen;
    }

    /**
     * A negative `mode` matches the first fragment of the class. Otherwise the fragment's
     * "reportMode" argument must equal `mode`. If no fragment matches, an AssertionError is thrown
     * rather than null returned.
     */
    private static <T extends Fragment> T page(Activity activity, Class<T> type, int mode) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (mode < 0 || f.getArguments().getInt("reportMode") == mode))
                return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private File image(String name) throws IOException {
        File file = new File(context.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Delivers a gallery-style result with a file Uri straight to the fragment, which stands in
     * for the picker activity.
     */
    private void pick(ReportBaseFragment form, int requestCode, File file) {
        form.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Fills the form in the order the validation checks it, asserting each message on the way.
     */
    private void fillNewReport(ReportBaseFragment form) throws IOException {
        // The title and text fields show their errors with setError, while the spinner checks show
        // toasts, so each step is read from the matching place.
        form.btn_submit.performClick();
        assertEquals(context.getString(R.string.error_title), form.et_title.getError().toString());
        form.et_title.setText("Loose scaffold board");
        form.btn_submit.performClick();
        assertEquals(context.getString(R.string.error_type), ShadowToast.getTextOfLatestToast());
        // Index 0 of each spinner is its placeholder. Type 2, plot 1 and category 2 are later sent
        // as "Incident", "PL-101" and "Working at Height".
        form.sp_type.setSelection(2);
        idle();
        form.btn_submit.performClick();
        assertEquals(context.getString(R.string.error_plotName), ShadowToast.getTextOfLatestToast());
        form.sp_plot.setSelection(1);
        idle();
        form.btn_submit.performClick();
        assertEquals(context.getString(R.string.error_plot_report), ShadowToast.getTextOfLatestToast());
        form.sp_plotReport.setSelection(2);
        idle();
        form.btn_submit.performClick();
        assertEquals(context.getString(R.string.error_building), form.et_building.getError().toString());
        form.et_building.setText("Block B");
        form.btn_submit.performClick();
        assertEquals(context.getString(R.string.error_reportNote), form.et_reportNote.getError().toString());
        form.et_reportNote.setText("Board on level 3 is not fixed");
        form.btn_submit.performClick();
        assertEquals(context.getString(R.string.error_attachAtleastOneImage), ShadowToast.getTextOfLatestToast());
        // After this photo the form passes validation. Callers click submit themselves and answer
        // the close question.
        pick(form, ReportBaseFragment.REQUEST_CODE_GALLERY, image("scaffold"));
    }

    private static void answerCloseQuestion(boolean yes) {
        // Submitting a valid report first asks whether to close it now. No sends it open; yes
        // switches the form to closing.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to close this report now?", shadowOf(question).getMessage().toString());
        question.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private JsonArray serverReports() {
        return backend.state.getAsJsonArray("reports");
    }

    private static int items(Fragment page, int listId) {
        RecyclerView list = page.getView().findViewById(listId);
        // Counts 0 when the list has no adapter yet, so it can be polled before the page loads.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void reportFormListsPlotsTypesAndCategoriesAfterPlaceholders() {
        CreateNewReportFragment form = page(reportScreen(), CreateNewReportFragment.class, -1);
        assertEquals(3, form.sp_plot.getCount());
        assertEquals("Select Plot", form.sp_plot.getItemAtPosition(0));
        assertEquals("Harbour Warehouse", form.sp_plot.getItemAtPosition(2));
        assertEquals("Select Type", form.sp_type.getItemAtPosition(0));
        assertEquals("Unsafe Condition", form.sp_type.getItemAtPosition(3));
        assertEquals("Select Category", form.sp_plotReport.getItemAtPosition(0));
        assertEquals("Electrical", form.sp_plotReport.getItemAtPosition(3));
    }

    @Test
    public void theChosenTabStaysWhenTheScreenResumes() {
        ActivityController<ReportHomeActivity> controller = Robolectric.buildActivity(ReportHomeActivity.class).setup();
        // Gives the pager time to settle before it is read. After tab 1 is selected, a pause and
        // resume must not reset it to tab 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ViewPager pager = controller.get().findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        ((TabLayout) controller.get().findViewById(R.id.tablayout)).getTabAt(1).select();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void typesWithoutCategoriesAreStored() {
        // With the categories gone, a new sync stores only the three types.
        backend.state.getAsJsonObject("fieldValues").remove("Categories");
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("types alone", () -> db.fetchTypesFromLocalDB().size() == 3);
    }

    @Test
    public void newReportSubmittedOpenIsListedFromTheServer() throws IOException {
        ReportHomeActivity screen = reportScreen();
        CreateNewReportFragment form = page(screen, CreateNewReportFragment.class, -1);
        fillNewReport(form);
        form.btn_submit.performClick();
        answerCloseQuestion(false);
        waitForToast(context.getString(R.string.reportSubmitted));

        JsonObject sent = serverReports().get(0).getAsJsonObject();
        assertEquals("Loose scaffold board", sent.get("Title").getAsString());
        assertEquals("Incident", sent.get("type").getAsString());
        assertEquals("PL-101", sent.get("plot").getAsString());
        assertEquals("Working at Height", sent.get("category").getAsString());
        assertEquals("Submitted", sent.get("status").getAsString());
        // The simulated latitude 25.204849 is expected back as 25.204, to three decimals, rather
        // than the 25.205 that rounding would give.
        assertEquals(25.204, sent.get("locationlatitude").getAsDouble(), 1e-9);
        assertEquals(1, sent.getAsJsonArray("images").size());
        String id = sent.get("Id").getAsString();
        String photo = db.getReport(id).getAttachedImagesPath().get(0);
        assertNotNull(photo);
        // Keeps the server timestamp of the submitted copy. A later, different timestamp shows
        // that the open tab's fetch replaced that row.
        long submittedAt = db.getReport(id).getTimeStampFromServer();

        OpenSaveReportFragment open = page(screen, OpenSaveReportFragment.class, 2);
        // Making the open tab visible starts its fetch. The report must be listed from the server
        // with its plot name and keep the local photo path.
        open.setUserVisibleHint(true);
        waitFor("server copy", () -> db.getReport(id) != null && db.getReport(id).getTimeStampFromServer() != submittedAt);
        assertEquals(1, items(open, R.id.rv_openReport));
        ArrayList<Reports> listed = db.getReports(2);
        assertEquals(id, listed.get(0).getReportId());
        assertEquals("Marina Tower Site", listed.get(0).getPlotName());
        assertEquals(photo, db.getReport(id).getAttachedImagesPath().get(0));
    }

    @Test
    public void newReportClosedAtOnceNeedsClosureDescriptionAndPhoto() throws IOException {
        CreateNewReportFragment form = page(reportScreen(), CreateNewReportFragment.class, -1);
        fillNewReport(form);
        form.btn_submit.performClick();
        answerCloseQuestion(true);
        // Answering yes switches the submit button to closing, marked by the close text in its
        // tag. Closing then needs a description and a closure photo, in that order.
        assertEquals(form.getString(R.string.close), form.btn_submit.getTag());

        form.btn_submit.performClick();
        assertEquals(context.getString(R.string.error_closureDescription), form.et_description.getError().toString());
        form.et_description.setText("Board fixed and checked");
        form.btn_submit.performClick();
        assertEquals(context.getString(R.string.error_attachAtleastOneImageForClose), ShadowToast.getTextOfLatestToast());
        pick(form, ReportBaseFragment.REQUEST_CODE_GALLERY_FOR_CLOSURE, image("fixed"));
        form.btn_submit.performClick();
        waitForToast(context.getString(R.string.reportClosed));

        JsonObject sent = serverReports().get(0).getAsJsonObject();
        assertEquals("Closed", sent.get("status").getAsString());
        assertEquals("Board fixed and checked", sent.get("description").getAsString());
        assertEquals(1, sent.getAsJsonArray("closureImages").size());
        // A report closed at once is sent with status "Closed" and one closure image, and leaves
        // no open report locally.
        assertTrue(db.getReports(2).isEmpty());
    }

    private Reports saveDraft() throws IOException {
        // Also stores the screen in `home`, so later tests can reach its saved tab.
        ReportHomeActivity screen = home = reportScreen();
        CreateNewReportFragment form = page(screen, CreateNewReportFragment.class, -1);
        form.btn_save.performClick();
        // Saving needs only a title. Plot 2, type 1 and category 1 are picked without the building
        // or note, which submit would demand.
        assertEquals(context.getString(R.string.error_titleSaving), form.et_title.getError().toString());
        form.et_title.setText("Blocked exit");
        form.sp_plot.setSelection(2);
        form.sp_type.setSelection(1);
        form.sp_plotReport.setSelection(1);
        idle();
        File photo = image("exit");
        pick(form, ReportBaseFragment.REQUEST_CODE_GALLERY, photo);
        form.btn_save.performClick();
        waitFor("draft", () -> db.getReports(1).size() == 1);
        waitForToast(context.getString(R.string.msg_reportSaved));

        OpenSaveReportFragment saved = page(screen, OpenSaveReportFragment.class, 1);
        saved.setUserVisibleHint(true);
        waitFor("saved list", () -> items(saved, R.id.rv_openReport) == 1);
        Reports draft = db.getReport(db.getReports(1).get(0).getReportId());
        String copy = draft.getAttachedImagesPath().get(0);
        // The draft keeps its own copy of the photo in the app's images folder, not the picked
        // cache file. Nothing is sent to the server.
        assertTrue(copy.startsWith(ImageUtility.getFolderPath(ImageUtility.IMAGES_FOLDER)));
        assertTrue(new File(copy).exists());
        assertTrue(serverReports().isEmpty());
        return draft;
    }

    private ActivityController<OpenSaveReportsActivity> open(Reports report, int mode) {
        // The activity reads the report id and the list mode from these two extras.
        Intent intent = new Intent(context, OpenSaveReportsActivity.class)
                .putExtra("openOrSaveReportId", report.getReportId()).putExtra("reportMode", mode);
        ActivityController<OpenSaveReportsActivity> controller = Robolectric.buildActivity(OpenSaveReportsActivity.class, intent).setup();
        idle();
        return controller;
    }

    @Test
    public void draftWithATitleIsSavedWithItsPhotoAndCanBeEdited() throws IOException {
        Reports draft = saveDraft();
        // Recreating right after opening must still leave exactly one OpenCloseFragment, so the
        // form is not added a second time.
        ActivityController<OpenSaveReportsActivity> controller = open(draft, 1).recreate();
        idle();
        OpenSaveReportsActivity screen = controller.get();
        int forms = 0;
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            forms += f instanceof OpenCloseFragment ? 1 : 0;
        assertEquals(1, forms);
        OpenCloseFragment form = page(screen, OpenCloseFragment.class, -1);
        assertEquals("Blocked exit", form.et_title.getText().toString());
        assertEquals("Harbour Warehouse", form.sp_plot.getSelectedItem());
        assertEquals("Near Miss", form.sp_type.getSelectedItem());
        assertEquals("Fire Safety", form.sp_plotReport.getSelectedItem());
        assertEquals(1, form.mSelectedImagesPath.size());

        form.et_title.setText("Blocked fire exit");
        form.btn_save.performClick();
        // Saving an edited draft finishes the screen, updates the local title, and returns mode 1
        // in the result.
        assertTrue(screen.isFinishing());
        assertEquals("Blocked fire exit", db.getReport(draft.getReportId()).getTitle());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("mode", -1));
    }

    private OpenCloseFragment completeDraft(Reports draft) {
        OpenSaveReportsActivity screen = open(draft, 1).get();
        OpenCloseFragment form = page(screen, OpenCloseFragment.class, -1);
        // Adds the building and note the draft was saved without, then submits until the close
        // question shows.
        form.et_building.setText("Warehouse 2");
        form.et_reportNote.setText("Pallets in front of the exit");
        form.btn_submit.performClick();
        waitFor("close question", () -> ShadowAlertDialog.getLatestAlertDialog() != null && "Do you want to close this report now?"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return form;
    }

    @Test
    public void savedDraftIsSubmittedOpen() throws IOException {
        Reports draft = saveDraft();
        OpenCloseFragment form = completeDraft(draft);
        answerCloseQuestion(false);
        waitFor("submitted", () -> form.getActivity().isFinishing());
        JsonObject sent = serverReports().get(0).getAsJsonObject();
        assertEquals("Submitted", sent.get("status").getAsString());
        assertEquals("PL-102", sent.get("plot").getAsString());
        // Submitting a draft open removes the draft row and lists the server's report id among
        // open reports. The saved tab drops to zero rows once it resumes.
        assertNull(db.getReport(draft.getReportId()));
        assertEquals(sent.get("Id").getAsString(), db.getReports(2).get(0).getReportId());
        OpenSaveReportFragment saved = page(home, OpenSaveReportFragment.class, 1);
        saved.onResume();
        assertEquals(0, items(saved, R.id.rv_openReport));
    }

    @Test
    public void savedDraftIsClosedWithItsClosureDescriptionAndPhoto() throws IOException {
        Reports draft = saveDraft();
        OpenCloseFragment form = completeDraft(draft);
        answerCloseQuestion(true);
        form.et_description.setText("Pallets moved");
        pick(form, ReportBaseFragment.REQUEST_CODE_GALLERY_FOR_CLOSURE, image("moved"));
        form.btn_submit.performClick();
        waitFor("closed", () -> form.getActivity().isFinishing());
        JsonObject sent = serverReports().get(0).getAsJsonObject();
        assertEquals("Closed", sent.get("status").getAsString());
        assertEquals("Pallets moved", sent.get("description").getAsString());
        // Closing a draft sends "Closed" with its description and removes the draft row.
        assertNull(db.getReport(draft.getReportId()));
    }

    @Test
    public void openReportIsClosedAndLeavesTheOpenList() throws IOException {
        ReportHomeActivity home = reportScreen();
        CreateNewReportFragment form = page(home, CreateNewReportFragment.class, -1);
        fillNewReport(form);
        form.btn_submit.performClick();
        answerCloseQuestion(false);
        waitForToast(context.getString(R.string.reportSubmitted));
        Reports submitted = db.getReports(2).get(0);

        OpenCloseFragment closing = page(open(submitted, 2).get(), OpenCloseFragment.class, -1);
        // An open report opened in mode 2 shows the submitOpenReport header. The test then
        // supplies the closure description and photo and submits.
        assertEquals(context.getString(R.string.submitOpenReport),
                ((TextView) closing.getActivity().findViewById(R.id.tv_header)).getText().toString());
        closing.et_description.setText("Board replaced");
        pick(closing, ReportBaseFragment.REQUEST_CODE_GALLERY_FOR_CLOSURE, image("replaced"));
        closing.btn_submit.performClick();
        waitFor("closed", () -> closing.getActivity().isFinishing());

        JsonObject server = serverReports().get(0).getAsJsonObject();
        assertEquals("Closed", server.get("status").getAsString());
        assertEquals("Board replaced", server.get("description").getAsString());
        assertTrue(db.getReports(2).isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargePhotoIsShrunkBeforeItIsSent() throws Exception {
        // Builds a 1000 × 1000 bitmap of opaque random colours from a fixed seed, so the PNG
        // barely compresses and the run is repeatable.
        int side = 1000;
        int[] noise = new int[side * side];
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++)
            noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(noise, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The input must be above 3,145,728 bytes (3 × 1024 × 1024), and the decoded result of
        // compressImage must be below the same bound.
        assertTrue(png.size() > 3145728);
        String sent = ImageCompressionUtility.compressImage(png.toByteArray());
        assertTrue(Base64.getDecoder().decode(sent).length < 3145728);
    }

    @Test
    public void photosFromCameraAndGalleryCanBeViewedAndRemoved() throws IOException {
        ReportHomeActivity screen = reportScreen();
        CreateNewReportFragment form = page(screen, CreateNewReportFragment.class, -1);
        RecyclerView photos = form.getView().findViewById(R.id.rv_reportAttachment);

        // the add slot, then Take Photo: the camera permission is asked first
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_attachment).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironmentApp.get()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.belneno.gov.ae.provider", output.getAuthority());
        // Writes the test picture to the file the camera was pointed at. The camera result then
        // adds that path as the first photo.
        image("shot").renameTo(form.mCameraFile);
        form.onActivityResult(ReportBaseFragment.REQUEST_CODE_CAMERA, Activity.RESULT_OK, null);
        assertEquals(form.mCameraFile.getAbsolutePath(), form.mSelectedImagesPath.get(0));

        pick(form, ReportBaseFragment.REQUEST_CODE_GALLERY, image("gallery"));
        assertEquals(2, form.mSelectedImagesPath.size());

        File large = new File(context.getCacheDir(), "large.jpg");
        try (RandomAccessFile f = new RandomAccessFile(large, "rw")) {
            // A file one byte over MAX_IMAGE_SIZE is refused with the size toast, and the photo
            // count stays at 2.
            f.setLength(form.MAX_IMAGE_SIZE + 1);
        }
        pick(form, ReportBaseFragment.REQUEST_CODE_GALLERY, large);
        assertEquals(context.getString(R.string.image_size_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, form.mSelectedImagesPath.size());

        idle();
        // After idle, position 0 holds the camera photo, as the view intent's path shows. Its
        // first menu item opens the full-screen viewer.
        ImageView first = photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_attachment);
        first.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(form.mSelectedImagesPath.get(0), view.getStringExtra("imagePath"));
        FullScreenImageActivty full = Robolectric.buildActivity(FullScreenImageActivty.class, view).setup().get();
        ImageView shown = full.findViewById(R.id.imgDisplay);
        waitFor("full screen image", () -> shown.getDrawable() != null);
        // A path with no file behind it closes the viewer with the err_imgPrevNotAvailable toast.
        Intent missing = new Intent(context, FullScreenImageActivty.class).putExtra("imagePath", "/nowhere/photo.png");
        FullScreenImageActivty none = Robolectric.buildActivity(FullScreenImageActivty.class, missing).setup().get();
        waitFor("missing image closes", none::isFinishing);
        assertEquals(context.getString(R.string.err_imgPrevNotAvailable), ShadowToast.getTextOfLatestToast());

        first.performClick();
        // The second menu item removes the photo, which leaves only the gallery picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, form.mSelectedImagesPath.size());
        assertTrue(form.mSelectedImagesPath.get(0).endsWith("gallery.png"));
    }

    private void assertSettingsAlertOnSubmit(ReportBaseFragment form) {
        // Submitting without a usable location shows the settings alert. The alert is dismissed so
        // the next check sees its own dialog, and nothing is sent.
        form.btn_submit.performClick();
        idle();
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals("Location is needed for the report. Turn it on in settings?", message.getText().toString());
        latestDialog().dismiss();
        assertTrue(serverReports().isEmpty());
    }

    @Test
    public void locationIsAskedForAndWithoutOneTheSettingsAlertShowsAndNothingIsSent() throws IOException {
        // With fine location denied, opening the screen requests exactly that one permission.
        shadowOf(RuntimeEnvironmentApp.get()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ReportHomeActivity screen = reportScreen();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        shadowOf(RuntimeEnvironmentApp.get()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        CreateNewReportFragment form = page(screen, CreateNewReportFragment.class, -1);
        fillNewReport(form);
        // Location switched off gives the settings alert.
        locationOn(false);
        assertSettingsAlertOnSubmit(form);

        locationOn(true);
        LocationManager manager = (LocationManager) context.getSystemService(LocationManager.class);
        // With location on but no last known fix from either provider, the same alert must show.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        assertSettingsAlertOnSubmit(form);
    }

    @Test
    public void offlineTheOpenTabLeavesOnlyTheNoConnectivityAlert() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
        // Offline, selecting the open tab may show more than one dialog. Every dialog still
        // showing must carry the no-connectivity message, and at least one must show.
        shadowOf(cm).setActiveNetworkInfo(null);
        ReportHomeActivity screen = reportScreen();
        ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(1).select();
        idle();
        int alerts = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (!shown.isShowing())
                continue;
            TextView message = shown.findViewById(android.R.id.message);
            assertEquals(context.getString(R.string.error_noConnectivity), message.getText().toString());
            alerts++;
        }
        assertTrue(alerts > 0);
    }

    @Test
    public void withoutConnectivityTheAlertShowsAndNothingIsSent() throws IOException {
        CreateNewReportFragment form = page(reportScreen(), CreateNewReportFragment.class, -1);
        fillNewReport(form);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
        // The network is cut only after the form is filled, so validation passes. The submit then
        // ends at the no-connectivity alert with nothing sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        form.btn_submit.performClick();
        answerCloseQuestion(false);
        waitFor("alert", () -> latestDialog() instanceof android.support.v7.app.AlertDialog
                && latestDialog().isShowing());
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.error_noConnectivity), message.getText().toString());
        assertTrue(serverReports().isEmpty());
    }
}
