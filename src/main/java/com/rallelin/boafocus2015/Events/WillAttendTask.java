/*
 * Sends the user's attend or unattend choice for one event to the server as a JSON POST, off the
 * UI thread. onPreExecute shows a progress dialog. doInBackground sends the user id, conference
 * id, event id and choice, and keeps the response code and the body's "flag". onPostExecute closes
 * the dialog and shows the connection error unless the code was 200 and the flag was true.
 */
package com.rallelin.boafocus2015.Events;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.rallelin.boafocus2015.MyAgenda.SessionActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class WillAttendTask extends AsyncTask<Void, Void, Void> {
    Context context;
    int position;
    ProgressDialog dialog;
    boolean willAttend;
    EventDayAdapter homeListAdapter;
    ImageView imgView;
    SessionActivity eventDetailActivity;
    String eventId;
    /**
     * Stays 0 when the request throws, so any failure leads to the error message in onPostExecute.
     */
    int responseCode = 0;
    boolean flag = false;

    public WillAttendTask(Context context, boolean willAttend, String eventId) {
        this.context = context;
        this.willAttend = willAttend;
        this.eventId = eventId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Create a progressdialog
        dialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_DARK);
        // Set progressdialog message
        dialog.setMessage("Please wait...");
        dialog.setIndeterminate(true);
        // The dialog is cancelable, so the user can dismiss it without stopping the request.
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        JSONParser jParser = new JSONParser(context);
        try {
            String data[] = jParser.sendPostReq("http://api.conference.example:1344/attend-event", new JSONStringer()
                    .object()
                    .key("user_id").value(UserDataPreferences.getUserId(context))
                    .key("conference_id").value(UserDataPreferences.getConferenceId(context))
                    .key("eventId").value(eventId)
                    .key("willAttend").value(willAttend)
                    .endObject()
                    .toString());

            // data[0] holds the status code and data[1] holds the body. If data is null, the
            // NullPointerException is caught and responseCode stays 0.
            responseCode = Integer.valueOf(data[0]);
            if (responseCode == 200) {
                JSONObject jObj = new JSONObject(data[1]);
                // A missing "flag" key counts as false, which is then reported as a failure.
                flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
            }

        } catch (JSONException j) {
            j.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (dialog.isShowing())
            dialog.dismiss();
        // Only a 200 response whose flag is true counts as success.
        if (responseCode != 200 || !flag) {
            AppConstant.unableConnectServer(context);
        }
    }
}
