/*
 * Reuses the e-mail login screen's fields and checks, and overrides only the layout and the final
 * server call. On success the response is stored as the current user before the nickname step
 * opens. On failure the progress is hidden and the form stays as it is.
 */
package com.welvedex.ac;

import android.content.Intent;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.network.MobileApi;

import org.json.JSONObject;

/**
 * Sign-up by e-mail: the same fields and checks as the e-mail login, then the server creates the
 * user and the registration steps begin with the nickname.
 */
public class RegisterActivity extends LoginEmailActivity {
	@Override
	protected int getContentLayout() {
		// The base inflates this layout, so it must hold the same field ids the base and login()
		// read.
		return R.layout.activity_register;
	}

	@Override
	protected void login() {
		showProgress(null, null);
		String email = ((EditText) findViewById(R.id.et_email)).getText().toString();
		String password = ((EditText) findViewById(R.id.et_password)).getText().toString();
		MobileApi.getInstance().createUserByEmail(email, password, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgress();
				// The user is parsed and then saved before the next screen opens, so the nickname
				// step already sees the new account.
				Me.getInstance().parseForJSONObject(response);
				Me.getInstance().saveToLocal();
				startActivity(new Intent(RegisterActivity.this, RegisterNicknameActivity.class));
				// Closing the form means Back from the nickname step does not return to
				// registration.
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the progress is hidden; the entered values stay for another try.
				hideProgress();
			}
		});
	}
}
