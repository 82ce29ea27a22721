/*
 * Shows a searchable directory of conference members in a RecyclerView, filled from a local
 * database cache or, when that cache is empty or the user taps refresh, from a server POST. Two
 * lists are kept: memberMainList holds every loaded member and memberListItem is the list the
 * adapter displays, and each search rebuilds memberListItem from memberMainList. GetMembers
 * fetches and parses JSON on a background thread, then on the UI thread stores the items through
 * MembersDbAdapter and reloads both lists with getDataFromDb. The search and refresh listeners use
 * the adapter and lists that showMembersView creates, so those must exist before any query or
 * refresh runs.
 */
package com.rallelin.boafocus2015.MembersArea;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2015.ConferenceApplication;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.db.MembersDbAdapter;
import com.rallelin.boafocus2015.model.MemberListItem;
import com.rallelin.missicon2015.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MembersAreaFragment extends Fragment {
	RecyclerView listView;
	TextView txtNoDataFound;
	View view;
	MainActivity activity;
	public MemberslistAdapter adapter;
	/**
	 * The adapter holds this same list object, so it is only changed in place with clear and
	 * addAll; assigning a new list here would leave the adapter showing the old one.
	 */
	ArrayList<MemberListItem> memberListItem;
	public static final String TAG = "E-Directory";
	private Tracker mainActivityTracker;
	SearchView searchView;
	Menu menu;
	/**
	 * Unfiltered copy of every loaded member, used as the source for each search.
	 */
	ArrayList<MemberListItem> memberMainList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching this fragment to any activity that is not a MainActivity throws
		// ClassCastException here.
		this.activity = (MainActivity) activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		this.menu = menu;

		menu.findItem(R.id.itemNotification).setVisible(true);
		menu.findItem(R.id.itemSearch).setVisible(true);
		MenuItem itemRefresh = menu.findItem(R.id.itemRefresh)
				.setVisible(true);
		menu.findItem(R.id.itemAttachment).setVisible(false);

		// The search item's action view is expected to be the support SearchView; the cast fails
		// otherwise.
		MenuItem itemSearch = menu.findItem(R.id.itemSearch);
		searchView = (SearchView) MenuItemCompat
				.getActionView(itemSearch);

		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						return true;
					}

					@Override
					public boolean onQueryTextChange(String strSearchText) {
						// Each change filters from scratch against memberMainList, so shortening
						// the text widens the results again; typing "ann" and then deleting back
						// to "an" brings back members who match only "an".
						memberListItem.clear();
						if (strSearchText == null) {
							// No search text: show the full list
							memberListItem.addAll(memberMainList);
							
						} else {
							// Keep members whose name, contacts or e-mail contain the search text
							final String query = strSearchText.toLowerCase(Locale.getDefault());
							
							for (MemberListItem member:memberMainList) {
								// Fields are checked in order with short-circuit evaluation, so a
								// null in a later field only throws when the earlier fields do not
								// match; the catch skips just that member and the loop carries on.
								try{
									if (member.getName().toLowerCase(Locale.getDefault()).contains(query) ||
											member.getContact().toLowerCase(Locale.getDefault()).contains(query) || 
											member.getContact1().toLowerCase(Locale.getDefault()).contains(query) || 
											member.getEmail().toLowerCase(Locale.getDefault()).contains(query)) {
										memberListItem.add(member);
									}
								}
								catch (NullPointerException e){
									Log.e("Adapter Filter", e.toString());
								}
							}

							
						}

						// An empty result swaps the list for the "No Data Found" text.
						if(memberListItem.size() == 0) {
							showNoDataFound(true);
						}
						else {
							showNoDataFound(false);
						}
						adapter.notifyDataSetChanged();
						return true;
					}
				});

		
		itemRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Only with a network connection is a refresh started; GetMembers(true) shows a
				// progress dialog and a toast when it succeeds.
				if (AppConstant.isNetworkAvailable(getActivity())) {
					// THREAD_POOL_EXECUTOR lets the task run in parallel instead of queueing
					// behind other AsyncTasks on the default serial executor.
					new GetMembers(true)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					AppConstant.unableConnectServer(getActivity());
					adapter.notifyDataSetChanged();
				}

				// Returning false does not consume the click, so normal menu item handling still
				// receives it.
				return false;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.event_day, container, false);
		// Without this call the fragment never receives onCreateOptionsMenu, and search and
		// refresh would not be wired up.
		setHasOptionsMenu(true);
		showMembersView();

		ConferenceApplication application = (ConferenceApplication) getActivity().getApplication();
		mainActivityTracker = application.getDefaultTracker();
		// Only sets the screen name on the tracker; no hit is sent in this method.
		mainActivityTracker.setScreenName(TAG);
		return view;
	}



	private void showMembersView() {
		listView = (RecyclerView) view.findViewById(R.id.recylerEvents);
		LinearLayoutManager myLayoutManager = new LinearLayoutManager(
				getActivity());
		listView.setLayoutManager(myLayoutManager);

		memberListItem = new ArrayList<>();
		memberMainList = new ArrayList<>();
		// The adapter gets the memberListItem object itself, which the filter and reload code
		// change in place.
		adapter = new MemberslistAdapter(getActivity(), memberListItem, MembersAreaFragment.this);
		
		// The layout's progress bar stays hidden; loading feedback comes only from the
		// ProgressDialog that GetMembers shows on refresh.
		view.findViewById(R.id.progressBar).setVisibility(View.GONE);
		txtNoDataFound = (TextView) view.findViewById(R.id.txtNoResult);
		txtNoDataFound.setText("No Members Found");
		listView.setAdapter(adapter);

		MembersDbAdapter membersDbAdapter = new MembersDbAdapter(getActivity());
		// A failed open is only printed, and getCount is still called afterwards.
		try {
			membersDbAdapter.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The count decides the source: a positive count loads the cache, and zero starts a server
		// fetch without a progress dialog.
		int count = membersDbAdapter.getCount();
		membersDbAdapter.close();
		// Use cached members if present, otherwise load them from the server
		if (count > 0) {
			getDataFromDb();
		} else if (count == 0) {
			new GetMembers(false)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
	}

	/**
	 * Replaces the contents of both lists with the stored members, then updates the adapter and
	 * the visibility of the list and empty text.
	 */
	private void getDataFromDb() {

		try {
			MembersDbAdapter memberDbAdapter = new MembersDbAdapter(getActivity());
			try {
				memberDbAdapter.open();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing first keeps a second load, such as the one after a refresh, from
			// duplicating entries.
			memberMainList.clear();
			memberListItem.clear();
			// getMemberList is called once for each list, so each list is filled from its own
			// query result.
			memberListItem.addAll(memberDbAdapter.getMemberList());
			memberMainList.addAll(memberDbAdapter.getMemberList());
			memberDbAdapter.close();
			adapter.notifyDataSetChanged();
			if (memberListItem.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				txtNoDataFound.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				txtNoDataFound.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Showing the empty state also overwrites the "No Members Found" text set in showMembersView
	 * with "No Data Found".
	 */
	public void showNoDataFound(boolean show) {
		if (show) {
			txtNoDataFound.setText("No Data Found");
			txtNoDataFound.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			txtNoDataFound.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	
	
	/**
	 * Fetches the member list in the background; isRefreshing controls whether a progress dialog
	 * and a success toast are shown.
	 */
	private class GetMembers extends AsyncTask<Void, Void, Void> {

		int responseCode;
		/**
		 * Stays false when the request fails or the reply lacks "flag", which sends onPostExecute
		 * down the error path.
		 */
		boolean flag;
		String message = "";
		ArrayList<MemberListItem> items = new ArrayList<>();
		boolean isRefreshing = false;
		ProgressDialog dialog;

		public GetMembers(boolean isRefreshing) {
			this.isRefreshing = isRefreshing;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is always created, even when it is not shown, so onPostExecute can call
			// isShowing without a null check.
			this.dialog = new ProgressDialog(getActivity(),
					ProgressDialog.THEME_HOLO_LIGHT);
			if (isRefreshing) {
				this.dialog.setMessage("Please wait...");
				this.dialog.setIndeterminate(true);
				this.dialog.setCancelable(true);
				this.dialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The request body is a JSON object holding only conference_id, taken from stored user
			// preferences.
			JSONParser jParser = new JSONParser(getActivity());
			String[] json;
			try {
				json = jParser
						.sendPostReq(
								"https://api.directory.example:1344/api/v1/e-directory/list",
								new JSONStringer()
										.object()
										.key("conference_id")
										.value(UserDataPreferences
												.getConferenceId(getActivity()))
										.endObject().toString());
				// The parser returns the HTTP status as text in json[0] and the body in json[1];
				// "200" parses to 200 and enables parsing.
				responseCode = Integer.parseInt(json[0]);
				if (responseCode == 200) {
					JSONObject jObj = new JSONObject(json[1]);
					if (jObj.has("flag"))
						flag = jObj.getBoolean("flag");
					else
						flag = false;

					if (jObj.has("message"))
						message = jObj.getString("message");
					else
						message = "";
					// A missing "data" array throws JSONException after flag and message are
					// already set, so a true flag can still reach the store step with whatever
					// items were parsed.
					JSONArray jArray = jObj.getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject dataObj = jArray.getJSONObject(i);
						// A missing key becomes an empty string rather than null, which the
						// adapter's equals("") checks use to hide a row.
						items.add(new MemberListItem(dataObj
								.has("name") ? dataObj.getString("name")
								: "", dataObj
								.has("cell") ? dataObj.getString("cell")
								: "", dataObj.has("cell2") ? dataObj
								.getString("cell2") : "", dataObj
								.has("email") ? dataObj.getString("email")
								: "", dataObj
								.has("education") ?
								dataObj.getString("education") : "",
								dataObj.has("image") ? dataObj.getString("image") : "",
								dataObj.has("id") ? dataObj.getString("id") : ""
						));
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			catch (IOException e) {
				e.printStackTrace();
			}
			// Exceptions are only printed; the outcome reaches onPostExecute through the flag,
			// message and items fields.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// On success the parsed items are written to the database and both lists are
				// reloaded from it.
				if (flag) {
					MembersDbAdapter db = new MembersDbAdapter(
							getActivity());
					if (isRefreshing) {
						// insertMemberList empties the table first, so a refresh replaces the
						// stored list instead of adding to it.
						AppConstant.showToastLong(getActivity(),
								"List is refereshed.");
					}
					db.insertMemberList(items);
					getDataFromDb();
				} else {
					// A server message is shown as is; without one a generic connection error
					// appears. In both cases the list keeps its earlier contents.
					if (message.length() > 0) {
						AppConstant.singleButtonAlertDialog(getActivity(),
								"Message", message);
						if (memberListItem.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							txtNoDataFound.setVisibility(View.GONE);
						} else {
							listView.setVisibility(View.GONE);
							txtNoDataFound.setVisibility(View.VISIBLE);
						}
					} else {
						AppConstant
								.singleButtonAlertDialog(
										getActivity(),
										"Error",
										"Unable to connect Server.\nPlease try after some time.");
						if (memberListItem.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							txtNoDataFound.setVisibility(View.GONE);
						} else {
							listView.setVisibility(View.GONE);
							txtNoDataFound.setVisibility(View.VISIBLE);
						}
					}

				}

				
			} catch (Exception e) {
				// Any failure here, such as the activity being gone, is only printed.
				e.printStackTrace();
			}
		}

	}
}
