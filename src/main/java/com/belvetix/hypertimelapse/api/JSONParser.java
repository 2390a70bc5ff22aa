/*
 * makeHttpRequest builds one form string from the pairs. It writes that string as the body when
 * the method is exactly "POST", and appends it after a question mark for any other method. It then
 * reads the whole reply as UTF-8 and parses it. The call is synchronous, so Android callers must
 * keep it off the main thread.
 */
package com.belvetix.hypertimelapse.api;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends the params form-encoded (POST body, or GET query string) and parses the answer. A failed
 * request or an answer that is no JSON object gives an empty object.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				// A separator goes before every pair but the first: the pairs a=1 and b="x y" give
				// a=1&b=x+y.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn;
			if (method.equals("POST")) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			} else {
				// An empty list still yields the url plus a trailing question mark.
				conn = (HttpURLConnection) new URL(url + "?" + form).openConnection();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException e) {
			Log.e("JSONParser", "request failed " + e);
		} catch (JSONException e) {
			Log.e("JSONParser", "no JSON object " + e);
		}
		// This line is reached after either logged failure, so for these two cases callers get an
		// empty object rather than null.
		return new JSONObject();
	}
}
