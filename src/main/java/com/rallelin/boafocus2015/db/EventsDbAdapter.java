/*
 * Keeps the local "events" table of conference sessions and answers the schedule screens' queries,
 * with agenda queries matching rows whose isAttending is "0". insertEventList replaces the whole
 * table from a downloaded list, and updateEvent upserts a single row. Attendance changes set
 * isSynced to a value that getUnSyncEvent later selects ("1"), and rating or comment changes set
 * isRattingSynced to 1 for getUnSyncEventRattingComment. Most methods use ourDatabase as-is and
 * expect the caller to have opened it. getPastCount, getEventList and insertEventList open and
 * close the database themselves.
 */
package com.rallelin.boafocus2015.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.model.EventDataItems;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsDbAdapter extends BaseDatabaseAdapter {

	/**
	 * Column names shared by every query, update and ContentValues in this adapter; they must
	 * match the events table schema.
	 */
	static final String KEY_CONFERENCE = "conferenceId";
	static final String KEY_EVENT_ID = "eventId";
	static final String KEY_TITLE = "title";
	static final String KEY_DATE = "date";
	static final String KEY_START_TIME = "startTime";
	static final String KEY_END_TIME = "endTime";
	static final String KEY_DESC = "desc";
	static final String KEY_IMAGE = "image";
	static final String KEY_ADDRESS = "address";
	static final String KEY_ADDRESS_ID = "address_id";
	static final String KEY_SPEAKERS = "speakers";
	static final String KEY_NEW_START_TIME = "newStartTime";
	static final String KEY_NEW_END_TIME = "newEndTime";
	static final String KEY_NOTE = "note";
	static final String KEY_IS_CANCELLED = "isCancelled";
	static final String KEY_IS_SYNCED = "isSynced";
	static final String KEY_IS_ATTENDING = "isAttending";
	static final String KEY_EVENT_CALENDAR_ID="calendarId";
	static final String KEY_IS_CAN_ATTEND = "canAttend";
	static final String KEY_LINK = "link";
	static final String KEY_IS_RATTING_SYNCED = "isRattingSynced";
	static final String KEY_RATTING = "ratting";
	static final String KEY_COMMENT = "comment_event";

	public EventsDbAdapter(Context c) {
		super(c);
	}
	
	/**
	 * Projection for the count queries; one column is enough because only the row count is read.
	 */
	static final String[] eventColumn = new String[] {KEY_EVENT_ID };
	
	
	public int getCount(){
		Cursor c =ourDatabase.query("events", eventColumn, null, null, null, null, null);
		return c.getCount();
		
	}
	
	public int getMyAgendaCount(){
		// Counts the agenda rows, meaning events whose isAttending column equals "0".
		Cursor c =ourDatabase.query("events", eventColumn,KEY_IS_ATTENDING + "=?", new String[]{"0"}, null, null, null);
		
		return c.getCount();
		
	}
	
	public int getPastCount() throws Exception{
		open();		
		
		String[] column = new String[] {KEY_START_TIME };
		// The current timestamp is concatenated into the selection rather than bound, so the rows
		// are compared numerically against startTime.
		Cursor c = ourDatabase.query("events", column,KEY_START_TIME+" < "+ AppConstant.getCurrentTimeStamps(), null, null, null, null);
		c.moveToFirst();
		close();
		return c.getCount();
	}
	
	
	/**
	 * Returns the distinct event dates in ascending order, used as the list of conference days.
	 */
	public ArrayList<Long> getEventDay(){
		
		Cursor cursorDate = ourDatabase.query("events", new String[]{KEY_DATE}, null, null, null,null, KEY_DATE+" ASC ");
		ArrayList<Long> dates = new ArrayList<Long>(cursorDate.getCount());
		cursorDate.moveToFirst();
		while (!cursorDate.isAfterLast()) {
			dates.add(cursorDate.getLong(0));
			cursorDate.moveToNext();
		}
		if(dates.size() >0)
		{
			// A LinkedHashSet keeps the first occurrence of each value in insertion order, so the
			// ascending sort survives deduplication: [5, 5, 7] becomes [5, 7].
			Set<Long> uniqueDates = new LinkedHashSet<Long>(dates);
			dates.clear();
			dates.addAll(uniqueDates);
		
		}
		cursorDate.close();
		return dates;
	}
	
	/**
	 * Same as getEventDay, but only counts dates that have at least one agenda event (isAttending
	 * "0").
	 */
	public ArrayList<Long> getMyAgendaDay(){
		
		Cursor cursorDate = ourDatabase.query("events", new String[]{KEY_DATE},KEY_IS_ATTENDING + "=?", new String[]{"0"} , null,null, KEY_DATE+" ASC ");
		ArrayList<Long> dates = new ArrayList<Long>(cursorDate.getCount());
		cursorDate.moveToFirst();
		while (!cursorDate.isAfterLast()) {
			dates.add(cursorDate.getLong(0));
			cursorDate.moveToNext();
		}
		if(dates.size() >0)
		{
			Set<Long> uniqueDates = new LinkedHashSet<Long>(dates);
			dates.clear();
			dates.addAll(uniqueDates);
		}

		cursorDate.close();
		return dates;
	}
	
	// Collects the other events overlapping the given slot on that day; returns null as soon as one of them is attended (isAttending 0)
	public ArrayList<String> getUserCannotAttendEvents(long selectedStartTime,long selectedEndTime,long eventDate,String strEventId)
	{
		// This is the standard interval-overlap test: another event clashes when its start <
		// selectedEnd and its end > selectedStart. With a 10:00–11:00 slot, a 10:30–12:00 event
		// matches. An 11:00–12:00 event does not, because 11:00 < 11:00 is false, so back-to-back
		// sessions never count as clashes.
		Cursor cursor = ourDatabase.query("events", new String[] {KEY_EVENT_ID,KEY_IS_CAN_ATTEND,KEY_START_TIME,KEY_END_TIME, KEY_IS_ATTENDING}, 
				KEY_DATE+"=? AND "+KEY_START_TIME+"<? AND "+KEY_END_TIME+">? AND "+KEY_EVENT_ID+"!=?",
				new String[]{String.valueOf(eventDate),String.valueOf(selectedEndTime),String.valueOf(selectedStartTime),strEventId}, null, null, null);
		ArrayList<String> eventIds = new ArrayList<String>(cursor.getCount());
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			eventIds.add(cursor.getString(0));
			if (cursor.getInt(4)==0){
				return null;
			}
				
			cursor.moveToNext();
		}
		
		cursor.close();
		return eventIds;
		
	}
	

	public void updateIsAttending(String eventId,int attend){
		ContentValues cv = new ContentValues();
		cv.put(KEY_IS_ATTENDING, attend);
		ourDatabase.update("events", cv, KEY_EVENT_ID + " = ?", new String[]{eventId});
	}
	
	/**
	 * Updates attendance and the sync flag in one statement, so getUnSyncEvent can later pick up
	 * the change when isSynced is 1.
	 */
	public void updateIsAttendingWithSync(String eventId,int attend,int isSynced){
		Log.d("IsSynced", ""+isSynced);
		ContentValues cv = new ContentValues();
		cv.put(KEY_IS_ATTENDING, attend);	
		cv.put(KEY_IS_SYNCED, isSynced);
		ourDatabase.update("events", cv, KEY_EVENT_ID + " = ?", new String[]{eventId});
	}
	
	public void updateSync(String eventId,int isSynced){
		ContentValues cv = new ContentValues();
		cv.put(KEY_IS_SYNCED, isSynced);
		ourDatabase.update("events", cv, KEY_EVENT_ID + " = ?", new String[]{eventId});
	}
	
	public Cursor getUnSyncEvent(){		
		// Returns the eventId and isAttending of rows whose isSynced is "1"; the caller owns the
		// cursor and must close it.
		Cursor cursor = ourDatabase.query("events", new String[] {KEY_EVENT_ID,KEY_IS_ATTENDING}, KEY_IS_SYNCED+"=?", new String[] {"1"}, null, null, null);
		return cursor;
	}
	
	public void updateCanNotAttent(String eventId,int attend){
		ContentValues cv = new ContentValues();
		cv.put(KEY_IS_ATTENDING, attend);
		ourDatabase.update("events", cv, KEY_EVENT_ID + " = ?", new String[]{eventId});
	}
	
	/**
	 * Treats canAttend as a counter that clashing selections raise or lower, rather than as a
	 * boolean. For example, a stored 0 with canAttend false becomes -1, which is written back and
	 * returned. Precondition: a row with strEventId must exist, because getInt on an empty cursor
	 * throws.
	 */
	public int setUserCanAttend(String strEventId,boolean canAttend){
		Cursor cursorDate = ourDatabase.query("events", new String[]{KEY_IS_CAN_ATTEND}, KEY_EVENT_ID+"=?", new String[]{strEventId}, null,null, null);
		cursorDate.moveToFirst();
		int blockCount = cursorDate.getInt(0);
		if (canAttend)
			blockCount++;
		else
			blockCount--;
		ContentValues cv = new ContentValues();
		cv.put(KEY_IS_CAN_ATTEND, blockCount);
		ourDatabase.update("events", cv, KEY_EVENT_ID + " = ?", new String[]{strEventId});
		Log.d("Block Count", ""+blockCount);
		return blockCount;
		
	}
	
	public Cursor getEventStartTime(long dayDate){
		String[] column = new String[] {KEY_START_TIME };
		Cursor cursor = ourDatabase.query("events", column,KEY_DATE+"=?", new String[]{String.valueOf(dayDate)}, null, null, KEY_START_TIME+" ASC ");
		return cursor;
	}
	
	public Cursor getMyAgendaStartTime(long dayDate){
		String[] column = new String[] {KEY_START_TIME };
		Log.d("date in get method",AppConstant.getDate(dayDate));
		Cursor cursor = ourDatabase.query("events", column,KEY_DATE+"=? AND "+KEY_IS_ATTENDING+"=?", 
				new String[]{String.valueOf(dayDate),String.valueOf(0)}, null, null, KEY_START_TIME+" ASC ");
		return cursor;
	}

	/**
	 * Returns every event on dayDate that starts exactly at startTime, so a caller can pair it
	 * with getEventStartTime to group sessions by time slot.
	 */
	public Cursor getEvents(long startTime,long dayDate) 
	{
		String[] column = new String[] { KEY_CONFERENCE, KEY_EVENT_ID,KEY_TITLE, KEY_ADDRESS,KEY_DATE,KEY_START_TIME,KEY_END_TIME,
				KEY_NEW_START_TIME,KEY_NEW_END_TIME,KEY_IS_ATTENDING,KEY_IS_CANCELLED,KEY_IS_CAN_ATTEND};
		Cursor cursor = ourDatabase.query("events",
				column, KEY_START_TIME+"=? AND "+KEY_DATE+"=?",new String[]{String.valueOf(startTime),String.valueOf(dayDate)}, null, null, KEY_START_TIME+" ASC ");
		return cursor;
	}
	
	public Cursor getMyAgendas(long dayDate){
		String[] column = new String[] { KEY_CONFERENCE, KEY_EVENT_ID,KEY_TITLE, KEY_ADDRESS,KEY_DATE,KEY_START_TIME,KEY_END_TIME,
				KEY_NEW_START_TIME,KEY_NEW_END_TIME,KEY_IS_ATTENDING,KEY_IS_CANCELLED,KEY_IS_CAN_ATTEND};
		Cursor cursor = ourDatabase.query("events",
				column, KEY_DATE+"=? AND "+KEY_IS_ATTENDING+"=?",new String[]{String.valueOf(dayDate),String.valueOf(0)}, null, null, KEY_START_TIME+" ASC ");
		return cursor;
	}
	
	/**
	 * Builds the full event list ordered by date and manages its own open/close. An open() failure
	 * is swallowed, and the query then runs on whatever state ourDatabase is in.
	 */
	public ArrayList<EventDataItems> getEventList() {
		
		 try {
			 open();
		} catch (Exception e) {
		}
		
		
		ArrayList<EventDataItems> eventListItems = new ArrayList<EventDataItems>();

		String[] column = new String[] { KEY_CONFERENCE, KEY_EVENT_ID,KEY_TITLE, KEY_ADDRESS,KEY_DATE,KEY_START_TIME,KEY_END_TIME,
				KEY_NEW_START_TIME,KEY_NEW_END_TIME,KEY_IS_ATTENDING,KEY_IS_CANCELLED,KEY_IS_CAN_ATTEND};
		Cursor cursor = ourDatabase.query("events",
				column, null, null, null, null, KEY_DATE+" ASC ");
		
		
		// The getter indices follow the column array above, so both must change together.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			EventDataItems events = new EventDataItems();
			events.setConferenceId(cursor.getString(0));
			events.setEventId(cursor.getString(1));
			events.setTitle(cursor.getString(2));
			events.setAddress(cursor.getString(3));
			events.setDate(cursor.getLong(4));
			events.setStartTime(cursor.getLong(5));
			events.setEndTime(cursor.getLong(6));
			events.setNewStartTime(cursor.getLong(7));
			events.setNewEndTime(cursor.getLong(8));
			events.setIsAttending(cursor.getInt(9));
			events.setIsCancelled(cursor.getInt(10));
			events.setCanAttend(cursor.getInt(11));
			eventListItems.add(events);
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return eventListItems;
	}
	
	/**
	 * Replaces the whole table. resetTable runs before the transaction starts, so the table stays
	 * empty if an insert later fails.
	 */
	public void insertEventList(ArrayList<EventDataItems> item) throws Exception {
		open();
		resetTable("events");
		// The INSERT is positional, so the 22 bindings must follow the table's column order
		// exactly.
		String sql = "INSERT INTO events"
				+" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		
		SQLiteStatement statement = ourDatabase.compileStatement(sql);
		ourDatabase.beginTransaction();
		
		for (int i = 0; i < item.size(); i++) {
			statement.clearBindings();
			statement.bindString(1, item.get(i).getConferenceId());
			statement.bindString(2, item.get(i).getEventId());
			statement.bindString(3, item.get(i).getTitle());
			statement.bindLong(4, item.get(i).getDate());
			statement.bindLong(5, item.get(i).getStartTime());
			statement.bindLong(6, item.get(i).getEndTime());
			statement.bindString(7, item.get(i).getDesc());
			statement.bindString(8, item.get(i).getImage());
			statement.bindString(9, item.get(i).getAddress());
			statement.bindString(10, item.get(i).getSpeakers());
			statement.bindLong(11, item.get(i).getNewStartTime());
			statement.bindLong(12, item.get(i).getNewEndTime());
			statement.bindString(13,item.get(i).getNote());
			statement.bindLong(14, item.get(i).getIsCancelled());
			// Fixed defaults for each fresh row: positions 15, 17, 20 and 22 are 0, 18 is 1 and 21
			// is an empty string. They are not taken from the item.
			statement.bindLong(15, 0);
			statement.bindLong(16, item.get(i).getIsAttending());
			statement.bindLong(17, 0);
			statement.bindLong(18, 1);
			statement.bindString(19, item.get(i).getLink());
			statement.bindLong(20, 0);
			statement.bindString(21, "");
			statement.bindLong(22, 0);
			statement.execute();
			
		}
		
		ourDatabase.setTransactionSuccessful();
		ourDatabase.endTransaction();
		close();
	}
	
	/**
	 * Upserts one event. An existing row is updated and keeps its canAttend counter, while a new
	 * row is inserted with canAttend 0.
	 */
	public void updateEvent(String eventId, String title, String address,
			long date, long startTime, long endTime, long newStartTime,
			long newEndTime, int isAttending, int isCancelled,String strSpeakers,
			String strImage,String strDesc,String strNotes,String link,String conferenceId,String address_id) {
			
		ContentValues cv = new ContentValues();
		
		cv.put(KEY_CONFERENCE, conferenceId);
		cv.put(KEY_EVENT_ID, eventId);
		cv.put(KEY_TITLE, title);
		cv.put(KEY_ADDRESS, address);
		cv.put(KEY_DATE, date);
		cv.put(KEY_START_TIME, startTime);
		cv.put(KEY_END_TIME, endTime);
		cv.put(KEY_NEW_START_TIME, newStartTime);
		cv.put(KEY_NEW_END_TIME, newEndTime);
		cv.put(KEY_IS_ATTENDING, isAttending);
		cv.put(KEY_IS_CANCELLED, isCancelled);
		cv.put(KEY_SPEAKERS, strSpeakers);
		cv.put(KEY_IMAGE, strImage);
		cv.put(KEY_DESC, strDesc);
		cv.put(KEY_NOTE, strNotes);
		cv.put(KEY_LINK, link);
		cv.put(KEY_ADDRESS_ID, address_id);
		
		Cursor cursor = getEventId(eventId);
		if(cursor.getCount() > 0){
			ourDatabase.update("events", cv, KEY_EVENT_ID + " = ?", new String[]{eventId});	
		}
		else{
			cv.put(KEY_IS_CAN_ATTEND, 0);
			ourDatabase.insert("events", null, cv);
		}
		cursor.close();
		
	}
	
	/**
	 * The existence check means the delete only runs when a matching row is found.
	 */
	public void deleteEvent(String eventId) {
		Cursor cursor = getEventId(eventId);
		if(cursor.moveToFirst())
			ourDatabase.delete("events", "eventId=?", new String[]{eventId});
		cursor.close();
	}
	
	public Cursor getEventDetail(String eventId){
		Cursor cursor=ourDatabase.rawQuery("SELECT * FROM events WHERE " + KEY_EVENT_ID + " =?",new String[]{eventId});
		return cursor;
	}
	
	public Cursor getEventDetailSpeaker(String speakerId){
		Cursor cursor=ourDatabase.rawQuery("SELECT speakerData FROM speaker WHERE  speaker_id =?",new String[]{speakerId});
		return cursor;
	}
	
	public Cursor getEventId(String eventId){
		Cursor cursor=ourDatabase.rawQuery("SELECT " + KEY_EVENT_ID + " FROM events WHERE " + KEY_EVENT_ID + "=?",new String[]{eventId});
		return cursor;
	}
	/**
	 * Returns "" when no row matches. If the column holds SQL NULL, Cursor.getString returns null,
	 * which updateRattingAndComment also handles.
	 */
	public String getComment(String eventId) {
		String data = "";
		Cursor cursor = ourDatabase.rawQuery("SELECT " + KEY_COMMENT + " FROM events WHERE " + KEY_EVENT_ID + "=?",new String[]{eventId});
		
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			data = cursor.getString(0);
		}
		
		cursor.close();
		return data;
	}
	
	public int getRatting(String eventId) {
		int data = 0;
		Cursor cursor = ourDatabase.rawQuery("SELECT " + KEY_RATTING + " FROM events WHERE " + KEY_EVENT_ID + "=?",new String[]{eventId});
		
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			data = cursor.getInt(0);
		}
		
		cursor.close();
		return data;
	}
	
	/**
	 * Stores the rating and sets isRattingSynced to 1 so getUnSyncEventRattingComment returns this
	 * event. When isCommentAvailable is true, a new comment object is appended to the JSON array
	 * kept in the comment column, or starts a one-element array if none is stored. It is tagged
	 * is_private only when key equals "is_private" and is_public otherwise. Stored text that is
	 * not a JSON array throws JSONException.
	 */
	public void updateRattingAndComment(String eventId,int ratting,String comment,String key,boolean isCommentAvailable) throws JSONException{			
		ContentValues cv = new ContentValues();		
		cv.put(KEY_RATTING, ratting);	
		cv.put(KEY_IS_RATTING_SYNCED, 1);	
		
		if(isCommentAvailable){
			String strDbComment = getComment(eventId);			
			if(strDbComment != null && !strDbComment.equals("")){
				
				JSONArray commentArray = new JSONArray(strDbComment);
				JSONObject commentObj = new JSONObject();				
				if(key.equals("is_private")) commentObj.put("is_private", true); else commentObj.put("is_public", true);
				commentObj.put("event", eventId);
				commentObj.put("created_on", AppConstant.getCurrentTimeStamps());
				commentObj.put("comment", comment);
				commentArray.put(commentObj);
				Log.d("Comment", commentArray.toString());
				cv.put(KEY_COMMENT, commentArray.toString());						
			}		
			else{
				JSONObject commentObj = new JSONObject();				
				if(key.equals("is_private")) commentObj.put("is_private", true); else commentObj.put("is_public", true);
				commentObj.put("event", eventId);
				commentObj.put("created_on", AppConstant.getCurrentTimeStamps());
				commentObj.put("comment", comment);
				JSONArray commentArray = new JSONArray();
				commentArray.put(commentObj);
				Log.d("First Comment", commentArray.toString());
				cv.put(KEY_COMMENT, commentArray.toString());
			}
		}
		else{
			// Rewrites the stored comment unchanged, so a rating-only update keeps the existing
			// comments.
			cv.put(KEY_COMMENT, getComment(eventId));
		}
				
		ourDatabase.update("events", cv, KEY_EVENT_ID + " = ?", new String[]{eventId});		
	}
	
	public void updateRatting(String eventId,int ratting) throws JSONException{			
		ContentValues cv = new ContentValues();		
		cv.put(KEY_RATTING, ratting);		
		ourDatabase.update("events", cv, KEY_EVENT_ID + " = ?", new String[]{eventId});		
	}
	
	/**
	 * Empties the comments and clears the rating-sync flag, but leaves the rating value in place.
	 */
	public void clearCommentRatting(String eventId) throws JSONException{			
		ContentValues cv = new ContentValues();		
		cv.put(KEY_COMMENT, "");	
		cv.put(KEY_IS_RATTING_SYNCED, 0);
		ourDatabase.update("events", cv, KEY_EVENT_ID + " = ?", new String[]{eventId});		
	}
	
	public Cursor getUnSyncEventRattingComment(){
		Cursor cursor = ourDatabase.query("events", new String[] {KEY_EVENT_ID}, KEY_IS_RATTING_SYNCED+"=?", new String[] {"1"}, null, null, null);
		return cursor;
	}

}
