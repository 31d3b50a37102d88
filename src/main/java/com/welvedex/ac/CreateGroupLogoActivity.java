/*
 * Lets the user take or choose a picture, crop it and upload it as a group logo, then shows the
 * returned image. A tap on the add button or the hint opens showPickPhotoDialog, which hands off
 * to the framework's startGetPic. Each finished step comes back through onGetPictureEnd, which
 * starts the system crop after a pick or shot and calls uploadGroupLogo after the crop. mFile
 * carries the current image between these steps, and mLogoUrl, set only by a successful upload,
 * decides what showLogo displays.
 */
package com.welvedex.ac;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.network.MobileApi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import me.valvanix.framework.PictureActivity;
import me.valvanix.framework.PictureGetMode;
import me.valvanix.framework.TSAlertDialog;
import me.valvanix.framework.util.DebugLog;
import me.valvanix.framework.util.Tool;

import org.json.JSONObject;

/**
 * Lets the user pick or shoot a picture, crop it, and upload it as the logo of the group passed in
 * as "GroupId". Request codes 10000, 10001 and 10002 mark album pick, camera shot and crop
 * finished, as the case labels say.
 */
public class CreateGroupLogoActivity extends PictureActivity implements
		View.OnClickListener {

	private String mGroupId;
	/**
	 * URL of the uploaded logo; it stays null until an upload succeeds, which keeps the hint shown
	 * instead of the image.
	 */
	private String mLogoUrl;

	private Button mBack;
	private Button mAdd;
	private Button mNext;

	private ImageView mBackground;
	private ImageView mMask;
	private View mHint;
	
	/**
	 * Image file of the current step: first the camera target, then the picked or shot file, then
	 * the cropped file that is uploaded.
	 */
	private File mFile;

	public static void start(Activity pre, String groupId) {
		Intent start = new Intent(pre, CreateGroupLogoActivity.class);
		start.putExtra("GroupId", groupId);
		pre.startActivity(start);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group_logo);
		mGroupId = getIntent().getStringExtra("GroupId");
		// finish() only schedules closing, so the views below are still set up for an activity
		// that has no group id.
		if (TextUtils.isEmpty(mGroupId)) {
			finish();
		}

		mBack = (Button) findViewById(R.id.returnButton);
		mBack.setOnClickListener(this);
		mAdd = (Button) findViewById(R.id.btn_add);
		mAdd.setOnClickListener(this);
		mNext = (Button) findViewById(R.id.btn_next);
		mNext.setOnClickListener(this);
		mBackground = (ImageView) findViewById(R.id.iv_background);
		mMask = (ImageView) findViewById(R.id.iv_mask);
		mHint = findViewById(R.id.tv_tip);
		mHint.setOnClickListener(this);
		
		showLogo();
	}

	@Override
	public void onGetPictureEnd(int requestCode, Object obj) {
		// A null result is dropped without any message.
		if (obj == null)
			return;
		String filePath = null;
		switch (requestCode) {
		case Constants.ACT_REQ_PHOTO_PICKED_WITH_URI: // 相册选择完毕
			// The gallery may return a Uri, which the framework resolves to a path, or a File; an
			// empty path shows the not-found toast instead of starting the crop.
			if (obj instanceof Uri) {
				filePath = getUriToFilePath((Uri) obj);
			} else if (obj instanceof File) {
				filePath = ((File) obj).getPath();
			}
			if (!TextUtils.isEmpty(filePath)) {
				mFile = new File(filePath);
				startGetPic(mFile, false, Constants.ACT_REQ_PHOTO_CROP, PictureGetMode.PICTURE_SYS_CROP);
			} else {
				Tool.showImageToast(this,
						getResources().getString(R.string.photoPickerNotFound),
						R.drawable.ico_prompt_pop_lose);
			}
			break;
		case Constants.ACT_REQ_PHOTO_TAKE_PHOTO: // 拍摄完毕
			// The shot arrives as a File and goes straight to the system crop under the crop
			// request code.
			mFile = (File) obj;
			try {
				if (mFile != null)
					startGetPic(mFile, false, Constants.ACT_REQ_PHOTO_CROP, PictureGetMode.PICTURE_SYS_CROP);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Constants.ACT_REQ_PHOTO_CROP: // 剪切完毕
			if (obj instanceof Uri) {
				filePath = getUriToFilePath((Uri) obj);
			} else if (obj instanceof File) {
				filePath = ((File) obj).getPath();
			} else if (obj instanceof Bitmap) {
				Bitmap bitmap = null;
				try {
					bitmap = (Bitmap) obj;
					// fileName is only logged; the file written is the one Tool.getPhotoFile
					// returns.
					String fileName = String.valueOf(Tool.nowTime()) + ".jpg";
					File tempFile = Tool.getPhotoFile(this);
					DebugLog.logd("file_name=" + fileName);
					FileOutputStream outputStream = new FileOutputStream(
							tempFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							outputStream);
					outputStream.close();
					filePath = tempFile.getAbsolutePath();
				} catch (Exception e) {
					// On a write error filePath stays null, which leads to the not-found toast
					// below.
					DebugLog.logi(e.toString());
				} finally {
					// The bitmap is recycled whether or not the write worked, so it must not be
					// used after this block.
					if (bitmap != null)
						bitmap.recycle();
				}
			}
			if (!TextUtils.isEmpty(filePath)) {
				mFile = new File(filePath);
				uploadGroupLogo();
			} else {
				Tool.showImageToast(this,
						getResources().getString(R.string.photoPickerNotFound),
						R.drawable.ico_prompt_pop_lose);
			}
			break;
		default:
			break;
		}
	}
	
	private void showLogo () {
		// With no uploaded logo the image views are hidden and the clickable hint is shown, so
		// tapping it opens the picker.
		if (TextUtils.isEmpty(mLogoUrl)) {
			mBackground.setVisibility(View.INVISIBLE);
			mMask.setVisibility(View.INVISIBLE);
			mHint.setVisibility(View.VISIBLE);
		} else {
			mBackground.setVisibility(View.VISIBLE);
			mMask.setVisibility(View.VISIBLE);
			mHint.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(mLogoUrl, mBackground, ImageLoadConfigFactory.GroupBackgroundUpload);
		}
	}
	
	private void uploadGroupLogo (){
		// The progress shown here is hidden by both the success and the error callback.
		showProgress(null, null);
		MobileApi.getInstance().uploadGroupLogo(mFile, mGroupId, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgress();	
				// With at least one rider group, the first key's value becomes the logo of the
				// first group in Me, is saved locally and shown, and the loop stops; with no rider
				// groups every key is passed over and nothing is stored or shown.
				Iterator iterator = response.keys();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					String value = response.optString(key);
					if (Me.getInstance().userInfo.riderGroups.size() > 0) {
						Me.getInstance().userInfo.riderGroups.getFirst().logo = value;
						Me.getInstance().saveToLocal();
						mLogoUrl = value;
						showLogo();				
						break;
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
				// mLogoUrl is left unchanged, so the previous state stays on screen and the user
				// can pick again.
				Tool.showImageToast(CreateGroupLogoActivity.this, getString(R.string.upload_pic_failure), R.drawable.ico_prompt_pop_mark);
				
			}
		});
	}

	/*
	 * 弹出选择图片来源的对话框
	 */
	private void showPickPhotoDialog() {
		// Item order matters: index 0 opens the gallery and index 1 the camera in the switch
		// below.
		String[] items = new String[] { getString(R.string.localphoto),
				getString(R.string.takepic) };
		TSAlertDialog.Builder builder = new TSAlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_photo));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					startGetPic(null, false, Constants.ACT_REQ_PHOTO_PICKED_WITH_URI, PictureGetMode.PICTURE_GALLERY);
					break;
				case 1:
					// The camera path needs mounted external storage; without it a toast is shown
					// and nothing starts.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Tool.showImageToast(CreateGroupLogoActivity.this,
								getString(R.string.nosdcard),
								R.drawable.ico_prompt_pop_mark);
						return;
					}
					// The framework's getPhotoFile gives the file the camera writes to; a null
					// file means the camera is not started.
					mFile = getPhotoFile(CreateGroupLogoActivity.this);
					if (mFile != null) {
						startGetPic(mFile, Constants.ACT_REQ_PHOTO_TAKE_PHOTO, PictureGetMode.PICTURE_CAMERA);
					}
					break;
				}
			}
		});
		builder.show();
	}

	@Override
	public void onClick(View v) {
		// Taps that Tool.isFastDoubleClick reports as too soon are dropped.
		if (Tool.isFastDoubleClick())
			return;
		if (v == mAdd || v == mHint) {
			showPickPhotoDialog();
		} else if (v == mBack) {
			finish();
		} else if (v == mNext) {
			finish();
		}
	}
}
