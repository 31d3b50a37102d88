/*
 * Hosts a stopwatch screen as a fragment: it inflates the given layout, builds the given adapter
 * class by reflection through its (ViewGroup, StopwatchActivity) constructor, and forwards trip
 * commands, lifecycle events and location fixes to that adapter. It also reports the window bounds
 * of the speed and mileage title panels.
 */
package com.welvedex.ac;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.amap.api.location.AMapLocation;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import me.valvanix.framework.util.DebugLog;

public abstract class StopwatchBaseFragment extends Fragment implements
		StopwatchActivity.StopwatchFragment {

	private int mRootLayoutResourceId;
	protected StopwatchActivity mStopwatchActivity;
	/**
	 * The class must declare a constructor taking (ViewGroup, StopwatchActivity), since
	 * onCreateView looks up exactly that signature.
	 */
	private Class<? extends StopwatchAdapter> mAdapterClass;
	protected StopwatchAdapter mAdapter;
	protected Animation mMembersFlashingIn;
	protected Animation mMembersFlashingOut;
	private View mMileageValueTitlePanel;
	private View mSpeedValueTitlePanel;

	public StopwatchBaseFragment(StopwatchActivity stopwatch,
			int rootLayoutResourceId,
			Class<? extends StopwatchAdapter> adapterClass) {
		mStopwatchActivity = stopwatch;
		mRootLayoutResourceId = rootLayoutResourceId;
		mAdapterClass = adapterClass;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(mRootLayoutResourceId,
				container, false);
		mSpeedValueTitlePanel = view.findViewById(R.id.ll_speed_title);
		mMileageValueTitlePanel = view.findViewById(R.id.ll_record_title);

		Constructor<? extends StopwatchAdapter> constructor;
		// Any reflection failure is only printed and leaves mAdapter null.
		try {
			constructor = mAdapterClass
					.getDeclaredConstructor(ViewGroup.class,
							StopwatchActivity.class);
			mAdapter = constructor.newInstance(view, mStopwatchActivity);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Fade-in and fade-out animations of 1000 ms each, built here for subclasses to use.
		mMembersFlashingIn = new AlphaAnimation(0, 1);
		mMembersFlashingIn.setDuration(1000);
		mMembersFlashingOut = new AlphaAnimation(1, 0);
		mMembersFlashingOut.setDuration(1000);
		return view;
	}

	@Override
	public void tripCancel() {
		mAdapter.tripCancel();
	}

	@Override
	public void tripStart() {
		mAdapter.tripStart();
	}

	@Override
	public void tripReady() {
		mAdapter.tripReady();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		mAdapter.notifyTripRecordInformationChanged();
	};

	/**
	 * With a Run or Pause trip, onStart restarts the refresh and the location service, while
	 * onStop only stops the refresh timer.
	 */
	public void onStart() {
		super.onStart();
		mAdapter.tripResumeForActivityRestart();
	}

	public void onStop() {
		super.onStop();
		mAdapter.tripPauseForActivityStop();
	}

	@Override
	public void onUpdateLocation(AMapLocation amapLocation) {
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			if (amapLocation.hasSpeed()) {
				mAdapter.updateLocation(amapLocation.getAltitude(),
						amapLocation.getLatitude(),
						amapLocation.getLongitude(), amapLocation.getSpeed(),
						amapLocation.getAccuracy());
			} else {
				mAdapter.updateGPSStatus(0);
				mAdapter.updateBikeStatus(0);
			}
		} else {
			if (amapLocation != null) {
				DebugLog.logd("" + amapLocation.getAMapException().getErrorMessage());
				mAdapter.updateGPSStatus(0);
				mAdapter.updateBikeStatus(0);
			}
		}

	}

	@Override
	public void updateNewMessagePoint() {
	}

	@Override
	public void notifyChangeUIAutoUpdateCycle(boolean isQuickModel) {
		// The null check lets this run before onCreateView has built the adapter.
		if (mAdapter != null)
			mAdapter.notifyChangeUIAutoUpdateCycle(isQuickModel);

	}

	@Override
	public Rect getSpeedTitlePanelBound() {
		if (mSpeedValueTitlePanel != null) {
			Rect bound = new Rect();
			int[] location = new int[2];
			mSpeedValueTitlePanel.getLocationInWindow(location);
			int w = mSpeedValueTitlePanel.getWidth();
			int h = mSpeedValueTitlePanel.getHeight();
			bound.set(location[0], location[1], location[0] + w, location[1]
					+ h);
			return bound;
		} else
			return null;
	}

	@Override
	public Rect getMileageTitlePanelBound() {
		if (mMileageValueTitlePanel != null) {
			Rect bound = new Rect();
			int[] location = new int[2];
			mMileageValueTitlePanel.getLocationInWindow(location);
			int w = mMileageValueTitlePanel.getWidth();
			int h = mMileageValueTitlePanel.getHeight();
			bound.set(location[0], location[1], location[0] + w, location[1]
					+ h);
			return bound;
		} else
			return null;
	}
}
