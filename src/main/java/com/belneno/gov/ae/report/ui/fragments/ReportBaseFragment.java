/*
 * Drives a report form shared by the report screens: it inflates the form once, fills three
 * spinners from the local database, and keeps two image lists, one for report images and one for
 * closure images, each shown in its own horizontal attachment list. Tapping an attachment tile
 * either offers view or remove for an existing image, or opens a camera or gallery picker; the
 * result comes back through onActivityResult, and the request code decides which path list and
 * adapter are updated. mSubmitReport is created only in setClickListener, which setSpinnerForPlot
 * calls, so that must run before getReportSubmitData, validation or the spinner listeners touch
 * the report. getReportSubmitData copies the typed text and image paths into mSubmitReport, which
 * the validation methods then check. setUiForCloseReport, resetClosureUI and resetUI switch the
 * form between modes and record the mode in mCurrentReportMode.
 */
package com.belneno.gov.ae.report.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belneno.gov.ae.BaseActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.base.presenter.OnItemClickListener;
import com.belneno.gov.ae.db.ReportsDbOperations;
import com.belneno.gov.ae.report.createReport.ChangePositionListener;
import com.belneno.gov.ae.report.location.GPSTracker;
import com.belneno.gov.ae.report.models.Reports;
import com.belneno.gov.ae.report.ui.activity.FullScreenImageActivty;
import com.belneno.gov.ae.report.ui.adapters.AttachmentAdapter;
import com.belneno.gov.ae.utility.HseFileProvider;
import com.belneno.gov.ae.utility.ImageFilePath;
import com.belneno.gov.ae.utility.ImageUtility;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.utility.PermissionUtility;
import com.belneno.gov.ae.utility.StaticValues;
import com.belneno.gov.ae.views.DisplayInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ReportBaseFragment is the base fragment holding the shared report form,
 * its attachments and its validation.
 */
@SuppressLint("ValidFragment")
public class ReportBaseFragment extends Fragment implements OnItemClickListener, View.OnClickListener {

    /**
     * btn_save is looked up in initialization; the close and reset methods change btn_submit's
     * text and tag and btn_save's visibility to match the current mode.
     */
    public Button btn_save, btn_submit;

    public EditText et_title, et_building, et_reportNote, et_description;
    /**
     * Position 0 of each spinner holds a placeholder prompt, and validateUiData treats position 0
     * as no choice made.
     */
    public Spinner sp_plot, sp_type, sp_plotReport;
    /**
     * Holds the closure description and closure images; it is shown only by setUiForCloseReport
     * and hidden again by both reset methods.
     */
    public RelativeLayout rl_closeDescrption;
    RecyclerView rv_reportAttachment, rv_reportAttachmentForClosure;


    /**
     * The closure adapter is capped by setMaxSize(2); after each change to a path list, the
     * matching adapter is given that list through setAttachments.
     */
    AttachmentAdapter mAttachmentAdapterForClosure, mAttachmentAdapterForReport;

    /**
     * Cached root view: once set, onCreateView returns it and onViewCreated skips initialization,
     * so fields, adapters and attachments survive the view being requested again.
     */
    public View mView;
    public ReportsDbOperations mReportsDbOperations;

    /**
     * Backing lists for the spinners; the item-selected listeners index them by spinner position,
     * so they must stay in the same order as the adapters built from them.
     */
    public ArrayList<String> mPlotName;
    public ArrayList<String> mReportType;
    public ArrayList<String> mPlotReports;

    /**
     * The report being filled in; created in setClickListener and written by the spinner
     * listeners, getReportSubmitData and validation.
     */
    public Reports mSubmitReport;
    public GPSTracker gpsTracker;
    public ChangePositionListener listener;

    /**
     * One of the Reports mode constants; only setUiForCloseReport, resetClosureUI and resetUI
     * change it.
     */
    int mCurrentReportMode = Reports.REPORT_MODE_FRESH;
    final String TAG = getClass().getSimpleName();
    /**
     * File paths of report images in display order; positions passed back from the attachment
     * adapters index directly into this list and the closure list below.
     */
    public List<String> mSelectedImagesPath = new ArrayList<String>();
    public List<String> mSelectedImagesPathForClose = new ArrayList<String>();
    /**
     * Byte limit checked for gallery picks only; camera captures are attached without a size
     * check.
     */
    public int MAX_IMAGE_SIZE = StaticValues.MAX_IMAGE_SIZE;
    /**
     * The four request codes separate report from closure images and camera from gallery;
     * onActivityResult and both attach methods route on them.
     */
    public static final int REQUEST_CODE_CAMERA = 101;
    public static final int REQUEST_CODE_GALLERY = 102;
    public static final int REQUEST_CODE_CAMERA_FOR_CLOSURE = 103;
    public static final int REQUEST_CODE_GALLERY_FOR_CLOSURE = 104;

    int mSelectedImageIndex = -1;
    /**
     * Kept between startCameraIntent and onActivityResult because the camera writes to the
     * EXTRA_OUTPUT Uri and the path must be known here when the result arrives.
     */
    Uri mCameraUri = null;
    File mCameraFile = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps the existing widgets and their listeners instead of
        // inflating a blank form.
        if (mView != null)
            return mView;
        return inflater.inflate(R.layout.fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without this early return a reused view would be initialized again, replacing the
        // adapters and spinner lists and losing the shown attachments.
        if (mView != null)
            return;
        super.onViewCreated(view, savedInstanceState);
        initialization(view);
        // Set only after initialization, so the first onViewCreated always runs the full setup.
        mView = view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
            case REQUEST_CODE_CAMERA_FOR_CLOSURE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Log.e("Activity", "Pick from Camera::>>> ");
                        // The camera result carries no path, so the file chosen in
                        // startCameraIntent is used, and the request code picks the report or
                        // closure list.
                        attachImageFromCamera(mCameraFile.getAbsolutePath(),requestCode);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case REQUEST_CODE_GALLERY:
            case REQUEST_CODE_GALLERY_FOR_CLOSURE:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery returns the chosen image as a content Uri in the result intent.
                    Uri imageUri = data.getData();
                    // Oversized images are rejected with a toast and are not added to either list.
                    if (!ImageUtility.isImageSizeExceeded(getActivity(), imageUri, MAX_IMAGE_SIZE)) {
                        try {
                            Log.e("Activity", "Pick from Gallery::>>> ");
                            attachImage(imageUri, requestCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        DisplayInfo.showToast(getActivity(), getActivity().getString(R.string.image_size_error));
                    }
                }
                break;

            default:
                break;
        }
    }


    public void attachImage(Uri imageUri, int requestCode) {
        try {
            // The content Uri is resolved to a file path through ImageFilePath; the lists store
            // paths, not Uris.
            String fileName = ImageFilePath.getPath(getActivity(), imageUri);
            // The two closure codes go to the closure list; any other code, including the plain
            // camera and gallery codes, goes to the report list.
            switch (requestCode) {
                case REQUEST_CODE_CAMERA_FOR_CLOSURE:
                case REQUEST_CODE_GALLERY_FOR_CLOSURE:
                    mSelectedImagesPathForClose.add(fileName);
                    mAttachmentAdapterForClosure.setAttachments(mSelectedImagesPathForClose);
                    break;
                default:
                    mSelectedImagesPath.add(fileName);
                    mAttachmentAdapterForReport.setAttachments(mSelectedImagesPath);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same routing as attachImage, but it takes a path directly because the camera file is already
     * known.
     */
    public void attachImageFromCamera(String fileName ,int requestCode) {
        try {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA_FOR_CLOSURE:
                case REQUEST_CODE_GALLERY_FOR_CLOSURE:
                    mSelectedImagesPathForClose.add(fileName);
                    mAttachmentAdapterForClosure.setAttachments(mSelectedImagesPathForClose);
                    break;
                default:
                    mSelectedImagesPath.add(fileName);
                    mAttachmentAdapterForReport.setAttachments(mSelectedImagesPath);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position -1 means no image; an out-of-range position leaves the list unchanged, though the
     * adapter is still refreshed with the same list.
     */
    private void removeCurrentImage(ImageView iv, int position, boolean isClosureImage) {
        if (position == -1)
            return;
        if (isClosureImage) {
            if (mSelectedImagesPathForClose != null && mSelectedImagesPathForClose.size() > 0 && position < mSelectedImagesPathForClose.size())
                mSelectedImagesPathForClose.remove(position);
            mAttachmentAdapterForClosure.setAttachments(mSelectedImagesPathForClose);
        } else {
            if (mSelectedImagesPath != null && mSelectedImagesPath.size() > 0 && position < mSelectedImagesPath.size())
                mSelectedImagesPath.remove(position);
            mAttachmentAdapterForReport.setAttachments(mSelectedImagesPath);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // camera permission requested for a report image (123) or a closure image (124)
            case 123:
            case 124:
                // Only a grant of the first permission continues to the camera; a denial or an
                // empty result does nothing further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == 124) {
                        startCameraIntent(true);
                    } else {
                        startCameraIntent(false);
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Options are matched by their label text in onClick, so any change to a label must also be
     * made in the comparisons below.
     */
    private void alertToAttachImage(final boolean isClosureImage) {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Attach Image!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The storage check runs for every option, Cancel included; without that
                // permission the dialog just closes.
                if (!PermissionUtility.checkExternalStoragePermission(getActivity())) {
                    dialog.dismiss();
                    return;
                }
                if (items[item].equals("Take Photo")) {
                    // These codes are the ones onRequestPermissionsResult handles, so a photo
                    // request that waits for permission still resumes for the right list.
                    int requestCode = isClosureImage ? 124 : 123;
                    if (!PermissionUtility.checkCameraPermission(getActivity(), requestCode)) {
                        dialog.dismiss();
                        return;
                    }

                    startCameraIntent(isClosureImage);


                } else if (items[item].equals("Choose from Gallery")) {
                    // ACTION_PICK on the external images collection lets the user choose one
                    // stored image; its Uri comes back in onActivityResult.
                    Intent photoPickerIntent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    if (isClosureImage) {
                        startActivityForResult(photoPickerIntent,
                                REQUEST_CODE_GALLERY_FOR_CLOSURE);
                    } else {
                        startActivityForResult(photoPickerIntent,
                                REQUEST_CODE_GALLERY);
                    }
                    dialog.dismiss();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.d(TAG, mSelectedImagesPath.size() + "");
    }

    /**
     * Creates the output file and its Uri before launching, so onActivityResult can find the
     * captured image through mCameraFile.
     */
    private void startCameraIntent(boolean isClosureImage) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The timestamp in the name gives each capture its own file, for example Cam_ followed by
        // the current milliseconds.
        mCameraFile = ImageUtility.getNewFile("/.HSE_APP/CAMERA/", "Cam_" + System.currentTimeMillis());

        // The file is shared with the camera app as a content Uri under this provider authority,
        // and the read grant below lets the receiver use it.
        mCameraUri = HseFileProvider.getUriForFile(getActivity(), "com.belneno.gov.ae.provider", mCameraFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (isClosureImage) {
            startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA_FOR_CLOSURE);
        } else {
            startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onItemClick(Object data, View view, int position) {
        // Only clicks on image tiles are handled; any other view passed in is ignored.
        if (view instanceof ImageView) {

            ImageView imageView = (ImageView) view;
            // The adapter must set both tags on each tile: an int above 0 marks a tile that holds
            // an image, and 0 or less marks the add tile; a missing tag makes these casts throw.
            int imageID = (int) imageView.getTag();
            boolean isClosureAttachment = (boolean) imageView.getTag(R.id.attachmentType);
            if (imageID > 0) {
                chooseImageAction(imageView, position, isClosureAttachment);

            } else {
                alertToAttachImage(isClosureAttachment);
            }
        }
    }

    /**
     * Offers view and remove for an existing attachment; like the attach dialog, it matches
     * options by label text.
     */
    public void chooseImageAction(final ImageView iv, final int position, final boolean isClosureAttachment) {
        final CharSequence[] items = {"View Photo", "Remove Photo",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("View Photo")) {
                    checkIsAvailableImage(iv, position, isClosureAttachment);
                } else if (items[item].equals("Remove Photo")) {
                    // The tile is hidden at once, and the adapter then redraws from the shortened
                    // list.
                    iv.setVisibility(View.GONE);
                    removeCurrentImage(iv, position, isClosureAttachment);
                    dialog.dismiss();
                } else if (items[item].equals("Cancel")) {
                    mSelectedImageIndex = -1;
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * Opens the full-screen viewer only when the tile shows a drawable; index must be within the
     * chosen list, or get throws.
     */
    public void checkIsAvailableImage(ImageView iv, int index, boolean isClosureAttachment) {
        Drawable drawable = iv.getDrawable();
        if (drawable != null) {
            Intent fullScreenIntent = new Intent(getActivity(), FullScreenImageActivty.class);
            if (isClosureAttachment)
                fullScreenIntent.putExtra("imagePath", mSelectedImagesPathForClose.get(index));
            else
                fullScreenIntent.putExtra("imagePath", mSelectedImagesPath.get(index));
            getActivity().startActivity(fullScreenIntent);
        }
    }

    /**
     * A location fix is required for every button: without one, the settings alert is shown and
     * false is returned. With one, the coordinates, mode -1 and status "Submitted" are written
     * into mSubmitReport before any field check, so they remain set even if validateUiData fails.
     * Only the submit button runs the field checks; any other button id returns true once a
     * location is found. A null mSubmitReport returns false.
     */
    public boolean validation(int buttonId, int reportMode) {

        gpsTracker = new GPSTracker(getActivity());
        boolean isValid = false;
        if (gpsTracker.canGetLocation()) {
            if (mSubmitReport != null) {
                double latitude = gpsTracker.getLatitude();
                double longitude = gpsTracker.getLongitude();

                mSubmitReport.setLatitude(latitude);
                mSubmitReport.setLongitude(longitude);
                mSubmitReport.setReportMode(-1);
                mSubmitReport.setReportStatus("Submitted");
                isValid = true;
                if (buttonId == R.id.btn_submit) {
                    isValid = validateUiData(reportMode);
                }
            }
        } else
            gpsTracker.showSettingsAlert();

        return isValid;
    }

    /**
     * Reads values from mSubmitReport, so getReportSubmitData must run first. OPEN_MODE checks
     * only the closure fields. Any other mode checks the report fields in order and reports only
     * the first failure, and CLOSE_MODE adds the closure checks at the end.
     */
    public boolean validateUiData(int reportMode) {
         /* No Need to Input any data while doing close action
        It will only take image and Closure Description
        * */

        if (reportMode != Reports.OPEN_MODE) {
            if (TextUtils.isEmpty(mSubmitReport.getTitle())) {
                et_title.setError(getString(R.string.error_title));
                et_title.requestFocus();
                return false;
            }
            else if (sp_type.getSelectedItemPosition() == 0) {
                DisplayInfo.showToast(getActivity(), getString(R.string.error_type));
                return false;
            } else if (sp_plot.getSelectedItemPosition() == 0) {
                DisplayInfo.showToast(getActivity(), getString(R.string.error_plotName));
                return false;
            } else if (sp_plotReport.getSelectedItemPosition() == 0) {
                DisplayInfo.showToast(getActivity(), getString(R.string.error_plot_report));
                return false;
            }
            else if (TextUtils.isEmpty(mSubmitReport.getBuilding())) {
                et_building.setError(getString(R.string.error_building));
                et_title.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(mSubmitReport.getReportNote())) {
                et_reportNote.setError(getString(R.string.error_reportNote));
                et_title.requestFocus();
                return false;
            } else if (mSelectedImagesPath == null || mSelectedImagesPath.size() <= 0) {
                DisplayInfo.showToast(getActivity(), getString(R.string.error_attachAtleastOneImage));
                return false;
            } else if (reportMode == Reports.CLOSE_MODE)
                return checkClosureReport();
        } else {
            return checkClosureReport();
        }
        return true;
    }

    /**
     * A closure needs both a description and at least one closure image; the description is
     * checked first.
     */
    private boolean checkClosureReport() {
        if (TextUtils.isEmpty(mSubmitReport.getDescription())) {
            et_description.setError(getString(R.string.error_closureDescription));
            et_description.requestFocus();
            return false;
        }
        if (mSelectedImagesPathForClose == null || mSelectedImagesPathForClose.size() <= 0) {
            DisplayInfo.showToast(getActivity(), getString(R.string.error_attachAtleastOneImageForClose));
            return false;
        }
        return true;
    }

    /*This function adds the non-empty attached image paths
    of the given report to the selected images and
    shows them in the report attachment list*/
    public void convertFilePathToBitmap(Reports mSelectedReport) {
        // Paths are appended without clearing, so calling this twice for the same report lists its
        // images twice; the adapter is refreshed even when nothing is added.
        List<String> attachedImages = mSelectedReport != null ? mSelectedReport.getAttachedImagesPath() : null;
        if (mSelectedReport != null && attachedImages != null && attachedImages.size() > 0) {
            for (int i = 0; i < attachedImages.size(); i++) {
                String filePath = attachedImages.get(i);
                if (!TextUtils.isEmpty(filePath)) {
                    mSelectedImagesPath.add(filePath);
                }
            }
        }

        mAttachmentAdapterForReport.setAttachments(mSelectedImagesPath);

    }

    /* This function copies the entered text and the attached image paths
    *  into mSubmitReport for submission or saving in DB*/
    public void getReportSubmitData() {


        // Text is trimmed, so input made only of spaces becomes empty and fails the isEmpty checks
        // in validation.
        String title = et_title.getText().toString().trim();
        String reportNote = et_reportNote.getText().toString().trim();
        String building = et_building.getText().toString().trim();
        String description = et_description.getText().toString().trim();

        mSubmitReport.setTitle(title);
        mSubmitReport.setReportNote(reportNote);
        mSubmitReport.setBuilding(building);
        mSubmitReport.setDescription(description);

        // Empty paths are dropped, and new lists are handed to the report, so later edits to the
        // selection lists do not change what was stored.
        List<String> tempUrl = new ArrayList<String>();
        if (mSelectedImagesPathForClose != null) {
            for (String url : mSelectedImagesPathForClose) {
                if (!TextUtils.isEmpty(url)) {
                    tempUrl.add(url);
                }
            }
        }

        mSubmitReport.setAttachedImagesPathForClose(tempUrl);


        tempUrl = new ArrayList<String>();
        if (mSelectedImagesPath != null) {
            for (String url : mSelectedImagesPath) {
                if (!TextUtils.isEmpty(url)) {
                    tempUrl.add(url);
                }
            }
        }

        mSubmitReport.setAttachedImagesPath(tempUrl);

    }

    /**
     * A save needs only a title; like validateUiData it reads mSubmitReport, so
     * getReportSubmitData must run first.
     */
    public boolean validationForSaveReport() {
        boolean isValid = true;
        if (TextUtils.isEmpty(mSubmitReport.getTitle())) {
            isValid = false;
            et_title.setError(getString(R.string.error_title));
            et_title.requestFocus();
        }
        return isValid;
    }

    /**
     * The objects and lists are created before the widgets, and the recycler views are found
     * before setAttachmentAdapter uses them.
     */
    private void initialization(View view) {
        iniatializeObjects();

        /* For Submit Report*/
        et_title = view.findViewById(R.id.et_title);

        btn_save = view.findViewById(R.id.btn_save);

        et_reportNote = view.findViewById(R.id.et_reportNote);
        et_building = view.findViewById(R.id.et_building);
        et_description = view.findViewById(R.id.et_description);


        rv_reportAttachment = view.findViewById(R.id.rv_reportAttachment);
        rv_reportAttachmentForClosure = view.findViewById(R.id.rv_reportAttachmentForClosure);

        setAttachmentAdapter();

        rl_closeDescrption = view.findViewById(R.id.rl_closeDescrption);


        sp_type = view.findViewById(R.id.sp_type);
        sp_plot = view.findViewById(R.id.sp_plot);
        sp_plotReport = view.findViewById(R.id.sp_plot_report);

        // Keeps the soft keyboard hidden when the form first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Stops the scrolling parent from taking touches, so the multi-line note and description
        // fields can scroll their own text; a scroll action hands control back to the parent.
        // Returning false lets the EditText still handle the touch itself.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_SCROLL:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    case MotionEvent.ACTION_BUTTON_PRESS:
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                        break;
                    default:
                        break;
                }
                return false;
            }
        };

        et_reportNote.setOnTouchListener(touchListener);
        et_description.setOnTouchListener(touchListener);


    }

    /**
     * Both lists scroll horizontally and share this fragment as click listener; the closure
     * adapter is flagged as closure and limited to two images.
     */
    private void setAttachmentAdapter() {

        mAttachmentAdapterForReport = new AttachmentAdapter(getActivity());
        mAttachmentAdapterForReport.setOnItemClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_reportAttachment.setLayoutManager(layoutManager);
        rv_reportAttachment.setAdapter(mAttachmentAdapterForReport);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mAttachmentAdapterForClosure = new AttachmentAdapter(getActivity());
        mAttachmentAdapterForClosure.setClosureAttachement(true);
        mAttachmentAdapterForClosure.setOnItemClickListener(this);
        mAttachmentAdapterForClosure.setMaxSize(2);
        rv_reportAttachmentForClosure.setLayoutManager(layoutManager2);
        rv_reportAttachmentForClosure.setAdapter(mAttachmentAdapterForClosure);
    }

    /**
     * Fresh empty lists on each initialization; setSpinnerForPlot then adds the placeholders and
     * the database values.
     */
    public void iniatializeObjects() {
        mReportsDbOperations = new ReportsDbOperations(getActivity());

        mPlotName = new ArrayList<String>();
        mPlotReports = new ArrayList<String>();
        mReportType = new ArrayList<String>();
    }

    /**
     * Fills the plot spinner, then the type and category spinners from a single type query, each
     * with a placeholder at index 0 and blank names skipped. For example, plot rows named A, an
     * empty string and B give the list Select Plot, A, B. The title and building fields are
     * enabled only when plots exist. The lists are appended to, not cleared, so a second call adds
     * a second placeholder. setClickListener runs last, which creates mSubmitReport.
     */
    public void setSpinnerForPlot() {

        if (mReportsDbOperations != null) {
            ArrayList<Reports> mPlotListData = mReportsDbOperations.fetchPlotsFromLocalDB();
            if (mPlotListData != null && mPlotListData.size() > 0) {
                if (sp_plot != null) {
                    et_title.setEnabled(true);
                    et_building.setEnabled(true);
                    mPlotName.add("Select Plot");
                    for (int i = 0; i < mPlotListData.size(); i++) {
                        if (mPlotListData.get(i).getPlotName() != null && !TextUtils.isEmpty(mPlotListData.get(i).getPlotName())) {
                            mPlotName.add(mPlotListData.get(i).getPlotName());
                        }
                    }
                    if (mPlotName != null && mPlotName.size() > 0)
                        setSpinner(sp_plot, mPlotName);

                }
            }

            ArrayList<Reports> mReportListData = mReportsDbOperations.fetchTypesFromLocalDB();
            if (mReportListData != null && mReportListData.size() > 0) {
                if (sp_plotReport != null) {
                    mReportType.add("Select Type");
                    mPlotReports.add("Select Category");

                    // Each row can add to both the category list and the type list, so the two
                    // lists can end up with different lengths.
                    for (int i = 0; i < mReportListData.size(); i++) {
                        if (mReportListData.get(i).getPlotReport() != null && !TextUtils.isEmpty(mReportListData.get(i).getPlotReport())) {
                            mPlotReports.add(mReportListData.get(i).getPlotReport());
                        }
                        if (mReportListData.get(i).getReportType() != null && !TextUtils.isEmpty(mReportListData.get(i).getReportType())) {
                            mReportType.add(mReportListData.get(i).getReportType());
                        }
                    }
                    if (mPlotReports != null && mPlotReports.size() > 0) {
                        setSpinner(sp_plotReport, mPlotReports);
                    }

                    if (mReportType != null && mReportType.size() > 0) {
                        setSpinner(sp_type, mReportType);
                    }
                }
            }
            if (sp_type != null) {

                setClickListener();
            }

        }
    }

    /**
     * The adapter is set only when the first item is non-null; selectedIndex must be a valid
     * position in data.
     */
    public void setSpinner(Spinner targetSpinner, ArrayList<String> data, int selectedIndex) {

        if (targetSpinner != null && data != null && data.size() > 0 && data.get(0) != null) {
            ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_item, data);
            targetSpinner.setAdapter(adapter);
            targetSpinner.setSelection(selectedIndex);
        }
    }

    public void setSpinner(Spinner targetSpinner, ArrayList<String> data) {

        if (targetSpinner != null && data != null && data.size() > 0 && data.get(0) != null) {
            ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_item, data);
            targetSpinner.setAdapter(adapter);
            targetSpinner.setSelection(0);
        }
    }

    /**
     * Replaces mSubmitReport with a new Reports on every call, which drops any values set before.
     * Each listener copies the selected string, including the placeholder at position 0, into the
     * report.
     */
    public void setClickListener() {

        mSubmitReport = new Reports();
        sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mReportType != null && mReportType.size() > 0) {


                    mSubmitReport.setReportType(mReportType.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_plotReport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mPlotReports != null && mPlotReports.size() > 0) {
                    mSubmitReport.setPlotReport(mPlotReports.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_plot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mPlotName != null && mPlotName.size() > 0) {

                    // The plot id is looked up by the selected name and set only when one is
                    // found, so a placeholder selection keeps whatever id was set earlier.
                    ReportsDbOperations operations = new ReportsDbOperations(getActivity());
                    String plotId = operations.getPlotId(mPlotName.get(position));

                    mSubmitReport.setPlotName(mPlotName.get(position));
                    if (!TextUtils.isEmpty(plotId))
                        mSubmitReport.setPlotId(plotId);


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * The bitmap passed in is replaced by one loaded from imageUri; if loading throws IOException,
     * the passed bitmap is converted instead.
     */
    public String convertToBase64(Bitmap mBitmap, Uri imageUri) {
        try {
            mBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ImageUtility.convertToBase64(getActivity(), mBitmap, imageUri);
    }

    /**
     * true opens closure on a fresh report: report images stay visible and the spinners enabled.
     * false shows an already opened report: report images are hidden and the report fields and
     * spinners disabled. The selected item view of each spinner is enabled or disabled directly,
     * along with the spinner.
     */
    public void setUiForCloseReport(boolean isReportClose) {

        rl_closeDescrption.setVisibility(View.VISIBLE);

        if (isReportClose) {
            rv_reportAttachment.setVisibility(View.VISIBLE);
            sp_plot.setEnabled(true);
            sp_plotReport.setEnabled(true);
            sp_type.setEnabled(true);

            TextView selectedTextView = (TextView) sp_type.getSelectedView();

            if (selectedTextView != null)
                selectedTextView.setEnabled(true);
            selectedTextView = (TextView) sp_plotReport.getSelectedView();

            if (selectedTextView != null)
                selectedTextView.setEnabled(true);
            selectedTextView = (TextView) sp_plot.getSelectedView();

            if (selectedTextView != null)
                selectedTextView.setEnabled(true);
        } else {
            rv_reportAttachment.setVisibility(View.GONE);
            et_reportNote.setEnabled(false);
            et_title.setEnabled(false);
            et_building.setEnabled(false);
            sp_plot.setEnabled(false);
            sp_plotReport.setEnabled(false);
            sp_type.setEnabled(false);
            TextView selectedTextView = (TextView) sp_type.getSelectedView();

            if (selectedTextView != null)
                selectedTextView.setEnabled(false);
            selectedTextView = (TextView) sp_plotReport.getSelectedView();

            if (selectedTextView != null)
                selectedTextView.setEnabled(false);
            selectedTextView = (TextView) sp_plot.getSelectedView();

            if (selectedTextView != null)
                selectedTextView.setEnabled(false);
        }
        btn_submit.setText(getActivity().getString(R.string.btn_submit));
        // The tag becomes the close string while the text still says submit; resetClosureUI and
        // resetUI set the tag back to the button text.
        btn_submit.setTag(getActivity().getString(R.string.close));
        btn_save.setVisibility(View.GONE);
        et_description.requestFocus();
        // Records which closure path was taken, using the same true/false split as the layout
        // changes above.
        if (isReportClose)
            mCurrentReportMode = Reports.REPORT_MODE_FRESH_TO_CLOSE;
        else
            mCurrentReportMode = Reports.REPORT_MODE_OPENED;
    }

    public void setUiForCloseReport() {
        setUiForCloseReport(false);
    }

    //Resets the closure part of the UI
    public void resetClosureUI() {

        et_description.setText("");
        et_description.setError(null);
        if (mSelectedImagesPathForClose != null) {
            mSelectedImagesPathForClose.clear();
            rv_reportAttachmentForClosure.getAdapter().notifyDataSetChanged();
        }

        rl_closeDescrption.setVisibility(View.GONE);
        btn_submit.setText(getActivity().getString(R.string.btn_submit));
        btn_submit.setTag(btn_submit.getText().toString());
        btn_save.setVisibility(View.VISIBLE);

        mCurrentReportMode = Reports.REPORT_MODE_FRESH;

    }

    //Resets the whole report form and its attachments
    public void resetUI() {
        // Runs on the UI thread so it can be called from background work; if the fragment is
        // detached, nothing is reset.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rv_reportAttachment.setVisibility(View.VISIBLE);
                    et_title.setText("");
                    et_building.setText("");
                    et_reportNote.setText("");
                    sp_plot.setSelection(0);
                    sp_plotReport.setSelection(0);
                    sp_type.setSelection(0);
                    sp_plot.setEnabled(true);
                    sp_plotReport.setEnabled(true);
                    sp_type.setEnabled(true);

                    et_reportNote.setEnabled(true);
                    et_title.setEnabled(true);
                    et_building.setEnabled(true);


                    rl_closeDescrption.setVisibility(View.GONE);
                    et_description.setText("");
                    btn_save.setText("Save");
                    btn_save.setVisibility(View.VISIBLE);
                    btn_submit.setText("Submit");
                    btn_submit.setTag(btn_submit.getText().toString());
                    btn_submit.setVisibility(View.VISIBLE);
                    mCurrentReportMode = Reports.REPORT_MODE_FRESH;

                    DisplayInfo.dismissLoader(getActivity());
                    // The image lists are cleared and both adapters refreshed 100 ms after the
                    // rest of the form is reset and the loader dismissed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mSelectedImagesPath != null)
                                mSelectedImagesPath.clear();
                            if (mSelectedImagesPathForClose != null)
                                mSelectedImagesPathForClose.clear();
                            mAttachmentAdapterForReport.setAttachments(mSelectedImagesPath);
                            mAttachmentAdapterForClosure.setAttachments(mSelectedImagesPathForClose);
                        }
                    }, 100l);

                }
            });

        }
    }

    @Override
    public void onItemLongClick(Object data, View view, int position) {

    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard when any view that uses this fragment as its click listener is
        // clicked, if the host is a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideSoftKeyboard();
        }
    }
}
