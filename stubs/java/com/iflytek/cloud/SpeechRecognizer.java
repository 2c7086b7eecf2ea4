/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only what the library calls. */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Dictation; the microphone is hear(), called by whoever runs it. */
public class SpeechRecognizer extends SpeechComponent {
	private static final int ERROR_EMPTY_LEXICON = 1;
	private static final int ERROR_NO_SPEECH = 2;
	private static SpeechRecognizer lastCreated;

	private final Map<String, String> lexicons = new HashMap<String, String>();
	private RecognizerListener listener;

	private SpeechRecognizer(InitListener initListener) {
		super(initListener);
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		if (SpeechUtility.getUtility() == null) {
			return null;
		}
		lastCreated = new SpeechRecognizer(initListener);
		return lastCreated;
	}

	/** The last recognizer created. */
	public static SpeechRecognizer getRecognizer() {
		return lastCreated;
	}

	/**
	 * Only stores the listener; unlike the SDK, which starts recording, results come only from
	 * hear().
	 */
	public int startListening(RecognizerListener l) {
		listener = l;
		return ErrorCode.SUCCESS;
	}

	public boolean isListening() {
		return listener != null;
	}

	public void stopListening() {
		listener = null;
	}

	public void cancel() {
		listener = null;
	}

	public int updateLexicon(String name, String contents, LexiconListener l) {
		if (contents == null || contents.isEmpty()) {
			return ERROR_EMPTY_LEXICON;
		}
		lexicons.put(name, contents);
		l.onLexiconUpdated(name, null);
		return ErrorCode.SUCCESS;
	}

	public String getLexicon(String name) {
		return lexicons.get(name);
	}

	/**
	 * Speaks the parts into the microphone: while listening, each part is a dictation result,
	 * and the session ends after them; no parts is silence, an error.
	 */
	public void hear(String... parts) {
		RecognizerListener l = listener;
		if (l == null) {
			return;
		}
		if (parts.length == 0) {
			listener = null;
			l.onError(new SpeechError(ERROR_NO_SPEECH, "no speech heard"));
			return;
		}
		l.onBeginOfSpeech();
		for (int i = 0; i < parts.length; i++) {
			boolean last = i == parts.length - 1;
			String json = "{\"sn\":" + (i + 1) + ",\"ls\":" + last + ",\"ws\":[{\"cw\":[{\"w\":"
					+ JSONObject.quote(parts[i]) + "}]}]}";
			l.onVolumeChanged(Math.min(parts[i].length(), 30), parts[i].getBytes());
			l.onResult(new RecognizerResult(json), last);
		}
		listener = null;
		l.onEndOfSpeech();
	}
}
