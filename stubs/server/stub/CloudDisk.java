// Replacement for the cloud disk back end (testyun.example/php/interface/*.php) and its object storage
// (oss.example): a real folder tree per space (user, company, group) with one id space for files and folders, the
// part of the OSS protocol that the OSS SDK's multipart upload sends, and GET (with Range) of stored files.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CloudDisk {

	static final String BUCKET = "yunpan";

	static class Entry {
		String id, org, owner, cuid, ucid, parent, name, type, key;
		long date;
		byte[] data;
	}

	private final Map<String, Entry> entries = new HashMap<String, Entry>();
	private final Map<String, byte[]> objects = new HashMap<String, byte[]>();
	private final Map<String, TreeMap<Integer, byte[]>> multiparts = new HashMap<String, TreeMap<Integer, byte[]>>();
	private final Backend backend;
	private final long quota;
	private int nextId = 1;

	CloudDisk(JsonObject seed, Backend backend) {
		this.backend = backend;
		this.quota = seed.get("disk_quota").getAsLong();
		Map<String, String> folders = new HashMap<String, String>();
		for (JsonElement e : seed.getAsJsonArray("disk")) {
			JsonObject o = e.getAsJsonObject();
			String parent = folders.containsKey(Backend.str(o, "parent")) ? folders.get(Backend.str(o, "parent")) : Backend.str(o, "parent");
			Entry entry = add(Backend.str(o, "org"), Backend.str(o, "owner"), Backend.str(o, "cuid"), Backend.str(o, "ucid"), parent,
					Backend.str(o, "name"), Backend.str(o, "type"));
			if (o.has("content")) {
				entry.data = Backend.str(o, "content").getBytes(java.nio.charset.StandardCharsets.UTF_8);
				entry.key = Backend.str(o, "ucid") + "/" + entry.name;
			}
			folders.put(Backend.str(o, "name"), entry.id);
		}
	}

	boolean isOss(StubServer.Req req) {
		return req.host.endsWith("oss.example");
	}

	Response serve(StubServer.Req req) throws Exception {
		if (isOss(req)) {
			return oss(req);
		}
		String p = req.path;
		if (p.startsWith("/php/files/")) {
			Entry e = entries.get(p.substring("/php/files/".length()));
			return e == null || e.data == null ? null : range(req, e.data);
		}
		String api = p.substring(p.lastIndexOf('/') + 1).replace(".php", "");
		Map<String, String> q = req.method == NanoHTTPD.Method.POST ? req.form() : req.query;
		String ucid = q.get("ucid"), cuid = q.get("cuid");
		JsonObject res = new JsonObject();
		if (!api.equals("isExist") && !identifier(ucid, cuid).equalsIgnoreCase(String.valueOf(q.get("identifier")))) {
			res.addProperty("code", 60401);
			res.addProperty("errMsg", "identifier");
			return StubServer.json(res);
		}
		String org = q.get("filesorgowner"), owner = q.get("filesowner"), dir = q.get("directory");
		int code = 60200;
		if (api.equals("getAliyunIdentifier")) {
			JsonObject data = new JsonObject();
			data.addProperty("accessId", "stub-id");
			data.addProperty("accessKey", "stub-key");
			data.addProperty("end_point", "http://oss.example");
			data.addProperty("bucket", BUCKET);
			data.addProperty("user_url", "http://oss.example/" + BUCKET + "/" + ucid + "/");
			res.add("data", data);
		} else if (api.equals("getUsersSpace")) {
			long used = 0;
			for (Entry e : entries.values()) {
				if (e.data != null && e.org.equals(org) && e.owner.equals(owner)) {
					used += e.data.length;
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("total", quota);
			data.addProperty("used", used);
			data.addProperty("left", quota - used);
			res.add("data", data);
		} else if (api.equals("getDirectory") || api.equals("getFilesList")) {
			JsonArray data = new JsonArray();
			for (Entry e : list(org, owner, dir)) {
				if (e.type.equals("directory") == api.equals("getDirectory")) {
					data.add(json(e));
				}
			}
			res.add("data", data);
		} else if (api.equals("createDirectory")) {
			code = taken(org, owner, dir, q.get("fileusersname"), null) ? 60202 : 60201;
			if (code == 60201) {
				add(org, owner, cuid, ucid, dir, q.get("fileusersname"), "directory");
			}
		} else if (api.equals("putFiles")) {
			byte[] data = objects.get(q.get("filename"));
			code = data == null || taken(org, owner, dir, q.get("fileusersname"), null) ? 60202 : 60201;
			if (code == 60201) {
				Entry e = add(org, owner, cuid, ucid, dir, q.get("fileusersname"), "file");
				e.key = q.get("filename");
				e.data = data;
			}
		} else if (api.equals("renameFile")) {
			Entry e = entries.get(q.get("fileid"));
			code = e == null || taken(e.org, e.owner, e.parent, q.get("file_name"), e) ? 60202 : 60200;
			if (code == 60200) {
				e.name = q.get("file_name");
			}
		} else if (api.equals("moveFiles")) {
			List<Entry> moving = ids(q.get("fileid"));
			for (Entry e : moving) {
				if (e.type.equals("directory") && (e.id.equals(q.get("targetid")) || within(q.get("targetid"), e.id))) {
					code = 60202;
				}
			}
			if (code == 60200) {
				for (Entry e : moving) {
					e.parent = q.get("targetid");
				}
			}
		} else if (api.equals("deleteFile")) {
			List<Entry> gone = ids(q.get("fileid"));
			gone.addAll(ids(q.get("directoryid")));
			for (Entry e : gone) {
				delete(e);
			}
		} else if (api.equals("isAdmin")) {
			JsonObject u = backend.user(cuid, q.get("userid"));
			res.addProperty("errMsg", u != null && "1".equals(Backend.str(u, "is_admin")) ? "isAdmin" : "notAdmin");
		} else if (api.equals("isExist")) {
			code = taken(org, owner, dir, q.get("fileusersname"), null) ? 60200 : 60202;
		} else {
			return null;
		}
		res.addProperty("code", code);
		return StubServer.json(res);
	}

	private Entry add(String org, String owner, String cuid, String ucid, String parent, String name, String type) {
		Entry e = new Entry();
		e.id = String.valueOf(nextId++);
		e.org = org;
		e.owner = owner;
		e.cuid = cuid;
		e.ucid = ucid;
		e.parent = parent;
		e.name = name;
		e.type = type;
		e.date = System.currentTimeMillis() / 1000;
		entries.put(e.id, e);
		return e;
	}

	private List<Entry> list(String org, String owner, String parent) {
		List<Entry> out = new ArrayList<Entry>();
		for (Entry e : entries.values()) {
			if (e.org.equals(org) && e.owner.equals(owner) && e.parent.equals(parent)) {
				out.add(e);
			}
		}
		return out;
	}

	private boolean taken(String org, String owner, String parent, String name, Entry except) {
		for (Entry e : list(org, owner, parent)) {
			if (e != except && e.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** True when folder id lies inside the folder ancestor. */
	private boolean within(String id, String ancestor) {
		Entry e = entries.get(id);
		return e != null && (e.parent.equals(ancestor) || within(e.parent, ancestor));
	}

	private void delete(Entry e) {
		entries.remove(e.id);
		for (Entry child : list(e.org, e.owner, e.id)) {
			delete(child);
		}
	}

	private List<Entry> ids(String list) {
		List<Entry> out = new ArrayList<Entry>();
		for (String id : String.valueOf(list).replaceAll("[\\[\\]\" ]", "").split(",")) {
			if (entries.containsKey(id)) {
				out.add(entries.get(id));
			}
		}
		return out;
	}

	private JsonObject json(Entry e) {
		JsonObject o = new JsonObject();
		o.addProperty(e.type.equals("directory") ? "id" : "lid", e.id);
		o.addProperty("file_name", e.name);
		o.addProperty("file_type", e.type);
		o.addProperty("file_owner", e.ucid);
		o.addProperty("file_comp_owner", e.cuid);
		o.addProperty("file_parent_id", e.parent);
		o.addProperty("file_org_owner", e.org);
		if (e.type.equals("file")) {
			o.addProperty("mapping_id", e.id);
			o.addProperty("file_date", String.valueOf(e.date));
			o.addProperty("eid", e.id);
			o.addProperty("entity_url", "http://testyun.example/php/files/" + e.id);
			o.addProperty("entity_name", e.key);
			o.addProperty("entity_size", String.valueOf(e.data.length));
			o.addProperty("entity_hash", md5(e.data));
			o.addProperty("entity_type", e.name.contains(".") ? e.name.substring(e.name.lastIndexOf('.') + 1) : "");
		}
		return o;
	}

	/** The file's bytes, or the part a "Range: bytes=N-" header asks for. */
	private Response range(StubServer.Req req, byte[] data) {
		String range = req.headers.get("range");
		// Only the open-ended "bytes=N-" form is read: "bytes=0-99" still matches its start, so
		// everything from 0 to the end comes back instead of the 100 bytes an HTTP server
		// honouring Range sends. A suffix range like "bytes=-500" does not match, so it gets the
		// whole file with 200 instead of the last 500 bytes. An offset at or past the end gives an
		// empty 206 here, where a standard server answers 416.
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
		if (m == null || !m.find()) {
			return StubServer.bytes(Response.Status.OK, "application/octet-stream", data);
		}
		int from = (int) Math.min(Long.parseLong(m.group(1)), data.length);
		byte[] part = java.util.Arrays.copyOfRange(data, from, data.length);
		Response res = StubServer.bytes(Response.Status.PARTIAL_CONTENT, "application/octet-stream", part);
		res.addHeader("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		return res;
	}

	private Response oss(StubServer.Req req) throws Exception {
		String key = req.host.startsWith(BUCKET + ".") ? req.path.substring(1) : req.path.substring(BUCKET.length() + 2);
		Response res;
		if (req.query.containsKey("uploads")) {
			String uploadId = "u" + (nextId++);
			multiparts.put(uploadId, new TreeMap<Integer, byte[]>());
			res = xml("<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + key + "</Key><UploadId>" + uploadId
					+ "</UploadId></InitiateMultipartUploadResult>");
		} else if (req.query.containsKey("partNumber")) {
			TreeMap<Integer, byte[]> parts = multiparts.get(req.query.get("uploadId"));
			if (parts == null) {
				return error("NoSuchUpload");
			}
			parts.put(Integer.parseInt(req.query.get("partNumber")), req.body);
			res = StubServer.bytes(Response.Status.OK, "text/plain", new byte[0]);
			res.addHeader("ETag", "\"" + md5(req.body) + "\"");
		} else if (req.query.containsKey("uploadId")) {
			// Completion here joins every part uploaded under the id in part-number order and
			// ignores the request body. OSS instead builds the object from the parts and ETags
			// listed in that body.
			TreeMap<Integer, byte[]> parts = multiparts.remove(req.query.get("uploadId"));
			if (parts == null) {
				return error("NoSuchUpload");
			}
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (byte[] part : parts.values()) {
				all.write(part);
			}
			objects.put(key, all.toByteArray());
			res = xml("<CompleteMultipartUploadResult><Location>http://oss.example/" + BUCKET + "/" + key + "</Location><Bucket>" + BUCKET
					+ "</Bucket><Key>" + key + "</Key><ETag>\"" + md5(all.toByteArray()) + "\"</ETag></CompleteMultipartUploadResult>");
		} else if (objects.containsKey(key)) {
			return range(req, objects.get(key));
		} else {
			return error("NoSuchKey");
		}
		res.addHeader("x-oss-request-id", "stub");
		return res;
	}

	private static Response xml(String body) {
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
	}

	private static Response error(String code) {
		Response res = NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "application/xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code + "</Message><RequestId>stub</RequestId></Error>");
		res.addHeader("x-oss-request-id", "stub");
		return res;
	}

	static String identifier(String ucid, String cuid) throws Exception {
		return md5((ucid + "wbb" + cuid + "yunapp").getBytes("UTF-8"));
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
