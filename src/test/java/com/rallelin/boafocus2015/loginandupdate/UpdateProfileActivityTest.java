/*
 * Covers the profile screen in two modes. Opened from the drawer header, the screen validates the
 * cell number, takes a gallery or camera photo through CropImage and saves; the test then checks
 * the stored name, the image path and the bytes the server received. Opened from the home screen's
 * authentication link with isMemberArea set, the screen requests membership, and the test answers
 * the OTP wrongly in the dialog, then correctly through an SmsBroadcast intent. Every test starts
 * signed in through StandIn.signIn.
 */
package com.rallelin.boafocus2015.loginandupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.missicon2015.R;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

/** Profile update with a photo, and the member authentication request. */
@RunWith(AppTestRunner.class)
public class UpdateProfileActivityTest {

    /**
     * A relative path, resolved against the working directory. It serves both as the gallery's
     * file Uri and as the bytes the camera writes.
     */
    private static final String PICTURE = "stubs/server/files/venue-map.png";
    private Application app;
    private StandInServer server;
    /**
     * Kept from the last open so a test can later hand MainActivity a result.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        server = StandIn.server();
    }

    private UpdateProfileActivity openFromDrawerHeader() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the first header view starts UpdateProfileActivity, and the screen is built from
        // that started intent.
        main.mNavigationView.getHeaderView(0).performClick();
        return Robolectric.buildActivity(UpdateProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Picks a source in the photo dialog and gives back what the app asked that source for. */
    private static Intent choose(UpdateProfileActivity update, int source) {
        update.findViewById(R.id.imgRegisterProfilePic).performClick();
        // Item 0 acts as the gallery and item 1 as the camera, as the two photo tests use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        return shadowOf(update).getNextStartedActivity();
    }

    /** Returns the source's answer to the app, then lets the crop screen crop the picture. */
    private static void crop(UpdateProfileActivity update, Intent asked, Intent returned) {
        // Delivers the source's reply with RESULT_OK. The app is then expected to start CropImage
        // on the picture.
        shadowOf(update).receiveResult(asked, Activity.RESULT_OK, returned);
        Intent crop = shadowOf(update).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        // Whatever result code and data CropImage set are passed back unchanged, so a failed crop
        // would show up in the save assertions.
        shadowOf(update).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private void save(final UpdateProfileActivity update) throws Exception {
        update.findViewById(R.id.btnRegister).performClick();
        StandIn.waitUntil(() -> update.isFinishing());
        assertEquals("Successfully Updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileIsUpdatedWithAPhotoFromTheGallery() throws Exception {
        UpdateProfileActivity update = openFromDrawerHeader();
        EditText cell = (EditText) update.findViewById(R.id.etRegisterCNum);
        cell.setText("987654321");
        update.findViewById(R.id.btnRegister).performClick();
        // Nine digits are refused by a toast on the click. The number is then set to ten digits so
        // the later save can pass.
        assertEquals("Please enter valid Cell Number.", ShadowToast.getTextOfLatestToast());
        cell.setText("9876543210");

        ((EditText) update.findViewById(R.id.etRegisterName)).setText("Asha R. Rao");
        crop(update, choose(update, 0), new Intent().setData(Uri.fromFile(new File(PICTURE))));
        save(update);

        assertEquals("Asha R. Rao", UserDataPreferences.getUserName(app));
        String image = UserDataPreferences.getImageUrl(app);
        assertTrue(image.startsWith("files/uploads/101-"));
        // Uploads are looked up by the stored path with a leading slash added.
        assertTrue(server.uploads.get("/" + image).length > 0);
        // Replays the result MainActivity would get back under request code 11, after which the
        // drawer header must show the new name.
        shadowOf(main).receiveResult(new Intent(main, UpdateProfileActivity.class), 11, null);
        assertEquals("Asha R. Rao", ((TextView) main.mNavigationView.getHeaderView(0).findViewById(R.id.txtHeaderName)).getText().toString());
    }

    @Test
    public void cameraPhotoGoesThroughTheAppsOwnStorageWithoutExternalStorage() throws Exception {
        // With external storage unmounted, the camera output must point into the app's own files,
        // as the check on profilePic.jpg under getFilesDir confirms.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        UpdateProfileActivity update = openFromDrawerHeader();
        Intent camera = choose(update, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera, writing the picture through the content resolver to the Uri
        // the app gave as EXTRA_OUTPUT.
        OutputStream picture = app.getContentResolver().openOutputStream(output);
        picture.write(Files.readAllBytes(Paths.get(PICTURE)));
        picture.close();
        assertTrue(new File(app.getFilesDir(), "profilePic.jpg").length() > 0);

        // The camera's reply carries no data, so the app must read the photo back from its own
        // output Uri.
        crop(update, camera, new Intent());
        save(update);
        assertTrue(UserDataPreferences.getImageUrl(app).startsWith("files/uploads/101-"));
    }

    /** Opens the Authenticate screen from the home screen's link. */
    private UpdateProfileActivity openAuthenticate() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.txtUserOuthentication).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The flag puts the screen in member mode, where the save button is expected to be gone.
        assertTrue(next.getBooleanExtra("isMemberArea", false));
        return Robolectric.buildActivity(UpdateProfileActivity.class, next).setup().get();
    }

    @Test
    public void memberIsAuthenticatedByTheCodeFromTheSms() throws Exception {
        final UpdateProfileActivity member = openAuthenticate();
        assertEquals(View.GONE, member.findViewById(R.id.btnRegister).getVisibility());
        member.findViewById(R.id.btnReqMember).performClick();
        StandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Enter OTP code"));
        AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
        // a code of five digits: the stand-in's are six, so this one is wrong
        ((EditText) ((ViewGroup) shadowOf(codeDialog).getView()).getChildAt(0)).setText("12345");
        codeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a null title into the text "null" instead of throwing, so the
        // condition stays false until the Error dialog shows.
        StandIn.waitUntil(() -> "Error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("Invalid OTP code. Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        String code = server.lastSms("9876543210").replaceAll("\\D", "");
        // This time the correct code arrives as an SmsBroadcast intent with a code extra, which
        // the screen is expected to act on without typing.
        member.sendBroadcast(new Intent("SmsBroadcast").putExtra("code", code));
        StandIn.waitUntil(() -> member.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
        // Success must both return to MainActivity and store the authenticated flag.
        assertTrue(UserDataPreferences.getIsAuth(app));
    }

    @Test
    public void nonMemberRequestWaitsForApproval() throws Exception {
        // Before the screen opens, the signed-in user is replaced with the second user in the
        // server's data, so the request is made for that user.
        UserDataPreferences.saveCellNoANdID(app, server.data.getJSONArray("users").getJSONObject(1));
        final UpdateProfileActivity other = openAuthenticate();
        other.findViewById(R.id.btnReqMember).performClick();
        final TextView request = (TextView) other.findViewById(R.id.txtReq);
        // The dialog is read only after the status text shows the pending request.
        StandIn.waitUntil(() -> request.getText().toString().equals("Your request is in process."));
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your request is sent to the organisers for approval.", shadowOf(message).getMessage().toString());
        // Checks the server's own record for that user.
        assertTrue(server.data.getJSONArray("users").getJSONObject(1).getBoolean("req_as_member"));
    }
}
