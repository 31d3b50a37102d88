/*
 * Starts ShareActivity for each share type and checks what reaches the Weibo, WeChat and QQ SDK
 * classes, which record each request in static SENT or SHARED lists. The lists are emptied before
 * every test, so index 0 is always the first request made by that test. Types seen here are 0 for
 * QQ, 1 for the WeChat timeline, 2 for a WeChat chat and 3 for Weibo. Weibo needs a token: either
 * one is already kept by AccessTokenKeeper, or a sign-in driven by system properties supplies one,
 * and those properties are cleared after each test.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.welvedex.ac.util.AccessTokenKeeper;

import me.valvanix.framework.util.PreferenceWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Sharing: these tests start ShareActivity through startShareActivity(type, activity, picture), as
 * the stopwatch's score panel (StopwatchActivity) and the recommend dialog (SettingActivity) call it.
 */
public class ShareTest extends AppTestBase {
	/**
	 * The web address every share is expected to carry as its link.
	 */
	private static final String LINK = "http://www.service.example";
	private Activity from;

	@Before
	public void nothingShared() {
		IWeiboShareAPI.SENT.clear();
		IWXAPI.SENT.clear();
		Tencent.SHARED.clear();
		// A plain activity started from, so that its shadow queues only the intents that
		// startShareActivity sends.
		from = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void noIdentity() {
		System.clearProperty("stub.weibo.uid");
		System.clearProperty("stub.weibo.token");
		System.clearProperty("stub.weibo.expires_in");
	}

	/**
	 * Each call adds one intent to the shadow of from and takes it straight out again, so calling
	 * share twice in one test builds two separate screens.
	 */
	private ShareActivity share(int type, Bitmap picture) {
		ShareActivity.startShareActivity(type, from, picture);
		ShareActivity screen = Robolectric.buildActivity(ShareActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		idle(0);
		return screen;
	}

	private static void assertClosesAfterTwoSeconds(ShareActivity screen) {
		// Together the two idle calls pin the self-close delay above 1900 ms and at most 2000 ms.
		idle(1900);
		assertFalse(screen.isFinishing());
		idle(100);
		assertTrue(screen.isFinishing());
	}

	private static Bitmap thumb(SendMessageToWX.Req req) {
		// WeChat carries its thumbnail as bytes, so it is decoded here to check its size.
		return BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
	}

	@Test
	public void savedRideIsSharedToWeiboAndWechatWithItsPicture() {
		// Weibo without a stored token signs in first and keeps the new token
		System.setProperty("stub.weibo.uid", "wb-rider");
		System.setProperty("stub.weibo.token", "wb-token");
		System.setProperty("stub.weibo.expires_in", "3600");
		Bitmap ride = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
		ride.eraseColor(Color.BLUE);
		ShareActivity screen = share(3, ride);
		assertEquals(1, IWeiboShareAPI.SENT.size());
		WebpageObject page = IWeiboShareAPI.SENT.get(0).multiMessage.mediaObject;
		// Weibo gets the very same Bitmap object, not a scaled copy.
		assertSame(ride, page.thumbImage);
		assertEquals(screen.getString(R.string.share_slogon), page.title);
		assertEquals(LINK, page.actionUrl);
		// The token from the sign-in must be stored under wb_access_token so that later shares can
		// skip the sign-in.
		assertEquals("wb-token", PreferenceWrapper.get("wb_access_token", ""));
		assertClosesAfterTwoSeconds(screen);

		screen = share(1, ride);
		SendMessageToWX.Req req = IWXAPI.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(LINK, req.message.mediaObject.webpageUrl);
		// The 400 by 240 picture becomes a 120 by 72 thumbnail, so the 5 to 3 ratio is kept.
		assertEquals(120, thumb(req).getWidth());
		assertEquals(72, thumb(req).getHeight());
		assertClosesAfterTwoSeconds(screen);
	}

	@Test
	public void recommendToAFriendSendsTheLinkAndLogoToEachService() {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid("wb-rider");
		token.setToken("kept-token");
		// A token valid for another 60 seconds lets the Weibo share go ahead without a sign-in.
		token.setExpiresTime(System.currentTimeMillis() + 60000);
		AccessTokenKeeper.writeAccessToken(from, token);

		// With no picture given, the app logo is used, and the logo's address must end in
		// /logo.png.
		share(0, null);
		Bundle qzone = Tencent.SHARED.get(0);
		assertEquals(LINK, qzone.getString("targetUrl"));
		assertEquals(from.getString(R.string.share_introduct), qzone.getString("summary"));
		assertTrue(qzone.getStringArrayList("imageUrl").get(0).endsWith("/logo.png"));

		share(1, null);
		share(2, null);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, IWXAPI.SENT.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneSession, IWXAPI.SENT.get(1).scene);
		for (SendMessageToWX.Req req : IWXAPI.SENT) {
			assertEquals(LINK, req.message.mediaObject.webpageUrl);
			assertEquals(120, thumb(req).getHeight()); // the square logo
		}

		// a kept token: no sign-in, the token stays
		share(3, null);
		WebpageObject page = IWeiboShareAPI.SENT.get(0).multiMessage.mediaObject;
		assertEquals(LINK, page.actionUrl);
		assertEquals(page.thumbImage.getWidth(), page.thumbImage.getHeight());
		assertEquals("kept-token", AccessTokenKeeper.readAccessToken(from).getToken());
		// The expiry time is unchanged as well, which shows nothing rewrote the kept token during
		// the share.
		assertEquals(token.getExpiresTime(), AccessTokenKeeper.readAccessToken(from).getExpiresTime());
	}
}
