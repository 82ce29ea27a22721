/*
 * Signs in, keeps a handle on the server's queries array, opens Contact Us and drives its ask
 * button through an empty query, a sent one and one the server fails on, then checks the about
 * icon's store link.
 */
package com.rallelin.boafocus2015.ContactUs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.missicon2015.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Contact us. */
@RunWith(AppTestRunner.class)
public class ContactUsFragmentTest {

    @Test
    public void queryIsSentAndAnEmptyOneRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        final JSONArray queries = StandIn.server().data.getJSONArray("queries");
        MainActivity main = StandIn.launchOffline(app);
        StandIn.openDrawerItem(main, R.id.drawerContactUs);

        // With the field empty the toast refuses the query.
        main.findViewById(R.id.btnContactUsAskForAssistence).performClick();
        assertEquals("Please fill details", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.edtxtContactUsQuery)).setText("Is parking free?");
        main.findViewById(R.id.btnContactUsAskForAssistence).performClick();
        // The toast is checked straight after the click, while the query reaches the server only
        // later, hence the wait.
        assertEquals("Thank you for Contacting Us!", ShadowToast.getTextOfLatestToast());
        StandIn.waitUntil(() -> queries.length() == 1);
        assertEquals("Is parking free?", queries.getJSONObject(0).getString("query"));

        // a query the server doesn't take is given back with an error
        StandIn.server().data = null;
        ((EditText) main.findViewById(R.id.edtxtContactUsQuery)).setText("Is there wifi?");
        main.findViewById(R.id.btnContactUsAskForAssistence).performClick();
        StandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Unable to connect server.\nPlease try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure the typed query is kept in the field, so the user can send it again.
        assertEquals("Is there wifi?", ((EditText) main.findViewById(R.id.edtxtContactUsQuery)).getText().toString());

        main.findViewById(R.id.imgAboutUs).performClick();
        // The about icon starts an activity viewing the app's store page.
        assertEquals("market://details?id=com.example.app",
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
