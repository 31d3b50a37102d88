/*
 * Keeps the signed-in account as one instance, built at class load from stored preferences, then
 * updated from a login JSON reply, written back with saveToLocal and cleared by logout. getStatus
 * derives the login state from the user id, the session fields, the nickname and the new flag, so
 * callers must parse or load before asking. Logout also drops a finished unsaved trip and deletes
 * the stored trip records.
 */
package com.welvedex.ac.model;

import android.content.Context;
import android.text.TextUtils;

import com.welvedex.ac.db.WelveDexProvider;

import me.valvanix.framework.util.PreferenceWrapper;

import org.json.JSONObject;

public class Me {
	public enum Status {
		Logout, Login, Incomplete
	}

	public boolean isNew;
	public final User userInfo = new User();
	public String token;
	public String sessid;
	public String session_name;

	private static final Me mInstance = new Me();

	public boolean isNicknameUser() {
		// An empty uid and the placeholder "0" written by createNicknameUser both count as a
		// nickname user.
		return TextUtils.isEmpty(userInfo.uid) || "0".equals(userInfo.uid);
	}

	private Me() {
		loadFromLocal();
	}

	public Status getStatus() {
		// The checks run in order: a missing uid or missing session data wins over everything
		// else, so a new account with no session still reports Logout.
		if (TextUtils.isEmpty(userInfo.uid) || TextUtils.isEmpty(sessid)
				|| TextUtils.isEmpty(session_name)) {
			return Status.Logout;
		} else if (isNew || TextUtils.isEmpty(userInfo.nickname)) {
			return Status.Incomplete;
		} else {
			return Status.Login;
		}
	}

	public static final Me getInstance() {
		return mInstance;
	}

	public void parseForJSONObject(JSONObject json) {
		JSONObject user = json.optJSONObject("user");
		userInfo.parseJSON(user);
		sessid = json.optString("sessid");
		session_name = json.optString("session_name");
		token = json.optString("token");
		isNew = "1".equals(json.optString("is_new"));
	}

	public void saveToLocal() {
		JSONObject userInfoJSON = userInfo.toJSONObject();
		String userInfoJSONString = userInfoJSON.toString();
		PreferenceWrapper.put("me_user_info", userInfoJSONString);
		PreferenceWrapper.put("me_sessid", sessid);
		PreferenceWrapper.put("me_session_name", session_name);
		PreferenceWrapper.put("me_token", token);
		PreferenceWrapper.put("me_is_new", isNew);
		PreferenceWrapper.commit();
	}

	public void loadFromLocal() {
		String userInfoJSONString = PreferenceWrapper.get("me_user_info", null);
		try {
			// Any exception while rebuilding the user is swallowed, so userInfo keeps its earlier
			// fields while the session values below still load.
			JSONObject userInfoJSON = new JSONObject(userInfoJSONString);
			userInfo.parseJSON(userInfoJSON);
		} catch (Exception e) {
		}
		sessid = PreferenceWrapper.get("me_sessid", null);
		session_name = PreferenceWrapper.get("me_session_name", null);
		token = PreferenceWrapper.get("me_token", null);
		isNew = PreferenceWrapper.get("me_is_new", false);
	}

	public void createNicknameUser() {
		userInfo.uid = "0";
	}

	public void logout(Context context) {
		TripRecordList.getInstance().cancelSaveCurrentTripRecord(context);
		userInfo.reset();
		PreferenceWrapper.remove("me_user_info");
		PreferenceWrapper.remove("me_sessid");
		PreferenceWrapper.remove("me_session_name");
		PreferenceWrapper.remove("me_token");
		PreferenceWrapper.remove("me_is_new");
		PreferenceWrapper.commit();

		sessid = null;
		session_name = null;
		token = null;
		isNew = false;
		// Passing no selection asks the provider to remove all trip record rows.
		context.getContentResolver().delete(
				WelveDexProvider.TRIP_RECORD_CONTENT_URI, null, null);
	}
}
