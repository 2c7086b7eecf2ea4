/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only what the library calls. */
package com.iflytek.cloud;

public class Setting {
	public enum LOG_LEVEL { none }

	private static LOG_LEVEL logLevel;

	public static void setLogLevel(LOG_LEVEL level) {
		logLevel = level;
	}
}
