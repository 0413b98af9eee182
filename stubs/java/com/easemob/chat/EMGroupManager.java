// Stand-in for the Easemob chat SDK's group manager (no registry serves the SDK). Groups live in the chat relay
// that the stub server runs; each change is made there and the local copies follow it.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

	private static final EMGroupManager INSTANCE = new EMGroupManager();

	/** Local groups per user id, then per group id. */
	private final Map<String, Map<String, EMGroup>> groups = new HashMap<String, Map<String, EMGroup>>();

	private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<GroupChangeListener>();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	private synchronized Map<String, EMGroup> local() {
		String user = EMChatManager.getInstance().getCurrentUser();
		Map<String, EMGroup> mine = groups.get(user);
		if (mine == null) {
			mine = new HashMap<String, EMGroup>();
			groups.put(user, mine);
		}
		return mine;
	}

	/** A new list of the local groups. */
	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(local().values());
	}

	public synchronized EMGroup getGroup(String groupId) {
		return local().get(groupId);
	}

	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		local().put(group.getGroupId(), group);
	}

	/** Reads the current user's groups from the relay into the local copies. */
	public void loadAllGroups() {
		// This stub fetches the groups from the relay, while the SDK's loadAllGroups only reads
		// the groups already stored on the device and makes no server call.
		try {
			getGroupsFromServer();
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		JsonElement answer = Relay.call("GET", "/groups?user=" + EMChatManager.getInstance().getCurrentUser(), null);
		List<EMGroup> result = new ArrayList<EMGroup>();
		for (JsonElement item : answer.getAsJsonArray()) {
			result.add(Relay.GSON.fromJson(item, EMGroup.class));
		}
		synchronized (this) {
			local().clear();
			for (EMGroup group : result) {
				local().put(group.getGroupId(), group);
			}
		}
		return result;
	}

	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		return Relay.GSON.fromJson(Relay.call("GET", "/groups/" + groupId, null), EMGroup.class);
	}

	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvites, int maxUsers)
			throws EaseMobException {
		// desc, allowInvites and maxUsers are dropped here, while the SDK sends them along when it
		// creates the group.
		JsonObject body = new JsonObject();
		body.addProperty("groupName", groupName);
		body.addProperty("owner", EMChatManager.getInstance().getCurrentUser());
		body.add("members", Relay.GSON.toJsonTree(members));
		return change("POST", "/groups", body);
	}

	public void inviteUser(String groupId, String[] newMembers, String reason) throws EaseMobException {
		JsonObject body = new JsonObject();
		body.add("members", Relay.GSON.toJsonTree(newMembers));
		change("POST", "/groups/" + groupId + "/invite", body);
	}

	public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		change("POST", "/groups/" + groupId + "/remove", user(username));
	}

	public void changeGroupName(String groupId, String changedGroupName) throws EaseMobException {
		JsonObject body = new JsonObject();
		body.addProperty("groupName", changedGroupName);
		change("POST", "/groups/" + groupId + "/name", body);
	}

	public void exitFromGroup(String groupId) throws EaseMobException {
		Relay.call("POST", "/groups/" + groupId + "/leave", user(EMChatManager.getInstance().getCurrentUser()));
		removeLocal(groupId);
	}

	public void exitAndDeleteGroup(String groupId) throws EaseMobException {
		Relay.call("POST", "/groups/" + groupId + "/dissolve", user(EMChatManager.getInstance().getCurrentUser()));
		removeLocal(groupId);
	}

	public void addGroupChangeListener(GroupChangeListener listener) {
		listeners.add(listener);
	}

	public void removeGroupChangeListener(GroupChangeListener listener) {
		listeners.remove(listener);
	}

	/** The relay told the current user that a group was dissolved or that they were removed from it. */
	void onRelayEvent(String event, String groupId, String groupName) {
		removeLocal(groupId);
		for (GroupChangeListener listener : listeners) {
			if (event.equals("group_destroyed")) {
				listener.onGroupDestroy(groupId, groupName);
			} else {
				listener.onUserRemoved(groupId, groupName);
			}
		}
	}

	private EMGroup change(String method, String path, JsonObject body) throws EaseMobException {
		EMGroup group = Relay.GSON.fromJson(Relay.call(method, path, body), EMGroup.class);
		createOrUpdateLocalGroup(group);
		return group;
	}

	private synchronized void removeLocal(String groupId) {
		local().remove(groupId);
	}

	private static JsonObject user(String username) {
		JsonObject body = new JsonObject();
		body.addProperty("user", username);
		return body;
	}
}
