/*
 * Syncs the saved trips and the user profile in the background. startCommand sends an intent, and
 * onHandleIntent runs it only for the sync action and only for a logged-in user who is not a
 * nickname user. Trips whose recordid is still "0" are uploaded first, one at a time, and each id
 * the server returns is written to the row. The profile is then fetched and applied on the main
 * thread, where EventBus posts the sync event. TripRecordList is shared with the UI, so every
 * access here locks on it.
 */
package com.welvedex.ac;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.welvedex.ac.db.WelveDexProvider;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.TripRecord;
import com.welvedex.ac.model.TripRecordList;
import com.welvedex.ac.network.MobileApi;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.valvanix.framework.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background sync. "ACTION_SYNC_USER_PROFILE" uploads the saved trips that have no server id yet,
 * then refreshes my profile and posts Constants.EVENT_SYNC_PROFILE. Intents are handled one at a
 * time on the service's worker thread, which the blocking (sync) MobileApi calls need.
 */
public class StopwatchService extends IntentService {
	public static final String TAG = "StopwatchService";
	public static final String ACTION_SYNC_USER_PROFILE = "ACTION_SYNC_USER_PROFILE";

	/**
	 * Posts work to the UI thread from the service's worker thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public StopwatchService() {
		super(TAG);
	}

	public static void startCommand(String action, Context context) {
		Intent intent = new Intent(context, StopwatchService.class);
		intent.setAction(action);
		try {
			context.startService(intent);
		} catch (IllegalStateException e) {
			// Android 8+ refuses to start a service while the app is in the background.
			e.printStackTrace();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || !ACTION_SYNC_USER_PROFILE.equals(intent.getAction()))
			return;
		Me me = Me.getInstance();
		// Nickname users and logged-out users have no server account to sync.
		if (me.isNicknameUser() || me.getStatus() == Me.Status.Logout)
			return;
		uploadTripRecords(me.userInfo.uid);
		syncUserProfile();
	}

	/**
	 * Uploads my local rows whose recordid is still "0" and stores the node id the server gives
	 * back. A trip saved in this process is taken from TripRecordList, which still has its rest
	 * time (the table has no column for it).
	 */
	private void uploadTripRecords(String uid) {
		// Selects this user's rows whose recordid is "0", which marks a trip the server does not
		// have yet.
		Cursor cursor = getContentResolver().query(WelveDexProvider.TRIP_RECORD_CONTENT_URI, null,
				TripRecord.Columns.RecordId + "=? AND " + TripRecord.Columns.UserId + "=?",
				new String[] { "0", uid }, null);
		List<TripRecord> rows = TripRecord.selectCardsFromCursor(cursor);
		for (TripRecord row : rows) {
			TripRecord saved = findSavedTripRecord(row);
			// A one-element array, so the listener can hand the id back; the call blocks, so the
			// listener has already run by the check below.
			final String[] nid = new String[1];
			MobileApi.getInstance().uploadTripRecord(saved != null ? saved : row,
					new Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							// optString(0, null) gives null for an empty or missing first element.
							nid[0] = response.optString(0, null);
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DebugLog.logd(TAG, "UploadTripRecord failed: " + error.getMessage());
						}
					});
			// With no id or "0", the row keeps recordid "0" and is tried again on the next sync.
			if (TextUtils.isEmpty(nid[0]) || "0".equals(nid[0]))
				continue;
			ContentValues values = new ContentValues();
			values.put(TripRecord.Columns.RecordId, nid[0]);
			getContentResolver().update(
					ContentUris.withAppendedId(WelveDexProvider.TRIP_RECORD_CONTENT_URI, row._id),
					values, null, null);
			DebugLog.logd(TAG, "UploadTripRecord:" + row._id + " -> " + nid[0]);
			// Once uploaded, the in-memory copy gets the id and is removed from the list, so later
			// lookups read the table instead.
			if (saved != null) {
				saved.recordId = nid[0];
				TripRecordList list = TripRecordList.getInstance();
				synchronized (list) {
					list.remove(saved);
				}
			}
		}
	}

	/**
	 * The in-memory copy of a row: same user and same start time.
	 */
	private TripRecord findSavedTripRecord(TripRecord row) {
		TripRecordList list = TripRecordList.getInstance();
		synchronized (list) {
			for (TripRecord record : list) {
				// A trip is matched by start time and user; the first match in list order is
				// returned.
				if (record.beginTime == row.beginTime
						&& TextUtils.equals(record.userId, row.userId)) {
					return record;
				}
			}
		}
		return null;
	}

	private void syncUserProfile() {
		MobileApi.getInstance().getUserInfo(new Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				// Me is read by the UI everywhere, so it is changed on the main thread.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						Me.getInstance().userInfo.parseJSON(response);
						Me.getInstance().saveToLocal();
						// Posted after the save, so listeners read the stored profile.
						EventBus.getDefault().post(Constants.EVENT_SYNC_PROFILE);
					}
				});
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.logd(TAG, "SyncUserProfile failed: " + error.getMessage());
			}
		}, false, true);
	}
}
