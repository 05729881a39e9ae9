/*
 * Runs Robolectric tests of the profile screen. They cover the profile cached in the content
 * provider, the fetched profile stored through ProfilePresenterImpl, and the picture flow from
 * camera or gallery to Save, which uploads a Base64 image into the backend user. Pictures are real
 * PNG files written to the cache directory, and `image(width)` makes the width a marker that tells
 * an uploaded picture from the seed one. Camera and gallery results are delivered by calling
 * onActivityResult directly. Setup clears the file provider's static path cache so that content
 * Uris resolve against this test's directories.
 */
package com.belneno.gov.ae.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneno.gov.ae.AppTest;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.db.TableUserProfile;
import com.belneno.gov.ae.utility.HseFileProvider;
import com.belneno.gov.ae.utility.ImageUtility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Map;

/**
 * Native graphics, so that ImageView.setImageURI decodes the picked picture as a device does.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    @Before
    public void signedIn() throws Exception {
        signIn();
        // The provider keeps its folders from the first test that used it, and each test has its own
        Field roots = HseFileProvider.class.getSuperclass().getDeclaredField("sCache");
        // The field is private, so it has to be made accessible, and get(null) reads it as a
        // static field. Clearing the map makes the provider rebuild its roots on the next lookup.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Measures and lays the list out again on every call. Callers can therefore use it inside
     * waitFor and read freshly bound holders once new rows arrive.
     */
    private static RecyclerView fields(ProfileActivity screen) {
        RecyclerView fields = screen.findViewById(R.id.rv_dynamicFields);
        fields.measure(0, 0);
        fields.layout(0, 0, 1000, 3000);
        return fields;
    }

    /**
     * Only works for a position that the last layout bound; an unbound position gives a null
     * holder.
     */
    private static String label(RecyclerView fields, int position) {
        return ((TextView) fields.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_fieldLabel)).getText().toString();
    }

    @Test
    public void storedProfileShowsAtOnceThenTheFetchedOneIsStored() {
        // Caches a profile with a single dynamic field before the screen opens. With the network
        // cut, the screen can only show this cached row.
        ContentValues stored = new ContentValues();
        stored.put("hse_id", "HSE-0042");
        stored.put("dynamic_fields", "[{\"fieldLabel\":\"Company\",\"fieldValue\":\"Old name\"}]");
        context.getContentResolver().insert(TableUserProfile.CONTENT_URI, stored);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Keeps the current network info so it can be restored once the offline check is done.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ProfileActivity offline = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(1, fields(offline).getAdapter().getItemCount());
        assertEquals("Company", label(fields(offline), 0));

        shadowOf(cm).setActiveNetworkInfo(network);
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Online, the fetched profile replaces the cached one with three fields. A fresh presenter
        // must then read those three fields and the backend's full name back from storage.
        waitFor("fetched profile", () -> fields(screen).getAdapter().getItemCount() == 3);
        assertEquals("Certificate", label(fields(screen), 2));
        UserProfile saved = new ProfilePresenterImpl(context).getUserProfile();
        assertEquals(3, saved.dynamicFields.size());
        assertEquals("Amal Rahman", saved.fullname);
    }

    @Test
    public void profileWithoutAPictureIsStored() {
        // With the picture removed from the backend user, the profile must still be stored.
        backend.user(USER).remove("image");
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor("profile", () -> fields(screen).getAdapter().getItemCount() == 3);
        assertEquals("Amal Rahman", new ProfilePresenterImpl(context).getUserProfile().fullname);
    }

    /**
     * Writes a PNG that is `width` pixels wide and 30 high. The width lets a test recognise its
     * own picture after upload, since the seed picture is 16 wide.
     */
    private File image(int width) throws IOException {
        File file = new File(context.getCacheDir(), "pic" + width + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void newPictureFromTheCameraIsUploadedAndComesBack() throws IOException {
        // Grants only storage at first. Choosing the first dialog item, the camera, must then
        // request permission instead of starting the camera.
        shadowOf(RuntimeEnvironmentApp.get()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor("profile", () -> fields(screen).getAdapter().getItemCount() == 3);

        screen.findViewById(R.id.iv_uploadProfilePic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(screen).getAction());
        shadowOf(RuntimeEnvironmentApp.get()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.iv_uploadProfilePic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = nextStarted(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to a content Uri from the app's own provider authority, not to a file
        // Uri.
        assertEquals("com.belneno.gov.ae.provider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // Moves the test picture into the file the screen handed to the camera. The result is then
        // delivered with null data, as camera output goes to that file.
        assertTrue(image(40).renameTo(screen.mCameraFile));
        screen.onActivityResult(ProfileActivity.REQUEST_CODE_CAMERA, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_save).getVisibility());

        screen.findViewById(R.id.btn_save).performClick();
        waitFor("upload", screen::isFinishing);
        assertEquals("Profile photo updated successfully", ShadowToast.getTextOfLatestToast());
        // Decodes the uploaded Base64 image and takes its width. A width of 16 would mean the seed
        // picture was sent instead of the new 40-wide one.
        byte[] uploaded = Base64.getDecoder().decode(backend.user(USER).get("image").getAsString());
        int width = android.graphics.BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth();
        assertNotEquals("still the seed picture", 16, width);

        // Builds the screen again from the intent the finished screen started. The new picture
        // must load there, with the same width that was uploaded.
        ProfileActivity reopened = Robolectric.buildActivity(ProfileActivity.class, nextStarted(screen)).setup().get();
        ImageView picture = reopened.findViewById(R.id.iv_profilePic);
        waitFor("new picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == width);
    }

    @Test
    public void cameraPictureArrivesAfterTheScreenWasRecreated() throws IOException {
        shadowOf(RuntimeEnvironmentApp.get()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        waitFor("profile", () -> fields(controller.get()).getAdapter().getItemCount() == 3);
        controller.get().findViewById(R.id.iv_uploadProfilePic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Keeps the camera file path before recreation. The recreated screen must still accept the
        // camera result for that same file.
        File shot = controller.get().mCameraFile;
        controller.recreate();
        ProfileActivity screen = controller.get();
        waitFor("profile again", () -> fields(screen).getAdapter().getItemCount() == 3);
        assertTrue(image(40).renameTo(shot));
        screen.onActivityResult(ProfileActivity.REQUEST_CODE_CAMERA, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_save).getVisibility());
    }

    @Test
    public void galleryPictureWithoutAFilePathIsUploaded() throws IOException {
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor("profile", () -> fields(screen).getAdapter().getItemCount() == 3);
        // The picture is placed in the app's camera folder and exposed as a content Uri from the
        // provider. The gallery result therefore carries no plain file path.
        File picked = ImageUtility.getNewFile("/.HSE_APP/CAMERA/", "picked");
        assertTrue(image(40).renameTo(picked));
        Uri shared = HseFileProvider.getUriForFile(screen, "com.belneno.gov.ae.provider", picked);
        screen.onActivityResult(ProfileActivity.REQUEST_CODE_GALLERY, Activity.RESULT_OK, new Intent().setData(shared));
        screen.findViewById(R.id.btn_save).performClick();
        waitFor("upload", screen::isFinishing);
    }

    @Test
    public void failedUploadClosesTheLoader() throws IOException {
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor("profile", () -> fields(screen).getAdapter().getItemCount() == 3);
        // The picked picture makes the Save button usable. withBackendDown then makes the upload
        // fail, and after the error toast the loader must be gone.
        screen.onActivityResult(ProfileActivity.REQUEST_CODE_GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(40))));
        withBackendDown(() -> {
            screen.findViewById(R.id.btn_save).performClick();
            waitForToast("Something went wrong, please try again.");
        });
        assertFalse("loader still up", loaderShowing());
    }

    @Test
    public void oversizedGalleryPictureIsRefused() throws IOException {
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor("profile", () -> fields(screen).getAdapter().getItemCount() == 3);
        File large = new File(context.getCacheDir(), "large.png");
        try (RandomAccessFile f = new RandomAccessFile(large, "rw")) {
            // Makes a file one byte over the profile picture size limit. The pick is refused, with
            // the size error toast, and Save stays hidden.
            f.setLength(com.belneno.gov.ae.utility.StaticValues.PROFILE_PIC_MAX_IMAGE_SIZE + 1);
        }
        screen.onActivityResult(ProfileActivity.REQUEST_CODE_GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(large)));
        assertEquals(context.getString(R.string.image_size_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_save).getVisibility());
    }
}
