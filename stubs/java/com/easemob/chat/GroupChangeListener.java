// Stand-in for the Easemob chat SDK's group change listener (no registry serves the SDK). Called off the UI thread.
package com.easemob.chat;

/**
 * Only the removal and dissolution callbacks exist in this stub, while Easemob's listener also has
 * callbacks for invitations and join applications.
 */
public interface GroupChangeListener {

	/** The current user was removed from the group. */
	void onUserRemoved(String groupId, String groupName);

	/** The group was dissolved by its owner. */
	void onGroupDestroy(String groupId, String groupName);
}
