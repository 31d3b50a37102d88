/*
 * Asks for a nickname on the screen before the avatar step. A TextWatcher re-checks the Next
 * button after every edit. Next sends the text through MobileApi.updateUserInfo. The nickname
 * echoed by the server is stored in Me, Me is marked as no longer new and saved, and then
 * RegisterAvatarActivity starts.
 */
package com.welvedex.ac;

import android.content.Intent;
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
import org.json.JSONObject;

public class RegisterNicknameActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mNickName;
	private Button mNext;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_nickname);

		mNickName = (EditText) findViewById(R.id.et_nickname);
		mNickName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateNextButtonState();
			}
		});
		mNext = (Button) findViewById(R.id.btn_next);
		mNext.setOnClickListener(this);
	}

	private void updateNickName() {
		showProgress(null, null);
		// The raw EditText text is sent as field_nickname[und][0][value]; trimming only decides
		// whether Next is enabled.
		MobileApi.getInstance().updateUserInfo("field_nickname[und][0][value]",
				mNickName.getText().toString(), 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideProgress();
						try {
							JSONObject nickname = response.optJSONObject("field_nickname");
							JSONArray array = nickname.optJSONArray("und");
							// Reads field_nickname.und[0].value. A missing object or an empty
							// array throws, the exception is caught, and nothing is saved, so the
							// screen stays where it is.
							JSONObject object = array.getJSONObject(0);
							String value = object.optString("value");
							Me.getInstance().userInfo.nickname = value;
							// isNew is cleared only after the server has confirmed the nickname.
							Me.getInstance().isNew = false;
							Me.getInstance().saveToLocal();

							Intent intent = new Intent(
									RegisterNicknameActivity.this,
									RegisterAvatarActivity.class);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error the typed text stays in place, so Next can be pressed again.
						hideProgress();
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (Tool.isFastDoubleClick()) {
			return;
		}
		if (v == mNext) {
			updateNickName();
		}
	}

	/**
	 * Called after each text change, so until the first edit the button keeps the enabled state
	 * the layout gives it.
	 */
	public void updateNextButtonState() {
		boolean enable = false;
		String content = mNickName.getText().toString();
		content = content.trim();
		int size = 30;

		// Next is enabled only when the trimmed text is not empty and Tool.getFitLengthString,
		// with limit 30, returns it unchanged.
		if (content.length() > 0 && (Tool.getFitLengthString(content, size, false).equals(content))) {
			enable = true;
		} else {
			enable = false;
		}

		mNext.setEnabled(enable);
	}

}
