/*
 * Gender kept by AdsMogoTargeting, where UNKNOWN is the default.
 */
package com.adsmogo.util;

public enum Gender {
	UNKNOWN, MALE, FEMALE
}
