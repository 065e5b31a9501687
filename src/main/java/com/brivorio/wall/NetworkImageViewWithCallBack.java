/*
 * Volley network image view that keeps the last bitmap it was given and reports through two
 * callbacks: doneCallback runs whenever a bitmap is set, callback when resource id -1 is
 * requested. Neither is checked for null, so both must be set first.
 */
package com.brivorio.wall;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class NetworkImageViewWithCallBack extends NetworkImageView {

  private Bitmap mBitmap;

  public NetworkImageViewWithCallBack(Context context) {
    this(context, null);
  }

  public NetworkImageViewWithCallBack(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NetworkImageViewWithCallBack(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // With -1 as default image id, Volley's default-image path reaches the -1 branch of
    // setImageResource and runs callback instead of loading a resource.
    setDefaultImageResId(-1);
  }

 

  public Bitmap getBitmap() {
    return mBitmap;
  }

  Runnable callback;
  public void setCallback(Runnable callback) {
  	this.callback = callback;
  }

  private Runnable doneCallback;
  public void setDoneCallback(Runnable callback) {
  	this.doneCallback = callback;
  }

  @Override
  public void setImageBitmap(Bitmap bitmap) {
    super.setImageBitmap(bitmap);
    mBitmap = bitmap;
    doneCallback.run();
  }

  @Override
  public void setImageResource(int resId) {
	  if (resId != -1) {
		  super.setImageResource(resId);
	  } else {
		  callback.run();
	  }
  }
}
