/*
 * Shows the user agreement text, or the privacy terms when the launching intent has isPrivacy set
 * to true; the back button finishes the activity.
 */
package com.welvedex.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.valvanix.framework.BaseActivity;

public class AgreementActivity extends BaseActivity implements View.OnClickListener{
	private Button mBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		mBack = (Button) findViewById(R.id.registerreturnButton);
		mBack.setOnClickListener(this);
		
		// A missing extra defaults to false, which leaves the layout's default title and text in
		// place.
		boolean isPrivacy = getIntent().getBooleanExtra("isPrivacy", false);
		if(isPrivacy){
			((TextView) findViewById(R.id.topregisterTV)).setText("隐私条款");
			((TextView) findViewById(R.id.tv_agreement)).setText(R.string.user_privacy);
		}
	}
	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		}
		
	}
}
