/*
 * Shows one group's detail screen for the group id passed in the launch intent. onCreate binds the
 * views and calls getWelveDex, and the success of that call is what sets mWelveDex. It then
 * renders the base info, fetches members and reverse-geocodes the group's coordinates, so every
 * later handler depends on that first response. The member response fills mMembersList and draws
 * the avatar row, which then sets the bottom button from the current user's status toward the
 * group. Clicks join, quit or dismiss through MobileApi, and owners' name or introduction edits go
 * through updateWelveDexInfo, which replaces mWelveDex and the group cached in Me.
 */
package com.welvedex.ac;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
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
import java.util.Locale;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.TSAlertDialog;
import me.valvanix.framework.TSProgressDialog;
import me.valvanix.framework.util.Tool;
import me.valvanix.framework.view.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelveDexCenterActivity extends BaseActivity
		implements View.OnClickListener
{
	/**
	 * Read from the "GroupId" extra; used for the first fetch and for updates, while the other
	 * requests use mWelveDex.gid from the server response.
	 */
	private String mGroupId;
	private ImageView mLogo;
	private ImageView mAvatar;
	private Button mBack;
	private Button mBottom;
	private TextView mGroupName;
	private TextView mIntroduct;
	private TextView mMileageValue;
	private TextView mMileageUnit;
	private TextView mLocation;
	private LinearLayout mMembers;
	private WelveDex mWelveDex;
	/**
	 * Filled only by getMembers and turned into a JSON array when the member row is tapped.
	 */
	private LinkedList<User> mMembersList= new LinkedList<User>();
    /**
     * The id travels under the "GroupId" key, which onCreate reads back, so both places must use
     * the same key.
     */
    public static void start(Activity pre, String gid)
    {
    	Intent intent = new Intent(pre, WelveDexCenterActivity.class);
    	intent.putExtra("GroupId", gid);
    	pre.startActivity(intent);
    }

    /**
     * Runs only from getWelveDex's success callback, once mWelveDex is set. A failed request shows
     * an error toast and closes the screen, since the page cannot be completed without its
     * members.
     */
    private void getMembers()
    {
    	showProgress(null, null);
    	MobileApi.getInstance().getWelveDexMembers(mWelveDex.gid
    			, new Response.Listener<JSONArray>()
				{
					@Override
					public void onResponse(JSONArray response)
					{
						hideProgress();
						// Each entry is appended to mMembersList; this runs once per screen
						// because getWelveDex is called once from onCreate.
						for(int i = 0; i < response.length(); i++)
						{
							JSONObject o = response.optJSONObject(i);
							User user = new User();
							user.uid = o.optString("uid");
							user.avatar = o.optString("avatar");
							// The server field "away_from" goes into distance, while "distance"
							// goes into riding_distance.
							user.distance = o.optDouble("away_from");
							user.riding_distance = o.optDouble("distance");
							user.latitude = o.optDouble("latitude");
							user.longitude = o.optDouble("longitude");
							user.nickname = o.optString("nickname");
							mMembersList.add(user);
						}
						showGroupMembers();
					}
				}
    			, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						hideProgress();
						Tool.showImageToast(WelveDexCenterActivity.this
								, getString(R.string.error)
								, R.drawable.ico_prompt_pop_lose);
						finish();
					}
				});
    }

	@Override
	public void onClick(View v)
	{
		if(!Tool.isFastDoubleClick())
		{
			if(v == mBack)
				finish();
			else if(v == mMembers)
			{
				// The members are handed over as one JSON string, plus a flag that is true when
				// the current user's uid equals mWelveDex.uid, the uid this screen treats as the
				// owner's.
				JSONArray array = new JSONArray();
				for(User user : mMembersList)
				{
					array.put(user.toJSONObject());
				}
				WelveDexMembersActivity.start(this, array.toString()
						, TextUtils.equals(mWelveDex.uid
								, Me.getInstance().userInfo.uid), mWelveDex.gid);
			}
			else if(v == mBottom)
			{
				// Nothing and BelongOther both send a join request, Belong asks before quitting,
				// and Owner asks before dismissing the group; other values do nothing.
				Util.RiderAndGroupStatus status = Util.getMeAndGroupStatus(mWelveDex);
				switch (status)
				{
					case Nothing:
					case BelongOther:
						showProgress(null, null);
						MobileApi.getInstance().requestAddWelveDex(mWelveDex.gid
								, new Response.Listener<JSONArray>()
								{
									@Override
									public void onResponse(JSONArray response)
									{
										hideProgress();
										Tool.showImageToast(WelveDexCenterActivity.this
												, getString(R.string.request_sent)
												, R.drawable.ico_prompt_pop_success);
										// After a join request is accepted, StopwatchService is
										// asked to run ACTION_SYNC_USER_PROFILE.
										StopwatchService.startCommand(StopwatchService.ACTION_SYNC_USER_PROFILE, WelveDexCenterActivity.this);
									}
								}
								, new Response.ErrorListener()
								{
									@Override
									public void onErrorResponse(VolleyError error)
									{
										hideProgress();
									}
								});
						break;
					case Belong:
						new TSAlertDialog.Builder(WelveDexCenterActivity.this)
						.setMessage(R.string.confirm_quit_group)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(android.R.string.ok
								, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								showProgress(null, null);
								MobileApi.getInstance().quitWelveDex(mWelveDex.gid
										, new Response.Listener<String>()
										{
											@Override
											public void onResponse(String response)
											{
												hideProgress();
												// After quitting, the user's group list is emptied
												// and saved, the group caches are reset so they
												// reload, and both the conversation screen and this
												// screen are closed.
												Me.getInstance().userInfo.riderGroups.clear();
												Me.getInstance().saveToLocal();
												GlobalMemoryCache.isGroupInit = false;
												GlobalMemoryCache.NearByGroups.clear();
												finishActivity(ConversationActivity.class);
												finishActivity(WelveDexCenterActivity.class);
											}
										}
										, new Response.ErrorListener()
										{
											@Override
											public void onErrorResponse(VolleyError error)
											{
												hideProgress();
												Tool.showImageToast(WelveDexCenterActivity.this
														, getString(R.string.error)
														, R.drawable.ico_prompt_pop_lose);
											}
										});
							}
						})
						.show();
						break;
					case Owner:
						new TSAlertDialog.Builder(WelveDexCenterActivity.this)
						.setMessage(R.string.confirm_dismiss_group)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(android.R.string.ok
								, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								showProgress(null, null);
								MobileApi.getInstance().dismissWelveDex(mWelveDex.gid
										, new Response.Listener<String>()
										{
											@Override
											public void onResponse(String response)
											{
												hideProgress();
												// Same local cleanup as quitting, since the user no
												// longer has a group either way.
												Me.getInstance().userInfo.riderGroups.clear();
												Me.getInstance().saveToLocal();
												GlobalMemoryCache.isGroupInit = false;
												GlobalMemoryCache.NearByGroups.clear();
												finishActivity(ConversationActivity.class);
												finishActivity(WelveDexCenterActivity.class);
											}
										}
										, new Response.ErrorListener()
										{
											@Override
											public void onErrorResponse(VolleyError error)
											{
												hideProgress();
												Tool.showImageToast(WelveDexCenterActivity.this
														, getString(R.string.error)
														, R.drawable.ico_prompt_pop_lose);
											}
										});
							}
						})
						.show();
						break;
					default:
						break;
				}
			}
			else if(v == mIntroduct)
			{
				// Only the owner can open the introduction editor; its result comes back through
				// onActivityResult.
				if(Util.getMeAndGroupStatus(mWelveDex) == Util.RiderAndGroupStatus.Owner)
					IntroductionActivity.start(this, IntroductionActivity.Type.Group
							, mIntroduct.getText().toString());
			}
			else if(v == mGroupName)
			{
				if(Util.getMeAndGroupStatus(mWelveDex) == Util.RiderAndGroupStatus.Owner)
				{
					// The name editor is prefilled, single-line and capped at 20 characters.
					final EditText inputName = new EditText(this);
					inputName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
					inputName.setSingleLine(true);
					inputName.setText(mGroupName.getText());

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Server").setIcon(android.R.drawable.ic_dialog_info).setView(inputName)
					       .setNegativeButton(R.string.cancel, null);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// A request is sent only if the trimmed input differs from the shown
							// name; typing "Riders " while "Riders" is shown sends nothing.
							if(!TextUtils.equals(mGroupName.getText()
									, inputName.getText().toString().trim()))
								updateWelveDexInfo(inputName.getText().toString().trim()
										, mIntroduct.getText().toString());
						}
					});
					builder.show();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setSingle(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rider_group_center);

		mGroupId = getIntent().getStringExtra("GroupId");
		mLogo = (ImageView) findViewById(R.id.iv_logo);
		mAvatar = (ImageView) findViewById(R.id.iv_avatar);
		mBack = (Button) findViewById(R.id.returnButton);
		mBack.setOnClickListener(this);
		mBottom = (Button) findViewById(R.id.btn_bottom);
		mBottom.setOnClickListener(this);
		mGroupName = (TextView) findViewById(R.id.tv_name);
		mGroupName.setOnClickListener(this);
		mMileageValue = (TextView) findViewById(R.id.tv_mileage_value);
		mMileageUnit = (TextView) findViewById(R.id.tv_mileage_unit);
		mLocation = (TextView) findViewById(R.id.tv_location);
		mIntroduct = (TextView) findViewById(R.id.tv_group_introduct);
		mIntroduct.setOnClickListener(this);
		mMileageValue.setTypeface(HandgonTypeface.getTypeface());
		mMileageUnit.setTypeface(HandgonTypeface.getTypeface());

		mMembers = (LinearLayout) findViewById(R.id.ll_members_list);
		mMembers.setOnClickListener(this);

		// All other loading waits on this call, because mWelveDex is null until it answers.
		getWelveDex();
	}

	private void getWelveDex()
	{
		// Uses its own progress dialog. On failure the screen closes, since nothing can be shown
		// without the group.
		final TSProgressDialog dlg = TSProgressDialog.show(this, null, null);
		MobileApi.getInstance().getWelveDex(mGroupId
				, new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						dlg.dismiss();
						// mWelveDex stays null until this response arrives. It must be set
						// before getMembers and getGroupLocation run, because both read it.
						mWelveDex = new WelveDex();
						mWelveDex.parseJSONObject(response);
						showGroupBaseInfo();
						getMembers();
						getGroupLocation();
					}
				}
				, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						dlg.dismiss();
						finish();
					}
				});
	}

	/**
	 * Runs at the end of showGroupMembers, so the button appears only after the members have
	 * loaded.
	 */
	private void showBottomButton()
	{
		Util.RiderAndGroupStatus status = Util.getMeAndGroupStatus(mWelveDex);
		switch (status)
		{
			case Nothing:
				mBottom.setBackgroundResource(R.drawable.btn_group_add);
				mBottom.setVisibility(View.VISIBLE);
				break;
			// The button is shown here without changing its background, so it keeps the one set in
			// the layout.
			case BelongOther:
				mBottom.setVisibility(View.VISIBLE);
				break;
			case Owner:
				mBottom.setBackgroundResource(R.drawable.btn_group_dismiss);
				mBottom.setVisibility(View.VISIBLE);
				break;
			case Belong:
				mBottom.setBackgroundResource(R.drawable.btn_group_quit);
				mBottom.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Asks AMap to reverse-geocode the group's latitude and longitude with a radius of 100 and the
	 * "autonavi" coordinate type; the answer comes back later in the listener.
	 */
	private void getGroupLocation()
	{
		RegeocodeQuery query = new RegeocodeQuery(
				new LatLonPoint(mWelveDex.latitude, mWelveDex.longitude)
				, 100, "autonavi");
		GeocodeSearch gs = new GeocodeSearch(this);
		gs.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener()
		{
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode)
			{
				// Only rCode 0 with a non-null formatted address fills the location. Every other
				// outcome shows a location-failure toast and leaves the field as showGroupBaseInfo
				// set it.
				if(rCode == 0)
				{
		            if(result != null && result.getRegeocodeAddress() != null
		            		&& result.getRegeocodeAddress().getFormatAddress() != null)
		            {
		            	mLocation.setText(result.getRegeocodeAddress().getFormatAddress());
		            }
		            else
		            {
		            	Tool.showImageToast(WelveDexCenterActivity.this
		            			, getString(R.string.location_failure)
		            			, R.drawable.ico_prompt_pop_lose);
		            }
		        }
		        else
		        {
		        	Tool.showImageToast(WelveDexCenterActivity.this
	            			, getString(R.string.location_failure)
	            			, R.drawable.ico_prompt_pop_lose);
		        }
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode)
			{
			}
		});
		gs.getFromLocationAsyn(query);
	}

	private void showGroupBaseInfo()
	{
		// logo, name, mileage, location, introduct
		mGroupName.setText(mWelveDex.name);
		// Divides the distance by 1000 and shows two decimals, so 1500 becomes "1.50"; Locale.US
		// forces a '.' separator whatever the device locale.
		mMileageValue.setText(String.format(Locale.US, "%.2f", (mWelveDex.distance) / 1000.0));
		// Cleared here; getGroupLocation, which runs after the first render, fills it when the
		// geocode answers.
		mLocation.setText("");
		mIntroduct.setText(mWelveDex.description);
		ImageLoader.getInstance().displayImage(mWelveDex.logo
				, mLogo, ImageLoadConfigFactory.GroupBackground);
	}
	
	private void showOwnerAvatar(String avatar) {
		ImageLoader.getInstance().displayImage(avatar
				, mAvatar, ImageLoadConfigFactory.Avatar);
	}

	/**
	 * Rebuilds the avatar row from scratch as 48dp circles with a 7dp gap. The member whose uid
	 * matches mWelveDex.uid also gets shown in the large avatar.
	 */
	private void showGroupMembers() {
		mMembers.removeAllViews();
		for(User user : mMembersList)
		{
			CircleImageView iv = new CircleImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) Tool.dpConverToPx(this, 48)
					, (int) Tool.dpConverToPx(this, 48));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			lp.rightMargin = (int) Tool.dpConverToPx(this, 7);
			mMembers.addView(iv, lp);
			ImageLoader.getInstance().displayImage(user.avatar
					, iv, ImageLoadConfigFactory.Avatar);
			if(TextUtils.equals(user.uid, mWelveDex.uid))
			{
				showOwnerAvatar(user.avatar);
			}
		}
		showBottomButton();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 10003: result of the introduction editor
		if(resultCode == RESULT_OK && requestCode == Constants.ACT_REQ_INTRODUCTION)
		{
			// The new text is compared with the stored description, not the shown one, and an
			// update keeps the current name.
			String oldIntroduction = mWelveDex.description;
			String newIntroduction = data.getStringExtra(IntroductionActivity.Introduction_Key);
			if(!TextUtils.equals(newIntroduction, oldIntroduction))
			{
				updateWelveDexInfo(mGroupName.getText().toString(), newIntroduction);
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Sends mGroupId with both fields, because the update call takes the name and description
	 * together. On success the response is parsed into a new WelveDex that becomes both mWelveDex
	 * and the only entry in the user's group list, which is then saved before the screen redraws.
	 * A parse exception is only printed, and a failed request just hides the progress with no
	 * toast.
	 */
	private void updateWelveDexInfo(String name, String description) {
		showProgress(null, null);
		MobileApi.getInstance().updateWelveDex(mGroupId, name, description
				, new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						hideProgress();
						try
						{
							WelveDex group = new WelveDex();
							group.parseJSONObject(response);
							Me.getInstance().userInfo.riderGroups.clear();
							Me.getInstance().userInfo.riderGroups.add(group);
							Me.getInstance().saveToLocal();
							mWelveDex = group;
							showGroupBaseInfo();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						hideProgress();
					}
				});
	}
}
