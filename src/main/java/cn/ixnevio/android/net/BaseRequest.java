package cn.ixnevio.android.net;

/**
 * Each request parameter is one map holding its name under PARAM_KEY and its value under
 * PARAM_VALUE.
 */
public interface BaseRequest {
	
	/** Map key under which a request parameter's name is stored. */
	public static final String PARAM_KEY = "key";
	/** Map key under which a request parameter's value is stored. */
	public static final String PARAM_VALUE = "value";
	
}
