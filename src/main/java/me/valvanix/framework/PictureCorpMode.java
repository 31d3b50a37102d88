/*
 * Crop-mode values for options[2]: keep the picture as it is, or crop it.
 */
package me.valvanix.framework;

public interface PictureCorpMode {

    /**
     * 原始图片
     */
    int ORIGINAL = 1;

    /**
     * 裁切图片
     */
    int CORP = 2;
}
