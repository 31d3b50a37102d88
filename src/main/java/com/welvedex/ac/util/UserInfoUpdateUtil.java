/*
 * Maps each editable profile field to its form key for the update request. After the server
 * answers, the echoed value is copied into the shared Me user, which is then saved locally.
 */
package com.welvedex.ac.util;

import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form keys of the profile fields the user centre edits, and the reading of the server's echo
 * of one field back into Me.
 */
public class UserInfoUpdateUtil {
	public enum UploadType {
		Introduct("field_signature"), Gender("field_gender"), Age("field_age"), City("field_city");

		private final String mField;

		UploadType(String field) {
			mField = field;
		}
	}

	public static String getPostKey(UploadType type) {
		// Gender is posted as a single value, as field_gender[und]. The other fields are posted as
		// the first value of a list, as in field_age[und][0][value].
		return type == UploadType.Gender ? type.mField + "[und]" : type.mField + "[und][0][value]";
	}

	/**
	 * Throws when the echo lacks the field, so the caller leaves the screen as it was.
	 */
	public static void parseMeValueAndUpdateLocal(JSONObject data, UploadType type) throws JSONException {
		User user = Me.getInstance().userInfo;
		JSONObject field = data.getJSONObject(type.mField);
		if (type == UploadType.Gender) {
			// Only the string "1" gives the first label; any other value gives the second.
			user.gender = "1".equals(field.getString("und")) ? "男" : "女";
		} else {
			String value = field.getJSONArray("und").getJSONObject(0).getString("value");
			if (type == UploadType.Age) {
				user.age = Integer.parseInt(value);
			} else if (type == UploadType.City) {
				user.city = value;
			} else {
				user.signature = value;
			}
		}
		Me.getInstance().saveToLocal();
	}
}
