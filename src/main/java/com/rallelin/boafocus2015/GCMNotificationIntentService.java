/*
 * Handles incoming Google Cloud Messaging pushes and turns each data message into a system
 * notification. onHandleIntent passes the "message" extra to sendNotification, which parses it as
 * JSON, adds module 2 pushes to the saved notification list, and picks the screen the notification
 * opens from the is_member flag or the updated_module code. Module 2 pushes also rewrite one event
 * row through parseAndUpdate, and module 4 pushes store category answers; both then broadcast
 * "syncBroadcast". Every handled message ends with a "NotificationUpdated" broadcast and a posted
 * notification, even when parsing failed partway.
 */
package com.rallelin.boafocus2015;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rallelin.boafocus2015.MyAgenda.SessionActivity;
import com.rallelin.boafocus2015.Notification.NotificationMessageView;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.boafocus2015.db.EventsDbAdapter;
import com.rallelin.boafocus2015.loginandupdate.UpdateProfileActivity;
import com.rallelin.missicon2015.R;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMNotificationIntentService extends IntentService {
	public static final int notifyID = 9001;
	NotificationCompat.Builder builder;
	/**
	 * Replaced by a fresh instance on every sendNotification call; only the module 4 branch opens
	 * and closes it.
	 */
	CommonTables db;
	

	public GCMNotificationIntentService() {
		super("GcmIntentService");
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) { // has effect of unparcelling Bundle
			try {
				sendNotification(extras.getString("message"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs for every intent, including non-message types and failed sends, so the wake lock
		// held for this intent is released.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String message) {
		Log.d("Push Notification",message);
		String strMessageToDisplay="";
		// A push that names no screen of its own opens the app.
		Intent notificationIntent = new Intent(this, MainActivity.class);
		db = new CommonTables(this);
		try {
			JSONObject jObj = new JSONObject(message);
			// Missing keys fall back to empty text, not a member and module 0; a parse failure
			// anywhere below jumps to the catch, keeping whatever intent was chosen so far.
			strMessageToDisplay = jObj.has("message") ? jObj.getString("message") : "";
			boolean isMember = jObj.has("is_member") ? jObj.getBoolean("is_member") : false;
			int updateModule = jObj.has("updated_module") ? jObj.getInt("updated_module") : 0;
			
			// Only module 2 pushes are saved, inserted at index 0 so the list stays newest first;
			// a null list from preferences starts a new empty one.
			ArrayList<String> notificationList = UserDataPreferences.getNotificationList(this);
			if(notificationList == null) {
				notificationList = new ArrayList<String>();
				if(updateModule == 2) {
					notificationList.add(0, jObj.toString());
					UserDataPreferences.saveNotificationList(this, notificationList);
				}
				
			} else {
				if(updateModule == 2) {
					notificationList.add(0, jObj.toString());
					UserDataPreferences.saveNotificationList(this, notificationList);
				}
			}
			
			// is_member takes precedence over updated_module, so a member push with module 2 still
			// enters the list above but opens the profile screen and skips the event update.
			if(isMember) {
				UserDataPreferences.saveIsMember(this,true);
				notificationIntent = new Intent(this,UpdateProfileActivity.class);
				notificationIntent.putExtra("message", strMessageToDisplay);
				notificationIntent.putExtra("isMemberArea", true);
				
			}
			else if(updateModule == 0) {
				notificationIntent = new Intent(this,NotificationMessageView.class); 
				notificationIntent.putExtra("message", strMessageToDisplay);
			}
			else if(updateModule == 2) {
				
				// The count is raised before "data" is read, so it still grows when "data" is
				// missing and the call below throws.
				UserDataPreferences.saveNotificationCount(this, UserDataPreferences.getNotificationCount(this) + 1);
				
				String data = jObj.getJSONObject("data").toString();
				parseAndUpdate(data);
				
				// "data" is parsed again here only to read the event id; an absent id sends an
				// empty extra.
				JSONObject dataObj = new JSONObject(data);
				String eventId = dataObj.has("id") ? dataObj.getString("id") : "";
				notificationIntent = new Intent(this,SessionActivity.class); 
				notificationIntent.putExtra("eventId", eventId);
				
				Intent i = new Intent("syncBroadcast");
				sendBroadcast(i);
			}
			else if(updateModule == 4) {
				// An open failure is only printed; the loop below still calls addCategoryAnswer.
				try {
					db.open();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				JSONArray answerArray = jObj.getJSONArray("data");
				for (int i = 0; i < answerArray.length(); i++) {
					JSONObject answerObj = answerArray.getJSONObject(i);
					String categoryId = answerObj.getString("category");
					String questionId = answerObj.getString("id");
					String question = answerObj.getString("que");
					String answer = answerObj.getString("ans");
					// Answers without an "option" object store an empty string rather than null.
					String options = (answerObj.optJSONObject("option")!=null?answerObj.optJSONObject("option").toString():"");
					
					db.addCategoryAnswer(categoryId, questionId, question, answer, options, "0", "0");
				}
				db.close();
				
				Intent i = new Intent("syncBroadcast");
				sendBroadcast(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Sent after the try block so listeners are told even when the JSON could not be handled.
		Intent j = new Intent();
		j.setAction("NotificationUpdated");
		sendBroadcast(j);
		
		
		// FLAG_CANCEL_CURRENT with the fixed request code 0 cancels any earlier PendingIntent for
		// an equal intent before creating a new one, so the extras just set are the ones
		// delivered.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT); 
		
		NotificationManager nManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new NotificationCompat.Builder(
				getApplicationContext()).setWhen(System.currentTimeMillis())
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(strMessageToDisplay)
				.setSmallIcon(R.drawable.app_icon).setAutoCancel(true).setTicker(strMessageToDisplay)
				.setContentIntent(pendingIntent)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
				.build();

		notification.defaults = Notification.DEFAULT_ALL;

		// Truncating the millisecond clock to int gives pushes handled at different moments
		// different ids, so a new push adds a notification instead of replacing the previous one.
		nManager.notify((int) System.currentTimeMillis(), notification);
		
	}
	
	private void parseAndUpdate(String dataString) {
		try {
			JSONObject dataObj = new JSONObject(dataString);
			String conferenceId = dataObj.has("conference") ? dataObj.getString("conference") : "";
			String eventId = dataObj.has("id") ? dataObj.getString("id") : "";
			String eventTitle = dataObj.has("title") ? dataObj.getString("title") : "";
			// Missing times default to 0 and are written to the event row as such.
			long date = dataObj.has("date") ? dataObj.getLong("date") : 0;
			long start_time = dataObj.has("start_time") ? dataObj.getLong("start_time") : 0;
			long end_time = dataObj.has("end_time") ? dataObj.getLong("end_time") : 0;
			long new_start_time = dataObj.has("new_start_time") ? dataObj.getLong("new_start_time") : 0;
			long new_end_time = dataObj.has("new_end_time") ? dataObj.getLong("new_end_time") : 0;
			String address = dataObj.has("address") ? dataObj.getString("address") : "";
			String description = dataObj.has("desc") ? dataObj.getString("desc") : "";
			String notes = dataObj.has("note") ? dataObj.getString("note") : "";
			String link = dataObj.has("link") ? dataObj.getString("link") : "";
			// A JSON null address_id is stored as an empty string rather than the text getString
			// would return for it.
			String address_id =  (dataObj.has("address_id")?(dataObj.isNull("address_id")?"":dataObj.getString("address_id")):"");
			
			boolean isAttended = dataObj.has("is_attend") ? dataObj.getBoolean("is_attend") : false;
			// The stored flags are inverted from the JSON booleans: true becomes 0 and false
			// becomes 1, for attendance and cancellation alike.
			int isAttending = (isAttended ? 0 : 1);
			
			boolean isCancelled = dataObj.has("is_cancelled") ? dataObj.getBoolean("is_cancelled") : false;
			int isCancelledValue = (isCancelled ? 0 : 1);
			
			
			String speakers = "";
			String images = "";
			// Speakers and images are kept as their JSON array text; absent keys store empty
			// strings.
			if(dataObj.has("speakers")) {
				JSONArray speakersArray = dataObj.getJSONArray("speakers");
				speakers = speakersArray.toString();
			}
			if(dataObj.has("images")) {
				JSONArray imagesArray = dataObj.getJSONArray("images");
				images = imagesArray.toString();
			}
			EventsDbAdapter eventsDbAdapter = new EventsDbAdapter(this);
			// As in the answer branch, a failed open is only printed and updateEvent still runs.
			try {
				eventsDbAdapter.open();
			} catch (Exception e) {
				e.printStackTrace();
			}
			eventsDbAdapter.updateEvent(eventId,eventTitle,address,date,start_time,end_time,new_start_time,new_end_time,isAttending,isCancelledValue,speakers,images, description, notes, link,conferenceId,address_id);
			eventsDbAdapter.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
