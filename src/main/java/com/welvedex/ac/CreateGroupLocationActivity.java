/*
 * Second step of creating a group: the name and description arrive as intent extras, and this
 * screen gets a position for the group. A position comes from a single AMap location fix or from
 * the map picker's result, and either one fills both the coordinates and the address field.
 * createGroup sends the name, description and coordinates to MobileApi. On success it records the
 * new group for the user, opens the logo step with the new group id and closes this screen.
 * Location updates are stopped after the first callback and also in onStop.
 */
package com.welvedex.ac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.model.GlobalMemoryCache;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.WelveDex;
import com.welvedex.ac.network.MobileApi;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.util.Tool;

import org.json.JSONObject;

/**
 * Implements AMapLocationListener to receive the one-shot position fix started by activeLBS.
 */
public class CreateGroupLocationActivity extends BaseActivity
        implements View.OnClickListener, AMapLocationListener {

    /**
     * The extras are read back in onCreate under the same "Name" and "Desc" keys; if either is
     * empty, the activity finishes.
     */
    public static void start(Context context, String groupName, String groupDescription) {
        Intent starter = new Intent(context, CreateGroupLocationActivity.class);
        starter.putExtra("Name", groupName);
        starter.putExtra("Desc", groupDescription);
        context.startActivity(starter);
    }

    private String mGroupName;
    private String mGroupDescription;

    private Button mBack;
    private Button mNext;
    private Button mCurrent;
    private Button mSelect;
    private EditText mLocation;
    /**
     * NaN means no position yet. Both fields are set together by a fix or a map result and reset
     * to NaN together when a fix fails; createGroup refuses to send while either is NaN.
     */
    private double mLatitude = Double.NaN;
    private double mLongitude = Double.NaN;

    /**
     * A non-null proxy means a request is already running, so a repeated tap while locating starts
     * nothing new. The progress shown here is hidden by deactiveLBS, which onLocationChanged calls
     * after the first result.
     */
    public synchronized void activeLBS() {
        if (mLocationManagerProxy == null) {
            showProgress(null, null);
            mLocationManagerProxy = LocationManagerProxy.getInstance(this);
            // Asks for updates from the "lbs" provider with a zero minimum interval and distance;
            // only the first callback is used, because onLocationChanged stops the updates.
            mLocationManagerProxy.requestLocationData("lbs", 0L, 0.0F, this);
            mLocationManagerProxy.setGpsEnable(true);
        }
    }

    /**
     * Needs both coordinates to be set. Network success and failure are both reported through the
     * Volley listeners below, and each of them hides the progress dialog.
     */
    private void createGroup() {
        // A place typed by hand has no position: a fix or a point on the map must give one.
        if (Double.isNaN(mLatitude) || Double.isNaN(mLongitude)) {
            Tool.showImageToast(this, getString(R.string.location_failure), R.drawable.ico_prompt_pop_lose);
            return;
        }
        // Longitude is passed before latitude in this call.
        showProgress(null, null);
        MobileApi.getInstance().createWelveDex(mGroupName, mGroupDescription, mLongitude, mLatitude,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        hideProgress();
                        // The new group is built from the server's JSON reply, so welveDex.gid is
                        // what the logo step receives.
                        WelveDex welveDex = new WelveDex();
                        welveDex.parseJSONObject(jsonObject);
                        // The group is added to the user's groups and saved before this screen
                        // finishes. Once the user has any group, onResume also closes this screen.
                        Me.getInstance().userInfo.riderGroups.add(welveDex);
                        Me.getInstance().saveToLocal();
                        // The in-memory nearby-group list is emptied and its init flag cleared,
                        // because it was filled before this group existed.
                        GlobalMemoryCache.isGroupInit = false;
                        GlobalMemoryCache.NearByGroups.clear();
                        Tool.showImageToast(CreateGroupLocationActivity.this,
                                getString(R.string.create_group_success),
                                R.drawable.ico_prompt_pop_success);
                        // The logo step needs the id of the group just created.
                        CreateGroupLogoActivity.start(CreateGroupLocationActivity.this, welveDex.gid);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The toast text is the Volley error's message.
                        hideProgress();
                        Tool.showImageToast(CreateGroupLocationActivity.this,
                                volleyError.getMessage(),
                                R.drawable.ico_prompt_pop_lose);
                    }
                });
    }

    /**
     * Can be called when nothing is running: the progress dialog is hidden and the proxy is
     * released only if it exists. Setting the proxy to null lets the next activeLBS call start a
     * new request.
     */
    public synchronized void deactiveLBS() {
        hideProgress();
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10007: result of picking a location on the map
        if (requestCode == Constants.ACT_REQ_GET_LOCATION
                && resultCode == Activity.RESULT_OK
                && data != null) {
            // Missing extras default to NaN, so a result without coordinates still blocks
            // createGroup.
            mLatitude = data.getDoubleExtra(LocationMapActivity.KEY_RESULT_LATITUDE, Double.NaN);
            mLongitude = data.getDoubleExtra(LocationMapActivity.KEY_RESULT_LONGITUDE, Double.NaN);
            mLocation.setText(data.getStringExtra(LocationMapActivity.KEY_RESULT_ADDRESS));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // When Tool.isFastDoubleClick() reports a quick repeat, the whole tap is dropped,
        // including a second tap on Next.
        if (Tool.isFastDoubleClick()) {
            return;
        }
        if (view == mBack) {
            finish();
        } else if (view == mNext) {
            createGroup();
        } else if (view == mCurrent) {
            activeLBS();
        } else if (view == mSelect) {
            // The map picker receives the current address text and coordinates, which may be NaN,
            // as its starting point.
            LocationMapActivity.start(this, mLocation.getText().toString(), mLatitude, mLongitude);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_location);
        mGroupName = getIntent().getStringExtra("Name");
        mGroupDescription = getIntent().getStringExtra("Desc");
        if (TextUtils.isEmpty(mGroupName) || TextUtils.isEmpty(mGroupDescription)) {
            finish();
        }
        mBack = (Button) findViewById(R.id.returnButton);
        mBack.setOnClickListener(this);
        mNext = (Button) findViewById(R.id.btn_next);
        mNext.setOnClickListener(this);
        mCurrent = (Button) findViewById(R.id.btn_current_location);
        mCurrent.setOnClickListener(this);
        mSelect = (Button) findViewById(R.id.btn_select_from_map);
        mSelect.setOnClickListener(this);
        mLocation = (EditText) findViewById(R.id.et_location);
        // Next is enabled only while the address field holds non-whitespace text; "   " disables
        // it. Editing the text does not change the stored coordinates.
        mLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    mNext.setEnabled(false);
                } else {
                    mNext.setEnabled(true);
                }
            }
        });
    }

    /**
     * Non-null only between activeLBS and deactiveLBS.
     */
    private LocationManagerProxy mLocationManagerProxy;

    /**
     * Takes one result and then stops. A fix with error code 0 and a non-empty address sets the
     * coordinates and the address text; every other outcome clears both and shows the failure
     * toast.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null
                && amapLocation.getAMapException().getErrorCode() == 0) {
            String address = amapLocation.getAddress();
            if (!TextUtils.isEmpty(address)) {
                mLatitude = amapLocation.getLatitude();
                mLongitude = amapLocation.getLongitude();
                mLocation.setText(address);
            } else {
                mLatitude = Double.NaN;
                mLongitude = Double.NaN;
                mLocation.setText("");
                Tool.showImageToast(this, getString(R.string.location_failure), R.drawable.ico_prompt_pop_lose);
            }
        } else {
            mLatitude = Double.NaN;
            mLongitude = Double.NaN;
            mLocation.setText("");
            Tool.showImageToast(this, getString(R.string.location_failure), R.drawable.ico_prompt_pop_lose);
        }
        // Stops updates after the first callback, so each activeLBS call gives at most one
        // position.
        deactiveLBS();
    }

    /**
     * Required by the listener interface; only the AMapLocation callback above is used.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    protected void onStop() {
        // Stops any running location request, so no callback reaches this screen after it leaves
        // view.
        deactiveLBS();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the user already has any saved group, this screen closes each time it resumes.
        if (Me.getInstance().userInfo.riderGroups.size() > 0) {
            finish();
        }
    }
}
