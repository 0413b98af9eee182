// Stand-in for the Easemob chat SDK's conversation (no registry serves the SDK): it keeps the whole history and a
// window of it in memory; older messages come into the window page by page.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat
	}

	private final List<EMMessage> history = new ArrayList<EMMessage>();

	private final List<EMMessage> loaded = new ArrayList<EMMessage>();

	/** The loaded messages, oldest first; new messages are appended to this same list. */
	public List<EMMessage> getAllMessages() {
		return loaded;
	}

	/** All messages, loaded or not. */
	public int getAllMsgCount() {
		return history.size();
	}

	public void markAllMessagesAsRead() {
		// the stand-in keeps no unread count
	}

	public synchronized void addMessage(EMMessage message) {
		if (!history.contains(message)) {
			history.add(message);
			loaded.add(message);
		}
	}

	/** Loads up to pageSize messages older than startMsgId (or the latest, for null) and puts them first. */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		// Pages come from the in-memory history here, whereas the SDK reads them from its local
		// message database.
		int end = history.size();
		for (int i = 0; i < history.size(); i++) {
			if (history.get(i).getMsgId().equals(startMsgId)) {
				end = i;
			}
		}
		List<EMMessage> page = new ArrayList<EMMessage>();
		for (int i = end - 1; i >= 0 && page.size() < pageSize; i--) {
			if (!loaded.contains(history.get(i))) {
				page.add(0, history.get(i));
			}
		}
		loaded.addAll(0, page);
		return page;
	}

	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return loadMoreMsgFromDB(startMsgId, pageSize);
	}

	/** Keeps only the latest count messages loaded, as after reading the conversation from storage. */
	synchronized void unloadOlderThan(int count) {
		loaded.clear();
		loaded.addAll(history.subList(Math.max(0, history.size() - count), history.size()));
	}

	synchronized EMMessage find(String msgId) {
		for (EMMessage message : history) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}
}
