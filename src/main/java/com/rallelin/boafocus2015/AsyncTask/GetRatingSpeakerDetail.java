/*
 * Fetches the current user's rating and the rating totals for one event from the server, and hands
 * them to the SessionActivity that started the task. The constructor clears the stored rating
 * first and doInBackground keeps the parsed answer. onPostExecute saves the three values to
 * preferences and calls updateRatingAndSpeaker on the main thread.
 */
package com.rallelin.boafocus2015.AsyncTask;

import android.os.AsyncTask;

import com.rallelin.boafocus2015.MyAgenda.SessionActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetRatingSpeakerDetail extends AsyncTask<Void, Void, Void> {

    SessionActivity context;
    String eventId;
    JSONObject jObj;
    boolean flag;
    private int responseCode;

    public GetRatingSpeakerDetail(SessionActivity context, String eventId) {
        this.context = context;
        this.eventId = eventId;
        // Clearing happens at construction, so the old rating is gone even if the request later
        // fails.
        UserDataPreferences.clearRating(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        JSONParser jParser = new JSONParser(context);
        try {
            // Errors here are only printed. responseCode then stays 0, which onPostExecute reports
            // as a server connection failure.
            String[] data = jParser.sendPostReq("http://api.conference.example:1344/admin/event/view/", new JSONStringer().object().key("event_id").value(eventId).key("user_id").value(UserDataPreferences.getUserId(context)).endObject().toString());
            responseCode = Integer.valueOf(data[0]);
            if (responseCode == 200) {
                jObj = new JSONObject(data[1]);
                flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        try {
            if (responseCode == 200) {
                if (flag) {
                    JSONObject dataObj = jObj.getJSONObject("data");
                    // Missing counts default to "0". The "rating" object is required, and its
                    // absence throws into the catch, which skips both the save and the activity
                    // update.
                    String userRating = dataObj.has("user_rating") ? dataObj.getString("user_rating") : "0";
                    JSONObject rating = dataObj.getJSONObject("rating");
                    String totalUsers = rating.has("total") ? rating.getString("total") : "0";
                    String totalRating = rating.has("rating") ? rating.getString("rating") : "0";

                    UserDataPreferences.saveRatingComment(context, userRating, totalUsers, totalRating);

                    context.updateRatingAndSpeaker(userRating);
                }
            } else {
                AppConstant.unableConnectServer(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
