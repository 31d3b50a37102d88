package com.welvedex.ac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvedex.ac.model.Me;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.util.Tool;

/**
 * First step of group creation: the name and the description. It closes itself once the rider is
 * in a group, so the end of the creation flow returns to the nearby screen.
 */
public class CreateGroupNameActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private Button mBack, mNext;
	private EditText mName, mDesc;

	public static void start(Activity pre) {
		pre.startActivity(new Intent(pre, CreateGroupNameActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group_name);
		mBack = (Button) findViewById(R.id.returnButton);
		mBack.setOnClickListener(this);
		mNext = (Button) findViewById(R.id.btn_next);
		mNext.setOnClickListener(this);
		// Starts disabled because both fields are empty; only afterTextChanged turns it on.
		mNext.setEnabled(false);
		mName = (EditText) findViewById(R.id.et_name);
		// The same watcher serves both fields, so an edit in either one re-checks both.
		mName.addTextChangedListener(this);
		mDesc = (EditText) findViewById(R.id.et_desc);
		mDesc.addTextChangedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return, so a group created further on in the flow closes this step too,
		// without any result passed back.
		if (Me.getInstance().userInfo.riderGroups.size() > 0) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// A second tap in quick succession is ignored, so Next can't open the location step twice.
		if (Tool.isFastDoubleClick()) {
			return;
		}
		if (v == mBack) {
			finish();
		} else if (v == mNext) {
			// The values are trimmed here as in afterTextChanged, so "  Team  " is passed on as
			// "Team".
			CreateGroupLocationActivity.start(this, mName.getText().toString().trim(),
					mDesc.getText().toString().trim());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Next is enabled only while both the name and the description are filled.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		mNext.setEnabled(!TextUtils.isEmpty(mName.getText().toString().trim())
				&& !TextUtils.isEmpty(mDesc.getText().toString().trim()));
	}
}
