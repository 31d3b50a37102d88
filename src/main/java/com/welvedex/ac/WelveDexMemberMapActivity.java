/*
 * Shows a map centred on the user with a marker for each nearby rider within 5 km of the camera
 * target. The rider list comes from preferences written by start(), and the user's coordinates
 * come from intent extras. onCreate parses both, places the user's marker and zooms in, and each
 * finished camera move rebuilds the rider markers. Every rider marker starts with a round default
 * avatar, and RiderImageAware replaces it when the image loader delivers the real one. The
 * location button asks for a fix that recentres the map, tapping a rider opens that user's page,
 * and ticking the hide box asks the server to hide the user.
 */
package com.welvedex.ac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.User;
import com.welvedex.ac.network.MobileApi;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.TSProgressDialog;
import me.valvanix.framework.util.PreferenceWrapper;
import me.valvanix.framework.util.Tool;

import org.json.JSONArray;

/**
 * Activity that owns the map view, forwards lifecycle calls to it, and handles marker clicks,
 * location fixes and button taps itself.
 */
public class WelveDexMemberMapActivity extends BaseActivity implements
        View.OnClickListener, AMap.OnMarkerClickListener, AMapLocationListener {
    /**
     * Preference key under which start() stores the rider JSON and onCreate reads it back.
     */
    private final static String AroundRiderJSONStringListKey = "AroundRiderJSONStringListKey";
    /**
     * Intent extra keys for the user's coordinates; both default to 0 when absent.
     */
    private final static String MeLatitudeKey = "MeLatitudeKey";
    private final static String MeLongitudeKey = "MeLongitudeKey";
    private MapView mMapView;
    private AMap mAMap;
    private Button mBack;
    private CheckedTextView mHide;
    private Button mLocation;
    /**
     * Non-null only while location updates are active; activeLBS creates it and deactiveLBS
     * destroys it and sets it back to null.
     */
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Marker for the user's own position, moved on each successful fix; it is not in
     * mRiderMarkers, so clicking it opens nothing.
     */
    private Marker mMeMarker;
    /**
     * Side of the square avatar bitmaps in pixels, 45dp converted for this screen; at a density of
     * 2 it is 90.
     */
    private int mAvatarWidth;
    /**
     * Round fallback avatar shown on every rider marker until that rider's image arrives.
     */
    private Bitmap mDefaultAvatar;
    /**
     * Maps each rider marker on the map to its user; rebuilt on every camera move and used to
     * resolve marker clicks.
     */
    private HashMap<Marker, User> mRiderMarkers = new HashMap<Marker, User>();
    /**
     * Last known user position, taken first from the intent and then from location fixes.
     */
    private double mUserLatitude = 0;
    private double mUserLongitude = 0;
    /**
     * 附近用户信息记录
     */
    private LinkedList<User> mUsers = new LinkedList<User>();

    public WelveDexMemberMapActivity() {
    }

    /**
     * Writes the rider array to preferences and commits before starting, so onCreate in the new
     * activity can read it back; the coordinates travel as intent extras. aroundRiderJSONSArray
     * must not be null, since toString() is called on it.
     */
    public static void start(Activity pre,
                             JSONArray aroundRiderJSONSArray,
                             double lat,
                             double lon) {
        Intent intent = new Intent(pre, WelveDexMemberMapActivity.class);
        PreferenceWrapper.put(AroundRiderJSONStringListKey,
                aroundRiderJSONSArray.toString());
        PreferenceWrapper.commit();
        intent.putExtra(MeLatitudeKey, lat);
        intent.putExtra(MeLongitudeKey, lon);
        pre.startActivity(intent);
    }

    /**
     * Starts location updates only when none are running, so repeated taps on the location button
     * do not register this listener twice. Updates stop again after the first successful fix or in
     * onStop.
     */
    public void activeLBS() {

        if (mLocationManagerProxy == null) {

            mLocationManagerProxy = LocationManagerProxy.getInstance(this);
            mLocationManagerProxy.requestLocationData(
                    "lbs", -1, 0, this);
            mLocationManagerProxy.setGpsEnable(true);
        }
    }

    /**
     * Draws an opaque anti-aliased circle of diameter min, then paints the whole source scaled
     * into the min by min square with SRC_IN, which keeps source pixels only where the circle was
     * drawn. A source that is not square is stretched to fit. For min 90 the circle is centred at
     * (45, 45) with radius 45; an odd min such as 91 also gives centre and radius 45 through
     * integer division. The source bitmap itself is not changed.
     */
    private Bitmap createCircleImage(Bitmap source, int min) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(target);
        canvas.drawCircle(min / 2, min / 2, min / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        RectF rectf = new RectF(0, 0, min, min);
        canvas.drawBitmap(source, rect, rectf, paint);
        return target;
    }

    /**
     * When no updates are active the proxy is left alone; either way the field ends up null, so
     * the next activeLBS starts a fresh request.
     */
    public void deactiveLBS() {

        if (mLocationManagerProxy != null) {

            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that Tool.isFastDoubleClick reports as coming too soon after the previous
        // one.
        if (Tool.isFastDoubleClick()) {
            return;
        }
        if (v == mBack) {
            finish();
        } else if (v == mLocation) {
            activeLBS();
        } else if (v == mHide) {
            // A CheckedTextView does not check itself on a tap.
            mHide.toggle();
            // Only the checked state sends the hide request. On success the hide flag is saved
            // locally and the map closes. On error the dialog is dismissed and the box unticked.
            if (mHide.isChecked()) {// 开
                // Sends the hide field with the value 1; the progress dialog stays up until one of
                // the two callbacks dismisses it.
                final TSProgressDialog dlg = TSProgressDialog.show(this, null, null);
                MobileApi.getInstance().updateUserInfo("field_hidde_self[und][0][value]", String.valueOf(1),
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Me.getInstance().userInfo.hide = true;
                                Me.getInstance().saveToLocal();
                                dlg.dismiss();
                                finish();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dlg.dismiss();
                                mHide.setChecked(false);
                            }
                        }
                );

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rider_group_member_map);

        mAvatarWidth = (int) Tool.dpConverToPx(this, 45f);
        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                R.drawable.rider_default_avatar);
        mDefaultAvatar = createCircleImage(bm, mAvatarWidth);
        // The decoded resource is not needed once its round copy exists.
        bm.recycle();

        mMapView = (MapView) findViewById(R.id.map);
        // The map view must receive onCreate before getMap is used; the other lifecycle methods
        // below forward to it in the same way.
        mMapView.onCreate(savedInstanceState);
        if (mAMap == null) {
            mAMap = mMapView.getMap();
        }
        mAMap.setOnMarkerClickListener(this);
        mBack = (Button) findViewById(R.id.returnButton);
        mBack.setOnClickListener(this);
        String userjsons = PreferenceWrapper.get(AroundRiderJSONStringListKey,
                null);
        // With no stored array the map still opens, showing only the user's marker. A parse error
        // stops the loop but keeps the riders added before it.
        if (!TextUtils.isEmpty(userjsons)) {
            try {
                JSONArray array = new JSONArray(userjsons);
                for (int i = 0; i < array.length(); i++) {
                    User user = new User();

                    user.parsAroundJSON(array.optJSONObject(i));

                    mUsers.add(user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without extras the position defaults to latitude 0, longitude 0.
        mUserLatitude = getIntent().getDoubleExtra(MeLatitudeKey, 0);
        mUserLongitude = getIntent().getDoubleExtra(MeLongitudeKey, 0);
        // Redraws the rider markers around the new centre after each finished camera move.
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                showAroundUserMarkers();
            }

            @Override
            public void onCameraChange(CameraPosition position) {
            }
        });
        mMeMarker = mAMap.addMarker(new MarkerOptions()
                .position(new LatLng(mUserLatitude, mUserLongitude))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.my_location)).draggable(false));
        // Starts at the highest zoom level the map allows; later fixes keep whatever zoom the user
        // has chosen.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                mUserLatitude, mUserLongitude), mAMap.getMaxZoomLevel()));

        mHide = (CheckedTextView) findViewById(R.id.cb_around);
        mHide.setOnClickListener(this);
        mLocation = (Button) findViewById(R.id.btn_loc);
        mLocation.setOnClickListener(this);
    }

    /**
     * Removes every previous rider marker, then adds one for each user whose straight-line
     * distance from the camera target, in metres, is under 5000. For example, a rider 4200 m from
     * the centre gets a marker and one 5000 m away does not. The centre is the camera target, not
     * the user's position, so panning shows riders around the viewed area. Each new marker asks
     * the image loader for its avatar again.
     */
    private void showAroundUserMarkers() {
        for (Map.Entry<Marker, User> entry : mRiderMarkers.entrySet()) {
            entry.getKey().remove();
        }
        mRiderMarkers.clear();
        LatLng latlng = mAMap.getCameraPosition().target;
        for (User user : mUsers) {

            // 距离
            float dis = AMapUtils.calculateLineDistance(latlng, new LatLng(
                    user.latitude, user.longitude));
            if (dis < 5000) {
                Marker marker = mAMap.addMarker(new MarkerOptions()
                        .position(new LatLng(user.latitude, user.longitude))
                        .icon(BitmapDescriptorFactory.fromBitmap(mDefaultAvatar))
                        .draggable(false));
                // The loader targets a mAvatarWidth square and hands the bitmap to
                // RiderImageAware.setImageBitmap, which swaps this marker's icon.
                ImageLoader.getInstance().displayImage(
                        user.avatar,
                        new RiderImageAware(user.avatar, new ImageSize(
                                mAvatarWidth, mAvatarWidth), ViewScaleType.CROP,
                                marker));
                mRiderMarkers.put(marker, user);
            }
        }
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 marks a successful fix; a null or failed fix leaves the position and the
        // running request as they are.
        if (location != null
                && location.getAMapException().getErrorCode() == 0) {
            // Stopping updates first means each activeLBS call moves the user's marker once.
            deactiveLBS();
            mUserLatitude = location.getLatitude();
            mUserLongitude = location.getLongitude();
            mMeMarker.setPosition(new LatLng(mUserLatitude, mUserLongitude));
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    mUserLatitude, mUserLongitude), mAMap.getCameraPosition().zoom));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        User user = mRiderMarkers.get(marker);
        if (user != null) {
            UserCenterActivity.start(this, user.uid, null);
        }
        return true;
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onStop() {
        deactiveLBS();
        super.onStop();
    }

    /**
     * Lets the image loader deliver an avatar into a map marker instead of a view. The loader
     * reads the size and scale type from it and passes the decoded bitmap to setImageBitmap, which
     * rounds it and sets it as the marker icon.
     */
    class RiderImageAware implements ImageAware {

        protected final String imageUri;
        protected final ImageSize imageSize;
        protected final ViewScaleType scaleType;
        private Marker marker;

        public RiderImageAware(String uri, ImageSize size, ViewScaleType scaleType, Marker marker) {
            // Size and scale type are required; a null uri or marker is accepted here.
            if (size == null) throw new IllegalArgumentException("imageSize must not be null");
            if (scaleType == null) throw new IllegalArgumentException("scaleType must not be null");

            this.imageUri = uri;
            this.imageSize = size;
            this.scaleType = scaleType;
            this.marker = marker;
        }

        @Override
        public boolean setImageBitmap(Bitmap bitmap) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                    createCircleImage(bitmap, mAvatarWidth)));
            return true;
        }

        @Override
        public int getHeight() {
            return imageSize.getHeight();
        }

        @Override
        public int getId() {
            // Two markers with the same avatar URI share an id; an empty URI falls back to this
            // object's identity hash code.
            return TextUtils.isEmpty(imageUri) ? super.hashCode() : imageUri.hashCode();
        }

        @Override
        public ViewScaleType getScaleType() {
            return scaleType;
        }

        @Override
        public View getWrappedView() {
            // A marker has no view behind it, so this returns null.
            return null;
        }

        @Override
        public int getWidth() {
            return imageSize.getWidth();
        }

        @Override
        public boolean setImageDrawable(Drawable drawable) {
            return true;
        }

        @Override
        public boolean isCollected() {
            // The target is never reported as collected.
            return false;
        }
    }
}
