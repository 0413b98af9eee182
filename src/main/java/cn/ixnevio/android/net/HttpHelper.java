/*
 * Sends JSON and plain requests with Apache HttpClient and returns the response body when the
 * status is 200. Each method first asks CommonUtils whether BuApplication.getInstance() has a
 * network connection. If not, it throws CustomerException(10008) before building a request. Every
 * call runs on a new DefaultHttpClient. Any other status becomes a CustomerException holding that
 * status code. Protocol errors and connect timeouts become code 10000, socket timeouts code 10001,
 * and other exceptions pass through unchanged.
 */
package cn.ixnevio.android.net;

import android.util.Log;

import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.exception.CustomerException;
import cn.ixnevio.android.utils.CommonUtils;

import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	/**
	 * Serialises params with Gson into one JSON object, for example {"name":"a","age":3}, and
	 * sends it with JSON Accept and Content-Type headers.
	 */
	public static String doPut(String url, Map<String, Object> params) throws Exception{
		if(!CommonUtils.isNetWorkConnected(BuApplication.getInstance())){
			throw new CustomerException(10008);
		}

		Gson gson = new Gson();
		HttpPut request = new HttpPut(url);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-Type", "application/json");
		try {
			// A null or empty map sends the PUT with no body at all, not an empty JSON object.
			if (params != null && params.size() > 0) {
				StringEntity entity = new StringEntity(gson.toJson(params), HTTP.UTF_8);
				request.setEntity(entity);
			}
			HttpResponse response = new DefaultHttpClient().execute(request);
			int result_code = response.getStatusLine().getStatusCode();
			Log.i("HttpHelper", "url = " + url);
			Log.i("HttpHelper", "result_code = " + result_code);
			// The status is checked before the body is read, so a failed response's body is never
			// returned or logged.
			if (result_code != HttpStatus.SC_OK) {
				throw new CustomerException(result_code);
			}
			String result = EntityUtils.toString(response.getEntity());
			Log.i("HttpHelper", "result_str = " + result);
			return result;
		} catch (ClientProtocolException e) {
			throw new CustomerException(10000);
		} catch (SocketTimeoutException e) {
			throw new CustomerException(10001);
		} catch (ConnectTimeoutException e) {
			throw new CustomerException(10000);
		}
	}

	/**
	 * Uses the same JSON encoding and headers as doPut, but returns the body without logging the
	 * url or the result.
	 */
	public static String doPost(String url, Map<String, Object> params) throws Exception{
		if(!CommonUtils.isNetWorkConnected(BuApplication.getInstance())){
			throw new CustomerException(10008);
		}

		Gson gson = new Gson();
		HttpPost request = new HttpPost(url);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-Type", "application/json");
		try {
			if (params != null && params.size() > 0) {
				StringEntity entity = new StringEntity(gson.toJson(params), HTTP.UTF_8);
				request.setEntity(entity);
			}
			HttpResponse response = new DefaultHttpClient().execute(request);
			int result_code = response.getStatusLine().getStatusCode();
			Log.i("HttpHelper", "result_code = " + result_code);
			if (result_code == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			} else {
				throw new CustomerException(result_code);
			}
		} catch (ClientProtocolException e) {
			throw new CustomerException(10000);
		} catch (SocketTimeoutException e) {
			throw new CustomerException(10001);
		} catch (ConnectTimeoutException e) {
			throw new CustomerException(10000);
		}
	}

	/**
	 * Sends map values as raw UTF-8 text bodies with no Content-Type header set here; the map keys
	 * themselves are not sent.
	 */
	public static String doSimplePost(String url, Map<String, String> map) throws Exception{
		if(!CommonUtils.isNetWorkConnected(BuApplication.getInstance())){
			throw new CustomerException(10008);
		}

		HttpPost request = new HttpPost(url);
		try {
			if (map != null && map.size() > 0) {
				for(String key : map.keySet()){
					StringEntity entity = new StringEntity(map.get(key), HTTP.UTF_8);
					request.setEntity(entity);
				}
			}
			HttpResponse response = new DefaultHttpClient().execute(request);
			int result_code = response.getStatusLine().getStatusCode();
			Log.i("HttpHelper", "result_code = " + result_code);
			if (result_code == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			} else {
				throw new CustomerException(result_code);
			}
		} catch (ClientProtocolException e) {
			throw new CustomerException(10000);
		} catch (SocketTimeoutException e) {
			throw new CustomerException(10001);
		} catch (ConnectTimeoutException e) {
			throw new CustomerException(10000);
		}
	}

	/**
	 * A plain GET with no headers or parameters added, so any query string must already be in url.
	 */
	public static String doGet(String url) throws Exception{
		if(!CommonUtils.isNetWorkConnected(BuApplication.getInstance())){
			throw new CustomerException(10008);
		}

		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			int result_code = response.getStatusLine().getStatusCode();
			Log.i("HttpHelper", "result_code = " + result_code);
			if (result_code == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			} else {
				throw new CustomerException(result_code);
			}
		} catch (ClientProtocolException e) {
			throw new CustomerException(10000);
		} catch (SocketTimeoutException e) {
			throw new CustomerException(10001);
		} catch (ConnectTimeoutException e) {
			throw new CustomerException(10000);
		}

	}
}
