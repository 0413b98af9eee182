package cn.ixnevio.android.listener;

/**
 * Callback notified when member loading finishes; it carries no data.
 */
public interface MemberChangeListener {
	
	/**
	 * Called when loading has finished.
	 */
	public abstract void onLoadFinish();
	
}
