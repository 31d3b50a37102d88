/*
 * Shows a swipeable album of bike photos: either the current user's, read from the profile as
 * uuid-to-url entries, or another user's, passed in as a JSON string through the launching intent.
 * showViewPager turns the photo map into a fresh AlbumAdapter on create and after each successful
 * upload or delete reply. The adapter's page selection keeps mCurrentBikeId and the page title in
 * step. Adding a photo uses the picture flow inherited from PictureActivity: pick or capture, then
 * system crop, then upload. mFile carries the current image file between those steps, and only the
 * owner's view offers add and delete.
 */
package com.welvedex.ac;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.network.MobileApi;
import com.welvedex.ac.view.HandgonTypeface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.valvanix.framework.PictureActivity;
import me.valvanix.framework.PictureGetMode;
import me.valvanix.framework.TSAlertDialog;
import me.valvanix.framework.TSProgressDialog;
import me.valvanix.framework.util.DebugLog;
import me.valvanix.framework.util.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BikeAlbumActivity extends PictureActivity implements View.OnClickListener {
	/**
	 * Upper bound on the owner's album size: showViewPager hides the add button once the map holds
	 * this many entries, so 4 photos keep it visible and 5 hide it.
	 */
	public static final int Max_Photo_Count = 5;
	/**
	 * Holds Type.name(); onCreate turns it back with Type.valueOf, so the stored value must match
	 * an enum constant exactly.
	 */
	public static final String KEY_TYPE = "Type";
	public static final String KEY_OTHER_URLS = "Other_Urls"; // JSONObject
																// String uuid :
																// url
	private ViewPager mViewPager;
	private AlbumAdapter mAdapter;
	private Button mBack;
	private Button mAdd;
	private Button mDelete;
	/**
	 * Image file shared by the pick/capture, crop and upload steps; each step overwrites it, and
	 * uploadBike sends whatever it holds at that moment.
	 */
	private File mFile;
	private Type mType;
	/**
	 * uuid of the photo on the selected page, set by AlbumAdapter.onPageSelected; it is null when
	 * the album is empty or the lookup fails, and the delete tap is then ignored.
	 */
	private String mCurrentBikeId;

	/**
	 * Chooses the data source in getUrls and which buttons showViewPager exposes.
	 */
	public enum Type {
		Me, Other
	}

	/**
	 *
	 * @param pre
	 * @param type
	 *            显示的是组件自己还是别人的
	 * @param jsonStringData
	 *            当type为TypeMe的时候，此参数无意义
	 */
	public static void start(Context pre, Type type, String jsonStringData) {
		final Intent intent = new Intent(pre, BikeAlbumActivity.class);
		intent.putExtra(KEY_TYPE, type.name());
		// Only Other mode carries the JSON extra; in Me mode getUrls reads the profile directly,
		// so jsonStringData is dropped.
		if (type == Type.Other) {
			intent.putExtra(KEY_OTHER_URLS, jsonStringData);
		}
		pre.startActivity(intent);
	}

	/**
	 * @return JSONObject : key ： uuid , value : url
	 */
	private LinkedHashMap<String, String> getUrls() {
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		JSONObject obj = null;

		// Me reads the uuid-to-url object from the in-memory profile; Other parses the intent
		// extra, and a malformed string leaves obj null, so the album comes up empty.
		switch (mType) {
		case Me:
			obj = Me.getInstance().userInfo.bike;
			break;
		case Other:
			try {
				obj = new JSONObject(getIntent().getStringExtra(KEY_OTHER_URLS));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

		if (obj != null) {
			// Copies each key, with its value read as a string, into the ordered map; the
			// adapter's page indexes follow this insertion order.
			Iterator<?> iterator = obj.keys();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				String value = obj.optString(key);
				result.put(key, value);
			}
			return result;
		} else {
			return result;
		}
	}

	@Override
	public void onClick(View v) {
		// Drops rapid repeat taps so one press cannot open two dialogs or send two requests.
		if (Tool.isFastDoubleClick()) {
			return;
		}
		if (v == mAdd) {
			showPickPhotoDialog();
		} else if (v == mDelete) {
			// Delete needs a selected photo id; with an empty album mCurrentBikeId is null and
			// nothing is sent.
			if (!TextUtils.isEmpty(mCurrentBikeId)) {
				deleteBike(mCurrentBikeId);
			}
		} else if (v == mBack) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bike_album);
		mViewPager = (ViewPager) findViewById(R.id.vp_bike);
		// Must be read before showViewPager, which switches on mType.
		mType = Type.valueOf(getIntent().getStringExtra(KEY_TYPE));
		mBack = (Button) findViewById(R.id.returnButton);
		mBack.setOnClickListener(this);
		mAdd = (Button) findViewById(R.id.btn_add);
		mAdd.setOnClickListener(this);
		mDelete = (Button) findViewById(R.id.btn_delete);
		mDelete.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.topTV);
		mTitle.setTypeface(HandgonTypeface.getTypeface());
		// Called last because it sets the mTitle text and the add/delete visibility, so every view
		// must already be looked up.
		showViewPager();
	}

	/**
	 * Assigned in onCreate and rewritten by onPageSelected with the position/count label.
	 */
	private TextView mTitle;

	@Override
	public void onGetPictureEnd(int resultType, Object result) {
		// Flow: picked or taken photo, then crop (ACT_REQ_PHOTO_CROP), then upload. Null results
		// are ignored.
		if (result != null) {
			switch (resultType) {
			case Constants.ACT_REQ_PHOTO_PICKED_WITH_URI:
				String picPath = null;
				// Gallery results may arrive as a Uri or a File; either one becomes a path before
				// cropping, and an empty path shows the not-found toast instead.
				if (result instanceof android.net.Uri) {
					picPath = getUriToFilePath((Uri) result);
				} else if (result instanceof File) {
					picPath = ((File) result).getPath();
				}
				if (TextUtils.isEmpty(picPath)) {
					Tool.showImageToast(BikeAlbumActivity.this, getResources().getString(R.string.photoPickerNotFound),
							R.drawable.ico_prompt_pop_lose);
				} else {
					/** start photo crop */
					mFile = new File(picPath);
					startGetPic(mFile, false, Constants.ACT_REQ_PHOTO_CROP, PictureGetMode.PICTURE_SYS_CROP);
				}
				break;
			case Constants.ACT_REQ_PHOTO_TAKE_PHOTO:
				// The camera writes into the file chosen in showPickPhotoDialog, which comes back
				// here as the result and is passed on to crop.
				mFile = (File) result;
				try {
					if (mFile != null) {
						startGetPic(mFile, false, Constants.ACT_REQ_PHOTO_CROP, PictureGetMode.PICTURE_SYS_CROP); // ACT_REQ_PHOTO_CROP
																						// in
																						// case
																						// ACT_REQ_PHOTO_TAKE_PHOTO
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Constants.ACT_REQ_PHOTO_CROP:
				String pathOfPhoto = null;
				if (result instanceof android.net.Uri) {
					pathOfPhoto = getUriToFilePath((Uri) result);
				} else if (result instanceof File) {
					pathOfPhoto = ((File) result).getPath();
				} else if (result instanceof Bitmap) {
					Bitmap bitmap = null;
					try {
						bitmap = ((Bitmap) result);
						String photoFileName = Tool.nowTime() + ".jpg";
						File file = Tool.getPhotoFile(BikeAlbumActivity.this);
						DebugLog.logd("file_name=" + photoFileName);
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
						fileOutputStream.close();
						pathOfPhoto = file.getAbsolutePath();
					} catch (Exception e) {
						DebugLog.logi(e.toString());
					} finally {
						// The bitmap is recycled whether or not writing succeeded, so it must not
						// be used after this block.
						if (bitmap != null) {
							bitmap.recycle();
						}
					}

				}
				if (TextUtils.isEmpty(pathOfPhoto)) {
					Tool.showImageToast(BikeAlbumActivity.this, getResources().getString(R.string.photoPickerNotFound),
							R.drawable.ico_prompt_pop_lose);
				} else {
					// mFile now points at the cropped image, which is what uploadBike sends.
					mFile = new File(pathOfPhoto);
					uploadBike();
				}
				break;
			}
		}
	}

	private void showPickPhotoDialog() {
		final String items[] = { getString(R.string.localphoto), getString(R.string.takepic), };
		TSAlertDialog.Builder builder = new TSAlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_photo));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Indexes 0 and 1 follow the order of items: local photo opens the gallery, take
				// picture opens the camera.
				switch (which) {
				case 0:
					startGetPic(null, false, Constants.ACT_REQ_PHOTO_PICKED_WITH_URI, PictureGetMode.PICTURE_GALLERY);
					break;
				case 1:
					final String storageState = Environment.getExternalStorageState();
					// The camera needs mounted external storage for its output file; otherwise a
					// toast is shown and nothing starts.
					if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
						Tool.showImageToast(BikeAlbumActivity.this, getString(R.string.nosdcard),
								R.drawable.ico_prompt_pop_mark);
					} else {
						// The target file is stored in mFile before launch so the capture result
						// can be cropped from it; a null file means the camera is not started.
						mFile = getPhotoFile(BikeAlbumActivity.this);
						if (mFile != null) {
							startGetPic(mFile, Constants.ACT_REQ_PHOTO_TAKE_PHOTO, PictureGetMode.PICTURE_CAMERA);
						}
					}
					break;
				}
			}
		});
		builder.show();
	}

	private void showViewPager() {
		final LinkedHashMap<String, String> urls = getUrls();
		// A new adapter is built on every call so the pages reflect the latest map after an upload
		// or delete.
		mAdapter = new AlbumAdapter(urls);
		mViewPager.setOnPageChangeListener(mAdapter);
		mViewPager.setAdapter(mAdapter);
		// Runs the selection handler directly for the first page so mCurrentBikeId and the title
		// are set without waiting for a swipe; with no photos this gives the title 0/0.
		mAdapter.onPageSelected(0);
		switch (mType) {
		case Me:
			if (urls.size() < Max_Photo_Count) {
				mAdd.setVisibility(View.VISIBLE);
			} else {
				mAdd.setVisibility(View.GONE);
			}

			// Delete is offered only when there is at least one photo to select.
			if (urls.size() > 0) {
				mDelete.setVisibility(View.VISIBLE);
			} else {
				mDelete.setVisibility(View.GONE);
			}
			break;
		// Another user's album is read-only.
		case Other:
			mAdd.setVisibility(View.GONE);
			mDelete.setVisibility(View.GONE);
			break;
		}
	}

	@SuppressLint("InflateParams")
	class AlbumAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		public LinkedHashMap<String, String> mUrls;

		/** 预览列表 */
		private List<View> mViews = new LinkedList<View>();

		public AlbumAdapter(LinkedHashMap<String, String> urls) {
			mUrls = urls;
			LayoutInflater inflater = BikeAlbumActivity.this.getLayoutInflater();
			Iterator<Map.Entry<String, String>> iterator = mUrls.entrySet().iterator();
			while (iterator.hasNext()) {
				final Map.Entry<String, String> entry = iterator.next();
				// Inflated without a parent; instantiateItem attaches it to the pager later, while
				// the shared ImageLoader fills the image asynchronously.
				final View view = inflater.inflate(R.layout.item_bike_album, null);
				final ImageView iv = (ImageView) view.findViewById(R.id.imageView);
				ImageLoader.getInstance().displayImage(entry.getValue(), iv, ImageLoadConfigFactory.AlbumBike);
				mViews.add(view);
			}
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) { // 销毁视图
			// Detaches the cached view but keeps it in mViews, so instantiateItem can reattach the
			// same instance later.
			view.removeView(mViews.get(position));
		}

		@Override
		public int getCount() { // 获得size
			return mViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {// 返回一个对象，这个对象表明了PagerAdapter适配器选择哪个对象放在当前的ViewPager中
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			view.addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// 鉴别instantiateItem函数所返回来的key与一个页面视图是否是 使用同一个key.
			return view == object;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			// With no pages, position becomes -1 so the title reads 0/0 and no id is selected.
			if (mViews.size() == 0) {
				position = -1;
				mCurrentBikeId = null;
			} else {
				try {
					// Copies the key set into a list to index it by page position; an out-of-range
					// position falls into the catch and clears the id.
					mCurrentBikeId = new LinkedList<String>(mUrls.keySet()).get(position);
				} catch (Exception e) {
					mCurrentBikeId = null;
				}
			}
			// The title is one-based: for position 1 of 3 pages it reads 2/3.
			String title = (position + 1) + "/" + mViews.size();
			mTitle.setText(title);
		}
	}

	private void uploadBike() {
		// Both callbacks dismiss this progress dialog.
		final TSProgressDialog dialog = TSProgressDialog.show(BikeAlbumActivity.this, null, null);
		MobileApi.getInstance().updateUserBike(mFile, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				dialog.dismiss();
				// Each key/value pair in the reply is added to the profile's bike entries, then
				// the profile is saved and the pager rebuilt so the new photo appears.
				Iterator<?> iterator = response.keys();
				while (iterator.hasNext()) {
					final String key = iterator.next().toString();
					Me.getInstance().userInfo.addBike(key, response.optString(key));
				}
				Me.getInstance().saveToLocal();
				showViewPager();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the dialog closes and a network toast is shown; the album is left
				// unchanged.
				dialog.dismiss();
				Tool.showImageToast(BikeAlbumActivity.this, getString(R.string.networkUnavailable),
						R.drawable.ico_prompt_pop_lose);
			}
		});
	}

	private void deleteBike(String id) {
		final TSProgressDialog dialog = TSProgressDialog.show(BikeAlbumActivity.this, null, null);
		MobileApi.getInstance().deleteUserBike(id, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				dialog.dismiss();
				try {
					// The reply's first element is taken as the key to remove from the profile;
					// the pager is rebuilt even if this step throws.
					final String key = response.optString(0);
					Me.getInstance().userInfo.bike.remove(key);
					Me.getInstance().saveToLocal();
				} catch (Exception e) {
					e.printStackTrace();
				}
				showViewPager();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				Tool.showImageToast(BikeAlbumActivity.this, getString(R.string.networkUnavailable),
						R.drawable.ico_prompt_pop_lose);
			}
		});
	}
}
