/*
 * Checks two rules of the conversations list. The first is how getDisplayTime picks the format of
 * a message time: hours and minutes for today, month and day for this year, and the full date for
 * earlier years. The second is that, on resume, a group conversation for a group the rider no
 * longer belongs to is removed from both the list and the IM client.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welvedex.ac.model.Me;

import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ChatRulesTest extends ChatTestBase {
	@Test
	public void displayTimeIsHourForTodayDayForThisYearAndFullDateBefore() {
		// getDisplayTime is called on an activity that was never started, so this format check
		// needs no running screen.
		ConversationsActivity list = new ConversationsActivity();
		long now = System.currentTimeMillis();
		// Same-day and same-year are judged in the phone's time zone.
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(now);
		// On 1 January the chosen day is 31 December of the same year, which is still this year
		// but not today; on any other day it is 1 January.
		boolean firstDay = day.get(Calendar.DAY_OF_YEAR) == 1;
		day.set(day.get(Calendar.YEAR), firstDay ? Calendar.DECEMBER : Calendar.JANUARY, firstDay ? 31 : 1, 12, 0);
		long thisYear = day.getTimeInMillis();
		// 400 days is 34,560,000,000 ms, too large for int arithmetic, hence the 400L; and since a
		// year has at most 366 days, the date always falls in an earlier year.
		long lastYear = now - 400L * 24 * 3600 * 1000;

		assertEquals(new SimpleDateFormat("HH:mm").format(now), list.getDisplayTime(now));
		assertEquals(new SimpleDateFormat("MM-dd").format(thisYear), list.getDisplayTime(thisYear));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(lastYear), list.getDisplayTime(lastYear));
	}

	@Test
	public void groupConversationsOfAGroupTheRiderIsNotInAreDropped() throws Exception {
		Rider ann = rider("Ann"), bob = rider("Bob");
		String gid = bob.createGroup("Dune Runners");
		ann.call("POST", "/my_service/group/" + gid + "/apply");
		bob.call("POST", "/my_service/group/agree?gid=" + gid + "&uid=" + ann.uid);
		bob.say("GROUP", gid, "sand today");
		startAs(ann);
		ActivityController<ConversationsActivity> c = run(new Intent(), ConversationsActivity.class);
		// Two rows appear: Bob's group message and one more row that stays after the group is
		// dropped.
		waitUntil(() -> rows(c.get()).getCount() == 2);

		// As after the profile sync that follows the group's end: Ann is in no group.
		Me.getInstance().userInfo.riderGroups.clear();
		// Pausing and resuming the list makes it filter its conversations again against Me's
		// groups.
		c.pause().resume();
		assertEquals(1, rows(c.get()).getCount());
		assertEquals(1, client().getConversationList().size());
		// The remaining conversation is the SYSTEM one; the GROUP conversation is removed from the
		// client too, not just hidden in the list.
		assertEquals(Conversation.ConversationType.SYSTEM, client().getConversationList().get(0).getConversationType());
	}
}
