/*
 * Lets a user pick an age on a wheel and send it to the server through updateUserInfo. The age
 * read back from the server's response, not the row that was picked, is stored in Me and saved
 * before StopwatchActivity opens. Back simply finishes the screen.
 */
package com.welvedex.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.network.MobileApi;
import com.welvedex.ac.view.AgeWheelAdapter;
import com.welvedex.ac.view.WheelView;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.util.Tool;

import org.json.JSONObject;

public class RegisterAgeActivity extends BaseActivity implements View.OnClickListener {
	private Button mBack, mNext;
	private WheelView mWheelView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_age);
		mNext = (Button) findViewById(R.id.btn_next);
		mNext.setOnClickListener(this);
		mBack = (Button) findViewById(R.id.registerreturnButton);
		mBack.setOnClickListener(this);
		
		mWheelView = (WheelView) findViewById(R.id.wheel_age);
		AgeWheelAdapter mAdapter = new AgeWheelAdapter(this);
		mWheelView.setViewAdapter(mAdapter);
		// Row i shows age i + 5, and the age shown is sent, so index 15 preselects age 20.
		mWheelView.setCurrentItem(15);
	}
	
	private void updateAge() {
		showProgress(null, null);
		String key = "field_age[und][0][value]";
		// The value sent is the label in AgeWheelAdapter.Names at the wheel's current index.
		MobileApi.getInstance().updateUserInfo(key, AgeWheelAdapter.Names.get(mWheelView.getCurrentItemIndex()), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgress();
				try {
					// Reads the age back from field_age.und[0].value; if any step of that path is
					// missing, the exception is caught and printed and the user stays here with Me
					// unchanged. optInt gives 0 when value is absent or not a number.
					int age = response.optJSONObject("field_age").optJSONArray("und").getJSONObject(0).optInt("value");
					Me.getInstance().userInfo.age = age;
					Me.getInstance().saveToLocal();
					StopwatchActivity.start(RegisterAgeActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Ignores a tap that comes too soon after the last, so one double tap cannot send two
		// updates.
		if (Tool.isFastDoubleClick()) {
			return;
		}
		if (v == mNext) {
			updateAge();
		} else if (v == mBack) {
			finish();
		}
	}
}
