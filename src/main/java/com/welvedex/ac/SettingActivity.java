/*
 * Settings screen built from a preference resource plus a back button. The power-saving toggle is
 * written straight to PreferenceWrapper. The hide-riding toggle is sent to the server and mirrored
 * into Me only after a successful reply. The other entries open further activities or a
 * share-target dialog. onCreate finds each preference by key, wires its listener, then seeds the
 * two checkboxes from stored state.
 */
package com.welvedex.ac;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.network.MobileApi;

import me.valvanix.framework.TSAlertDialog;
import me.valvanix.framework.TSProgressDialog;
import me.valvanix.framework.util.PreferenceWrapper;

import org.json.JSONArray;

public class SettingActivity extends PreferenceActivity{
	
	private Button mBack;  
	private CheckBoxPreference mPowerSavingModel;
	private CheckBoxPreference mHideModel;
	private Preference mAccountBind;
	private Preference mRecommend;
	private Preference mFeedBack;
	private Preference mAbout;
	
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must come before the findPreference calls, which look up by key; a key absent from this
        // resource yields null, and the listener setter that follows would fail.
        addPreferencesFromResource(R.layout.preference); 
        
        mPowerSavingModel = (CheckBoxPreference) findPreference("powersavingmodel");
        mPowerSavingModel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The value is stored under Constants.KEY_POWER_SAVING_MODEL and committed at
				// once; returning true lets the checkbox flip itself.
				PreferenceWrapper.put(Constants.KEY_POWER_SAVING_MODEL, ((Boolean) newValue).booleanValue());
				PreferenceWrapper.commit();
				return true;
			}
        });
        showPowerSavingModelStatus();
        
        mHideModel = (CheckBoxPreference) findPreference("hideriding");
        mHideModel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, final Object newValue) {
				final boolean hide = (Boolean)newValue;
				final TSProgressDialog dlg = TSProgressDialog.show(SettingActivity.this, null, null);
				// A "1" or "0" is sent for the field; the progress dialog stays up until one of
				// the two listeners dismisses it.
				MobileApi.getInstance().updateUserInfo("field_hidde_self[und][0][value]", 
						String.valueOf(hide ? 1 : 0), new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						// Me is updated and saved before the checkbox is set, so what is shown
						// matches what is stored; setChecked from code does not call this change
						// listener again.
						Me.getInstance().userInfo.hide = hide;
						Me.getInstance().saveToLocal();
						dlg.dismiss();
						mHideModel.setChecked(hide);
					}

				}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// On failure only the dialog closes, so the checkbox and Me keep
								// their previous value.
								dlg.dismiss();
							}
						});
				
				// the checkbox is updated only after the server accepts the change
				return false;
			}
        });
        showHideRidingModelStatus();
        
        mAccountBind = findPreference("accountbind");
        mAccountBind.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
		        Intent intent = new Intent(SettingActivity.this, AccountBindActivity.class);
		        startActivity(intent);
		        return true;
			}
		});
        
        mRecommend = findPreference("recommendtofriend");
        mRecommend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
                // The item order fixes the index passed as which: 0 to 3 match the share types
                // that ShareActivity switches on (Qzone, WeChat timeline, WeChat chat, Weibo).
                String[] items = {
                		getString(R.string.qqzone),
                		getString(R.string.wxzone),
                		getString(R.string.wxfriend),
                		getString(R.string.weibo),
                		getString(R.string.cancel)
                };
                // The dialog is rebuilt on every click, so the item strings are read fresh each
                // time.
                TSAlertDialog.Builder builder = new TSAlertDialog.Builder(SettingActivity.this);
                
                builder.setTitle(getString(R.string.recommendtofriend));
                builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 4 is Cancel, which shares nothing.
						if (which < 4)
							ShareActivity.startShareActivity(which, SettingActivity.this, null);
					}
				});

                // Returning true marks the click as handled.
                builder.show();
				return true;
			}
		});
        
        mFeedBack = findPreference("feedback");
        mFeedBack.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
		        Intent intent = new Intent(SettingActivity.this, FeedBackActivity.class);
		        startActivity(intent);
		        return true;
			}
		});
        
        mAbout = findPreference("aboutridergroup");
        mAbout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
		        Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
		        startActivity(intent);
				return true;
			}
		});
        
        mBack = (Button)findViewById(R.id.returnButton);
        mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    private void showPowerSavingModelStatus() {
    	// With no stored value, power-saving mode shows as on.
    	mPowerSavingModel.setChecked(PreferenceWrapper.get(Constants.KEY_POWER_SAVING_MODEL, true));
    }
    
    private void showHideRidingModelStatus() {
    	// Reads the cached user info, which the hide listener updates after each successful server
    	// call.
    	mHideModel.setChecked(Me.getInstance().userInfo.hide);
    }
}
