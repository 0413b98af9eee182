package cn.ixnevio.android.listener;

/**
 * Callback for failures; implementations receive the raw exception, business or network.
 */
public interface ExceptionListener {
	
	/**
	 * Define a deal method when an exception occourred, it may be an business exception or an net exception etc.
	 * 
	 * @param exception
	 */
	public abstract void onError(Exception exception);
	
}
