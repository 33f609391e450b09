/* Stand-in for the InMobi SDK's request: holds the test mode it is given. Not the real SDK; only what
   InmobiSdkAdapter calls. */
package com.inmobi.androidsdk;

public class IMAdRequest {
	/* The one failure the stand-in reports: a request with no app id. */
	public enum ErrorCode { INVALID_REQUEST }

	boolean testMode;

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}
}
