/*
 * Shows the stored user's profile for editing and sends changes to the server, or, when opened for
 * the member area, locks the form and runs a membership request followed by OTP entry. onCreate
 * picks the temp image file, calls initializeView to choose the mode, then fills the fields from
 * UserDataPreferences. The picture goes through a chain of activity results: the chooser dialog
 * opens the gallery or camera, both lead to the crop screen, and the crop result is decoded into
 * the bitmap that RegisterUser uploads. AuthenticateUser saves membership flags, and showOtpDialog
 * plus the receiver registered in onResume both hand the code to CheckOtp, guarded by otpCalled.
 */
package com.rallelin.boafocus2015.loginandupdate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rallelin.boafocus2015.AsyncTask.CheckOtp;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.InternalStorageContentProvider;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.missicon2015.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UpdateProfileActivity extends AppCompatActivity implements
		View.OnClickListener {

	/**
	 * Request codes tell onActivityResult which step finished: gallery and camera results both
	 * lead on to cropping, and only the crop result updates the picture.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	/**
	 * One file shared by camera output, crop input and output, and the final decode, so all three
	 * steps must point at this same path.
	 */
	private File mFileTemp;
	private static final String TAG = "Sign Up";
	Toolbar toolbar;
	private Bitmap bitmap;
	private EditText etFName, etCNum, etPNum, etEmail, etEducation;
	private EditText etOtp;
	/**
	 * Set only after a successful crop; RegisterUser attaches image bytes only when this is true.
	 */
	boolean isProfileSelected = false;
	private Button btnSkip, btnReqMember;
	private BroadcastReceiver smsReceiver;
	private AlertDialog.Builder alert;
	private AlertDialog ad;
	private TextView txtReq;
	private String imgUrl;
	private LinearLayout layoutReqMember;
	/**
	 * Set by the broadcast receiver after it starts CheckOtp, so a second broadcast does not start
	 * it again; the dialog's OK button checks it but does not set it.
	 */
	private boolean otpCalled = false;
	Button btnRegister;
	ImageView imgProfilePic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		String state = Environment.getExternalStorageState();

		// External storage is used when mounted, else the app's private files directory;
		// takePicture makes the same check so the camera writes where this points.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					"profilePic.jpg");
		} else {
			mFileTemp = new File(getFilesDir(), "profilePic.jpg");
		}

		initializeView();

		imgUrl = UserDataPreferences.getImageUrl(UpdateProfileActivity.this);
		// The stored value "false" means no picture on the server; any other value is treated as a
		// path relative to the server base URL.
		if (!imgUrl.equals("false")) {

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_user).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader
					.init(ImageLoaderConfiguration.createDefault(UpdateProfileActivity.this));
			imageLoader
					.displayImage("http://api.app.example:1344/" + imgUrl, imgProfilePic, options);

		}

		etFName.setText(UserDataPreferences.getUserName(UpdateProfileActivity.this));
		etCNum.setText(UserDataPreferences.getCellNo(UpdateProfileActivity.this));
		etPNum.setText(UserDataPreferences.getCell2No(UpdateProfileActivity.this));
		etEmail.setText(UserDataPreferences.getEmail(UpdateProfileActivity.this));
		// This field shows the stored reg id; initializeView disables it, so it is read-only here,
		// and RegisterUser sends it only when non-blank.
		etEducation.setText(UserDataPreferences.getRegId(UpdateProfileActivity.this));

		btnRegister.setOnClickListener(this);
		AppConstant.hideKeyboard(UpdateProfileActivity.this, etFName);

		// Pressing the keyboard's Go action submits the form the same way as the toolbar button;
		// returning false lets the default editor handling run as well.
		etEducation
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_GO) {
							callService();
						}
						// Return true if you have consumed the action, else false.
						return false;
					}
				});

		imgProfilePic.setOnClickListener(this);
	}

	public void onResume() {
		super.onResume();

		// A new receiver is registered on each resume and unregistered on each pause, so only one
		// is live while the activity is in the foreground.
		IntentFilter intentFilter = new IntentFilter("SmsBroadcast");
		intentFilter.setPriority(1000);
		smsReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String otpCode = intent.getStringExtra("code");
				try {
					// etOtp and ad exist only after showOtpDialog has run; if a code arrives
					// earlier, setText throws, the catch swallows it, and CheckOtp is not started,
					// so otpCalled stays false.
					etOtp.setText(otpCode);
					if (!otpCalled) {
						new CheckOtp(UpdateProfileActivity.this, otpCode, UserDataPreferences.getUserId(UpdateProfileActivity.this)).execute();
					}
					otpCalled = true;
					ad.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		registerReceiver(smsReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(smsReceiver);
	}

	/**
	 * Builds the OTP prompt and keeps the shown dialog in ad so the broadcast receiver can dismiss
	 * it when a code arrives on its own.
	 */
	private void showOtpDialog() {
		alert = new AlertDialog.Builder(UpdateProfileActivity.this);
		alert.setTitle("Enter OTP code received on mobile no. "
				+ UserDataPreferences.getCellNo(UpdateProfileActivity.this));
		alert.setCancelable(false);
		etOtp = new EditText(UpdateProfileActivity.this);
		etOtp.setHint("otp");
		etOtp.setSingleLine(true);
		// TYPE_NULL stops the soft keyboard from opening for this field.
		etOtp.setInputType(InputType.TYPE_NULL);
		etOtp.setMaxEms(6);

		LinearLayout layout = new LinearLayout(UpdateProfileActivity.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);
		layout.addView(etOtp);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 0, 20, 0);
		etOtp.setLayoutParams(params);

		alert.setView(layout);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				AppConstant.hideKeyboard(UpdateProfileActivity.this, etOtp);
				// Skips CheckOtp when the receiver has already submitted a code, avoiding a
				// duplicate check.
				if (!otpCalled) {
					new CheckOtp(UpdateProfileActivity.this, etOtp.getText().toString(), UserDataPreferences.getUserId(UpdateProfileActivity.this)).execute();
				}
			}
		});
		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		ad = alert.show();
	}

	private void callService() {
		// Checks run in order and stop at the first failure. The name is trimmed, so "  " is
		// rejected. The cell number is not trimmed and must be exactly 10 characters: "98765"
		// shows the invalid-number toast. Only when all pass does the upload start.
		if (etFName.getText().toString().trim().equals("")) {
			AppConstant.showToastShort(UpdateProfileActivity.this,
					"Please enter Name.");
		} else if (etCNum.getText().toString().equals("")) {
			AppConstant.showToastShort(UpdateProfileActivity.this,
					"Please enter Cell Number.");
		} else if (etCNum.getText().length() != 10) {

			AppConstant.showToastShort(UpdateProfileActivity.this,
					"Please enter valid Cell Number.");

		} else {

			new RegisterUser().execute();

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow closes the screen with its exit transition; other items go to the default
		// handling.
		switch (item.getItemId()) {
			case android.R.id.home:
				supportFinishAfterTransition();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Finds the views and picks one of four states. In the member area: a member gets the OTP
	 * button, a user with a pending request sees only a status line, and anyone else sees the
	 * request and skip buttons; every member-area state locks the form. Outside it, the form is
	 * editable and the request panel is hidden.
	 */
	private void initializeView() {

		toolbar = (Toolbar) findViewById(R.id.registerToolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// The register button lives inside the toolbar layout, so it is looked up from the
		// toolbar.
		btnRegister = (Button) toolbar.findViewById(R.id.btnRegister);
		imgProfilePic = (ImageView) findViewById(R.id.imgRegisterProfilePic);
		etFName = (EditText) findViewById(R.id.etRegisterName);
		// Focus moves from name straight to the second number because the cell number field is
		// disabled just below.
		etFName.setNextFocusForwardId(R.id.etRegisterPNum);
		etCNum = (EditText) findViewById(R.id.etRegisterCNum);
		etCNum.setEnabled(false);
		etPNum = (EditText) findViewById(R.id.etRegisterPNum);
		etEmail = (EditText) findViewById(R.id.etRegisterEmail);
		etEducation = (EditText) findViewById(R.id.etRegisterEducation);
		etEducation.setEnabled(false);
		layoutReqMember = (LinearLayout) findViewById(R.id.layoutReqMember);
		btnReqMember = (Button) findViewById(R.id.btnReqMember);
		btnSkip = (Button) findViewById(R.id.btnSkip);
		txtReq = (TextView) findViewById(R.id.txtReq);

		// Callers pass isMemberArea to open the authentication mode; it defaults to false, which
		// gives the plain profile editor.
		if (getIntent().getBooleanExtra("isMemberArea", false)) {
			getSupportActionBar().setTitle(
					AppConstant.spanFont("Authenticate", UpdateProfileActivity.this));

			if (UserDataPreferences
					.getIsMember(UpdateProfileActivity.this)) {

				layoutReqMember.setVisibility(View.VISIBLE);
				txtReq.setText("You are one step away from being authenticated to Conference app");
				btnReqMember.setText("Get OTP Code");
				btnSkip.setVisibility(View.GONE);
				btnRegister.setVisibility(View.GONE);
				disableEdittext();
			} else {
				if (UserDataPreferences
						.getIsRequestedMember(UpdateProfileActivity.this)) {

					layoutReqMember.setVisibility(View.VISIBLE);
					btnReqMember.setVisibility(View.GONE);
					btnSkip.setVisibility(View.GONE);
					txtReq.setText("Your request for Authentication is in process, once approved you will be notify.");
					disableEdittext();

				} else {
					btnRegister.setVisibility(View.GONE);
					layoutReqMember.setVisibility(View.VISIBLE);
					disableEdittext();
				}

			}
		} else {
			getSupportActionBar().setTitle(
					AppConstant.spanFont("Update Profile", UpdateProfileActivity.this));

			btnRegister.setVisibility(View.VISIBLE);
			layoutReqMember.setVisibility(View.GONE);
		}

		btnSkip.setOnClickListener(this);
		btnReqMember.setOnClickListener(this);

	}

	/**
	 * Also hides the register button, so every branch that calls this ends with the form read-only
	 * and unsubmittable.
	 */
	private void disableEdittext() {

		AppConstant.hideKeyboard(UpdateProfileActivity.this, etFName);
		etFName.setEnabled(false);
		etCNum.setEnabled(false);
		etPNum.setEnabled(false);
		etEmail.setEnabled(false);
		etEducation.setEnabled(false);
		imgProfilePic.setEnabled(false);
		btnRegister.setVisibility(View.GONE);
	}

	public void updateUi() {

		// Unlocks the form once preferences mark the user authenticated, leaving the reg id field
		// disabled; if they do not, nothing changes.
		if (UserDataPreferences.getIsAuth(UpdateProfileActivity.this)) {
			layoutReqMember.setVisibility(View.GONE);
			btnRegister.setVisibility(View.VISIBLE);
			etFName.setEnabled(true);
			etCNum.setEnabled(true);
			etPNum.setEnabled(true);
			etEmail.setEnabled(true);
			etEducation.setEnabled(false);
			imgProfilePic.setEnabled(true);

		}
	}

	@Override
	public void onClick(View v) {
		// Click handler shared by the request, skip, picture and register views.
		switch (v.getId()) {
			case R.id.btnReqMember:
				new AuthenticateUser().execute();
				break;
			case R.id.btnSkip:
				finish();
				break;
			case R.id.imgRegisterProfilePic:
				showAlertDialog();
				break;
			case R.id.btnRegister:
				callService();
				// The keyboard is hidden after validation starts the upload or shows a toast.
				AppConstant.hideKeyboard(UpdateProfileActivity.this, v);
				break;
		}
	}

	private void showAlertDialog() {

		// Item positions matter: index 0 opens the gallery and index 1 the camera, matching the
		// switch below.
		String items[] = {"Pick From Gallery", "Take Photo"};
		AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						openGallery();
						break;
					case 1:
						takePicture();
						break;
				}
			}
		});
		builder.show();
	}

	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			// Mirrors the storage choice in onCreate: a file Uri to mFileTemp when external
			// storage is mounted, otherwise the internal content provider URI.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "cannot take picture", e);
		}
	}

	private void openGallery() {

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored entirely, including the super call.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_GALLERY:
					try {
						// The picked image is handed to AppConstant.saveProfilePic before
						// cropping; the crop step then opens mFileTemp.
						InputStream inputStream = getContentResolver()
								.openInputStream(data.getData());
						AppConstant.saveProfilePic(UpdateProfileActivity.this, inputStream);
						startCropImage();
					} catch (Exception e) {
						Log.e(TAG, "Error while creating temp file", e);
					}
					break;
				case REQUEST_CODE_TAKE_PICTURE:
					startCropImage();
					break;
				case REQUEST_CODE_CROP_IMAGE:
					// A missing image-path extra stops here with the old picture kept; otherwise
					// the bitmap is decoded from mFileTemp, not from the returned path.
					String path = data.getStringExtra("image-path");
					if (path == null) {
						return;
					}
					Log.d("Gallery Result", "Activity Result");
					bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
					imgProfilePic.setImageBitmap(bitmap);
					isProfileSelected = true;
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void startCropImage() {
		// Crop runs in place on mFileTemp with a 4:3 aspect ratio and scaling turned off.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", false);
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Shows a non-cancellable progress dialog, posts the form as multipart to the update endpoint,
	 * reads the reply body as a string, and parses it on the UI thread.
	 */
	private class RegisterUser extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;
		InputStream is;
		String sResponse;

		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new ProgressDialog(UpdateProfileActivity.this,
					ProgressDialog.THEME_HOLO_DARK);
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@SuppressWarnings({"deprecation", "unused"})
		protected String doInBackground(Void... unused) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost("https://api.app.example:1344/user/update");

				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				entity.addPart("name",
						new StringBody(etFName.getText().toString()));

				// Name, cell, conference_id and user_id are always sent; reg_id and email only
				// when non-blank after trimming; cell2 only when not empty, without trimming.
				if (!etEducation.getText().toString().trim().equals(""))
					entity.addPart("reg_id",
							new StringBody(etEducation.getText().toString()));

				entity.addPart("cell",
						new StringBody(etCNum.getText().toString()));

				if (!etPNum.getText().toString().equals("")) {
					entity.addPart("cell2",
							new StringBody(etPNum.getText().toString()));
				}

				if (!etEmail.getText().toString().trim().equals("")) {
					entity.addPart("email", new StringBody(etEmail.getText()
							.toString().trim()));
				}
				entity.addPart("conference_id", new StringBody(
						UserDataPreferences.getConferenceId(UpdateProfileActivity.this)));
				entity.addPart("user_id", new StringBody(
						UserDataPreferences.getUserId(UpdateProfileActivity.this)));

				// Four cases. No stored picture and a new one: new_image=true plus the JPEG bytes.
				// Stored picture and a new one: old_image with the stored path, new_image=true and
				// the bytes. Stored picture and no new one: image carries the stored path as text.
				// No stored picture and none picked: no image part.
				if (imgUrl.equals("false")) {
					if (isProfileSelected) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// Quality 100 keeps the crop at full JPEG quality.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						byte[] data = bos.toByteArray();
						entity.addPart("new_image", new StringBody("true"));
						entity.addPart("image", new ByteArrayBody(data,
								"myImage.jpg"));
					}
				} else {
					if (isProfileSelected) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						byte[] data = bos.toByteArray();
						entity.addPart("old_image", new StringBody(imgUrl));
						entity.addPart("new_image", new StringBody("true"));
						entity.addPart("image", new ByteArrayBody(data,
								"myImage.jpg"));

					} else {
						entity.addPart("image", new StringBody(imgUrl));

					}
				}

				httpPost.setEntity(entity);

				HttpResponse response = httpClient.execute(httpPost,
						localContext);

				// Reads the reply line by line as ISO-8859-1, appending a newline to each line; if
				// reading fails, sResponse stays null and the connection error dialog is shown.
				try {
					is = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null)
						sb.append(line + "\n");
					is.close();
					sResponse = sb.toString();

				} catch (Exception e) {
					Log.e("Buffer Error", "Error converting result "
							+ e.toString());
				}
				return sResponse;
			} catch (Exception e1) {
				// Any failure while building or sending the request ends here and returns null.
				Log.e("Do in back" + e1.getClass().getName(), e1.getMessage(), e1);
			}

			return null;
		}

		protected void onPostExecute(String sResponse) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// flag defaults to false and message to "" when missing. On success the "data" object
			// is saved and the caller gets RESULT_PROFILE_UPDATED. If flag is true but "data" is
			// absent, getJSONObject throws after the success toast and the catch shows the
			// connection error instead.
			if (sResponse != null) {
				try {

					Log.d("Json", sResponse);
					JSONObject jObj = new JSONObject(sResponse);

					boolean flag = false;
					if (jObj.has("flag")) {
						flag = jObj.getBoolean("flag");
					}

					String message = "";
					if (jObj.has("message")) {
						message = jObj.getString("message");
					}

					if (flag) {
						Toast.makeText(UpdateProfileActivity.this,
								"Successfully Updated", Toast.LENGTH_LONG)
								.show();

						JSONObject dataObj = jObj.getJSONObject("data");
						UserDataPreferences
								.saveCellNoANdID(UpdateProfileActivity.this, dataObj);

						setResult(MainActivity.RESULT_PROFILE_UPDATED);
						finish();
					} else {
						// An empty message falls back to a generic retry text.
						if (message.equals("")) {
							AppConstant.singleButtonAlertDialog(UpdateProfileActivity.this,
									"Error", "Something went wrong.\nPlease try again");
						} else {
							AppConstant.singleButtonAlertDialog(UpdateProfileActivity.this,
									"Error", message);
						}
					}

				} catch (Exception e) {
					AppConstant
							.singleButtonAlertDialog(
									UpdateProfileActivity.this,
									"Error",
									"Unable to connect Web Services.\nPlease try again.");
					Log.e(e.getClass().getName(), e.getMessage(), e);
				}
			} else {
				AppConstant.singleButtonAlertDialog(UpdateProfileActivity.this,
						"Error", "Unable to connect Web Services.\nPlease try again.");
			}
		}
	}

	/**
	 * Posts a JSON member request with req_as_member true; sendPostReq returns the status code as
	 * text in the first element and the body in the second.
	 */
	public class AuthenticateUser extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		int responseCode;
		private boolean flag = false;
		String message;
		private boolean is_member = false;
		private boolean is_authenticated = false;
		private boolean req_as_member = false;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			dialog = new ProgressDialog(
					UpdateProfileActivity.this,
					ProgressDialog.THEME_HOLO_DARK);
			dialog.setMessage("Authenticating please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONParser jParser = new JSONParser(
					UpdateProfileActivity.this);
			try {

				String jsonReq = new JSONStringer().object()
						.key("req_as_member").value(true)
						.key("user_id")
						.value(UserDataPreferences
								.getUserId(UpdateProfileActivity.this))
						.key("conference_id")
						.value(UserDataPreferences
								.getConferenceId(UpdateProfileActivity.this))
						.endObject().toString();

				String[] response = jParser
						.sendPostReq(
								"http://api.app.example:1344/user/member-request",
								jsonReq);

				responseCode = Integer.parseInt(response[0]);

				// Preferences change only when the status is 200 and the reply flag is true; each
				// missing key in "data" is saved as false.
				if (responseCode == 200) {
					JSONObject jObj = new JSONObject(response[1]);

					flag = jObj.has("flag") ? jObj.getBoolean("flag")
							: false;
					message = jObj.has("message") ? jObj.getString("message")
							: "";
					if (flag) {
						JSONObject dataObj = jObj.getJSONObject("data");

						is_member = dataObj.has("is_member") ? dataObj
								.getBoolean("is_member") : false;
						is_authenticated = dataObj.has("is_authenticated") ? dataObj
								.getBoolean("is_authenticated") : false;

						req_as_member = dataObj.has("req_as_member") ? dataObj
								.getBoolean("req_as_member") : false;

						UserDataPreferences
								.saveIsRequestedMember(
										UpdateProfileActivity.this,
										req_as_member);
						UserDataPreferences.saveIsMember(
								UpdateProfileActivity.this, is_member);
						UserDataPreferences.saveIsAuth(
								UpdateProfileActivity.this, is_authenticated);

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			try {
				// Decides the next step from the flags just saved: a member gets the OTP dialog; a
				// user whose request is pending has the buttons hidden and sees the server
				// message, and its OK closes the screen; anyone else sees no change.
				if (flag && responseCode == 200) {

					if (UserDataPreferences.getIsMember(UpdateProfileActivity.this)) {

						showOtpDialog();

					} else {
						if (UserDataPreferences
								.getIsRequestedMember(UpdateProfileActivity.this)) {
							try {

								btnReqMember.setVisibility(View.GONE);
								btnSkip.setVisibility(View.GONE);
								txtReq.setText("Your request is in process.");

								new AlertDialog.Builder(
										UpdateProfileActivity.this)
										.setTitle("Error Message")
										.setMessage(message)
										.setPositiveButton(
												"OK",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														UpdateProfileActivity.this
																.finish();
													}
												}).setCancelable(true).show();

							} catch (Exception e) {
							}

						}
					}

				}
			} catch (Exception e) {
			}
		}
	}
}
