// Stand-in for the Easemob chat SDK's connection listener (no registry serves the SDK).
package com.easemob;

public interface EMConnectionListener {

	/** error is EMError.CONNECTION_CONFLICT or EMError.USER_REMOVED */
	void onDisconnected(int error);
}
