/* Stand-in for the Google ads SDK's request: holds the targeting it is given. Not the real SDK; only what GoogleAdMobAdsAdapter calls. */
package com.google.ads;

import java.util.Set;

public class AdRequest {
	public enum Gender { MALE, FEMALE }

	/* The one failure the stand-in reports: a request with no ad unit key. */
	public enum ErrorCode { INVALID_REQUEST }

	Gender gender;
	Set<String> keywords;

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setKeywords(Set<String> keywords) {
		this.keywords = keywords;
	}
}
