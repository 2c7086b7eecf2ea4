/*
 * Stand-in servers' common part: an HTTP server on 127.0.0.1 (stubs/hosts points the library's
 * server names here) that hands each request's path and form fields, from the query or a
 * form-encoded body, to handle().
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens from construction on; both the query and the body fill one map, so a body field
 * overwrites a query field of the same name, and handle() runs under this object's lock, one
 * request at a time.
 */
abstract class FormServer {
	private final HttpServer server;

	FormServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	abstract Reply handle(String path, Map<String, String> form) throws JSONException;

	static final class Reply {
		final int status;
		final String json;

		Reply(int status, JSONObject json) {
			this.status = status;
			this.json = json.toString();
		}
	}

	static Reply error(int status, String message) throws JSONException {
		return new Reply(status, new JSONObject().put("error", message));
	}

	private void serve(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), form);
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			parse(body.toString(StandardCharsets.UTF_8), form);
		}
		Reply reply;
		synchronized (this) {
			try {
				reply = handle(exchange.getRequestURI().getPath(), form);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		byte[] json = reply.json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(reply.status, json.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(json);
		}
	}

	private static void parse(String encoded, Map<String, String> form) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public void stop() {
		server.stop(0);
	}
}
