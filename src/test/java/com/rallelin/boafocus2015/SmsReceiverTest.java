/*
 * Checks that a one-time code arriving by SMS is read into the sign-in dialog and completes
 * verification. The test starts MainActivity, follows its intent to LoginActivity, submits a
 * mobile number and waits for the code dialog. It then broadcasts an SMS_RECEIVED intent whose PDU
 * carries the last SMS the server sent to that number. The login screen is expected to finish with
 * the user id saved.
 */
package com.rallelin.boafocus2015;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.loginandupdate.LoginActivity;
import com.rallelin.missicon2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** The one-time code read from the incoming SMS fills and verifies the sign-in. */
@RunWith(AppTestRunner.class)
public class SmsReceiverTest {

    /** A GSM SMS-DELIVER PDU from a short sender, its text in UCS-2. */
    private static byte[] pdu(String text) {
        // Builds a fixed 16-byte header whose last byte is the body length, then appends the text
        // as UTF-16BE at two bytes per character. For example, a 6-character text gives a 12-byte
        // body and a length byte of 12. The length is cast to a single byte.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(new byte[] {0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08,
                0x51, 0x11, 0x02, 0x01, 0x00, 0x00, 0x00, (byte) body.length}, 0, 16);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    @Test
    public void codeFromTheSmsSignsIn() throws Exception {
        StandInServer server = StandIn.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.etVerifyMobile)).setText("9123456780");
        login.findViewById(R.id.btnVerifyMobile).performClick();
        StandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Enter OTP code"));
        // The code field is taken as the first child of the dialog's custom view.
        EditText code = (EditText) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu(server.lastSms("9123456780"))});
        // The 3gpp format tells the platform how to parse the PDU bytes.
        sms.putExtra("format", "3gpp");
        // the test sends the SMS as the phone's telephony would, with its permission
        shadowOf(login.getApplication()).grantPermissions("android.permission.BROADCAST_SMS");
        login.sendBroadcast(sms);
        StandIn.waitUntil(() -> login.isFinishing());
        // The field must hold the SMS text with every non-digit removed; for example, a message
        // "Code 1234" fills in 1234.
        assertEquals(server.lastSms("9123456780").replaceAll("\\D", ""), code.getText().toString());
        // User id 102 is the id the server returns for this number.
        assertEquals("102", UserDataPreferences.getUserId(login));
    }
}
