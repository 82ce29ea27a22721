/*
 * Shows the notification strings saved in UserDataPreferences as a list, or a "No notification
 * found" message when the stored list is null or empty, and resets the saved notification count to
 * zero each time it reads them. It must be hosted by MainActivity: onAttach keeps that activity,
 * and every preference call and intent afterwards uses it. onCreateView themes the inflater, binds
 * the views in initializeView, then fills the list. Taps on the agenda icon, the attachment icon
 * or the authentication prompt each open another activity, and the attachment menu item goes
 * through the same onClick path. The authentication prompt is hidden once the preferences report
 * the user as authenticated, which is checked both at creation and on each resume.
 */
package com.rallelin.boafocus2015.DashBoardData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.MyAgenda.MyAgenda;
import com.rallelin.boafocus2015.Notification.NotificationAdapter;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.loginandupdate.UpdateProfileActivity;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;

public class DashBoard extends Fragment implements View.OnClickListener {

    public SearchView searchView;
    public static final String TAG = "DashBoard";
    private NotificationAdapter adapter;
    ArrayList<String> updateNotification;
    private RecyclerView.LayoutManager myLayoutManager;
    RecyclerView recyclerNotification;
    private static int current_page = 1;
    TextView txtNoResult, txtUserOuthentication;
    ImageView imgMyAgenda, imgAttachment;
    Menu menu;
    MainActivity mainActivity;
    int i = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the host is not a MainActivity, and the preference calls and intents
        // below all rely on this reference.
        mainActivity = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Wrapping the activity in PollsTheme and cloning the inflater themes only this fragment's
        // layout and leaves the activity's own theme unchanged.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.PollsTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        View view = localInflater.inflate(R.layout.dashboard_fragment, container, false);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        // Must come before the visibility and listener calls below, because those use the fields
        // that initializeView assigns.
        initializeView(view);

        if (UserDataPreferences.getIsAuth(mainActivity)) {
            txtUserOuthentication.setVisibility(View.GONE);
        }
        updateNotificationData();
        imgMyAgenda.setOnClickListener(this);
        imgAttachment.setOnClickListener(this);
        txtUserOuthentication.setOnClickListener(this);
        return view;
    }

    public void updateNotificationData() {

        // Loading the list counts as seeing the notifications, so the badge count is set back to
        // zero.
        UserDataPreferences.saveNotificationCount(mainActivity, 0);
        updateNotification = UserDataPreferences.getNotificationList(mainActivity);

        // A null list and an empty list both lead to the no-result message.
        if (updateNotification != null && updateNotification.size() > 0) {
            txtNoResult.setVisibility(View.GONE);
            recyclerNotification.setVisibility(View.VISIBLE);
            adapter = new NotificationAdapter(updateNotification, mainActivity);
            recyclerNotification.setAdapter(adapter);
        } else {
            recyclerNotification.setVisibility(View.GONE);
            txtNoResult.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserDataPreferences.getIsAuth(mainActivity)) {
            txtUserOuthentication.setVisibility(View.GONE);
        }
        // The stored list is copied into the existing list object, and any exception is printed so
        // that resuming carries on.
        try {
            updateNotification.clear();
            updateNotification.addAll(UserDataPreferences.getNotificationList(mainActivity));

            UserDataPreferences.saveNotificationCount(mainActivity, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        // The host's menu items for notifications and search are hidden while this fragment is
        // shown.
        menu.findItem(R.id.itemNotification).setVisible(false);
        menu.findItem(R.id.itemSearch).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemAttachment) {
            // Passing imgAttachment reuses the icon's click case, so the menu item and the icon
            // open the same screen.
            onClick(imgAttachment);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void initializeView(View view) {

        // An empty starting list, which updateNotificationData then replaces with the stored one.
        updateNotification = new ArrayList<>();
        recyclerNotification = (RecyclerView) view.findViewById(R.id.recyclerNotification);
        txtNoResult = (TextView) view.findViewById(R.id.txtNoResult);
        txtUserOuthentication = (TextView) view.findViewById(R.id.txtUserOuthentication);
        // Hidden here; updateNotificationData decides whether it is shown.
        txtNoResult.setVisibility(View.GONE);
        txtNoResult.setText("No notification found");
        recyclerNotification.setHasFixedSize(true);
        recyclerNotification.setLayoutManager(new LinearLayoutManager(mainActivity));
        imgMyAgenda = (ImageView) view.findViewById(R.id.imgMyAgenda);
        imgAttachment = (ImageView) view.findViewById(R.id.imgAttachment);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtUserOuthentication:
                Intent i = new Intent(mainActivity, UpdateProfileActivity.class);
                // Opens the profile screen with the isMemberArea extra set to true.
                i.putExtra("isMemberArea", true);
                startActivity(i);
                break;

            case R.id.imgMyAgenda:
                Intent intent = new Intent(mainActivity, MyAgenda.class);
                startActivity(intent);
                // Called straight after startActivity: the new screen slides in upward while this
                // one fades out.
                getActivity().overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
                break;
            case R.id.imgAttachment:
                Intent attachmentIntent = new Intent(mainActivity, DashBoardAttachment.class);
                startActivity(attachmentIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
                break;
        }
    }
}
