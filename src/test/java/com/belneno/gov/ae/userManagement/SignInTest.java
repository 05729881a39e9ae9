/*
 * Drives the sign-in, forgotten-password and reset-password screens with Robolectric and checks
 * the outcome through toasts, the next started activity, saved preferences and the recorded state
 * of the backend that AppTest provides. The helpers build a set-up activity, fill its fields and
 * click the signin button. The work that click starts finishes later, so the tests poll with
 * waitFor or waitForToast before asserting. One test round-trips data through AesUtility instead.
 * The last test expires every token after signing in, to show that a tips fetch still succeeds
 * with a new token.
 */
package com.belneno.gov.ae.userManagement;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.belneno.gov.ae.AppTest;
import com.belneno.gov.ae.HomeActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.knowledge.Tips;
import com.belneno.gov.ae.static_data.StaticDataPresenter;
import com.belneno.gov.ae.static_data.StaticDataPresenterImpl;
import com.belneno.gov.ae.utility.AesUtility;
import com.belneno.gov.ae.utility.MySharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class SignInTest extends AppTest {

    /**
     * Returns as soon as the click is made, before any reply has arrived, so callers must wait
     * before checking the result.
     */
    private LoginActivity signInWith(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_userName)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.signin).performClick();
        return login;
    }

    @Test
    public void goodPasswordSignsInAndOpensHome() {
        LoginActivity login = signInWith(USER, PASSWORD);
        // The tests read the login screen finishing as the end of a successful sign-in; only after
        // that are the started intent and the preferences checked.
        waitFor("home", login::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        MySharedPreferences pref = new MySharedPreferences(login);
        assertTrue(pref.getBooleanPrefValue("isLoggedIn"));
        // userName2 holds the full name returned at sign-in, while userName keeps the login
        // exactly as typed.
        assertEquals("Amal Rahman", pref.getStringPrefValue("userName2"));
        assertEquals(USER, pref.getStringPrefValue("userName"));
        assertFalse(pref.getStringPrefValue("token").isEmpty());
    }

    @Test
    public void aesRoundTripsTextOfAnyLength() throws Exception {
        // MD5 yields 16 bytes, which is the length of an AES-128 key.
        AesUtility aes = new AesUtility(context, MessageDigest.getInstance("MD5").digest("key".getBytes("UTF-8")));
        byte[] sealed = aes.encrypt("", "Safety first");
        assertNotNull(sealed);
        assertEquals("Safety first", new String(aes.decryptData(sealed), "UTF-8"));
        // Five bytes are less than one 16-byte AES block, so this checks that the byte-array
        // overloads cope with input that does not fill a block.
        byte[] odd = {1, 2, 3, 4, 5};
        assertArrayEquals(odd, aes.decrypt(aes.encrypt(odd)));
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = signInWith(USER, "wrong");
        // A refused sign-in shows the backend's message as a toast, keeps the screen open and
        // leaves the logged-in flag unset.
        waitForToast("Invalid user credentials");
        assertFalse(login.isFinishing());
        assertFalse(new MySharedPreferences(login).getBooleanPrefValue("isLoggedIn"));
    }

    @Test
    public void emptyUserNameIsNotSent() {
        LoginActivity login = signInWith("", PASSWORD);
        EditText userName = login.findViewById(R.id.et_userName);
        assertEquals(login.getString(R.string.error_userName), userName.getError().toString());
        // After pending work has run, the token must still be empty, which shows the field error
        // stopped the request before anything was saved.
        idle();
        assertTrue(new MySharedPreferences(login).getStringPrefValue("token").isEmpty());
    }

    private ForgotPwdActivity forgotPassword(String user) {
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.et_userName)).setText(user);
        forgot.findViewById(R.id.signin).performClick();
        return forgot;
    }

    @Test
    public void forgottenPasswordMailsAKnownUser() {
        ForgotPwdActivity forgot = forgotPassword(USER);
        waitFor("link sent", forgot::isFinishing);
        assertEquals(forgot.getString(R.string.msg_pwdLinkSentToMail), ShadowToast.getTextOfLatestToast());
        // The backend records each reset link it sends, so the first entry must be this user.
        assertEquals(USER, backend.state.getAsJsonArray("resetLinksSent").get(0).getAsString());
    }

    @Test
    public void forgottenPasswordRefusesAnUnknownUser() {
        ForgotPwdActivity forgot = forgotPassword("nobody@hse.example");
        waitForToast("No user with this e-mail address");
        assertFalse(forgot.isFinishing());
        // An unknown address must leave the list of sent links empty.
        assertEquals(0, backend.state.getAsJsonArray("resetLinksSent").size());
    }

    /**
     * Runs the reset and then signs in twice against the same backend state: the old password must
     * now be refused and the new one accepted.
     */
    @Test
    public void resetPasswordThenOnlyTheNewOneSignsIn() {
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.et_userName)).setText(USER);
        ((EditText) reset.findViewById(R.id.et_password)).setText(PASSWORD);
        ((EditText) reset.findViewById(R.id.et_newPassword)).setText("New#Pass1");
        reset.findViewById(R.id.signin).performClick();
        waitFor("reset", reset::isFinishing);

        // Only the toast matters here, so the returned activity is dropped.
        signInWith(USER, PASSWORD);
        waitForToast("Invalid user credentials");
        LoginActivity login = signInWith(USER, "New#Pass1");
        waitFor("home", login::isFinishing);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() {
        LoginActivity login = signInWith(USER, PASSWORD);
        waitFor("home", login::isFinishing);
        MySharedPreferences pref = new MySharedPreferences(login);
        String oldToken = pref.getStringPrefValue("token");
        // With every issued token gone, the stored token is refused on the next API call, and the
        // fetch can only succeed by getting a new token and retrying.
        backend.expireTokens();

        List<Tips> fetched = new ArrayList<>();
        new StaticDataPresenterImpl(login).fetchTips(new StaticDataPresenter.View() {
            public void onStaticDataFetchStarted() {
            }

            public void onTipsFetched(List<Tips> tipsList) {
                fetched.addAll(tipsList);
            }

            public void onAnnouncementsFetched(List<Tips> notificationList) {
            }

            // A failure callback ends the test with the backend's message instead of letting it
            // run until the wait times out.
            public void onStaticDataFetchFailed(int errorCode, String error) {
                fail(error);
            }

            public void onStaticDataFetchCompleted() {
            }
        });
        waitFor("tips", () -> !fetched.isEmpty());
        // A changed token in preferences shows the refused call was retried after a refresh, not
        // that the old token was reused.
        assertEquals(3, fetched.size());
        assertNotEquals(oldToken, pref.getStringPrefValue("token"));
    }
}
