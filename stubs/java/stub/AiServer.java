/*
 * Stand-in for the maker's AI server (HttpUtil's baseUrl, ai-api.example:7778), on 127.0.0.1:7778.
 * Whoever runs it gives it its knowledge with answer(); it keeps each upload for them to read.
 */
package stub;

import com.lansalix.processor.ReemanError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AiServer extends FormServer {
	private final Map<String, Map<String, String>> zones = new HashMap<>();
	private final List<Map<String, String>> uploads = new ArrayList<>();

	public AiServer() throws IOException {
		super(7778);
	}

	public synchronized void answer(String zone, String question, String answer) {
		zones.computeIfAbsent(zone, z -> new LinkedHashMap<>()).put(question, answer);
	}

	public synchronized List<Map<String, String>> uploads() {
		return new ArrayList<>(uploads);
	}

	/**
	 * /answer (zone, question, appid): Code 10000 with the answer when one question of the zone
	 * matches (the same text after trimming, or one holding the other), 10001 with the matching
	 * questions when several do, 10002 when none; /upload (a question-answer pair) is kept.
	 */
	@Override
	Reply handle(String path, Map<String, String> form) throws JSONException {
		if ("/upload".equals(path)) {
			uploads.add(form);
			return new Reply(200, new JSONObject());
		}
		if (!"/answer".equals(path)) {
			return error(404, "no such path");
		}
		String text = form.getOrDefault("question", "").trim();
		Map<String, String> known = zones.getOrDefault(form.get("zone"), new HashMap<>());
		List<String> matches = new ArrayList<>();
		for (String question : known.keySet()) {
			String q = question.trim();
			if (q.equals(text) || q.contains(text) || text.contains(q)) {
				matches.add(question);
			}
		}
		JSONObject reply = new JSONObject();
		if (matches.size() == 1) {
			reply.put("Code", ReemanError.ERROR_ONE_ANSWER).put("Data", known.get(matches.get(0)));
		} else if (matches.size() > 1) {
			reply.put("Code", ReemanError.ERROR_MUL_ANSWER).put("Data", new JSONArray(matches));
		} else {
			reply.put("Code", ReemanError.ERROR_NO_ANSWER).put("Data", "");
		}
		return new Reply(200, reply);
	}
}
