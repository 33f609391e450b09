package com.adsmogo.controller.count;

import android.content.Context;

import com.adsmogo.util.GetUserInfo;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One round's count: the nid|type pairs requested, and what the count server needs beside them.
 */
public class AdsCount implements Cloneable {
	private LinkedHashMap<String, String> nidAndType = new LinkedHashMap<String, String>();
	/** 1 when the round ended with no ad. */
	private int bk;
	private String aid;
	private String cn;
	private int adtype;
	private String lc;
	private String uuid = "";

	/**
	 * @param context may be null when the activity is gone
	 */
	public AdsCount(Context context) {
		if (context != null) {
			uuid = GetUserInfo.getDeviceID(context);
		}
	}

	public LinkedHashMap<String, String> getNidAndType() {
		return nidAndType;
	}

	public void setBk(int bk) {
		this.bk = bk;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setAdtype(int adtype) {
		this.adtype = adtype;
	}

	public void setLc(String lc) {
		this.lc = lc;
	}

	/**
	 * @return the count as the count server takes it
	 */
	String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("aid", aid);
			json.put("cn", cn);
			json.put("adtype", adtype);
			json.put("bk", bk);
			json.put("lc", lc == null ? "" : lc);
			json.put("uuid", uuid);
			json.put("nt", new JSONArray(nidAndType.keySet()));
		} catch (JSONException e) {
			// keys are never null
		}
		return json.toString();
	}

	@Override
	public AdsCount clone() {
		try {
			AdsCount copy = (AdsCount) super.clone();
			copy.nidAndType = new LinkedHashMap<String, String>(nidAndType);
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
