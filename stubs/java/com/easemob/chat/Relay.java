// Part of the stand-in for the Easemob chat SDK: the HTTP client of the chat relay that the stub server runs.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class Relay {

	static final String BASE = "http://im.example/chat";

	static final Gson GSON = new Gson();

	/** Sends body (a JSON object, raw bytes or null) and returns the parsed answer. */
	static JsonElement call(String method, String path, Object body) throws EaseMobException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			if (body != null) {
				byte[] data = body instanceof byte[] ? (byte[]) body : GSON.toJson(body).getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", body instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int status = conn.getResponseCode();
			String text = new String(read(status < 400 ? conn.getInputStream() : conn.getErrorStream()), "UTF-8");
			if (status != 200) {
				throw new EaseMobException(text);
			}
			return JsonParser.parseString(text);
		} catch (EaseMobException e) {
			throw e;
		} catch (Exception e) {
			throw new EaseMobException(String.valueOf(e));
		}
	}

	static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while (in != null && (n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		if (in != null) {
			in.close();
		}
		return out.toByteArray();
	}
}
