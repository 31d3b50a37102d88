/*
 * Shows the installed version under the app's version label, read from the package manager, with a
 * back button that closes the screen.
 */
package com.welvedex.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.valvanix.framework.BaseActivity;

/**
 * Shows the app's version.
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView version = (TextView) findViewById(R.id.tv_version);
		// getPackageInfo can throw when the package can't be found; the exception is only printed
		// and the text view keeps its layout text.
		try {
			version.setText(getString(R.string.versioninfo)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
