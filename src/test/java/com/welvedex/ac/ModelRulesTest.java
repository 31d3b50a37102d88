/*
 * Checks the Me model's rules on the shared singleton, logging out first in each test so earlier
 * state does not leak. It covers how the status follows uid, session id, session name, nickname
 * and the new flag, and whether a full profile survives saveToLocal and loadFromLocal.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.User;
import com.welvedex.ac.model.WelveDex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
	@Test
	public void statusFollowsSessionNewFlagAndNickname() {
		Me me = Me.getInstance();
		me.logout(RuntimeEnvironment.getApplication());
		assertEquals(Me.Status.Logout, me.getStatus());
		me.userInfo.uid = "3";
		me.sessid = "id";
		// uid and session id alone still mean Logout; the session name is needed as well, and
		// without a nickname the status is Incomplete.
		assertEquals(Me.Status.Logout, me.getStatus());
		me.session_name = "SESS";
		assertEquals(Me.Status.Incomplete, me.getStatus());
		me.userInfo.nickname = "Ann";
		assertEquals(Me.Status.Login, me.getStatus());
		// Setting the new flag turns a complete profile back to Incomplete.
		me.isNew = true;
		assertEquals(Me.Status.Incomplete, me.getStatus());
	}

	@Test
	public void meSurvivesSaveAndLoad() {
		Me me = Me.getInstance();
		me.logout(RuntimeEnvironment.getApplication());
		User user = me.userInfo;
		user.uid = "9";
		user.nickname = "Bo";
		user.gender = "女";
		user.age = 31;
		user.city = "Hangzhou";
		user.hide = true;
		user.addBike("b1", "http://service.example/files/b1.jpg");
		WelveDex group = new WelveDex();
		group.gid = "4";
		group.uid = "9";
		group.members.add("9");
		user.riderGroups.add(group);
		user.weiboInfo = new User.CsnaInfo();
		user.weiboInfo.nickname = "bo_wb";
		me.sessid = "id";
		me.session_name = "SESS";
		me.saveToLocal();

		// Resetting the user and clearing the session id means every later value must come from
		// the saved copy. qqInfo was never set and stays null, and the restored session gives
		// Login.
		user.reset();
		me.sessid = null;
		me.loadFromLocal();
		assertEquals("Bo", user.nickname);
		assertEquals("女", user.gender);
		assertEquals(31, user.age);
		assertEquals("Hangzhou", user.city);
		assertTrue(user.hide);
		assertEquals("http://service.example/files/b1.jpg", user.bike.optString("b1"));
		assertEquals("4", user.getWelveDex().gid);
		assertEquals("bo_wb", user.weiboInfo.nickname);
		assertNull(user.qqInfo);
		assertEquals(Me.Status.Login, me.getStatus());
		assertFalse(me.isNew);
	}
}
