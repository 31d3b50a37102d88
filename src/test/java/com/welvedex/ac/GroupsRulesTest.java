/*
 * Checks two helpers of the app. Util.getRiderAndGroupStatus places a rider in relation to a group
 * using the group's owner and members and the rider's own group list.
 * GlobalMemoryCache.sortNearbyUsersByDistance puts the shared nearby-users list in order of
 * increasing distance.
 */
package com.welvedex.ac;

import static org.junit.Assert.assertEquals;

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

import org.junit.Test;

public class GroupsRulesTest extends GroupsTestBase {
	/**
	 * Builds a rider whose group list holds a bare group for each given gid, since the status
	 * check reads only the gids.
	 */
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

	/**
	 * Builds a group with its owner's uid and its member uids.
	 */
	private static WelveDex group(String gid, String owner, String... members) {
		WelveDex g = new WelveDex();
		g.gid = gid;
		g.uid = owner;
		g.members.addAll(Arrays.asList(members));
		return g;
	}

	@Test
	public void statusOfARiderTowardsAGroup() {
		// Group 5 is owned by rider 1 and lists riders 1 and 2 as members.
		WelveDex g = group("5", "1", "1", "2");
		// Ownership takes precedence, even though rider 1 is also a member.
		assertEquals(RiderAndGroupStatus.Owner, Util.getRiderAndGroupStatus(user("1", "5"), g));
		// Rider 3 is not a member, but group 5 in his own list makes him belong; rider 2 belongs
		// through the member list alone.
		assertEquals(RiderAndGroupStatus.Belong, Util.getRiderAndGroupStatus(user("3", "5"), g));
		assertEquals(RiderAndGroupStatus.Belong, Util.getRiderAndGroupStatus(user("2"), g));
		// Rider 4 is only in group 6, so toward group 5 he is in another group.
		assertEquals(RiderAndGroupStatus.BelongOther, Util.getRiderAndGroupStatus(user("4", "6"), g));
		assertEquals(RiderAndGroupStatus.Nothing, Util.getRiderAndGroupStatus(user("4"), g));
		assertEquals(RiderAndGroupStatus.Nothing, Util.getRiderAndGroupStatus(user("4"), null));
		// An empty uid gives Nothing even when it equals a group's empty owner.
		assertEquals(RiderAndGroupStatus.Nothing, Util.getRiderAndGroupStatus(user(""), group("7", "")));
		// The app's own rider (Me) is signed out here.
		assertEquals(RiderAndGroupStatus.Nothing, Util.getMeAndGroupStatus(g));
	}

	@Test
	public void nearbyRidersSortNearestFirstEvenUnderAMetreApart() {
		List<Double> distances = new ArrayList<Double>();
		// Seed 7 makes the 64 distances the same on every run.
		Random random = new Random(7);
		for (int i = 0; i < 64; i++) {
			// Every fourth distance lies up to 3000 and the rest lie under 1, so many riders
			// differ only in the fraction of a metre.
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
			// A delta of 0 means each sorted distance must match exactly, so any reordering among
			// the values under 1 fails the test.
			assertEquals(distances.get(i), GlobalMemoryCache.NearByUsers.get(i).distance, 0);
		}
	}
}
