/*
 * Stand-in for the maker's face server (ReemanFaceApi's baseUrl, face-api.example:7777), on
 * 127.0.0.1:7777. Face recognition is not rebuilt: a face is the img field as sent, and detect
 * finds the trained faces equal to it.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps each appid's faces in memory: every path except /create_appid answers 404 for an unknown
 * appid, each /storeface clears the trained flag, and /detect names no one until /train sets it
 * again.
 */
public class FaceServer extends FormServer {
	private static final class Organisation {
		String company;
		final Map<String, String> faces = new TreeMap<>();
		boolean trained;
	}

	private final Map<String, Organisation> organisations = new HashMap<>();

	public FaceServer() throws IOException {
		super(7777);
	}

	public synchronized boolean holds(String appid) {
		return organisations.containsKey(appid);
	}

	@Override
	Reply handle(String path, Map<String, String> form) throws JSONException {
		String appid = form.get("appid");
		Organisation org = organisations.get(appid);
		if ("/create_appid".equals(path)) {
			if (org != null) {
				return error(400, "appid exists");
			}
			org = new Organisation();
			org.company = form.get("company");
			organisations.put(appid, org);
			return new Reply(200, new JSONObject().put("appid", appid).put("company", org.company));
		}
		if (org == null) {
			return error(404, "unknown appid");
		}
		String username = form.get("username");
		switch (path) {
			case "/delete_appid":
				organisations.remove(appid);
				return new Reply(200, new JSONObject().put("appid", appid));
			case "/storeface":
				org.faces.put(username, form.get("img"));
				org.trained = false;
				return new Reply(200, new JSONObject().put("username", username));
			case "/detect":
				JSONArray usernames = new JSONArray();
				for (Map.Entry<String, String> face : org.faces.entrySet()) {
					if (org.trained && face.getValue().equals(form.get("img"))) {
						usernames.put(face.getKey());
					}
				}
				return new Reply(200, new JSONObject().put("usernames", usernames));
			case "/delete":
				if (org.faces.remove(username) == null) {
					return error(404, "no face of " + username);
				}
				return new Reply(200, new JSONObject().put("username", username));
			case "/train":
				org.trained = true;
				return new Reply(200, new JSONObject().put("trained", true));
			case "/train_flag":
				return new Reply(200, new JSONObject().put("trained", org.trained));
			default:
				return error(404, "no such path");
		}
	}
}
