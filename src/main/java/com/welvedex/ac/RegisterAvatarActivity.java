/*
 * Lets a newly registering user choose an avatar from the gallery or the camera, crop it, preview
 * it and upload it, then moves on to RegisterBikeActivity. A tap on the avatar opens a two-item
 * chooser. The picture framework then calls onGetPictureEnd once per stage: first with a pick or
 * capture code, which starts a system crop, then with the crop code, whose result becomes a file
 * shown in mAvatar. mFile is shared by every stage and by onClick. Next uploads mFile through
 * MobileApi only when the file exists, and otherwise moves on without uploading; Skip asks for
 * confirmation and then opens StopwatchActivity.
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

import me.valvanix.framework.PictureActivity;
import me.valvanix.framework.PictureGetMode;
import me.valvanix.framework.TSAlertDialog;
import me.valvanix.framework.TSProgressDialog;
import me.valvanix.framework.util.DebugLog;
import me.valvanix.framework.util.Tool;

import org.json.JSONArray;

public class RegisterAvatarActivity extends PictureActivity implements
		View.OnClickListener {
	private Button mNext;
	private Button mSkip;
	private Button mBack;
	private ImageView mAvatar;
	/**
	 * The current avatar image. It is set when a camera capture starts, replaced after a pick and
	 * replaced again after the crop. It stays null until the user chooses something.
	 */
	private File mFile;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_avatar);

		mAvatar = (ImageView) findViewById(R.id.iv_avatar);
		mAvatar.setOnClickListener(this);

		mNext = (Button) findViewById(R.id.btn_next);
		mNext.setOnClickListener(this);

		mSkip = (Button) findViewById(R.id.btn_register_skip);
		mSkip.setOnClickListener(this);
		
		mBack = (Button) findViewById(R.id.registerreturnButton);
		mBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ignores a tap that Tool.isFastDoubleClick reports as too soon after the previous one, so
		// one quick double tap cannot open two dialogs or start two uploads.
		if (Tool.isFastDoubleClick()) {
			return;
		}
		if (v == mAvatar) {
			showPickPhotoDialog();
		} else if (v == mNext) {
			// A file that does not exist on disk counts as no choice, so the user moves on to the
			// bike step without an upload.
			if (mFile != null && mFile.exists()) {
				uploadAvatar();
			} else {
				startRegisterBikeActivity();
			}
		} else if (v == mSkip) {
			// The OK label is on the negative button and starts StopwatchActivity. The positive
			// button, labelled cancel, has a null listener, so it only closes the dialog.
			TSAlertDialog dialog = new TSAlertDialog.Builder(this)
					.setMessage(R.string.skip_complete_user_info)
					.setNegativeButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StopwatchActivity.start(RegisterAvatarActivity.this);
								}
							}).setPositiveButton(R.string.cancel, null)
					.create();
			dialog.show();
		} else if (v == mBack){
			// Returns to the previous screen, because the earlier steps start this one without
			// finishing themselves.
			finish();
		}

	}

	private void startRegisterBikeActivity() {
		Intent intent = new Intent(this, RegisterBikeActivity.class);
		startActivity(intent);
	}

	/*
	 * pick photo dialog
	 */
	private void showPickPhotoDialog() {
		String[] items = { getString(R.string.localphoto),
				getString(R.string.takepic) };
		TSAlertDialog.Builder builder = new TSAlertDialog.Builder(this);
		builder.setTitle(getString(R.string.useravator));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items: 0 is the local photo entry and 1 is the
				// take-picture entry.
				switch (which) {
				case 0:// local pick
					startGetPic(null, false, Constants.ACT_REQ_PHOTO_PICKED_WITH_URI, PictureGetMode.PICTURE_GALLERY);
					break;
				case 1:// get photo
					// A camera capture needs mounted external storage. Without it a toast is shown
					// and mFile is left untouched.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Tool.showImageToast(RegisterAvatarActivity.this,
								getString(R.string.nosdcard),
								R.drawable.ico_prompt_pop_mark);
						return;
					}
					// mFile is assigned before the camera starts, so the capture target is already
					// known when the ACT_REQ_PHOTO_TAKE_PHOTO result comes back.
					mFile = getPhotoFile(RegisterAvatarActivity.this);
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
		// A null result, for example from a cancelled pick, stops the flow at any stage and keeps
		// the previous mFile.
		if (resultData == null) {
			return;
		}
		switch (requestCode) {
		case Constants.ACT_REQ_PHOTO_PICKED_WITH_URI:// 选择/拍照的照片
			String path = null;
			// A Uri is resolved to a path and a File is used as is. Any other type leaves path
			// null, which leads to the not-found toast.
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
			// The picked file becomes mFile and goes to the system crop, whose result comes back
			// under ACT_REQ_PHOTO_CROP.
			mFile = new File(path);
			startGetPic(mFile, false, Constants.ACT_REQ_PHOTO_CROP, PictureGetMode.PICTURE_SYS_CROP);
			break;
		case Constants.ACT_REQ_PHOTO_TAKE_PHOTO:
			// A captured photo goes through the same crop as a picked one.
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
					// The bitmap is recycled whether or not the write succeeded; nothing reads it
					// after this point.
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
			// From here mFile points at the cropped image, which is the file Next uploads; the
			// preview is loaded from the same path.
			mFile = new File(croppedPath);
			ImageLoader.getInstance().displayImage(
					Tool.getImageLoaderURI(mFile.getAbsolutePath()),
					mAvatar);

			break;
		default:
			break;
		}
	}

	private void uploadAvatar() {
		// Both callbacks dismiss this dialog, so it stays up only while the request is pending.
		final TSProgressDialog dialog = TSProgressDialog.show(this, null, null);
		MobileApi.getInstance().updateUserAvatar(mFile,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						dialog.dismiss();
						// The first array element is taken as the new avatar URL. optString
						// returns an empty string when that element is missing.
						String url = response.optString(0);
						Me.getInstance().userInfo.avatar = url;
						Me.getInstance().saveToLocal();
						startRegisterBikeActivity();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						// On failure the user stays on this screen with mFile kept, so pressing
						// Next again retries the upload.
						Tool.showImageToast(RegisterAvatarActivity.this,
								getString(R.string.networkUnavailable),
								R.drawable.ico_prompt_pop_lose);
					}
				});
	}
}
