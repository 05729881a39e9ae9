package com.belneno.gov.ae;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belneno.gov.ae.utility.MySharedPreferences;
import com.belneno.gov.ae.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Base of the app's tests: one backend stand-in on loopback for the whole run, reset to its seed
 * before each test, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String USER = "officer@hse.example";
    public static final String PASSWORD = "Safety#2027";

    protected static BackendStub backend;

    static {
        try {
            backend = BackendStub.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("hse.baseUrl", backend.baseUrl() + BackendStub.API_PATH);
        System.setProperty("hse.tokenUrl", backend.baseUrl() + BackendStub.TOKEN_PATH);
        // As on a device, Retrofit then hands its replies to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected Context context;

    @Before
    public void resetBackend() throws Exception {
        backend.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void settle() {
        idle();
    }

    /**
     * Stores the seed user as signed in, as LoginActivity does after a good sign-in.
     */
    protected void signIn() {
        MySharedPreferences pref = new MySharedPreferences(context);
        pref.setBooleanPrefValue("isLoggedIn", true);
        pref.setStringPrefValue("userName", USER);
        pref.setStringPrefValue("password", Utils.getEncryptedPwd(PASSWORD, context));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while replies and worker threads arrive.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The page of that class among the activity's fragments.
     */
    protected static <T extends android.support.v4.app.Fragment> T page(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type)
                return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static android.app.Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Runs the steps with the stand-in stopped, so calls fail on the connection, then starts it
     * again on the same port.
     */
    protected static void withBackendDown(Runnable steps) throws java.io.IOException {
        int port = java.net.URI.create(backend.baseUrl()).getPort();
        backend.stop();
        try {
            steps.run();
        } finally {
            backend = BackendStub.start(port);
        }
    }

    protected static boolean loaderShowing() {
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof android.app.ProgressDialog && shown.isShowing())
                return true;
        }
        return false;
    }
}
