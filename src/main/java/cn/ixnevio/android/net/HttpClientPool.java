package cn.ixnevio.android.net;

import org.apache.http.client.HttpClient;

/**
 * Supplies clients; callers use getHttpsClient for URLs that start with https.
 */
public interface HttpClientPool {
	
	/**
	 * Get a custom HttpClient.
	 */
	public abstract HttpClient getHttpClient();
	
	/**
	 * Get a https HttpClient.
	 */
	public abstract HttpClient getHttpsClient();
	
}
