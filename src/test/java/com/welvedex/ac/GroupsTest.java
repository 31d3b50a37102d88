/*
 * Drives the rider and group screens end to end against the test server. Each test seeds riders
 * and groups at known distances north of its own spot, logs in as one rider and feeds device
 * locations. It then waits on GlobalMemoryCache flags or on view state before asserting. Results
 * are checked in three places that must agree: the views on screen, the Me singleton's profile,
 * and the server's JSON read back with Rider.call. Screens that start others are followed through
 * the started intent, and results of startActivityForResult are handed back by hand with
 * receiveResult.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvedex.ac.model.GlobalMemoryCache;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.User;
import com.welvedex.ac.model.WelveDex;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import me.valvanix.framework.TSProgressDialog;
import me.valvanix.framework.view.UpdateFreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GroupsTest extends GroupsTestBase {
	/** The nearby screen, as the stopwatch's friends menu opens it. */
	private ActivityController<WelveDexMemberActivity> nearby(LoginActivity login) {
		return run(new Intent(login, WelveDexMemberActivity.class), WelveDexMemberActivity.class);
	}

	/** "nickname distance" of the first rows of a nearby list (row 0 is the pull-down header). */
	private static List<String> riders(ListView list, int count) {
		List<String> rows = new ArrayList<String>();
		// Starting at 1 skips the header, so positions 1 to count are the first count riders; row
		// builds each one from the adapter, so rows below the visible part are read too.
		for (int i = 1; i <= count; i++) {
			// Joins nickname and distance with one space, giving for example "Cy 0.33km" for a
			// rider 330 m away.
			rows.add(text(row(list, i), R.id.tv_nickname) + " " + text(row(list, i), R.id.tv_distance));
		}
		return rows;
	}

	@Test
	public void nearbyRidersComeNearestFirstAfterAFixAndAgainOnPullDown() throws Exception {
		// Ann at 0 m is the logged-in rider; the others are added out of distance order, so only
		// the screen's sorting can produce the expected list.
		Rider ann = riderAt("Ann", 0);
		riderAt("Bob", 1000);
		riderAt("Cy", 330);
		riderAt("Eve", 3000);
		Rider dee = riderAt("Dee", 220);
		// Dee's server profile is set to hide, so she must not appear even though, at 220 m, she
		// would sort before Cy.
		dee.call("PUT", "/my_service/user/" + dee.uid, "field_hidde_self[und][0][value]", "1");
		LoginActivity login = startAs(ann);

		WelveDexMemberActivity screen = nearby(login).get();
		// Before any location arrives the framework's progress dialog is up; the location below
		// lets the list load and the dialog close.
		assertTrue(ShadowDialog.getLatestDialog() instanceof TSProgressDialog);
		fix(lat0, lon0);
		waitUntil(() -> GlobalMemoryCache.isMemberInit);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ListView list = (ListView) screen.findViewById(R.id.lv_rider);
		// Nearest first: Cy at 330 m shows as 0.33km, Bob at 1000 m as 1.00km, Eve at 3000 m as
		// 3.00km. Ann at 0 m and Dee at 220 m would head the list if present, so both are left
		// out.
		assertEquals(Arrays.asList("Cy 0.33km", "Bob 1.00km", "Eve 3.00km"), riders(list, 3));

		// Fay is added only after the first load, so she can only appear through the refresh that
		// the pull below starts.
		Rider fay = riderAt("Fay", 100);
		// A drag from (10, 10) straight down by 900 pixels, in four steps, is the pull-down that
		// refreshes the list.
		drag(list, 10, 10, 0, 900);
		waitUntil(() -> "Fay".equals(GlobalMemoryCache.NearByUsers.getFirst().nickname));
		assertEquals(Arrays.asList("Fay 0.10km", "Cy 0.33km"), riders(list, 2));
		// Position 1 is the first rider under the header, so the click must open Fay's user centre
		// with her uid as the UserId extra.
		shadowOf(list).performItemClick(1);
		assertEquals(fay.uid, started(screen, UserCenterActivity.class).getStringExtra("UserId"));

		// A pull that the system cancels (a parent takes the touch) puts the header back.
		int hidden = row(list, 0).getPaddingTop();
		long t = SystemClock.uptimeMillis();
		// Down at y 10, one move to y 400, then a cancel at the same point: no up event ever
		// comes, so only the cancel handling can end the pull.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_CANCEL, 10, 400, 0));
		// The header's top padding, read before the gesture while it was hidden, must be the same
		// again afterwards.
		assertFalse(((UpdateFreshListView) list).isOnPull());
		assertEquals(hidden, row(list, 0).getPaddingTop());
	}

	@Test
	public void aFailedFixAsksToRetryOrLeaveAndAHiddenRiderCannotStay() throws Exception {
		// Bob, 500 m away, is the only other rider here, so after the retry the first row reads
		// "Bob 0.50km".
		Rider ann = riderAt("Ann", 0);
		riderAt("Bob", 500);
		LoginActivity login = startAs(ann);

		// The location stand-in gives only good fixes: a failed one reaches the screen as the SDK's null.
		WelveDexMemberActivity screen = nearby(login).get();
		screen.onLocationChanged((AMapLocation) null);
		assertEquals(screen.getString(R.string.around_location_error_tip), dialogMessage());
		// Choosing retry brings the progress dialog back, and the location that follows loads the
		// list as usual.
		answer(true);
		assertTrue(ShadowDialog.getLatestDialog() instanceof TSProgressDialog);
		fix(lat0, lon0);
		waitUntil(() -> GlobalMemoryCache.isMemberInit);
		assertEquals(Arrays.asList("Bob 0.50km"), riders((ListView) screen.findViewById(R.id.lv_rider), 1));

		// A second nearby screen gets the same null location; choosing to leave must finish it.
		WelveDexMemberActivity other = nearby(login).get();
		other.onLocationChanged((AMapLocation) null);
		answer(false);
		assertTrue(other.isFinishing());

		// A hidden rider (his profile says so) is sent out of the screen.
		ann.call("PUT", "/my_service/user/" + ann.uid, "field_hidde_self[und][0][value]", "1");
		// Hiding is set on the server only; the sync copies it into Me, and a nearby screen opened
		// afterwards finishes at once.
		syncProfile();
		assertTrue(Me.getInstance().userInfo.hide);
		assertTrue(nearby(login).get().isFinishing());
	}

	@Test
	public void groupsTabListsTheNearestPageOfGroupsAndOpensTheRidersChatOrAnotherGroupsPage() throws Exception {
		Rider ann = riderAt("Ann", 0);
		String mine = groupAt(ann, "Ann's Crew", 0);
		String first = null;
		// Group i is owned by a new rider and sits 100·i m away; the ternary keeps only the first
		// gid, that of Group 1.
		for (int i = 1; i <= 21; i++) {
			String gid = groupAt(riderAt("Owner" + i, 0), "Group " + i, 100 * i);
			first = first == null ? gid : first;
		}
		LoginActivity login = startAs(ann);
		WelveDexMemberActivity screen = nearby(login).get();
		fix(lat0, lon0);
		waitUntil(() -> GlobalMemoryCache.isMemberInit);
		// The right tab is the group list. Its add button turns visible, and isGroupInit tells
		// when the first page has arrived.
		click(screen, R.id.ll_tab_right);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_add_group).getVisibility());
		waitUntil(() -> GlobalMemoryCache.isGroupInit);

		// One page of 20: the rider's own group and Groups 1 to 19 (20 and 21 are further).
		ListView list = (ListView) screen.findViewById(R.id.lv_group);
		// With 22 groups around, a page of 20 holds the own group at 0 m and Groups 1 to 19 at 100
		// to 1900 m, so the last one is Group 19.
		assertEquals(20, GlobalMemoryCache.NearByGroups.size());
		assertEquals("Group 19", GlobalMemoryCache.NearByGroups.getLast().name);
		// Row 0 of this list is also a header, so row 1 is the nearest group, the rider's own, and
		// row 2 is Group 1.
		View own = row(list, 1), other = row(list, 2);
		// Group distances carry no unit: 0 m shows as 0.00 and 100 m as 0.10. Member count and
		// maximum are joined with no space, giving 1/50 for the lone owner.
		assertEquals("Ann's Crew 0.00 1/50", text(own, R.id.tv_group_name) + " " + text(own, R.id.tv_distance) + " "
				+ text(own, R.id.tv_member_count) + text(own, R.id.tv_member_max_count));
		// The owner icon is visible only on the rider's own group; on the others it is INVISIBLE,
		// not GONE.
		assertEquals(View.VISIBLE, own.findViewById(R.id.iv_owner).getVisibility());
		assertEquals("Group 1 0.10", text(other, R.id.tv_group_name) + " " + text(other, R.id.tv_distance));
		assertEquals(View.INVISIBLE, other.findViewById(R.id.iv_owner).getVisibility());

		// Tapping the own group opens its chat asynchronously, hence the wait; the chat is
		// recognised by its data URI, with path /conversation/group and the gid as targetId.
		shadowOf(list).performItemClick(1);
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Uri chat = shadowOf(screen).getNextStartedActivity().getData();
		assertEquals("/conversation/group", chat.getPath());
		assertEquals(mine, chat.getQueryParameter("targetId"));
		// Any other group opens its group page instead, with the gid as the GroupId extra.
		shadowOf(list).performItemClick(2);
		assertEquals(first, started(screen, WelveDexCenterActivity.class).getStringExtra("GroupId"));
	}

	@Test
	public void riderMapShowsTheRidersAroundOpensTheirCentreAndItsBoxHidesTheRider() throws Exception {
		Rider ann = riderAt("Ann", 0), bob = riderAt("Bob", 1000);
		riderAt("Cy", 8000);
		LoginActivity login = startAs(ann);
		ActivityController<WelveDexMemberActivity> nearby = nearby(login);
		fix(lat0, lon0);
		waitUntil(() -> GlobalMemoryCache.isMemberInit);
		click(nearby.get(), R.id.btn_around);
		WelveDexMemberMapActivity map = next(nearby.get(), WelveDexMemberMapActivity.class);

		// Zoomed out so that Cy, 8 km away, would be on the screen too: only Bob is drawn.
		((MapView) map.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.zoomTo(10));
		// ridersOnMap counts only markers whose tap opens a user centre, so a list holding only
		// Bob's uid means Cy, at 8 km, has no such marker.
		assertEquals(Arrays.asList(bob.uid), ridersOnMap(map));

		// Without the network the box does not stay ticked.
		System.setProperty("https.proxyPort", "1");
		// With the proxy port set to 1 the box's request fails; the dialog must close and the box
		// must come back unticked.
		click(map, R.id.cb_around);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(((CheckedTextView) map.findViewById(R.id.cb_around)).isChecked());
		// useAsProxy routes requests through the test server again, so the second tap succeeds and
		// finishes the map.
		server.useAsProxy();
		click(map, R.id.cb_around);
		waitUntil(() -> map.isFinishing());
		// Clearing hide in memory and then loading from local storage brings it back as true,
		// which shows the tap saved it locally, not only in memory.
		Me.getInstance().userInfo.hide = false;
		Me.getInstance().loadFromLocal();
		assertTrue(Me.getInstance().userInfo.hide);
		// A fresh User parsed from the server profile shows the server stored the hide flag too.
		User stored = new User();
		stored.parseJSON((JSONObject) ann.call("GET", "/my_service/user/" + ann.uid));
		assertTrue(stored.hide);
		// Brought back to the front, the nearby screen sees the hidden rider and finishes.
		nearby.pause().resume();
		assertTrue(nearby.get().isFinishing());
	}

	@Test
	public void aNewGroupGetsNameDescriptionPlaceAndLogoAndItsOwnerNoOtherGroup() throws Exception {
		Rider ann = riderAt("Ann", 0);
		LoginActivity login = startAs(ann);
		ActivityController<WelveDexMemberActivity> nearby = nearby(login);
		fix(lat0, lon0);
		waitUntil(() -> GlobalMemoryCache.isMemberInit);
		click(nearby.get(), R.id.ll_tab_right);
		click(nearby.get(), R.id.btn_add_group);
		// The intent started by the add button is run as a real activity, so the name step's
		// lifecycle can be driven at the end.
		ActivityController<CreateGroupNameActivity> nameStep = run(started(nearby.get(), CreateGroupNameActivity.class),
				CreateGroupNameActivity.class);
		CreateGroupNameActivity name = nameStep.get();
		View next = name.findViewById(R.id.btn_next);
		((EditText) name.findViewById(R.id.et_name)).setText("Dawn Riders");
		// With a name alone, next stays disabled; it is enabled once the description is filled
		// too.
		assertFalse(next.isEnabled());
		((EditText) name.findViewById(R.id.et_desc)).setText("Early rides");
		assertTrue(next.isEnabled());
		click(name, R.id.btn_next);

		// The place: first the current fix, then a point picked on the map, each named by the geocoder.
		CreateGroupLocationActivity place = next(name, CreateGroupLocationActivity.class);
		assertFalse(place.findViewById(R.id.btn_next).isEnabled());
		// A place typed by hand has no position: no group yet.
		((EditText) place.findViewById(R.id.et_location)).setText("Main Street");
		click(place, R.id.btn_next);
		assertEquals(place.getString(R.string.location_failure), toast());
		// The current-location button waits for a location. At 500 m north the geocoder shadow
		// names it, for a spot at latitude -21 "Road at -20.9955,140.0000", and that name filling
		// the field enables next.
		click(place, R.id.btn_current_location);
		fix(north(500), lon0);
		waitUntil(() -> place(north(500), lon0).equals(text(place, R.id.et_location)));
		assertTrue(place.findViewById(R.id.btn_next).isEnabled());
		click(place, R.id.btn_select_from_map);
		// The map picker is started for a result; its intent is kept so the result can be passed
		// back later.
		IntentForResult toMap = shadowOf(place).getNextStartedActivityForResult();
		ActivityController<LocationMapActivity> mapStep = run(toMap.intent, LocationMapActivity.class);
		// The rider leaves the app before the first fix and comes back: it still arrives.
		mapStep.pause().stop().start().resume();
		// The location arrives only after the full pause, stop, start, resume round, and the
		// dialog closing shows it was still received.
		fix(north(500), lon0);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		LocationMapActivity map = mapStep.get();
		// A tap 2000 m north picks the point, and the address view must then show the geocoder's
		// name for it.
		map.onMapClick(new LatLng(north(2000), lon0));
		waitUntil(() -> place(north(2000), lon0).equals(text(map, R.id.tv_address)));
		click(map, R.id.btn_ok);
		// Robolectric does not deliver the picker's result by itself, so the result code and
		// intent are handed to the place step, which replaces the 500 m name with the 2000 m one.
		shadowOf(place).receiveResult(toMap.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals(place(north(2000), lon0), text(place, R.id.et_location));

		// Next creates the group and closes the place step. The new gid in Me must be the rider's
		// only group on the server, and the stored latitude must match within 1e-6 degrees, about
		// 0.11 m.
		click(place, R.id.btn_next);
		waitUntil(() -> place.isFinishing());
		assertEquals(place.getString(R.string.create_group_success), toast());
		String gid = Me.getInstance().userInfo.getWelveDex().gid;
		assertEquals(Arrays.asList(gid), groupsOf(ann));
		JSONObject group = (JSONObject) ann.call("GET", "/my_service/group/" + gid);
		assertEquals("Dawn Riders/Early rides", group.getString("name") + "/" + group.getString("description"));
		assertEquals(north(2000), group.getDouble("latitude"), 1e-6);

		// The logo step follows once the group exists; the cropped photo showing in iv_background
		// is what the wait treats as a finished upload.
		CreateGroupLogoActivity logo = next(place, CreateGroupLogoActivity.class);
		pickAndCropPhoto(logo, R.id.btn_add);
		waitUntil(() -> logo.findViewById(R.id.iv_background).getVisibility() == View.VISIBLE);
		// The server's logo URL must point into the files area and equal the one in Me.
		String url = ((JSONObject) ann.call("GET", "/my_service/group/" + gid)).getString("logo");
		assertTrue(url.startsWith("http://service.example/files/"));
		assertEquals(url, Me.getInstance().userInfo.getWelveDex().logo);
		click(logo, R.id.btn_next);
		assertTrue(logo.isFinishing());

		// Back on the name step, which closes, and on the nearby screen, which refuses a second group.
		nameStep.pause().resume();
		assertTrue(name.isFinishing());
		click(nearby.get(), R.id.btn_add_group);
		assertEquals(name.getString(R.string.tip_cannot_create_group), toast());
	}

	@Test
	public void theGroupPageShowsTheGroupItsOwnerEditsItAndKicksAMemberButNotHimself() throws Exception {
		Rider ann = riderAt("Ann", 0), bob = riderAt("Bob", 100);
		String gid = groupAt(ann, "Hill Climbers", 300);
		// Bob applies and Ann agrees through the server API, so the page opens with two members.
		bob.call("POST", "/my_service/group/" + gid + "/apply");
		ann.call("POST", "/my_service/group/agree?gid=" + gid + "&uid=" + bob.uid);
		// The owner's 12345 m ride becomes the page's mileage, shown in km with two decimals as
		// 12.35.
		ann.call("POST", "/my_service/node/create_record", "title", "Ride", "distance", "12345", "start_time", "0", "end_time", "3600");
		LoginActivity login = startAs(ann);
		final WelveDexCenterActivity page = openGroup(login, gid);
		// The introduction is the description that groupAt set: "Rides of " plus the name.
		assertEquals("Hill Climbers 12.35 Rides of Hill Climbers", text(page, R.id.tv_name) + " "
				+ text(page, R.id.tv_mileage_value) + " " + text(page, R.id.tv_group_introduct));
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.ll_members_list)).getChildCount());
		// For the owner the bottom button carries the dismiss drawable, checked by the resource it
		// was created from.
		assertEquals(R.drawable.btn_group_dismiss, shadowOf(page.findViewById(R.id.btn_bottom).getBackground()).getCreatedFromResId());
		// The location line is filled later by the geocoder, from the group's point 300 m north.
		waitUntil(() -> place(north(300), lon0).equals(text(page, R.id.tv_location)));

		click(page, R.id.tv_name);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		find(rename.getWindow().getDecorView(), EditText.class).setText(" Hill Kings ");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The name was typed with spaces around it; page, server and Me must all get it trimmed.
		waitUntil(() -> "Hill Kings".equals(text(page, R.id.tv_name)));
		click(page, R.id.tv_group_introduct);
		// The introduction editor is started for a result, and its result is passed back by hand,
		// as with the map picker.
		IntentForResult toText = shadowOf(page).getNextStartedActivityForResult();
		IntroductionActivity editor = run(toText.intent, IntroductionActivity.class).get();
		((EditText) editor.findViewById(R.id.et_introduction)).setText("Climbs on Saturdays");
		click(editor, R.id.btn_submit);
		shadowOf(page).receiveResult(toText.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		waitUntil(() -> "Climbs on Saturdays".equals(text(page, R.id.tv_group_introduct)));
		JSONObject group = (JSONObject) ann.call("GET", "/my_service/group/" + gid);
		assertEquals("Hill Kings/Climbs on Saturdays", group.getString("name") + "/" + group.getString("description"));
		assertEquals("Hill Kings", Me.getInstance().userInfo.getWelveDex().name);

		click(page, R.id.ll_members_list);
		WelveDexMembersActivity members = next(page, WelveDexMembersActivity.class);
		ListView list = (ListView) members.findViewById(R.id.lv_members);
		// This list has no header: row 0 is the owner at 0.00km and row 1 is Bob at 0.10km.
		assertEquals("Ann 0.00km", text(row(list, 0), R.id.tv_nickname) + " " + text(row(list, 0), R.id.tv_distance));
		assertEquals("Bob 0.10km", text(row(list, 1), R.id.tv_nickname) + " " + text(row(list, 1), R.id.tv_distance));
		shadowOf(list).performItemClick(1);
		assertEquals(bob.uid, started(members, UserCenterActivity.class).getStringExtra("UserId"));

		// A 250 pixel swipe to the right across the middle of the owner's own row only brings the
		// cannot-delete-yourself toast.
		drag(list, 20, list.getChildAt(0).getBottom() / 2, 250, 0);
		assertEquals(members.getString(R.string.hint_cannot_delete_urself), toast());
		// The same swipe at the vertical middle of Bob's row asks to confirm the kick. Yes leaves
		// one member on screen and on the server, and Bob with no groups.
		drag(list, 20, (list.getChildAt(1).getTop() + list.getChildAt(1).getBottom()) / 2, 250, 0);
		assertEquals(members.getString(R.string.confirm_kick), dialogMessage());
		answer(true);
		waitUntil(() -> list.getCount() == 1);
		assertEquals(Arrays.asList(), groupsOf(bob));
		assertEquals(Arrays.asList(ann.uid), toList(((JSONObject) ann.call("GET", "/my_service/group/" + gid)).getJSONArray("members")));
	}

	@Test
	public void joinQuitAndDismissOnTheGroupPageKeepTheServerAndMeInStep() throws Exception {
		Rider ann = riderAt("Ann", 0), bob = riderAt("Bob", 100);
		String gid = groupAt(ann, "Coast Crew", 0);

		// Bob applies on the group page; his profile is synced (still no group).
		WelveDexCenterActivity page = openGroup(startAs(bob), gid);
		// Bob is not a member, so the bottom button is the add one; pressing it sends a request
		// and starts the profile-sync service.
		assertEquals(R.drawable.btn_group_add, shadowOf(page.findViewById(R.id.btn_bottom).getBackground()).getCreatedFromResId());
		click(page, R.id.btn_bottom);
		waitUntil(() -> page.getString(R.string.request_sent).equals(toast()));
		assertEquals(StopwatchService.ACTION_SYNC_USER_PROFILE, shadowOf(page).getNextStartedService().getAction());
		// After the sync, Me's groups equal the server's, and both are empty because the request
		// is not agreed yet.
		syncProfile();
		assertEquals(groupsOf(bob), gids(Me.getInstance().userInfo.riderGroups));
		assertEquals(Arrays.asList(), groupsOf(bob));

		// Ann agrees on her phone; Bob, now a member, quits.
		ann.call("POST", "/my_service/group/agree?gid=" + gid + "&uid=" + bob.uid);
		// switchTo logs in as Bob again, and the agreed group now shows in Me's groups.
		LoginActivity bobs = switchTo(bob);
		assertEquals(Arrays.asList(gid), gids(Me.getInstance().userInfo.riderGroups));
		WelveDexCenterActivity joined = openGroup(bobs, gid);
		// As a member Bob gets the quit button; confirming closes the page and removes the group
		// from Me and from his server profile.
		assertEquals(R.drawable.btn_group_quit, shadowOf(joined.findViewById(R.id.btn_bottom).getBackground()).getCreatedFromResId());
		click(joined, R.id.btn_bottom);
		assertEquals(joined.getString(R.string.confirm_quit_group), dialogMessage());
		answer(true);
		waitUntil(() -> joined.isFinishing());
		assertEquals(Arrays.asList(), gids(Me.getInstance().userInfo.riderGroups));
		assertEquals(Arrays.asList(), groupsOf(bob));

		// Ann dismisses the group.
		WelveDexCenterActivity own = openGroup(switchTo(ann), gid);
		// As owner the button dismisses; afterwards Ann has no groups either, and reading the
		// group back from the server returns an error.
		click(own, R.id.btn_bottom);
		assertEquals(own.getString(R.string.confirm_dismiss_group), dialogMessage());
		answer(true);
		waitUntil(() -> own.isFinishing());
		assertEquals(Arrays.asList(), gids(Me.getInstance().userInfo.riderGroups));
		assertEquals(Arrays.asList(), groupsOf(ann));
		assertTrue(ann.call("GET", "/my_service/group/" + gid).toString().contains("error"));
	}

	@Test
	public void aRidersGroupListOpensHisOwnGroupsChatAndAnotherRidersGroupPage() throws Exception {
		Rider ann = riderAt("Ann", 0), bob = riderAt("Bob", 0);
		String mine = groupAt(ann, "Ann's Crew", 0), bobs = groupAt(bob, "Bob's Crew", 0);
		LoginActivity login = startAs(ann);
		// Gson needs the full generic type LinkedList<WelveDex> to write the group list as the
		// screen's start argument.
		Type type = new TypeToken<LinkedList<WelveDex>>() {}.getType();

		// As the user centre's group button passes them: the rider's own groups, then Bob's.
		RiderGroupsActivity.start(login, new Gson().toJson(Me.getInstance().userInfo.riderGroups, type));
		RiderGroupsActivity own = next(login, RiderGroupsActivity.class);
		ListView list = (ListView) own.findViewById(R.id.lv_group);
		// No header here: row 0 is the first group, with count and maximum joined as 1/50.
		assertEquals("Ann's Crew 1/50", text(row(list, 0), R.id.tv_group_name) + " " + text(row(list, 0), R.id.tv_member_count)
				+ text(row(list, 0), R.id.tv_member_max_count));
		// The rider's own group opens its chat, recognised by the data URI, just as on the nearby
		// groups tab.
		shadowOf(list).performItemClick(0);
		waitUntil(() -> shadowOf(own).peekNextStartedActivity() != null);
		Uri chat = shadowOf(own).getNextStartedActivity().getData();
		assertEquals("/conversation/group", chat.getPath());
		assertEquals(mine, chat.getQueryParameter("targetId"));

		// Bob's groups come from his server profile, parsed by User, the same way as any other
		// rider's list.
		User other = new User();
		other.parseJSON((JSONObject) ann.call("GET", "/my_service/user/" + bob.uid));
		RiderGroupsActivity.start(login, new Gson().toJson(other.riderGroups, type));
		RiderGroupsActivity his = next(login, RiderGroupsActivity.class);
		// Another rider's group opens its group page, with the gid as GroupId.
		shadowOf((ListView) his.findViewById(R.id.lv_group)).performItemClick(0);
		assertEquals(bobs, started(his, WelveDexCenterActivity.class).getStringExtra("GroupId"));
		click(his, R.id.returnButton);
		assertTrue(his.isFinishing());
	}
}
