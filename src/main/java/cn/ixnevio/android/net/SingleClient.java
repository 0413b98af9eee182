/*
 * Builds Apache HTTP clients with connect and read timeouts taken from the CONN_TIME_OUT and
 * SOCKET_TIME_OUT constants; the HTTPS variant registers both a plain and a TLS scheme.
 */
package cn.ixnevio.android.net;

import cn.ixnevio.android.conf.Constant;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Gives a new client on every call, with connect and read timeouts; callers shut it down after use.
 */
public class SingleClient implements HttpClientPool {

	@Override
	public HttpClient getHttpClient() {
		return new DefaultHttpClient(buildParams());
	}

	@Override
	public HttpClient getHttpsClient() {
		SchemeRegistry registry = new SchemeRegistry();
		// Ports 80 and 443 are used when a URL gives no port.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpParams params = buildParams();
		// SingleClientConnManager holds a single connection, so a client made here serves one
		// request at a time.
		return new DefaultHttpClient(new SingleClientConnManager(params, registry), params);
	}

	private HttpParams buildParams() {
		// Each client gets a fresh params object, so changing one client's settings leaves the
		// others alone.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, Constant.ALiYunConfig.CONN_TIME_OUT);
		HttpConnectionParams.setSoTimeout(params, Constant.ALiYunConfig.SOCKET_TIME_OUT);
		return params;
	}
}
