/*
 * Holds one rider and converts him to and from JSON. parseJSON reads the server's profile shape,
 * where most fields are nested under "und", and toJSONObject writes the same shape back, so a
 * saved user parses back into the same values. parsAroundJSON and toAroundJSON use the flatter
 * shape of the nearby list, where "distance" is the riding distance. riderGroups and the bound
 * accounts are replaced on every full parse.
 */
package com.welvedex.ac.model;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A rider as the server describes him. parseJSON reads the keys toJSONObject writes, so a user
 * survives the round trip through the preferences and between screens.
 */
public class User {
	/**
	 * A bound third-party account; null while not bound.
	 */
	public static class CsnaInfo {
		/**
		 * Server ids are kept as strings.
		 */
		public String csna_uid;
		public String nickname;
	}

	public String uid;
	public String nickname;
	public String avatar;
	/** "男" or "女", or null while unset. */
	public String gender;
	public int age;
	public String city;
	public String signature;
	public boolean hide;
	/**
	 * Bike ids mapped to image URLs; null until parsed or until addBike creates it.
	 */
	public JSONObject bike;
	/** Metres. */
	public double riding_distance;
	public int riding_times;
	/** Seconds. */
	public long riding_totaltime;
	/** Metres per second. */
	public double riding_speed;
	/** Metres from the viewer. */
	public double distance;
	public double latitude;
	public double longitude;
	/**
	 * Final so holders of the list keep seeing the same object; every parse and reset clears it in
	 * place.
	 */
	public final LinkedList<WelveDex> riderGroups = new LinkedList<WelveDex>();
	public CsnaInfo qqInfo;
	public CsnaInfo weiboInfo;

	public void parseJSON(JSONObject json) {
		if (json == null) {
			return;
		}
		uid = json.optString("uid");
		nickname = undValue(json, "field_nickname");
		avatar = json.optString("avatar");
		// Here "und" is read as a plain string, not as the list undValue expects.
		String code = json.optJSONObject("field_gender") == null ? ""
				: json.optJSONObject("field_gender").optString("und");
		// Example: "1" or "男" gives "男", "2" or "女" gives "女", and anything else, an empty code
		// included, gives null.
		gender = "1".equals(code) || "男".equals(code) ? "男"
				: "2".equals(code) || "女".equals(code) ? "女" : null;
		// A missing field gives 0, and so does a value that is not a number.
		age = json.optJSONObject("field_age") == null ? 0 : parseInt(undValue(json, "field_age"));
		city = undValue(json, "field_city");
		signature = undValue(json, "field_signature");
		// Only "1" hides the rider; a missing field means shown.
		hide = "1".equals(undValue(json, "field_hidde_self"));
		bike = json.optJSONObject("bike");
		riding_distance = json.optDouble("riding_distance", 0);
		riding_times = json.optInt("riding_times");
		riding_totaltime = json.optLong("riding_totaltime");
		riding_speed = json.optDouble("riding_speed", 0);
		distance = json.optDouble("away_from", 0);
		latitude = json.optDouble("latitude", 0);
		longitude = json.optDouble("longitude", 0);
		// Cleared first, so a profile without "groups" leaves the rider in no group.
		riderGroups.clear();
		JSONArray groups = json.optJSONArray("groups");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			WelveDex group = new WelveDex();
			group.parseJSONObject(groups.optJSONObject(i));
			riderGroups.add(group);
		}
		JSONObject csna = json.optJSONObject("csna");
		// A missing csna object leaves both accounts null.
		qqInfo = parseCsna(csna, "qq");
		weiboInfo = parseCsna(csna, "weibo");
	}

	public JSONObject toJSONObject() {
		JSONObject result = new JSONObject();
		try {
			result.put("uid", uid);
			putUndValue(result, "field_nickname", nickname);
			result.put("avatar", avatar);
			if (gender != null) {
				// Written back as the code "1" or "2", which parseJSON maps to the same gender; a
				// null gender writes no field.
				result.put("field_gender", new JSONObject().put("und", "男".equals(gender) ? "1" : "2"));
			}
			// Age is always written, so 0 goes out as "0" and parses back as 0.
			putUndValue(result, "field_age", String.valueOf(age));
			putUndValue(result, "field_city", city);
			putUndValue(result, "field_signature", signature);
			putUndValue(result, "field_hidde_self", hide ? "1" : "0");
			result.put("bike", bike);
			result.put("riding_distance", riding_distance);
			result.put("riding_times", riding_times);
			result.put("riding_totaltime", riding_totaltime);
			result.put("riding_speed", riding_speed);
			result.put("away_from", distance);
			result.put("latitude", latitude);
			result.put("longitude", longitude);
			JSONArray groups = new JSONArray();
			for (WelveDex group : riderGroups) {
				groups.put(group.toJSONObject());
			}
			result.put("groups", groups);
			JSONObject csna = new JSONObject();
			putCsna(csna, "qq", qqInfo);
			putCsna(csna, "weibo", weiboInfo);
			// Always present, and empty when nothing is bound, which parses back to two null
			// accounts.
			result.put("csna", csna);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads an item of the nearby riders' list, the shape toAroundJSON writes.
	 */
	public void parsAroundJSON(JSONObject json) {
		uid = json.optString("uid");
		nickname = json.optString("nickname");
		avatar = json.optString("avatar");
		distance = json.optDouble("away_from", 0);
		// In this shape "distance" is the riding distance and "away_from" the distance from the
		// viewer.
		riding_distance = json.optDouble("distance", 0);
		latitude = json.optDouble("latitude", 0);
		longitude = json.optDouble("longitude", 0);
	}

	public JSONObject toAroundJSON() {
		JSONObject result = new JSONObject();
		try {
			result.put("uid", uid);
			result.put("nickname", nickname);
			result.put("avatar", avatar);
			result.put("away_from", distance);
			result.put("distance", riding_distance);
			result.put("latitude", latitude);
			result.put("longitude", longitude);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void addBike(String id, String url) {
		if (bike == null) {
			bike = new JSONObject();
		}
		try {
			// A bike with an id already held replaces its URL.
			bike.put(id, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The rider's group, or null when he is in none.
	 */
	public WelveDex getWelveDex() {
		// Only the first group counts; the groups after it are ignored here.
		return riderGroups.isEmpty() ? null : riderGroups.getFirst();
	}

	/**
	 * Strings are reset to "", gender and the accounts to null, and the numbers to 0.
	 */
	public void reset() {
		uid = "";
		nickname = "";
		avatar = "";
		gender = null;
		age = 0;
		city = "";
		signature = "";
		hide = false;
		bike = null;
		riding_distance = 0;
		riding_times = 0;
		riding_totaltime = 0;
		riding_speed = 0;
		distance = 0;
		latitude = 0;
		longitude = 0;
		riderGroups.clear();
		qqInfo = null;
		weiboInfo = null;
	}

	/**
	 * The server nests a field's value as {"und": [{"value": ...}]}.
	 */
	private static String undValue(JSONObject json, String field) {
		// Example: {"field_city": {"und": [{"value": "X"}]}} gives "X"; a missing level at any
		// depth gives "".
		JSONObject object = json.optJSONObject(field);
		JSONArray und = object == null ? null : object.optJSONArray("und");
		JSONObject first = und == null ? null : und.optJSONObject(0);
		return first == null ? "" : first.optString("value");
	}

	private static void putUndValue(JSONObject json, String field, String value) throws Exception {
		// A null value writes no field, which undValue later reads as "".
		if (value != null) {
			JSONObject first = new JSONObject().put("value", value);
			json.put(field, new JSONObject().put("und", new JSONArray().put(first)));
		}
	}

	private static int parseInt(String value) {
		try {
			// An empty or non-numeric string gives 0.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static CsnaInfo parseCsna(JSONObject csna, String type) {
		// Missing keys inside the account become empty strings.
		JSONObject json = csna == null ? null : csna.optJSONObject(type);
		if (json == null) {
			return null;
		}
		CsnaInfo info = new CsnaInfo();
		info.csna_uid = json.optString("csna_uid");
		info.nickname = json.optString("nickname");
		return info;
	}

	private static void putCsna(JSONObject csna, String type, CsnaInfo info) throws Exception {
		// An account that isn't bound writes no key, so parseCsna returns null for it.
		if (info != null) {
			csna.put(type, new JSONObject().put("csna_uid", info.csna_uid).put("nickname", info.nickname));
		}
	}
}
