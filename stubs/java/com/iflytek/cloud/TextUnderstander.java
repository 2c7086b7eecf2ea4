/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only what the library calls. */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Semantic understanding from a table that whoever runs it fills with answer(). */
public class TextUnderstander extends SpeechComponent {
	private static final Map<String, String> answers = new HashMap<String, String>();

	private boolean understanding;

	private TextUnderstander(InitListener initListener) {
		super(initListener);
	}

	public static TextUnderstander createTextUnderstander(Context context, InitListener initListener) {
		return SpeechUtility.getUtility() == null ? null : new TextUnderstander(initListener);
	}

	public static synchronized void answer(String question, String answer) {
		answers.put(question, answer);
	}

	/** rc 0 with the answer when the table holds the text, else rc 4. */
	public int understandText(String text, TextUnderstanderListener l) {
		understanding = true;
		String answer;
		synchronized (TextUnderstander.class) {
			answer = answers.get(text);
		}
		String json = "{\"rc\":" + (answer == null ? 4 : 0) + ",\"text\":" + JSONObject.quote(text)
				+ (answer == null ? "" : ",\"answer\":{\"text\":" + JSONObject.quote(answer) + "}") + "}";
		l.onResult(new UnderstanderResult(json));
		understanding = false;
		return ErrorCode.SUCCESS;
	}

	public boolean isUnderstanding() {
		return understanding;
	}

	public void cancel() {
		understanding = false;
	}
}
