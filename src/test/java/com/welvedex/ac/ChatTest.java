/*
 * End-to-end chat tests. Ann is signed in through the app and the other riders act as separate
 * phones over HTTP. They cover getting the IM token and connecting, recovering from a failed chat
 * start, the conversations list and its swipe-to-delete, private and group chats, the system rows
 * sent for group applications, answers and dismissal, and the cleanup on logout. Every wait for a
 * server reply goes through waitUntil, because replies arrive on background threads before they
 * reach the main looper.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvedex.ac.model.Me;
import com.welvedex.ac.network.MobileApi;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import me.valvanix.framework.util.PreferenceWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ChatTest extends ChatTestBase {
	@Test
	public void afterLoginTheAppGetsItsImTokenAndConnectsButAGuestDoesNot() throws Exception {
		// The guest path: LoginActivity is given three seconds of looper time, then the nickname
		// login is tapped.
		LoginActivity guestLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle(3000);
		guestLogin.findViewById(R.id.btn_nickname_login).performClick();
		started(guestLogin, StopwatchActivity.class);
		// The sleep and idle give any token request the guest might have started time to finish,
		// so the null checks below mean no token was fetched rather than one still on its way.
		Thread.sleep(500);
		idle(100);
		assertNull(PreferenceWrapper.get("im_token", null));
		assertNull(client().getCurrentUserId());

		Rider ann = rider("Ann");
		startAs(ann);
		String token = PreferenceWrapper.get("im_token", null);
		// The server maps the stored token back to Ann's uid, so the token the app saved is hers.
		assertEquals(ann.uid, ((JSONObject) httpJson("GET", "/im/connect?token=" + token, null)).getString("userId"));
	}

	@Test
	public void aFailedChatStartSaysSoAndTheNextTapConnects() throws Exception {
		LoginActivity login = startAs(rider("Ann"));
		TelephonyManager phone = (TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE);
		// The stored token is one the chat server no longer knows; then the phone permission is denied.
		for (int i = 0; i < 2; i++) {
			ConversationUtil.disconnect();
			PreferenceWrapper.put("im_token", i == 0 ? "stale" : null);
			PreferenceWrapper.commit();
			shadowOf(phone).setReadPhoneStatePermission(i == 0);
			ConversationUtil.startIM(login, ConversationUtil.Type.List, null, null, null);
			// The failed start ends with its dialog closed.
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			// The second tap, with the permission back, must open the list in both rounds.
			shadowOf(phone).setReadPhoneStatePermission(true);
			ConversationUtil.startIM(login, ConversationUtil.Type.List, null, null, null);
			waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
			started(login, ConversationsActivity.class);
		}
	}

	@Test
	public void messagesListShowsTheRidersConversationsFollowsNewMessagesAndDropsASwipedRow() throws Exception {
		Rider ann = rider("Ann"), bob = rider("Bob");
		String gid = bob.createGroup("Hill Climbers");
		ann.call("POST", "/my_service/group/" + gid + "/apply");
		bob.call("POST", "/my_service/group/agree?gid=" + gid + "&uid=" + ann.uid);
		LoginActivity login = startAs(ann);
		// Bob's two messages are sent after Ann has connected, so they arrive through the live IM
		// connection.
		bob.say("GROUP", gid, "ride at 8");
		bob.say("PRIVATE", ann.uid, "hi Ann");

		final ConversationsActivity list = openList(login);
		waitUntil(() -> rows(list).getCount() == 3);
		// The third row is named Bob and shows no unread badge; the check after the loop shows
		// that its extra line carries the group's name.
		String[] names = { "Bob", "Hill Climbers", "Bob" };
		String[] counts = { "1", "1", "" };
		for (int i = 0; i < 3; i++) {
			View row = row(list, i);
			assertEquals(names[i], text(row, R.id.tv_nickname));
			assertEquals(counts[i], row.findViewById(R.id.tv_msg_count).getVisibility() == View.VISIBLE ? text(row, R.id.tv_msg_count) : "");
			// All messages are from today, so each time is shown as hours and minutes.
			assertTrue(text(row, R.id.tv_time).matches("\\d\\d:\\d\\d"));
			assertNotNull(((ImageView) row.findViewById(R.id.iv_avatar)).getDrawable());
		}
		assertTrue(text(row(list, 2), R.id.tv_ext_info).contains("Hill Climbers"));

		bob.say("PRIVATE", ann.uid, "are you coming?");
		waitUntil(() -> "2".equals(text(row(list, 0), R.id.tv_msg_count)));
		// The stopwatch menu's badge shows the client's total.
		assertEquals(4, client().getTotalUnreadCount());

		ListView view = rows(list);
		// Lets the list lay out so getChildAt(0) returns the first row with its real size.
		idle(100);
		View first = view.getChildAt(0);
		float y = first.getTop() + first.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A left-to-right drag along the first row's centre line, ending at 60% of its width,
		// which is enough to swipe the row away.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, first.getWidth() * 0.6f, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, first.getWidth() * 0.6f, y, 0));
		assertEquals(2, view.getCount());
		// The swiped row was Bob's private chat; only the group and the other row remain, and the
		// group is now first in the client's list too.
		assertEquals(Conversation.ConversationType.GROUP, client().getConversationList().get(0).getConversationType());
	}

	@Test
	public void privateChatFromARidersUserCentreReachesHimUnread() throws Exception {
		Rider ann = rider("Ann"), bob = rider("Bob");
		LoginActivity login = startAs(ann);
		// What the Chat button of Bob's user centre (UserCenterActivity) calls:
		ConversationUtil.startIM(login, ConversationUtil.Type.P2P, bob.uid, "Bob", "");
		final ConversationActivity chat = next(login, ConversationActivity.class);
		assertEquals("Bob", title(chat));
		// The group-page button is hidden in a private chat.
		assertEquals(View.GONE, chat.findViewById(R.id.btn_group).getVisibility());

		View body = chat.findViewById(R.id.fragment);
		find(body, EditText.class).setText("see you at the bridge");
		find(body, Button.class).performClick();
		// The sent message appears in the chat's own list once the send completes.
		waitUntil(() -> find(body, ListView.class).getCount() == 1);

		// Ann logs out and Bob signs in on the same app, so Bob now sees Ann's message as a new
		// unread row.
		LoginActivity bobsPhone = switchTo(bob);
		final ConversationsActivity list = openList(bobsPhone);
		waitUntil(() -> rows(list).getCount() == 1);
		assertEquals("Ann", text(row(list, 0), R.id.tv_nickname));
		assertEquals("1", text(row(list, 0), R.id.tv_msg_count));
	}

	@Test
	public void groupChatOpensTheGroupPageAndReachesTheMembers() throws Exception {
		Rider ann = rider("Ann"), bob = rider("Bob"), cid = rider("Cid");
		String gid = bob.createGroup("Night Riders");
		for (Rider r : new Rider[] { ann, cid }) {
			r.call("POST", "/my_service/group/" + gid + "/apply");
			bob.call("POST", "/my_service/group/agree?gid=" + gid + "&uid=" + r.uid);
		}
		LoginActivity login = startAs(ann);
		bob.say("GROUP", gid, "ride at 8");
		final ConversationsActivity list = openList(login);
		// The group row must be first before tapping it, because tap uses position 0.
		waitUntil(() -> rows(list).getCount() == 2 && "Night Riders".equals(text(row(list, 0), R.id.tv_nickname)));

		tap(list, 0);
		ConversationActivity chat = next(list, ConversationActivity.class);
		assertEquals("Night Riders", title(chat));
		View body = chat.findViewById(R.id.fragment);
		// The chat opens showing Bob's one earlier message.
		assertEquals(1, find(body, ListView.class).getCount());
		find(body, EditText.class).setText("on my way");
		find(body, Button.class).performClick();
		for (Rider member : new Rider[] { bob, cid }) {
			// Each member's fetch empties his queue, so every wait loop asks the server again
			// until the text arrives.
			waitUntil(() -> has(member.fetch(), "on my way"));
		}

		chat.findViewById(R.id.btn_group).performClick();
		assertEquals(gid, started(chat, WelveDexCenterActivity.class).getStringExtra("GroupId"));
	}

	@Test
	public void applicationReachesTheOwnerAsASystemRowAndQuitFollows() throws Exception {
		Rider ann = rider("Ann"), bob = rider("Bob");
		String gid = ann.createGroup("Coast Crew");
		LoginActivity login = startAs(ann);
		bob.call("POST", "/my_service/group/" + gid + "/apply");
		final ConversationsActivity list = openList(login);
		waitUntil(() -> rows(list).getCount() == 1);
		assertEquals("Bob", text(row(list, 0), R.id.tv_nickname));
		// An application is shown as a row under the applicant's name, with the request-to-join
		// text as its extra line.
		assertEquals(list.getString(R.string.request_add_group), text(row(list, 0), R.id.tv_ext_info));
		tap(list, 0);
		Intent centre = started(list, UserCenterActivity.class);
		assertEquals(bob.uid, centre.getStringExtra("UserId"));
		assertEquals(gid, centre.getStringExtra("RequestGroupId"));

		ann.call("POST", "/my_service/group/agree?gid=" + gid + "&uid=" + bob.uid);
		bob.call("POST", "/my_service/group/" + gid + "/quit");
		// Bob's quit updates the same row with a new message.
		waitUntil(() -> !text(row(list, 0), R.id.tv_ext_info).equals(list.getString(R.string.request_add_group)));
		tap(list, 0);
		centre = started(list, UserCenterActivity.class);
		assertEquals(bob.uid, centre.getStringExtra("UserId"));
		// Once the request is no longer pending, tapping the row opens Bob's centre without the
		// group to answer.
		assertNull(centre.getStringExtra("RequestGroupId"));
	}

	@Test
	public void answersAndDismissalReachTheApplicantAsSystemRows() throws Exception {
		Rider ann = rider("Ann"), cid = rider("Cid");
		final String gid = cid.createGroup("Valley Wheels");
		LoginActivity login = startAs(ann);
		final ConversationsActivity list = openList(login);

		// Ann applies through the API call the group page uses, because she is the app's rider.
		apply(gid);
		cid.call("POST", "/my_service/group/refuse?gid=" + gid + "&uid=" + ann.uid);
		// A refusal arrives as a system message whose extra ends in "group_refuse", and tapping it
		// opens the group page.
		waitUntil(() -> rows(list).getCount() == 1 && lastExtra(list).endsWith("group_refuse"));
		tap(list, 0);
		assertEquals(gid, started(list, WelveDexCenterActivity.class).getStringExtra("GroupId"));

		apply(gid);
		cid.call("POST", "/my_service/group/agree?gid=" + gid + "&uid=" + ann.uid);
		waitUntil(() -> lastExtra(list).endsWith("group_agree"));
		tap(list, 0);
		// Tapping the agreement row opens the group chat, with the group-page button shown.
		ConversationActivity chat = next(list, ConversationActivity.class);
		assertEquals("Valley Wheels", title(chat));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_group).getVisibility());

		cid.call("DELETE", "/my_service/group/" + gid);
		waitUntil(() -> lastExtra(list).endsWith("group_dismiss"));
		assertTrue(text(row(list, 0), R.id.tv_ext_info).contains("Valley Wheels"));
		tap(list, 0);
		// A dismissed group has no page left, so tapping the row opens the former owner's user
		// centre.
		assertEquals(cid.uid, started(list, UserCenterActivity.class).getStringExtra("UserId"));
	}

	@Test
	public void logoutDisconnectsAndClearsTheConversations() throws Exception {
		Rider ann = rider("Ann"), bob = rider("Bob");
		startAs(ann);
		bob.say("PRIVATE", ann.uid, "hi");
		waitUntil(() -> client().getConversationList().size() == 1);
		// Kept so the server's queue for this token can still be read after the app has dropped
		// it.
		String token = PreferenceWrapper.get("im_token", null);

		// The server no longer knows the session: the next call fails auth and the app logs out.
		Me.getInstance().sessid = "gone";
		Me.getInstance().token = "gone";
		// Any authenticated call would do; it fails on the broken session and starts the logout.
		MobileApi.getInstance().getUserInfo(r -> {}, e -> {}, false, false);
		waitUntil(() -> Me.getInstance().getStatus() == Me.Status.Logout);
		assertNull(client().getCurrentUserId());
		assertTrue(client().getConversationList().isEmpty());
		assertNull(PreferenceWrapper.get("im_token", null));

		bob.say("PRIVATE", ann.uid, "still there?");
		// Waits one IM poll interval plus 500 ms of real time, so a still-running poller would
		// have delivered the message by now.
		Thread.sleep(RongIMClient.POLL_INTERVAL_MS + 500);
		idle(100);
		assertTrue(client().getConversationList().isEmpty());
		// The message is still queued on the server under the old token, which shows the app
		// stopped fetching it.
		assertEquals(1, ((JSONArray) httpJson("GET", "/im/fetch?token=" + token, null)).length());
	}

	private static String title(ConversationActivity chat) {
		// The title is read from the activity's window, since topTV belongs to its title bar.
		return text(chat.getWindow().getDecorView(), R.id.topTV);
	}

	/** The group page's (WelveDexCenterActivity's) Apply button calls this. */
	private static void apply(String gid) throws Exception {
		// A one-element array, because the lambda can only assign into an effectively final
		// variable.
		final JSONArray[] reply = { null };
		// Errors are ignored, so a failed call shows up as the "timed out" failure of the wait.
		MobileApi.getInstance().requestAddWelveDex(gid, r -> reply[0] = r, e -> {});
		waitUntil(() -> reply[0] != null);
	}

	/** The extra of the first row's latest message, as the list shows it. */
	private static String lastExtra(ConversationsActivity list) {
		// Reads the adapter's item 0, so the value comes from the list's data even before the row
		// is redrawn.
		Conversation c = (Conversation) rows(list).getAdapter().getItem(0);
		return ((TextMessage) c.getLatestMessage()).getExtra();
	}

	private static boolean has(JSONArray messages, String contentOrExtra) throws Exception {
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			// optString returns "" for a missing field, so a message with no content can still
			// match on its extra.
			if (contentOrExtra.equals(m.optString("content")) || contentOrExtra.equals(m.optString("extra"))) {
				return true;
			}
		}
		return false;
	}
}
