package com.welvedex.ac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.welvedex.ac.model.GlobalMemoryCache;
import com.welvedex.ac.model.User;
import com.welvedex.ac.model.WelveDex;
import com.welvedex.ac.util.Util;
import com.welvedex.ac.util.Util.RiderAndGroupStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupsRulesTest extends GroupsTestBase {
	private static User user(String uid, String... groups) {
		User u = new User();
		u.uid = uid;
		for (String gid : groups) {
			WelveDex g = new WelveDex();
			g.gid = gid;
			u.riderGroups.add(g);
		}
		return u;
	}

	private static WelveDex group(String gid, String owner, String... members) {
		WelveDex g = new WelveDex();
		g.gid = gid;
		g.uid = owner;
		g.members.addAll(Arrays.asList(members));
		return g;
	}

	@Test
	public void statusOfARiderTowardsAGroup() {
		WelveDex g = group("5", "1", "1", "2");
		assertEquals(RiderAndGroupStatus.Owner, Util.getRiderAndGroupStatus(user("1", "5"), g));
		assertEquals(RiderAndGroupStatus.Belong, Util.getRiderAndGroupStatus(user("3", "5"), g));
		assertEquals(RiderAndGroupStatus.Belong, Util.getRiderAndGroupStatus(user("2"), g));
		assertEquals(RiderAndGroupStatus.BelongOther, Util.getRiderAndGroupStatus(user("4", "6"), g));
		assertEquals(RiderAndGroupStatus.Nothing, Util.getRiderAndGroupStatus(user("4"), g));
		assertEquals(RiderAndGroupStatus.Nothing, Util.getRiderAndGroupStatus(user("4"), null));
		assertEquals(RiderAndGroupStatus.Nothing, Util.getRiderAndGroupStatus(user(""), group("7", "")));
		// The app's own rider (Me) is signed out here.
		assertEquals(RiderAndGroupStatus.Nothing, Util.getMeAndGroupStatus(g));
	}

	@Test
	public void riderMapDrawsOnlyTheRidersWithin5kmOfTheMapCentre() throws Exception {
		User inside = user("11"), outside = user("12");
		inside.latitude = north(4900);
		outside.latitude = north(-5100);
		inside.longitude = outside.longitude = lon0;
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		WelveDexMemberMapActivity.start(from, new JSONArray().put(inside.toAroundJSON()).put(outside.toAroundJSON()), lat0, lon0);
		WelveDexMemberMapActivity map = Robolectric.buildActivity(WelveDexMemberMapActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		aMap.moveCamera(CameraUpdateFactory.zoomTo(9));
		assertEquals(Arrays.asList("11"), ridersOnMap(map));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(north(-1000), lon0)));
		assertEquals(Arrays.asList("12"), ridersOnMap(map));
	}

	@Test
	public void nearbyRidersSortNearestFirstEvenUnderAMetreApart() {
		List<Double> distances = new ArrayList<Double>();
		Random random = new Random(7);
		for (int i = 0; i < 64; i++) {
			distances.add(i % 4 == 0 ? random.nextDouble() * 3000 : random.nextDouble());
		}
		GlobalMemoryCache.NearByUsers.clear();
		for (double d : distances) {
			User u = new User();
			u.distance = d;
			GlobalMemoryCache.NearByUsers.add(u);
		}
		GlobalMemoryCache.sortNearbyUsersByDistance();
		Collections.sort(distances);
		for (int i = 0; i < distances.size(); i++) {
			assertEquals(distances.get(i), GlobalMemoryCache.NearByUsers.get(i).distance, 0);
		}
	}
}
