/*
 * Opens a chat screen whose target id and title come from the targetId and title query parameters
 * of the launching intent's data Uri. The second path segment, upper-cased, is parsed as a
 * conversation type. Only a group conversation reveals the group-info button, which opens
 * WelveDexCenterActivity for the target id.
 */
package com.welvedex.ac;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;
import java.util.Locale;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.util.Tool;

public class ConversationActivity extends BaseActivity implements View.OnClickListener,
		RongIMClient.OnReceiveMessageListener {
	private Button mBack;
	private Button mGroupInfo;
	private TextView mTitle;
	private String mTargetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);
		mBack = (Button) findViewById(R.id.returnButton);
		mBack.setOnClickListener(this);
		mGroupInfo = (Button) findViewById(R.id.btn_group);
		mGroupInfo.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.topTV);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		mTargetId = uri.getQueryParameter("targetId");
		String title = uri.getQueryParameter("title");
		mTitle.setText((TextUtils.isEmpty(title) ? "" : title));
		List<String> segments = uri.getPathSegments();
		// An unknown type name makes valueOf throw; the exception is caught and the button keeps
		// its layout visibility.
		if (segments.size() > 1) {
			try {
				Conversation.ConversationType type = Conversation.ConversationType.valueOf(segments.get(1)
						.toUpperCase(Locale.US));
				if (type == Conversation.ConversationType.GROUP) {
					mGroupInfo.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (Tool.isFastDoubleClick()) {
			return;
		}

		if (v == mBack) {
			finish();
		} else if (v == mGroupInfo) {
			WelveDexCenterActivity.start(this, mTargetId);
		}
	}

	@Override
	public boolean onReceived(Message message, int arg1) {
		return false;
	}
}
