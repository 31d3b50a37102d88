/*
 * Source-mode values for options[1]. Picture also uses the camera, gallery and crop values
 * directly as request codes.
 */
package me.valvanix.framework;

/**
 * 获取图片的方法模式
 */
public interface PictureGetMode {
    
    /** 照相 */
    public static final int PICTURE_CAMERA = 1000;
    
    /** 相册 */
    public static final int PICTURE_GALLERY = 1001;
    
    /** 裁切图片 */
    public static final int PICTURE_SYS_CROP = 1002;
    
    /** 其他api*/
    public static final int PICTURE_API = 1005;
    
    public static final int ERROR = -1;
    
    
    
}
