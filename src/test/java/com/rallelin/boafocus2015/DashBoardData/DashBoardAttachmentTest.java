/*
 * Checks the attachment screen end to end: an attachment is appended to the StandIn server data
 * and a matching file is written to external storage, then the home screen's attachment icon is
 * clicked and the activity it starts is built from that intent. The test lists the rows, downloads
 * the first one and polls until both the database and the row's Open button show it finished. It
 * then checks the view intents sent for a known and an unknown file type. Finally it starts a
 * second download and filters the list with a search before that download ends.
 */
package com.rallelin.boafocus2015.DashBoardData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.missicon2015.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The attachments, listed from the stand-in, downloaded with progress and opened. */
@RunWith(AppTestRunner.class)
public class DashBoardAttachmentTest {

    @Test
    public void attachmentIsListedDownloadedAndOpened() throws Exception {
        // Signing in first means MainActivity goes to the home screen rather than to sign-in, and
        // the attachment icon clicked below exists.
        StandIn.signIn(RuntimeEnvironment.getApplication());
        // a file of a kind the app doesn't name, already on the phone
        StandIn.server().data.getJSONArray("attachments").put(new JSONObject().put("name", "Abstracts").put("file", "/files/abstracts.rtf"));
        // The file already exists before the screen opens, so the test expects its row, read here
        // as index 2, to offer Open without any download.
        File abstracts = new File(Environment.getExternalStorageDirectory(), "Conference/abstracts.rtf");
        abstracts.getParentFile().mkdirs();
        // The content is only the two bytes `{` and `}`; the test reads it back only as a path,
        // never as contents.
        Files.write(abstracts.toPath(), new byte[] {'{', '}'});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgAttachment).performClick();
        // The activity is built from the intent that MainActivity actually started, so any extras
        // the home screen passes on reach the attachment screen.
        final DashBoardAttachment screen = Robolectric.buildActivity(DashBoardAttachment.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recylerDashBoardAttachment);
        // Rows are laid out asynchronously, so the test polls until the adapter is set and three
        // child views exist before it reads any row.
        StandIn.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 3);
        final View row = list.getChildAt(0);
        assertEquals("Scientific programme", ((TextView) row.findViewById(R.id.txtAttachmentName)).getText().toString());

        row.findViewById(R.id.imageviewDownload).performClick();
        final File file = new File(Environment.getExternalStorageDirectory(), "Conference/programme.txt");
        // Each poll opens its own CommonTables and closes its cursor, and it succeeds once the
        // first attachment row has 1 in column 7.
        StandIn.waitUntil(() -> {
            CommonTables db = new CommonTables(screen);
            db.open();
            Cursor c = db.getAttachment();
            boolean done = c.moveToFirst() && c.getInt(7) == 1;
            c.close();
            return done;
        });
        // The database write and the row refresh are separate steps, so the test also waits for
        // the Open button to appear.
        StandIn.waitUntil(() -> list.getChildAt(0).findViewById(R.id.btnOpen).getVisibility() == View.VISIBLE);
        // The downloaded file must begin with the row's title, which ties the saved bytes to the
        // attachment that was clicked.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("Scientific programme"));
        // The row hides the progress pie once the download has ended.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.progressPieView).getVisibility());

        // Open must send ACTION_VIEW with a MIME type taken from the extension: a .txt file gives
        // text/plain, and the data path is the downloaded file.
        list.getChildAt(0).findViewById(R.id.btnOpen).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        assertEquals(file.getPath(), open.getData().getPath());

        list.getChildAt(2).findViewById(R.id.btnOpen).performClick();
        open = shadowOf(screen).getNextStartedActivity();
        assertEquals("*/*", open.getType());
        assertEquals(abstracts.getPath(), open.getData().getPath());

        // a search moves the row of a running download: it finishes in its own row
        list.getChildAt(1).findViewById(R.id.imageviewDownload).performClick();
        // The query is set without submitting it, so only the text-change filter runs, and the
        // download started above is still running.
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.itemSearch).getActionView()).setQuery("Venue", false);
        // After filtering, one row is left, and its progress pie must be hidden and its Open
        // button visible even though the row moved from index 1 to index 0.
        StandIn.waitUntil(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.progressPieView).getVisibility() == View.GONE
                && list.getChildAt(0).findViewById(R.id.btnOpen).getVisibility() == View.VISIBLE);
        // The filtered download must still write its own file under the same Conference folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Conference/venue-map.png").isFile());
    }
}
