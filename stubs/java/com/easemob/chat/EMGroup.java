// Stand-in for the Easemob chat SDK's group (no registry serves the SDK).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

	String groupId;
	String groupName;
	String owner;
	List<String> members = new ArrayList<String>();

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	/** Chat ids of the members, the owner included. */
	public List<String> getMembers() {
		return members;
	}

	/** The stand-in never blocks a group's messages. */
	public boolean isMsgBlocked() {
		return false;
	}
}
