// Replacement for the app's back ends, which cannot be reached from here: one HTTP server on 127.0.0.1:80 that
// answers for every host name in stubs/hosts, routing by path, on the seed data in stubs/server/seed.json.
// Tests and the start run it in-process; POST /stub/reset brings it back to the seed.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StubServer extends NanoHTTPD {

	static final Gson GSON = new Gson();

	private static StubServer running;

	Backend backend;
	CloudDisk disk;
	ChatRelay relay;

	private StubServer() {
		super("127.0.0.1", 80);
		reset();
	}

	/** Starts the server once per JVM (another class loader may already run it), then resets it to the seed. */
	public static synchronized void startAndReset() throws Exception {
		if (running == null) {
			StubServer server = new StubServer();
			try {
				server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
				running = server;
			} catch (java.net.BindException e) {
				// already served by this JVM under another class loader
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL("http://ucapi.example/stub/reset").openConnection();
		conn.setRequestMethod("POST");
		if (conn.getResponseCode() != 200) {
			throw new IllegalStateException("stub server did not reset");
		}
	}

	synchronized void reset() {
		try (Reader in = new InputStreamReader(new java.io.FileInputStream(new File("stubs/server/seed.json")), "UTF-8")) {
			JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
			relay = new ChatRelay();
			backend = new Backend(seed, relay);
			disk = new CloudDisk(seed, backend);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Response serve(IHTTPSession session) {
		try {
			Req req = new Req(session);
			Response res;
			synchronized (this) {
				if (req.path.equals("/stub/reset")) {
					reset();
					res = json("{}");
				} else if (req.path.startsWith("/chat/")) {
					res = relay.serve(req);
				} else if (req.path.startsWith("/php/") || disk.isOss(req)) {
					res = disk.serve(req);
				} else {
					res = backend.serve(req);
				}
			}
			return res != null ? res : newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no route " + req.path);
		} catch (Exception e) {
			e.printStackTrace();
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
		}
	}

	static Response json(Object body) {
		String text = body instanceof String ? (String) body : GSON.toJson(body);
		return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", text);
	}

	static Response bytes(Response.Status status, String mime, byte[] data) {
		return newFixedLengthResponse(status, mime, new java.io.ByteArrayInputStream(data), data.length);
	}

	/** One request: path, query, and the body read whole (parsed as a form or JSON on demand). */
	static class Req {
		final Method method;
		final String path;
		final String host;
		final Map<String, String> query;
		final Map<String, String> headers;
		final byte[] body;
		final Map<String, String> files = new HashMap<String, String>();
		final Map<String, String> parts = new HashMap<String, String>();

		Req(IHTTPSession session) throws Exception {
			method = session.getMethod();
			path = session.getUri();
			headers = session.getHeaders();
			host = String.valueOf(headers.get("host")).replaceAll(":.*", "");
			query = decode(session.getQueryParameterString());
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				// Apache HttpClient waits for this before it sends a body
				java.lang.reflect.Field out = session.getClass().getDeclaredField("outputStream");
				out.setAccessible(true);
				((java.io.OutputStream) out.get(session)).write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("US-ASCII"));
				((java.io.OutputStream) out.get(session)).flush();
			}
			String type = String.valueOf(headers.get("content-type"));
			if (type.startsWith("multipart/form-data")) {
				session.parseBody(files);
				for (Map.Entry<String, java.util.List<String>> p : session.getParameters().entrySet()) {
					parts.put(p.getKey(), p.getValue().get(0));
				}
				body = new byte[0];
			} else {
				body = read(session.getInputStream(), headers.containsKey("content-length") ? Long.parseLong(headers.get("content-length")) : 0);
			}
		}

		String text() throws Exception {
			return new String(body, "UTF-8");
		}

		JsonObject json() throws Exception {
			JsonElement e = JsonParser.parseString(text());
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		}

		Map<String, String> form() throws Exception {
			return decode(text());
		}

		static Map<String, String> decode(String s) throws Exception {
			Map<String, String> map = new HashMap<String, String>();
			if (s != null) {
				for (String pair : s.split("&")) {
					if (pair.length() > 0) {
						int i = pair.indexOf('=');
						map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
					}
				}
			}
			return map;
		}

		static byte[] read(InputStream in, long length) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (length > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, length));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				length -= n;
			}
			return out.toByteArray();
		}

		byte[] file(String part) throws Exception {
			return Files.readAllBytes(new File(files.get(part)).toPath());
		}
	}
}
