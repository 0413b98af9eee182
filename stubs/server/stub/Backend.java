// Replacement for the app's account, organisation, notice, upload, location and app-list back ends
// (ucapi.example, api.example, send.example and the *.vendor.example hosts): does their work on the seed data and
// keeps what the app changes.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class Backend {

	final JsonObject seed;
	final List<JsonObject> users = new ArrayList<JsonObject>();
	final ChatRelay relay;
	final List<JsonObject> feedback = new ArrayList<JsonObject>();
	final Map<String, JsonElement> locations = new HashMap<String, JsonElement>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final List<String> smsSent = new ArrayList<String>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private int nextUserId = 300;

	Backend(JsonObject seed, ChatRelay relay) {
		this.seed = seed;
		this.relay = relay;
		for (JsonElement u : seed.getAsJsonArray("users")) {
			users.add(u.getAsJsonObject());
		}
	}

	Response serve(StubServer.Req req) throws Exception {
		String p = req.path;
		String[] seg = p.split("/");
		if (p.startsWith("/ucapi/v1.0/")) {
			String rest = p.substring("/ucapi/v1.0/".length());
			String cuid = req.query.get("cuid");
			if (rest.equals("user/login")) {
				return login(req.json());
			} else if (rest.equals("token/phonemsg")) {
				String mobile = str(req.json(), "mobile");
				if (findByMobile(mobile).isEmpty()) {
					return code(1002);
				}
				String vcode = String.format("%04d", random.nextInt(10000));
				smsCodes.put(mobile, vcode);
				JsonObject res = code(0, null);
				res.addProperty("vcode", vcode);
				return StubServer.json(res);
			} else if (rest.equals("user/appphonecode")) {
				JsonObject body = req.json();
				smsSent.add(str(body, "phone") + ":" + str(body, "msg"));
				return code(0);
			} else if (rest.equals("user/appuser")) {
				return addUser(req.json());
			} else if (rest.startsWith("user/info/")) {
				return updateUser(cuid, seg[5], req.json());
			} else if (rest.equals("sys/feedback")) {
				JsonObject body = req.json();
				if (str(body, "title").isEmpty() || str(body, "content").isEmpty()) {
					return code(1005);
				}
				feedback.add(body);
				return code(0);
			} else if (rest.equals("department")) {
				if (company(cuid) == null) {
					return code(1006);
				}
				JsonObject res = code(0, null);
				res.add("department_list", depts(cuid, null));
				return StubServer.json(res);
			} else if (rest.equals("department/user/list")) {
				JsonArray list = new JsonArray();
				for (JsonObject u : users) {
					if (u.get("cuid").getAsString().equals(cuid) && u.getAsJsonArray("departments").contains(new com.google.gson.JsonPrimitive(req.query.get("department_id")))) {
						list.add(member(u, true));
					}
				}
				JsonObject res = code(0, null);
				res.add("userlist", list);
				return StubServer.json(res);
			} else if (rest.startsWith("department/")) {
				JsonArray one = depts(cuid, seg[4]);
				JsonObject res = code(one.size() > 0 ? 0 : 1006, null);
				res.add("department", one);
				return StubServer.json(res);
			} else if (rest.startsWith("user/")) {
				JsonObject u = user(cuid, seg[4]);
				if (u == null) {
					return code(1004);
				}
				JsonObject res = code(0, null);
				res.add("user", member(u, false));
				return StubServer.json(res);
			} else if (rest.equals("userlist")) {
				return userList(req, cuid);
			} else if (rest.equals("permission/rule")) {
				JsonObject res = code(0, null);
				res.add("rules", filter("rules", "cuid", cuid));
				return StubServer.json(res);
			} else if (rest.startsWith("permission/blacklist/")) {
				JsonArray list = new JsonArray();
				for (JsonElement e : filter("blacklist", "cuid", cuid)) {
					if (e.getAsJsonObject().get("ucid").getAsString().equals(seg[5])) {
						list.add(e);
					}
				}
				JsonObject res = code(0, null);
				res.add("list", list);
				return StubServer.json(res);
			}
		} else if (p.equals("/api/c_users")) {
			JsonObject c = companyByCode(str(req.json(), "user_key"));
			if (c == null) {
				return code(1007);
			}
			JsonArray res = new JsonArray();
			JsonObject item = new JsonObject();
			item.addProperty("user_id", c.get("cuid").getAsString());
			res.add(item);
			return StubServer.json(res);
		} else if (p.startsWith("/api/users/")) {
			JsonObject c = company(seg[3]);
			JsonObject res = new JsonObject();
			if (c != null) {
				res.addProperty("user_name", c.get("name").getAsString());
			}
			return StubServer.json(res);
		} else if (p.startsWith("/api/userapp/")) {
			JsonObject res = code(seed.getAsJsonObject("apps").has(seg[3]) ? 0 : 1006, null);
			res.add("result", seed.getAsJsonObject("apps").has(seg[3]) ? seed.getAsJsonObject("apps").get(seg[3]) : new JsonArray());
			return StubServer.json(res);
		} else if (p.startsWith("/apps/")) {
			return StubServer.bytes(Response.Status.OK, "text/html; charset=utf-8",
					("<html><body><h3>应用 " + seg[2] + "</h3><p id=\"q\"></p></body></html>").getBytes("UTF-8"));
		} else if (p.equals("/UserInterface/GetUserPower")) {
			JsonObject res = new JsonObject();
			res.addProperty("code", "10000");
			JsonObject right = right(req.query.get("cuid"), req.query.get("userid"));
			res.addProperty("IsAdmin", right == null ? "N" : right.get("IsAdmin").getAsString());
			res.addProperty("IsSend", right == null ? "N" : right.get("IsSend").getAsString());
			return StubServer.json(res);
		} else if (p.equals("/UserInterface/SendSysNotice")) {
			return sendNotice(req.json());
		} else if (p.equals("/push/fileup-upFile")) {
			for (Map.Entry<String, String> part : req.files.entrySet()) {
				if (part.getKey().equals("cuid") || part.getKey().equals("type")) {
					continue;
				}
				// the stored name keeps only the characters that stand in a URL's path as they are
				String name = UUID.randomUUID().toString().substring(0, 8) + "_" + part.getKey().replaceAll("[^A-Za-z0-9._-]", "_");
				uploads.put(name, req.file(part.getKey()));
				JsonObject res = new JsonObject();
				res.addProperty("code", 10000);
				res.addProperty("srcStr", "http://vote.vendor.example/push/files/" + name);
				return StubServer.json(res);
			}
			JsonObject res = new JsonObject();
			res.addProperty("code", 10001);
			return StubServer.json(res);
		} else if (p.startsWith("/push/files/") && uploads.containsKey(seg[3])) {
			return StubServer.bytes(Response.Status.OK, "application/octet-stream", uploads.get(seg[3]));
		} else if (p.equals("/sjxApp/interface/isUpAddress")) {
			JsonObject c = company(req.query.get("cuid"));
			JsonObject res = code(c == null ? 1006 : 0, null);
			res.addProperty("result", c != null && c.get("record_location").getAsBoolean() ? 1 : 0);
			return StubServer.json(res);
		} else if (p.equals("/sjxApp/interface/upAddress")) {
			String key = req.query.get("cuid") + "_" + req.query.get("userid");
			try {
				JsonArray points = com.google.gson.JsonParser.parseString(req.text()).getAsJsonArray();
				JsonArray all = locations.containsKey(key) ? locations.get(key).getAsJsonArray() : new JsonArray();
				all.addAll(points);
				locations.put(key, all);
				return code(0);
			} catch (Exception e) {
				return code(1008);
			}
		}
		return null;
	}

	private Response login(JsonObject body) {
		String account = body.has("mobile") ? str(body, "mobile") : str(body, "user_account_name");
		boolean bySms = "1".equals(str(body, "code"));
		if (bySms && smsCodes.remove(account) == null) {
			return code(1001);
		}
		JsonArray identity = new JsonArray();
		for (JsonObject u : users) {
			boolean matches = body.has("mobile") ? str(u, "mobile").equals(account) : str(u, "account").equals(account);
			if (matches && "2".equals(str(u, "status")) && (bySms || str(u, "pass").equals(str(body, "user_pass")))) {
				JsonObject id = new JsonObject();
				id.addProperty("id", str(u, "id"));
				id.addProperty("is_admin", str(u, "is_admin"));
				id.addProperty("user_account_name", str(u, "account"));
				id.addProperty("user_type", str(u, "user_type"));
				id.addProperty("cus_user_id", str(u, "cuid"));
				id.addProperty("user_pass", str(u, "pass"));
				JsonArray depts = new JsonArray();
				for (JsonElement d : u.getAsJsonArray("departments")) {
					JsonObject dept = new JsonObject();
					dept.add("id", d);
					depts.add(dept);
				}
				id.add("departments", depts);
				for (String k : new String[] { "name", "position", "mobile", "telphone", "gender", "email", "avatar", "status", "vtype", "open_id" }) {
					id.addProperty(k, str(u, k));
				}
				identity.add(id);
			}
		}
		if (identity.size() == 0) {
			return code(1001);
		}
		JsonObject res = code(0, null);
		res.add("identity", identity);
		return StubServer.json(res);
	}

	private Response addUser(JsonObject body) {
		JsonObject c = companyByCode(str(body, "user_key"));
		String cuid = c == null ? null : str(c, "cuid");
		if (c == null || depts(cuid, str(body, "department")).size() == 0 || !findByMobile(str(body, "mobile")).isEmpty()
				|| str(body, "name").isEmpty() || str(body, "user_pass").isEmpty()) {
			return code(1003);
		}
		JsonObject u = new JsonObject();
		String id = String.valueOf(nextUserId++);
		u.addProperty("cuid", cuid);
		u.addProperty("id", id);
		u.addProperty("account", str(body, "mobile"));
		u.addProperty("pass", str(body, "user_pass"));
		u.addProperty("name", str(body, "name"));
		u.addProperty("mobile", str(body, "mobile"));
		for (String k : new String[] { "telphone", "email", "avatar", "address" }) {
			u.addProperty(k, "");
		}
		u.addProperty("gender", "1");
		u.addProperty("position", "1".equals(str(body, "experience")) ? "体验用户" : "");
		u.addProperty("is_admin", "0");
		u.addProperty("user_type", "101");
		// a trial account can log in at once; a registration waits for an administrator
		u.addProperty("status", "1".equals(str(body, "experience")) ? "2" : "1");
		u.addProperty("vtype", "2");
		u.addProperty("use_permission", "1");
		u.addProperty("open_id", "open_" + cuid + "_" + id);
		JsonArray depts = new JsonArray();
		depts.add(str(body, "department"));
		u.add("departments", depts);
		users.add(u);
		return code(0);
	}

	private Response updateUser(String cuid, String id, JsonObject body) {
		JsonObject u = user(cuid, id);
		if (u == null) {
			return code(1004);
		}
		for (Map.Entry<String, JsonElement> e : body.entrySet()) {
			u.add(e.getKey().equals("user_pass") ? "pass" : e.getKey(), e.getValue());
		}
		return code(0);
	}

	private Response userList(StubServer.Req req, String cuid) throws Exception {
		JsonArray list = new JsonArray();
		List<String> ids = null;
		if (req.method == fi.iki.elonen.NanoHTTPD.Method.POST) {
			ids = new ArrayList<String>();
			for (JsonElement e : req.json().getAsJsonArray("user_ids")) {
				ids.add(e.getAsString());
			}
		}
		for (JsonObject u : users) {
			if (str(u, "cuid").equals(cuid) && (ids == null || ids.contains(str(u, "id")))) {
				list.add(member(u, false));
			}
		}
		if (req.query.containsKey("start")) {
			int start = Integer.parseInt(req.query.get("start"));
			int end = Math.min(list.size(), start + Integer.parseInt(req.query.get("limit")));
			JsonArray page = new JsonArray();
			for (int i = start; i < end; i++) {
				page.add(list.get(i));
			}
			list = page;
		}
		JsonObject res = code(0, null);
		res.add("userlist", list);
		return StubServer.json(res);
	}

	/** A user as the department, user and user-list answers give them. */
	private JsonObject member(JsonObject u, boolean withAccount) {
		JsonObject m = new JsonObject();
		m.addProperty("user_id", str(u, "id"));
		m.addProperty("cus_user_id", str(u, "cuid"));
		if (withAccount) {
			m.addProperty("user_account_name", str(u, "account"));
			m.addProperty("user_type", str(u, "user_type"));
			m.addProperty("is_admin", str(u, "is_admin"));
		}
		m.add("department_id", u.get("departments"));
		for (String k : new String[] { "name", "position", "mobile", "telphone", "gender", "email", "use_permission", "avatar", "status", "vtype" }) {
			m.addProperty(k, str(u, k));
		}
		m.addProperty("from", "app");
		return m;
	}

	private Response sendNotice(JsonObject body) {
		String cuid = str(body, "cuid");
		JsonObject right = right(cuid, str(body, "senduid"));
		JsonObject res = new JsonObject();
		if (right == null || !"Y".equals(str(right, "IsSend")) || str(body, "content").isEmpty()) {
			res.addProperty("code", "10001");
			return StubServer.json(res);
		}
		List<String> targets = new ArrayList<String>();
		if ("department".equals(str(body, "type"))) {
			for (String d : str(body, "targetDeparID").replaceAll("[\\[\\]\" ]", "").split(",")) {
				addTree(cuid, d, "Y".equals(str(body, "fetch_child")), targets);
			}
		}
		for (JsonObject u : users) {
			boolean inRange = !"department".equals(str(body, "type"));
			for (JsonElement d : u.getAsJsonArray("departments")) {
				inRange |= targets.contains(d.getAsString());
			}
			if (str(u, "cuid").equals(cuid) && "2".equals(str(u, "status")) && inRange) {
				JsonObject msg = new JsonObject();
				msg.addProperty("id", UUID.randomUUID().toString());
				msg.addProperty("from", "admin");
				msg.addProperty("to", cuid + "_" + str(u, "id"));
				msg.addProperty("time", System.currentTimeMillis());
				msg.addProperty("type", "TXT");
				msg.addProperty("chatType", "Chat");
				msg.addProperty("text", str(body, "content"));
				JsonObject attrs = new JsonObject();
				attrs.addProperty("from", cuid + "_" + str(body, "senduid"));
				msg.add("attrs", attrs);
				relay.post(msg);
			}
		}
		res.addProperty("code", "10000");
		return StubServer.json(res);
	}

	private void addTree(String cuid, String dept, boolean children, List<String> out) {
		out.add(dept);
		if (children) {
			for (JsonElement d : filter("departments", "cuid", cuid)) {
				if (str(d.getAsJsonObject(), "parent_id").equals(dept)) {
					addTree(cuid, str(d.getAsJsonObject(), "id"), true, out);
				}
			}
		}
	}

	JsonObject company(String cuid) {
		for (JsonElement c : seed.getAsJsonArray("companies")) {
			if (str(c.getAsJsonObject(), "cuid").equals(cuid)) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject companyByCode(String code) {
		for (JsonElement c : seed.getAsJsonArray("companies")) {
			if (str(c.getAsJsonObject(), "code").equals(code)) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	JsonObject user(String cuid, String id) {
		for (JsonObject u : users) {
			if (str(u, "cuid").equals(cuid) && str(u, "id").equals(id)) {
				return u;
			}
		}
		return null;
	}

	private List<JsonObject> findByMobile(String mobile) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject u : users) {
			if (str(u, "mobile").equals(mobile)) {
				found.add(u);
			}
		}
		return found;
	}

	private JsonArray depts(String cuid, String id) {
		JsonArray list = new JsonArray();
		for (JsonElement e : filter("departments", "cuid", cuid)) {
			JsonObject d = e.getAsJsonObject();
			if (id == null || str(d, "id").equals(id)) {
				JsonObject out = d.deepCopy();
				out.remove("cuid");
				list.add(out);
			}
		}
		return list;
	}

	private JsonObject right(String cuid, String userId) {
		for (JsonElement e : filter("notice_rights", "cuid", cuid)) {
			if (str(e.getAsJsonObject(), "user_id").equals(userId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonArray filter(String list, String key, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray(list)) {
			if (str(e.getAsJsonObject(), key).equals(value)) {
				out.add(e);
			}
		}
		return out;
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static Response code(int code) {
		return StubServer.json(code(code, null));
	}

	static JsonObject code(int code, String message) {
		JsonObject res = new JsonObject();
		res.addProperty("code", code);
		if (message != null) {
			res.addProperty("message", message);
		}
		return res;
	}
}
