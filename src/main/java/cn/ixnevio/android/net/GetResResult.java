/*
 * Sends HTTP requests whose parameters arrive as a list of maps, each holding a name under
 * BaseRequest.PARAM_KEY and a value under PARAM_VALUE, and returns the response body as a string.
 * Each method gets a client from a new SingleClient, runs one request, and returns the body only
 * on status 200. A finally block then shuts that client's connection manager down. An empty url
 * skips the request and returns null. Protocol errors and connect timeouts are rethrown as
 * CustomerException(10000), and socket timeouts as CustomerException(10001).
 */
package cn.ixnevio.android.net;

import android.util.Log;

import cn.ixnevio.android.exception.CustomerException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GetResResult{
	/**
	 * Upload a file together with string parameters as a multipart POST.
	 */
	public static String sendUploadFile2server(String url, List<Map<String, String>> paramsList, String fileName,File file) throws Exception{
	    
		// Builds a multipart body with one UTF-8 text part per parameter map, in list order, and
		// then the file part named fileName if a file was given. A non-200 status becomes a plain
		// Exception carrying the status line, not a CustomerException.
		HttpClientPool httpClientPool = new SingleClient();
		HttpClient httpClient = httpClientPool.getHttpClient();
		String result = null;
		FileBody filebody = null;
		if(!"".equals(url)){
			HttpPost httppost = new HttpPost(url); 
			if (file != null) {
				filebody = new FileBody(file);
			}
			MultipartEntity reqEntity = new MultipartEntity();

			if (paramsList != null && paramsList.size() > 0){
				for(int i = 0; i < paramsList.size(); i++){
					Map<String, String> map = paramsList.get(i);
					StringBody valueBody = new StringBody(map.get(BaseRequest.PARAM_VALUE), Charset.forName("UTF-8"));
					String key = map.get(BaseRequest.PARAM_KEY);
					reqEntity.addPart(key, valueBody);
				}
			}
			if(filebody != null){
				reqEntity.addPart(fileName, filebody);
			}
			try {
				httppost.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(httppost);
				
				HttpEntity resEntity = response.getEntity(); 
				Log.i("result_code ", response.getStatusLine().getStatusCode()+"");
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toString(resEntity);
					Log.i("RESULT", result);
				}else{
					throw new Exception("服务响应错误:"+response.getStatusLine().toString());
				}
			} catch (ClientProtocolException e) {
				throw new CustomerException(10000);
			}catch (SocketTimeoutException e) {
				throw new CustomerException(10001);
			}catch (ConnectTimeoutException e) {
				throw new CustomerException(10000);
			}finally{
				// Runs whether the request returned or threw, so each call releases the client it
				// created.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	/**
	 * Apply http POST method.
	 * 
	 * @param url
	 * @param paramsList
	 * @return
	 * @throws Exception 
	 */
	public static String getResForPost(String url, List<Map<String, String>> paramsList) throws Exception{
		// Encodes the parameters as a UTF-8 application/x-www-form-urlencoded body. A non-200
		// status is thrown as a CustomerException holding that status code.
		HttpClientPool httpClientPool = new SingleClient();
		HttpClient httpClient = httpClientPool.getHttpClient();
		String result = null;
		if(!"".equals(url)){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(paramsList != null && paramsList.size() > 0){
				for(int i=0;i<paramsList.size();i++){
					Map<String, String> map = paramsList.get(i);
					params.add(new BasicNameValuePair(map.get(BaseRequest.PARAM_KEY), map.get(BaseRequest.PARAM_VALUE)));					
				}
			}
			// 创建HttpPost对象
			HttpPost post = new HttpPost(url);
			try {
				post.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Failure to build the UTF-8 form entity is reported as CustomerException(10003)
				// before the request is sent.
				throw new CustomerException(10003);
			}
			try {
				HttpResponse httpResponse = httpClient.execute(post);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResponse.getEntity());
					Log.i("RESULT", result);
				} else {
					throw new CustomerException(httpResponse.getStatusLine().getStatusCode());
				}
			} catch (ClientProtocolException e) {
				throw new CustomerException(10000);
			}catch (SocketTimeoutException e) {
				throw new CustomerException(10001);
			}catch (ConnectTimeoutException e) {
				throw new CustomerException(10000);
			}finally{
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	/**
	 * Apply http GET method.
	 * 
	 * @param url
	 * @param paramsList
	 * @return
	 * @throws Exception 
	 * @throws CustomerException 
	 */
	public static String getResForGet(String url, List<Map<String, String>> paramsList) throws Exception{
		// Appends the parameters straight onto url as key=value pairs joined by "&". Each value is
		// URL-encoded as UTF-8 and each key is left as given, so any "?" must already be at the
		// end of the caller's url.
		String result = null;
		HttpClientPool httpClientPool=new SingleClient();
		HttpClient httpClient = httpClientPool.getHttpClient();
		if (!"".equals(url)) {
			String params = "";
			if(paramsList != null && paramsList.size() > 0){
				for(int i=0;i<paramsList.size();i++){
					Map<String, String> map = paramsList.get(i);
					params += map.get(BaseRequest.PARAM_KEY)+"="+URLEncoder.encode(map.get(BaseRequest.PARAM_VALUE).toString(), "UTF-8")+"&";
				}
			}
			// drop the trailing "&"
			if(!"".equals(params) && params.indexOf("&") > 0){
				// For [{key:a, value:1}, {key:b, value:"x y"}] the loop builds "a=1&b=x+y&", and
				// this trims it to "a=1&b=x+y".
				params = params.substring(0, params.length() - 1);
			}
			String requestUrl=url + params;// 组装URL			
			Log.i("URL", requestUrl);
			// 判断是https还是http
			String type = requestUrl.substring(0,5).toLowerCase();
			if (type.equals("https")) {
				Log.i("https", "true");
				httpClient = httpClientPool.getHttpsClient();
			}
			HttpGet get = new HttpGet(requestUrl); // 创建HttpGet对象
			try {
				HttpResponse httpResponse = httpClient.execute(get);
				Log.i("status_code", httpResponse.getStatusLine().getStatusCode()+"");
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The body is decoded as UTF-8 explicitly, whereas the POST methods pass no
					// charset to EntityUtils.
					result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					Log.i("RESULT", result);
				} else {
					throw new CustomerException(httpResponse.getStatusLine().getStatusCode());
				}
			} catch (ClientProtocolException e) {
				throw new CustomerException(10000);
			}catch (SocketTimeoutException e) {
				throw new CustomerException(10001);
			}catch (ConnectTimeoutException e) {
				e.printStackTrace();
				throw new CustomerException(10000);
			}finally{
				// Shuts down whichever client was assigned last, so after an https switch it is
				// the https client that is closed.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
}
