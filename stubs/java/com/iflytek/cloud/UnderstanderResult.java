/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only what the library calls. */
package com.iflytek.cloud;

/** A semantic result: its JSON text. */
public class UnderstanderResult {
	private final String json;

	public UnderstanderResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
