package com.rallelin.boafocus2015;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2015.AccommodationAndMeal.AccommodationAndMealFragment;
import com.rallelin.boafocus2015.AsyncTask.GetLastSyncTask;
import com.rallelin.boafocus2015.Community.CommunityFragment;
import com.rallelin.boafocus2015.ContactUs.ContactUsFragment;
import com.rallelin.boafocus2015.DashBoardData.DashBoard;
import com.rallelin.boafocus2015.Events.EventsFragment;
import com.rallelin.boafocus2015.Exhibitors.ExhibitorsFragment;
import com.rallelin.boafocus2015.Location.LocationFragment;
import com.rallelin.boafocus2015.MembersArea.MembersAreaFragment;
import com.rallelin.boafocus2015.Notification.NotificationActivity;
import com.rallelin.boafocus2015.QuetionAnswer.QuestionAnswerFragment;
import com.rallelin.boafocus2015.Speakers.SpeakerFragment;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.loginandupdate.LoginActivity;
import com.rallelin.boafocus2015.loginandupdate.UpdateProfileActivity;
import com.rallelin.missicon2015.R;

/**
 * The launcher: signs a new user in first, then holds the drawer of screens.
 */
public class MainActivity extends AppCompatActivity {

	private static final int REQUEST_UPDATE_PROFILE = 10;
	public static final int RESULT_PROFILE_UPDATED = 11;

	public static TextView txtNotification;
	public NavigationView mNavigationView;
	public int mCurrentSelectedPosition;
	public EventsFragment eventFrag;
	private DrawerLayout mDrawerLayout;
	private TextView txtHeaderName;
	private ImageView imgHeaderProfile;

	private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateNotificationBadge();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UserDataPreferences.getUserId(this).equals("")) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
				R.string.app_name, R.string.app_name);
		mDrawerLayout.addDrawerListener(toggle);
		toggle.syncState();

		mNavigationView = (NavigationView) findViewById(R.id.navigationView);
		mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				Menu menu = mNavigationView.getMenu();
				for (int i = 0; i < menu.size(); i++) {
					if (menu.getItem(i) == item) {
						displayView(i);
					}
				}
				return true;
			}
		});

		View header = mNavigationView.getHeaderView(0);
		txtHeaderName = (TextView) header.findViewById(R.id.txtHeaderName);
		imgHeaderProfile = (ImageView) header.findViewById(R.id.imgHeaderProfile);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MainActivity.this, UpdateProfileActivity.class),
						REQUEST_UPDATE_PROFILE);
			}
		});
		updateHeader();

		if (savedInstanceState == null) {
			displayView(0);
		}
		if (AppConstant.isNetworkAvailable(this)) {
			new GetLastSyncTask(this).execute();
		}
	}

	/** Shows the screen of the drawer item at the given position. */
	public void displayView(int position) {
		Fragment fragment;
		switch (position) {
			case 1:
				eventFrag = new EventsFragment();
				fragment = eventFrag;
				break;
			case 2:
				fragment = new SpeakerFragment();
				break;
			case 3:
				fragment = new LocationFragment();
				break;
			case 4:
				fragment = new AccommodationAndMealFragment();
				break;
			case 5:
				fragment = new ExhibitorsFragment();
				break;
			case 6:
				fragment = new QuestionAnswerFragment();
				break;
			case 7:
				fragment = new CommunityFragment();
				break;
			case 8:
				fragment = new MembersAreaFragment();
				break;
			case 9:
				fragment = new ContactUsFragment();
				break;
			default:
				fragment = new DashBoard();
				break;
		}
		mCurrentSelectedPosition = position;
		MenuItem item = mNavigationView.getMenu().getItem(position);
		item.setChecked(true);
		getSupportActionBar().setTitle(AppConstant.spanFont(item.getTitle().toString(), this));
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		mDrawerLayout.closeDrawer(GravityCompat.START);
	}

	private void updateHeader() {
		txtHeaderName.setText(UserDataPreferences.getUserName(this));
		String image = UserDataPreferences.getImageUrl(this);
		if (!image.equals("false") && !image.equals("")) {
			ImageLoader.getInstance().displayImage("http://api.app.example:1344/" + image, imgHeaderProfile);
		}
	}

	private void updateNotificationBadge() {
		if (txtNotification == null) {
			return;
		}
		int count = UserDataPreferences.getNotificationCount(this);
		txtNotification.setText(String.valueOf(count));
		txtNotification.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		View badge = MenuItemCompat.getActionView(menu.findItem(R.id.itemNotification));
		txtNotification = (TextView) badge.findViewById(R.id.txtNotification);
		badge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, NotificationActivity.class));
			}
		});
		updateNotificationBadge();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(notificationReceiver, new IntentFilter("NotificationUpdated"));
		updateNotificationBadge();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(notificationReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_UPDATE_PROFILE && resultCode == RESULT_PROFILE_UPDATED) {
			updateHeader();
		}
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}
}
