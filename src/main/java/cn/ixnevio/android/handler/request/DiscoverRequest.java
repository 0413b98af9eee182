/*
 * Fetches the app list for a company with one GET, appending cuid as the last path segment.
 */
package cn.ixnevio.android.handler.request;

import cn.ixnevio.android.net.HttpHelper;

public class DiscoverRequest {
	
	public String getAllApps(String cuid) throws Exception{
		
		String url = "http://api.example/api/" + "userapp/" + cuid;
		return HttpHelper.doGet(url);
	}
}
