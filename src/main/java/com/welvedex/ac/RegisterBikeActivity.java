/*
 * Runs the optional bike-photo registration step: it picks or captures a photo, crops it, previews
 * it in mBike and uploads it, then opens RegisterGenderActivity. The avatar chooser opens from
 * onClick, and onGetPictureEnd moves each picture through pick or capture, then crop, then
 * preview, updating the shared mFile at each stage. Next uploads mFile through
 * MobileApi.updateUserBike only if the file exists on disk, and otherwise goes straight to the
 * gender step. The server reply is a map of bike ids to image URLs, which is copied into the
 * cached user and saved before navigation.
 */
package com.welvedex.ac;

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
import me.valvanix.framework.TSProgressDialog;
import me.valvanix.framework.util.DebugLog;
import me.valvanix.framework.util.Tool;

import org.json.JSONObject;

public class RegisterBikeActivity extends PictureActivity implements
		View.OnClickListener {
	private Button mNext;
	private Button mSkip;
	private Button mBack;
	private ImageView mBike;
	/**
	 * The bike image to upload. It is assigned when a capture starts, after a pick and after the
	 * crop, and it is null until then.
	 */
	private File mFile;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_bike);

		mBike = (ImageView) findViewById(R.id.iv_bike);
		mBike.setOnClickListener(this);

		mNext = (Button) findViewById(R.id.btn_next);
		mNext.setOnClickListener(this);

		mSkip = (Button) findViewById(R.id.btn_register_skip);
		mSkip.setOnClickListener(this);
		
		mBack = (Button) findViewById(R.id.registerreturnButton);
		mBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Drops taps that come too close to the previous one, which prevents a double dialog or a
		// duplicate upload.
		if (Tool.isFastDoubleClick()) {
			return;
		}
		if (v == mBike) {
			showPickPhotoDialog();
		} else if (v == mNext) {
			// A missing or never-written file is treated as no photo, so nothing is uploaded and
			// the flow moves on.
			if (mFile != null && mFile.exists()) {
				uploadBike();
			} else {
				startRegisterGenderActivity();
			}
		} else if (v == mSkip) {
			// OK sits on the negative button and opens StopwatchActivity. The cancel-labelled
			// positive button has no listener and only dismisses the dialog.
			TSAlertDialog dialog = new TSAlertDialog.Builder(this)
					.setMessage(R.string.skip_complete_user_info)
					.setNegativeButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StopwatchActivity.start(RegisterBikeActivity.this);
								}
							}).setPositiveButton(R.string.cancel, null)
					.create();
			dialog.show();
		} else if (v == mBack){
			finish();
		}

	}

	/*
	 * pick photo dialog
	 */
	private void showPickPhotoDialog() {
		String[] items = { getString(R.string.localphoto),
				getString(R.string.takepic) };
		TSAlertDialog.Builder builder = new TSAlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_photo));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is the local photo entry and index 1 is the take-picture entry, matching
				// the order of items.
				switch (which) {
				case 0:// local pick
					startGetPic(null, false, Constants.ACT_REQ_PHOTO_PICKED_WITH_URI, PictureGetMode.PICTURE_GALLERY);
					break;
				case 1:// get photo
					// Without mounted external storage the camera path shows a toast and returns
					// before any file is allocated.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Tool.showImageToast(RegisterBikeActivity.this,
								getString(R.string.nosdcard),
								R.drawable.ico_prompt_pop_mark);
						return;
					}
					// The target file is stored before the camera launches, so it is already known
					// when the capture result arrives.
					mFile = getPhotoFile(RegisterBikeActivity.this);
					if (mFile != null) {
						startGetPic(mFile, Constants.ACT_REQ_PHOTO_TAKE_PHOTO, PictureGetMode.PICTURE_CAMERA);
					}

					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}

	@Override
	public void onGetPictureEnd(int requestCode, Object resultData) {
		// A null result ends processing and keeps whatever mFile already held.
		if (resultData == null) {
			return;
		}
		switch (requestCode) {
		case Constants.ACT_REQ_PHOTO_PICKED_WITH_URI:// 选择/拍照的照片
			String path = null;
			// Both Uri and File results become a path. Any other type leaves it null and shows the
			// not-found toast.
			if (resultData instanceof Uri) {// 本地照片
				path = getUriToFilePath((Uri) resultData);
			} else if (resultData instanceof File) {// 拍的照片
				path = ((File) resultData).getPath();
			}
			if (TextUtils.isEmpty(path)) {
				Tool.showImageToast(
						this,
						getResources().getString(R.string.photoPickerNotFound),
						R.drawable.ico_prompt_pop_lose);
				return;
			}
			mFile = new File(path);
			startGetPic(mFile, false, Constants.ACT_REQ_PHOTO_CROP, PictureGetMode.PICTURE_SYS_CROP);
			break;
		case Constants.ACT_REQ_PHOTO_TAKE_PHOTO:
			// The captured file replaces mFile and is sent to the system crop like a gallery pick.
			mFile = (File) resultData;
			try {
				if (mFile != null) {
					startGetPic(mFile, false, Constants.ACT_REQ_PHOTO_CROP, PictureGetMode.PICTURE_SYS_CROP);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case Constants.ACT_REQ_PHOTO_CROP:// 剪切图片
			String croppedPath = null;
			if (resultData instanceof Uri) {// 本地照片
				croppedPath = getUriToFilePath((Uri) resultData);
			} else if (resultData instanceof File) {// 拍的照片
				croppedPath = ((File) resultData).getPath();
			} else if (resultData instanceof Bitmap) {// 来自裁剪的照片
				Bitmap bitmap = null;
				try {
					bitmap = (Bitmap) resultData;
					String file_name = Tool.nowTime() + ".jpg";
					File file = Tool.getPhotoFile(this);
					DebugLog.logd("file_name=" + file_name);
					FileOutputStream outStream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);// 压缩之后放入文件
					outStream.close();

					croppedPath = file.getAbsolutePath();
				} catch (Exception e) {
					DebugLog.logi(e.toString());
				} finally {
					// Recycled in every case, since the bitmap is no longer needed once it has
					// been written or the write has failed.
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
			if (TextUtils.isEmpty(croppedPath)) {
				Tool.showImageToast(
						this,
						getResources().getString(R.string.photoPickerNotFound),
						R.drawable.ico_prompt_pop_lose);
				return;
			}
			// mFile now holds the cropped image that Next will upload, and the same path feeds the
			// preview.
			mFile = new File(croppedPath);
			ImageLoader.getInstance()
					.displayImage(
							Tool.getImageLoaderURI(mFile.getAbsolutePath()), mBike);

			break;
		default:
			break;
		}
	}

	private void uploadBike() {
		// The dialog is dismissed in both the success and the error callback.
		final TSProgressDialog dialog = TSProgressDialog.show(this, null, null);
		MobileApi.getInstance().updateUserBike(mFile,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						// Each key of the response is treated as a bike id whose value is its
						// image URL, and each pair is added to the cached user. For example, keys
						// "12" and "15" add two bikes, while an empty object adds none but still
						// moves on.
						Iterator<?> it = response.keys();
						while (it.hasNext()) {
							String id = it.next().toString();
							String url = response.optString(id);
							Me.getInstance().userInfo.addBike(id, url);
						}
						// Saved once, after every bike has been added.
						Me.getInstance().saveToLocal();
						startRegisterGenderActivity();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						// On error the user stays here with mFile kept, ready to retry with Next.
						Tool.showImageToast(RegisterBikeActivity.this,
								getString(R.string.networkUnavailable),
								R.drawable.ico_prompt_pop_lose);
					}
				});
	}

	private void startRegisterGenderActivity() {
		Intent intent = new Intent(this, RegisterGenderActivity.class);
		startActivity(intent);
	}
}
