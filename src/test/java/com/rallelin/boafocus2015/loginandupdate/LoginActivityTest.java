/*
 * Drives sign-in from the launcher. Each test builds LoginActivity from the intent MainActivity
 * starts, types a number and taps verify, then reads the dialogs and the saved user data through
 * Robolectric shadows. The code it types comes from the last SMS that the StandIn server holds for
 * the number.
 */
package com.rallelin.boafocus2015.loginandupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.missicon2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Sign-in by cell number and one-time code, from the launcher. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    /**
     * Lets tests ask for the last SMS sent to a number.
     */
    private StandInServer server;
    private LoginActivity login;

    @Before
    public void openSignIn() throws Exception {
        server = StandIn.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // LoginActivity is built from the intent MainActivity really started, so it gets the
        // extras the app passes rather than hand-made ones.
        login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private void verify(String cell) {
        ((EditText) login.findViewById(R.id.etVerifyMobile)).setText(cell);
        login.findViewById(R.id.btnVerifyMobile).performClick();
    }

    private AlertDialog waitForDialogTitled(final String title) throws Exception {
        // The null check comes first because no dialog exists before the first one is shown.
        // Matching by prefix lets a caller pass only the start of a title, as the wrong-code test
        // does.
        StandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith(title));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void knownNumberAndIssuedCodeSignIn() throws Exception {
        verify("9876543210");
        AlertDialog otp = waitForDialogTitled("Enter OTP code received on mobile no. 9876543210");
        // Drops every non-digit from the SMS text, so a text like "code: 12 34" would give "1234".
        String code = server.lastSms("9876543210").replaceAll("\\D", "");
        login.etOtp.setText(code);
        otp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The test waits for a stored id and then for the activity to finish, so the assertions
        // below don't run before sign-in completes.
        StandIn.waitUntil(() -> !UserDataPreferences.getUserId(login).equals(""));
        StandIn.waitUntil(() -> login.isFinishing());
        assertEquals("101", UserDataPreferences.getUserId(login));
        assertEquals("1", UserDataPreferences.getConferenceId(login));
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void numberNotOfTenDigitsIsRefused() throws Exception {
        verify("987654321");
        // This is read with no wait, so a nine-digit number must be refused on the click itself.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login Error!!!", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Invalid mobile number."));
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        verify("9876543210");
        AlertDialog otp = waitForDialogTitled("Enter OTP code");
        // Picks a code that is sure to differ from the issued one: 111111 if the SMS held 000000,
        // otherwise 000000.
        login.etOtp.setText("000000".equals(server.lastSms("9876543210").replaceAll("\\D", "")) ? "111111" : "000000");
        otp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog error = waitForDialogTitled("Error");
        assertEquals("Invalid OTP code. Please try again.", shadowOf(error).getMessage().toString());
        // An empty id shows that the failed attempt stored no user.
        assertEquals("", UserDataPreferences.getUserId(login));
    }
}
