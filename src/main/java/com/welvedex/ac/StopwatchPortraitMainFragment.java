/*
 * Extends the landscape fragment, so the menu button and message point work the same here, and
 * adds the map button. Whenever the riding members change, updateRidingMembers switches the map
 * button between its plain background and a flashing one. The two static helpers are shared with
 * StopwatchPortraitMapFragment, which flashes its friend button the same way.
 */
package com.welvedex.ac;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.welvedex.ac.model.GlobalMemoryCache;
import com.welvedex.ac.model.Me;

import me.valvanix.framework.util.Tool;

/**
 * Portrait stopwatch: the three value pagers and the trip buttons (StopwatchPortraitAdapter), the
 * menu button as in landscape, and the map button, which flashes while other group members are
 * riding.
 */
public class StopwatchPortraitMainFragment extends StopwatchLandscapeMainFragment {

	private View mMap;

	public StopwatchPortraitMainFragment(StopwatchActivity stopwatch,
			int rootLayoutResourceId,
			Class<? extends StopwatchAdapter> adapterClass) {
		super(stopwatch, rootLayoutResourceId, adapterClass);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mMap = view.findViewById(R.id.btn_map);
		mMap.setOnClickListener(this);
		// Sets the map button's state at once, without waiting for the next riding-members update.
		updateRidingMembers();
		return view;
	}

	@Override
	public void onClick(View v) {
		// Map clicks are handled here with their own double-click check; every other view goes to
		// the landscape handler, which checks again.
		if (v == mMap) {
			if (!Tool.isFastDoubleClick())
				mStopwatchActivity.showStopwatchMapFragment();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void updateRidingMembers() {
		// The activity may call this before onCreateView has found the button.
		if (mMap == null)
			return;
		if (hasOtherRidingMembers()) {
			// The flashing background is set before the fade starts, so the fade runs over that
			// drawable.
			mMap.setBackgroundResource(R.drawable.map_flash);
			startMembersFlashing(mMap, mMembersFlashingOut);
		} else {
			// Clearing the animation ends the endless fade that startMembersFlashing began.
			mMap.clearAnimation();
			mMap.setBackgroundResource(R.drawable.btn_map);
		}
	}

	/**
	 * True when the riding list holds anyone but me.
	 */
	static boolean hasOtherRidingMembers() {
		String me = Me.getInstance().userInfo.uid;
		// With keys {me} the loop ends and false is returned; with {me, B}, B differs from me and
		// true is returned. An empty map gives false.
		for (String uid : GlobalMemoryCache.RidingUsers.keySet()) {
			if (!TextUtils.equals(me, uid))
				return true;
		}
		return false;
	}

	/**
	 * Fades the view out and in until clearAnimation. StopwatchAdapter.startFlashing can't be used
	 * here: its loop restarts the adapter's own fade-in, which belongs to the bike icon.
	 */
	static void startMembersFlashing(View view, Animation flashing) {
		// A fade that is still running is left alone, so repeated updates don't restart it from
		// the start.
		if (view.getAnimation() != null && !view.getAnimation().hasEnded())
			return;
		// REVERSE with INFINITE plays the fade-out and then its reverse, over and over.
		flashing.setRepeatMode(Animation.REVERSE);
		flashing.setRepeatCount(Animation.INFINITE);
		view.startAnimation(flashing);
	}
}
