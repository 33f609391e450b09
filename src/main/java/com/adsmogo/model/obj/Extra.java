package com.adsmogo.model.obj;

/**
 * The config's settings beside its rations.
 */
public class Extra {
	/** Seconds between two ads. */
	public int cycleTime = 30;
	/** Show animation: 0-7, or 8 for a random one. */
	public int transition;
	/** 1 shows the close button beside a banner. */
	public int closeAdOn;
	/** 1 requests the next ad at once when rotation resumes. */
	public int improveClick;
	public int bgRed;
	public int bgGreen;
	public int bgBlue;
	public int fgRed = 255;
	public int fgGreen = 255;
	public int fgBlue = 255;
}
