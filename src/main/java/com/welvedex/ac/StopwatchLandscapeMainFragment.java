/*
 * Builds the landscape stopwatch on StopwatchBaseFragment and adds the menu button and the
 * unread-message point. The point is shown only when RongIM reports unread messages and the
 * current user is not a nickname user. It is refreshed when the view is created and on every
 * resume. Trip finishing is handed to the adapter the base creates from adapterClass.
 */
package com.welvedex.ac;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvedex.ac.model.Me;

import io.rong.imkit.RongIM;

import me.valvanix.framework.util.Tool;

/**
 * Landscape stopwatch: one value pager and the trip buttons (StopwatchLandscapeAdapter), plus the
 * menu button. It has no map button: the map locks portrait, and the rotation would replace it
 * with a main fragment at once.
 */
public class StopwatchLandscapeMainFragment extends StopwatchBaseFragment implements
		View.OnClickListener {

	private View mMenu;
	private View mMessagePoint;

	/**
	 * The base uses the layout id and the adapter class to build the view and mAdapter.
	 */
	public StopwatchLandscapeMainFragment(StopwatchActivity stopwatch,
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
		mMessagePoint = view.findViewById(R.id.iv_message);
		// Called only after mMessagePoint is found, so the first call already sets its state.
		updateNewMessagePoint();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Messages read on another screen clear the point on return.
		updateNewMessagePoint();
	}

	@Override
	public void onClick(View v) {
		// Repeated fast taps are dropped before the menu opens.
		if (Tool.isFastDoubleClick())
			return;
		if (v == mMenu) {
			mStopwatchActivity.showMainMenu();
		}
	}

	@Override
	public void updateNewMessagePoint() {
		// The activity may call this before the view exists.
		if (mMessagePoint == null)
			return;
		int count = 0;
		try {
			// Any failure from the IM client leaves count at 0, which hides the point instead of
			// crashing the stopwatch.
			count = RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
		} catch (Exception e) {
		}
		// A nickname user never sees the point, whatever the count.
		mMessagePoint.setVisibility(!Me.getInstance().isNicknameUser() && count > 0 ? View.VISIBLE
				: View.INVISIBLE);
	}

	@Override
	public void updateRidingMembers() {
		// Riding members are shown on the map, which is reached from portrait only.
	}

	@Override
	public void tripFinishWithoutTip() {
		// Handed straight to the adapter, which holds the trip buttons.
		mAdapter.tripFinishWithOutTip();
	}
}
