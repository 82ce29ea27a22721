/*
 * Shows a conference meal schedule, grouped by day and then by meal type, built from rows in the
 * local database that CommonTables reads. onCreateView calls setData(true), which adds one block
 * per stored day through addLayout. If the database has no meals, setData starts the GetMeals
 * task, which posts to the server, stores each meal and then calls setData(false) to rebuild the
 * screen from the database. While the fragment is resumed, a "syncBroadcast" receiver detaches and
 * reattaches it, which recreates the view and repeats this flow.
 */
package com.rallelin.boafocus2015.AccommodationAndMeal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.missicon2015.R;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The lint check is suppressed because the only constructor takes an argument.
 */
@SuppressLint("ValidFragment")
public class MealFragment extends Fragment {

	private TextView txtNoResult, txtMealDay, txtMealDate, txtMealType;
	private LinearLayout mealMainLayout;
	private RelativeLayout mealTypeLayout;
	private AccommodationAndMealFragment accommodationAndMealFragment;
	private LayoutInflater dataInflater;
	private Cursor cursor;
	CommonTables dbAdapter;
	ProgressBar progressBar;
	private CardView card;
	Menu menu;
	MainActivity mainActivity;
	/**
	 * A new receiver is made in each onResume and unregistered in the next onPause, so
	 * registrations stay paired.
	 */
	private BroadcastReceiver syncBroadCast;

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(syncBroadCast);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter("syncBroadcast");
		// The priority matters only when the broadcast is sent as an ordered broadcast.
		intentFilter.setPriority(1000);
		syncBroadCast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setReattachView();
			}

		};
		getActivity().registerReceiver(syncBroadCast, intentFilter);
	}

	/* reloads the fragment by detaching and reattaching it */
	public void setReattachView() {
		// Detaching and attaching destroys and recreates the view, so onCreateView runs again and
		// setData(true) rereads the database. If the database is still empty, it fetches from the
		// server again.
		getFragmentManager().beginTransaction().detach(this).attach(this).commit();
	}

	public MealFragment(AccommodationAndMealFragment accommodationAndMealFragment) {
		this.accommodationAndMealFragment = accommodationAndMealFragment;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity or this cast throws. The field is used later to read the
		// conference id.
		mainActivity = (MainActivity) activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		this.menu = menu;
		menu.findItem(R.id.itemNotification).setVisible(true);
		menu.findItem(R.id.itemSearch).setVisible(false);
		menu.findItem(R.id.itemAttachment).setVisible(false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.meal_fragment, container, false);
		mealMainLayout = (LinearLayout) view.findViewById(R.id.mealMainLayout);
		// This single inflater is used for every day, header and item row that addLayout builds.
		dataInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		txtNoResult = (TextView) view.findViewById(R.id.txtNoResult);
		txtNoResult.setVisibility(View.GONE);
		setHasOptionsMenu(true);

		// The screen starts in the "no result" state until setData finds rows.
		noDataFound(true);

		// The adapter must exist before setData, which opens it.
		dbAdapter = new CommonTables(getActivity());
		setData(true);

		return view;
	}

	/**
	 * callService is false when called after a fetch, so an empty result after a fetch shows "no
	 * result" instead of starting another request.
	 */
	public void setData(boolean callService) {

		try {
			dbAdapter.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		cursor = dbAdapter.getMeals();
		if (cursor.getCount() > 0) {
			noDataFound(false);
			cursor.moveToFirst();
			// Days are numbered from 1 in cursor order. Three rows give "Day 1", "Day 2" and "Day
			// 3", and the same number becomes the block's view id.
			int countCursor = 1;
			while (!cursor.isAfterLast()) {
				// Column 0 holds the day's date as a long. It is formatted for display and also
				// used as the key for the per-day queries in addLayout.
				long date = cursor.getLong(0);
				String strDate = AppConstant.getDate(date);
				addLayout("Day " + countCursor, strDate, countCursor, date);
				cursor.moveToNext();
				countCursor++;
			}
			// The adapter is closed only after the loop, because each addLayout call runs its own
			// queries on it.
			cursor.close();
			dbAdapter.close();
		} else {
			cursor.close();
			dbAdapter.close();
			if (callService)
				callService();
		}
	}

	/* calling service to get meals */
	public void callService() {

		new GetMeals().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Adding data to dynamically created layout view
	 */
	private void addLayout(String strMealDay, String strMealDate, int tagCount, long date) {

		LinearLayout view = (LinearLayout) dataInflater.inflate(R.layout.meal_row, null);
		view.setId(tagCount);
		txtMealDay = (TextView) view.findViewById(R.id.txtMealDay);
		txtMealDate = (TextView) view.findViewById(R.id.txtMealDate);
		txtMealDay.setText(strMealDay);
		txtMealDate.setText(strMealDate);

		List<String> typeArray = new ArrayList<String>();
		// Each row's column 0 is one meal type for this date, and each type gets its own header
		// below.
		Cursor cType = dbAdapter.getMealType(date);
		if (cType.getCount() > 0) {
			cType.moveToFirst();
			while (!cType.isAfterLast()) {
				typeArray.add(cType.getString(0));
				Log.d("type", cType.getString(0) + "");
				cType.moveToNext();
			}
		}
		cType.close();

		for (int j = 0; j < typeArray.size(); j++) {
			Log.d("item", "---------" + typeArray.get(j));
			LinearLayout mealTypeHeader = (LinearLayout) dataInflater.inflate(R.layout.meal_type_header, null);
			// Every header in a day gets the same id. For example, all headers of day 2 get 102.
			mealTypeHeader.setId(tagCount + 100);
			final ImageView imgToogleMenuType = (ImageView) mealTypeHeader.findViewById(R.id.imgToogleMenuType);
			card = (CardView) mealTypeHeader.findViewById(R.id.mealCardView);
			txtMealType = (TextView) mealTypeHeader.findViewById(R.id.txtMealType);
			// These are final so the click listener below can capture this header's own detail
			// list and arrow.
			final LinearLayout mealDetailslayout = (LinearLayout) mealTypeHeader.findViewById(R.id.mealDetailslayout);
			mealTypeLayout = (RelativeLayout) mealTypeHeader.findViewById(R.id.mealTypeLayout);
			txtMealType.setText(typeArray.get(j));

			Cursor cItem = dbAdapter.getMealItems(typeArray.get(j), date);
			if (cItem.getCount() > 0) {
				cItem.moveToFirst();
				while (!cItem.isAfterLast()) {
					try {
						// Each row's column 0 is the items JSON text that GetMeals stored. If it
						// fails to parse, only that row's items are skipped.
						JSONArray itemArray = new JSONArray(cItem.getString(0));
						for (int m = 0; m < itemArray.length(); m++) {
							RelativeLayout rl = (RelativeLayout) dataInflater.inflate(R.layout.menu_detail_row, null);
							TextView txtItemName = (TextView) rl.findViewById(R.id.txtMealItem);
							TextView txtItemRs = (TextView) rl.findViewById(R.id.txtMealItemRs);
							ImageView imgVeg = (ImageView) rl.findViewById(R.id.imgVeg);
							ImageView imgNonVeg = (ImageView) rl.findViewById(R.id.imgNonVeg);
							ImageView imgDiabetes = (ImageView) rl.findViewById(R.id.imgDiabetes);

							JSONObject item = itemArray.getJSONObject(m);
							try {
								// If "price" is missing, the name set here stays while the price
								// text keeps its layout default. Each field below has its own try,
								// so one bad field affects only its own view.
								txtItemName.setText(item.getString("item"));
								txtItemRs.setText(getString(R.string.rupee_symbol) + " " + item.getString("price"));
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								// A missing flag counts as false. A non-boolean value throws,
								// which is caught, so the icon keeps its layout visibility.
								boolean is_veg = item.has("is_veg") ? item.getBoolean("is_veg") : false;
								if (is_veg)
									imgVeg.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								boolean is_nonveg = item.has("is_nonveg") ? item.getBoolean("is_nonveg") : false;
								if (is_nonveg)
									imgNonVeg.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								boolean is_diabetes_friendly = item.has("is_diabetes_friendly") ? item
										.getBoolean("is_diabetes_friendly") : false;
								if (is_diabetes_friendly)
									imgDiabetes.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mealDetailslayout.addView(rl);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					cItem.moveToNext();
				}
			}
			cItem.close();

			// Tapping the header collapses a visible list. Otherwise it makes the list visible and
			// then expands it, swapping the arrow icon each time.
			mealTypeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mealDetailslayout.getVisibility() == View.VISIBLE) {
						AppConstant.collapse(mealDetailslayout);
						imgToogleMenuType.setImageResource(R.drawable.icon_arrow_1);
					} else {
						mealDetailslayout.setVisibility(View.VISIBLE);
						AppConstant.expand(mealDetailslayout);
						imgToogleMenuType.setImageResource(R.drawable.icon_arrow_2);
					}
				}
			});
			view.addView(mealTypeHeader);
		}
		// The day block is appended only after all its meal-type headers have been added.
		mealMainLayout.addView(view);
	}

	/**
	 * true hides the list and shows the "no result" text. Both branches hide the progress bar.
	 */
	private void noDataFound(boolean flag) {

		if (flag) {
			mealMainLayout.setVisibility(View.GONE);
			txtNoResult.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			mealMainLayout.setVisibility(View.VISIBLE);
			txtNoResult.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	private class GetMeals extends AsyncTask<Void, Void, Void> {
		/**
		 * Set from the response's "flag"; onPostExecute uses it to choose between rebuilding and
		 * the empty state.
		 */
		boolean flag = false;
		int responseCode = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Open failures are ignored here, and doInBackground still runs.
			try {
				dbAdapter.open();
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			JSONParser jParser = new JSONParser(getActivity());
			String url = "http://api.conference-app.example:1344/admin/meal_new/list";
			try {

				JSONStringer jsonStr = new JSONStringer().object().key("conference_id")
						.value(UserDataPreferences.getConferenceId(mainActivity)).endObject();
				String strResponse[] = jParser.sendPostReq(url, jsonStr.toString());
				// Element 0 holds the status code as text and element 1 holds the body.
				responseCode = Integer.valueOf(strResponse[0]);

				if (responseCode == 200) {
					String strJson = strResponse[1];
					JSONObject jObj = new JSONObject(strJson);
					// A missing "flag" counts as false, so nothing is stored.
					flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;

					if (flag) {

						// "data" is an array of days. Each day has a "date" and its own "data"
						// array of meals.
						JSONArray dayArray = jObj.getJSONArray("data");

						for (int i = 0; i < dayArray.length(); i++) {
							JSONObject dayObj = dayArray.getJSONObject(i);

							// Missing scalar fields default to 0 or an empty string. A meal
							// without "items" throws, which ends parsing, but meals already added
							// stay stored.
							long mealDate = dayObj.has("date") ? dayObj.getLong("date") : 0;

							JSONArray dayMealArray = dayObj.getJSONArray("data");
							for (int j = 0; j < dayMealArray.length(); j++) {

								JSONObject mealObj = dayMealArray.getJSONObject(j);
								String mealType = mealObj.has("type") ? mealObj.getString("type") : "";
								long startTime = mealObj.has("start_time") ? mealObj.getLong("start_time") : 0;
								long endTime = mealObj.has("end_time") ? mealObj.getLong("end_time") : 0;
								String conference = mealObj.has("conference") ? mealObj.getString("conference") : "";
								String id = mealObj.has("id") ? mealObj.getString("id") : "";
								JSONArray itemArray = mealObj.getJSONArray("items");
								// Items are stored as JSON text and parsed again in addLayout.
								dbAdapter.addMeal(mealDate, itemArray.toString(), mealType, id, conference, startTime,
										endTime);
							}
						}
					}
				}
			} catch (JSONException | Resources.NotFoundException | IOException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// The adapter opened in onPreExecute is closed only after all the background inserts.
			dbAdapter.close();
			if (flag) {
				noDataFound(false);
				// Passing false rebuilds from the newly stored rows without starting another
				// fetch.
				setData(false);
			} else {
				noDataFound(true);
			}
		}
	}
}
