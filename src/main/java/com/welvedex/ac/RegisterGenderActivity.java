/*
 * Asks for the user's gender after the bike step and then opens RegisterAgeActivity. The male and
 * female views behave as an exclusive pair that onClick toggles. Next sends the choice through
 * MobileApi.updateUserInfo when one of them is checked, and otherwise moves straight on. Skip
 * confirms and then jumps to StopwatchActivity.
 */
package com.welvedex.ac;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.network.MobileApi;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.TSAlertDialog;
import me.valvanix.framework.util.Tool;

import org.json.JSONObject;

public class RegisterGenderActivity extends BaseActivity implements
		View.OnClickListener {
	private Button mNext;
	private Button mSkip;
	private Button mBack;

	private CheckedTextView mMale;
	private CheckedTextView mFemale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_gender);

		mNext = (Button) findViewById(R.id.btn_next);
		mNext.setOnClickListener(this);

		mSkip = (Button) findViewById(R.id.btn_register_skip);
		mSkip.setOnClickListener(this);
		
		mBack = (Button) findViewById(R.id.registerreturnButton);
		mBack.setOnClickListener(this);

		mMale = (CheckedTextView) findViewById(R.id.ctv_male);
		mFemale = (CheckedTextView) findViewById(R.id.ctv_female);

		mMale.setOnClickListener(this);
		mFemale.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (Tool.isFastDoubleClick()) {
			return;
		}
		if (v == mNext) {
			// When neither option is checked, no request is sent.
			if (mMale.isChecked() || mFemale.isChecked()) {
				updateGender();
			} else {
				startRegisterAgeActivity();
			}
		} else if (v == mSkip) {
			TSAlertDialog dialog = new TSAlertDialog.Builder(this)
					.setMessage(R.string.skip_complete_user_info)
					.setNegativeButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StopwatchActivity.start(RegisterGenderActivity.this);
								}
							}).setPositiveButton(R.string.cancel, null)
					.create();
			dialog.show();
		} else if (v == mBack){
			finish();
		} else if (v == mMale) {
			// A tap checks one option and unchecks the other, so after any tap exactly one is
			// checked.
			mMale.setChecked(true);
			mFemale.setChecked(false);
		} else if (v == mFemale) {
			mMale.setChecked(false);
			mFemale.setChecked(true);
		}

	}

	private void updateGender() {
		showProgress(null, null);
		// Sent as field_gender[und] with "1" for male and "2" otherwise. This runs only when one
		// option is checked, so "2" means female here.
		MobileApi.getInstance().updateUserInfo("field_gender[und]",
				mMale.isChecked() ? "1" : "2", 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideProgress();
						try {
							JSONObject gender = response.optJSONObject("field_gender");
							// The server's echo decides the stored value: "1" becomes 男, and any
							// other value, including a missing one, becomes 女. If field_gender is
							// absent, gender is null, the exception is caught, and the user stays
							// on this screen.
							String value = gender.optString("und");
							Me.getInstance().userInfo.gender = "1".equals(value) ? "男" : "女";
							Me.getInstance().saveToLocal();
							startRegisterAgeActivity();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error only the progress indicator is hidden, and the user can press
						// Next again.
						hideProgress();
					}
				});
	}

	private void startRegisterAgeActivity() {
		Intent intent = new Intent(this, RegisterAgeActivity.class);
		startActivity(intent);
	}
}
