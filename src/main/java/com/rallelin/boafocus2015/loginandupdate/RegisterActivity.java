/*
 * Collects a name, a second number and an email for the cell number passed in the cell extra,
 * posts them as JSON from a background task, and on success asks for the one-time code in a
 * dialog. The code reaches CheckOtp either from the dialog's Ok button or from an SmsBroadcast
 * received while the dialog is showing; both pass the user id that the registration response
 * supplied. The receiver is registered only between onResume and onPause.
 */
package com.rallelin.boafocus2015.loginandupdate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rallelin.boafocus2015.AsyncTask.CheckOtp;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.Constants;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.missicon2015.R;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Registers a cell number that the server does not know yet, then signs the new user in with
 * the one-time code sent to that number.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

	private EditText etFName, etCNum, etPNum, etEmail;
	private EditText etOtp;
	private AlertDialog ad;
	private BroadcastReceiver smsReceiver;
	private String strUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		Toolbar toolbar = (Toolbar) findViewById(R.id.registerToolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(AppConstant.spanFont("Register", this));

		Button btnRegister = (Button) toolbar.findViewById(R.id.btnRegister);
		btnRegister.setVisibility(View.VISIBLE);
		btnRegister.setOnClickListener(this);
		etFName = (EditText) findViewById(R.id.etRegisterName);
		etCNum = (EditText) findViewById(R.id.etRegisterCNum);
		// The number comes from the previous screen and is disabled, so the user cannot edit it
		// here.
		etCNum.setText(getIntent().getStringExtra("cell"));
		etCNum.setEnabled(false);
		etPNum = (EditText) findViewById(R.id.etRegisterPNum);
		etEmail = (EditText) findViewById(R.id.etRegisterEmail);
		// These three views are hidden and never read by this class.
		findViewById(R.id.etRegisterEducation).setVisibility(View.GONE);
		findViewById(R.id.imgRegisterProfilePic).setVisibility(View.GONE);
		findViewById(R.id.layoutReqMember).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		AppConstant.hideKeyboard(this, v);
		// Only the name is required; if it is blank after trimming, a toast shows and nothing is
		// sent.
		if (etFName.getText().toString().trim().equals("")) {
			AppConstant.showToastShort(this, "Please enter Name.");
		} else if (AppConstant.isNetworkAvailable(this)) {
			new RegisterUser().execute();
		} else {
			AppConstant.showNetworkError(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String code = intent.getStringExtra("code");
				// Codes arriving while no dialog is showing are dropped, and dismissing first
				// means a later broadcast cannot start a second check.
				if (ad != null && ad.isShowing()) {
					etOtp.setText(code);
					ad.dismiss();
					new CheckOtp(RegisterActivity.this, code, strUserId).execute();
				}
			}
		};
		registerReceiver(smsReceiver, new IntentFilter("SmsBroadcast"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume; each resume makes a fresh receiver, so this
		// removes the one registered last.
		unregisterReceiver(smsReceiver);
	}

	private void showOtpDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Enter OTP code received on mobile no. " + etCNum.getText().toString());
		// Back and outside taps cannot close it; Cancel only dismisses, after which a code
		// arriving by SMS is ignored.
		alert.setCancelable(false);
		etOtp = new EditText(this);
		etOtp.setHint("Otp");
		etOtp.setSingleLine(true);
		// Caps input at six characters and opens a phone keypad.
		etOtp.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		etOtp.setInputType(InputType.TYPE_CLASS_PHONE);
		LinearLayout layout = new LinearLayout(this);
		layout.setPadding(10, 10, 10, 10);
		layout.addView(etOtp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		alert.setView(layout);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new CheckOtp(RegisterActivity.this, etOtp.getText().toString(), strUserId).execute();
			}
		});
		alert.setNegativeButton("Cancel", null);
		ad = alert.show();
	}

	// Registers the user; the server sends the one-time code to the cell number.
	private class RegisterUser extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		private int responseCode;
		private boolean flag;
		private String message = "";

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(RegisterActivity.this, ProgressDialog.THEME_HOLO_DARK);
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String[] json = new JSONParser(RegisterActivity.this).sendPostReq(
						"http://api.conference-app.example:1344/api/v1/register",
						new JSONStringer().object()
								.key("identifier").value(Constants.identifier)
								.key("conference_id").value(UserDataPreferences.getConferenceId(RegisterActivity.this))
								.key("name").value(etFName.getText().toString().trim())
								.key("cell").value(etCNum.getText().toString())
								.key("cell2").value(etPNum.getText().toString())
								.key("email").value(etEmail.getText().toString().trim())
								.endObject().toString());
				// json[0] is the HTTP status as text and json[1] the body; a failed request or
				// parse leaves responseCode at 0, which onPostExecute reports as a connection
				// failure.
				responseCode = Integer.parseInt(json[0]);
				if (responseCode == 200) {
					JSONObject jObj = new JSONObject(json[1]);
					flag = jObj.optBoolean("flag");
					message = jObj.optString("message");
					// The id is read only on success and is what both CheckOtp calls send with the
					// code.
					if (flag) {
						strUserId = jObj.getJSONObject("data").getString("id");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Three outcomes: any status other than 200 gives the connection error, flag true
			// opens the code dialog, and flag false shows the server's message, which is empty if
			// the body lacked one.
			if (responseCode != 200) {
				AppConstant.unableConnectServer(RegisterActivity.this);
			} else if (flag) {
				showOtpDialog();
			} else {
				AppConstant.singleButtonAlertDialog(RegisterActivity.this, "Error", message);
			}
		}
	}
}
