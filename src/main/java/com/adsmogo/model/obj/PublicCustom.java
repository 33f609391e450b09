package com.adsmogo.model.obj;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * One custom ad as the custom-ad server answers it.
 */
public class PublicCustom {
	/** 1 image banner, 2 icon with text, 6 html, 7 gif. */
	public int type;
	public String cid;
	public String imageLink;
	public String iconLink;
	public String appName;
	public String link;
	public String appDes;
	public String adText;
	/** 1 web page, 2 download, 4 video, 5 audio, else a plain link. */
	public int linkType;
	/** 2 downloads at once, else the info dialog first. */
	public int launchType;
	public List<String> imageUrlList;
	/** 1 reports the install. */
	public int al;
	/** The package name of the advertised app. */
	public String pn;
	public Drawable image;
	public Drawable appIcon;
}
