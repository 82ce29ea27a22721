/*
 * Reloads the conference's speaker list from the server into the local speaker table, then refills
 * SpeakerFragment's list from that table. onPreExecute hides the list and shows the progress bar.
 * doInBackground opens the database, posts the conference id and, on success, replaces the stored
 * speakers. onPostExecute fills the fragment or shows a no-data or connection message, then closes
 * the database. The fragment may be null, in which case only the database is refreshed.
 */
package com.rallelin.boafocus2015.AsyncTask;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.Speakers.SpeakerFragment;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.db.CommonTables;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SpeakerListTask extends AsyncTask<Void, Void, Void> {

    private MainActivity mainActivity;
    private SpeakerFragment speakerFragment;
    private int responseCode;
    private boolean flag;
    private CommonTables dbAdapter;

    public SpeakerListTask(SpeakerFragment speakerFragment, MainActivity mainActivity) {
        this.speakerFragment = speakerFragment;
        this.mainActivity = mainActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (speakerFragment != null) {
            speakerFragment.speakerRecyclerView.setVisibility(View.GONE);
            // txtNoResult is reached through the class, not through the fragment instance.
            SpeakerFragment.txtNoResult.setVisibility(View.GONE);
            speakerFragment.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The adapter is created and opened on the background thread but closed in
            // onPostExecute, so it stays open between the two.
            dbAdapter = new CommonTables(mainActivity);
            try {
                dbAdapter.open();
            } catch (SQLException w) {
                w.printStackTrace();
            }

            JSONParser jsonParser = new JSONParser(mainActivity);
            String[] data = jsonParser.sendPostReq("http://api.conference.example:1344/admin/speaker/list", new JSONStringer().object().key("conference_id").value(UserDataPreferences.getConferenceId(mainActivity)).endObject().toString());
            responseCode = Integer.valueOf(data[0]);
            if (responseCode == 200) {
                JSONObject jObj = new JSONObject(data[1]);
                flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
                if (flag) {
                    JSONArray jArray = jObj.getJSONArray("data");
                    // The table is emptied only after a 200 answer with flag true, so a failed
                    // request keeps the old speakers. If a later entry lacks conference or id, the
                    // loop stops and the table holds only the speakers before it.
                    dbAdapter.resetTable("speaker");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject dataObj = jArray.getJSONObject(i);
                        // Each speaker is stored as the full text of its JSON object, together
                        // with its conference and id.
                        dbAdapter.addSpeaker(dataObj.getString("conference"), dataObj.getString("id"), dataObj.toString());
                    }
                }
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
            if (speakerFragment != null) {
                speakerFragment.progressBar.setVisibility(View.GONE);

                // There are three outcomes. Success refills the list from the table. A non-200
                // status shows the connection error. A 200 with flag false shows no message. In
                // the last two cases the no-data view appears only when the list is still empty,
                // so earlier results stay visible.
                if (responseCode == 200 && flag) {
                    speakerFragment.speakerList.clear();
                    Cursor c = dbAdapter.getSpeaker();
                    // notifyAdapter runs only when the table returned at least one row.
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            speakerFragment.speakerList.add(c.getString(0));
                            c.moveToNext();
                        }
                        speakerFragment.notifyAdapter();
                    }
                    c.close();
                } else if (responseCode != 200) {
                    AppConstant.unableConnectServer(mainActivity);
                    if (speakerFragment.speakerList.size() == 0) {
                        speakerFragment.noDataFound();
                    }
                } else {
                    if (speakerFragment.speakerList.size() == 0) {
                        speakerFragment.noDataFound();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call is outside the try, so the database is closed even when updating the fragment
        // throws.
        dbAdapter.close();
    }
}
