/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only what the library calls. */
package com.iflytek.cloud;

public interface LexiconListener {
	void onLexiconUpdated(String lexiconId, SpeechError error);
}
