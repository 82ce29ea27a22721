/*
 * Shows the stored notification list in a RecyclerView, or a no-notification text when there is
 * none. onCreate sets up the toolbar and views, resets the saved unread count to zero and hides
 * the badge on the main screen. Only then does it load the list from UserDataPreferences, so
 * opening this screen marks every notification as seen. The list entries are passed unparsed to
 * NotificationAdapter.
 */
package com.rallelin.boafocus2015.Notification;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;

public class NotificationActivity extends ActionBarActivity {

    private Toolbar mToolbar;
    public  SearchView searchView;
    private RecyclerView.LayoutManager myLayoutManager;
    private static int current_page = 1;
    private MenuItem itemNotification;
    TextView txtNoResult;
    ArrayList<String> updateNotification;
    RecyclerView recyclerNotification;
    private NotificationAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        try {
            // Toolbar colouring is best effort: a failure prints its stack trace and the screen
            // still opens.
            AppConstant.setToolBarColorStandAloneActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setUpToolbar();
        // initializeViews must run before the list is loaded, since the branch below uses the
        // views it looks up.
        initializeViews();
        UserDataPreferences.saveNotificationCount(NotificationActivity.this, 0);
        MainActivity.txtNotification.setVisibility(View.GONE);
        // This replaces the empty list made in initializeViews. A null or empty result shows
        // txtNoResult instead, and no adapter is set.
        updateNotification = UserDataPreferences.getNotificationList(NotificationActivity.this);

        if(updateNotification != null && updateNotification.size() > 0){

            txtNoResult.setVisibility(View.GONE);
            recyclerNotification.setVisibility(View.VISIBLE);

            adapter = new NotificationAdapter(updateNotification, NotificationActivity.this);
            recyclerNotification.setAdapter(adapter);
        }
        else{

            recyclerNotification.setVisibility(View.GONE);
            txtNoResult.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar home arrow, enabled in setUpToolbar, closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }


    public void initializeViews(){

            updateNotification = new ArrayList<>();
            recyclerNotification = (RecyclerView) findViewById(R.id.recyclerNotification);
            txtNoResult = (TextView) findViewById(R.id.txtNoResult);
            txtNoResult.setVisibility(View.GONE);

        txtNoResult.setText("No notification found");

        // setHasFixedSize tells RecyclerView that changes to the items never resize the list view
        // itself.
        recyclerNotification.setHasFixedSize(true);
        myLayoutManager = new LinearLayoutManager(NotificationActivity.this);
        recyclerNotification.setLayoutManager(myLayoutManager);

    }

    private void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // When the layout has no toolbar view, no action bar title or home arrow is set.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setTitle(AppConstant.spanFont("Notification",NotificationActivity.this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

}
