/*
 * Loads the quiz categories that are running now from the local database and shows them through
 * QuestionAnswerAdapter. It fetches them from the server when the category table is empty or when
 * the user taps refresh. A background task writes the server response into the database, and
 * onPostExecute re-reads the database, so the list is filled from stored rows rather than straight
 * from the response. The static list, recycler view and empty-message view are shared with the
 * adapter's filter(). A "syncBroadcast" received while resumed detaches and reattaches the
 * fragment, which rebuilds the view and reloads from the database.
 */
package com.rallelin.boafocus2015.QuetionAnswer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ContextThemeWrapper;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2015.ConferenceApplication;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.boafocus2015.model.QuetionAnswerData;
import com.rallelin.missicon2015.R;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class QuestionAnswerFragment extends Fragment {
	/**
	 * Static so the adapter's filter() can toggle it; it is reassigned in initializeViews each
	 * time the view is created.
	 */
	public static RecyclerView recyclerQuetionAnswer;
	public static QuestionAnswerAdapter adapter;
	private RecyclerView.LayoutManager myLayoutManager;
	/**
	 * The same list object the adapter displays; initializeViews replaces both with new instances
	 * on every view creation.
	 */
	public static ArrayList<QuetionAnswerData> quetionAnswerList;
	public static TextView txtNoResult;
	public ProgressBar progressBar;
	SearchView searchView;
	MainActivity mainActivity;
	Menu menu;
	// broadcast
	private BroadcastReceiver syncBroadCast;
	/**
	 * Also used as the analytics screen name.
	 */
	public static final String TAG = "Voting Pad";
	Tracker mainActivityTracker;
	CommonTables db;

	public QuestionAnswerFragment() {
		// Required empty public constructor
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, which creates a new receiver each time, so the
		// one removed here is the one registered last.
		getActivity().unregisterReceiver(syncBroadCast);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Create intent filter to receive broadcasts
		IntentFilter intentFilter = new IntentFilter("syncBroadcast");
		// Priority only changes the delivery order when the broadcast is sent as an ordered
		// broadcast.
		intentFilter.setPriority(1000);
		syncBroadCast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setReattachView();
			}
		};
		getActivity().registerReceiver(syncBroadCast, intentFilter);
	}

	/**
	 * Detaching and attaching destroys and recreates this fragment's view, so onCreateView runs
	 * again and reloads the categories.
	 */
	public void setReattachView() {
		getFragmentManager().
				beginTransaction().
				detach( this ).
				attach( this ).
				commit();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be MainActivity, which then serves as the context for the
		// database, network checks and the adapter.
		mainActivity=(MainActivity) activity;
	}
	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		this.menu = menu;
		// The search item is hidden here, but its SearchView below still gets a query listener.
		menu.findItem(R.id.itemNotification).setVisible(false);
		menu.findItem(R.id.itemSearch).setVisible(false);
		menu.findItem(R.id.itemAttachment).setVisible(false);

		// Search
		MenuItem item = menu.findItem(R.id.itemSearch);
		searchView = (SearchView) MenuItemCompat.getActionView(item);

		MenuItem menuRefresh = menu.findItem(R.id.itemRefresh);
		menuRefresh.setVisible(true);
		menuRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if(AppConstant.isNetworkAvailable(mainActivity)) {
					new GetQuetionAnswerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else {
					AppConstant.unableConnectServer(mainActivity);
					// With no network, the current list stays and is only redrawn.
					adapter.notifyDataSetChanged();
				}
				// Returning false lets normal menu item handling continue after this listener.
				return false;
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Filters on every keystroke, so submitting has nothing left to do.
				adapter.filter(newText);
				return true;
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflates with the PollsTheme style applied over the activity's theme.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.PollsTheme);
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		View view = localInflater.inflate(R.layout.quetion_and_answer, container, false);
		ConferenceApplication application = (ConferenceApplication) getActivity().getApplication();
		mainActivityTracker = application.getDefaultTracker();
		mainActivityTracker.setScreenName(TAG);
		setHasOptionsMenu(true);
		// Must run before loading, because it creates the new list and adapter that the rows are
		// added to.
		initializeViews(view);
		db=new CommonTables(mainActivity);
		try {
			db.open();
		} catch (SQLException w) {
			w.printStackTrace();
		}
		Cursor localCursor = db.getCategoty();
		// A non-empty table is used as it is, even when none of its categories is running now, in
		// which case the empty message is shown; only an empty table triggers a server fetch.
		if(localCursor.getCount()>0){
			quetionAnswerList.clear();
			if(localCursor.moveToFirst()) {
				do {
					setDataQue(localCursor);
				} while (localCursor.moveToNext());
				localCursor.close();
				db.close();
				if(quetionAnswerList.size()==0){
					noDataFound();
				}
				else {
					notifyAdapter();
				}
			}
		}

		else {
			localCursor.close();
			db.close();
			if(AppConstant.isNetworkAvailable(mainActivity)){
				new GetQuetionAnswerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else AppConstant.showNetworkError(mainActivity);
		}
		return view;
	}


	// Adds the category at the cursor to the list if it is currently running
	private void setDataQue(Cursor localCursor) {
		JSONObject jsonObject = null;
		try {
			// Column 0 holds the category JSON; columns 4, 0, 1, 2, 3 and 5 are passed to
			// QuetionAnswerData in that order.
			jsonObject = new JSONObject(localCursor.getString(0));
			Log.d("Json", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}


		if (jsonObject != null) {
			Log.d("time", jsonObject.toString());
			long startDate = 0, endDate = 0;
			try {
				if (jsonObject.has("start_time")) {
					startDate = Long.valueOf(jsonObject.getString("start_time"));
				}
				if (jsonObject.has("end_time")) {
					endDate = Long.valueOf(jsonObject.getString("end_time"));
				}

				// Inclusive window check in milliseconds. For example, with start 1000 and end
				// 5000, now 3000 is kept and now 6000 is dropped. A missing start_time stays 0 and
				// passes, while a missing end_time stays 0 and drops the category.
				if (startDate <= System.currentTimeMillis() && endDate >= System.currentTimeMillis()) {
					quetionAnswerList.add(new QuetionAnswerData(localCursor.getString(4),
							localCursor.getString(0),
							localCursor.getInt(1),
							localCursor.getInt(2),
							localCursor.getInt(3),
							localCursor.getInt(5)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void initializeViews(View view) {
		// A fresh list each time, wrapped by the fresh adapter below.
		quetionAnswerList  = new ArrayList<QuetionAnswerData>();
		recyclerQuetionAnswer = (RecyclerView) view.findViewById(R.id.recyclerQuetionAnswer);
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		txtNoResult = (TextView)view.findViewById(R.id.txtNoResult);
		txtNoResult.setText("Currently no Data Available for you");
		progressBar.setVisibility(View.GONE);
		txtNoResult.setVisibility(View.GONE);
		recyclerQuetionAnswer.setHasFixedSize(true);
		myLayoutManager = new LinearLayoutManager(mainActivity);
		recyclerQuetionAnswer.setLayoutManager(myLayoutManager);
		// Set the adapter
		adapter = new QuestionAnswerAdapter(quetionAnswerList, mainActivity);
		recyclerQuetionAnswer.setAdapter(adapter);
	}

	public void noDataFound(){
		recyclerQuetionAnswer.setVisibility(View.GONE);
		txtNoResult.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	public void notifyAdapter(){
		recyclerQuetionAnswer.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		// Hands a copy of the current list to the adapter as the source for later filtering.
		adapter.setQuetionAnswerMainList(quetionAnswerList);
	}

	private class GetQuetionAnswerTask extends AsyncTask<Void, Void, Void> {
		private boolean exception;
		private int responseCode;
		String categoryId,option,quetionId,answer,isRight;
		private boolean flag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			recyclerQuetionAnswer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// get Server data
			JSONParser jParser = new JSONParser(mainActivity);
			try {
				// Posts a JSON object holding the stored conference id; element 0 of the result is
				// read as the HTTP status code and element 1 is parsed as the JSON body.
				String[] resultData = jParser
						.sendPostReq("http://api.eventapp.example:1344/admin/que-ans/list",
								new JSONStringer().object().key("conference_id").
										value(UserDataPreferences.getConferenceId(mainActivity)).
										endObject()
										.toString()
						);
				responseCode = Integer.valueOf(resultData[0]);

				if (responseCode == 200) {
					// json parsing and read the JSON
					JSONObject jObj = new JSONObject(resultData[1]);
					// A missing or false "flag" stores nothing, and onPostExecute then shows what
					// the database already holds.
					flag = (jObj.has("flag")) ? jObj.getBoolean("flag") : false;
					if (flag) {
						try {
							db.open();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						JSONObject categoryObj;
						JSONArray jArray = jObj.getJSONArray("data");
						// Cleared on the background thread; onPostExecute refills it from the
						// database.
						quetionAnswerList.clear();
						for (int i = 0; i < jArray.length(); i++) {
							jObj = jArray.getJSONObject(i);
							// A missing "category" throws and ends the import at that point.
							// Categories written before it stay in the database.
							categoryObj = new JSONObject(jObj.optJSONObject("category").toString());
							JSONArray quetionAnsList = jObj.getJSONArray("questions");
							Log.d("Category", categoryObj.toString());

							// A category without "id" is skipped together with its questions. The
							// arguments are the conference id, category id, category JSON text and
							// question count, followed by the zero values shown.
							if(categoryObj.has("id")) {
								// Add All Categoty Data
								db.addCategory(UserDataPreferences.getConferenceId(mainActivity),
										categoryObj.getString("id"),
										categoryObj.toString(), quetionAnsList.length(), 0, 0,
										0, 0);
								JSONObject jsonObject;
								for (int j = 0; j < quetionAnsList.length(); j++) {
									// The "option" object is stored as JSON text, or "{}" when it
									// is absent or not an object. A question missing
									// "category_id", "id", "que" or "ans" throws and ends the
									// import.
									jsonObject = quetionAnsList.getJSONObject(j);
									// Add All Categoty Ans_Que Data
									db.addCategoryAnswer(jsonObject.getString("category_id"),
											jsonObject.getString("id"),
											jsonObject.getString("que"),
											jsonObject.getString("ans"),
											jsonObject.optJSONObject("option") == null ? "{}" : jsonObject.optJSONObject("option").toString(),
											"0", "0");
								}
							}
						}
						// Only reached when the whole import succeeds, since an exception jumps
						// straight to the catch.
						db.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
			}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			try {

				try {
					// Reopens the database that doInBackground closed, then reloads the running
					// categories the same way onCreateView does.
					db.open();
				} catch (SQLException w) {
					w.printStackTrace();
				}
				Cursor localCursor = db.getCategoty();
				if(localCursor.getCount()>0){
					quetionAnswerList.clear();
					if(localCursor.moveToFirst()) {
						do {
							QuestionAnswerFragment.this.setDataQue(localCursor);
						} while (localCursor.moveToNext());
						localCursor.close();
						db.close();
						QuestionAnswerFragment.this.notifyAdapter();
					}
				}

				// Runs even when the cursor was empty, so an empty table shows the no-data
				// message. When rows were read, notifyAdapter runs a second time, which only
				// redraws and re-copies the list.
				if(quetionAnswerList.size()==0){
					noDataFound();
				}
				else {
					notifyAdapter();
				}
				// Covers the empty-cursor path, where the database was not closed above.
				db.close();
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
