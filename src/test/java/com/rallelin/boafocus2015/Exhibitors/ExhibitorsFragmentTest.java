/*
 * Checks the exhibitor list and the exhibitor detail pager. The server data is changed so that one
 * exhibitor has no images; the test then checks that its recycled row shows the default drawable,
 * not the other exhibitor's picture. Clicking a row starts ExhibitorsActivity at that exhibitor's
 * page, where the gallery pager and page dots stay in step and a double tap zooms the image. The
 * last steps check the URL button and the contact dialog, whose confirm sends a contact request to
 * the server.
 */
package com.rallelin.boafocus2015.Exhibitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cepheuen.progresspageindicator.ProgressPageIndicator;
import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.customcontroll.TouchImageView;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.missicon2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The exhibitors, their gallery with page dots and zoom, and the contact request. */
@RunWith(AppTestRunner.class)
public class ExhibitorsFragmentTest {

    /**
     * Sends a down event and an up event 30 ms later at point (40, 40), both with the same down
     * time, so the view sees one complete tap.
     */
    private static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 40, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, 40, 40, 0));
    }

    @Test
    public void exhibitorsAreListedShownAndContacted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        StandInServer server = StandIn.server();
        // Removing "images" from the exhibitor at index 1 leaves that exhibitor without a picture,
        // so its row must fall back to nav_header_bg.
        server.data.getJSONArray("exhibitors").getJSONObject(1).remove("images");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.openDrawerItem(main, R.id.drawerExhibitors);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerQuetionAnswer);
        StandIn.waitUntil(() -> list.getChildCount() == 2);
        CommonTables tables = new CommonTables(app);
        tables.open();
        // The fetched exhibitors are stored too, so the table holds the same two entries as the
        // list.
        assertEquals(2, tables.getExhibitors().size());
        // once MediEquip's picture is in, its row is reused for PharmaCare, which has none
        StandIn.waitUntil(() -> shadowOf(((ImageView) StandIn.row(list, R.id.txtExhibitorItemName, "MediEquip")
                .findViewById(R.id.imageExhibitor)).getDrawable()).getCreatedFromResId() != R.drawable.nav_header_bg);
        // The search runs only after the other exhibitor's image has loaded into its row, so that
        // view may be the one reused for the result.
        StandIn.search(main, "pharma");
        StandIn.waitUntil(() -> list.getChildCount() == 1);
        assertEquals(R.drawable.nav_header_bg,
                shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.imageExhibitor)).getDrawable()).getCreatedFromResId());
        // An empty query must bring both rows back before they are clicked by name.
        StandIn.search(main, "");
        StandIn.waitUntil(() -> list.getChildCount() == 2);

        StandIn.row(list, R.id.txtExhibitorItemName, "PharmaCare").performClick();
        // The second exhibitor's row opens the pager at index 1, so the clicked position is passed
        // through the intent.
        ExhibitorsActivity second = Robolectric.buildActivity(ExhibitorsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) second.findViewById(R.id.exhibitionPager)).getCurrentItem());

        StandIn.row(list, R.id.txtExhibitorItemName, "MediEquip").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        ExhibitorsActivity screen = Robolectric.buildActivity(ExhibitorsActivity.class, next).setup().get();
        ViewPager pages = (ViewPager) screen.findViewById(R.id.exhibitionPager);
        assertEquals(0, pages.getCurrentItem());
        View page = pages.getChildAt(0);
        assertEquals("MediEquip", ((TextView) page.findViewById(R.id.txtExhibitorDetailItemName)).getText().toString());
        // Each detail page has its own image pager, and with two images its adapter count is 2;
        // changing the page must move the progress indicator to page 1.
        ViewPager gallery = (ViewPager) page.findViewById(R.id.exhibitionImgPager);
        ProgressPageIndicator dots = (ProgressPageIndicator) page.findViewById(R.id.indicator);
        assertEquals(2, gallery.getAdapter().getCount());
        gallery.setCurrentItem(1);
        assertEquals(1, dots.getCurrentPage());

        ImageView image = (ImageView) gallery.getChildAt(0);
        assertTrue(image instanceof TouchImageView);
        long now = SystemClock.uptimeMillis();
        // Two taps 100 ms apart count as a double tap, which must set the image matrix's X scale
        // to 2.
        tap(image, now);
        tap(image, now + 100);
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);

        // The URL button must send the exhibitor's URL as the intent data.
        page.findViewById(R.id.btnExhibitorDetailItemUrl).performClick();
        assertEquals("http://api.exhibitors.example:1344/medi-equip", shadowOf(screen).getNextStartedActivity().getDataString());
        page.findViewById(R.id.btnExhibitorDetailItemContact).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send Mail", shadowOf(confirm).getTitle().toString());
        // Confirming the dialog sends the request in the background, so the test polls for the
        // success toast and then checks that the server got product 501.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitUntil(() -> "Your contact details are successfully sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("501", server.data.getJSONArray("contactRequests").getJSONObject(0).getString("product"));
    }
}
