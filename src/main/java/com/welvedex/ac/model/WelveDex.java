/*
 * Represents a group that is parsed from a JSON object and turned back into one by toJSONObject.
 */
package com.welvedex.ac.model;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelveDex {
	public LinkedList<String> members = new LinkedList<String>();

	public String gid;
	public String uid;
	public String name;
	public String description;
	public String logo;
	public long created;
	public double distance;
	public String geohash;
	public double latitude;
	public double longitude;
	public double awayfrom;
	public int limit;

	public void parseJSONObject(JSONObject json) {
		gid = json.optString("gid");
		uid = json.optString("uid");
		name = json.optString("name");
		description = json.optString("description");
		logo = json.optString("logo");
		// Scaled by 1000, so 1500 becomes 1500000; toJSONObject divides by 1000 again, so a round
		// trip keeps the value.
		created = json.optLong("created") * 1000;
		distance = json.optDouble("distance", 0);
		latitude = json.optDouble("latitude", 0);
		longitude = json.optDouble("longitude", 0);
		awayfrom = json.optDouble("away_from", 0);
		JSONArray ids = json.optJSONArray("members");
		// Cleared first so that a repeated parse does not keep old ids; a missing array leaves the
		// list empty.
		members.clear();
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) {
				members.add(ids.optString(i));
			}
		}
		limit = json.optInt("limit");
		geohash = json.optString("geohash");
	}

	public JSONObject toJSONObject() {
		JSONObject result = new JSONObject();
		try {
			result.put("gid", gid);
			result.put("uid", uid);
			result.put("name", name);
			result.put("description", description);
			result.put("logo", logo);
			result.put("created", created / 1000);

			result.put("distance", distance);
			result.put("latitude", latitude);
			result.put("longitude", longitude);
			JSONArray ids = new JSONArray();
			for (String id : members) {
				ids.put(id);
			}
			result.put("members", ids);
			result.put("limit", limit);
			result.put("geohash", geohash);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
