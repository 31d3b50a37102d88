/*
 * Models one ride. A state machine of Ready, Run, Pause and Finish collects timed location fixes
 * into segments, adds up distance and rest time, and marks each pause with a placeholder segment.
 * The same object maps to and from database rows through Columns, createContentValues and
 * cursor2TripRecord, and to and from JSON, where a header object tells parseGPSPath whether points
 * need converting. While the trip is running, each accepted fix may also be uploaded.
 */
package com.welvedex.ac.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.db.WelveDexProvider;
import com.welvedex.ac.network.MobileApi;
import com.welvedex.ac.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import me.valvanix.framework.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripRecord implements Serializable {
	public static class Columns implements BaseColumns {
		public static final String RecordId = "recordid";
		public static final String UserId = "userid";
		public static final String Title = "title";
		public static final String Body = "body";
		public static final String CreateTime = "create_time";
		public static final String Latitude = "latitude";
		public static final String Longitude = "longitude";
		public static final String StartTime = "start_time";
		public static final String EndTime = "end_time";
		public static final String Distance = "distance";
		public static final String GPSPath = "gps_path";
		public static final String Type = "type";
		public static final String Files = "files";
	}

	/**
	 * One accepted location fix, or, when isPause is true, a marker holding only the time a pause
	 * began.
	 */
	public static class Segment implements Serializable {
		private static final long serialVersionUID = -4173916334530389953L;
		public double altitude;
		public double longitude;
		public double latitude;
		public float speed;
		public long time;
		public boolean isPause = false;
	}

	public long lastPauseBeginTime;

	public long _id;
	public String userId = "0";
	public String title;
	public String descript;
	public String recordId = "0";
	public long beginTime;// start_time
	public long endTime;// end_time
	public long restTime;
	public long createTime;
	public float distance = 0;
	public String type;
	/**
	 * The last non-pause segment, set by finish or rebuilt from the stored coordinates; isValidate
	 * rejects the trip while it is null.
	 */
	public Segment last;
	public String uuid;
	public boolean isRestore = false;
	private static final long serialVersionUID = -4026097447307190266L;

	private TripStatus mStatus = TripStatus.Ready;

	public final LinkedList<Segment> segments = new LinkedList<Segment>();
	public final float MaxValidateSpeed = 16.666666f;

	public TripRecord() {
	}

	/**
	 * Calls in Ready or Finish are ignored. Finishing from Pause counts the open pause: for
	 * example, paused at 100 s and finished at 130 s adds 30000 ms to restTime.
	 */
	public synchronized void finish() {
		if (mStatus == TripStatus.Run || mStatus == TripStatus.Pause) {
			endTime = System.currentTimeMillis();
			if (mStatus == TripStatus.Pause) {
				restTime += System.currentTimeMillis() - lastPauseBeginTime;
			}
			last = getLastValidateSegment(segments);
			mStatus = TripStatus.Finish;
		}
	}

	public TripStatus getStatus() {
		return mStatus;
	}

	/**
	 * The marker lets updateLocation keep the first fix after resuming without a distance check,
	 * so the gap across the pause adds nothing to distance.
	 */
	public synchronized void pause() {
		if (mStatus == TripStatus.Run) {
			mStatus = TripStatus.Pause;
			lastPauseBeginTime = System.currentTimeMillis();
			Segment segment = new Segment();
			segment.time = System.currentTimeMillis();
			segment.isPause = true;
			segments.add(segment);
		}
	}

	/**
	 * From Ready this starts the clock. From Pause it adds the pause length: paused at 100 s and
	 * resumed at 160 s adds 60000 ms to restTime.
	 */
	public synchronized void run() {
		if (mStatus == TripStatus.Ready || mStatus == TripStatus.Pause) {
			if (mStatus == TripStatus.Ready) {
				beginTime = System.currentTimeMillis();
			} else {
				restTime += System.currentTimeMillis() - lastPauseBeginTime;
			}
			mStatus = TripStatus.Run;
		}
	}

	public static void cursor2TripRecord(TripRecord record, Cursor cur) {
		// Any failure stops the remaining fields from being filled and is only printed, so the
		// caller still gets a partly filled record.
		try {
			record._id = cur.getLong(cur.getColumnIndex(Columns._ID));
			record.beginTime = cur.getLong(cur
					.getColumnIndex(Columns.StartTime));
			record.createTime = cur.getLong(cur
					.getColumnIndex(Columns.CreateTime));
			record.descript = cur.getString(cur.getColumnIndex(Columns.Body));
			record.distance = cur.getInt(cur.getColumnIndex(Columns.Distance));
			record.endTime = cur.getLong(cur.getColumnIndex(Columns.EndTime));
			record.isRestore = false;
			record.recordId = cur.getString(cur
					.getColumnIndex(Columns.RecordId));
			record.userId = cur.getString(cur.getColumnIndex(Columns.UserId));

			parseGPSPathFromCursor(record.segments, cur);

			record.title = cur.getString(cur.getColumnIndex(Columns.Title));

			record.type = cur.getString(cur.getColumnIndex(Columns.Type));

			// This is allocated before parsing, so when a coordinate is null or can't be parsed,
			// last stays a non-null segment at 0, 0.
			record.last = new Segment();

			String latitude = cur.getString(cur.getColumnIndex(Columns.Latitude));
			String longitude = cur.getString(cur.getColumnIndex(Columns.Longitude));
			record.last.latitude = Double.parseDouble(latitude);
			record.last.longitude = Double.parseDouble(longitude);
			record.last.isPause = false;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads every row from the first, closes the cursor itself, and returns an immutable empty
	 * list for a null cursor.
	 */
	public static List<TripRecord> selectCardsFromCursor(Cursor cursor) {
		List<TripRecord> list = null;
		if (cursor != null) {
			list = new ArrayList<TripRecord>(cursor.getCount());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TripRecord record = new TripRecord();
				cursor2TripRecord(record, cursor);
				list.add(record);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			list = Collections.<TripRecord>emptyList();
		}
		return list;
	}

	public ContentValues createContentValues() {
		ContentValues values = new ContentValues();
		if (_id > 0) {
			values.put(Columns._ID, _id);
		}
		values.put(Columns.Body, descript);
		// The creation time is stamped at each call, not taken from createTime.
		values.put(Columns.CreateTime, System.currentTimeMillis());
		// Stored as a truncated whole number, so 1234.7 becomes "1234".
		values.put(Columns.Distance, String.valueOf((int) distance));
		values.put(Columns.EndTime, endTime);
		values.put(Columns.Files, "");
		JSONArray gpspath = createGPSPathJSONArray(segments);
		// The array always starts with the header object, so more than one entry means at least
		// one point; otherwise the path column is left unset.
		if(gpspath.length() > 1) {
			values.put(Columns.GPSPath, gpspath.toString());
		}
	
		if (last != null) {
			values.put(Columns.Latitude, String.valueOf(last.latitude));
			values.put(Columns.Longitude, String.valueOf(last.longitude));
		}

		values.put(Columns.RecordId, recordId);
		values.put(Columns.StartTime, beginTime);
		values.put(Columns.Title, title);
		// The type field is not used here; every row is written as riding.
		values.put(Columns.Type, "riding");
		values.put(Columns.UserId, userId);
		return values;
	}

	private void uploadTripLocation(final double latitude, final double longitude) {
		// Uploads only for accounts that are not nickname users and belong to at least one rider
		// group; the reply or error is only logged. The value is sent longitude first.
		if (!Me.getInstance().isNicknameUser()
				&& Me.getInstance().userInfo.riderGroups.size() > 0) {
			MobileApi.getInstance().uploadTripLocation(longitude + "," + latitude,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							DebugLog.logd(response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DebugLog.logd(error.getMessage());

						}
					});
		}
	}

	public synchronized void updateLocation(double altitude, double latitude,
			double longitude, float speed) {
		// Fixes that arrive in any state but Run are dropped.
		if (mStatus == TripStatus.Run) {
			Segment item = new Segment();
			item.altitude = altitude;
			item.latitude = latitude;
			item.longitude = longitude;
			item.speed = speed;
			item.time = System.currentTimeMillis();

			// The first fix, and the first fix after a pause marker, are kept unconditionally and
			// add no distance.
			if (segments.size() == 0) {
				segments.add(item);
				uploadTripLocation(latitude, longitude);
			} else if (segments.size() > 0) {
				Segment preSeg = segments.getLast();
				if (preSeg.isPause) {
					segments.add(item);
					uploadTripLocation(latitude, longitude);
				} else if (Math.abs(speed - 0.0f) > 0.01f) {
					LatLng pre = new LatLng(preSeg.latitude, preSeg.longitude);
					LatLng cur = new LatLng(latitude, longitude);

					float distance = AMapUtils.calculateLineDistance(pre, cur);
					if (distance >= 20) {
						this.distance += distance;
						segments.add(item);
						uploadTripLocation(latitude, longitude);
					}
				}
			}
		}
	}

	/**
	 * Returns null when the list is empty or holds only pause markers.
	 */
	public static Segment getFirstValidateSegment(List<Segment> segments) {
		Segment result = null;
		for (Segment item : segments) {
			if (!item.isPause) {
				result = item;
				break;
			}
		}
		return result;
	}

	public static Segment getLastValidateSegment(List<Segment> segments) {
		Segment result = null;
		for (int i = segments.size() - 1; i >= 0; i--) {
			Segment item = segments.get(i);
			if (!item.isPause) {
				result = item;
				break;
			}
		}
		return result;
	}

	/**
	 * Appends to segments without clearing them. When the first element carries the
	 * MarsGeodeticSystem header, points are used as stored; otherwise each point, including a
	 * first element that is not the header, goes through Util.transformFromWGSToGCJ. A bad element
	 * stops the parse, but the points already added stay.
	 */
	public static void parseGPSPath(List<Segment> segments,
			String gpsJSONArrayString) {
		try {
			if (!TextUtils.isEmpty(gpsJSONArrayString)) {
				JSONArray array = new JSONArray(gpsJSONArrayString);
				boolean isMars = false;
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					if (i == 0
							&& "MarsGeodeticSystem".equals(obj.opt("GeodeticSystem"))) {
						isMars = true;
					} else {
						LatLng latlng = new LatLng(Double.parseDouble(obj
								.optString("latitude")), Double.parseDouble(obj
								.optString("longtiude")));
						if (!isMars) {
							latlng = Util.transformFromWGSToGCJ(latlng);
						}
						Segment seg = new Segment();
						seg.isPause = false;
						seg.latitude = latlng.latitude;
						seg.longitude = latlng.longitude;
						segments.add(seg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void parseGPSPathFromCursor(List<Segment> segments, Cursor cur) {
		try {
			String json = cur.getString(cur.getColumnIndex(Columns.GPSPath));
			parseGPSPath(segments, json);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rejects a trip with no last fix or a distance under 100. It also rejects a trip where an
	 * unbroken run of fixes at or above MaxValidateSpeed spans 30 s or more: fast fixes at 0, 10
	 * and 31 s fail, while a slower fix or a pause marker at 20 s restarts the run.
	 */
	public boolean isValidate() {
		if (last == null || Math.abs(distance - 0) < 100) {
			return false;
		}

		boolean isSpeed = false;
		// This shadows the field and only holds the start of the current fast run.
		long beginTime = 0;
		for (Segment item : segments) {
			if (item.speed >= MaxValidateSpeed) {
				if (!isSpeed) {
					isSpeed = true;
					beginTime = item.time;
				}

				if (item.time - beginTime >= 30 * 1000) {
					return false;
				}
			} else {
				beginTime = 0;
				isSpeed = false;
			}
		}
		return true;
	}

	public void parseFromJSON(JSONObject json) {
		userId = json.optString("uid");
		recordId = json.optString("nid");
		descript = json.optString("body");
		title = json.optString("title");
		createTime = json.optLong("created", 0);
		JSONObject record = json.optJSONObject("record");
		if (record != null) {
			beginTime = record.optLong("start_time");
			endTime = record.optLong("end_time");
			restTime = record.optLong("rest_time");
			distance = (float) record.optDouble("distance", 0);
			String gps = record.optString("gps_path");
			// optString never returns null, so the path is replaced whenever a record object
			// exists; an empty path leaves segments empty.
			if (gps != null) {
				segments.clear();
				parseGPSPath(segments, gps);
			}
		}
	}

	/**
	 * Scales the four times by 1000, so a start_time of 1500 becomes 1500000, matching the
	 * System.currentTimeMillis values set locally.
	 */
	public void parseFromServerJSON(JSONObject json) {
		parseFromJSON(json);
		beginTime *= 1000;
		endTime *= 1000;
		restTime *= 1000;
		createTime *= 1000;
	}

	public static JSONArray createGPSPathJSONArray(List<Segment> segments) {
		JSONArray jsonarray = new JSONArray();
		// The header is written first so that parseGPSPath reads these points back without
		// conversion; pause markers are skipped.
		JSONObject head = new JSONObject();
		try {
			head.put("GeodeticSystem", "MarsGeodeticSystem");
			jsonarray.put(head);
			for (Segment segment : segments) {
				if (!segment.isPause) {
					JSONObject seg = new JSONObject();
					seg.put("longtiude", String.valueOf(segment.longitude));
					seg.put("latitude", String.valueOf(segment.latitude));
					jsonarray.put(seg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonarray;
	}

	/**
	 * Queries by recordId and inserts unless exactly one row already has that id; zero matches
	 * insert, and so would two.
	 */
	public static void insertRemoteTripRecordToDataBase(
			final Context context, TripRecord record) {
		String selection = Columns.RecordId + " = ?";
		String[] selectionArgs = { record.recordId };
		Cursor cursor = context.getContentResolver().query(
				WelveDexProvider.TRIP_RECORD_CONTENT_URI, null, selection,
				selectionArgs, null);
		List<TripRecord> records = selectCardsFromCursor(cursor);
		if (records.size() != 1) {
			ContentValues values = record.createContentValues();
			context.getContentResolver().insert(
					WelveDexProvider.TRIP_RECORD_CONTENT_URI, values);
		}
	}
}
