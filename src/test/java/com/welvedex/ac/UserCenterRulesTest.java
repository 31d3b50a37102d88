package com.welvedex.ac;

import static com.welvedex.ac.UserCenterTest.saveTrip;
import static com.welvedex.ac.UserCenterTest.startUserCenter;
import static com.welvedex.ac.UserCenterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.User;
import com.welvedex.ac.util.UserInfoUpdateUtil;
import com.welvedex.ac.util.UserInfoUpdateUtil.UploadType;

import me.valvanix.framework.util.PreferenceWrapper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class UserCenterRulesTest extends AppTestBase {

	@Test
	public void profileFieldsUseTheRegistrationKeysAndTheirEchoIsSavedIntoMe() throws Exception {
		assertEquals("field_gender[und]", UserInfoUpdateUtil.getPostKey(UploadType.Gender));
		assertEquals("field_age[und][0][value]", UserInfoUpdateUtil.getPostKey(UploadType.Age));
		assertEquals("field_city[und][0][value]", UserInfoUpdateUtil.getPostKey(UploadType.City));
		assertEquals("field_signature[und][0][value]", UserInfoUpdateUtil.getPostKey(UploadType.Introduct));

		Me.getInstance().userInfo.uid = "3";
		UserInfoUpdateUtil.parseMeValueAndUpdateLocal(new JSONObject("{\"field_gender\":{\"und\":\"2\"}}"), UploadType.Gender);
		UserInfoUpdateUtil.parseMeValueAndUpdateLocal(new JSONObject("{\"field_age\":{\"und\":[{\"value\":\"41\"}]}}"), UploadType.Age);
		UserInfoUpdateUtil.parseMeValueAndUpdateLocal(new JSONObject("{\"field_city\":{\"und\":[{\"value\":\"Wuxi\"}]}}"), UploadType.City);
		UserInfoUpdateUtil.parseMeValueAndUpdateLocal(new JSONObject("{\"field_signature\":{\"und\":[{\"value\":\"Gravel\"}]}}"), UploadType.Introduct);
		User saved = new User();
		saved.parseJSON(new JSONObject(PreferenceWrapper.get("me_user_info", "{}")));
		assertEquals("女", saved.gender);
		assertEquals(41, saved.age);
		assertEquals("Wuxi", saved.city);
		assertEquals("Gravel", saved.signature);
		UserInfoUpdateUtil.parseMeValueAndUpdateLocal(new JSONObject("{\"field_gender\":{\"und\":\"1\"}}"), UploadType.Gender);
		assertEquals("男", Me.getInstance().userInfo.gender);

		// an echo without the field leaves Me as it was
		try {
			UserInfoUpdateUtil.parseMeValueAndUpdateLocal(new JSONObject("{\"field_city\":{\"und\":[{\"value\":\"Wuxi\"}]}}"), UploadType.Age);
			fail();
		} catch (JSONException expected) {
			assertEquals(41, Me.getInstance().userInfo.age);
		}
	}

	@Test
	public void localStatisticsStartAtZeroAndARideWithoutTimeGivesNoSpeed() {
		Me.getInstance().createNicknameUser();
		UserCenterActivity empty = startUserCenter("0", null);
		assertEquals("0", text(empty, R.id.tv_trip_count_value));
		assertEquals("0.00", text(empty, R.id.tv_total_mileage_value));
		assertEquals("0.0", text(empty, R.id.tv_trip_total_time_value));
		assertEquals("0.0", text(empty, R.id.tv_avg_speed_value));

		saveTrip("0", 2000, 0);
		UserCenterActivity still = startUserCenter("0", null);
		assertEquals("1", text(still, R.id.tv_trip_count_value));
		assertEquals("2.00", text(still, R.id.tv_total_mileage_value));
		assertEquals("0.0", text(still, R.id.tv_avg_speed_value));
	}
}
