/*
 * Drives UserCenterActivity against MobileApi. Helpers sign riders up by e-mail, change their
 * profiles, upload bikes, create groups and keep rides in the content provider; a test then opens
 * a centre through UserCenterActivity.start and checks both the screen and the server. call turns
 * each callback request into a blocking call, so helpers run in the order a test lists them, and
 * they act for whichever rider signIn set last. Me, preferences and the chat connection are
 * static, and hangUp closes the chat after each test.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.welvedex.ac.db.WelveDexProvider;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.TripRecord;
import com.welvedex.ac.model.User;
import com.welvedex.ac.network.MobileApi;

import io.rong.imkit.RongIM;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import me.valvanix.framework.util.PreferenceWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class UserCenterTest extends AppTestBase {

	/** Geocoder answering every fix with CityGeocoder.found (Robolectric's own answers per instance). */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * The list every Geocoder answers with under this shadow. It is static and shared, so a
		 * test fills it before sending the location fix.
		 */
		static final List<Address> found = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Returns the same list object, so whatever the test adds later is visible to the app.
			return found;
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Sends one MobileApi call and waits for its answer; null when it failed. */
	@SuppressWarnings("unchecked")
	static <T> T call(BiConsumer<Response.Listener<T>, Response.ErrorListener> request) throws Exception {
		// The reply sits in an array so the lambdas can set it. The error listener only marks
		// done, which leaves the reply null, and the wait ends once either listener has run.
		final Object[] reply = new Object[1];
		final boolean[] done = new boolean[1];
		request.accept(r -> { reply[0] = r; done[0] = true; }, e -> done[0] = true);
		waitUntil(() -> done[0]);
		return (T) reply[0];
	}

	/** Signs a rider up (or in) by e-mail and keeps his session in Me, as the login screens do. */
	static String signIn(String mail, boolean create) throws Exception {
		JSONObject reply = UserCenterTest.<JSONObject>call((ok, err) -> {
			if (create) MobileApi.getInstance().createUserByEmail(mail, "secret", ok, err);
			else MobileApi.getInstance().loginByEmail(mail, "secret", ok, err);
		});
		// Parsing the reply into Me and saving it makes later calls go out as this rider, until
		// the next signIn.
		Me.getInstance().parseForJSONObject(reply);
		Me.getInstance().saveToLocal();
		return Me.getInstance().userInfo.uid;
	}

	static void put(String key, String value) throws Exception {
		// Sets one field by its form key, such as field_age[und][0][value], for the rider signed
		// in last.
		call((ok, err) -> MobileApi.getInstance().updateUserInfo(key, value, ok, err));
	}

	static JSONObject profileJson(String uid) throws Exception {
		return call((ok, err) -> MobileApi.getInstance().getOtherUserInfo(uid, ok, err));
	}

	/** The rider as the server keeps him. */
	static User profile(String uid) throws Exception {
		User user = new User();
		user.parseJSON(profileJson(uid));
		return user;
	}

	/** A photo file, as the camera or the album gives (a 24 px square). */
	static File photo() throws Exception {
		File file = File.createTempFile("photo", ".jpg", app().getCacheDir());
		// The path is relative to the working directory, so the tests must run from the module
		// folder.
		Files.copy(Paths.get("res/drawable/male_user_center.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	static void uploadBike() throws Exception {
		File file = photo();
		UserCenterTest.<JSONObject>call((ok, err) -> MobileApi.getInstance().updateUserBike(file, ok, err));
	}

	/** Creates a group owned by the rider in Me; returns its gid. */
	static String createGroup() throws Exception {
		return UserCenterTest.<JSONObject>call((ok, err) -> MobileApi.getInstance()
				.createWelveDex("Wheels", "Weekend rides", 120.6, 31.3, ok, err)).getString("gid");
	}

	/** A finished ride as the stopwatch keeps it on the phone, not uploaded yet. */
	static void saveTrip(String uid, int metres, long millis) {
		TripRecord trip = new TripRecord();
		trip.userId = uid;
		trip.title = "Ride";
		// A fixed begin time keeps the rows alike; only the length in millis and the distance
		// vary, and these two drive the statistics checked below.
		trip.beginTime = 1700000000000L;
		trip.endTime = trip.beginTime + millis;
		trip.distance = metres;
		trip.last = new TripRecord.Segment();
		trip.last.latitude = 31.3;
		trip.last.longitude = 120.6;
		// Inserted straight into the provider, the way the stopwatch keeps a finished ride before
		// it is uploaded.
		app().getContentResolver().insert(WelveDexProvider.TRIP_RECORD_CONTENT_URI, trip.createContentValues());
	}

	/** Opens a centre the way the menu, the members and the chat do: through UserCenterActivity.start. */
	static UserCenterActivity startUserCenter(String uid, String requestGid) {
		// A bare Activity acts as the caller, so the intent that start builds can be taken from
		// its shadow and used to build the centre.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UserCenterActivity.start(host, uid, requestGid);
		return Robolectric.buildActivity(UserCenterActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	/** Runs the sync the screen asked StopwatchService for. */
	static void runStartedService() {
		// The centre asks StopwatchService for a sync by starting it. This runs that start command
		// once, by hand, on a service built from the recorded intent.
		Intent sync = shadowOf(app()).getNextStartedService();
		Robolectric.buildService(StopwatchService.class, sync).create().startCommand(0, 1);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Taps a view after the app's double-tap guard has passed. */
	static void click(View view) {
		// Waits a second of clock first, so the app's double-tap guard does not drop the tap.
		idle(1000);
		view.performClick();
	}

	/** Picks an item of the list dialog on top. */
	static void clickItem(int index) {
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Clicks the item at index, passing the same number as its position and its id.
		items.performItemClick(null, index, index);
	}

	static int width(Activity activity, int id) {
		Object drawable = ((ImageView) activity.findViewById(id)).getDrawable();
		// Gives -1 when the drawable is not a bitmap, so a waitUntil on the width keeps polling
		// until a loaded bitmap of that width is shown.
		Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		return bitmap == null ? -1 : bitmap.getWidth();
	}

	static int drawableRes(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static List<String> keys(JSONObject object) {
		List<String> result = new ArrayList<String>();
		// Keys in the JSON object's iteration order, which the album test takes as the order of
		// its pages.
		for (Iterator<String> it = object.keys(); it.hasNext();) {
			result.add(it.next());
		}
		return result;
	}

	/** Starts the chat as in a new process (its state is static). */
	static void freshChat() {
		ConversationUtil.disconnect();
	}

	/** The chat's state is static: leave it closed for the next test. */
	@After
	public void hangUp() {
		ConversationUtil.disconnect();
	}

	@Test
	public void ownCentreShowsTheProfileTheSyncBringsIn() throws Exception {
		// The profile fields, one bike, one group and one unsent ride are all set up before the
		// centre opens.
		String uid = signIn("uc-own@example.com", true);
		put("field_nickname[und][0][value]", "Lin");
		put("field_gender[und]", "2");
		put("field_age[und][0][value]", "28");
		put("field_city[und][0][value]", "Suzhou");
		put("field_signature[und][0][value]", "Hill climbs");
		uploadBike();
		createGroup();
		saveTrip(uid, 12345, 90 * 60 * 1000L);

		UserCenterActivity uc = startUserCenter(uid, null);
		// The nickname is empty until the sync runs, so the values below come from the sync and
		// not from state already in Me.
		assertEquals("", text(uc, R.id.tv_nickname));
		runStartedService();
		waitUntil(() -> "Lin".equals(text(uc, R.id.tv_nickname)));

		assertEquals("28", text(uc, R.id.tv_age_value));
		assertEquals(R.drawable.female_user_center, drawableRes(uc, R.id.iv_gender_icon));
		assertEquals("Suzhou", text(uc, R.id.tv_location_value));
		assertEquals("Hill climbs", text(uc, R.id.tv_introduction_value));
		assertEquals("1", text(uc, R.id.tv_group_count_value));
		// the ride kept on the phone was uploaded first, so the server's statistics count it
		assertEquals("12.35", text(uc, R.id.tv_total_mileage_value));
		assertEquals("1", text(uc, R.id.tv_trip_count_value));
		assertEquals("1.5", text(uc, R.id.tv_trip_total_time_value));
		assertEquals("8.2", text(uc, R.id.tv_avg_speed_value));
		// The bike image is the 24 px photo uploaded above; the avatar is still the 48 px one
		// shown before any avatar upload.
		waitUntil(() -> width(uc, R.id.iv_riderbike_value) == 24);
		assertEquals(48, width(uc, R.id.iv_avatar));
		assertEquals(View.VISIBLE, visibility(uc, R.id.btn_logout));
		assertEquals(View.GONE, visibility(uc, R.id.btn_chat));
		assertEquals(View.INVISIBLE, visibility(uc, R.id.ll_bottom));
	}

	@Test
	public void guestSeesTheRidesOnThePhoneAndNoLogoutOrChat() {
		// Uid 0 is the guest's, and the totals checked below are those of the two rides saved on
		// the phone for uid 0.
		Me.getInstance().createNicknameUser();
		saveTrip("0", 10000, 60 * 60 * 1000L);
		saveTrip("0", 5000, 30 * 60 * 1000L);

		UserCenterActivity uc = startUserCenter("0", null);

		assertEquals("15.00", text(uc, R.id.tv_total_mileage_value));
		assertEquals("2", text(uc, R.id.tv_trip_count_value));
		assertEquals("1.5", text(uc, R.id.tv_trip_total_time_value));
		// 10,000 + 5,000 m over 60 + 30 min gives 15.00 km in 1.5 h, which is 10.0 km/h.
		assertEquals("10.0", text(uc, R.id.tv_avg_speed_value));
		assertEquals(View.GONE, visibility(uc, R.id.ll_user_info));
		assertEquals(View.GONE, visibility(uc, R.id.btn_logout));
		assertEquals(View.GONE, visibility(uc, R.id.btn_chat));
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void genderAgeCityAndIntroductionAreStoredReadBackAndShown() throws Exception {
		String uid = signIn("uc-edit@example.com", true);
		UserCenterActivity uc = startUserCenter(uid, null);
		// the stored age 0 shows as "" and is not sent back (no request, so no progress dialog)
		idle(500);
		assertNull(ShadowDialog.getLatestDialog());

		click(uc.findViewById(R.id.rl_gender));
		clickItem(0);
		// The first item of the gender list stores the value compared here and shows the male
		// drawable.
		waitUntil(() -> "男".equals(Me.getInstance().userInfo.gender));
		assertEquals(R.drawable.male_user_center, drawableRes(uc, R.id.iv_gender_icon));

		// the wheel opens on 34; a tap on the row below it picks 35
		click(uc.findViewById(R.id.rl_age));
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		idle(0);
		View wheel = pop.findViewById(R.id.wheel);
		// Half the wheel's height is its centre, and a fifth more lands on the row below the one
		// shown, so a tap there moves the value by one.
		float y = wheel.getHeight() / 2f + wheel.getHeight() / 5f;
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
		pop.findViewById(R.id.btn_select_finish).performClick();
		// Me is polled because the new age arrives after the request is sent.
		waitUntil(() -> Me.getInstance().userInfo.age == 35);
		assertEquals("35", text(uc, R.id.tv_age_value));

		Address address = new Address(Locale.US);
		address.setLocality("Suzhou");
		// The shared list is cleared first, since it is static and may still hold an earlier
		// test's address.
		CityGeocoder.found.clear();
		CityGeocoder.found.add(address);
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		click(uc.findViewById(R.id.rl_location));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.3);
		fix.setLongitude(120.6);
		fix.setTime(System.currentTimeMillis());
		// The network fix at 31.3, 120.6 goes through CityGeocoder, whose only address has the
		// locality Suzhou.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitUntil(() -> "Suzhou".equals(Me.getInstance().userInfo.city));
		assertEquals("Suzhou", text(uc, R.id.tv_location_value));

		click(uc.findViewById(R.id.rl_introduction));
		Intent edit = shadowOf(uc).getNextStartedActivity();
		IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, edit).setup().get();
		((EditText) intro.findViewById(R.id.et_introduction)).setText("Night rides");
		click(intro.findViewById(R.id.btn_submit));
		// IntroductionActivity's result is handed back to the centre by hand, as onActivityResult
		// would receive it.
		shadowOf(uc).receiveResult(edit, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
		waitUntil(() -> "Night rides".equals(Me.getInstance().userInfo.signature));
		assertEquals("Night rides", text(uc, R.id.tv_introduction_value));
		// the same text again sends nothing (no request, so no progress dialog)
		Dialog last = ShadowDialog.getLatestDialog();
		shadowOf(uc).receiveResult(edit, Activity.RESULT_OK, shadowOf(intro).getResultIntent());
		assertSame(last, ShadowDialog.getLatestDialog());

		// Reading the profile back from the server shows each edit was stored there, not only in
		// Me.
		User stored = profile(uid);
		assertEquals("男", stored.gender);
		assertEquals(35, stored.age);
		assertEquals("Suzhou", stored.city);
		assertEquals("Night rides", stored.signature);
	}

	@Test
	public void avatarAndFirstBikeArePickedCroppedUploadedAndShown() throws Exception {
		String uid = signIn("uc-avatar@example.com", true);
		UserCenterActivity uc = startUserCenter(uid, null);
		// 48 px wide is the avatar before any upload.
		assertEquals(48, width(uc, R.id.iv_avatar));

		pickAndCropPhoto(uc, R.id.iv_avatar);
		waitUntil(() -> Me.getInstance().userInfo.avatar.length() > 0);
		assertEquals(profile(uid).avatar, Me.getInstance().userInfo.avatar);
		// The uploaded avatar comes back 8 px wide, which tells it apart from the 48 px image
		// shown before.
		waitUntil(() -> width(uc, R.id.iv_avatar) == 8);

		pickAndCropPhoto(uc, R.id.rl_riderbike);
		// On an empty album the first bike is added from the bike row itself, which makes the bike
		// object one entry long.
		waitUntil(() -> Me.getInstance().userInfo.bike.length() == 1);
		assertEquals(Me.getInstance().userInfo.bike.toString(), profile(uid).bike.toString());
		waitUntil(() -> width(uc, R.id.iv_riderbike_value) == 8);
	}

	@Test
	public void bikeAlbumPagesAddsUpToFiveAndDeletesTheShownBike() throws Exception {
		String uid = signIn("uc-album@example.com", true);
		uploadBike();
		uploadBike();
		// Me is refreshed from the server so the album opens with both bikes.
		Me.getInstance().userInfo.parseJSON(profileJson(uid));
		UserCenterActivity uc = startUserCenter(uid, null);

		click(uc.findViewById(R.id.rl_riderbike));
		BikeAlbumActivity album = Robolectric.buildActivity(BikeAlbumActivity.class, shadowOf(uc).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) album.findViewById(R.id.vp_bike);
		// The title is the shown page over the bike count.
		assertEquals("1/2", text(album, R.id.topTV));
		pager.setCurrentItem(1);
		assertEquals("2/2", text(album, R.id.topTV));

		// Each pass adds one bike and waits until Me holds the new count: 3, then 4, then 5.
		for (int n = 3; n <= 5; n++) {
			final int count = n;
			pickAndCropPhoto(album, R.id.btn_add);
			waitUntil(() -> Me.getInstance().userInfo.bike.length() == count);
		}
		assertEquals(5, profile(uid).bike.length());
		assertEquals("1/5", text(album, R.id.topTV));
		// At five bikes the add button is gone, and the pager shows the first page again.
		assertEquals(View.GONE, visibility(album, R.id.btn_add));

		pager.setCurrentItem(2);
		// The bike on page 2 is taken as the third key of the bike object, so this relies on page
		// order following key order.
		String shown = keys(Me.getInstance().userInfo.bike).get(2);
		click(album.findViewById(R.id.btn_delete));
		waitUntil(() -> Me.getInstance().userInfo.bike.length() == 4);
		assertFalse(Me.getInstance().userInfo.bike.has(shown));
		assertFalse(profile(uid).bike.has(shown));
		assertEquals(4, pager.getAdapter().getCount());
		// Back under five bikes, adding is offered again.
		assertEquals(View.VISIBLE, visibility(album, R.id.btn_add));
	}

	@Test
	public void otherRiderIsFetchedChattedWithAndHisRequestAnsweredOnTheServer() throws Exception {
		// owner makes the group, bo and cy each ask to join it, and owner signs in again, so the
		// centres below are opened by owner looking at their requests.
		String owner = signIn("uc-owner@example.com", true);
		String gid = createGroup();
		String bo = signIn("uc-bo@example.com", true);
		put("field_nickname[und][0][value]", "Bo");
		put("field_age[und][0][value]", "20");
		UserCenterTest.<JSONArray>call((ok, err) -> MobileApi.getInstance().requestAddWelveDex(gid, ok, err));
		String cy = signIn("uc-cy@example.com", true);
		UserCenterTest.<JSONArray>call((ok, err) -> MobileApi.getInstance().requestAddWelveDex(gid, ok, err));
		signIn("uc-owner@example.com", false);

		UserCenterActivity uc = startUserCenter(bo, gid);
		waitUntil(() -> "Bo".equals(text(uc, R.id.tv_nickname)));
		assertEquals("20", text(uc, R.id.tv_age_value));
		assertEquals(uc.getString(R.string.rider_introduct), text(uc, R.id.topregisterTV));
		assertEquals(View.GONE, visibility(uc, R.id.btn_logout));
		// Opened with a group id while a request is pending, another rider's centre shows the
		// agree and reject bar.
		assertEquals(View.VISIBLE, visibility(uc, R.id.ll_bottom));

		click(uc.findViewById(R.id.btn_agree));
		waitUntil(() -> "1".equals(text(uc, R.id.tv_group_count_value)));
		assertEquals(View.INVISIBLE, visibility(uc, R.id.ll_bottom));
		JSONArray members = UserCenterTest.<JSONObject>call((ok, err) -> MobileApi.getInstance().getWelveDex(gid, ok, err))
				.getJSONArray("members");
		// bo is now listed as the group's second member.
		assertEquals(bo, members.getString(1));

		freshChat();
		click(uc.findViewById(R.id.btn_chat));
		waitUntil(() -> shadowOf(uc).peekNextStartedActivity() != null);
		// The chat opens as an intent whose data carries bo's uid as targetId.
		assertEquals(bo, shadowOf(uc).getNextStartedActivity().getData().getQueryParameter("targetId"));

		UserCenterActivity other = startUserCenter(cy, gid);
		waitUntil(() -> visibility(other, R.id.ll_bottom) == View.VISIBLE);
		click(other.findViewById(R.id.btn_reject));
		waitUntil(() -> visibility(other, R.id.ll_bottom) == View.INVISIBLE);
		// After the reject, agreeing to cy on the server fails, so call returns null.
		assertNull(UserCenterTest.<JSONArray>call((ok, err) -> MobileApi.getInstance().agreeAddWelveDex(gid, cy, ok, err)));
		// looking at riders never touched my own profile
		assertEquals(0, profile(owner).age);
	}

	@Test
	public void recordAndGroupRowsOpenTheTripListAndTheGroups() throws Exception {
		String uid = signIn("uc-rows@example.com", true);
		String gid = createGroup();
		Me.getInstance().userInfo.parseJSON(profileJson(uid));
		UserCenterActivity uc = startUserCenter(uid, null);

		click(uc.findViewById(R.id.ll_record));
		ShadowActivity.IntentForResult trips = shadowOf(uc).getNextStartedActivityForResult();
		assertEquals(TripRecordListActivity.class.getName(), trips.intent.getComponent().getClassName());
		// The trip list opens for a result, with this rider's uid in the UserId extra.
		assertEquals(uid, trips.intent.getStringExtra("UserId"));
		assertEquals(10006, trips.requestCode);

		click(uc.findViewById(R.id.rl_welvedex));
		Intent groups = shadowOf(uc).getNextStartedActivity();
		assertEquals(RiderGroupsActivity.class.getName(), groups.getComponent().getClassName());
		// The groups screen gets the rider's groups as a JSON string extra, and its first entry is
		// the group just made.
		assertEquals(gid, new JSONArray(groups.getStringExtra("Groups")).getJSONObject(0).getString("gid"));
	}

	@Test
	public void logoutDisconnectsChatClearsSessionRidesAndPreferencesAndReturnsToLogin() throws Exception {
		String uid = signIn("uc-logout@example.com", true);
		saveTrip(uid, 1000, 60000);
		// false is stored so that reading true afterwards proves logout removed the key and the
		// default came back.
		PreferenceWrapper.put("power_saving_model", false);
		PreferenceWrapper.commit();
		freshChat();
		ConversationUtil.init(app());
		// The chat must be connected as this rider first, so that the logout's disconnect can be
		// seen.
		waitUntil(() -> uid.equals(RongIM.getInstance().getRongIMClient().getCurrentUserId()));
		UserCenterActivity uc = startUserCenter(uid, null);

		click(uc.findViewById(R.id.btn_logout));

		assertNull(RongIM.getInstance().getRongIMClient().getCurrentUserId());
		assertEquals(Me.Status.Logout, Me.getInstance().getStatus());
		assertNull(PreferenceWrapper.get("me_sessid", null));
		assertNull(PreferenceWrapper.get("im_token", null));
		assertTrue(PreferenceWrapper.get("power_saving_model", true));
		// The ride saved before logout is gone from the provider.
		assertEquals(0, app().getContentResolver().query(WelveDexProvider.TRIP_RECORD_CONTENT_URI, null, null, null, null).getCount());
		Intent next = shadowOf(uc).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen starts with FLAG_ACTIVITY_CLEAR_TASK set, so the screens behind it are
		// removed.
		assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}
}
