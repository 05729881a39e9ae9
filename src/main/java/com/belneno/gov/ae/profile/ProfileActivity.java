/*
 * Shows the user's profile as a list of label and value rows with a picture, and lets the user
 * replace that picture. On creation the activity builds a ProfilePresenterImpl with itself as the
 * callback view and asks it to fetch the profile, and the presenter answers through the
 * ProfilePresenter.View methods. Tapping the upload icon offers camera or gallery; the picked
 * image is shown, stored on the current profile, and a save button appears that hands that profile
 * to the presenter for upload. A successful upload restarts the activity, and the camera output
 * file is carried across recreation in the saved instance state.
 */
package com.belneno.gov.ae.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneno.gov.ae.HomeNavigationDrawerActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.profile.training.TrainingActivity;
import com.belneno.gov.ae.utility.HseFileProvider;
import com.belneno.gov.ae.utility.ImageUtility;
import com.belneno.gov.ae.utility.PermissionUtility;
import com.belneno.gov.ae.utility.StaticValues;
import com.belneno.gov.ae.views.DisplayInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ProfileActivity extends HomeNavigationDrawerActivity implements View.OnClickListener,
        ProfilePresenter.View {

    ImageView iv_uploadProfilePic, iv_profilePic;
    TextView tv_hint;
    RecyclerView rv_dynamicFields;
    ProfilePresenter mProfilePresenter;
    /**
     * mUserProfile holds the last fetched or uploaded profile; mEditedProfile is set only in
     * setImage, to the same object as mUserProfile, and is what the save button uploads.
     */
    UserProfile mUserProfile, mEditedProfile;
    Button btn_save;
    /**
     * File the camera app writes into; onActivityResult rebuilds the result URI from it, so it
     * must survive recreation through onSaveInstanceState.
     */
    File mCameraFile;
    Uri mCameraUri;

    /**
     * Passed to startActivityForResult and matched again in onActivityResult to tell the two
     * pickers apart.
     */
    public static final int REQUEST_CODE_CAMERA = 101, REQUEST_CODE_GALLERY = 102;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The camera may outlive this instance, so its output file comes back from the saved state
        if (savedInstanceState != null)
            mCameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        setContentView(R.layout.activity_profile);
        initUI();
        setUpToolBar(getString(R.string.profile));
        getNavigationView();
    }

    private void initUI() {

        rv_dynamicFields = findViewById(R.id.rv_dynamicFields);

        iv_uploadProfilePic = findViewById(R.id.iv_uploadProfilePic);
        iv_uploadProfilePic.setOnClickListener(this);

        iv_profilePic = findViewById(R.id.iv_profilePic);

        tv_hint = findViewById(R.id.tv_hint);
        // The hint is shown only while the upload dialog is open.
        tv_hint.setVisibility(View.GONE);

        btn_save = findViewById(R.id.btn_save);
        // The save button stays hidden until setImage stages a picked image.
        btn_save.setVisibility(View.GONE);
        btn_save.setOnClickListener(this);

        mProfilePresenter = new ProfilePresenterImpl(this);
        if (mProfilePresenter != null) {
            // The activity is both caller and callback, so the fetch result arrives in
            // onProfileFetched below.
            mProfilePresenter.fetchProfileDetails(this);
        }

        // Binds the footer that is already in the activity layout; the constructor attaches the
        // click listeners, so the instance does not need to be kept.
        new FooterViewHolder(findViewById(R.id.footer));

        fetchNotifications();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraFile", mCameraFile);
    }

    @Override
    public void onProfileFetchStarted() {
        // The blocking loader appears only on the first load; a later fetch with data already on
        // screen shows none.
        if (mUserProfile == null) {
            DisplayInfo.showLoader(this, getString(R.string.msg_pleaseWait));
        }
    }

    @Override
    public void onProfilePicUploadStarted() {
        // The loader appears only once an image has been staged for upload.
        if (mEditedProfile != null) {
            DisplayInfo.showLoader(this, getString(R.string.msg_pleaseWait));
        }
    }

    @Override
    public void onProfileFetchCompleted() {

        DisplayInfo.dismissLoader(this);
    }


    @Override
    public void onProfileFetched(UserProfile userProfile) {

        this.mUserProfile = userProfile;
        setUserProfileData();

    }

    @Override
    public void onProfileFetchFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onProfilePicUploaded(UserProfile userProfile, final String msg) {

        this.mUserProfile = userProfile;
        onProfileFetchCompleted();

        // Posted through runOnUiThread so the toast and restart run on the main thread whichever
        // thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayInfo.showToast(ProfileActivity.this, msg);
                // Finishing and starting a fresh instance rebuilds the screen and fetches the
                // profile again, so the uploaded picture is shown.
                finish();
                startActivity(new Intent(ProfileActivity.this, ProfileActivity.class));
            }
        });

    }

    @Override
    public void onProfilePicUploadFailed(final int errorCode, final String errorMessage) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayInfo.dismissLoader(ProfileActivity.this);
                // Error code 102 is shown as an alert the user must dismiss; any other code gets a
                // short toast.
                if (errorCode != 102) {
                    DisplayInfo.showToast(ProfileActivity.this, errorMessage);
                } else {
                    DisplayInfo.showAlert(ProfileActivity.this, errorMessage);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_GALLERY:

                if (resultCode == Activity.RESULT_OK) {
                    // The gallery result carries its URI in the returned intent; the image is
                    // staged only if it is within StaticValues.PROFILE_PIC_MAX_IMAGE_SIZE.
                    Uri selectedImageUri = data.getData();

                    if (!ImageUtility.isImageSizeExceeded(ProfileActivity.this, selectedImageUri,
                            StaticValues.PROFILE_PIC_MAX_IMAGE_SIZE)) {
                        try {

                            Log.e("Activity", "Pick from Gallery::>>> ");

                            setImage(selectedImageUri);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        DisplayInfo.showToast(ProfileActivity.this, getString(R.string.image_size_error));
                    }
                }

                break;

            case REQUEST_CODE_CAMERA:

                if (resultCode == Activity.RESULT_OK) {
                    // The capture intent directed output to mCameraFile via EXTRA_OUTPUT, so the
                    // URI is rebuilt from that file rather than read from the result intent.
                    Uri selectedImageUri = Uri.fromFile(mCameraFile);

                    if (selectedImageUri != null && !ImageUtility.isImageSizeExceeded(ProfileActivity.this,
                            selectedImageUri, StaticValues.PROFILE_PIC_MAX_IMAGE_SIZE)) {
                        try {

                            Log.e("Activity", "Pick from Camera::>>> ");

                            setImage(selectedImageUri);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        DisplayInfo.showToast(ProfileActivity.this, getString(R.string.image_size_error));
                    }
                }

                break;

        }
    }

    /**
     * Stages the image without uploading it. Because mEditedProfile aliases mUserProfile, the
     * picked URI appears on both, and a profile must already have been fetched for the first line
     * to succeed.
     */
    private void setImage(Uri selectedImageUri) {
        mUserProfile.mSelectedUri = selectedImageUri;
        iv_profilePic.setImageURI(selectedImageUri);
        btn_save.setVisibility(View.VISIBLE);
        mEditedProfile = mUserProfile;
    }

    /**
     * Reads the whole content behind the URI into memory; the stream is closed in finally, and
     * close errors are ignored so a completed read still returns its bytes.
     */
    public byte[] getBytes(Uri uri) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            return getBytes(inputStream);
        } finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    /* Ignore */
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; a 2500-byte stream takes reads of 1024,
     * 1024 and 452, then -1, and yields a 2500-byte array. The caller keeps ownership of
     * inputStream, which is not closed here.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        try {
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }

            return byteBuffer.toByteArray();

        } finally {

            if (byteBuffer != null) {
                try {
                    byteBuffer.close();
                } catch (IOException ioe) {
                    /* Ignore */
                }
            }
        }
    }

    /**
     * Builds a new adapter on every call, so each fetched profile replaces the whole list; a null
     * profile leaves the screen unchanged.
     */
    private void setUserProfileData() {

        if (mUserProfile != null) {

            DisplayInfo.dismissLoader(this);

            DynamicFieldsAdapter dynamicFieldsAdapter = new DynamicFieldsAdapter(mUserProfile.dynamicFields);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            rv_dynamicFields.setLayoutManager(layoutManager);
            rv_dynamicFields.setItemAnimator(new DefaultItemAnimator());
            rv_dynamicFields.setAdapter(dynamicFieldsAdapter);

            // The profile loads its own picture into the image view.
            mUserProfile.setProfilePic(this, iv_profilePic);
        }
    }


    @Override
    public void onClick(View v) {

        // The drawer base class handles its own views first; only the ids below are handled here.
        super.onClick(v);

        switch (v.getId()) {

            case R.id.iv_uploadProfilePic:

                tv_hint.setVisibility(View.VISIBLE);
                showAlertToUploadProfilePic();
                break;

            case R.id.btn_save:
                try {
                    // Sends the staged profile; the save button becomes visible only after
                    // setImage sets mEditedProfile.
                    mProfilePresenter.uploadProfilePic(mEditedProfile, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    private void showAlertToUploadProfilePic() {

        // Index order matters: the switch below maps 0 to camera, 1 to gallery and 2 to cancel.
        final CharSequence[] items = {"Take Photo", "Choose Existing", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                dialog.cancel();
                switch (item) {

                    case 0:

                        // When the permission check fails, the dialog closes without launching the
                        // camera.
                        if (!checkCameraPermission()) {
                            return;
                        }

                        startCameraIntent();
                        break;

                    case 1:

                        if (!checkExternalStoragePermission()) {
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        // The gallery request asks for a 320 by 320 square crop saved as PNG to
                        // imageFile, yet onActivityResult reads the image from the URI in the
                        // returned intent.
                        File imageFile = ImageUtility.getNewFile("/.HSE_APP/CAMERA/", "image_pic");
                        intent.setType("image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("outputX", 320);
                        intent.putExtra("outputY", 320);
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("scale", true);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                        intent.putExtra("outputFormat",
                                Bitmap.CompressFormat.PNG.toString());

                        startActivityForResult(intent, REQUEST_CODE_GALLERY);

                        break;
                    case 2:
                        break;

                }
            }
        });

        AlertDialog alert = builder.create();

        // Hides the hint however the dialog closes, including the cancel() call in the item
        // handler, back, or a tap outside.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                tv_hint.setVisibility(View.GONE);
            }
        });

        // Window features must be requested before the dialog is shown, so this comes before
        // show().
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = alert.getWindow();
        WindowManager.LayoutParams wmlp = window.getAttributes();

        // Places the dialog at the bottom of the screen and clears the dimming behind it.
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(wmlp);

        alert.show();
    }

    private void startCameraIntent() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = ImageUtility.getNewFile("/.HSE_APP/CAMERA/", "Cam_pp");
        // Stored before launch so the result handler and saved state can locate the output file.
        mCameraFile = file;
        mCameraUri = HseFileProvider.getUriForFile(ProfileActivity.this, "com.belneno.gov.ae.provider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);

        // Lets the camera app use the provider URI it was given as the output target.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private boolean checkCameraPermission() {

        return PermissionUtility.checkCameraPermission(this, 100);
    }

    private boolean checkExternalStoragePermission() {

        return PermissionUtility.checkExternalStoragePermission(this);
    }


    /**
     * Handles the footer: the info icon toggles the info text and the training button opens the
     * training screen.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_profileInfo;
        ImageView iv_profileInfo;
        Button btn_training;

        public FooterViewHolder(View itemView) {

            super(itemView);

            tv_profileInfo = itemView.findViewById(R.id.tv_profileInfo);

            iv_profileInfo = itemView.findViewById(R.id.iv_profileInfo);

            btn_training = itemView.findViewById(R.id.btn_training);

            iv_profileInfo.setOnClickListener(this);

            btn_training.setOnClickListener(this);

            tv_profileInfo.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.iv_profileInfo:

                    // Toggles between VISIBLE and INVISIBLE, so the text keeps its layout space
                    // while hidden.
                    tv_profileInfo.setVisibility(tv_profileInfo.getVisibility() != View.VISIBLE ?
                            View.VISIBLE : View.INVISIBLE);

                    break;

                case R.id.btn_training:

                    // Finishing first means going back from training does not return to this
                    // screen.
                    finish();
                    startActivity(new Intent(ProfileActivity.this, TrainingActivity.class));

                    break;

            }
        }
    }


    /**
     * Shows one label and value row per dynamic field in the given list.
     */
    public class DynamicFieldsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final int VIEW_TYPE_ROW = 0;
        final int VIEW_TYPE_FOOTER = 1;
        private List<UserProfile.DynamicFields> dynamicFields;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView tv_fieldValue, tv_fieldLabel;

            public MyViewHolder(View view) {
                super(view);

                tv_fieldValue = view.findViewById(R.id.tv_fieldValue);
                tv_fieldLabel = view.findViewById(R.id.tv_fieldLabel);
            }

            /**
             * A null entry leaves the holder's views unchanged.
             */
            public void bind(UserProfile.DynamicFields df) {

                if (df != null) {
                    tv_fieldLabel.setText(df.fieldLabel);
                    tv_fieldValue.setText(df.fieldValue);
                }
            }
        }

        public DynamicFieldsAdapter(List<UserProfile.DynamicFields> dynamicFields) {
            this.dynamicFields = dynamicFields;
        }


        @Override
        public int getItemViewType(int position) {

            return VIEW_TYPE_ROW;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType != VIEW_TYPE_FOOTER) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rv_profile_dynamic_feild, parent, false);

                return new MyViewHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rv_profile_dynamic_feild_footer, parent, false);

                return new FooterViewHolder(itemView);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Only field rows are bound from the list; other holder types get no data.
            if (holder instanceof MyViewHolder) {

                UserProfile.DynamicFields df = dynamicFields.get(position);

                ((MyViewHolder) holder).bind(df);
            }
        }

        @Override
        public int getItemCount() {
            // A null field list gives an empty list instead of failing.
            return dynamicFields == null ? 0 : dynamicFields.size();
        }
    }
}
