/*
 * Edits a user or group introduction and hands the text back to the caller. start launches it for
 * a result under ACT_REQ_INTRODUCTION, passing the Type and the current text. onCreate adapts the
 * title, tip and length limit to the Type and pre-fills the field. Submit returns the field's text
 * under Introduction_Key with RESULT_OK, while back finishes without setting a result, which the
 * caller receives as RESULT_CANCELED.
 */
package com.welvedex.ac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.util.Tool;

public class IntroductionActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Replaced in onCreate by the "Type" extra; a missing extra makes it null, which keeps the
	 * user layout.
	 */
	private Type mType = Type.User;
	
	/**
	 * Extra key used both ways: the original text comes in under it and the edited text goes back
	 * under it.
	 */
	public static String Introduction_Key = "Introduction";
	
	private EditText mIntroduct;
	
	private Button mBack;
	private Button mSubmit;
	
	public static void start (Activity pre, Type type, String orgIntroduct) {
		Intent start = new Intent(pre, IntroductionActivity.class);
		start.putExtra("Type", type);
		start.putExtra(Introduction_Key, orgIntroduct);
		pre.startActivityForResult(start, Constants.ACT_REQ_INTRODUCTION);
	}

	@Override
	public void onClick(View v) {
		if (Tool.isFastDoubleClick())
			return;
		if (v == mBack) {
			finish();
		} else if (v == mSubmit) {
			Intent data = new Intent();
			// The text is returned untrimmed and may be empty.
			data.putExtra(Introduction_Key, mIntroduct.getText().toString());
			setResult(Activity.RESULT_OK, data);
			finish();
		}	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		mType = (Type) getIntent().getSerializableExtra("Type");
		mBack = (Button) findViewById(R.id.returnButton);
		mSubmit = (Button) findViewById(R.id.btn_submit);
		mBack.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mIntroduct = (EditText) findViewById(R.id.et_introduction);
		if (mType == Type.Group) {
			((TextView)findViewById(R.id.topTV)).setText(R.string.group_introduct);
			((TextView)findViewById(R.id.tv_tip)).setText(R.string.group_introduction_max_tip);
			// The 140-character filter is set before setText below, so it also cuts a longer
			// original group introduction; the user type sets no limit here.
			mIntroduct.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140)});
		}
		mIntroduct.setText(getIntent().getStringExtra(Introduction_Key));
	}
	
	public enum Type {
		Group, User
	}
	
}
