/*
 * Shows conference meals grouped by day, each day split into meal types whose item and price lists
 * expand and collapse. onCreate sets up the toolbar and the database adapter, and only when the
 * launching intent has a "data" extra does it parse one meal from it and go on to setData. setData
 * builds one day card per row of getMeals, and addLayout queries types and items for that row's
 * date. When the table is empty, GetMeals fetches the list from the server, refills the table and
 * calls setData again. Each database pass opens the adapter and closes it when done.
 */
package com.rallelin.boafocus2015.AccommodationAndMeal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.missicon2015.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MealActivity extends AppCompatActivity {

	/**
	 * Holds the day views; addLayout appends one per date, so rows add up on every setData call.
	 */
	private LinearLayout mealMainLayout;
	private LayoutInflater dataInflater;
	Toolbar mToolbar;
	CommonTables dbAdapter;
	private Cursor cursor;
	/**
	 * Reassigned on each inflated row, so these keep only the last row's views; listeners capture
	 * their own final locals instead.
	 */
	private TextView txtMealDay,txtMealDate,txtMealType;
	private CardView card;
	private RelativeLayout mealTypeLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meal);
		setUpToolbar();
		
		mealMainLayout = (LinearLayout)findViewById(R.id.mealMainLayout);
		dataInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dbAdapter = new CommonTables(MealActivity.this);
		
		// Without this extra nothing is loaded or drawn here, since setData is reached only
		// through parseAndUpdate or GetMeals.
		if(getIntent().getStringExtra("data") != null)
			parseAndUpdate(getIntent().getStringExtra("data"));
	}
	
	/***
	 * Menu notification pushed.
	 */
	private void parseAndUpdate(String data){
		try{
			JSONObject mealObj = new JSONObject(data);
			// Missing keys fall back to 0 for times and an empty string for text, the same
			// defaults GetMeals uses.
			long mealDate = mealObj.has("date") ? mealObj.getLong("date"): 0;
			long startTime = mealObj.has("startTime") ? mealObj.getLong("startTime"): 0;
			long endTime = mealObj.has("endTime") ? mealObj.getLong("endTime"): 0;
			String conference = mealObj.has("conference") ? mealObj.getString("conference") : "";
			String mealItem = mealObj.has("item") ? mealObj.getString("item") : "";
			String mealItemRs = mealObj.has("price") ? mealObj.getString("price") : "";
			String mealId = mealObj.has("id") ? mealObj.getString("id") : "";
			String mealType = mealObj.has("type") ? mealObj.getString("type") : "";
			
			// A failure to open is ignored, so the following queries run on whatever state the
			// adapter is in.
			try {
				dbAdapter.open();
			} catch (Exception e) {
			}
			
			Cursor meals = dbAdapter.getMeals();
			// The pushed meal is stored only when meals already exist; on an empty table setData
			// fetches the full list instead.
			if(meals.getCount()>0)
				dbAdapter.addMeal(mealDate, mealItem,mealType,mealId,conference,startTime, endTime, mealItemRs);
			meals.close();
			
			dbAdapter.close();
			setData();
		}catch(Exception e){e.printStackTrace();}
	}
	/*****
	 * Fetch data from database.
	 */
	public void setData(){
		// Numbering starts at 1, so the first row reads "Day 1" and gets view id 1, which
		// addLayout uses to treat the first day specially.
		int countCursor =1;
		try {
			dbAdapter.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Column 0 of each row is read as the meal date in epoch form and formatted by
		// AppConstant.getDate.
		cursor = dbAdapter.getMeals();
		if(cursor.getCount()>0){
			for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
				long date = cursor.getLong(0);
				String strDate = AppConstant.getDate(date);
				addLayout("Day "+countCursor,strDate,countCursor,date);
				countCursor++;
			}
			// The adapter stays open through the loop because addLayout runs further queries on it
			// for each date.
			cursor.close();
			dbAdapter.close();
		}else{
			cursor.close();
			dbAdapter.close();
			/*** Fetch meals from server.*/
			new GetMeals().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The shared menu resource is reused, with its notification, search and refresh items
		// hidden on this screen.
		menu.findItem(R.id.itemNotification).setVisible(false);
		menu.findItem(R.id.itemSearch).setVisible(false);
		menu.findItem(R.id.itemRefresh).setVisible(false);
		return true;
	}
	
	
	/*****
	 * Set Custom Tool bar.
	 */
	private void setUpToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			getSupportActionBar().setTitle(AppConstant.spanFont("Meal",this));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}
	
	/***
	 * Add layout on view.
	 */
	private void addLayout(String day,String strDate,int i,long date){
		// Inflated without a parent and added to mealMainLayout at the end, once all type headers
		// are attached.
		LinearLayout view = (LinearLayout)dataInflater.inflate(R.layout.meal_row, null);
		view.setId(i);
		txtMealDay = (TextView)view.findViewById(R.id.txtMealDay);
		txtMealDate = (TextView)view.findViewById(R.id.txtMealDate);
		txtMealDay.setText(day);
		txtMealDate.setText(strDate);
		
		// End of header
		List<String> typeArray = new ArrayList<String>();
		Cursor cType = dbAdapter.getMealType(date);
		if(cType.getCount()>0){
			for(cType.moveToFirst();!cType.isAfterLast();cType.moveToNext()){
				typeArray.add(cType.getString(0));
			}
		}
		cType.close();
		
		for (int j = 0; j < typeArray.size(); j++) {
			LinearLayout mealTypeHeader = (LinearLayout)dataInflater.inflate(R.layout.meal_type_header, null);
			// Every type header of one day gets the same id, day number plus 100, so day 2 headers
			// all carry 102.
			mealTypeHeader.setId(i+100);
			final ImageView imgToogleMenuType = (ImageView)mealTypeHeader.findViewById(R.id.imgToogleMenuType);
			card = (CardView)mealTypeHeader.findViewById(R.id.mealCardView);
			txtMealType = (TextView)mealTypeHeader.findViewById(R.id.txtMealType);
			
			final LinearLayout mealDetailslayout = (LinearLayout)mealTypeHeader.findViewById(R.id.mealDetailslayout);
			mealTypeLayout = (RelativeLayout)mealTypeHeader.findViewById(R.id.mealTypeLayout);
			txtMealType.setText(typeArray.get(j));
			
			// Column 0 is the item name and column 1 its price, both as strings.
			Cursor cItem = dbAdapter.getMealItems(typeArray.get(j), date);
			int k =0;
			if(cItem.getCount()>0){
				for(cItem.moveToFirst();!cItem.isAfterLast();cItem.moveToNext()){
					RelativeLayout rl = (RelativeLayout)dataInflater.inflate(R.layout.menu_detail_row, null);
					TextView txtItemName = (TextView)rl.findViewById(R.id.txtMealItem);
					TextView txtItemPrice = (TextView)rl.findViewById(R.id.txtMealItemRs);
					txtItemName.setText(cItem.getString(0));
					txtItemName.setTextSize(12);
					String strPrice = cItem.getString(1);
					// The price is prefixed with the rupee symbol resource and a space, so "150"
					// shows as that symbol followed by " 150".
					txtItemPrice.setText(getString(R.string.rupee_symbol)+" "+strPrice);
					txtItemPrice.setTextSize(12);
					mealDetailslayout.addView(rl);
					k++;
				}
			}
			cItem.close();
			// Only on the first day, a type with no items is shown expanded with the arrow_2 icon;
			// every other section keeps its layout default.
			if(i==1 && k==0){
				mealDetailslayout.setVisibility(View.VISIBLE);
				imgToogleMenuType.setImageResource(R.drawable.icon_arrow_2);
			}
				
			// Clicking the type row flips its own details section: visible becomes gone with
			// arrow_1, otherwise it becomes visible with arrow_2.
			mealTypeLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(mealDetailslayout.getVisibility()==View.VISIBLE){
						mealDetailslayout.setVisibility(View.GONE);
						imgToogleMenuType.setImageResource(R.drawable.icon_arrow_1);
					}else{
						mealDetailslayout.setVisibility(View.VISIBLE);
						imgToogleMenuType.setImageResource(R.drawable.icon_arrow_2);
					}
				}
			});
			
			view.addView(mealTypeHeader);
		}
		mealMainLayout.addView(view);
	}
	
	
	/**
	 * Runs once per empty-table visit; flag and stored carry the request's outcome from the
	 * background thread to onPostExecute.
	 */
	private class GetMeals extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		int responseCode = 0;
		boolean flag = false;
		int stored = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MealActivity.this, ProgressDialog.THEME_HOLO_DARK);
			dialog.setMessage("Loading Data");
			dialog.setIndeterminate(true);
			// The dialog cannot be dismissed by the user, so it stays up until onPostExecute.
			dialog.setCancelable(false);
			dialog.show();
			try {
				// Opened on the UI thread and left open through doInBackground; onPostExecute
				// closes it.
				dbAdapter.open();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONParser jParser = new JSONParser(MealActivity.this);
			try{
				// sendPostReq returns the HTTP status in element 0 and the response body in
				// element 1.
				String[] data = jParser.sendPostReq("http://api.conference.example:1344/admin/meal_new/list", new JSONStringer()
				.object()
				.key("conference_id")
				.value(UserDataPreferences.getConferenceId(MealActivity.this)).endObject().toString());
				responseCode = Integer.valueOf(data[0]);

				if (responseCode == HttpURLConnection.HTTP_OK) {
					String strJson = data[1];
					JSONObject jObj = new JSONObject(strJson);
					flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
					if(flag){
						// The table is cleared before inserting, so it holds only this response's
						// meals, not a merge with older rows.
						dbAdapter.resetTable("meals");
						JSONArray jArray = jObj.getJSONArray("data");
						
						for(int i =0 ; i < jArray.length();i++){
							// Meals sit three levels deep: each entry of data has its own data
							// array, whose entries each carry a meal array.
							JSONArray dataArray = jArray.getJSONObject(i).getJSONArray("data");
							for(int j = 0 ;j<dataArray.length();j++){
								JSONArray mealArray = dataArray.getJSONObject(j).getJSONArray("meal");
								for(int k = 0 ; k<mealArray.length();k++){
									JSONObject mealObj = mealArray.getJSONObject(k);
									long mealDate = mealObj.has("date") ? mealObj.getLong("date"): 0;
									long startTime = mealObj.has("startTime") ? mealObj.getLong("startTime"): 0;
									long endTime = mealObj.has("endTime") ? mealObj.getLong("endTime"): 0;
									String conference = mealObj.has("conference") ? mealObj.getString("conference") : "";
									String mealItem = mealObj.has("item") ? mealObj.getString("item") : "";
									String mealItemRs = mealObj.has("price") ? mealObj.getString("price") : "";
									String mealId = mealObj.has("id") ? mealObj.getString("id") : "";
									String mealType = mealObj.has("type") ? mealObj.getString("type") : "";
									dbAdapter.addMeal(mealDate, mealItem,mealType, mealId, conference, startTime, endTime, mealItemRs);
									// Counts inserts so far; if parsing fails partway, rows
									// already added stay in the table and are still counted.
									stored++;
								}
							}
						}
					}
				}
			}catch(JSONException | Resources.NotFoundException | IOException | NullPointerException e){e.printStackTrace();}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) 
				dialog.dismiss();
			// Closes the adapter left open since onPreExecute, before setData opens it again.
			dbAdapter.close();
			// setData starts GetMeals again whenever the table is empty, so it runs only after the
			// server set flag and a meal was stored. A failed or refused request, or one with no
			// meals, leaves the screen as it is rather than retrying.
			if(flag && stored > 0){
				setData();
			}
		}
	}
}
