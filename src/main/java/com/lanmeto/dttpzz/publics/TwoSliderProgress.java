/*
 * A custom view that draws a horizontal track with two circular handles the user can drag
 * independently, and maps each handle's x position to an integer from 0 to max. onMeasure sets the
 * geometry, with the track ends inset by half the view height so the circles fit, and then
 * repositions the handles from their stored progress. onTouchEvent picks the grabbed handle on
 * DOWN, moves it on MOVE and releases it on UP. onDraw paints the result. Position and progress
 * are linked by two mutually inverse linear formulas. Neither handle is kept on one side of the
 * other, so slider 1 may pass slider 2.
 */
package com.lanmeto.dttpzz.publics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双游标进度条（SeekBar）
 */
public class TwoSliderProgress extends View {

    private Paint mPaint;
    private Context context;
    private int viewWidth;//组件宽度
    private int viewHeight;//组件高度
    private int lineStartx;
    private int lineEndx;
    private int liney;
    private int linelength;

    private int slider1x;
    private int slider1y;
    private int slider2x;
    private int slider2y;

    /**
     * While max is 0, handle positions do not update progress and progress does not move the
     * handles, so call setMax before setting progress.
     */
    private int max=0;//游标最大数值
    private int slider1progress=0;//游标一数值
    private int slider2progress=0;//游标二数值

    /**
     * At most one flag is true at a time, because DOWN tests slider 2 only when slider 1 was not
     * hit.
     */
    private boolean isSlider1Down=false;//是否在游标1按下
    private boolean isSlider2Down=false;//是否在游标2按下

    private OnTwoSliderProgressListener mTwoSliderProgressListener=null;

    public TwoSliderProgress(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public TwoSliderProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public TwoSliderProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }

    private void init(){
        mPaint=new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int realWidth = 0;//父组件给定的合适尺寸
        int disPlayWidth = context.getResources().getDisplayMetrics().widthPixels;//手机屏幕宽度
        int realHeight = 0;
        int disPlayHeight = context.getResources().getDisplayMetrics().heightPixels;//手机屏幕高度

        realWidth = disPlayWidth;
        // The width comes from the parent's spec for EXACTLY or AT_MOST, and from the screen width
        // only when the spec is UNSPECIFIED.
        realWidth = getSize(realWidth, widthMeasureSpec);
        // 高度固定为屏幕高度的1/20
        realHeight = disPlayHeight / 20;
        getSize(realHeight, heightMeasureSpec);

        // The height result of getSize is not kept, so viewHeight is always the screen height
        // divided by 20. For example, 2400 / 20 = 120 px.
        viewWidth = realWidth;
        viewHeight=realHeight;

        super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));

        // With a width of 1080 and a height of 120: lineStartx = 60, lineEndx = 1020, linelength =
        // 960 and liney = 60. A handle of radius 60 then exactly touches each edge at the track
        // ends.
        lineStartx=viewHeight/2;
        lineEndx=viewWidth-viewHeight/2;
        liney=viewHeight/2;
        linelength=lineEndx-lineStartx;

        // Until a max is set, slider 1 sits at the start and slider 2 in the middle; after that,
        // every measure pass puts the sliders back where their stored progress is.
        slider1x=lineStartx;
        slider1y=liney;
        slider2x=(lineStartx+lineEndx)/2;//中间
        slider2y=liney;
        setSlider1Progress(slider1progress);
        setSlider2Progress(slider2progress);

        invalidate();
    }

    /**
     * EXACTLY and AT_MOST both return the parent's size; only UNSPECIFIED falls back to realSize.
     */
    private int getSize(int realSize, int measureSpec) {
        int size;
        int mode = MeasureSpec.getMode(measureSpec);
        int preSize = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.EXACTLY:
                size = preSize;
                break;
            case MeasureSpec.AT_MOST:
                size = preSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                size = realSize;
                break;
        }
        return size;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x=(int)event.getX();
        int y=(int)event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The hit area is viewHeight wide, centred on the handle, and covers the full
                // height. With slider1x = 60 and a height of 120, x must fall between 0 and 120.
                if(x>=slider1x-viewHeight/2&&x<=slider1x+viewHeight/2&&y>=0&&y<=viewHeight){
                    isSlider1Down=true;
                }
                // When the handles overlap, a touch grabs slider 1.
                if(!isSlider1Down&&x>=slider2x-viewHeight/2&&x<=slider2x+viewHeight/2&&y>=0&&y<=viewHeight){
                    isSlider2Down=true;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                progressChange(x,y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isSlider1Down=false;
                isSlider2Down=false;
                invalidate();
                break;
        }
        // Returning true consumes ACTION_DOWN, which is what keeps MOVE and UP events coming to
        // this view.
        return true;
    }

    private void progressChange(int xx,int yy) {
        if (isSlider1Down){
            // These checks clamp x to the range lineStartx to lineEndx, so the handle never leaves
            // the track.
            if (xx >= lineStartx && xx <= lineEndx) {
                slider1x = xx;
            }else if (xx < lineStartx) {
                slider1x = lineStartx;
            }

            if (xx > lineEndx) {
                slider1x = lineEndx;
            }
            if(max!=0){
                // Progress is (x - lineStartx) / linelength * max, truncated. For example, x = 540
                // gives 480 / 960 * 100 = 50. The listener is called on every move, even when the
                // value has not changed.
                slider1progress=(int)(((float)(slider1x-lineStartx)/(float)linelength)*max);
                if(mTwoSliderProgressListener !=null){
                    mTwoSliderProgressListener.onSlider1Changed(slider1progress);
                }
            }
        }

        if(isSlider2Down){
            if (xx >= lineStartx && xx <= lineEndx) {
                slider2x = xx;
            }else if (xx < lineStartx) {
                slider2x = lineStartx;
            }

            if (xx > lineEndx) {
                slider2x = lineEndx;
            }
            if(max!=0){
                slider2progress=(int)(((float)(slider2x-lineStartx)/(float)linelength)*max);
                if(mTwoSliderProgressListener !=null){
                    mTwoSliderProgressListener.onSlider2Changed(slider2progress);
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAntiAlias(true);
        // The track is a grey bar 2 px tall, centred on liney.
        mPaint.setARGB(255,100,100,100);
        canvas.drawRect(new Rect(lineStartx,liney-1,lineEndx,liney+1),mPaint);
        if(isSlider1Down){
            // A pressed handle's outer circle is drawn with alpha 100, more transparent than the
            // resting alpha of 150.
            mPaint.setARGB(100,49,194,124);
        }else{
            mPaint.setARGB(150,49,194,124);
        }

        canvas.drawCircle(slider1x,slider1y,viewHeight/2,mPaint);

        if(isSlider2Down){
            mPaint.setARGB(100,49,194,124);
        }else{
            mPaint.setARGB(150,49,194,124);
        }
        canvas.drawCircle(slider2x,slider2y,viewHeight/2,mPaint);

        mPaint.setARGB(255,49,194,124);
        // The solid inner dot uses integer division: 120 / 2 / 3 = 20 px radius.
        canvas.drawCircle(slider1x,slider1y,viewHeight/2/3,mPaint);
        canvas.drawCircle(slider2x,slider2y,viewHeight/2/3,mPaint);
    }

    /**
     * 设置游标最大数值
     * @param max 游标最大数值
     */
    public void setMax(int max) {
        // This does not move the handles. They are repositioned on the next measure pass or on the
        // next progress setter call.
        this.max = max;
    }

    /**
     * 设置游标1当前位置
     * @param slider1progress 游标1当前位置
     */
    public void setSlider1Progress(int slider1progress) {
        this.slider1progress = slider1progress;
        if(max!=0){
            // x is progress / max * linelength + lineStartx. For example, 25 / 100 * 960 + 60 =
            // 300. The value is not clamped, so progress outside 0 to max places the handle off
            // the track. Before the first measure the geometry is all 0, but onMeasure reapplies
            // the stored progress. No redraw is requested here.
            slider1x=(int)(((float)(slider1progress)/(float)max)*linelength+lineStartx);
        }
    }

    /**
     * 设置游标2当前位置
     * @param slider2progress 游标2当前位置
     */
    public void setSlider2Progress(int slider2progress) {
        this.slider2progress = slider2progress;
        if(max!=0){
            // This uses the same mapping as slider 1, with the same behaviour before measuring and
            // for out-of-range values.
            slider2x=(int)(((float)(slider2progress)/(float)max)*linelength+lineStartx);
        }
    }

    /**
     * 获取游标1当前数值
     * @return
     */
    public int getSlider1Progress() {
        return slider1progress;
    }

    /**
     * 获取游标2当前数值
     * @return
     */
    public int getSlider2Progress() {
        return slider2progress;
    }

    /**
     * 获取游标最大数值
     * @return
     */
    public int getMax(){
        return max;
    }

    public interface OnTwoSliderProgressListener{
        //当游标1的数值变化
        public void onSlider1Changed(int progress);

        //当游标2的数值变化
        public void onSlider2Changed(int progress);
    }

    /**
     * 设置SeekBar事件监听
     * @param l
     */
    public void setOnTwoSliderProgressListener(OnTwoSliderProgressListener l){
        this.mTwoSliderProgressListener =l;
    }
}
