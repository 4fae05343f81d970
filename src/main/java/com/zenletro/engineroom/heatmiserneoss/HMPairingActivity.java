package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the one call every screen makes to the cloud.
 */
public class HMPairingActivity extends Activity {

	/**
	 * The setting that names the server base (e.g. http://127.0.0.1:8088); when it is set it
	 * takes the place of the scheme and host of every URL the app calls.
	 */
	public static final String SERVER_SETTING = "hm.server";

	public static String serverUrl(String url) {
		String base = System.getProperty(SERVER_SETTING, "");
		return base.isEmpty() ? url : base + url.replaceFirst("^[a-z]+://[^/]+", "");
	}

	/** Posts the fields as a form and returns the reply text; throws on failure. */
	public static String performPostCall(String url, HashMap<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		// HashMap order, so the order of fields in the body is not fixed.
		for (Map.Entry<String, String> field : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// A null value is sent as an empty field.
			form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		// Allows 15 s to connect and another 15 s for each read.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// Any status but 200, including other 2xx codes, throws.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read() returns -1 at the end of the body, which ends the loop.
		for (int read; (read = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, read);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
