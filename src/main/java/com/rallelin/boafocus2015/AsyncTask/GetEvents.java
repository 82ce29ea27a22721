/*
 * Downloads the user's events for the stored conference, writes each one into the local events
 * database and refreshes the screen that asked for them. The adapter opened in onPreExecute is
 * used from doInBackground and closed there after a successful parse. onPostExecute reopens it,
 * runs the database's clash query for each attended event and marks the returned events as not
 * attendable. A fragment is then reattached or has its view pager rebuilt, and a SessionActivity
 * reloads from the database. The progress dialog appears only when showProgressBar is true, the
 * default for the fragment constructor.
 */
package com.rallelin.boafocus2015.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.rallelin.boafocus2015.Events.EventsFragment;
import com.rallelin.boafocus2015.MyAgenda.SessionActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.db.EventsDbAdapter;
import com.rallelin.boafocus2015.model.EventDataItems;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GetEvents extends AsyncTask<Void, Void, Void> {
	Context context;
	EventsFragment frag;
	ArrayList<EventDataItems> eventItemList;
	ProgressDialog dialog;
	boolean showProgressBar=true; 
	private boolean exception = false;
	private boolean flag = false;
	private int responseCode;
	EventsDbAdapter db;
	boolean shouldRefreshWholeFrag = false;
	SessionActivity sessionActivity;
	/**
	 * Filled in the background with the id of every event the server marks as attended, then read
	 * in onPostExecute.
	 */
	private ArrayList<String> attendedEventIdList;
	public GetEvents(Context context, EventsFragment frag,
			boolean shouldRefreshWholeFrag) {
		this.context = context;
		this.frag = frag;
		this.shouldRefreshWholeFrag = shouldRefreshWholeFrag;
	}

	public GetEvents(Context context,	boolean showProgressBar) {
		this.context = context;
		this.showProgressBar = showProgressBar;
	}

	public GetEvents(Context context, boolean showProgressBar, SessionActivity sessionActivity) {
		this.context = context;
		this.showProgressBar = showProgressBar;
		this.sessionActivity = sessionActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setMessage("Loading Data");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		attendedEventIdList = new ArrayList<>();
		if (showProgressBar) {
            dialog.show();
        }
		// Opened on the UI thread before doInBackground runs; a failed open is only logged.
		db = new EventsDbAdapter(context);
        try {
            db.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject jObj;
			JSONParser jsonParser = new JSONParser(context);
			String[] data = jsonParser.sendPostReq("http://api.example:1344/events-by-users",
					(new JSONStringer()
					.object().key("user_id")
					.value(UserDataPreferences.getUserId(context))
					.key("conference_id")
					.value(UserDataPreferences.getConferenceId(context))
					.endObject()).toString());
			// data[0] is the status as text and data[1] the body; non-numeric text throws here and
			// sets exception.
			responseCode = Integer.valueOf(data[0]);
			if (responseCode == 200) {
				// These locals are reassigned for every array element, each key falling back to an
				// empty string, 0 or false, so no value carries over from the previous event.
				String conferenceId = "", eventId = "", title = "", hall = "", address = "", desc = "", strSpeakers = "", images = "", note = "", link = "", address_id = "";
				long date = 0, start_time = 0, end_time = 0, new_start_time = 0, new_end_time = 0;
				boolean is_attend = false, is_cancelled = false;
				int isAttending = 1, isCancelled = 1;
				jObj = new JSONObject(data[1]);
				flag = jObj.has("flag") ? jObj
						.getBoolean("flag") : false;
				if (flag) {
					Log.d("Json", jObj.toString());
					JSONArray jArray = jObj
							.getJSONArray("data");
					eventItemList = new ArrayList<EventDataItems>(
							jArray.length());
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject dataObj = jArray.getJSONObject(i);
						conferenceId = dataObj
								.has("conference") ? dataObj
								.getString("conference") : "";
						eventId = dataObj.has("id") ? dataObj
								.getString("id") : "";
						title = dataObj.has("title") ? dataObj
								.getString("title") : "";
						date = dataObj.has("date") ? dataObj
								.getLong("date") : 0;
						start_time = dataObj
								.has("start_time") ? dataObj
								.getLong("start_time") : 0;
						end_time = dataObj.has("end_time") ? dataObj
								.getLong("end_time") : 0;
						new_start_time = dataObj
								.has("new_start_time") ? dataObj
								.getLong("new_start_time") : 0;
						new_end_time = dataObj
								.has("new_end_time") ? dataObj
								.getLong("new_end_time") : 0;
						address = dataObj.has("address") ? dataObj
								.getString("address") : "";
						hall = dataObj.has("hall") ? dataObj
								.getString("hall") : "";
						// Example: hall "Hall A" and address "Main St" give "Hall A Main St"; an
						// empty hall leaves just the address.
						if (!hall.equals("")) {
                            hall = hall + " " + address;
                        } else {
                            hall = address;
                        }
						desc = dataObj.has("desc") ? dataObj
								.getString("desc") : "";
						note = dataObj.has("note") ? dataObj
								.getString("note") : "";
						link = dataObj.has("link") ? dataObj
								.getString("link") : "";
						address_id = dataObj.has("address_id") ? dataObj
								.getString("address_id") : "";
						is_attend = dataObj.has("is_attend") ? dataObj
								.getBoolean("is_attend")
								: false;
						// stored inverted: 0 means attending / cancelled
						isAttending = (is_attend) ? 0 : 1;
						if (is_attend) {
                            attendedEventIdList.add(eventId);
                        }
						is_cancelled = dataObj
								.has("is_cancelled") ? dataObj
								.getBoolean("is_cancelled")
								: false;
						isCancelled = (is_cancelled) ? 0 : 1;
						// Reset on each pass because these two are only assigned when the key is
						// present.
						strSpeakers = "";
						images = "";
						if (dataObj.has("speakers")) {
							strSpeakers = dataObj.getJSONArray(
									"speakers").toString();
						}
						if (dataObj.has("images")) {
                            images = dataObj.getJSONArray("images").toString();
                        }

							// Every parsed element is added, even when the database write below
							// fails; onPostExecute only uses the list's size.
							eventItemList.add(new EventDataItems(
									conferenceId, eventId, title, date,
									start_time, end_time, hall, desc, images,
									strSpeakers, new_start_time, new_end_time,
									note, isCancelled, 0, isAttending, link));


						// A failed write for one event is logged and the loop moves on to the next
						// event.
						try {
							db.updateEvent(eventId, title, hall, date,
									start_time, end_time, new_start_time,
									new_end_time, isAttending, isCancelled,
									strSpeakers, images, desc, note, link, conferenceId, address_id);
						} catch (Exception e) {
							e.printStackTrace();
						}


					}
					// Closed only when the flag is true; onPostExecute opens the adapter again
					// before querying.
					db.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			exception = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (dialog.isShowing()) {
            dialog.dismiss();
        }
		super.onPostExecute(result);
		Cursor cursor;
		// Success needs a 200 status, a true flag and no exception anywhere in doInBackground.
		if (responseCode == 200 && flag && !exception) {
			ArrayList<String> cannotAttendEventIds=new ArrayList<String>();
			try {
                db.open();
            } catch (SQLException e) {
                e.printStackTrace();
            }
			for (int i = 0; i < attendedEventIdList.size(); i++) {
				cursor=db.getEventDetail(attendedEventIdList.get(i));
				if(cursor.moveToFirst()){
					// Passes columns of the event row, read by position, to the clash query, and
					// calls setUserCanAttend with false for each id it returns; a null result is
					// skipped.
					cannotAttendEventIds=db.getUserCannotAttendEvents(cursor.getLong(4), cursor.getLong(5), Long.parseLong(cursor.getString(3)),cursor.getString(1));
					if(cannotAttendEventIds!=null){
						for (int j = 0; j < cannotAttendEventIds.size(); j++) {
							db.setUserCanAttend(cannotAttendEventIds.get(j),false);
						}
					}
				}
				cursor.close();
			}
			if (frag != null) {
				// reattaching with no events would fetch again without end; the empty list offers a retry
				if (shouldRefreshWholeFrag && eventItemList != null && eventItemList.size() > 0) {
					frag.setReattachView();
				} else {
					frag.setupViewPager();
				}
			}
			if (sessionActivity != null) {
                sessionActivity.setDataFromDb();
            }
		} else if (responseCode == 200 && !flag) {
			try {
				if (frag != null) {
					frag.setupViewPager();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AppConstant.showNetworkError(context);
			try {
				if (frag != null) {
					frag.setupViewPager();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs on every path, including those where doInBackground already closed the adapter.
		db.close();
	}
}
