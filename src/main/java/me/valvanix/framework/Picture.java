/*
 * An activity that gets one image from the camera, the gallery picker or the system cropper and
 * hands it back to its caller as a File, Uri or Bitmap. onCreate reads the options array and an
 * optional source File or Uri from the launching intent, then starts the matching external
 * activity, but only on first creation. onActivityResult turns the external result into mData,
 * packs it into the result intent by its runtime type and finishes. mData is the state shared by
 * all three steps; mWidth and mHeight carry the camera crop bounds from the start to the result.
 * optimizePhotoAndMoveToPictureDir is a static helper that scales a photo file down into the photo
 * directory.
 */
package me.valvanix.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import me.valvanix.framework.util.DebugLog;
import me.valvanix.framework.util.Tool;

public class Picture extends Activity{

    /**
     * CAMERA, GALLERY and SYS_CROP are both the mode values read from options[1] and the request
     * codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int CAMERA      = PictureGetMode.PICTURE_CAMERA;

    private static final int GALLERY     = PictureGetMode.PICTURE_GALLERY;

    private static final int SYS_CROP    = PictureGetMode.PICTURE_SYS_CROP;

    /**
     * Adding 3 gives request codes of 1003 and 1004, which differ from every mode value (1000,
     * 1001, 1002, 1005). The result switch cannot hold duplicate case labels, so these must stay
     * distinct.
     */
    private static final int CAMERA_CROP = PictureGetMode.PICTURE_CAMERA + 3;

    private static final int GALLERY_CROP= PictureGetMode.PICTURE_GALLERY + 3;

    private static final int API         = PictureGetMode.PICTURE_API;

    // mData 可能是 File Uri Bitmap
    private Object           mData;

    /**
     * Maximum width for a camera crop, taken from options[3] and used only when the CAMERA_CROP
     * result arrives; it is saved in onSaveInstanceState so it survives recreation while the
     * camera is open.
     */
    private int              mWidth      = 0;

    /**
     * Maximum height for a camera crop, taken from options[4]; it is handled the same way as
     * mWidth.
     */
    private int              mHeight     = 0;

    /**
     * Bundle keys under which onSaveInstanceState stores the crop bounds and a Uri-valued mData.
     */
    private static final String SAVE_WIDTH = "save_width";
    private static final String SAVE_HEIGHT = "save_height";
    private static final String SAVE_DATA = "save_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] options = getIntent().getIntArrayExtra(PictureInterface.DATA_OPTIONS);
        String type = getIntent().getStringExtra(PictureInterface.DATA_OUT_TYPE);
        Uri uri = getIntent().getParcelableExtra(PictureInterface.DATA_OUT);
        // onCreate builds mData from the launching intent; after recreation the saved Uri, which
        // names the crop output once the cropper is started, replaces it. A type ending in
        // DATA_OUT_FILE gives a File from the Uri's path, any other non-null type keeps the Uri,
        // and no type leaves it null.
        if (type != null) {
            if (type.endsWith(PictureInterface.DATA_OUT_FILE)) {
                mData = new File(uri.getPath());
            } else {
                mData = uri;
            }
        } else {
            mData = null;
        }
        
        // The external activity is launched only on first creation; after recreation its result
        // still arrives in onActivityResult, so launching again would open a second picker.
        if(savedInstanceState==null){
            startGetPic(options);
        }else{
            mWidth = savedInstanceState.getInt(SAVE_WIDTH);
            mHeight = savedInstanceState.getInt(SAVE_HEIGHT);
            if (savedInstanceState.containsKey(SAVE_DATA)) {
                mData = savedInstanceState.getParcelable(SAVE_DATA);
            }
        }
        
        DebugLog.logd("Picture", "onCreate......");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a Uri is saved because it is Parcelable; a File is rebuilt from the launching
        // intent in onCreate, and a Bitmap is not kept.
        outState.putInt(SAVE_WIDTH, mWidth);
        outState.putInt(SAVE_HEIGHT, mHeight);
        if (mData instanceof Uri) {
            outState.putParcelable(SAVE_DATA, (Uri) mData);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        DebugLog.logd("Picture", "onDestroy.....");
        super.onDestroy();
    }

    /**
     * @param options [请求码, get_mode, crop_mode, ...]
     */
    private void startGetPic(int... options) {

        // Layout of options: [0] is the caller's request code, unused here; [1] is a PictureGetMode;
        // [2] is a PictureCorpMode, default ORIGINAL.
        // [3..6] are aspectX, aspectY, outputX and outputY for gallery and system crop, or [3..4]
        // are max width and height for camera crop.
        int optionCount = options.length;

        // With no mode in options[1] the activity finishes without calling setResult, so the
        // caller receives RESULT_CANCELED.
        if (optionCount < 2) {
            DebugLog.logd("startGetPic  options's length error");
            finish();
            return;
        }

        int get_mode = options[1];
        int crop_mode = PictureCorpMode.ORIGINAL;
        if (optionCount > 2) {
            crop_mode = options[2];
        }

        switch (get_mode) {
            case GALLERY:
                int aspectX;
                int aspectY;
                int outputX;
                int outputY;
                // All four values must be present, so options needs length 7 or more. For example,
                // {7, 1001, 2, 3, 4} has length 5 and falls back to a 1:1 aspect and 800x800
                // output.
                if (optionCount > 6) {
                    aspectX = options[3];
                    aspectY = options[4];
                    outputX = options[5];
                    outputY = options[6];
                } else {
                    aspectX = PictureSize.S_ASPECTX;
                    aspectY = PictureSize.S_ASPECTY;
                    outputX = PictureSize.S_OUTPUTX;
                    outputY = PictureSize.S_OUTPUTY;
                }

                // A crop_mode other than ORIGINAL or CORP launches nothing and leaves this
                // activity open.
                switch (crop_mode) {
                    case PictureCorpMode.ORIGINAL:
                        // The picker returns a content Uri in data.getData(), and the GALLERY
                        // result case reads it from there.
                        Intent intent_g = new Intent(Intent.ACTION_PICK, null);
                        intent_g.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent_g, GALLERY);
                        break;
                    case PictureCorpMode.CORP:
                        // With return-data set, the cropped image comes back inline as the "data"
                        // Bitmap extra, and the GALLERY_CROP result case reads it from there.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);

                        intent.setType("image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", aspectX);
                        intent.putExtra("aspectY", aspectY);
                        intent.putExtra("outputX", outputX);
                        intent.putExtra("outputY", outputY);
                        intent.putExtra("scaleUpIfNeeded", true);
                        try {
                            intent.putExtra("return-data", true);
                            // startActivityForResult throws ActivityNotFoundException when no app
                            // handles the intent; the dialog is then shown and this activity stays
                            // open with no result set.
                            startActivityForResult(intent, GALLERY_CROP);
                        } catch (ActivityNotFoundException e) {
                          new TSAlertDialog.Builder(this)
                            .setTitle(getString(R.string.error))
                            .setMessage(R.string.photoPickerNotFound)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                        }
                        break;
                }

                break;
            case CAMERA:

                // Must have mData, and implement by file
                if (mData == null || (!(mData instanceof File))) {
                    DebugLog.logd("startGetPic data type is not File");
                    finish();
                    return;
                }

                Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The full-size photo goes to this file; the result handler checks that the file
                // exists before using it.
                intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile((File) mData));
                switch (crop_mode) {
                    case PictureCorpMode.ORIGINAL:
                        DebugLog.logd("Picture", "start camera CAMERA");
                        startActivityForResult(intent_camera, CAMERA);
                        break;
                    case PictureCorpMode.CORP:
                        // options must have length 5 or more to hold the bounds in [3] and [4].
                        // They are stored in fields because the same values are needed later in
                        // onActivityResult.
                        if (optionCount > 4) {
                            mWidth = options[3];
                            mHeight = options[4];
                            DebugLog.logd("Picture", "start camera CAMERA_CROP");
                            startActivityForResult(intent_camera, CAMERA_CROP);
                        } else {
                            DebugLog.logd("startGetPic CAMERA CORP  options's length error");
                            finish();
                        }
                        break;
                }

                break;
            case SYS_CROP:
                // The crop source may be a File or a Uri; a File is converted with Uri.fromFile
                // when the intent data is set.
                if (mData == null || (!(mData instanceof Uri) && !(mData instanceof File))) {
                    DebugLog.logd("startGetPic data type is not Uri or File");
                    finish();
                    return;
                }

                int aspectX_s;
                int aspectY_s;
                int outputX_s;
                int outputY_s;
                if (optionCount > 6) {
                    aspectX_s = options[3];
                    aspectY_s = options[4];
                    outputX_s = options[5];
                    outputY_s = options[6];
                } else {
                    aspectX_s = PictureSize.S_ASPECTX;
                    aspectY_s = PictureSize.S_ASPECTY;
                    outputX_s = PictureSize.S_OUTPUTX;
                    outputY_s = PictureSize.S_OUTPUTY;
                }
                // This action asks the system cropper to crop the image given as the intent data;
                // the aspect, output and scale extras control the crop.
                Intent intent_s = new Intent("com.android.camera.action.CROP");
                intent_s.setDataAndType(mData instanceof File ? Uri.fromFile((File) mData) : (Uri) mData, "image/*");
                intent_s.putExtra("crop", "true");
                // aspectX aspectY 是宽高的比例
                intent_s.putExtra("aspectX", aspectX_s);
                intent_s.putExtra("aspectY", aspectY_s);
                // outputX,outputY是剪裁图片的宽高
                intent_s.putExtra("outputX", outputX_s);
                intent_s.putExtra("outputY", outputY_s);
                intent_s.putExtra("scaleUpIfNeeded", true);
                intent_s.putExtra("scale", true);
                intent_s.putExtra("noFaceDetection", "true");
                intent_s.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                try {
                    if(mData==null){
                        intent_s.putExtra("return-data", true);
                    }else{
                        intent_s.putExtra("return-data", false);
                        // mData now holds the Uri of a new photo file that the cropper writes to.
                        // This is what onSaveInstanceState keeps, and what the SYS_CROP result
                        // returns when no inline bitmap comes back.
                        mData = Uri.fromFile(Tool.getPhotoFile(Picture.this));
                        intent_s.putExtra(MediaStore.EXTRA_OUTPUT, (Uri)mData);
                    }
                    startActivityForResult(intent_s, SYS_CROP);
                } catch (ActivityNotFoundException e) {
                  new TSAlertDialog.Builder(this)
                    .setTitle(getString(R.string.error))
                    .setMessage(R.string.photoPickerNotFound)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
                }

                break;
            case API:

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK builds a result intent. Any other code clears mData and finishes without
        // setResult, which the caller sees as RESULT_CANCELED.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case GALLERY_CROP:
                        // If data or its extras are null, mData keeps whatever onCreate gave it,
                        // and the result below is built from that.
                        if (data != null) {
                            Bitmap photo = null;
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                photo = extras.getParcelable("data");
                                if (photo != null) {
                                    mData = photo;
                                } else {
                                    DebugLog.loge("Picture", "data null");
                                    finish();
                                    return;
                                }
                            }
                        }
                        
                        break;
                    // An inline bitmap takes precedence. Otherwise mData still holds the output
                    // Uri set in startGetPic, or that Uri restored in onCreate after recreation.
                    case SYS_CROP:
                        if (data != null) {
                            Bitmap photo = null;
                            Bundle extras_s = data.getExtras();
                            if (extras_s != null) {
                                photo = extras_s.getParcelable("data");
                                if (photo != null) {
                                    mData = photo;
                                } else if (mData != null) {
                                    // mData is not null
                                } else {
                                    DebugLog.loge("Picture", "data null");
                                    finish();
                                    return;
                                }
                            }
                        }
                        break;
                    case GALLERY:
                        if (data != null) {
                            Uri pictureUri = data.getData();
                            if (pictureUri != null) {
                                // The picked content Uri replaces any source given by the caller.
                                mData = pictureUri;
                            } else {
                                DebugLog.loge("Picture", "data null");
                                finish();
                                return;
                            }
                        }
                        break;
                    case CAMERA_CROP:
                        // The cast relies on startGetPic having required a File. After recreation
                        // the File is rebuilt from the intent, because only a Uri is saved. The
                        // scaled copy may be null if the photo directory or the decode is
                        // unavailable.
                        if (mData != null && ((File) mData).exists()) {
                            
                            mData = Picture.optimizePhotoAndMoveToPictureDir(this, (File) mData, mWidth, mHeight);
                        } else {
                            // When no file was written, the fallback is the small "data" Bitmap
                            // extra from the camera, saved at JPEG quality 100 into a new photo
                            // file.
                            DebugLog.loge("Exit PHOTO_TAKE_PHOTO with cancel mFile=" + mData);
                            
                            if(data==null){
                                DebugLog.loge("Picture", "data null");
                                finish();
                                return;
                            }
                            
                            Bitmap bitmap = null;
                            try {
                                Bundle bundle = data.getExtras();
                                bitmap = (Bitmap)bundle.get("data");
                                String fileName = Tool.nowTime() + ".jpg";
                                
                                // mData switches to the new file before the write; a failure
                                // clears it below.
                                mData = Tool.getPhotoFile(this);
                                DebugLog.logd("file_name=" + fileName);
                                FileOutputStream fos = new FileOutputStream((File) mData);

                                // A missing bundle or bitmap throws here and is handled by the
                                // catch below, the same way as a failed write.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                            } catch (Exception e) {
                                DebugLog.logi(e.toString());
                                
                                // No file is returned for a photo that was not saved; the result is
                                // still built from mData.
                                mData = null;
                            } finally {
                                if (bitmap != null) {
                                    // The bitmap has already been written out or has failed, so
                                    // its pixels are freed in every case.
                                    bitmap.recycle();
                                }
                            }
                        }
                        break;
                      // This case works like CAMERA_CROP but uses a fixed 1024x1024 bound instead
                      // of the stored mWidth and mHeight.
                      case CAMERA: {
                          if (mData != null && ((File) mData).exists()) {

                              mData = Picture.optimizePhotoAndMoveToPictureDir(this, (File) mData, 1024, 1024);
                          } else {
                            DebugLog.loge("Exit PHOTO_TAKE_PHOTO with cancel mFile=" + mData);
                            
                            if(data==null){
                                DebugLog.loge("Picture", "data null");
                                finish();
                                return;
                            }
                            
                            Bitmap bitmap = null;
                            try {
                                Bundle bundle = data.getExtras();
                                bitmap = (Bitmap)bundle.get("data");
                                String fileName = Tool.nowTime() + ".jpg";
                                
                                mData = Tool.getPhotoFile(this);

                                DebugLog.logd("file_name=" + fileName);
                                FileOutputStream fos = new FileOutputStream((File) mData);

                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                            } catch (Exception e) {
                                DebugLog.logi(e.toString());
                                mData = null;
                            } finally {
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                            }
                          }
                          }

                        break;
                }

                // 根据 mData 类型 整理数据

                Intent i = new Intent();
                // A null mData, for example after a failed save, adds no extras, yet RESULT_OK is
                // still sent; PictureActivity then reads a null type and a null DATA_OUT and
                // reports null.
                if (mData instanceof File) {
                    // A File is sent as a file Uri with the DATA_OUT_FILE type, and
                    // PictureActivity turns the Uri's path back into a File.
                    Uri uri = Uri.fromFile((File) mData);
                    i.putExtra(PictureInterface.DATA_OUT_TYPE, PictureInterface.DATA_OUT_FILE);
                    i.putExtra(PictureInterface.DATA_OUT, uri);
                } else if (mData instanceof Uri) {
                    Uri uri = ((Uri) mData);
                    i.putExtra(PictureInterface.DATA_OUT_TYPE, PictureInterface.DATA_OUT_URI);
                    i.putExtra(PictureInterface.DATA_OUT, uri);
                } else if (mData instanceof Bitmap) {
                    i.putExtra(PictureInterface.DATA_OUT_TYPE, PictureInterface.DATA_OUT_BITMAP);
                    i.putExtra(PictureInterface.DATA_OUT, (Bitmap) mData);
                }

                setResult(RESULT_OK, i);
                break;
            default:
                mData = null;
                break;
        }

        DebugLog.logd("Picture", "Picture return.... ");
        super.onActivityResult(requestCode, resultCode, data);
        // The activity finishes after every result, so each instance serves a single request.
        Picture.this.finish();
    }

    /**
     * 压缩图片并保存到图片目录
     * 
     * @param inputFile 临时文件
     * @param max_height 允许的最大高度
     * @param max_width 允许的最大宽度
     * @return 生成的文件，图片目录或图片无法获取时返回 null
     */
    public static File optimizePhotoAndMoveToPictureDir(Context context, File inputFile, int max_width, int max_height) {
        DebugLog.logd("prepareMyPhoto()");
        File myFile = null;
        FileOutputStream out = null;
        Bitmap bitmap = null;
        final long startTime = System.currentTimeMillis();
        DebugLog.logd("Cost time", "prepareMyPhoto start");
        try {
            // If there is no photo directory, the method returns null before decoding anything.
            File path = Tool.getPhotoDir(context);
            if (path != null) {
                String filename = Tool.nowTime() + ".jpg";
                myFile = new File(path, filename);
            } else {
                return null;
            }
            // If decoding fails at the requested bounds, it is retried at half size using integer
            // division: 1024x1024 becomes 512x512, and 1025 also halves to 512.
            bitmap = Tool.optimizeBitmapByFile(inputFile, max_width, max_height);
            if (bitmap == null) {// 失败时以一半尺寸再试一次
                bitmap = Tool.optimizeBitmapByFile(inputFile, max_width / 2, max_height / 2);
            }

            // The size of the input file is read before the file is deleted; on a 2G network it
            // chooses the JPEG quality.
            final long length = inputFile.length();
            DebugLog.logd("test", "****####length =" + length);
            if (bitmap != null) {
                out = new FileOutputStream(myFile.getAbsolutePath());
                // 2G网络 自定义图片压缩率
                if (Tool.is2GNetwork()) {
                    int quality = 80;

                    // The thresholds are in bytes. A 600 KB input is 614400 bytes: that is above
                    // 512000 but not above 819200, so the quality is 40.
                    if (length > 1000 * 1024) {
                        quality = 20;
                    } else if (length > 800 * 1024) {
                        quality = 30;
                    } else if (length > 500 * 1024) {
                        quality = 40;
                    } else if (length > 200 * 1024) {
                        quality = 60;
                    } else {
                        quality = 80;
                    }

                    DebugLog.logd("test", "****####quality =" + quality);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);

                } else {
                    // On any other network the photo is written at full quality, 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                out.close();
                // The input is deleted only after the output has been written and closed; if an
                // exception is thrown earlier, the input file stays.
                inputFile.delete();
                bitmap.recycle();

            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // On success the bitmap was already recycled above, so this only frees it on the
            // exception paths.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        DebugLog.logd("Cost time", "prepareMyPhoto costs:" + (System.currentTimeMillis() - startTime));
        DebugLog.logd("myFile=" + myFile.getAbsolutePath());
        return myFile;
    }


}
