/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only what the library calls. */
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
}
