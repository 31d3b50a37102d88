package com.welvedex.ac;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.welvedex.ac.model.GlobalMemoryCache;
import com.welvedex.ac.model.Me;

import io.rong.imkit.RongIM;

import me.valvanix.framework.util.Tool;

/**
 * Portrait stopwatch: the three value pagers and the trip buttons (StopwatchPortraitAdapter), plus
 * the menu and map buttons. The map button flashes while other group members are riding.
 */
public class StopwatchPortraitMainFragment extends StopwatchBaseFragment implements
		View.OnClickListener {

	private View mMenu;
	private View mMap;
	private View mMessagePoint;

	public StopwatchPortraitMainFragment(StopwatchActivity stopwatch,
			int rootLayoutResourceId,
			Class<? extends StopwatchAdapter> adapterClass) {
		super(stopwatch, rootLayoutResourceId, adapterClass);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mMenu = view.findViewById(R.id.btn_menu);
		mMenu.setOnClickListener(this);
		mMap = view.findViewById(R.id.btn_map);
		mMap.setOnClickListener(this);
		mMessagePoint = view.findViewById(R.id.iv_message);
		updateNewMessagePoint();
		updateRidingMembers();
		return view;
	}

	@Override
	public void onClick(View v) {
		if (Tool.isFastDoubleClick())
			return;
		if (v == mMenu) {
			mStopwatchActivity.showMainMenu();
		} else if (v == mMap) {
			mStopwatchActivity.showStopwatchMapFragment();
		}
	}

	@Override
	public void updateNewMessagePoint() {
		// The activity may call this before the view exists.
		if (mMessagePoint == null)
			return;
		int count = 0;
		try {
			count = RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
		} catch (Exception e) {
		}
		mMessagePoint.setVisibility(!Me.getInstance().isNicknameUser() && count > 0 ? View.VISIBLE
				: View.INVISIBLE);
	}

	@Override
	public void updateRidingMembers() {
		if (mMap == null)
			return;
		if (hasOtherRidingMembers()) {
			mMap.setBackgroundResource(R.drawable.map_flash);
			startMembersFlashing(mMap, mMembersFlashingOut);
		} else {
			mMap.clearAnimation();
			mMap.setBackgroundResource(R.drawable.btn_map);
		}
	}

	@Override
	public void tripFinishWithoutTip() {
		mAdapter.tripFinishWithOutTip();
	}

	/**
	 * True when the riding list holds anyone but me.
	 */
	static boolean hasOtherRidingMembers() {
		String me = Me.getInstance().userInfo.uid;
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
		if (view.getAnimation() != null && !view.getAnimation().hasEnded())
			return;
		flashing.setRepeatMode(Animation.REVERSE);
		flashing.setRepeatCount(Animation.INFINITE);
		view.startAnimation(flashing);
	}
}
