package com.adsmogo.util;

/**
 * Told by JumpChecker to go on.
 */
public interface JumpListener {
	void jump();
}
