/*
 * Reports a finished question category to the server and records the outcome locally.
 * doInBackground reads the saved answers for the category and builds one JSON entry per row: the
 * question, the given answer and whether it was right. It posts these with the right-answer count.
 * onPostExecute then updates the category row and closes the database.
 */
package com.rallelin.boafocus2015.AsyncTask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.db.CommonTables;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SendQuetionAnswerResultTask extends AsyncTask<Void, Void, Void> {

    CommonTables db;
    Context context;
    String categoryId;
    boolean flag;
    int totalRightAnswer, responseCode;

    public SendQuetionAnswerResultTask(int totalRightAnswer, Context context, String categoryId) {
        this.totalRightAnswer = totalRightAnswer;
        this.context = context;
        this.categoryId = categoryId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        db = new CommonTables(context);
        try {
            db.open();
        } catch (SQLException w) {
            w.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Columns are read by position: 1 is the question, 5 the answer, and 6 a flag where
            // "1" means right. Any change in the table's column order breaks this mapping.
            Cursor cursor = db.getCategoryAnswer(categoryId);
            JSONArray jArray = new JSONArray();

            if (cursor.moveToFirst()) {
                do {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("que", cursor.getString(1));
                        obj.put("ans", cursor.getString(5));
                        // parseInt throws NumberFormatException on a null or non-numeric value.
                        // That is not a JSONException, so it escapes to the outer catch and
                        // nothing is sent.
                        if (Integer.parseInt(cursor.getString(6)) == 1) {
                            obj.put("is_right", true);
                        } else {
                            obj.put("is_right", false);
                        }
                        jArray.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            JSONStringer jStringer = new JSONStringer().object()
                    .key("conference_id").value(UserDataPreferences.getConferenceId(context))
                    .key("user_id").value(UserDataPreferences.getUserId(context))
                    .key("category_id").value(categoryId)
                    .key("answers").value(jArray)
                    .key("right_ans").value("" + totalRightAnswer).endObject();

            JSONParser jParser = new JSONParser(context);
            String[] data = jParser.sendPostReq("http://api.conference.example:1344/question-answer-result", jStringer.toString());

            responseCode = Integer.valueOf(data[0]);
            if (responseCode == 200) {
                JSONObject jObj = new JSONObject(data[1]);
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
        // The category always gets the score and a 1. The last argument is 1 only when the server
        // answered with flag true, so a failed or rejected send stores 0 there.
        if (flag) {
            db.updateCategory(categoryId, totalRightAnswer, 1, 1);
        } else {
            db.updateCategory(categoryId, totalRightAnswer, 1, 0);
        }
        db.close();
    }
}
