/*
 * Checks a one-time code by posting the user id, the stored conference id and the code to a
 * check-otp endpoint in the background, while a non-cancelable progress dialog blocks the screen.
 * doInBackground stores the HTTP status, the response flag and the message in fields, and
 * onPostExecute reads them on the UI thread. On a 200 response with a true flag, it saves
 * authentication and membership state and the response's data object to preferences. It then opens
 * MainActivity and finishes the activity that started the task; otherwise it shows an error
 * dialog.
 */
package com.rallelin.boafocus2015.AsyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.loginandupdate.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CheckOtp extends AsyncTask<Void, Void, Void> {
	Context context;
	String userId;
	String strOtpCode;
	ProgressDialog dialog;
	JSONObject jObj;
	private boolean flag = false;
	boolean isServerError;
	int responseCode;
	String message;
	LoginActivity loginActivity;
	Activity updateProfileActivity;

	/**
	 * Keeps the login screen separately so onPostExecute can finish it after success;
	 * updateProfileActivity stays null here.
	 */
	public CheckOtp(LoginActivity loginActivity, String otpCode, String userId) {
		this.userId = userId;
		strOtpCode = otpCode;
		context = loginActivity;
		this.loginActivity = loginActivity;
	}
	/**
	 * With this constructor loginActivity stays null, so onPostExecute finishes this activity
	 * instead.
	 */
	public CheckOtp(Activity updateProfileActivity, String otpCode, String userId) {
		this.userId = userId;
		strOtpCode = otpCode;
		this.updateProfileActivity = updateProfileActivity;
		context = updateProfileActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_DARK);
		dialog.setMessage("Please wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		JSONParser jParser = new JSONParser(context);
		try {
			String[] json = jParser.sendPostReq("https://api.example:1344/user/check-otp",
					(new JSONStringer().object()
					.key("user_id").value(userId)
					.key("conference_id").value(UserDataPreferences.getConferenceId(context))
					.key("code").value(strOtpCode))

					.endObject().toString());
			// sendPostReq returns the status code as text in slot 0 and the body in slot 1; a
			// non-numeric code throws and is counted as a server error.
			responseCode = Integer.parseInt(json[0]);
			if (responseCode == 200) {
				jObj = new JSONObject(json[1]);
				if (jObj.has("flag")) {
					flag = jObj.getBoolean("flag");
				}
				// Only a 200 response sets message; it falls back to a generic text when the body
				// has no message.
				if (jObj.has("message")) {
					message = jObj.getString("message");
				} else {
					message = "Unable to connect to server";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			isServerError=true;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
		// An exception or any non-200 status gets the same generic error; flag and message are not
		// consulted.
		if (isServerError||responseCode!=200) {
			AppConstant.singleButtonAlertDialog(context, "Error",
					"Unable to connect server.");
			
		} else {
			
			try {
				if (flag) {
					boolean is_authenticated=true;
					JSONObject dataObj = jObj.getJSONObject("data");
					UserDataPreferences.saveIsAuth(context, true);
					UserDataPreferences.saveIsRequestedMember(context, true);
					if (is_authenticated) {
						UserDataPreferences.saveIsMember(context, true);
					} else {
						UserDataPreferences.saveIsMember(context,
								(dataObj.has("is_member")) ? dataObj
										.getBoolean("is_member") : false);
					}
					UserDataPreferences.saveCellNoANdID(context, dataObj);
					Intent homeActivity = new Intent(context,
							MainActivity.class);
					// SINGLE_TOP together with CLEAR_TOP reuses an existing MainActivity and
					// removes the activities above it.
					homeActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(homeActivity);
					if (loginActivity != null) {
                        loginActivity.finish();
                    } else if (updateProfileActivity != null) {
                        updateProfileActivity.finish();
                    }
				} else {
					AppConstant.singleButtonAlertDialog(context, "Error",
							message);
				}
			} catch (NullPointerException e) {
				// A null met anywhere in the success path is shown as a retryable connection error
				// instead of crashing the UI thread.
				AppConstant.singleButtonAlertDialog(context, "Error",
						"Unable to connect server.\nPlease try again.");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
