// Stand-in for the Easemob chat SDK's chat manager (no registry serves the SDK). It talks to the chat relay that
// the stub server runs: a sent message is posted there for its receivers, and a background thread fetches what the
// relay holds for the current user and hands it to the registered listeners. Sign-in is plain: any id with a
// non-empty password logs in.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	/** Conversations kept per user id, then per conversation id. */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();

	private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new java.util.concurrent.ConcurrentHashMap<EMEventListener, List<EMNotifierEvent.Event>>();

	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

	private volatile String currentUser;

	private volatile String session;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void login(final String user, final String password, final EMCallBack callback) {
		new Thread() {
			public void run() {
				if (user == null || user.length() == 0 || password == null || password.length() == 0) {
					callback.onError(-1, "用户名或密码为空");
					return;
				}
				try {
					String newSession = UUID.randomUUID().toString();
					JsonObject body = new JsonObject();
					body.addProperty("user", user);
					body.addProperty("session", newSession);
					Relay.call("POST", "/login", body);
					currentUser = user;
					session = newSession;
					startPolling(newSession);
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(-1, e.getMessage());
				}
			}
		}.start();
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		session = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void registerEventListener(EMEventListener listener) {
		listeners.put(listener, Arrays.asList(EMNotifierEvent.Event.values()));
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		listeners.put(listener, Arrays.asList(events));
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/** A message the sender asked not to notify about. */
	public boolean isSlientMessage(EMMessage message) {
		return "true".equals(message.attributes.get("em_ignore_notification"));
	}

	/**
	 * The type argument is ignored, and conversations are keyed by id alone within the current
	 * user's map, whereas the SDK records the type on the conversation it creates.
	 */
	public synchronized EMConversation getConversationByType(String id, EMConversation.EMConversationType type) {
		Map<String, EMConversation> mine = conversations.get(currentUser);
		if (mine == null) {
			mine = new HashMap<String, EMConversation>();
			conversations.put(currentUser, mine);
		}
		EMConversation conversation = mine.get(id);
		if (conversation == null) {
			conversation = new EMConversation();
			mine.put(id, conversation);
		}
		return conversation;
	}

	public synchronized EMMessage getMessage(String msgId) {
		Map<String, EMConversation> mine = conversations.get(currentUser);
		if (mine != null) {
			for (EMConversation conversation : mine.values()) {
				EMMessage message = conversation.find(msgId);
				if (message != null) {
					return message;
				}
			}
		}
		return null;
	}

	/** Reads the current user's conversations as from storage: the latest page of each is loaded. */
	public synchronized void loadAllConversations() {
		Map<String, EMConversation> mine = conversations.get(currentUser);
		if (mine != null) {
			for (EMConversation conversation : mine.values()) {
				conversation.unloadOlderThan(20);
			}
		}
	}

	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		getConversationByType(message.getTo(), null).addMessage(message);
		new Thread() {
			public void run() {
				try {
					if (message.getBody() instanceof FileMessageBody) {
						FileMessageBody body = (FileMessageBody) message.getBody();
						byte[] data = Relay.read(new java.io.FileInputStream(body.getLocalUrl()));
						body.remoteUrl = Relay.call("POST", "/files?name=" + java.net.URLEncoder.encode(body.getFileName(), "UTF-8"), data)
								.getAsJsonObject().get("url").getAsString();
					}
					Relay.call("POST", "/messages", toJson(message));
					// The flag is set as soon as the relay accepts the post, whereas in the SDK
					// delivered follows the receiver's delivery acknowledgement.
					message.delivered = true;
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(-1, e.getMessage());
				}
			}
		}.start();
	}

	public void downloadFile(final String remoteUrl, final String localPath, Map<String, String> headers, final EMCallBack callback) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
					long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					File file = new File(localPath);
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long done = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						callback.onProgress(total > 0 ? (int) (done * 100 / total) : 0, null);
					}
					out.close();
					in.close();
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(-1, e.getMessage());
				}
			}
		}.start();
	}

	private void startPolling(final String mySession) {
		Thread poller = new Thread() {
			public void run() {
				while (mySession.equals(session)) {
					try {
						String user = currentUser;
						JsonElement items = Relay.call("GET", "/poll?user=" + java.net.URLEncoder.encode(user, "UTF-8") + "&session=" + mySession, null);
						for (JsonElement item : items.getAsJsonArray()) {
							if (mySession.equals(session)) {
								deliver(item.getAsJsonObject());
							}
						}
						Thread.sleep(200);
					} catch (Exception e) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ie) {
							return;
						}
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	private void deliver(JsonObject item) {
		if (item.has("event")) {
			String event = item.get("event").getAsString();
			if (event.equals("conflict") || event.equals("user_removed")) {
				session = null;
				for (EMConnectionListener listener : connectionListeners) {
					listener.onDisconnected(event.equals("conflict") ? EMError.CONNECTION_CONFLICT : EMError.USER_REMOVED);
				}
			} else {
				EMGroupManager.getInstance().onRelayEvent(event, item.get("group").getAsString(), item.get("name").getAsString());
			}
			return;
		}
		EMMessage message = fromJson(item);
		boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
		if (group && EMGroupManager.getInstance().getGroup(message.getTo()) == null) {
			EMGroupManager.getInstance().loadAllGroups();
		}
		getConversationByType(group ? message.getTo() : message.getFrom(), null).addMessage(message);
		// Only new-message and CMD-message events are ever raised here; the read, delivery and
		// offline-message events that the SDK also raises never reach a listener.
		EMNotifierEvent.Event kind = message.getType() == EMMessage.Type.CMD ? EMNotifierEvent.Event.EventNewCMDMessage
				: EMNotifierEvent.Event.EventNewMessage;
		for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : listeners.entrySet()) {
			if (entry.getValue().contains(kind)) {
				entry.getKey().onEvent(new EMNotifierEvent(kind, message));
			}
		}
	}

	private static JsonObject toJson(EMMessage message) {
		JsonObject json = new JsonObject();
		json.addProperty("id", message.msgId);
		json.addProperty("from", message.from);
		json.addProperty("to", message.to);
		json.addProperty("time", message.msgTime);
		json.addProperty("type", message.type.name());
		json.addProperty("chatType", message.chatType.name());
		if (message.body instanceof TextMessageBody) {
			json.addProperty("text", ((TextMessageBody) message.body).getMessage());
		} else if (message.body instanceof FileMessageBody) {
			json.addProperty("fileName", ((FileMessageBody) message.body).fileName);
			json.addProperty("url", ((FileMessageBody) message.body).remoteUrl);
		}
		json.add("attrs", Relay.GSON.toJsonTree(message.attributes));
		return json;
	}

	private static EMMessage fromJson(JsonObject json) {
		EMMessage message = new EMMessage();
		message.msgId = json.get("id").getAsString();
		message.from = json.get("from").getAsString();
		message.to = json.get("to").getAsString();
		message.msgTime = json.get("time").getAsLong();
		message.type = EMMessage.Type.valueOf(json.get("type").getAsString());
		message.chatType = EMMessage.ChatType.valueOf(json.get("chatType").getAsString());
		if (message.type == EMMessage.Type.IMAGE) {
			message.body = new ImageMessageBody(json.get("fileName").getAsString(), json.get("url").getAsString());
		} else if (message.type == EMMessage.Type.FILE) {
			message.body = new FileMessageBody(json.get("fileName").getAsString(), json.get("url").getAsString());
		} else {
			message.body = new TextMessageBody(json.has("text") ? json.get("text").getAsString() : "");
		}
		if (json.has("attrs")) {
			for (Map.Entry<String, JsonElement> attr : json.getAsJsonObject("attrs").entrySet()) {
				message.attributes.put(attr.getKey(), attr.getValue().getAsString());
			}
		}
		return message;
	}
}
