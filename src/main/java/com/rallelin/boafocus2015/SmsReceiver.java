package com.rallelin.boafocus2015;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the one-time code out of an incoming SMS and hands it on as the "SmsBroadcast" intent
 * that the sign-in and profile screens listen for.
 */
public class SmsReceiver extends BroadcastReceiver {

	private static final Pattern CODE = Pattern.compile("\\b(\\d{4,6})\\b");

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || bundle.get("pdus") == null) {
			return;
		}
		String format = bundle.getString("format");
		for (Object pdu : (Object[]) bundle.get("pdus")) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (message == null || message.getMessageBody() == null) {
				continue;
			}
			Matcher matcher = CODE.matcher(message.getMessageBody());
			if (matcher.find()) {
				Intent codeIntent = new Intent("SmsBroadcast");
				codeIntent.putExtra("code", matcher.group(1));
				context.sendBroadcast(codeIntent);
			}
		}
	}
}
