/*
 * Shows a list of rider groups received as a JSON string in the launching intent, and sends a tap
 * on a group either into its group chat or to its detail screen. start packs the JSON under the
 * "Groups" extra. onCreate binds the list and the back button, then initListView parses the extra
 * with Gson into WelveDex records and hands them to GroupAdapter. GroupAdapter both draws the rows
 * and handles their clicks, and it reuses row views through a GroupHolder stored as each row's
 * tag.
 */
package com.welvedex.ac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.WelveDex;
import com.welvedex.ac.util.Util;
import com.welvedex.ac.view.HandgonTypeface;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.util.Tool;

public class RiderGroupsActivity extends BaseActivity implements View.OnClickListener {

	private ListView mGroupListView;
	private Button mBack;

	private GroupAdapter mGroupAdapter;

	/**
	 * The caller must pass a JSON array of WelveDex objects; the string travels unchanged in the
	 * "Groups" extra and is only parsed once the new screen builds its list.
	 */
	public static void start(Activity pre, String groupJson) {
		Intent intent = new Intent(pre, RiderGroupsActivity.class);
		intent.putExtra("Groups", groupJson);
		pre.startActivity(intent);
	}

	/**
	 * Must run after mGroupListView has been found in onCreate, because the adapter and click
	 * listener are attached to it here.
	 */
	private void initListView() {
		mGroupAdapter = new GroupAdapter();
		mGroupListView.setAdapter(mGroupAdapter);
		mGroupListView.setOnItemClickListener(mGroupAdapter);

		mGroupAdapter.clearRecords();
		String json = getIntent().getStringExtra("Groups");
		// The anonymous TypeToken subclass keeps the generic LinkedList<WelveDex> type at runtime,
		// so Gson builds WelveDex elements rather than generic maps; a missing extra makes
		// fromJson return null, which addRecords cannot take.
		LinkedList<WelveDex> groups = new Gson().fromJson(json,
				new TypeToken<LinkedList<WelveDex>>() {
				}.getType());
		mGroupAdapter.addRecords(groups);
	}

	@Override
	public void onClick(View v) {
		// Taps that Tool.isFastDoubleClick flags are dropped before the back button is checked.
		if (Tool.isFastDoubleClick())
			return;

		if (v == mBack)
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rider_groups);

		mGroupListView = (ListView) findViewById(R.id.lv_group);
		mBack = (Button) findViewById(R.id.returnButton);
		mBack.setOnClickListener(this);

		initListView();
	}

	/**
	 * mGroups is the one list that getView, getItem and onItemClick all read, so both mutators
	 * call notifyDataSetChanged to make the ListView redraw from it.
	 */
	class GroupAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private final List<WelveDex> mGroups = new LinkedList<WelveDex>();

		public void addRecords(List<WelveDex> groups) {
			mGroups.addAll(groups);
			notifyDataSetChanged();
		}

		public void clearRecords() {
			mGroups.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the row position, which onItemClick relies on when it uses id as an
			// index into mGroups.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a newly inflated row looks up its child views and sets the typeface; a recycled
			// row already carries its GroupHolder as the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.around_group_item, parent, false);
				GroupHolder groupHolder = new GroupHolder();
				groupHolder.background = (ImageView) convertView.findViewById(R.id.iv_background);
				groupHolder.mileage = (TextView) convertView.findViewById(R.id.tv_total_mileage);
				groupHolder.name = (TextView) convertView.findViewById(R.id.tv_group_name);
				groupHolder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
				groupHolder.memberCount = (TextView) convertView.findViewById(R.id.tv_member_count);
				groupHolder.memberMaxCount = (TextView) convertView.findViewById(R.id.tv_member_max_count);
				groupHolder.owner = convertView.findViewById(R.id.iv_owner);

				setTextViewTypeface(convertView, R.id.tv_distance);
				setTextViewTypeface(convertView, R.id.tv_distance_unit);
				setTextViewTypeface(convertView, R.id.tv_total_mileage);
				setTextViewTypeface(convertView, R.id.tv_total_mileage_unit);
				setTextViewTypeface(convertView, R.id.tv_member_count);
				setTextViewTypeface(convertView, R.id.tv_member_max_count);
				convertView.setTag(groupHolder);
			}

			WelveDex group = (WelveDex) getItem(position);
			GroupHolder groupHolder = (GroupHolder) convertView.getTag();

			ImageLoader.getInstance().displayImage(group.logo, groupHolder.background, ImageLoadConfigFactory.GroupBackground);
			// Both distance values are divided by 1000 and printed with two decimals in the US
			// locale, so the separator is always a dot, e.g. 1500 becomes "1.50".
			groupHolder.mileage.setText(String.format(Locale.US, "%.2f", group.distance / 1000.0));
			groupHolder.memberCount.setText(String.valueOf(group.members.size()));
			groupHolder.memberMaxCount.setText("/" + group.limit);
			groupHolder.name.setText(group.name);
			groupHolder.distance.setText(String.format(Locale.US, "%.2f", group.awayfrom / 1000.0));
			// Visibility is set in both branches because a recycled row would otherwise keep the
			// badge state of the group it showed before; INVISIBLE keeps the badge's layout space.
			if (TextUtils.equals(Me.getInstance().userInfo.uid, group.uid))
				groupHolder.owner.setVisibility(View.VISIBLE);
			else
				groupHolder.owner.setVisibility(View.INVISIBLE);

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Since getItemId returns the position, id indexes mGroups directly.
			WelveDex group = mGroups.get((int) id);
			Util.RiderAndGroupStatus status = Util.getMeAndGroupStatus(group);
			// Members and the owner open the group conversation with its gid and name; the Nothing
			// and BelongOther statuses open the group's center screen by gid.
			switch (status) {
			case Belong:
			case Owner:
				ConversationUtil.startIM(RiderGroupsActivity.this, ConversationUtil.Type.Group, group.gid, group.name, null);
				break;

			case Nothing:
			case BelongOther:
				WelveDexCenterActivity.start(RiderGroupsActivity.this, group.gid);
				break;
			}
		}

		private void setTextViewTypeface(View root, int id) {
			((TextView) root.findViewById(id)).setTypeface(HandgonTypeface.getTypeface());
		}
	}

	/**
	 * Caches a row's child views so getView does not search the row again on each rebind.
	 */
	class GroupHolder {
		public ImageView background;
		public TextView mileage;
		public TextView memberCount;
		public TextView memberMaxCount;
		public TextView name;
		public TextView distance;
		public View owner;
	}
}
