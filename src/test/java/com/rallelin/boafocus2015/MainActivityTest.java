/*
 * Checks where the launcher sends a user. Without sign-in, MainActivity starts LoginActivity and
 * finishes itself. After StandIn.signIn, a new MainActivity shows the DashBoard fragment at drawer
 * position 0 with the title "Home".
 */
package com.rallelin.boafocus2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rallelin.boafocus2015.DashBoardData.DashBoard;
import com.rallelin.boafocus2015.loginandupdate.LoginActivity;
import com.rallelin.missicon2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherSendsANewUserToSignInAndASignedInUserHome() throws Exception {
        // The server is set up but nobody is signed in, so the first launch must send the user to
        // sign-in.
        StandIn.server();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Signing in in the same test shows that the launcher reads the stored state each time it
        // is created.
        StandIn.signIn(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashBoard);
        assertEquals(0, main.mCurrentSelectedPosition);
        assertEquals("Home", main.getSupportActionBar().getTitle().toString());
    }
}
