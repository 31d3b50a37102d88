/*
 * Single-method callback returning an integer result and an untyped object.
 */
package me.valvanix.framework;

public interface OnGetPictureListener
{
    public void onGetPictureEnd(int result, Object obj);
}
