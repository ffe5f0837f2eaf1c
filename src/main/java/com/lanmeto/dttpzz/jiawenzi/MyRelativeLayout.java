/*
 * A RelativeLayout that reports its width and height once, to one registered listener, when the
 * framework first calls onSizeChanged. Later size changes go only to the superclass.
 */
package com.lanmeto.dttpzz.jiawenzi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {

	/**
	 * Set after the first onSizeChanged whether or not a listener was there, so a listener
	 * registered after the first layout is never called.
	 */
	private Boolean isFirstFinishInit=false;
	
	private OnMyRelativeLayoutListener mOnMyRelativeLayoutListener=null;
	public MyRelativeLayout(Context context) {
		super(context);
	}
	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public interface OnMyRelativeLayoutListener{
		public void onViewSize(int w,int h);
	}
	
	public void setOnMyRelativeLayoutListener(OnMyRelativeLayoutListener l){
		mOnMyRelativeLayoutListener=l;
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(!isFirstFinishInit){
		if(mOnMyRelativeLayoutListener!=null){
			mOnMyRelativeLayoutListener.onViewSize(w,h);
		}
		}
		isFirstFinishInit=true;
	}
}
