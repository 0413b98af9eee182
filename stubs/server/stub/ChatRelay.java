// Replacement for the chat service's server (im.example), which the com.easemob stand-in talks to: keeps messages
// and events per receiver until the receiver's session fetches them, and groups with their members and owner. Any
// sender may post: the back end's notices come from "admin", business messages from "100".
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ChatRelay {

	private final Map<String, String> sessions = new HashMap<String, String>();
	private final List<String> conflicted = new ArrayList<String>();
	private final Map<String, JsonArray> queues = new HashMap<String, JsonArray>();
	private final Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int nextId = 1;

	Response serve(StubServer.Req req) throws Exception {
		String[] seg = req.path.substring("/chat/".length()).split("/");
		String what = seg[0];
		if (what.equals("login")) {
			JsonObject body = req.json();
			String old = sessions.put(str(body, "user"), str(body, "session"));
			if (old != null && !old.equals(str(body, "session"))) {
				conflicted.add(old);
			}
			return ok();
		} else if (what.equals("poll")) {
			String session = req.query.get("session");
			if (conflicted.remove(session)) {
				return StubServer.json(events("conflict", null));
			}
			String user = req.query.get("user");
			JsonArray items = session.equals(sessions.get(user)) && queues.containsKey(user) ? queues.remove(user) : new JsonArray();
			return StubServer.json(items);
		} else if (what.equals("messages")) {
			return post(req.json()) ? ok() : null;
		} else if (what.equals("files") && seg.length == 1) {
			String name = (nextId++) + "_" + req.query.get("name");
			files.put(name, req.body);
			JsonObject res = new JsonObject();
			res.addProperty("url", "http://im.example/chat/files/" + java.net.URLEncoder.encode(name, "UTF-8"));
			return StubServer.json(res);
		} else if (what.equals("files")) {
			byte[] data = files.get(java.net.URLDecoder.decode(seg[1], "UTF-8"));
			return data == null ? null : StubServer.bytes(Response.Status.OK, "application/octet-stream", data);
		} else if (what.equals("users") && seg[2].equals("remove")) {
			queue(seg[1]).add(events("user_removed", null).get(0));
			return ok();
		} else if (what.equals("groups")) {
			return group(req, seg);
		}
		return null;
	}

	/** Queues a message for its receiver, or for every other member of its group. */
	boolean post(JsonObject msg) {
		if ("GroupChat".equals(str(msg, "chatType"))) {
			JsonObject group = groups.get(str(msg, "to"));
			if (group == null) {
				return false;
			}
			for (JsonElement member : group.getAsJsonArray("members")) {
				if (!member.getAsString().equals(str(msg, "from"))) {
					queue(member.getAsString()).add(msg);
				}
			}
		} else {
			queue(str(msg, "to")).add(msg);
		}
		return true;
	}

	private Response group(StubServer.Req req, String[] seg) throws Exception {
		if (seg.length == 1 && req.method == fi.iki.elonen.NanoHTTPD.Method.GET) {
			JsonArray mine = new JsonArray();
			for (JsonObject g : groups.values()) {
				if (g.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(req.query.get("user")))) {
					mine.add(g);
				}
			}
			return StubServer.json(mine);
		}
		if (seg.length == 1) {
			JsonObject body = req.json();
			JsonObject g = new JsonObject();
			g.addProperty("groupId", "g" + (nextId++));
			g.addProperty("groupName", str(body, "groupName"));
			g.addProperty("owner", str(body, "owner"));
			JsonArray members = new JsonArray();
			members.add(str(body, "owner"));
			addAll(members, body.getAsJsonArray("members"));
			g.add("members", members);
			groups.put(str(g, "groupId"), g);
			return StubServer.json(g);
		}
		JsonObject g = groups.get(seg[1]);
		if (g == null) {
			return null;
		}
		JsonArray members = g.getAsJsonArray("members");
		String action = seg.length > 2 ? seg[2] : "";
		JsonObject body = seg.length > 2 ? req.json() : null;
		if (action.equals("invite")) {
			addAll(members, body.getAsJsonArray("members"));
		} else if (action.equals("remove") || action.equals("leave")) {
			members.remove(body.get("user"));
			if (action.equals("remove")) {
				queue(str(body, "user")).add(events("group_removed", g).get(0));
			}
		} else if (action.equals("name")) {
			g.addProperty("groupName", str(body, "groupName"));
		} else if (action.equals("dissolve")) {
			if (!str(g, "owner").equals(str(body, "user"))) {
				return null;
			}
			groups.remove(seg[1]);
			for (JsonElement member : members) {
				if (!member.getAsString().equals(str(body, "user"))) {
					queue(member.getAsString()).add(events("group_destroyed", g).get(0));
				}
			}
		}
		return StubServer.json(g);
	}

	private static void addAll(JsonArray members, JsonArray more) {
		for (JsonElement m : more) {
			if (!members.contains(m)) {
				members.add(m);
			}
		}
	}

	private static JsonArray events(String event, JsonObject group) {
		JsonObject e = new JsonObject();
		e.addProperty("event", event);
		if (group != null) {
			e.addProperty("group", str(group, "groupId"));
			e.addProperty("name", str(group, "groupName"));
		}
		JsonArray list = new JsonArray();
		list.add(e);
		return list;
	}

	private JsonArray queue(String user) {
		if (!queues.containsKey(user)) {
			queues.put(user, new JsonArray());
		}
		return queues.get(user);
	}

	private static Response ok() {
		return StubServer.json("{\"ok\":true}");
	}

	private static String str(JsonObject o, String key) {
		return Backend.str(o, key);
	}
}
