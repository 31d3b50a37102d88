/*
 * Shows riders and rider groups near the user's current position in two tabbed lists, and opens a
 * map, a profile, a group page or a group chat from them. onCreate binds the views, and
 * initListView empties the shared GlobalMemoryCache lists and flags. onStart calls show, which
 * asks for one location fix while either coordinate is still unset. onLocationChanged stores the
 * fix and calls show again, which displays the current tab and refreshes its list if the cache
 * flag is still false. onRefresh fetches from MobileApi, rebuilds the matching GlobalMemoryCache
 * list, then copies it into that tab's adapter.
 */
package com.welvedex.ac;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvedex.ac.model.GlobalMemoryCache;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.WelveDex;
import com.welvedex.ac.model.User;
import com.welvedex.ac.network.MobileApi;
import com.welvedex.ac.util.Util;
import com.welvedex.ac.view.HandgonTypeface;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.TSAlertDialog;
import me.valvanix.framework.util.Tool;
import me.valvanix.framework.view.UpdateFreshListView;

import org.json.JSONArray;

public class WelveDexMemberActivity extends BaseActivity implements UpdateFreshListView.OnRefreshListener,View.OnClickListener,AMapLocationListener {

	/**
	 * Selects the visible tab: Member is the left tab with the map button, Group is the right tab
	 * with the add button.
	 */
	public static enum TabType{
		Group,Member
	}
	/**
	 * Passed to getNearbyRiders as the record cursor; nothing in this class changes it, so every
	 * rider request sends 0.
	 */
	private long
		mLastRecordCreateTime = 0;
	/**
	 * NEGATIVE_INFINITY marks "no fix yet"; show checks both values against it before any list is
	 * fetched.
	 */
	private double
		mLongitude = Double.NEGATIVE_INFINITY,
		mLatitude = Double.NEGATIVE_INFINITY;
	/**
	 * Riders are fetched in one large request of 1024 because the load-more footer is hidden,
	 * while groups come as page 1 of 20.
	 */
	private static final int
		GroupPageSize = 20,
		MemberPageSize = 1024;
	private LocationManagerProxy
		mLocationManagerProxy;
	private UpdateFreshListView
	    mMemberListView,mGroupListView;
	private RiderAdapter
	    mMemberAdapter;
	private GroupAdapter
	    mGroupAdapter;
	private Button
	    mBack,mMap,mAdd;
	private View
	    mLeftTab,mRightTab;
	private TabType
		mTabType = TabType.Member;
	
	/**
	 * The null check keeps a second call from registering a second request while one is pending;
	 * deactiveLBS nulls the field so the next call starts a new request.
	 */
	public void activeLBS() {
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			mLocationManagerProxy.requestLocationData("lbs", -1, 0, this);
			mLocationManagerProxy.setGpsEnable(true);
		}
	}
	
	/**
	 * Can be called repeatedly: with no proxy it only leaves the field null. Runs on the first
	 * location callback and in onStop.
	 */
	public void deactiveLBS() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}
	
	/**
	 * Clearing the shared cache and both init flags forces each new activity to fetch fresh lists,
	 * so both adapters start empty. Both list views use this activity as their refresh listener,
	 * and onRefresh tells them apart by identity.
	 */
	private void initListView() {
		GlobalMemoryCache.NearByGroups.clear();
		GlobalMemoryCache.NearByUsers.clear();
		GlobalMemoryCache.isGroupInit = false;
		GlobalMemoryCache.isMemberInit = false;
		
		//member list view
		mMemberAdapter = new RiderAdapter();
        mMemberListView.setAdapter(mMemberAdapter);
        mMemberListView.setOnRefreshListener(this);
        mMemberListView.setRefreshable(true);
        mMemberListView.notifyComplete();
        mMemberListView.setOnItemClickListener(mMemberAdapter);
        mMemberListView.setIsShowLoadMoreFooter(false);
      
        //group list view
        mGroupAdapter = new GroupAdapter();
        mGroupListView.setAdapter(mGroupAdapter);
        mGroupListView.setOnRefreshListener(this);
        mGroupListView.setRefreshable(true);
        mGroupListView.notifyComplete();
        mGroupListView.setOnItemClickListener(mGroupAdapter);
        mGroupListView.setIsShowLoadMoreFooter(false);

        mMemberAdapter.clearRecords();
        mMemberAdapter.addRecords(GlobalMemoryCache.NearByUsers);
        mGroupAdapter.clearRecords();
        mGroupAdapter.addRecords(GlobalMemoryCache.NearByGroups);
        
	}
	
	/**
	 * Called from onStart and again after a good fix; the second time both coordinates are set, so
	 * it goes to showTab.
	 */
	private void show(){
		if (mLongitude == Double.NEGATIVE_INFINITY || 
				mLatitude == Double.NEGATIVE_INFINITY){
			showProgress(null, null);
			activeLBS();
		}else{
			showTab();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		show();
	}
	
	/**
	 * requestFresh runs only while the tab's cache flag is false. Switching tabs after a
	 * successful load does not refetch. The flag is set only in the success callbacks, so a failed
	 * request is retried on the next showTab.
	 */
	private void showTab(){
		switch (mTabType) {
		case Group:
			mMemberListView.setVisibility(View.GONE);
			mMap.setVisibility(View.GONE);
			mGroupListView.setVisibility(View.VISIBLE);
			mAdd.setVisibility(View.VISIBLE);
			mLeftTab.setBackgroundResource(0);
			mRightTab.setBackgroundResource(R.drawable.rider_member_tab_right);
			if (!GlobalMemoryCache.isGroupInit){
				mGroupListView.requestFresh();
			}
			break;
		case Member:
			mMemberListView.setVisibility(View.VISIBLE);
			mMap.setVisibility(View.VISIBLE);
			mGroupListView.setVisibility(View.GONE);
			mAdd.setVisibility(View.GONE);
			mLeftTab.setBackgroundResource(R.drawable.rider_member_tab_left);
			mRightTab.setBackgroundResource(0);
			if (!GlobalMemoryCache.isMemberInit){
				mMemberListView.requestFresh();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Drops a second tap that arrives too soon after the first, so two copies of a target
		// activity are not started.
		if (Tool.isFastDoubleClick()){
			return;
		}
		if (v == mBack){
			this.finish();
		}else if (v == mMap){
			// Copies the adapter's current rider list, converts each entry with toAroundJSON, and
			// hands it to the map along with the stored coordinates.
			LinkedList<User> users = new LinkedList<User>(mMemberAdapter.mUsers);
	        JSONArray userJSONS = new JSONArray();
	        for (User user : users) {
	            userJSONS.put(user.toAroundJSON());
	        }
	        WelveDexMemberMapActivity.start(this,
	                userJSONS,
	                mLatitude,
	                mLongitude);
		}else if (v == mAdd){
			// A new group may be created only while the user belongs to no rider group; otherwise
			// a toast explains why.
			if(Me.getInstance().userInfo.riderGroups.size() == 0){
				CreateGroupNameActivity.start(this);
			}else{
				Tool.showImageToast(this, getString(R.string.tip_cannot_create_group), R.drawable.ico_prompt_pop_mark);
			}
		}else if (v == mLeftTab){
			mTabType = TabType.Member;
			showTab();
		}else if (v == mRightTab){
			mTabType = TabType.Group;
			showTab();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These are static, so they apply to every UpdateFreshListView. They are assigned before
		// the layout holding the two list views is inflated.
		UpdateFreshListView.FooterLayoutResourceId = R.layout.rg_around_list_footer;
        UpdateFreshListView.HeaderLayoutResourceId = R.layout.rg_around_list_header;
		
		setContentView(R.layout.activity_rider_group_member);
		
		mMemberListView = (UpdateFreshListView) findViewById(R.id.lv_rider);
		mGroupListView = (UpdateFreshListView) findViewById(R.id.lv_group);
		
		mBack = (Button) findViewById(R.id.returnButton);
		mBack.setOnClickListener(this);
		mMap = (Button) findViewById(R.id.btn_around);
		mMap.setOnClickListener(this);
		mAdd = (Button) findViewById(R.id.btn_add_group);
		mAdd.setOnClickListener(this);
		
		mLeftTab = findViewById(R.id.ll_tab_left);
		mLeftTab.setOnClickListener(this);
		mRightTab = findViewById(R.id.ll_tab_right);
		mRightTab.setOnClickListener(this);
				
		// Needs both list views found above; they get their adapters and listeners here.
		initListView();
	}

	/**
	 * Sends the same rider request as a member refresh, with the same page size, cursor and
	 * coordinates.
	 */
	@Override
	public void onLoadMore(UpdateFreshListView listview) {
		//results are ignored
		MobileApi.getInstance().getNearbyRiders(MemberPageSize, mLastRecordCreateTime, mLongitude, mLatitude, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	@Override
    public void onLocationChanged(AMapLocation location) {
        // Stopping on the first callback means each activeLBS yields exactly one fix; hideProgress
        // clears the spinner that show or the retry button opened.
        deactiveLBS();
        hideProgress();
        // A fix counts only when non-null with error code 0. Anything else opens a dialog that
        // cannot be cancelled. OK retries, which works because deactiveLBS just nulled the proxy.
        // Cancel closes the activity.
        if (location != null &&
                location.getAMapException().getErrorCode() == 0) {
            mLongitude = location.getLongitude();
            mLatitude = location.getLatitude();
            show();
        } else {
            TSAlertDialog.Builder builder = new TSAlertDialog.Builder(this).setCancelable(false);
            builder.setMessage(R.string.around_location_error_tip);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgress(null, null);
                    activeLBS();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }
    }
	
	/**
	 * Only the AMapLocation overload is handled; this platform overload does nothing.
	 */
	@Override
    public void onLocationChanged(Location location) {

    }
	
	@Override
    public void onProviderDisabled(String provider) {

    }
	
	@Override
    public void onProviderEnabled(String provider) {

    }
	
	@Override
	public void onRefresh(UpdateFreshListView listview) {
		// Chooses which request to send by comparing the list view that was pulled with the two
		// stored list views.
		if (listview == mMemberListView){
			MobileApi.getInstance().getNearbyRiders(MemberPageSize, mLastRecordCreateTime, mLongitude, mLatitude, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					// The cache is cleared and marked initialized before parsing, so a null or
					// empty response still counts as loaded and shows an empty list. Sorting runs
					// only when entries were added. On error the flag stays false and only the
					// refresh indicator ends.
					GlobalMemoryCache.NearByUsers.clear();
					GlobalMemoryCache.isMemberInit = true;
					if (response != null && response.length() > 0){
						for (int i = 0; i < response.length(); i++) {
							User user = new User();
							user.parsAroundJSON(response.optJSONObject(i));
							GlobalMemoryCache.NearByUsers.add(user);
						}
						GlobalMemoryCache.sortNearbyUsersByDistance();
					}
					mMemberAdapter.clearRecords();
					mMemberAdapter.addRecords(GlobalMemoryCache.NearByUsers);
					mMemberListView.notifyComplete();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mMemberListView.notifyComplete();
				}
			});
		}else if (listview == mGroupListView){
			// Only the first page of up to 20 groups is requested, and the results are kept in
			// server order.
			MobileApi.getInstance().getNearbyRiderGroups(GroupPageSize, 1, mLongitude, mLatitude, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					GlobalMemoryCache.isGroupInit = true;
					GlobalMemoryCache.NearByGroups.clear();
					if (response != null && response.length() > 0){
						for (int i = 0; i < response.length(); i++) {
							WelveDex group = new WelveDex();
							group.parseJSONObject(response.optJSONObject(i));
							GlobalMemoryCache.NearByGroups.add(group);
						}
					}
					mGroupAdapter.clearRecords();
					mGroupAdapter.addRecords(GlobalMemoryCache.NearByGroups);
					mGroupListView.notifyComplete();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mGroupListView.notifyComplete();
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume: a user who is not a nickname user and whose userInfo.hide is
		// set is sent out of this screen.
		if(!Me.getInstance().isNicknameUser() && Me.getInstance().userInfo.hide){
		    this.finish();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	protected void onStop() {
		// Stops any pending location request before the activity leaves the screen. If no fix
		// arrived, the next onStart calls show, which requests one again.
		deactiveLBS();
		super.onStop();
	}


	/**
	 * Holds its own list filled from GlobalMemoryCache.NearByUsers. getItemId returns the
	 * position, and onItemClick uses that id as the index into mUsers.
	 */
	class RiderAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		private final List<User>
			mUsers = new LinkedList<User>();

		public RiderAdapter() {
		}

		/**
		 * Appends to the list; callers clear first, so a refresh replaces the whole list.
		 */
		public void addRecords(List<User> users) {
			mUsers.addAll(users);
			notifyDataSetChanged();
		}

		public void clearRecords() {
			mUsers.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return mUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Applied only when a row is inflated; recycled rows keep the typeface.
		 */
		private void setTextViewTypeface(View root,int id){
			((TextView) root.findViewById(id))
			.setTypeface(HandgonTypeface.getTypeface());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: child views are looked up once per inflated row and stored in the
			// tag, so recycled rows skip findViewById.
			if (convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.around_rider_item, parent, false);
				RiderHolder riderHolder = new RiderHolder();
				riderHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				riderHolder.mileage = (TextView) convertView.findViewById(R.id.tv_mileage_value);
				riderHolder.nickName = (TextView) convertView.findViewById(R.id.tv_nickname);
				riderHolder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
				setTextViewTypeface(convertView, R.id.tv_mileage_value);
				setTextViewTypeface(convertView, R.id.tv_mileage_unit);
				setTextViewTypeface(convertView, R.id.tv_distance);
				convertView.setTag(riderHolder);
			}
			User user = (User) getItem(position);
			RiderHolder riderHolder = (RiderHolder) convertView.getTag();
			
			ImageLoader.getInstance().displayImage(user.avatar, riderHolder.avatar, ImageLoadConfigFactory.Avatar);
			// Distance is in meters and shown in kilometers with two decimals, e.g. 1234 becomes
			// "1.23km". Mileage uses the same conversion, but its unit is a separate text view.
			riderHolder.distance.setText(new StringBuilder(String.format(Locale.US, "%.2f", user.distance / 1000.0)).append("km").toString());
			riderHolder.mileage.setText(String.format(Locale.US, "%.2f",user.riding_distance / 1000.0));
			riderHolder.nickName.setText(user.nickname);
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The id equals the adapter position (see getItemId), so it indexes mUsers directly.
			User user = mUsers.get((int)id);	
			UserCenterActivity.start(WelveDexMemberActivity.this,user.uid, null);
		}
	}
	/**
	 * Child views of one rider row, kept in the row's tag.
	 */
	class RiderHolder{
		public ImageView avatar;
		public TextView nickName;
		public TextView distance,mileage;
	}
	
	
	
	/**
	 * Same record handling as RiderAdapter, filled from GlobalMemoryCache.NearByGroups.
	 */
	class GroupAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		private final List<WelveDex>
			mGroups = new LinkedList<WelveDex>();
		
		public GroupAdapter() {
		}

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
			return position;
		}
		
		private void setTextViewTypeface(View root,int id){
			((TextView) root.findViewById(id))
			.setTypeface(HandgonTypeface.getTypeface());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null){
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
			
			ImageLoader.getInstance().displayImage(group.logo,groupHolder.background,ImageLoadConfigFactory.GroupBackground); 
			// group.distance is divided by 1000, and above 10000 it is divided again with a "k"
			// suffix. For example, 25,000,000 gives "25.00k" and 9,500,000 gives "9500.00".
			double mileage = group.distance / 1000.0;
			if (mileage > 10000){
				groupHolder.mileage.setText(String.format(Locale.US, "%.2fk",mileage / 1000.0));
			}else{
				groupHolder.mileage.setText(String.format(Locale.US, "%.2f",mileage));
			}
			// Shows the current size of the members list against the limit, e.g. "12" and "/50".
			groupHolder.memberCount.setText(String.valueOf(group.members.size()));
			groupHolder.memberMaxCount.setText("/" + group.limit);
			groupHolder.name.setText(group.name);
			// Straight-line meters from the stored position to the group's coordinates, shown in
			// kilometers. Group lists are fetched only after a fix, so the coordinates are set by
			// then.
			float distance = AMapUtils.calculateLineDistance(new LatLng(mLatitude,mLongitude),
					new LatLng(group.latitude, group.longitude));
			groupHolder.distance.setText(String.format(Locale.US, "%.2f",distance / 1000.0f));
			// TextUtils.equals also treats two nulls as equal. INVISIBLE hides the owner mark but
			// keeps its space, so rows stay aligned.
			if(TextUtils.equals(Me.getInstance().userInfo.uid, group.uid)){
				groupHolder.owner.setVisibility(View.VISIBLE);
			}else{
				groupHolder.owner.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			WelveDex group = mGroups.get((int)id);
			// Users outside the group (Nothing, BelongOther) get the group's detail page. The
			// owner and members (Owner, Belong) go straight to the group chat.
			Util.RiderAndGroupStatus status = Util.getMeAndGroupStatus(group);
			switch (status) {
			case Nothing:
			case BelongOther:
				WelveDexCenterActivity.start(WelveDexMemberActivity.this,group.gid);
				break;
			case Owner:
			case Belong:
				ConversationUtil.startIM(WelveDexMemberActivity.this, ConversationUtil.Type.Group, group.gid, group.name, null);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Child views of one group row, kept in the row's tag; owner is the owner mark toggled in
	 * getView.
	 */
	class GroupHolder{
		public ImageView background;
		public TextView name;
		public TextView distance,mileage,memberCount,memberMaxCount;
		public View owner;
	}
}
