package com.rallelin.boafocus2015.DashBoardData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.customcontroll.ProgressPieView;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.missicon2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** J8: the attachments, listed from the stand-in, downloaded with progress and opened. */
@RunWith(AppTestRunner.class)
public class DashBoardAttachmentTest {

    @Test
    public void attachmentIsListedDownloadedAndOpened() throws Exception {
        StandIn.signIn(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgAttachment).performClick();
        final DashBoardAttachment screen = Robolectric.buildActivity(DashBoardAttachment.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recylerDashBoardAttachment);
        StandIn.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        final View row = list.getChildAt(0);
        assertEquals("Scientific programme", ((TextView) row.findViewById(R.id.txtAttachmentName)).getText().toString());

        row.findViewById(R.id.imageviewDownload).performClick();
        final File file = new File(Environment.getExternalStorageDirectory(), "Conference/programme.txt");
        StandIn.waitUntil(() -> {
            CommonTables db = new CommonTables(screen);
            db.open();
            Cursor c = db.getAttachment();
            boolean done = c.moveToFirst() && c.getInt(7) == 1;
            c.close();
            return done;
        });
        StandIn.waitUntil(() -> list.getChildAt(0).findViewById(R.id.btnOpen).getVisibility() == View.VISIBLE);
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("Scientific programme"));
        ProgressPieView pie = (ProgressPieView) list.getChildAt(0).findViewById(R.id.progressPieView);
        assertTrue(pie.isImageShowing());

        list.getChildAt(0).findViewById(R.id.btnOpen).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        assertEquals(file.getPath(), open.getData().getPath());
    }
}
