/*
 * Takes an unknown number from the login screen into registration, then through the OTP dialog to
 * the home screen. A second test checks that the server's refusal of an already registered number
 * reaches the user as an Error dialog. Dialogs and toasts are read through Robolectric shadows,
 * and the typed code is taken from the last SMS the StandIn server holds.
 */
package com.rallelin.boafocus2015.loginandupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.missicon2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** An unknown number registers, then signs in with the code sent to it. */
@RunWith(AppTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void unknownNumberRegistersAndSignsIn() throws Exception {
        StandInServer server = StandIn.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.etVerifyMobile)).setText("9000000999");
        login.findViewById(R.id.btnVerifyMobile).performClick();
        // For an unknown number, LoginActivity is expected to finish and pass the number on in the
        // cell extra.
        StandIn.waitUntil(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals("9000000999", next.getStringExtra("cell"));

        // Built from that hand-off intent, which is why the cell field checked next comes
        // prefilled.
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertEquals("9000000999", ((EditText) register.findViewById(R.id.etRegisterCNum)).getText().toString());
        register.findViewById(R.id.btnRegister).performClick();
        // With no name, the form is refused by a toast that can be read right after the click.
        assertEquals("Please enter Name.", ShadowToast.getTextOfLatestToast());

        ((EditText) register.findViewById(R.id.etRegisterName)).setText("Ravi Patil");
        ((EditText) register.findViewById(R.id.etRegisterEmail)).setText("ravi@mail.example");
        register.findViewById(R.id.btnRegister).performClick();
        StandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Enter OTP code"));
        AlertDialog otp = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(otp).getTitle().toString().endsWith("9000000999"));
        // The code field is reached as the first child of the dialog's custom view, so the
        // dialog's layout must keep it at index 0.
        EditText code = (EditText) ((ViewGroup) shadowOf(otp).getView()).getChildAt(0);
        code.setText(server.lastSms("9000000999").replaceAll("\\D", ""));
        otp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The saved name and the started MainActivity are checked only once the activity has
        // finished.
        StandIn.waitUntil(() -> register.isFinishing());
        assertEquals("Ravi Patil", UserDataPreferences.getUserName(register));
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void numberRegisteredMeanwhileShowsTheServersMessage() throws Exception {
        StandIn.server();
        // Opens RegisterActivity directly with the cell extra that LoginActivity would add,
        // skipping the login step. The server is expected to answer that this number is already
        // registered.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("cell", "9123456780");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.etRegisterName)).setText("Someone Else");
        register.findViewById(R.id.btnRegister).performClick();
        // Unlike the prefix checks above, this title must be exactly Error.
        StandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("This cell number is already registered.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
