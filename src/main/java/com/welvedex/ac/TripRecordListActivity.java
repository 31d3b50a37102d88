/*
 * Lists a rider's trips from the server, 10 to a page. onRefresh loads the first page and replaces
 * the list; onLoadMore asks for the trips older than the last one held. Tapping a row's more
 * button opens its view and delete options, and only one row is open at a time. Deleting is
 * offered only for my own trips: the trip is removed on the server, then from the local table and
 * the list, the result is set, and a profile sync starts.
 */
package com.welvedex.ac;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.db.WelveDexProvider;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.TripRecord;
import com.welvedex.ac.model.User;
import com.welvedex.ac.network.MobileApi;
import com.welvedex.ac.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.TSAlertDialog;
import me.valvanix.framework.util.Tool;
import me.valvanix.framework.view.UpdateFreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A rider's trips from the server, newest first, page by page. Own trips can be deleted; a trip
 * opens on TripRecordMapActivity. Result 1 means a trip was deleted.
 */
public class TripRecordListActivity extends BaseActivity implements View.OnClickListener,
		UpdateFreshListView.OnRefreshListener {
	private static final String UserIdKey = "UserId";
	private static final String UserJSONKey = "UserJSON";
	/**
	 * Also the threshold that decides whether more pages may follow.
	 */
	public static final int PageSize = 10;

	private Button mBack;
	private UpdateFreshListView mListView;
	private RecordAdapter mAdapter;
	private final LinkedList<TripRecord> mRecords = new LinkedList<TripRecord>();
	private String mUserId;
	/**
	 * Decides whether the delete button is shown.
	 */
	private boolean isMine;
	/**
	 * The row whose options (view, delete) are open.
	 */
	private TripRecord mOpenedRecord;

	/**
	 * userId is the viewer's own uid; for another rider, userJson holds that rider (User JSON).
	 */
	public static void start(String userId, Activity pre, String userJson) {
		Intent intent = new Intent(pre, TripRecordListActivity.class);
		intent.putExtra(UserIdKey, userId);
		intent.putExtra(UserJSONKey, userJson);
		pre.startActivityForResult(intent, Constants.ACT_REQ_SHOW_TRIP_RECORDS);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUserId = getIntent().getStringExtra(UserIdKey);
		String userJson = getIntent().getStringExtra(UserJSONKey);
		// When given, the rider in userJson replaces the uid extra; if parsing fails the uid extra
		// is kept.
		if (userJson != null) {
			try {
				User user = new User();
				user.parseJSON(new JSONObject(userJson));
				mUserId = user.uid;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Example: a list opened from another rider's page gives a different uid, so isMine is
		// false and delete stays hidden.
		isMine = TextUtils.equals(mUserId, Me.getInstance().userInfo.uid);

		// Static and left set by other screens: back to the framework's own header and footer.
		UpdateFreshListView.FooterLayoutResourceId = 0;
		UpdateFreshListView.HeaderLayoutResourceId = 0;
		setContentView(R.layout.activity_trip_record_list);

		mBack = (Button) findViewById(R.id.returnButton);
		mBack.setOnClickListener(this);

		mListView = (UpdateFreshListView) findViewById(R.id.lv_record);
		mAdapter = new RecordAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mListView.requestFresh();
	}

	@Override
	public void onClick(View v) {
		if (Tool.isFastDoubleClick())
			return;
		if (v == mBack) {
			finish();
		}
	}

	@Override
	public void onRefresh(final UpdateFreshListView listview) {
		// A last create time of 0 asks for the newest page.
		MobileApi.getInstance().getTripRecords(mUserId, PageSize, 0,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// The old rows and the open row are dropped only when the response
						// arrives; on error the list stays as it was.
						mRecords.clear();
						mOpenedRecord = null;
						addRecords(response);
						listview.notifyRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listview.notifyRefreshComplete();
					}
				}, true, false);
	}

	@Override
	public void onLoadMore(final UpdateFreshListView listview) {
		// Server times are seconds; the records hold milliseconds.
		long lastCreateTime = mRecords.isEmpty() ? 0 : mRecords.getLast().createTime / 1000;
		MobileApi.getInstance().getTripRecords(mUserId, PageSize, lastCreateTime,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// The footer is released before the new rows are added.
						listview.notifyLoadMoreComplete();
						addRecords(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listview.notifyLoadMoreComplete();
					}
				}, true, false);
	}

	private void addRecords(JSONArray response) {
		for (int i = 0; i < response.length(); i++) {
			TripRecord record = new TripRecord();
			// Each row is parsed from the server's shape, not from the local table's.
			record.parseFromServerJSON(response.optJSONObject(i));
			mRecords.add(record);
		}
		// An empty page also shows the no-more toast, after a refresh as well as after a load
		// more.
		if (response.length() == 0) {
			Tool.showImageToast(this, getString(R.string.nomore_record),
					R.drawable.ico_prompt_pop_mark);
		}
		// A short page is the last one.
		mListView.setIsShowLoadMoreFooter(response.length() >= PageSize);
		mAdapter.notifyDataSetChanged();
	}

	private void showTripRecord(TripRecord record) {
		// The map loads the trip from the server, so a trip not uploaded yet can't be shown.
		if (!"0".equals(record.recordId)) {
			TripRecordMapActivity.start(this, record.recordId);
		}
	}

	private void deleteTripRecord(final TripRecord record) {
		new TSAlertDialog.Builder(this).setMessage(R.string.delete)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgress(null, null);
						MobileApi.getInstance().deleteTripRecord(record.recordId,
								new Response.Listener<Object>() {
									@Override
									public void onResponse(Object response) {
										hideProgress();
										// The local row with the same recordid is deleted too, so
										// the stopwatch's table doesn't keep a trip the server no
										// longer has.
										getContentResolver().delete(
												WelveDexProvider.TRIP_RECORD_CONTENT_URI,
												TripRecord.Columns.RecordId + "=?",
												new String[] { record.recordId });
										mRecords.remove(record);
										mAdapter.notifyDataSetChanged();
										// RESULT_FIRST_USER is 1, the result the caller reads as
										// "a trip was deleted".
										setResult(RESULT_FIRST_USER);
										// A profile sync follows, so my totals come back from the
										// server without this trip.
										StopwatchService.startCommand(StopwatchService.ACTION_SYNC_USER_PROFILE,
												TripRecordListActivity.this);
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										hideProgress();
									}
								});
					}
				}).show();
	}

	class RecordAdapter extends BaseAdapter implements View.OnClickListener {
		/**
		 * One formatter per adapter, in the device locale, used only on the UI thread.
		 */
		private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm",
				Locale.getDefault());

		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated once and then reused; its listeners are attached only at
			// inflation.
			if (convertView == null) {
				convertView = LayoutInflater.from(TripRecordListActivity.this).inflate(
						R.layout.record_item, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.date = (TextView) convertView.findViewById(R.id.tv_trip_date);
				holder.more = convertView.findViewById(R.id.btn_more);
				holder.mileage = (TextView) convertView.findViewById(R.id.tv_mileage);
				holder.riderTime = (TextView) convertView.findViewById(R.id.tv_rider_time_value);
				holder.riderTimeUnit = (TextView) convertView
						.findViewById(R.id.tv_rider_time_unit);
				holder.restTime = (TextView) convertView.findViewById(R.id.tv_rest_time_value);
				holder.restTimeUnit = (TextView) convertView.findViewById(R.id.tv_rest_time_unit);
				holder.paceSpeed = (TextView) convertView.findViewById(R.id.tv_pace_speed_value);
				holder.options = convertView.findViewById(R.id.ll_opt);
				holder.view = convertView.findViewById(R.id.btn_view);
				holder.delete = convertView.findViewById(R.id.btn_delete);
				// The adapter listens to the row itself as well, so a tap anywhere else on the row
				// opens the trip.
				holder.more.setOnClickListener(this);
				holder.view.setOnClickListener(this);
				holder.delete.setOnClickListener(this);
				convertView.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TripRecord record = mRecords.get(position);
			// Set on every bind, so a reused row's clicks act on the trip it now shows.
			holder.record = record;

			holder.title.setText(record.title);
			holder.date.setText(mDateFormat.format(new Date(record.beginTime)));
			// Metres to km with two decimals: 12345 gives "12.35".
			holder.mileage.setText(String.format(Locale.US, "%.2f", record.distance / 1000f));
			// Ride time is the whole span from begin to end, rest included.
			holder.riderTime.setText(Util.getTripTime(record.endTime - record.beginTime,
					holder.riderTimeUnit));
			holder.restTime.setText(Util.getTripTime(record.restTime, holder.restTimeUnit));
			// Pace in hours per km, as the stopwatch computes it: 1 / average speed.
			float hours = (record.endTime - record.beginTime - record.restTime) / 1000f / 60f / 60f;
			float avgSpeed = hours <= 0 ? 0 : record.distance / 1000f / hours;
			// A zero or near-zero speed gives a pace of 0 instead of dividing by zero.
			float pace = Math.abs(avgSpeed - 0.0f) < 0.001f ? 0 : 1 / avgSpeed;
			holder.paceSpeed.setText(String.format(Locale.US, "%.2f", pace));

			// Only the row whose options were opened shows them.
			holder.options.setVisibility(record == mOpenedRecord ? View.VISIBLE : View.GONE);
			holder.delete.setVisibility(isMine ? View.VISIBLE : View.GONE);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			if (Tool.isFastDoubleClick())
				return;
			View row = v;
			// Climbs from the tapped button to the row that carries the ViewHolder tag; a tap on
			// the row itself stops at once.
			while (!(row.getTag() instanceof ViewHolder)) {
				row = (View) row.getParent();
			}
			ViewHolder holder = (ViewHolder) row.getTag();
			if (v == holder.more) {
				// A second tap on the same row closes it; a tap on another row moves the options
				// there.
				mOpenedRecord = mOpenedRecord == holder.record ? null : holder.record;
				notifyDataSetChanged();
			} else if (v == holder.delete) {
				deleteTripRecord(holder.record);
			} else {
				showTripRecord(holder.record);
			}
		}
	}

	static class ViewHolder {
		/**
		 * The trip this row was last bound to.
		 */
		TripRecord record;
		TextView title;
		TextView date;
		View more;
		TextView mileage;
		TextView riderTime;
		TextView riderTimeUnit;
		TextView restTime;
		TextView restTimeUnit;
		TextView paceSpeed;
		View options;
		View view;
		View delete;
	}
}
