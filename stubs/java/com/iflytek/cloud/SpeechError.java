/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only what the library calls. */
package com.iflytek.cloud;

public class SpeechError {
	private final int code;
	private final String description;

	public SpeechError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorDescription() {
		return description;
	}

	@Override
	public String toString() {
		return code + ": " + description;
	}
}
