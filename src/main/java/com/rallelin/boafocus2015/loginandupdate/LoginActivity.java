/*
 * Runs a phone-number login: when the entered number has exactly 10 characters and the network is
 * available, VerifyMobile posts it to a check-cell-number endpoint on a background thread. On HTTP
 * 200 it stores the conference locations and details in UserDataPreferences. It then either shows
 * an OTP dialog, when the response flag is true, or passes the number to RegisterActivity. The OTP
 * is either typed and confirmed, or filled in from an "SmsBroadcast" intent while the activity is
 * resumed; both paths run CheckOtp with the user id from the response. strUserId, etOtp and ad are
 * shared between the task, the dialog and the receiver.
 */
package com.rallelin.boafocus2015.loginandupdate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelin.boafocus2015.AsyncTask.CheckOtp;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.Constants;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.missicon2015.R;

import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LoginActivity extends ActionBarActivity {
	
	private EditText etVerifyMobile;
	private Button btnVerifyMobile;
	/**
	 * Created only in showOtpDialog, so it stays null until the verification response has shown
	 * the dialog.
	 */
	EditText etOtp;
	private AlertDialog ad;
	private BroadcastReceiver smsReceiver;
	/**
	 * Empty until onPostExecute reads data.id from a flagged response; it is sent to CheckOtp from
	 * both the dialog button and the SMS receiver.
	 */
	private String strUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		View view = findViewById(R.id.linearLogInActivity);
		view.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch continue to the layout's own handling after the
				// keyboard is hidden.
				AppConstant.hideKeyboard(LoginActivity.this, v);
				return false;
			}
		});

		// A failure while styling the toolbar is only logged, so the login screen still opens.
		try {
			// customize toolbar color
			AppConstant.setToolBarColorStandAloneActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		etVerifyMobile = (EditText) findViewById(R.id.etVerifyMobile);
		btnVerifyMobile = (Button) findViewById(R.id.btnVerifyMobile);

		etVerifyMobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME "Go" action triggers verification; false is returned so the default
				// editor-action handling still runs.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// to check network connection
					if (AppConstant.isNetworkAvailable(LoginActivity.this)) {
						// Mobile number validation (should be 10 digits)
						if (etVerifyMobile.length() == 10) {
							new VerifyMobile().execute();
						} else {
							AppConstant.singleButtonAlertDialog(LoginActivity.this, "Login Error!!!",
									"Invalid mobile number.\nNumber should be 10 digits only.");
						}

					} else {
						// network connection error message
						AppConstant.showNetworkError(LoginActivity.this);
					}
				}
				
				return false;
			}
		});

		btnVerifyMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// to check network connection
				if (AppConstant.isNetworkAvailable(LoginActivity.this)) {
					// Mobile number validation (should be 10 digits)
					if (etVerifyMobile.length() == 10) {
						new VerifyMobile().execute();
					} else {
						AppConstant.singleButtonAlertDialog(LoginActivity.this, "Login Error!!!",
								"Invalid mobile number.\nNumber should be 10 digits only.");
					}

				} else {
					// network connection error message
					AppConstant.showNetworkError(LoginActivity.this);
				}

			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters the receiver created in onResume, so SMS broadcasts are handled only while
		// the activity is in the foreground.
		unregisterReceiver(smsReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter("SmsBroadcast");
		intentFilter.setPriority(1000);
		// Each onResume builds a fresh receiver instance, and it is this instance that onPause
		// later unregisters.
		smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String code = intent.getStringExtra("code");
				try {
					// set the otp code to edittext automatically when message received
					etOtp.setText(code);
					// dismiss the custom alertdialog
					ad.dismiss();
					// execute CheckOtp class method
					new CheckOtp(LoginActivity.this, code, strUserId).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		registerReceiver(smsReceiver, intentFilter);
	}

	// Custom dialog box with edit text to enter OTP code
	AlertDialog.Builder alert;
	private void showOtpDialog() {
		alert = new AlertDialog.Builder(this);
		alert.setTitle("Enter OTP code received on mobile no. " + (etVerifyMobile.getText().toString()));
		alert.setCancelable(false);
		
		etOtp = new EditText(this);
		etOtp.setHint("Otp");
		etOtp.setSingleLine(true);
		// setMaxEms only limits the width; the LengthFilter below is what caps input at 6
		// characters.
		etOtp.setMaxEms(6);
		int maxLength = 6;
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(maxLength);
		etOtp.setFilters(fArray);
		etOtp.setEnabled(true);
		etOtp.requestFocus();
		etOtp.setInputType(InputType.TYPE_CLASS_PHONE);
		try {
			// Sets TextView's private cursor drawable field through reflection; if the field is
			// absent, the exception is printed and the default cursor is kept.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(etOtp, R.drawable.cursor);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		
		// The wrapping layout lets the margins set below take effect around the EditText inside
		// the dialog.
		LinearLayout layout = new LinearLayout(getApplicationContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);
		layout.addView(etOtp);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 0, 20, 0);
		etOtp.setLayoutParams(params);
		alert.setView(layout);
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// Sends whatever text was typed, including an empty string, because no length
				// check happens here.
				new CheckOtp(LoginActivity.this, etOtp.getText().toString(), strUserId).execute();
			}
		});
		// Cancel runs no request; the dialog simply closes, and the user can verify the number
		// again.
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		// The shown dialog is kept in ad so that the SMS receiver can close it.
		ad = alert.show();

	}
	
	// AsyncTask class to verify the mobile no entered by user
	private class VerifyMobile extends AsyncTask<Void, Void, Void> {
		/**
		 * These fields are filled in doInBackground and then read in onPostExecute on the UI
		 * thread.
		 */
		private ProgressDialog dialog;
		int responseCode;
		private boolean flag = false;
		int code;
		JSONObject jObj;
		String conftitle;
		String confsubtitle;
		String confstart_date;
		String confend_date;
		String confaddress;
		String conflat;
		String conflng;
		String confcell;
		String confmob;
		String confemail;
		String confsite;
		private boolean is_req_member = false;
		private boolean is_member = false;
		private boolean is_authenticated = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Progress dialog while request
			dialog = new ProgressDialog(LoginActivity.this, ProgressDialog.THEME_HOLO_DARK);
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			JSONParser jParser = new JSONParser(getApplicationContext());
			
			try {
				// The body is a JSON object holding identifier and cell; the result array is read
				// as status code at index 0 and response body at index 1.
				String[] json = jParser.sendPostReq("http://api.conference-app.example:1344/api/v1/check-cell-number",
						new JSONStringer().object()
						.key("identifier").value(Constants.identifier).key("cell")
						.value(etVerifyMobile.getText().toString()).endObject().toString());

				responseCode = Integer.parseInt(json[0]);
				if (responseCode == 200) {
					jObj = new JSONObject(json[1]);
					// A missing flag counts as false, which sends the user to registration.
					if (jObj.has("flag")) {
						flag = jObj.getBoolean("flag");
					} else {
						flag = false;
					}

					// If data, conference or locations is missing, a JSONException skips every
					// save below, but responseCode and flag keep the values already set, so
					// onPostExecute still branches on them.
					JSONObject conferenceObj = jObj.getJSONObject("data").getJSONObject("conference");

					JSONArray jsonArray = conferenceObj.getJSONArray("locations");
					// The locations array is stored as its raw JSON string.
					UserDataPreferences.saveConferenceLocation(LoginActivity.this, jsonArray.toString());

					String confId;
					if (conferenceObj.has("id")) {
						confId = conferenceObj.getString("id");
					} else {
						confId = "";
					}

					// get conference details
					if (conferenceObj.has("title")) {
						// Each detail becomes "" when the key is absent or JSON null, so
						// saveConferenceDetail never receives null from here; a numeric value such
						// as 12.5 is returned by getString as "12.5".
						conftitle = conferenceObj.isNull("title") ? "" : conferenceObj.getString("title");
					} else {
						conftitle = "";
					}
					if (conferenceObj.has("sub_title")) {
						confsubtitle = conferenceObj.isNull("sub_title") ? "" : conferenceObj
								.getString("sub_title");
					} else {
						confsubtitle = "";
					}
					if (conferenceObj.has("start_date")) {
						confstart_date = conferenceObj.isNull("start_date") ? "" : conferenceObj
								.getString("start_date");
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
					UserDataPreferences.saveConferenceDetail(LoginActivity.this, confId, conftitle,
							confsubtitle, confstart_date, confend_date, confaddress, conflat, conflng,
							confcell, confmob, confemail, confsite);
					
				}

			} catch (JSONException e) {
				// Exceptions are only logged; if one occurs before the status is parsed,
				// responseCode stays 0 and onPostExecute reports a server failure.
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			try {
				// The progress dialog is closed first, so it does not stay over the OTP dialog or
				// the next screen.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				if (responseCode == 200) {
					if (flag) {
						// get "data" json object
						JSONObject dataObj = jObj.getJSONObject("data");
						// A response without an id leaves strUserId empty, and CheckOtp still
						// receives it.
						strUserId = dataObj.has("id") ? dataObj.getString("id") : "";
						// call the custom built alert dialog which contains edit text to enter the otp code
						showOtpDialog();
					} else {
						Intent registerActivity = new Intent(LoginActivity.this, RegisterActivity.class);
						registerActivity.putExtra("cell", etVerifyMobile.getText().toString()); // pass mobile no
						startActivity(registerActivity);
						// Finishing removes the login screen, so Back from registration does not
						// return here.
						finish();
					}
				} else {
					// Covers every non-200 status, including 0 when the request failed before a
					// status was read.
					AppConstant.unableConnectServer(LoginActivity.this); //if something went wrong while request
				}

			} catch (NullPointerException e) {
				AppConstant.unableConnectServer(LoginActivity.this);
			} catch (JSONException e) {
				// A missing data object only gets logged, leaving the user on this screen with
				// neither the dialog nor navigation.
				e.printStackTrace();
			}

		}

	}

}
