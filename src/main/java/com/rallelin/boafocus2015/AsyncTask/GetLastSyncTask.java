/*
 * Pulls the changes made on the server since the stored last-sync time and merges them into the
 * local database and shared preferences, then tells the app by broadcast. onPreExecute opens the
 * three database adapters. doInBackground posts the conference id and last-sync value, then
 * applies each section of the answer. onPostExecute closes the adapters, saves a new sync time and
 * sends the "syncBroadcast" intent. Each section (conference, events, meals, question categories,
 * community members, deletions) runs in its own try block, so one bad section does not stop the
 * others; it only sets isError, which keeps the sync time from moving forward.
 */
package com.rallelin.boafocus2015.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.db.CommitteeDbAdapter;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.boafocus2015.db.EventsDbAdapter;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GetLastSyncTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    /**
     * These three adapters are opened in onPreExecute and closed in onPostExecute, so they stay
     * open for all of doInBackground.
     */
    EventsDbAdapter db;
    CommitteeDbAdapter committeeDb;
    CommonTables dbAdapter;

    /**
     * Conference detail values parsed in doInBackground. Each becomes an empty string when its key
     * is missing or JSON null, so saveConferenceDetail gets no null from these.
     */
    String conftitle, confsubtitle, confstart_date, confend_date, confaddress, conflat, conflng, confcell, confmob, confemail, confsite;
    /**
     * HTTP status of the sync request. It stays 0 when the request throws before the status is
     * parsed, and onPostExecute treats that as a failure and keeps the old sync time.
     */
    private int responseCode;
    /** Set when any part of the answer failed, so the next sync asks again from the same time. */
    private boolean isError;
    /**
     * Only flag is read here. It mirrors the answer's "flag" key, is false when the key is absent,
     * and gates all section parsing.
     */
    private boolean flag = false, is_req_member = false, is_member = false, is_authenticated = false;

    public GetLastSyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        db = new EventsDbAdapter(context);
        committeeDb = new CommitteeDbAdapter(context);
        dbAdapter = new CommonTables(context);

        // A failed open is only printed and the task carries on.
        try {
            db.open();
            dbAdapter.open();
            committeeDb.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            JSONParser jsonParser = new JSONParser(context);
            // The stored last-sync value is sent as a JSON string, not a number, because it is
            // concatenated onto an empty string.
            String[] data = jsonParser.sendPostReq("http://api.conference.example:1344/sync-data", new JSONStringer().object()
                    .key("conference_id").value(UserDataPreferences.getConferenceId(context))
                    .key("last_sync").value("" + UserDataPreferences.getLastSync(context)).endObject().toString());
            // data[0] is read as the status code and data[1] as the body. A non-numeric status
            // throws into the outer catch and sets isError.
            responseCode = Integer.valueOf(data[0]);
            if (responseCode == 200) {
                JSONObject jObj = new JSONObject(data[1]);
                // When "flag" is false or absent, nothing is applied and no error is set. A 200
                // answer with flag false therefore still advances the sync time.
                flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
                if (flag) {
                    JSONObject syncObj = jObj.getJSONObject("data");

                    try {
                        // getJSONObject throws when "conference" is absent, which leads to the
                        // catch below and its check.
                        JSONObject conferenceObj = syncObj.getJSONObject("conference");

                        // The locations array is required. If it is absent, the whole conference
                        // block is skipped before any preference is written.
                        JSONArray locationArray = conferenceObj.getJSONArray("locations");

                        // The fields below map both a missing key and JSON null to an empty
                        // string. getString alone would turn a JSON null into the text "null".
                        String confId = conferenceObj.has("id") ? conferenceObj.getString("id") : "";
                        if (conferenceObj.has("title")) {
                            conftitle = conferenceObj.isNull("title") ? "" : conferenceObj.getString("title");
                        } else {
                            conftitle = "";
                        }
                        if (conferenceObj.has("sub_title")) {
                            confsubtitle = conferenceObj.isNull("sub_title") ? "" : conferenceObj.getString("sub_title");
                        } else {
                            confsubtitle = "";
                        }
                        if (conferenceObj.has("start_date")) {
                            confstart_date = conferenceObj.isNull("start_date") ? "" : conferenceObj.getString("start_date");
                        } else {
                            confstart_date = "";
                        }
                        if (conferenceObj.has("end_date")) {
                            confend_date = conferenceObj.isNull("end_date") ? "" : conferenceObj.getString("end_date");
                        } else {
                            confend_date = "";
                        }
                        if (conferenceObj.has("address")) {
                            confaddress = conferenceObj.isNull("address") ? "" : conferenceObj.getString("address");
                        } else {
                            confaddress = "";
                        }
                        if (conferenceObj.has("lat")) {
                            conflat = conferenceObj.isNull("lat") ? "" : conferenceObj.getString("lat");
                        } else {
                            conflat = "";
                        }
                        if (conferenceObj.has("lng")) {
                            conflng = conferenceObj.isNull("lng") ? "" : conferenceObj.getString("lng");
                        } else {
                            conflng = "";
                        }
                        if (conferenceObj.has("cell")) {
                            confcell = conferenceObj.isNull("cell") ? "" : conferenceObj.getString("cell");
                        } else {
                            confcell = "";
                        }
                        if (conferenceObj.has("phone")) {
                            confmob = conferenceObj.isNull("phone") ? "" : conferenceObj.getString("phone");
                        } else {
                            confmob = "";
                        }
                        if (conferenceObj.has("email")) {
                            confemail = conferenceObj.isNull("email") ? "" : conferenceObj.getString("email");
                        } else {
                            confemail = "";
                        }
                        if (conferenceObj.has("link")) {
                            confsite = conferenceObj.isNull("link") ? "" : conferenceObj.getString("link");
                        } else {
                            confsite = "";
                        }

                        UserDataPreferences.saveConferenceDetail(context, confId, conftitle, confsubtitle, confstart_date, confend_date, confaddress, conflat, conflng, confcell, confmob, confemail, confsite);
                        UserDataPreferences.saveConferenceLocation(context, locationArray.toString());
                        // Clears every entry of the Add_PLACE_PREF preferences file. This only
                        // runs after both the detail save and the location save completed without
                        // throwing.
                        context.getSharedPreferences(UserDataPreferences.Add_PLACE_PREF, Context.MODE_PRIVATE).edit().clear().commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unchanged conference is left out of the answer, which is no failure.
                        isError = isError || syncObj.has("conference");
                    }

                    try {
                        // Unlike the conference section, a missing "event" array sets isError. An
                        // answer without this key, or without meal, queAns, community or deleted,
                        // never advances the sync time.
                        JSONArray eventArray = syncObj.getJSONArray("event");
                        for (int i = 0; i < eventArray.length(); i++) {
                            JSONObject dataObj = eventArray.getJSONObject(i);

                            // These fields check has() only. A JSON null string value comes
                            // through as the text "null", while getLong throws on null and ends
                            // the rest of the event array through the outer catch.
                            String conferenceId = dataObj.has("conference") ? dataObj.getString("conference") : "";
                            String id = dataObj.has("id") ? dataObj.getString("id") : "";
                            String title = dataObj.has("title") ? dataObj.getString("title") : "";
                            // The date and times default to 0 when their key is absent.
                            long date = dataObj.has("date") ? dataObj.getLong("date") : 0;
                            long startTime = dataObj.has("start_time") ? dataObj.getLong("start_time") : 0;
                            long endTime = dataObj.has("end_time") ? dataObj.getLong("end_time") : 0;
                            long newStartTime = dataObj.has("new_start_time") ? dataObj.getLong("new_start_time") : 0;
                            long newEndTime = dataObj.has("new_end_time") ? dataObj.getLong("new_end_time") : 0;
                            String address = dataObj.has("address") ? dataObj.getString("address") : "";
                            String desc = dataObj.has("desc") ? dataObj.getString("desc") : "";
                            String note = dataObj.has("note") ? dataObj.getString("note") : "";
                            String link = dataObj.has("link") ? dataObj.getString("link") : "";

                            String addressId = "";
                            if (dataObj.has("address_id")) {
                                if (dataObj.isNull("address_id")) {
                                    addressId = "";
                                } else {
                                    addressId = dataObj.getString("address_id");
                                }
                            } else {
                                addressId = "";
                            }

                            boolean is_attend = dataObj.has("is_attend") ? dataObj.getBoolean("is_attend") : false;
                            int isAttending = is_attend ? 0 : 1;

                            boolean is_cancelled = dataObj.has("is_cancelled") ? dataObj.getBoolean("is_cancelled") : false;
                            int isCancelled = is_cancelled ? 0 : 1;

                            // Speakers and images are stored as raw JSON array text, or as an
                            // empty string when the key is missing.
                            String strSpeakers = "", strImages = "";

                            if (dataObj.has("speakers")) {
                                strSpeakers = dataObj.getJSONArray("speakers").toString();
                            }

                            if (dataObj.has("images")) {
                                strImages = dataObj.getJSONArray("images").toString();
                            }

                            // A failure on one event is recorded in isError, but the loop goes on
                            // to the next event.
                            try {
                                db.updateEvent(id, title, address, date, startTime, endTime, newStartTime, newEndTime, isAttending, isCancelled, strSpeakers, strImages, desc, note, link, conferenceId, addressId);
                            } catch (Exception e) {
                                e.printStackTrace();
                                isError = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isError = true;
                    }

                    try {
                        JSONArray mealArray = syncObj.getJSONArray("meal");
                        for (int i = 0; i < mealArray.length(); i++) {
                            JSONObject dataObj = mealArray.getJSONObject(i);

                            long mealDate = dataObj.has("date") ? dataObj.getLong("date") : 0;
                            String type = dataObj.has("type") ? dataObj.getString("type") : "";
                            long startTime = dataObj.has("start_time") ? dataObj.getLong("start_time") : 0;
                            long endTime = dataObj.has("end_time") ? dataObj.getLong("end_time") : 0;
                            String conference = dataObj.has("conference") ? dataObj.getString("conference") : "";
                            String id = dataObj.has("id") ? dataObj.getString("id") : "";
                            // items is required. A meal without it throws and stops the remaining
                            // meals.
                            JSONArray mealItemArray = dataObj.getJSONArray("items");

                            // When getMealId finds a row for this id, deleteMeal runs before
                            // addMeal, so a resent meal replaces the stored one instead of being
                            // added twice.
                            Cursor meal = dbAdapter.getMealId(id);
                            if (meal.moveToFirst()) {
                                dbAdapter.deleteMeal(id);
                            }
                            meal.close();
                            dbAdapter.addMeal(mealDate, mealItemArray.toString(), type, id, conference, startTime, endTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isError = true;
                    }

                    try {
                        JSONArray questionAnswerArray = syncObj.getJSONArray("queAns");
                        for (int q = 0; q < questionAnswerArray.length(); q++) {
                            JSONObject objectCatAns = questionAnswerArray.getJSONObject(q);
                            JSONObject category = objectCatAns.getJSONObject("category");
                            JSONArray question = objectCatAns.getJSONArray("questions");
                            // The category is stored under the conference id from preferences, not
                            // from the answer, together with question.length() as its question
                            // count and four zeros.
                            dbAdapter.addCategory(UserDataPreferences.getConferenceId(context), category.getString("id"), category.toString(), question.length(), 0, 0, 0, 0);
                            for (int j = 0; j < question.length(); j++) {
                                JSONObject dataObj = question.getJSONObject(j);
                                // These getString calls have no fallback. A question missing
                                // category_id, id, que or ans throws and stops the rest of the
                                // queAns section.
                                String categoryId = dataObj.getString("category_id");
                                String questionId = dataObj.getString("id");
                                String que = dataObj.getString("que");
                                String ans = dataObj.getString("ans");
                                // optJSONObject returns null when option is absent or not an
                                // object, and that case is stored as "{}".
                                JSONObject ansObj = dataObj.optJSONObject("option");

                                dbAdapter.addCategoryAnswer(categoryId, questionId, que, ans, ansObj == null ? "{}" : ansObj.toString(), "0", "0");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isError = true;
                    }

                    try {
                        JSONArray committeeArray = syncObj.getJSONArray("community");
                        for (int i = 0; i < committeeArray.length(); i++) {
                            JSONObject dataObj = committeeArray.getJSONObject(i);
                            // In the nested ternaries, a missing key and a JSON null both give an
                            // empty string.
                            String name = dataObj.has("name") ? dataObj.isNull("name") ? "" : dataObj.getString("name") : "";
                            String cell = dataObj.has("cell") ? dataObj.isNull("cell") ? "" : dataObj.getString("cell") : "";
                            String cell1 = dataObj.has("cell1") ? dataObj.isNull("cell1") ? "" : dataObj.getString("cell1") : "";
                            String email = dataObj.has("email") ? dataObj.isNull("email") ? "" : dataObj.getString("email") : "";
                            String education = dataObj.has("education") ? dataObj.isNull("education") ? "" : dataObj.getString("education") : "";
                            String image = dataObj.has("image") ? dataObj.isNull("image") ? "" : dataObj.getString("image") : "";
                            String comId = dataObj.has("id") ? dataObj.isNull("id") ? "" : dataObj.getString("id") : "";

                            committeeDb.updateCommittee(name, cell, cell1, email, education, image, comId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isError = true;
                    }

                    try {
                        // Deletions run after all the upserts above. An id that is both sent and
                        // listed as deleted therefore ends up removed.
                        JSONObject object = syncObj.getJSONObject("deleted");

                        // Each deleted list has its own try block. A missing list sets isError,
                        // but the other lists are still applied.
                        try {
                            JSONArray eventIds = object.getJSONArray("event");
                            for (int i = 0; i < eventIds.length(); i++) {
                                String eventId = eventIds.getString(i);
                                db.deleteEvent(eventId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isError = true;
                        }

                        try {
                            JSONArray mealIds = object.getJSONArray("meal");
                            for (int i = 0; i < mealIds.length(); i++) {
                                String mealId = mealIds.getString(i);
                                dbAdapter.deleteMeal(mealId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isError = true;
                        }

                        try {
                            JSONArray quetionAnswerIds = object.getJSONArray("queAns");
                            for (int i = 0; i < quetionAnswerIds.length(); i++) {
                                String queAnsId = quetionAnswerIds.getString(i);
                                dbAdapter.deleteQuetion(queAnsId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isError = true;
                        }

                        try {
                            JSONArray speakerIds = object.getJSONArray("speaker");
                            for (int i = 0; i < speakerIds.length(); i++) {
                                String speakerId = speakerIds.getString(i);
                                dbAdapter.deleteSpeaker(speakerId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isError = true;
                        }

                        try {
                            JSONArray committeeIds = object.getJSONArray("community");
                            for (int i = 0; i < committeeIds.length(); i++) {
                                String communityId = committeeIds.getString(i);
                                committeeDb.deleteCommitee(communityId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isError = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isError = true;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isError = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The adapters are closed on the main thread only after doInBackground has returned.
        db.close();
        dbAdapter.close();
        committeeDb.close();
        // Example: a 200 answer without the meal array sets isError, so the old time is kept and
        // the next run asks for the same window again.
        if (responseCode == 200 && !isError) {
            // The saved time comes from AppConstant at the end of the run, not from the server
            // answer.
            UserDataPreferences.saveLastSyncDate(context, AppConstant.getCurrentTimeStamps());
        }
        // The broadcast goes out on every outcome, including failures, so receivers cannot take it
        // as proof that new data arrived.
        Intent i = new Intent("syncBroadcast");
        context.sendBroadcast(i);
    }

}
