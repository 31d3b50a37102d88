/*
 * Keeps process-wide static collections of nearby groups, nearby users and riding users keyed by
 * string, plus two init flags, for any code to share.
 */
package com.welvedex.ac.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

public class GlobalMemoryCache {
	public static boolean isGroupInit = false;
	public static boolean isMemberInit = false;
	public final static LinkedList<WelveDex> NearByGroups = new LinkedList<WelveDex>();
	public  final static LinkedList<User> NearByUsers = new LinkedList<User>();
	public final static HashMap<String, User> RidingUsers = new HashMap<String, User>();

	public static void sortNearbyUsersByDistance() {
		Collections.sort(NearByUsers, new Comparator<User>() {

			@Override
			public int compare(User lhs, User rhs) {

				// Ascending order, so the closest user comes first.
				return Double.compare(lhs.distance, rhs.distance);
			}
		});
	}
}
