/*
 * Email login screen: the user must tick the agreement box and enter an email and a password that
 * pass validation before loginByEmail is called. Success fills Me, saves it and opens
 * StopwatchActivity. The Enter button and the keyboard's Go action both run doLoginAction. Two
 * ranges of the agreement text become links to AgreementActivity, and the second one opens it with
 * isPrivacy set.
 */
package com.welvedex.ac;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.network.MobileApi;
import com.welvedex.ac.util.Util;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.util.Tool;

import org.json.JSONObject;

public class LoginEmailActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEmail, mPassword;
	private Button mBack, mEnter;
	private CheckBox mAgreement;
	private TextView mAgreementText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentLayout());
		
		mAgreement = (CheckBox) findViewById(R.id.cb_agreement);
		mAgreementText = (TextView) findViewById(R.id.tv_agreement);
		setAgreementStyle();
		
		mEnter = (Button) findViewById(R.id.btn_enter);
		mEnter.setOnClickListener(this);
		mBack = (Button) findViewById(R.id.registerreturnButton);
		mBack.setOnClickListener(this);
		mEmail = (EditText) findViewById(R.id.et_email);
		mPassword = (EditText) findViewById(R.id.et_password);
		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    // Consumes only the Go action and returns false for the rest, leaving them to
			    // default handling; this path does not pass through the fast double-click check
			    // that the Enter button uses.
			    boolean handled = false;
			    if (actionId == EditorInfo.IME_ACTION_GO) {
			    	doLoginAction();
			        handled = true;
			    }
			    return handled;
			}
		});
	}
	private void setAgreementStyle() {
		// Copies the current text so spans can be added; the offsets are fixed, so they depend on
		// the text in the layout, and setSpan throws if that text is shorter than 18 characters.
		SpannableStringBuilder ssb = new SpannableStringBuilder(mAgreementText.getText());
		ClickableSpan agree = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(LoginEmailActivity.this, AgreementActivity.class);
				startActivity(intent);
			}
	
			@Override
			public void updateDrawState(TextPaint ds) {
				// Draws the link in the text_9ece3c colour without the default underline.
				ds.setColor(getResources().getColor(R.color.text_9ece3c));
				ds.setUnderlineText(false);
			}
		};
		// The end index is exclusive, so characters 6 to 11 open the agreement page.
		ssb.setSpan(agree, 6, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ClickableSpan privacy = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(LoginEmailActivity.this, AgreementActivity.class);
				intent.putExtra("isPrivacy", true);
				startActivity(intent);
			}
	
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.color.text_9ece3c));
				ds.setUnderlineText(false);
			}
		};
		// Characters 13 to 17 open the same activity with isPrivacy set to true.
		ssb.setSpan(privacy, 13, 18, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mAgreementText.setText(ssb);
		// Without LinkMovementMethod the spans would be drawn, but taps would not reach
		// ClickableSpan.onClick.
		mAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	@Override
	public void onClick(View v) {
		if (Tool.isFastDoubleClick()) {
			return;
		}
		if (v == mBack) {
			finish();
		} else if (v == mEnter) {
			doLoginAction();
		}
	}
	
	private void doLoginAction() {
		// The checks run in order and stop at the first failure: agreement first, then email and
		// password together, so a bad value in either field shows the same password-error toast.
		if (!mAgreement.isChecked()) {
			Tool.showImageToast(LoginEmailActivity.this, getString(R.string.tip_agreement), R.drawable.ico_prompt_pop_mark);
		} else if (!Tool.validateEmail(mEmail.getText().toString()) ||
			    !Util.validatePassword(mPassword.getText().toString())) {
			Tool.showImageToast(LoginEmailActivity.this, getString(R.string.tip_password_error), R.drawable.ico_prompt_pop_mark);
		} else {
			login();
		}
	}

	/**
	 * The screen's layout; RegisterActivity shows the same views in its own.
	 */
	protected int getContentLayout() {
		return R.layout.activity_login_email;
	}

	protected void login() {
        // Both listeners hide the progress; on error nothing else changes, so the user can correct
        // the input and retry.
        showProgress(null, null);
		MobileApi.getInstance().loginByEmail(mEmail.getText().toString(), mPassword.getText().toString(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgress();
				Me.getInstance().parseForJSONObject(response);
				Me.getInstance().saveToLocal();
				StopwatchActivity.start(LoginEmailActivity.this);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
			}
		});
	}
}
