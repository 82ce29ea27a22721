package com.rallelin.boafocus2015.Util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends JSON requests to the conference backend. Each call returns {response code, body}.
 */
public class JSONParser {

	private static final int TIMEOUT = 30000;
	Context context;

	public JSONParser(Context context) {
		this.context = context;
	}

	public String[] sendPostReq(String url, String json) throws IOException {
		HttpURLConnection connection = open(url);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(json.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return read(connection);
	}

	public String[] sendGetReq(String url) throws IOException {
		HttpURLConnection connection = open(url);
		connection.setRequestMethod("GET");
		return read(connection);
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestProperty("Accept", "application/json");
		return connection;
	}

	private String[] read(HttpURLConnection connection) throws IOException {
		try {
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					body.write(buffer, 0, count);
				}
				in.close();
			}
			return new String[] { String.valueOf(code), body.toString("UTF-8") };
		} finally {
			connection.disconnect();
		}
	}
}
