/*
 * Sends free-text feedback from the signed-in user and closes on success. The send button stays
 * disabled until afterTextChanged sees non-whitespace content. A tap then posts the user's
 * nickname, two empty strings and the trimmed text through MobileApi. Success shows a toast and
 * finishes; failure shows a toast and leaves the text in place so it can be sent again.
 */
package com.welvedex.ac;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.network.MobileApi;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.util.Tool;

import org.json.JSONArray;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {

	private Button mBack;
	private Button mSend;
	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);

		mBack = (Button) findViewById(R.id.returnButton);
		mBack.setOnClickListener(this);
		mSend = (Button) findViewById(R.id.btn_send);
		mSend.setOnClickListener(this);
		// Starts disabled because the field starts empty; afterTextChanged is the only place that
		// turns it on or off.
		mSend.setEnabled(false);
		mContent = (EditText) findViewById(R.id.et_feedback);
		mContent.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps that Tool.isFastDoubleClick reports as too soon are dropped, so a quick second tap
		// does not post twice.
		if (Tool.isFastDoubleClick())
			return;
		if (v == mBack) {
			finish();
		} else if (v == mSend) {
			// The progress shown here is hidden in both callbacks.
			showProgress(null, null);
			MobileApi.getInstance().feedback(Me.getInstance().userInfo.nickname, "", "",
					mContent.getText().toString().trim(), new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							hideProgress();
							Tool.showImageToast(FeedBackActivity.this,
									getString(R.string.sendsuccess),
									R.drawable.ico_prompt_pop_success);
							finish();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideProgress();
							Tool.showImageToast(FeedBackActivity.this,
									getString(R.string.sendfailure),
									R.drawable.ico_prompt_pop_lose);
						}
					});
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String content = s.toString();
		// Whitespace alone does not count: "  " trims to length 0 and keeps send disabled, while "
		// a " trims to length 1 and enables it.
		if (content.trim().length() > 0) {
			mSend.setEnabled(true);
		} else {
			mSend.setEnabled(false);
		}
	}
}
