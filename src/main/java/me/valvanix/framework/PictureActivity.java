/*
 * A base activity that starts Picture with request code 2222 and reports its outcome through
 * onGetPictureEnd, passing the caller's own request code from options[0]. Both startGetPic
 * overloads pass a source File or Uri and the options array to Picture; one also passes an
 * auto-rotate flag. onActivityResult reverses Picture's packing: a DATA_OUT_FILE result becomes a
 * File again, and any other result is passed on as the stored Parcelable. getUriToFilePath
 * resolves a file or content Uri to a file path.
 */
package me.valvanix.framework;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

import me.valvanix.framework.util.DebugLog;
import me.valvanix.framework.util.Tool;

public abstract class PictureActivity extends BaseActivity implements OnGetPictureListener{

    /**
     * The caller's request code from options[0]. It is saved across recreation because Picture's
     * result may arrive in a new instance.
     */
    private int              mRequestCode;

    private static final String SAVE_REQUESTCODE = "save_mRequestCode";  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(savedInstanceState!=null){
            mRequestCode = savedInstanceState.getInt(SAVE_REQUESTCODE);
        }
    }
    
    /** 获取图片
     */
    protected void startGetPic(Object data,boolean autoRotate,int... options) {
        DebugLog.logd("Picture", "PictureActivity startGetPic....autoRotate");
        // With fewer than two options nothing is launched, and onGetPictureEnd is never called.
        if (options.length < 2) {
            return;
        }
        // Camera mode is refused before launch, with a toast, when no app handles
        // ACTION_IMAGE_CAPTURE.
        if (options[1] == PictureGetMode.PICTURE_CAMERA
                && !Tool.canActionHandlable(getApplicationContext(),
                        MediaStore.ACTION_IMAGE_CAPTURE)) {

            Toast.makeText(getApplicationContext(), R.string.no_camera,
                    Toast.LENGTH_LONG).show();
            return;
        }
        
        mRequestCode = options[0]; 

        Intent intent = new Intent(this, Picture.class);
        // With null data Picture gets no source. Data that is neither a File nor a Uri stores a
        // null DATA_OUT and no type, which Picture also reads as no source.
        if(data!=null){
            Uri uri = null;
            if (data instanceof File) {
                uri = Uri.fromFile((File)data);
                intent.putExtra(PictureInterface.DATA_OUT_TYPE, PictureInterface.DATA_OUT_FILE);
            } else if (data instanceof Uri) {
                uri = (Uri)data;
                intent.putExtra(PictureInterface.DATA_OUT_TYPE, PictureInterface.DATA_OUT_URI);
            }
            intent.putExtra(PictureInterface.DATA_OUT,uri);
        }
        intent.putExtra(PictureInterface.PARAM_AUTO_ROTATE, autoRotate);
        intent.putExtra(PictureInterface.DATA_OPTIONS,options);
        // The fixed code 2222 is the only request code onActivityResult handles.
        startActivityForResult(intent, 2222);
    }
    /**
     * This overload is the same as the one above, except that it sets no PARAM_AUTO_ROTATE extra.
     */
    protected void startGetPic(Object data,int... options) {
        DebugLog.logd("Picture", "PictureActivity startGetPic....");
        if (options.length < 2) {
            DebugLog.logd("Picture", "startGetPic  options's length error");
            return;
        }
        if (options[1] == PictureGetMode.PICTURE_CAMERA
                && !Tool.canActionHandlable(getApplicationContext(),
                        MediaStore.ACTION_IMAGE_CAPTURE)) {

            Toast.makeText(getApplicationContext(), R.string.no_camera,
                    Toast.LENGTH_LONG).show();
            return;
        }
        
        mRequestCode = options[0]; 

        Intent intent = new Intent(this, Picture.class);
        if(data!=null){
            Uri uri = null;
            if (data instanceof File) {
                uri = Uri.fromFile((File)data);
                intent.putExtra(PictureInterface.DATA_OUT_TYPE, PictureInterface.DATA_OUT_FILE);
            } else if (data instanceof Uri) {
                uri = (Uri)data;
                intent.putExtra(PictureInterface.DATA_OUT_TYPE, PictureInterface.DATA_OUT_URI);
            }
            intent.putExtra(PictureInterface.DATA_OUT,uri);
        }
        intent.putExtra(PictureInterface.DATA_OPTIONS,options);
        startActivityForResult(intent, 2222);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVE_REQUESTCODE, mRequestCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data == null) {
            DebugLog.logd("Picture", "PictureActivity onActivityResult data=null");
        }

        switch (requestCode) {
            // Results for other request codes are passed only to super.
            case 2222:
                switch (resultCode) {
                    case RESULT_OK:
                        if(data==null){
                            onGetPictureEnd(mRequestCode, null);
                            return;
                        }else{
                            String type = data.getStringExtra(PictureInterface.DATA_OUT_TYPE);
                            Object resultData = null;
                            // A file result arrives as a file Uri, and its path gives back the
                            // File. A Uri or Bitmap result is passed on as stored, or as null when
                            // DATA_OUT is absent.
                            if (type != null && type.endsWith(PictureInterface.DATA_OUT_FILE)) {
                                Uri uri = data.getParcelableExtra(PictureInterface.DATA_OUT);
                                resultData = new File(uri.getPath());
                            } else {
                                resultData = data.getParcelableExtra(PictureInterface.DATA_OUT);
                            }
                            onGetPictureEnd(mRequestCode, resultData);
                            break;
                        }
                    // Every result other than RESULT_OK, including Picture finishing early,
                    // reports null to the listener.
                    default:
                        onGetPictureEnd(mRequestCode, null);
                        break;
                }
                break;
        }

        DebugLog.logd("Picture", "PictureActivity return onActivityResult resultCode="+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    protected File getPhotoFile(Context context){
        return Tool.getPhotoFile(context);
    }
    
    /**
     * A null Uri returns null. A Uri with no scheme or the file scheme returns its path. A content
     * Uri returns the DATA column of the first row of the query. Any other scheme returns null.
     */
    public String getUriToFilePath(Uri uri){
        String filePath = null;
        
        if(uri==null){
            return null;
        }
        
        String scheme = uri.getScheme();
        
        if(scheme==null){
            filePath = uri.getPath();
            
        }else if("file".equals(scheme)){  
            filePath = uri.getPath();  
        }else if("content".equals(scheme)){  
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);  
            if(cursor!=null){
                if(cursor.moveToFirst()){
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex returns -1 when the column is absent, and the path then stays
                    // null.
                    if(index > -1){  
                        filePath = cursor.getString(index);  
                    }  
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }else{
            // not support now
        }
        return filePath;
    }
}
