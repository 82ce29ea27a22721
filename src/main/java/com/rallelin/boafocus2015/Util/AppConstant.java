package com.rallelin.boafocus2015.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.rallelin.boafocus2015.Events.EventDayFragment;
import com.rallelin.missicon2015.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the screens: dates (all times are milliseconds), dialogs, toasts, intents.
 */
public class AppConstant {

	/** The day fragments of the agenda now shown, so a session can refresh its day. */
	public static ArrayList<EventDayFragment> mFragmentList = new ArrayList<EventDayFragment>();
	public static final int myAgendaResultCode = 12;

	public static long getCurrentTimeStamps() {
		return System.currentTimeMillis();
	}

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	public static String getDay(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	public static String getDate(long millis) {
		return format("dd MMM yyyy", millis);
	}

	public static String getTime(long millis) {
		return format("hh:mm a", millis);
	}

	public static String getTimeInHours(long millis) {
		return format("HH:mm", millis);
	}

	public static String getCommentDate(long millis) {
		return getDate(millis);
	}

	private static Date parseIso(String iso) throws ParseException {
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		parser.setTimeZone(TimeZone.getTimeZone("UTC"));
		return parser.parse(iso);
	}

	public static String isoDate(String iso) {
		try {
			return getCommentDate(parseIso(iso).getTime());
		} catch (ParseException e) {
			return "";
		}
	}

	public static String isoTime(String iso) {
		try {
			return getTime(parseIso(iso).getTime());
		} catch (ParseException e) {
			return "";
		}
	}

	/** Minutes from the given ISO time to now. */
	public static long compareDates(String iso) {
		try {
			return (getCurrentTimeStamps() - parseIso(iso).getTime()) / 60000;
		} catch (ParseException e) {
			return 0;
		}
	}

	public static SpannableString spanFont(String text, Context context) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new StyleSpan(Typeface.NORMAL), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void singleButtonAlertDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public static void showNetworkError(Context context) {
		singleButtonAlertDialog(context, "Network Error", "Please check your internet connection.");
	}

	public static void unableConnectServer(Context context) {
		singleButtonAlertDialog(context, "Error", "Unable to connect server.\nPlease try again.");
	}

	public static void showToastShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void setToolBarColorStandAloneActivity(Activity activity) {
		if (isAndroid5()) {
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.actionbar));
		}
	}

	public static boolean isAndroid5() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int dpToPx(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static void expand(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public static void collapse(View view) {
		view.setVisibility(View.GONE);
	}

	public static void makeCall(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public static void sendEmail(Context context, String email) {
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
	}

	public static void openUrl(Context context, String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void openFacebook(Context context, String id) {
		openUrl(context, "https://www.facebook.com/" + id);
	}

	public static void openTwitter(Context context, String id) {
		openUrl(context, "https://twitter.com/" + id);
	}

	public static void openLinkedIn(Context context, String id) {
		openUrl(context, "https://www.linkedin.com/in/" + id);
	}

	public static void openGPlus(Context context, String id) {
		openUrl(context, "https://plus.google.com/" + id);
	}

	/** Copies a picked picture to the profile picture file that the crop screen works on. */
	public static void saveProfilePic(Context context, InputStream in) throws IOException {
		File file = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), InternalStorageContentProvider.TEMP_PHOTO_FILE_NAME)
				: new File(context.getFilesDir(), InternalStorageContentProvider.TEMP_PHOTO_FILE_NAME);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		out.close();
		in.close();
	}
}
