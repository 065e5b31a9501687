/*
 * Image view that scales its drawable uniformly so it covers the whole frame, anchored at the
 * top-left corner. The constructors switch to matrix scaling, and setFrame recomputes the matrix
 * on each layout.
 */
package com.brivorio.misc;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BannerView extends ImageView {

	public BannerView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}
	
	public BannerView(Context context, AttributeSet attribs) {
		super(context, attribs);
		setScaleType(ScaleType.MATRIX);
	}
	
	public BannerView(Context context, AttributeSet attribs, int defStyle) {
		super(context, attribs, defStyle);
		setScaleType(ScaleType.MATRIX);
	}
	
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
	    float frameWidth = r - l;
	    float frameHeight = b - t;
	    float scaleFactor;
	    
	    if (getDrawable() != null) {
	      Matrix imageMatrix = getImageMatrix();
	      float scaleFactorWidth = frameWidth / getDrawable().getIntrinsicWidth();
	      float scaleFactorHeight = frameHeight / getDrawable().getIntrinsicHeight();

	      // The larger ratio wins so both sides reach the frame, and the overflow is cropped on
	      // the right or bottom. A 1080x300 frame with a 540x200 drawable gives ratios 2 and 1.5,
	      // so the image is drawn at 1080x400.
	      if (scaleFactorHeight > scaleFactorWidth)
	      {
	    	  scaleFactor = scaleFactorHeight;
	      }
	      else
	      {
	    	  scaleFactor = scaleFactorWidth;
	      }
	      
	      imageMatrix.setScale(scaleFactor, scaleFactor, 0, 0);
	      setImageMatrix(imageMatrix);
	    }

	    return super.setFrame(l, t, r, b);
	}

}
