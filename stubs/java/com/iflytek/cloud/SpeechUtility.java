/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only what the library calls. */
package com.iflytek.cloud;

import android.content.Context;

/** Must be created before the recognizer, synthesizer and understander can be. */
public class SpeechUtility {
	private static SpeechUtility utility;

	/**
	 * Ignores params, unlike the SDK, which reads the appid from them.
	 */
	public static SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility();
		return utility;
	}

	public static SpeechUtility getUtility() {
		return utility;
	}

	/** No local speech service on this machine. */
	public boolean checkServiceInstalled() {
		return false;
	}
}
