/*
 * Shows the conference member directory as a searchable list. When the view is created it counts
 * the rows in the local member table: a non-zero count loads the list from the database, and a
 * zero count starts GetMembers. GetMembers posts the conference id to the server and parses the
 * member array. On success it stores the members and reloads them from the database. Two lists are
 * shared: memberMainList holds every loaded member, and memberListItem is the list the adapter
 * shows. The search listener rebuilds memberListItem from memberMainList on every keystroke.
 */
package com.rallelin.boafocus2015.Community;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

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
	public static final String TAG = "E-Directory";
	Menu menu;
	View view;
	/**
	 * Full set of members from the last database load; the search filter reads from it and never
	 * changes it, so clearing the query restores every member.
	 */
	ArrayList<MemberListItem> memberMainList;
	EditText etOtp;
	MainActivity activity;
	RecyclerView listView;
	public CommiitteelistAdapter adapter;
	/**
	 * The list instance handed to the adapter; it is only changed in place with clear/addAll, so
	 * notifyDataSetChanged is enough for the adapter to see new contents.
	 */
	ArrayList<MemberListItem> memberListItem;
	SearchView searchView;
	TextView txtNoDataFound;
	AlertDialog.Builder alert;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity; any other activity makes this cast throw
		// ClassCastException.
		this.activity = (MainActivity) activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		this.menu = menu;
		menu.findItem(R.id.itemNotification).setVisible(true);
		menu.findItem(R.id.itemSearch).setVisible(true);

		final MenuItem itemSearch = menu.findItem(R.id.itemSearch);
		searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String strSearchText) {
				// The filtered list is rebuilt from scratch each time, so narrowing and widening a
				// query behave the same; e.g. query "Ra" becomes "ra" and keeps a member named
				// "Karan" because the lowercase name contains "ra".
				memberListItem.clear();
				if (strSearchText == null) {
					memberListItem.addAll(memberMainList);
				} else {
					strSearchText = strSearchText.toLowerCase(Locale.getDefault());
					for (MemberListItem member : memberMainList) {

						// A null name, contact or email makes toLowerCase throw; the catch skips
						// only that member, unless an earlier field in the || chain already
						// matched and short-circuited the check.
						try {
							if (member.getName().toLowerCase(Locale.getDefault()).contains(strSearchText)
									|| member.getContact().toLowerCase(Locale.getDefault()).contains(strSearchText)
									|| member.getContact1().toLowerCase(Locale.getDefault()).contains(strSearchText)
									|| member.getEmail().toLowerCase(Locale.getDefault()).contains(strSearchText)) {
								memberListItem.add(member);
							}
						} catch (NullPointerException npe) {
							Log.e("Adapter Filter", npe.toString());
						}
					}
				}
				if (memberListItem.size() == 0) {
					showNoDataFound(true);
				} else {
					showNoDataFound(false);
				}
				// Called after the visibility switch in every case, including an empty result, so
				// the adapter never shows rows that were removed.
				adapter.notifyDataSetChanged();
				return true;
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.event_day, container, false);
		// Without this the fragment's onCreateOptionsMenu is not called, and the search listener
		// is never attached.
		setHasOptionsMenu(true);
		showMembersView();
		return view;
	}

	private void showMembersView() {
		listView = (RecyclerView) view.findViewById(R.id.recylerEvents);
		RecyclerView.LayoutManager myLayoutManager = new LinearLayoutManager(getActivity());
		listView.setLayoutManager(myLayoutManager);
		memberListItem = new ArrayList<MemberListItem>();
		memberMainList = new ArrayList<MemberListItem>();
		// The lists and the adapter are created again on each view creation, so a recreated view
		// starts empty until the database or the server fills it.
		adapter = new CommiitteelistAdapter(getActivity(), memberListItem, MembersAreaFragment.this);
		((ProgressBar) view.findViewById(R.id.progressBar)).setVisibility(View.GONE);
		txtNoDataFound = (TextView) view.findViewById(R.id.txtNoResult);
		txtNoDataFound.setText("No Members Found");
		listView.setAdapter(adapter);
		MembersDbAdapter membersDbAdapter = new MembersDbAdapter(getActivity());
		// A failed open is only printed; getCount is still called on the adapter afterwards.
		try {
			membersDbAdapter.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int count = membersDbAdapter.getCount();
		membersDbAdapter.close();
		// Zero rows means nothing is cached yet, so the first visit fetches from the server with
		// the blocking dialog (refreshing = false); a negative count does neither.
		if (count > 0) {
			getDataFromDb();
		} else if (count == 0) {
			new GetMembers(false).execute();
		}
	}

	private void getDataFromDb() {
		MembersDbAdapter memberDbAdapter = new MembersDbAdapter(getActivity());
		try {
			memberDbAdapter.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both lists are emptied before refilling, so repeated calls after a server fetch do not
		// add duplicates; each list is filled by its own getMemberList call.
		memberMainList.clear();
		memberListItem.clear();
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
	}

	public void showNoDataFound(boolean show) {
		if (show) {
			txtNoDataFound.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			txtNoDataFound.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs the server fetch: onPreExecute may show a dialog, doInBackground fills items, flag and
	 * message, and onPostExecute stores the items or shows a message.
	 */
	private class GetMembers extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		int responseCode;
		/**
		 * False shows the wait dialog; true skips the dialog and shows a "refreshed" toast after a
		 * successful store.
		 */
		boolean isRefreshing = false;
		ArrayList<MemberListItem> items = new ArrayList<MemberListItem>();
		boolean flag;
		String message = "";

		public GetMembers(boolean refreshing) {
			this.isRefreshing = refreshing;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created even when it is not shown, so onPostExecute can call isShowing
			// on it in both modes.
			dialog = new ProgressDialog(getActivity(), ProgressDialog.STYLE_SPINNER);
			if (!isRefreshing) {
				dialog.setMessage("Please wait it will take some time...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONParser jParser = new JSONParser(getActivity());

			try {

				String[] json = jParser
						.sendPostReq(
								"https://api.conference-backend.example:1344/api/v1/e-directory/list",
								new JSONStringer()
										.object()
										.key("conference_id")
										.value(UserDataPreferences
												.getConferenceId(getActivity()))
										.endObject().toString());
				// Index 0 of the parser result is read as the HTTP status and index 1 as the
				// response body; any status other than 200 leaves flag false.
				responseCode = Integer.parseInt(json[0]);
				if (responseCode == 200) {
					JSONObject jObj = new JSONObject(json[1]);
					// An absent "flag" counts as failure, and an absent "message" leads to the
					// generic connection error.
					flag = jObj.has("flag") ? jObj.getBoolean("flag")
							: false;
					message = jObj.has("message") ? jObj
							.getString("message") : "";
					// getJSONArray throws JSONException when "data" is missing or not an array;
					// flag has already been read by then.
					JSONArray jArray = jObj.getJSONArray("data");
					/* Get array here */

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject dataObj = jArray.getJSONObject(i);
						// Each field missing from an entry becomes an empty string instead of
						// failing the whole list.
						items.add(new MemberListItem(

								dataObj.has("name") ? dataObj
										.getString("name") : "", dataObj
										.has("cell") ? dataObj
										.getString("cell") : "",
								dataObj.has("cell2") ? dataObj
										.getString("cell2") : "", dataObj
										.has("email") ? dataObj
										.getString("email") : "",
								dataObj.has("education") ? dataObj
										.getString("education") : "",
								dataObj.has("image") ? dataObj
										.getString("image") : "",
								dataObj.has("id") ? dataObj.getString("id")
										: ""
										
										
										));

					}

				}

			} catch (JSONException e) {
				// Exceptions are only printed; if parsing fails after flag was read as true,
				// onPostExecute still stores the items parsed so far.
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Three outcomes: success stores the items and reloads from the database; a
				// failure with a server message shows that message; otherwise a generic error is
				// shown. Both failure branches keep whatever list was already displayed.
				if (flag) {
					MembersDbAdapter db = new MembersDbAdapter(getActivity());
					db.insertMemberList(items);
					getDataFromDb();
					if (isRefreshing) {
						AppConstant.showToastLong(getActivity(),
								"List is refereshed.");

					}
				} else if (message.length() > 0) {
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
					AppConstant.singleButtonAlertDialog(getActivity(),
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
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
