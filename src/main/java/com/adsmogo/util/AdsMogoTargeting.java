/*
 * Static store of user facts that the app sets for the ad networks: gender, birth date and
 * keywords, shared by every caller in the process.
 */
package com.adsmogo.util;

import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the app tells the ad networks about its user.
 */
public final class AdsMogoTargeting {
	private static Gender gender = Gender.UNKNOWN;
	private static GregorianCalendar birthDate;
	private static Set<String> keywordSet;

	private AdsMogoTargeting() {
	}

	public static Gender getGender() {
		return gender;
	}

	public static void setGender(Gender gender) {
		// Null becomes UNKNOWN, so getGender never returns null.
		AdsMogoTargeting.gender = gender == null ? Gender.UNKNOWN : gender;
	}

	public static GregorianCalendar getBirthDate() {
		return birthDate;
	}

	public static void setBirthDate(GregorianCalendar birthDate) {
		AdsMogoTargeting.birthDate = birthDate;
	}

	/**
	 * Returns null until the first addKeyword. The set keeps insertion order and ignores
	 * duplicates.
	 */
	public static Set<String> getKeywordSet() {
		return keywordSet;
	}

	public static void addKeyword(String keyword) {
		if (keywordSet == null) {
			keywordSet = new LinkedHashSet<String>();
		}
		keywordSet.add(keyword);
	}
}
