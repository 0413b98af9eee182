// Stand-in for the Easemob chat SDK's event listener (no registry serves the SDK).
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
