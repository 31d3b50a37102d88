/*
 * Parsing an Age echo that lacks the age field throws JSONException and leaves the age held in Me
 * at 41, so the failed parse does not overwrite the local value.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welvedex.ac.model.Me;
import com.welvedex.ac.util.UserInfoUpdateUtil;
import com.welvedex.ac.util.UserInfoUpdateUtil.UploadType;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class UserCenterRulesTest extends AppTestBase {

	@Test
	public void anEchoWithoutTheProfileFieldLeavesMeAsItWas() throws Exception {
		Me.getInstance().userInfo.uid = "3";
		Me.getInstance().userInfo.age = 41;
		try {
			UserInfoUpdateUtil.parseMeValueAndUpdateLocal(new JSONObject("{\"field_city\":{\"und\":[{\"value\":\"Wuxi\"}]}}"), UploadType.Age);
			fail();
		} catch (JSONException expected) {
			assertEquals(41, Me.getInstance().userInfo.age);
		}
	}
}
