/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only what the library calls. */
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** What the recognizer, synthesizer and understander share: parameters and the init callback. */
abstract class SpeechComponent {
	private final Map<String, String> params = new HashMap<String, String>();

	/** onInit is posted to the main looper, never called at once. */
	SpeechComponent(final InitListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Always SUCCESS here; the SDK reports its real init result.
					listener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
	}

	/** Key "params" with null clears all. */
	public void setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
	}

	public String getParameter(String key) {
		return params.get(key);
	}

	public void destroy() {
		params.clear();
	}
}
