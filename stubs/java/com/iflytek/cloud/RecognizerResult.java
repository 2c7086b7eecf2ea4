/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only what the library calls. */
package com.iflytek.cloud;

/** A dictation result: its JSON text. */
public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
