/*
 * Provides a touch-driven drawing surface. Freehand curves, eraser strokes, straight lines,
 * circles, ovals, and plain and rounded rectangles are drawn by finger, while text, bubble text,
 * pictures and arrows are added as bitmaps that can be dragged, rotated and scaled. Every item
 * lives in one slot of a set of parallel arrays indexed 1..currentIndex, and maxn marks how far
 * redo may go. Finished items are rasterised by draw2 into the transparent huabanBitmap layer; the
 * newest item, while isDraw is false, is painted live by draw over the background and that layer.
 * The first onSizeChanged calls init, which sizes both layers and the paints and then notifies the
 * listener, and the setters that touch those bitmaps need that to have happened first. Undo, redo
 * and clear rebuild the layer by replaying slots through draw1, and getTupianBitmap exports the
 * background area as one image.
 */
package com.lanmeto.dttpzz.huihua;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.model.ArrowManager;
import com.lanmeto.dttpzz.model.TextBubble;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Slot 0 of every array is never drawn, because draw, draw1 and draw2 only act on indexes above 0,
 * so currentIndex 0 means an empty picture.
 */
public class GjjwzView extends View { 

	/**
	 * Called at most once, from the first onSizeChanged, right after init has created the layers;
	 * a listener registered after that pass is never called.
	 */
	public interface OnFinishInitListener
	{
		public void onViewFinishInit();
	}
	
	private OnFinishInitListener mOnFinishInitListener = null;

	public void setOnFinishInitListener(OnFinishInitListener listener)
	{
		this.mOnFinishInitListener = listener;
	}

	/**
	 * Stays false until the first onSizeChanged. From then on onMeasure reports the saved
	 * viewWidth and viewHeight, and onSizeChanged no longer re-runs init, so the layers keep the
	 * size they were created with.
	 */
	private boolean isFirstFinishInit = false;//判断视图是否加载结束
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Log.e("onMeasure", "Height = " + MeasureSpec.getSize(heightMeasureSpec));
		// On the first passes an AT_MOST dimension is replaced by 750 px, while EXACTLY and
		// UNSPECIFIED keep the size from the spec. For example, width EXACTLY 1080 with height
		// AT_MOST 1920 is measured as 1080 by 750.
		if (isFirstFinishInit == false)
		{
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);

			// UNSPECIFIED 一般用于系统内部，表示一个子视图的尺寸对于父容器本身是什么都可以或一个子视图想要多大都可以，都能满足
			// EXACTLY 表示父视图希望子视图的大小应该是由specSize的值来决定的，系统默认会按照这个规则来设置子视图的大小，开发人员也可以按照自己的意愿设置成任意的大小
			// AT_MOST 表示子视图最多只能是specSize中指定的大小
			if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST)		// AT_MOST 时使用默认尺寸
			{
				widthSize = 750;
				heightSize = 750;
			}
			else if (widthMode == MeasureSpec.AT_MOST)
			{
				widthSize = 750;
			}
			else if (heightMode == MeasureSpec.AT_MOST)
			{
				heightSize = 750;
			}

			super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthMode),
					MeasureSpec.makeMeasureSpec(heightSize, heightMode));
		}
		else
		{
			// After init the measured size is pinned to viewWidth and viewHeight whatever the
			// parent now offers, because every layer bitmap and every stored coordinate was made
			// for that size.
			super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.getMode(widthMeasureSpec)),
					MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.getMode(heightMeasureSpec)));
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		Log.e("onSizeChanged", "h = " + h);
		// init and the listener run only on the first size change; later changes only reach the
		// super call.
		if (isFirstFinishInit == false)
		{
			init(w, h);
			if (mOnFinishInitListener != null)
			{
				mOnFinishInitListener.onViewFinishInit();
			}
		}

		isFirstFinishInit = true;

	}
	
	
	/**
	 * Background layer, drawn first by draw; it is filled with the background colour or with a
	 * fitted picture centred in it.
	 */
	private Bitmap beijingBitmap = null;//背景画布
	/**
	 * Transparent layer holding all committed items; draw2 paints into it through huabanCanvas,
	 * and draw1 wipes and replays it.
	 */
	private Bitmap huabanBitmap = null;//画布
	private Canvas huabanCanvas;//画布
	/**
	 * mEraserPaint is a stroke with alpha 0 and DST_IN, which keeps destination pixels only where
	 * the source is opaque, so its strokes clear huabanBitmap to transparency and let the
	 * background show through.
	 */
	private Paint mPaint,mEraserPaint;//画笔
	private Typeface wzType;//字体
	private int viewWidth;//软件的宽高
	private int viewHeight;
	/**
	 * Size of the visible background rectangle, centred in the view. It bounds dragging, shapes
	 * the grey mask in draw and is the area exported by getTupianBitmap.
	 */
	private int bjwidth;//背景图片宽高
	private int bjheight;
	/**
	 * Position of the active item when the finger went down; drag moves add the finger offset to
	 * these, so offsets do not pile up between move events.
	 */
	private int baseX,baseY;//控件旋转移动时所需要的两个辅助量
	/**
	 * For bitmap items this is the touch-down point; for curves it is moved to each accepted
	 * sample, so it holds the last point of the path.
	 */
	private int downx,downy;//用于判断拖动时的方向
	private boolean isdown = false;//判断用户是否按下或抬起屏幕
	private int x,y;//坐标
	/**
	 * Touch input reaches onMyTouchEvent when either of these two flags is true.
	 */
	private Boolean isTouchCanable=true;//控制视图是否能触碰
	private Boolean isDrawNow=false;
	/**
	 * Type codes stored per slot in tuxing and held as the current tool in TuXing; 21 and 22 go
	 * into wenziLx instead, to choose horizontal or vertical text.
	 */
	public int WENZI = 1;//文字
	public int TUPIAN=2;     //图片
	public int QUXIAN=3;    //曲线
	public int ZHIXIAN=4;  //直线
	public int YUAN=5;//圆
	public int TUOYUAN = 6;//椭圆
	public int ZHIJIAOJUXING = 7;//矩形
	public int YUANJIAOJUXING = 8;//圆角矩形
	public int QIPAOWENZI = 9;//气泡文字
	public int JIANTOU = 10;//箭头
	public int HXWENZI = 21;//文字是水平还是竖直的
	public int SXWENZI = 22;
	/**
	 * The active tool. Touch behaviour, and whether an item is left live, depend on it, and undo
	 * and redo reassign it from the type of the restored slot.
	 */
	private int TuXing=QUXIAN;//当前的图形
	/**
	 * Pen width in pixels. It starts as a value for a 1080-px-wide view and init rescales it, e.g.
	 * 6 on a 720-px view gives (int)(6/1080*720) = 4.
	 */
	private int strokeWidth = 6;//曲线宽度
	/**
	 * 0 is fully opaque: every paint uses 255 minus this as alpha, so 255 makes the item
	 * invisible.
	 */
	private int transparency = 0;//透明度
	private int wzSize = 100;//文字大小
	private int angle = 0;//角度、旋转
	private int bzangle = 0;
	private int red = 0,green = 0,blue = 0;//颜色
	private int bjred = 255,bjgreen = 255,bjblue = 255;//背景颜色
	/**
	 * Slot of the newest item, which is the one edits act on; items occupy 1..currentIndex.
	 */
	private int currentIndex = 0;//当前控件的下标
	/**
	 * Highest slot redo can reach; creating a new item sets it to currentIndex, which drops any
	 * undone items above it.
	 */
	private int maxn = 0;
	/**
	 * Top-left corner at which the scaled bitmap is drawn, chosen so that scaling is centred on
	 * the unscaled box: scaleX = X + (w - w*s)/2. For example, X 100, width 200 and scale 1.5 give
	 * 100 + (200 - 300)/2 = 50.
	 */
	private int scaleX,scaleY;//缩放后控件的绘制位置
	private int textBubbleWidth;//气泡字视图大小
	//用于保存静态信息
	private Bitmap[] bitmaps = new Bitmap[1000];//用于保存设置的图片
	/**
	 * Per-slot item data; growArrays keeps all these arrays the same length, so one index
	 * addresses one item across all of them.
	 */
	private int[] X = new int[1000];//文字或图片距左边的距离
	private int[] ys = new int[1000];//文字或图片距上边的距离
	private int[] angles = new int[1000];//文字或图片旋转的角度
	/**
	 * Unscaled bitmap size. The text generators write these for currentIndex themselves; for other
	 * items they are set from the bitmap after it is created.
	 */
	private int[] bitmapw = new int[1000],bitmaph = new int[1000];//文字或图片的宽、高
	/**
	 * A slot that was never given a scale holds 0, which touch-down turns into 1 before use.
	 */
	private float[] scales = new float[1000];//缩放比例
	private int[] tuxing = new int[1000];//图形的标记
	private Path[] quxian = new Path[1000];//曲线
	private boolean[] isxiangpica = new boolean[1000];//判断是否是橡皮擦
	/**
	 * End point of a line; for ovals and rectangles, the bottom-right corner after the move
	 * handler has ordered the corners.
	 */
	private int[] endx = new int[1000],endy = new int[1000];//直线、圆等的终点坐标
	/**
	 * Circle radius, or the corner radius of a rounded rectangle.
	 */
	private int[] banjing = new int[1000];//圆的半径
	private int[]   reds = new int[1000];//控件的颜色
	private int[] greens = new int[1000];
	private int[] blues = new int[1000];
	private String[] wenzis = new String[1000];//文字
	private int[] wenziSize = new int[1000];//文字大小
	private Typeface[] wztypes = new Typeface[1000];//文字字体
	private int[] wenziLx = new int[1000];//文字类型
	/**
	 * Stroke width in pixels, stored per item.
	 */
	private int[] cuxis = new int[1000];
	private int[] transparencies = new int[1000];//透明度
	private boolean[] istianchongs = new boolean[1000];//是否填充
	private TextBubble[] textBubbles = new TextBubble[1000];//气泡字
	private int[] arrowIndexs = new int[1000];//箭头的下标
	/**
	 * Transform of the live bitmap item, rebuilt by the move handler and by the setters. draw uses
	 * it, while draw2 builds its own matrix from the stored slot values.
	 */
	private Matrix matrix = new Matrix();//旋转
	private boolean isxpc=false;//橡皮擦
	private boolean istianchong = false;//是否填充
	//保存控件底板旋转等的辅助参数
	private Point[] mLTPoint = new Point[1000];// 用于旋转文字,图片等矩形框的辅助点
	private Point[] mRTPoint = new Point[1000];
	private Point[] mRBPoint = new Point[1000];
	private Point[] mLBPoint = new Point[1000];
	private Path mPath = new Path();
	public static final int STATUS_INIT = 0;// 初始状态
	public static final int STATUS_DRAG = 1; // 拖动状态
	public static final int STATUS_ROTATE_ZOOM = 2; // 旋转、缩放状态
	private int mStatus = STATUS_INIT;// 当前状态
	/**
	 * mPreMovePointF is set only on touch-down, so each move measures the rotation from the down
	 * point and adds it to bzangle rather than to the last angle.
	 */
	private PointF mPreMovePointF = new PointF(),mCurMovePointF = new PointF(),mCenterPoint = new PointF();// 辅助点
	
	private String tpPath = null;//图片的路径
	private Uri tpUri;//图片的Uri
	private Bitmap bjBitmap;//背景图片
	private Bitmap xzBitmap = null;//旋转图片
	/**
	 * Also picks the export path in getTupianBitmap: true means the picture is read again from
	 * tpPath or tpUri.
	 */
	private boolean isTupianbj;//判断背景是图片还是颜色，true是图片（)

	/**
	 * False while the newest item is only painted live by draw; true once it has been written into
	 * huabanBitmap. Eraser strokes are written there as the finger moves, so they start true.
	 */
	private boolean isDraw = true;//判断是否绘制完毕
	/**
	 * Set by getTupianBitmap while it renders draw off screen, so that the selection frame and
	 * rotate icon are left out of the export.
	 */
	private boolean isSave = false;//点击保存
	private Context context;

	/**
	 * The context is kept for the content resolver and the asset manager used later; all sizing
	 * waits for init.
	 */
	public GjjwzView(Context context) { 
		super(context);
		this.context=context;
	}

	public GjjwzView(Context context, AttributeSet attrs) { 
		super(context, attrs);
		this.context=context;
	}

	public GjjwzView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
		this.context=context;
	}

	/**
	 * Runs once, from the first onSizeChanged. It creates both layers at view size, fills the
	 * background with the stored background colour (white by default), prepares the three paints,
	 * and resets the background area to the whole view and currentIndex to 0.
	 */
	private void init(int w, int h) {
		isTouchCanable = true;
		viewWidth = w;
		viewHeight = h;
		//创建背景，默认为白色
		beijingBitmap = Bitmap.createBitmap(viewWidth,viewHeight,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(beijingBitmap);
		canvas.drawARGB(255, bjred, bjgreen, bjblue);
		//创建画布
		huabanBitmap = Bitmap.createBitmap(viewWidth,viewHeight,Bitmap.Config.ARGB_8888);
		huabanCanvas=new Canvas(huabanBitmap);

		//初始化画笔
		mPaint =new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mEraserPaint = new Paint();
		mEraserPaint.setAntiAlias(true);
		//定义线条拐弯处的样式
		mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
		mEraserPaint.setAlpha(0);
		//定义绘制类型，只绘制路径
		mEraserPaint.setStyle(Paint.Style.STROKE);
		// Alpha 0 is set before DST_IN so that drawing with this paint clears whatever it covers.
		mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		gjPaint = new Paint();
		gjPaint.setAntiAlias(true);
		gjPaint.setStrokeCap(Paint.Cap.ROUND);
		bjwidth = viewWidth;//背景图片宽高
		bjheight = viewHeight;
		// Default bubble width, half the view width.
		textBubbleWidth = viewWidth/2;//气泡字的默认宽度
		currentIndex = 0;
		// Rescaled once here; later widths come from setCuxi, which always starts again from the
		// raw 1080-based value.
		strokeWidth = (int)(strokeWidth/1080.0f*viewWidth);
	}

	//由于需要监听点击事件，所以view的触摸事件都直接返回true
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so the view keeps receiving the MOVE and UP events of the gesture;
		// with both flags false the events are swallowed and nothing changes.
		if(this.isTouchCanable || this.isDrawNow)
			onMyTouchEvent(event);//点击事件，其中封装了点击后选中该控件等操作
		return true;
	}
	// The item arrays double when the next item would not fit, so a session holds any number of
	// items.
	private void growArrays(){
		// Checks that there is room for currentIndex+1, since callers call this before
		// incrementing. With length 1000, currentIndex 998 returns at once, and 999 doubles every
		// array to 2000, keeping the old entries.
		if(currentIndex+1<X.length)
			return;
		int size = X.length*2;
		bitmaps = Arrays.copyOf(bitmaps, size);
		X = Arrays.copyOf(X, size);
		ys = Arrays.copyOf(ys, size);
		angles = Arrays.copyOf(angles, size);
		bitmapw = Arrays.copyOf(bitmapw, size);
		bitmaph = Arrays.copyOf(bitmaph, size);
		scales = Arrays.copyOf(scales, size);
		tuxing = Arrays.copyOf(tuxing, size);
		quxian = Arrays.copyOf(quxian, size);
		isxiangpica = Arrays.copyOf(isxiangpica, size);
		endx = Arrays.copyOf(endx, size);
		endy = Arrays.copyOf(endy, size);
		banjing = Arrays.copyOf(banjing, size);
		reds = Arrays.copyOf(reds, size);
		greens = Arrays.copyOf(greens, size);
		blues = Arrays.copyOf(blues, size);
		wenzis = Arrays.copyOf(wenzis, size);
		wenziSize = Arrays.copyOf(wenziSize, size);
		wztypes = Arrays.copyOf(wztypes, size);
		wenziLx = Arrays.copyOf(wenziLx, size);
		cuxis = Arrays.copyOf(cuxis, size);
		transparencies = Arrays.copyOf(transparencies, size);
		istianchongs = Arrays.copyOf(istianchongs, size);
		textBubbles = Arrays.copyOf(textBubbles, size);
		arrowIndexs = Arrays.copyOf(arrowIndexs, size);
		mLTPoint = Arrays.copyOf(mLTPoint, size);
		mRTPoint = Arrays.copyOf(mRTPoint, size);
		mRBPoint = Arrays.copyOf(mRBPoint, size);
		mLBPoint = Arrays.copyOf(mLBPoint, size);
	}
	/**
	 * Touch handling per tool. For the text, bubble, picture and arrow tools a gesture edits the
	 * existing newest slot, while each touch-down with a shape tool opens a new slot filled from
	 * the current pen settings.
	 */
	private void onMyTouchEvent(MotionEvent event) {
		x = (int) event.getX();
		y = (int) event.getY();
		switch (event.getAction()) {
			//按下
			case MotionEvent.ACTION_DOWN: {
				// Growth must happen before the shape tools below increment currentIndex.
				growArrays();
				if(TuXing == WENZI){
					isdown = true;
					downx = x;
					downy = y;
					//控件在点击时候所需要的一些辅助量
					bzangle = angles[currentIndex];
					baseX = X[currentIndex];
					baseY = ys[currentIndex];
					// An unset scale of 0 would collapse the bitmap, so it is forced to 1.
					if(scales[currentIndex]<=0){
						scales[currentIndex] = 1.0f;
					}
					mPreMovePointF.set((float) downx, (float) downy);
					// The mode chosen here holds for the whole gesture: rotate-and-scale when the
					// touch is near the rotate corner, otherwise drag.
					mStatus = JudgeStatus(downx, downy);//判断对控件的操作方式
					isDraw = false;
				}

				// Bubble text, pictures and arrows below repeat the text setup exactly.
				if(TuXing == QIPAOWENZI){
					isdown = true;
					downx = x;
					downy = y;
					bzangle = angles[currentIndex];
					baseX = X[currentIndex];
					baseY = ys[currentIndex];
					if(scales[currentIndex]<=0){
						scales[currentIndex] = 1.0f;
					}
					mPreMovePointF.set((float) downx, (float) downy);
					mStatus = JudgeStatus(downx, downy);//判断对控件的操作方式
					isDraw = false;
				}
				if(TuXing == TUPIAN){
					isdown = true;
					downx = x;
					downy = y;
					bzangle = angles[currentIndex];
					baseX = X[currentIndex];
					baseY = ys[currentIndex];
					if(scales[currentIndex]<=0){
						scales[currentIndex] = 1.0f;
					}
					mPreMovePointF.set((float) downx, (float) downy);
					mStatus = JudgeStatus(downx, downy);//判断对控件的操作方式
					isDraw = false;
				}
				if(TuXing == JIANTOU){
					isdown = true;
					downx = x;
					downy = y;
					bzangle = angles[currentIndex];
					baseX = X[currentIndex];
					baseY = ys[currentIndex];
					if(scales[currentIndex]<=0){
						scales[currentIndex] = 1.0f;
					}
					mPreMovePointF.set((float) downx, (float) downy);
					mStatus = JudgeStatus(downx, downy);//判断对控件的操作方式
					isDraw = false;
				}
				// A curve gets a new slot with the current colour, width, transparency and fill
				// flag, and its path starts at the down point.
				if(TuXing == QUXIAN){
					isdown =true;
					currentIndex++;
					maxn = currentIndex;
					reds[currentIndex] = red;
					greens[currentIndex] = green;
					blues[currentIndex] = blue;
					cuxis[currentIndex] = strokeWidth;
					transparencies[currentIndex] = transparency;
					istianchongs[currentIndex] = istianchong;
					quxian[currentIndex] = new Path();
					downx = x;
					downy = y;
					quxian[currentIndex].moveTo(downx+1, downy);
					tuxing[currentIndex] = TuXing;
					// Eraser strokes are painted straight into huabanBitmap during the move, so
					// isDraw is already true and there is no live preview.
					if(isxpc == true){
						isDraw = true;
						isxiangpica[currentIndex] = true;
					}else{
						isxiangpica[currentIndex] = false;
						isDraw = false;
					}
				}
				// A line starts as a one-pixel segment to the right of the down point, and its end
				// then follows the finger.
				if(TuXing == ZHIXIAN){
					isdown=true;
					currentIndex+=1;
					maxn = currentIndex;
					reds[currentIndex] = red;
					greens[currentIndex] = green;
					blues[currentIndex] = blue;
					cuxis[currentIndex] = strokeWidth;
					transparencies[currentIndex] = transparency;
					X[currentIndex] = x;
					ys[currentIndex] = y;
					endx[currentIndex] = x+1;
					endy[currentIndex] = y;
					tuxing[currentIndex] = TuXing;
					isDraw = false;
				}
				// The circle is centred on the down point; its radius starts at 2 and then tracks
				// the finger's distance.
				if(TuXing == YUAN){
					isdown = true;
					currentIndex +=1;
					maxn = currentIndex;
					reds[currentIndex] = red;
					greens[currentIndex] = green;
					blues[currentIndex] = blue;
					cuxis[currentIndex] = strokeWidth;
					transparencies[currentIndex] = transparency;
					istianchongs[currentIndex] = istianchong;
					downx =x;
					downy = y;
					X[currentIndex] = x;
					ys[currentIndex] = y;
					banjing[currentIndex] = 2;
					tuxing[currentIndex] = TuXing;
					isDraw = false;
				}
				// Ovals and both kinds of rectangle start as a zero-size box at the down point;
				// the move handler then orders the corners.
				if(TuXing == TUOYUAN){
					isdown = true;
					currentIndex +=1;
					maxn = currentIndex;
					reds[currentIndex] = red;
					greens[currentIndex] = green;
					blues[currentIndex] = blue;
					cuxis[currentIndex] = strokeWidth;
					transparencies[currentIndex] = transparency;
					istianchongs[currentIndex] = istianchong;
					downx = x;
					downy = y;
					X[currentIndex] = downx;
					ys[currentIndex] = downy;
					endx[currentIndex] = downx;
					endy[currentIndex] = downy;
					tuxing[currentIndex] = TuXing;
					isDraw = false;
				}
				if(TuXing == ZHIJIAOJUXING){
					isdown = true;
					currentIndex +=1;
					maxn = currentIndex;
					reds[currentIndex] = red;
					greens[currentIndex] = green;
					blues[currentIndex] = blue;
					cuxis[currentIndex] = strokeWidth;
					transparencies[currentIndex] = transparency;
					istianchongs[currentIndex] = istianchong;
					downx = x;
					downy = y;
					X[currentIndex] = downx;
					ys[currentIndex] = downy;
					endx[currentIndex] = downx;
					endy[currentIndex] = downy;
					tuxing[currentIndex] = TuXing;
					isDraw = false;
				}
				if(TuXing == YUANJIAOJUXING){
					isdown = true;
					currentIndex +=1;
					maxn = currentIndex;
					reds[currentIndex] = red;
					greens[currentIndex] = green;
					blues[currentIndex] = blue;
					cuxis[currentIndex] = strokeWidth;
					transparencies[currentIndex] = transparency;
					istianchongs[currentIndex] = istianchong;
					downx = x;
					downy = y;
					X[currentIndex] = downx;
					ys[currentIndex] = downy;
					endx[currentIndex] = downx;
					endy[currentIndex] = downy;
					// The corner radius of a rounded rectangle is a fixed fraction of the view
					// width, not of the box.
					banjing[currentIndex] = (int)(viewWidth*0.018518519f);
					tuxing[currentIndex] = TuXing;
					isDraw = false;
				}
				break;
			}
			//移动
			case MotionEvent.ACTION_MOVE: {
				// Text gesture: rotate-and-scale or drag, after which the live matrix and frame
				// are rebuilt from the slot.
				if(TuXing == WENZI&&isdown == true)
				{
					mCurMovePointF.set(x, y);
					if(mStatus==STATUS_ROTATE_ZOOM)
					{
						// Half-diagonal of the unscaled box, using integer halves. The new scale
						// is the finger's distance from the centre divided by this, e.g. width 300
						// and height 400 give 250, and a finger 500 px from the centre gives scale
						// 2.
						float borderToCenterDis = (float)Math.sqrt((bitmapw[currentIndex]/2)*(bitmapw[currentIndex]/2)+(bitmaph[currentIndex]/2)*(bitmaph[currentIndex]/2));
						// The centre comes from the position at touch-down, and scaling keeps it
						// fixed.
						mCenterPoint.set(baseX+bitmapw[currentIndex]/2, baseY+bitmaph[currentIndex]/2);
						float touchDis = distance4PointF(mCenterPoint, mCurMovePointF);
						if(wenziLx[currentIndex]==HXWENZI)
						{
							// Horizontal text may grow only while its scaled width is at most 1.2
							// view widths; past that, only a finger nearer than the current corner
							// distance, i.e. shrinking, is accepted. Vertical text applies the
							// same rule to its height against the view height.
							if(bitmapw[currentIndex]*scales[currentIndex]<=viewWidth*1.2f||touchDis<borderToCenterDis*scales[currentIndex])
								scales[currentIndex]=touchDis/borderToCenterDis;
						}else{
							if(bitmaph[currentIndex]*scales[currentIndex]<=viewHeight||touchDis<borderToCenterDis*scales[currentIndex])
								scales[currentIndex]=touchDis/borderToCenterDis;
						}

						scaleX=(int)(baseX+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						scaleY=(int)(baseY+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						// The law of cosines on the triangle formed by the centre, the down point
						// and the current point gives the angle turned at the centre; e.g. a = c =
						// 100 and b = 100 give cos 0.5, i.e. 60 degrees.
						double a = distance4PointF(mCenterPoint, mPreMovePointF);
						double b = distance4PointF(mPreMovePointF, mCurMovePointF);
						double c = distance4PointF(mCenterPoint, mCurMovePointF);
						double cosb = (a * a + c * c - b * b) / (2 * a * c);
						// Rounding can push the cosine just above 1, where acos would return NaN.
						if (cosb >= 1)
							cosb = 1f;
						double radian = Math.acos(cosb);
						float newDegree =  (float)radianToDegree(radian);
						PointF centerToProM = new PointF(mPreMovePointF.x - mCenterPoint.x, mPreMovePointF.y - mCenterPoint.y);
						PointF centerToTouchM = new PointF(mCurMovePointF.x - mCenterPoint.x, mCurMovePointF.y - mCenterPoint.y);
						// The sign of the 2D cross product gives the turning direction. With the y
						// axis pointing down, a positive value is clockwise on screen, which
						// matches positive angles in postRotate.
						float AXBY=(centerToProM.x*centerToTouchM.y-centerToProM.y*centerToTouchM.x);
						if(AXBY<0)
						{
							newDegree = -newDegree;
						}
						// The absolute angle is the angle at touch-down plus the turn since then.
						setWzJiaodu((int)(bzangle + newDegree));
					}else if(mStatus==STATUS_DRAG)
					{
						X[currentIndex] = baseX+(x-downx);
						ys[currentIndex] = baseY+(y-downy);
						// The box is placed at the down position plus the finger offset. The four
						// checks below keep the scaled box's centre inside the background
						// rectangle, so up to half of the box may hang outside, and X or ys is
						// recomputed from the clamped value. For example, with view and background
						// both 1080 wide and width 200 at scale 1, scaleX is held between -100 and
						// 980.
						scaleX=(int)(X[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						scaleY=(int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						//防止添加的控件拖出背景边界
						if(scaleX >(viewWidth/2+bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2))
						{
							scaleX =(int) (viewWidth/2+bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2);
							X[currentIndex] =(int) (scaleX - (bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						}
						if(scaleX < (viewWidth/2-bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2))
						{
							scaleX =(int) (viewWidth/2-bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2);
							X[currentIndex] =(int) (scaleX - (bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						}
						if(scaleY < (viewHeight/2-bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2))
						{
							scaleY =(int) (viewHeight/2-bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2);
							ys[currentIndex] =(int) (scaleY - (bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						}
						if(scaleY > (viewHeight/2+bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2))
						{
							scaleY =(int) (viewHeight/2+bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2);
							ys[currentIndex] =(int) (scaleY - (bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						}
					}
					// Scale about the origin, rotate about the centre of the scaled bitmap, then
					// move to scaleX, scaleY. draw2 builds the same matrix from the slot, so the
					// committed item lands exactly where the live one was.
					matrix.reset();
					matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
					matrix.postRotate(angles[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
					matrix.postTranslate(scaleX, scaleY);
					// The frame corners are refreshed with the same angle, so the frame and the
					// rotate handle follow the bitmap.
					computeRect(scaleX, scaleY, (int)(scaleX+bitmapw[currentIndex]*scales[currentIndex]), (int)(scaleY+bitmaph[currentIndex]*scales[currentIndex]), angles[currentIndex]);
				}
				// Same as the text branch above, including the horizontal or vertical size limit
				// taken from wenziLx.
				if(TuXing == QIPAOWENZI&&isdown == true)
				{
					mCurMovePointF.set(x, y);
					if(mStatus==STATUS_ROTATE_ZOOM)
					{
						float borderToCenterDis = (float)Math.sqrt((bitmapw[currentIndex]/2)*(bitmapw[currentIndex]/2)+(bitmaph[currentIndex]/2)*(bitmaph[currentIndex]/2));
						mCenterPoint.set(baseX+bitmapw[currentIndex]/2, baseY+bitmaph[currentIndex]/2);
						float touchDis = distance4PointF(mCenterPoint, mCurMovePointF);
						if(wenziLx[currentIndex]==HXWENZI)
						{
							if(bitmapw[currentIndex]*scales[currentIndex]<=viewWidth*1.2f||touchDis<borderToCenterDis*scales[currentIndex])
								scales[currentIndex]=touchDis/borderToCenterDis;
						}else{
							if(bitmaph[currentIndex]*scales[currentIndex]<=viewHeight||touchDis<borderToCenterDis*scales[currentIndex])
								scales[currentIndex]=touchDis/borderToCenterDis;
						}

						scaleX=(int)(baseX+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						scaleY=(int)(baseY+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						double a = distance4PointF(mCenterPoint, mPreMovePointF);
						double b = distance4PointF(mPreMovePointF, mCurMovePointF);
						double c = distance4PointF(mCenterPoint, mCurMovePointF);
						double cosb = (a * a + c * c - b * b) / (2 * a * c);
						if (cosb >= 1)
							cosb = 1f;
						double radian = Math.acos(cosb);
						float newDegree =  (float)radianToDegree(radian);
						PointF centerToProM = new PointF(mPreMovePointF.x - mCenterPoint.x, mPreMovePointF.y - mCenterPoint.y);
						PointF centerToTouchM = new PointF(mCurMovePointF.x - mCenterPoint.x, mCurMovePointF.y - mCenterPoint.y);
						float AXBY=(centerToProM.x*centerToTouchM.y-centerToProM.y*centerToTouchM.x);
						if(AXBY<0)
						{
							newDegree = -newDegree;
						}
						setWzJiaodu((int)(bzangle + newDegree));
					}else if(mStatus==STATUS_DRAG)
					{
						X[currentIndex] = baseX+(x-downx);
						ys[currentIndex] = baseY+(y-downy);
						scaleX=(int)(X[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						scaleY=(int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						//防止添加的控件拖出背景边界
						if(scaleX >(viewWidth/2+bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2))
						{
							scaleX =(int) (viewWidth/2+bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2);
							X[currentIndex] =(int) (scaleX - (bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						}
						if(scaleX < (viewWidth/2-bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2))
						{
							scaleX =(int) (viewWidth/2-bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2);
							X[currentIndex] =(int) (scaleX - (bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						}
						if(scaleY < (viewHeight/2-bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2))
						{
							scaleY =(int) (viewHeight/2-bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2);
							ys[currentIndex] =(int) (scaleY - (bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						}
						if(scaleY > (viewHeight/2+bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2))
						{
							scaleY =(int) (viewHeight/2+bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2);
							ys[currentIndex] =(int) (scaleY - (bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						}
					}
					matrix.reset();
					matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
					matrix.postRotate(angles[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
					matrix.postTranslate(scaleX, scaleY);
					computeRect(scaleX, scaleY, (int)(scaleX+bitmapw[currentIndex]*scales[currentIndex]), (int)(scaleY+bitmaph[currentIndex]*scales[currentIndex]), angles[currentIndex]);
				}
				// Pictures work like text, except that the scale limit always uses the width.
				if(TuXing == TUPIAN&&isdown == true)
				{
					mCurMovePointF.set(x, y);
					if(mStatus==STATUS_ROTATE_ZOOM)
					{
						float borderToCenterDis = (float)Math.sqrt((bitmapw[currentIndex]/2)*(bitmapw[currentIndex]/2)+(bitmaph[currentIndex]/2)*(bitmaph[currentIndex]/2));
						mCenterPoint.set(baseX+bitmapw[currentIndex]/2, baseY+bitmaph[currentIndex]/2);
						float touchDis = distance4PointF(mCenterPoint, mCurMovePointF);
						if(bitmapw[currentIndex]*scales[currentIndex]<=viewWidth*1.2f||touchDis<borderToCenterDis*scales[currentIndex])
							scales[currentIndex]=touchDis/borderToCenterDis;

						scaleX=(int)(baseX+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						scaleY=(int)(baseY+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						double a = distance4PointF(mCenterPoint, mPreMovePointF);
						double b = distance4PointF(mPreMovePointF, mCurMovePointF);
						double c = distance4PointF(mCenterPoint, mCurMovePointF);
						double cosb = (a * a + c * c - b * b) / (2 * a * c);
						if (cosb >= 1)
							cosb = 1f;
						double radian = Math.acos(cosb);
						float newDegree =  (float)radianToDegree(radian);
						PointF centerToProM = new PointF(mPreMovePointF.x - mCenterPoint.x, mPreMovePointF.y - mCenterPoint.y);
						PointF centerToTouchM = new PointF(mCurMovePointF.x - mCenterPoint.x, mCurMovePointF.y - mCenterPoint.y);
						float AXBY=(centerToProM.x*centerToTouchM.y-centerToProM.y*centerToTouchM.x);
						if(AXBY<0)
						{
							newDegree = -newDegree;
						}
						setWzJiaodu((int)(bzangle + newDegree));
					}else if(mStatus==STATUS_DRAG)
					{
						X[currentIndex] = baseX+(x-downx);
						ys[currentIndex] = baseY+(y-downy);
						scaleX=(int)(X[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						scaleY=(int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						//防止添加的控件拖出背景边界
						if(scaleX >(viewWidth/2+bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2))
						{
							scaleX =(int) (viewWidth/2+bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2);
							X[currentIndex] =(int) (scaleX - (bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						}
						if(scaleX < (viewWidth/2-bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2))
						{
							scaleX =(int) (viewWidth/2-bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2);
							X[currentIndex] =(int) (scaleX - (bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						}
						if(scaleY < (viewHeight/2-bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2))
						{
							scaleY =(int) (viewHeight/2-bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2);
							ys[currentIndex] =(int) (scaleY - (bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						}
						if(scaleY > (viewHeight/2+bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2))
						{
							scaleY =(int) (viewHeight/2+bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2);
							ys[currentIndex] =(int) (scaleY - (bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						}
					}
					matrix.reset();
					matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
					matrix.postRotate(angles[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
					matrix.postTranslate(scaleX, scaleY);
					computeRect(scaleX, scaleY, (int)(scaleX+bitmapw[currentIndex]*scales[currentIndex]), (int)(scaleY+bitmaph[currentIndex]*scales[currentIndex]), angles[currentIndex]);
				}
				// Arrows follow the picture branch.
				if(TuXing == JIANTOU&&isdown == true)
				{
					mCurMovePointF.set(x, y);
					if(mStatus==STATUS_ROTATE_ZOOM)
					{
						float borderToCenterDis = (float)Math.sqrt((bitmapw[currentIndex]/2)*(bitmapw[currentIndex]/2)+(bitmaph[currentIndex]/2)*(bitmaph[currentIndex]/2));
						mCenterPoint.set(baseX+bitmapw[currentIndex]/2, baseY+bitmaph[currentIndex]/2);
						float touchDis = distance4PointF(mCenterPoint, mCurMovePointF);
						if(bitmapw[currentIndex]*scales[currentIndex]<=viewWidth*1.2f||touchDis<borderToCenterDis*scales[currentIndex])
							scales[currentIndex]=touchDis/borderToCenterDis;

						scaleX=(int)(baseX+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						scaleY=(int)(baseY+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						double a = distance4PointF(mCenterPoint, mPreMovePointF);
						double b = distance4PointF(mPreMovePointF, mCurMovePointF);
						double c = distance4PointF(mCenterPoint, mCurMovePointF);
						double cosb = (a * a + c * c - b * b) / (2 * a * c);
						if (cosb >= 1)
							cosb = 1f;
						double radian = Math.acos(cosb);
						float newDegree =  (float)radianToDegree(radian);
						PointF centerToProM = new PointF(mPreMovePointF.x - mCenterPoint.x, mPreMovePointF.y - mCenterPoint.y);
						PointF centerToTouchM = new PointF(mCurMovePointF.x - mCenterPoint.x, mCurMovePointF.y - mCenterPoint.y);
						float AXBY=(centerToProM.x*centerToTouchM.y-centerToProM.y*centerToTouchM.x);
						if(AXBY<0)
						{
							newDegree = -newDegree;
						}
						setWzJiaodu((int)(bzangle + newDegree));
					}else if(mStatus==STATUS_DRAG)
					{
						X[currentIndex] = baseX+(x-downx);
						ys[currentIndex] = baseY+(y-downy);
						scaleX=(int)(X[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						scaleY=(int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						//防止添加的控件拖出背景边界
						if(scaleX >(viewWidth/2+bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2))
						{
							scaleX =(int) (viewWidth/2+bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2);
							X[currentIndex] =(int) (scaleX - (bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						}
						if(scaleX < (viewWidth/2-bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2))
						{
							scaleX =(int) (viewWidth/2-bjwidth/2 - bitmapw[currentIndex]*scales[currentIndex]/2);
							X[currentIndex] =(int) (scaleX - (bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
						}
						if(scaleY < (viewHeight/2-bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2))
						{
							scaleY =(int) (viewHeight/2-bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2);
							ys[currentIndex] =(int) (scaleY - (bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						}
						if(scaleY > (viewHeight/2+bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2))
						{
							scaleY =(int) (viewHeight/2+bjheight/2 - bitmaph[currentIndex]*scales[currentIndex]/2);
							ys[currentIndex] =(int) (scaleY - (bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
						}
					}
					matrix.reset();
					matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
					matrix.postRotate(angles[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
					matrix.postTranslate(scaleX, scaleY);
					computeRect(scaleX, scaleY, (int)(scaleX+bitmapw[currentIndex]*scales[currentIndex]), (int)(scaleY+bitmaph[currentIndex]*scales[currentIndex]), angles[currentIndex]);
				}
				// A curve only grows once the finger has moved at least 3 px on either axis. Each
				// piece is a quadratic curve that uses the last sample as its control point and
				// ends at the midpoint, which smooths the line; e.g. last (10,10) and finger
				// (20,14) add a curve with control (10,10) ending at (15,12).
				if(TuXing ==QUXIAN&&isdown ==true){
					float dx = downx;
					float dy = downy;
					float dx1 = Math.abs(x - dx);
					float dy1 = Math.abs(y - dy);
					//获得绘制的曲线
					if (dx1 >= 3 || dy1 >= 3){
						float cx = (x + dx)/2;
						float cy = (y + dy)/2;
						quxian[currentIndex].quadTo(dx, dy, cx,cy);
						downx = x;
						downy = y;
					}
					// Eraser paths are painted again in full on every move; repeating the clearing
					// stroke changes nothing that is already cleared.
					if(isxpc == true){
						draw2(huabanCanvas,currentIndex);
					}
				}
				if(TuXing == ZHIXIAN&&isdown == true){
					endx[currentIndex] = x;
					endy[currentIndex] = y;
				}
				if(TuXing == YUAN&&isdown == true){
					// The radius is the integer distance from the centre to the finger, e.g. a
					// move of (30,40) from the down point gives 50.
					banjing[currentIndex] = (int)Math.sqrt((y-downy)*(y-downy)+(x-downx)*(x-downx));

				}
				// The four cases put the top-left corner in X and ys and the bottom-right corner
				// in endx and endy, whichever way the finger goes. For example, down (100,100) and
				// finger (60,150) give left 60, top 100, right 100, bottom 150.
				if(TuXing == TUOYUAN&&isdown == true){
					if(x<downx&&y>=downy){
						endx[currentIndex] = downx;
						endy[currentIndex] = y;
						X[currentIndex] = x;
						ys[currentIndex] = downy;
					}else if(x<downx&&y<downy){
						endx[currentIndex] = downx;
						endy[currentIndex] = downy;
						X[currentIndex] = x;
						ys[currentIndex] = y;
					}else if(x>=downx&&y<downy){
						endx[currentIndex] = x;
						endy[currentIndex] = downy;
						X[currentIndex] = downx;
						ys[currentIndex] = y;
					}else if (x>=downx&&y>=downy){
						endx[currentIndex] = x;
						endy[currentIndex] = y;
						X[currentIndex] = downx;
						ys[currentIndex] = downy;
					}
				}
				// Rectangles and rounded rectangles below use the same corner ordering.
				if(TuXing == ZHIJIAOJUXING&&isdown == true){
					if(x<downx&&y>=downy){
						endx[currentIndex] = downx;
						endy[currentIndex] = y;
						X[currentIndex] = x;
						ys[currentIndex] = downy;
					}else if(x<downx&&y<downy){
						endx[currentIndex] = downx;
						endy[currentIndex] = downy;
						X[currentIndex] = x;
						ys[currentIndex] = y;
					}else if(x>=downx&&y<downy){
						endx[currentIndex] = x;
						endy[currentIndex] = downy;
						X[currentIndex] = downx;
						ys[currentIndex] = y;
					}else if (x>=downx&&y>=downy){
						endx[currentIndex] = x;
						endy[currentIndex] = y;
						X[currentIndex] = downx;
						ys[currentIndex] = downy;
					}
				}
				if(TuXing == YUANJIAOJUXING&&isdown == true){
					if(x<downx&&y>=downy){
						endx[currentIndex] = downx;
						endy[currentIndex] = y;
						X[currentIndex] = x;
						ys[currentIndex] = downy;
					}else if(x<downx&&y<downy){
						endx[currentIndex] = downx;
						endy[currentIndex] = downy;
						X[currentIndex] = x;
						ys[currentIndex] = y;
					}else if(x>=downx&&y<downy){
						endx[currentIndex] = x;
						endy[currentIndex] = downy;
						X[currentIndex] = downx;
						ys[currentIndex] = y;
					}else if (x>=downx&&y>=downy){
						endx[currentIndex] = x;
						endy[currentIndex] = y;
						X[currentIndex] = downx;
						ys[currentIndex] = downy;
					}
				}
				break;
			}
			//抬起
			case MotionEvent.ACTION_UP: {
				// Bitmap items stay live after the finger lifts so they can be moved again. A
				// non-eraser curve and every other shape are written into huabanBitmap now; an
				// eraser curve is already there.
				isdown = false;
				if(TuXing == WENZI||TuXing == TUPIAN||TuXing == QIPAOWENZI||TuXing == JIANTOU){

				}else if(TuXing == QUXIAN){
					if(isxpc == false){
						draw2(huabanCanvas, currentIndex);
						isDraw = true;
					}
				}
				else{
					draw2(huabanCanvas, currentIndex);
					isDraw = true;
				}
				break;
			}
		}
	}

	//根据当前控制点的位置，判断当前的操作模式(拖动或旋转缩放)
	private int JudgeStatus(float x, float y)
	{
		// Depends on computeRect having stored the corners of the item at currentIndex. A touch
		// within a fixed fraction of the view width of the rotated bottom-right corner chooses
		// rotate-and-scale.
		PointF touchP = new PointF(x, y);
		float dstToRotatePoint = distance4PointF(touchP, new PointF(mRBPoint[currentIndex]));	// 计算触摸点与旋转点的距离
		if(dstToRotatePoint<(int)(viewWidth*0.046296295f))
		{
			return STATUS_ROTATE_ZOOM;
		}else{
			return STATUS_DRAG;
		}
	}

	// 计算2点间距离
	private float distance4PointF(PointF pf1, PointF pf2)
	{
		// Plain Euclidean distance.
		return (float) Math.sqrt((pf2.x - pf1.x) * (pf2.x - pf1.x) + (pf2.y - pf1.y) * (pf2.y - pf1.y));
	}

	private Paint gjPaint;//辅助边框
	/**
	 * Composes the screen in order: the standard view drawing, the background layer, the committed
	 * layer, the live newest item with its frame when isDraw is false, and a dark mask over the
	 * view outside the background rectangle. The final invalidate asks for another frame, so the
	 * view keeps redrawing.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The alpha is reset because earlier calls leave mPaint holding an item's transparency and
		// colour.
		mPaint.setAlpha(255);
		if(beijingBitmap != null)//绘制背景图片
			canvas.drawBitmap(beijingBitmap, 0,0, mPaint);
		if(huabanBitmap != null)//绘制画布
			canvas.drawBitmap(huabanBitmap, 0, 0,mPaint);
		if(currentIndex>0){
			if(isDraw == false){
				if(tuxing[currentIndex] == WENZI){//绘制当前文字
					mPaint.setAlpha(255 - transparencies[currentIndex]);
					canvas.drawBitmap(bitmaps[currentIndex], matrix, mPaint);
					// The frame and rotate icon are skipped while an export renders through this
					// method.
					if(isSave == false){
						//绘制选中框和旋转按钮
						mPath.reset();
						mPath.moveTo((float)mLTPoint[currentIndex].x, (float)mLTPoint[currentIndex].y);
						mPath.lineTo((float)mRTPoint[currentIndex].x, (float)mRTPoint[currentIndex].y);
						mPath.lineTo((float)mRBPoint[currentIndex].x, (float)mRBPoint[currentIndex].y);
						mPath.lineTo((float)mLBPoint[currentIndex].x, (float)mLBPoint[currentIndex].y);
						mPath.lineTo((float)mLTPoint[currentIndex].x, (float)mLTPoint[currentIndex].y);
						mPath.lineTo((float)mRTPoint[currentIndex].x, (float)mRTPoint[currentIndex].y);
						gjPaint.setStyle(Paint.Style.STROKE);
						gjPaint.setARGB(200, 180, 180, 180);
						gjPaint.setStrokeWidth(viewWidth*0.0046296297f);
						canvas.drawPath(mPath, gjPaint);
						if(xzBitmap!=null)
						{
							canvas.drawBitmap(xzBitmap, mRBPoint[currentIndex].x-xzBitmap.getWidth()/2, mRBPoint[currentIndex].y-xzBitmap.getHeight()/2, gjPaint);
						}
					}
				}
				if(tuxing[currentIndex] == QIPAOWENZI){//绘制当前文字
					mPaint.setAlpha(255 - transparencies[currentIndex]);
					canvas.drawBitmap(bitmaps[currentIndex], matrix, mPaint);
					if(isSave == false){
						//绘制选中框和旋转按钮
						mPath.reset();
						mPath.moveTo((float)mLTPoint[currentIndex].x, (float)mLTPoint[currentIndex].y);
						mPath.lineTo((float)mRTPoint[currentIndex].x, (float)mRTPoint[currentIndex].y);
						mPath.lineTo((float)mRBPoint[currentIndex].x, (float)mRBPoint[currentIndex].y);
						mPath.lineTo((float)mLBPoint[currentIndex].x, (float)mLBPoint[currentIndex].y);
						mPath.lineTo((float)mLTPoint[currentIndex].x, (float)mLTPoint[currentIndex].y);
						mPath.lineTo((float)mRTPoint[currentIndex].x, (float)mRTPoint[currentIndex].y);
						gjPaint.setStyle(Paint.Style.STROKE);
						gjPaint.setARGB(200, 180, 180, 180);
						gjPaint.setStrokeWidth(viewWidth*0.0046296297f);
						canvas.drawPath(mPath, gjPaint);
						if(xzBitmap!=null)
						{
							canvas.drawBitmap(xzBitmap, mRBPoint[currentIndex].x-xzBitmap.getWidth()/2, mRBPoint[currentIndex].y-xzBitmap.getHeight()/2, gjPaint);
						}
					}
				}
				if(tuxing[currentIndex] == TUPIAN){
					mPaint.setAlpha(255 - transparencies[currentIndex]);
					canvas.drawBitmap(bitmaps[currentIndex], matrix, mPaint);
					if(isSave == false){
						//绘制选中框和旋转按钮
						mPath.reset();
						mPath.moveTo((float)mLTPoint[currentIndex].x, (float)mLTPoint[currentIndex].y);
						mPath.lineTo((float)mRTPoint[currentIndex].x, (float)mRTPoint[currentIndex].y);
						mPath.lineTo((float)mRBPoint[currentIndex].x, (float)mRBPoint[currentIndex].y);
						mPath.lineTo((float)mLBPoint[currentIndex].x, (float)mLBPoint[currentIndex].y);
						mPath.lineTo((float)mLTPoint[currentIndex].x, (float)mLTPoint[currentIndex].y);
						mPath.lineTo((float)mRTPoint[currentIndex].x, (float)mRTPoint[currentIndex].y);
						gjPaint.setStyle(Paint.Style.STROKE);
						gjPaint.setARGB(200, 180, 180, 180);
						gjPaint.setStrokeWidth(viewWidth*0.0046296297f);
						canvas.drawPath(mPath, gjPaint);
						if(xzBitmap!=null)
						{
							canvas.drawBitmap(xzBitmap, mRBPoint[currentIndex].x-xzBitmap.getWidth()/2, mRBPoint[currentIndex].y-xzBitmap.getHeight()/2, gjPaint);
						}
					}
				}
				if(tuxing[currentIndex] == JIANTOU){
					mPaint.setAlpha(255 - transparencies[currentIndex]);
					canvas.drawBitmap(bitmaps[currentIndex], matrix, mPaint);
					if(isSave == false){
						//绘制选中框和旋转按钮
						mPath.reset();
						mPath.moveTo((float)mLTPoint[currentIndex].x, (float)mLTPoint[currentIndex].y);
						mPath.lineTo((float)mRTPoint[currentIndex].x, (float)mRTPoint[currentIndex].y);
						mPath.lineTo((float)mRBPoint[currentIndex].x, (float)mRBPoint[currentIndex].y);
						mPath.lineTo((float)mLBPoint[currentIndex].x, (float)mLBPoint[currentIndex].y);
						mPath.lineTo((float)mLTPoint[currentIndex].x, (float)mLTPoint[currentIndex].y);
						mPath.lineTo((float)mRTPoint[currentIndex].x, (float)mRTPoint[currentIndex].y);
						gjPaint.setStyle(Paint.Style.STROKE);
						gjPaint.setARGB(200, 180, 180, 180);
						gjPaint.setStrokeWidth(viewWidth*0.0046296297f);
						canvas.drawPath(mPath, gjPaint);
						if(xzBitmap!=null)
						{
							canvas.drawBitmap(xzBitmap, mRBPoint[currentIndex].x-xzBitmap.getWidth()/2, mRBPoint[currentIndex].y-xzBitmap.getHeight()/2, gjPaint);
						}
					}
				}
				// Shapes are previewed with the same paint setup as in draw2. Curve previews are
				// never eraser strokes, since eraser strokes set isDraw to true.
				if(tuxing[currentIndex] == QUXIAN){
					mPaint.setARGB(255 - transparencies[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex]);
					mPaint.setStrokeWidth(cuxis[currentIndex]);
					if(istianchongs[currentIndex] == true){
						mPaint.setStyle(Paint.Style.FILL);
					}else
					{
						mPaint.setStyle(Paint.Style.STROKE);
					}
					canvas.drawPath(quxian[currentIndex], mPaint);
				}
				if(tuxing[currentIndex] == ZHIXIAN){
					mPaint.setARGB(255 - transparencies[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex]);
					mPaint.setStrokeWidth(cuxis[currentIndex]);
					if(istianchongs[currentIndex] == true){
						mPaint.setStyle(Paint.Style.FILL);
					}else
					{
						mPaint.setStyle(Paint.Style.STROKE);
					}
					canvas.drawLine(X[currentIndex], ys[currentIndex], endx[currentIndex], endy[currentIndex], mPaint);
				}
				if(tuxing[currentIndex] == YUAN){
					mPaint.setARGB(255 - transparencies[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex]);
					mPaint.setStrokeWidth(cuxis[currentIndex]);
					if(istianchongs[currentIndex] == true){
						mPaint.setStyle(Paint.Style.FILL);
					}else
					{
						mPaint.setStyle(Paint.Style.STROKE);
					}
					canvas.drawCircle(X[currentIndex], ys[currentIndex], banjing[currentIndex], mPaint);
				}
				if(tuxing[currentIndex] == TUOYUAN){
					mPaint.setARGB(255 - transparencies[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex]);
					mPaint.setStrokeWidth(cuxis[currentIndex]);
					if(istianchongs[currentIndex] == true){
						mPaint.setStyle(Paint.Style.FILL);
					}else
					{
						mPaint.setStyle(Paint.Style.STROKE);
					}
					RectF rectf = new RectF();
					rectf.left = X[currentIndex];
					rectf.top = ys[currentIndex];
					rectf.right = endx[currentIndex];
					rectf.bottom = endy[currentIndex];
					canvas.drawOval(rectf, mPaint);
				}
				if(tuxing[currentIndex] == ZHIJIAOJUXING){
					mPaint.setARGB(255 - transparencies[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex]);
					mPaint.setStrokeWidth(cuxis[currentIndex]);
					if(istianchongs[currentIndex] == true){
						mPaint.setStyle(Paint.Style.FILL);
					}else
					{
						mPaint.setStyle(Paint.Style.STROKE);
					}
					canvas.drawRect(X[currentIndex], ys[currentIndex], endx[currentIndex], endy[currentIndex], mPaint);
				}
				if(tuxing[currentIndex] == YUANJIAOJUXING){
					mPaint.setARGB(255 - transparencies[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex]);
					mPaint.setStrokeWidth(cuxis[currentIndex]);
					if(istianchongs[currentIndex] == true){
						mPaint.setStyle(Paint.Style.FILL);
					}else
					{
						mPaint.setStyle(Paint.Style.STROKE);
					}
					RectF rectf = new RectF();
					rectf.left = X[currentIndex];
					rectf.top = ys[currentIndex];
					rectf.right = endx[currentIndex];
					rectf.bottom = endy[currentIndex];
					canvas.drawRoundRect(rectf, banjing[currentIndex],banjing[currentIndex],mPaint);
				}
			}
		}

		//绘制选框上下左右的遮罩
		mPaint.setStyle(Paint.Style.FILL);
		// Four grey bands cover everything outside the centred background rectangle. The top and
		// bottom bands reach a fifth of the view height beyond the edges, and the side bands are
		// drawn only when there is a gap; e.g. a 1080 view with a 720 background gives side bands
		// over x -1..180 and 900..1081.
		mPaint.setARGB(255, 50, 50, 50);
		Rect topRect = new Rect();
		topRect.left = 0;
		topRect.top = -viewHeight/5;
		topRect.right = viewWidth;
		topRect.bottom = viewHeight/2-bjheight/2;
		canvas.drawRect(topRect, mPaint);
		if(viewHeight/2+bjheight/2<=viewHeight)
		{
			Rect bottomRect = new Rect();
			bottomRect.left = 0;
			bottomRect.top = viewHeight/2+bjheight/2;
			bottomRect.right = viewWidth;
			bottomRect.bottom = viewHeight+viewHeight/5;
			canvas.drawRect(bottomRect, mPaint);
		}
		if(viewWidth/2-bjwidth/2>0)
		{
			Rect leftRect = new Rect();
			leftRect.left = -1;
			leftRect.top = 0;
			leftRect.right = viewWidth/2-bjwidth/2;
			leftRect.bottom = viewHeight+viewHeight/5;
			canvas.drawRect(leftRect, mPaint);
		}
		if(viewWidth/2+bjwidth/2<viewWidth)
		{
			Rect rightRect = new Rect();
			rightRect.left = viewWidth/2+bjwidth/2;
			rightRect.top = 0;
			rightRect.right = viewWidth+1;
			rightRect.bottom = viewHeight+viewHeight/5;
			canvas.drawRect(rightRect, mPaint);
		}
		// 在画布上绘画
		invalidate();
	}
	/**
	 * Clears the layer to transparent and replays slots 1..currentIndex in order, so each eraser
	 * stroke clears only the items drawn before it, just as it did when first drawn.
	 */
	private void draw1(){
		huabanBitmap.eraseColor(Color.argb(0, 0, 0, 0));
		if(currentIndex>0){
			for(int i=1;i<=currentIndex;i++){
				draw2(huabanCanvas, i);
			}
		}
	}
	/**
	 * Rasterises slot i from its stored values; slot 0 is skipped. Bitmap items get the same
	 * scale, rotate and translate matrix as the live preview, and as a side effect the shared
	 * scaleX and scaleY now belong to slot i.
	 */
	private void draw2(Canvas canvas,int i){
		if(i>0){
			if(tuxing[i] == WENZI){
				mPaint.setAlpha(255 - transparencies[i]);
				Matrix matrix = new Matrix();
				matrix.setScale(scales[i], scales[i], 0, 0);
				matrix.postRotate(angles[i], bitmapw[i] * scales[i] / 2, bitmaph[i] * scales[i]/ 2);
				scaleX=(int)(X[i]+(bitmapw[i]-bitmapw[i]*scales[i])/2);
				scaleY=(int)(ys[i]+(bitmaph[i]-bitmaph[i]*scales[i])/2);
				matrix.postTranslate(scaleX, scaleY);
				canvas.drawBitmap(bitmaps[i], matrix, mPaint);
			}
			if(tuxing[i] == QIPAOWENZI){
				mPaint.setAlpha(255 - transparencies[i]);
				Matrix matrix = new Matrix();
				matrix.setScale(scales[i], scales[i], 0, 0);
				matrix.postRotate(angles[i], bitmapw[i] * scales[i] / 2, bitmaph[i] * scales[i]/ 2);
				scaleX=(int)(X[i]+(bitmapw[i]-bitmapw[i]*scales[i])/2);
				scaleY=(int)(ys[i]+(bitmaph[i]-bitmaph[i]*scales[i])/2);
				matrix.postTranslate(scaleX, scaleY);
				canvas.drawBitmap(bitmaps[i], matrix, mPaint);
			}
			if(tuxing[i] == TUPIAN){
				mPaint.setAlpha(255 - transparencies[i]);
				Matrix matrix = new Matrix();
				matrix.setScale(scales[i], scales[i], 0, 0);
				matrix.postRotate(angles[i], bitmapw[i] * scales[i] / 2, bitmaph[i] * scales[i]/ 2);
				scaleX=(int)(X[i]+(bitmapw[i]-bitmapw[i]*scales[i])/2);
				scaleY=(int)(ys[i]+(bitmaph[i]-bitmaph[i]*scales[i])/2);
				matrix.postTranslate(scaleX, scaleY);
				canvas.drawBitmap(bitmaps[i], matrix, mPaint);
			}
			if(tuxing[i] == JIANTOU){
				mPaint.setAlpha(255 - transparencies[i]);
				Matrix matrix = new Matrix();
				matrix.setScale(scales[i], scales[i], 0, 0);
				matrix.postRotate(angles[i], bitmapw[i] * scales[i] / 2, bitmaph[i] * scales[i]/ 2);
				scaleX=(int)(X[i]+(bitmapw[i]-bitmapw[i]*scales[i])/2);
				scaleY=(int)(ys[i]+(bitmaph[i]-bitmaph[i]*scales[i])/2);
				matrix.postTranslate(scaleX, scaleY);
				canvas.drawBitmap(bitmaps[i], matrix, mPaint);
			}
			if(tuxing[i] == QUXIAN){
				// Eraser strokes use their own stored width with the clearing paint.
				if(isxiangpica[i] == true){
					mEraserPaint.setStrokeWidth(cuxis[i]);
					canvas.drawPath(quxian[i], mEraserPaint);
				}else
				{
					mPaint.setARGB(255 - transparencies[i], reds[i], greens[i], blues[i]);
					mPaint.setStrokeWidth(cuxis[i]);
					if(istianchongs[i] == true){
						mPaint.setStyle(Paint.Style.FILL);
					}else
					{
						mPaint.setStyle(Paint.Style.STROKE);
					}
					canvas.drawPath(quxian[i], mPaint);
				}
			}
			if(tuxing[i] == ZHIXIAN){
				mPaint.setARGB(255 - transparencies[i], reds[i], greens[i], blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if(istianchongs[i] == true){
					mPaint.setStyle(Paint.Style.FILL);
				}else
				{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawLine(X[i], ys[i], endx[i], endy[i], mPaint);
			}
			if(tuxing[i] == YUAN){
				mPaint.setARGB(255 - transparencies[i], reds[i], greens[i], blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if(istianchongs[i] == true){
					mPaint.setStyle(Paint.Style.FILL);
				}else
				{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawCircle(X[i], ys[i], banjing[i], mPaint);
			}
			if(tuxing[i] == TUOYUAN){
				mPaint.setARGB(255 - transparencies[i], reds[i], greens[i], blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if(istianchongs[i] == true){
					mPaint.setStyle(Paint.Style.FILL);
				}else
				{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				RectF rectf = new RectF();
				rectf.left = X[i];
				rectf.top = ys[i];
				rectf.right = endx[i];
				rectf.bottom = endy[i];
				canvas.drawOval(rectf, mPaint);
			}
			if(tuxing[i] == ZHIJIAOJUXING){
				mPaint.setARGB(255 - transparencies[i], reds[i], greens[i], blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if(istianchongs[i] == true){
					mPaint.setStyle(Paint.Style.FILL);
				}else
				{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawRect(X[i], ys[i], endx[i], endy[i], mPaint);
			}
			if(tuxing[i] == YUANJIAOJUXING){
				mPaint.setARGB(255 - transparencies[i], reds[i], greens[i], blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if(istianchongs[i] == true){
					mPaint.setStyle(Paint.Style.FILL);
				}else
				{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				RectF rectf = new RectF();
				rectf.left = X[i];
				rectf.top = ys[i];
				rectf.right = endx[i];
				rectf.bottom = endy[i];
				canvas.drawRoundRect(rectf, banjing[i],banjing[i],mPaint);
			}
		}
	}

	//把背景图片缩放到刚好放进控件，并记录背景的宽高
	private Bitmap Tiaojietupiandaxiao(Bitmap bitmap) {
		// Fits a picture inside the view, keeping its aspect ratio: when the picture is relatively
		// taller than the view the heights are matched, otherwise the widths. For example, a 2000
		// by 1000 image in a 1080 by 1920 view is scaled by 0.54 to 1080 by 540. The result
		// becomes the background size, and the given bitmap is recycled when a new one was made,
		// so callers must not use it afterwards.
		int oldImageWidth=bitmap.getWidth();
		int oldImageHeight=bitmap.getHeight();
		float oldImagepercent = (float)oldImageHeight/(float)oldImageWidth;
		float zpsPercent = (float)viewHeight/(float)viewWidth;
		Matrix matrix=new Matrix();
		if(oldImagepercent>zpsPercent){
			float scalePercent =  viewHeight/(float)oldImageHeight;
			matrix.postScale(scalePercent,scalePercent);
			Bitmap newbitmap=Bitmap.createBitmap(bitmap,0,0,oldImageWidth,oldImageHeight,matrix,true);
			// createBitmap can hand back the source itself, so the source is only recycled when it
			// differs from the result.
			if (null != bitmap&&false == bitmap.equals(newbitmap)&&!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			bjwidth=newbitmap.getWidth();
			bjheight=newbitmap.getHeight();
			return newbitmap;
		}else{
			float scalePercent =  viewWidth/(float)oldImageWidth;
			matrix.postScale(scalePercent,scalePercent);
			Bitmap newbitmap=Bitmap.createBitmap(bitmap,0,0,oldImageWidth,oldImageHeight,matrix,true);
			if (null != bitmap&&false == bitmap.equals(newbitmap)&&!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			bjwidth=newbitmap.getWidth();
			bjheight=newbitmap.getHeight();
			return newbitmap;
		}
	}

	//计算控件外框四个角旋转后的位置
	private void computeRect(int left, int top, int right, int bottom, float degrees)
	{
		// Pushes each side out by a margin that is a fixed fraction of the view width, then
		// rotates the four corners about the box centre by degrees and stores them for
		// currentIndex, where draw and JudgeStatus read them.
		int jccd = (int)(viewWidth*0.0074074073f);
		left -= jccd;
		top -= jccd;
		right += jccd;
		bottom += jccd;
		Point lefttopPoint = new Point(left, top);
		Point righttopPoint = new Point(right, top);
		Point rightbottomPoint = new Point(right, bottom);
		Point leftbottomPoint = new Point(left, bottom);
		Point centerPoint = new Point((left + right) / 2, (top + bottom) / 2);
		mLTPoint[currentIndex] = obtainRoationPoint(centerPoint, lefttopPoint, degrees);
		mRTPoint[currentIndex] = obtainRoationPoint(centerPoint, righttopPoint, degrees);
		mRBPoint[currentIndex] = obtainRoationPoint(centerPoint, rightbottomPoint, degrees);
		mLBPoint[currentIndex] = obtainRoationPoint(centerPoint, leftbottomPoint, degrees);
	}

	/**
	 * 求srcPoint绕centerPoint逆时针旋转后的点坐标
	 */
	public static Point obtainRoationPoint(Point centerPoint, Point srcPoint, float degrees)
	{
		//逆时针旋转
		Point newP = new Point();
		// Turns the offset from the centre into a radius and an angle, taking the angle from asin
		// by quadrant, adds degrees, and turns the result back into a point. With y pointing down,
		// a positive angle turns from +x towards +y, as Matrix.postRotate does; e.g. offset (10,0)
		// turned by 90 degrees becomes (0,10).
		newP.x = srcPoint.x - centerPoint.x;
		newP.y = srcPoint.y - centerPoint.y;
		Point dstPoint = new Point();
		double r = Math.sqrt(newP.x * newP.x + newP.y * newP.y);
		double disK = 0;

		if (newP.x == 0 && newP.y == 0)
		{
			// A point on the centre has no angle, so the centre object itself is returned.
			return centerPoint;
		}
		else
		{
			if (newP.x >= 0 && newP.y >= 0)
			{
				disK = Math.asin(newP.y / r);
			}
			else if (newP.x < 0 && newP.y >= 0)
			{
				disK = Math.asin(Math.abs(newP.x) / r) + Math.PI / 2;
			}
			else if (newP.x < 0 && newP.y < 0)
			{
				disK = Math.asin(Math.abs(newP.y) / r) + Math.PI;
			}
			else if (newP.x >= 0 && newP.y < 0)
			{
				// Example: offset (0,-10) gives asin(0) + 3π/2, i.e. 270 degrees, which is
				// straight up on screen.
				disK = Math.asin(newP.x / r) + Math.PI * 3 / 2;
			}
		}
		disK = degreeToRadian(radianToDegree(disK) + degrees);
		// Results are rounded to whole pixels.
		dstPoint.x = (int) Math.round(r * Math.cos(disK));
		dstPoint.y = (int) Math.round(r * Math.sin(disK));
		dstPoint.x = centerPoint.x + dstPoint.x;
		dstPoint.y = centerPoint.y + dstPoint.y;

		return dstPoint;
	}

	//生成旋转按钮的图标
	public Bitmap getRotateBitmap() {
		// Loads the rotate icon and scales it, keeping its aspect ratio, to a width that is a
		// fixed fraction of the view width. The unscaled decode is recycled unless createBitmap
		// returned it. Callers keep the result in xzBitmap.
		Bitmap rotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xuanzhuan);	
		int desWidth = (int)(viewWidth*0.09259259f);
		int oldImageWidth=rotateBitmap.getWidth();
		int oldImageHeight=rotateBitmap.getHeight();
		Matrix matrix=new Matrix();
		float scalePercent=(float)desWidth/(float)oldImageWidth;
		matrix.postScale(scalePercent,scalePercent);
		Bitmap newbitmap = Bitmap.createBitmap(rotateBitmap,0,0,oldImageWidth,oldImageHeight,matrix,true);
		if (null != rotateBitmap && !rotateBitmap.equals(newbitmap) && !rotateBitmap.isRecycled()) {
			rotateBitmap.recycle();
		}
		return newbitmap;
	}

	//小图片适应背景框的大小
	public Bitmap resetSize(Bitmap bitmap,int desWidth) {
		// Scales a bitmap to half the background along its limiting side, keeping its aspect
		// ratio. For example, an 800 by 600 image on a 1080 by 1920 background is width-bound with
		// scale (1080/800)/2 = 0.675, giving 540 by 405. The input is recycled when a new bitmap
		// was made.
		int oldImageWidth=bitmap.getWidth();
		int oldImageHeight=bitmap.getHeight();
		float oldImagepercent = (float)oldImageHeight/(float)oldImageWidth;
		float dibanpercent = (float)bjheight/(float)bjwidth;
		Matrix matrix=new Matrix();
		if(oldImagepercent>dibanpercent){
			float scalePercent = (bjheight/(float)oldImageHeight)/2;
			matrix.postScale(scalePercent,scalePercent);
			Bitmap newbitmap=Bitmap.createBitmap(bitmap,0,0,oldImageWidth,oldImageHeight,matrix,true);
			if (null != bitmap&&false == bitmap.equals(newbitmap)&&!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			return newbitmap;
		}else{
			float scalePercent = (bjwidth/(float)oldImageWidth)/2;
			matrix.postScale(scalePercent,scalePercent);
			Bitmap newbitmap=Bitmap.createBitmap(bitmap,0,0,oldImageWidth,oldImageHeight,matrix,true);
			if (null != bitmap&&false == bitmap.equals(newbitmap)&&!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			return newbitmap;
		}
	}
	/**
	 * Changes the pen colour for new items. The newest item is re-rendered in the new colour only
	 * if it is text, bubble text or an arrow and the current tool is of the same type; pictures
	 * and finished shapes keep their colour.
	 */
	public void setColor(int r,int g,int b){
		red = r;
		green = g;
		blue= b;
		if(tuxing[currentIndex] == WENZI&&tuxing[currentIndex] == TuXing){
			reds[currentIndex] = red;
			greens[currentIndex] = green;
			blues[currentIndex] = blue;
			if(wenziLx[currentIndex] == HXWENZI){
				bitmaps[currentIndex] = getHxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex]);
			}else
			{
				bitmaps[currentIndex] = getVerticalTextBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex]);
			}
		}
		if(tuxing[currentIndex] == QIPAOWENZI&&tuxing[currentIndex] == TuXing){
			reds[currentIndex] = red;
			greens[currentIndex] = green;
			blues[currentIndex] = blue;
			bitmaps[currentIndex]=getTextBubbleBitmap(textBubbles[currentIndex],wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex]);
			// Bubble bitmaps are resized after every rebuild, so their stored size changes with
			// them.
			bitmaps[currentIndex] = resetSize(bitmaps[currentIndex], textBubbleWidth);
			bitmapw[currentIndex] = bitmaps[currentIndex].getWidth();
			bitmaph[currentIndex] = bitmaps[currentIndex].getHeight();
		}
		if(tuxing[currentIndex] == JIANTOU&&tuxing[currentIndex] == TuXing){
			reds[currentIndex] = red;
			greens[currentIndex] = green;
			blues[currentIndex] = blue;
			bitmaps[currentIndex]  = new ArrowManager().getArrowBitmapByIndex(arrowIndexs[currentIndex], bjwidth, reds[currentIndex], greens[currentIndex], blues[currentIndex]);
			bitmapw[currentIndex] = bitmaps[currentIndex].getWidth();
			bitmaph[currentIndex] = bitmaps[currentIndex].getHeight();
		}
	}
	/**
	 * Stores the size for the newest slot. For text it re-renders the bitmap, whose font size the
	 * generators derive from the background width, and rebuilds the live matrix and frame with the
	 * existing scale and angle.
	 */
	public void setWzSize(int s){
		wzSize = s;
		wenziSize[currentIndex] = wzSize;
		if(tuxing[currentIndex] == WENZI){
			if(wenziLx[currentIndex] == HXWENZI){
				bitmaps[currentIndex] = getHxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex]);		
			}else
			{
				bitmaps[currentIndex] = getVerticalTextBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex]);
			}
			matrix.reset();
			matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
			matrix.postRotate(angles[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
			scaleX=(int)(X[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
			scaleY=(int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
			matrix.postTranslate(scaleX, scaleY);
			computeRect(scaleX, scaleY, (int)(scaleX+bitmapw[currentIndex]*scales[currentIndex]), (int)(scaleY+bitmaph[currentIndex]*scales[currentIndex]), angles[currentIndex]);
		}
	}
	/**
	 * Writes any live bitmap item into huabanBitmap, opens a new slot and decodes the file at p,
	 * fitted to half the background and placed at the background's top-left corner, unscaled and
	 * unrotated. The tool and slot type become picture only after the load succeeds.
	 */
	public void setTupian(String p){
		try{
			if(TuXing == WENZI||TuXing == TUPIAN||TuXing == QIPAOWENZI||TuXing == JIANTOU){
				draw2(huabanCanvas, currentIndex);
				isDraw = true;
			}
			growArrays();
			currentIndex++;
			maxn = currentIndex;
			transparencies[currentIndex] = transparency;
			angle = 0;
			angles[currentIndex] = angle;
			X[currentIndex] = viewWidth/2-bjwidth/2;
			ys[currentIndex] = viewHeight/2-bjheight/2;
			// The stream is closed even if decoding fails; an IOException or an OutOfMemoryError
			// leads to the rollback below.
			try(InputStream in = new FileInputStream(p)){
				bitmaps[currentIndex] =  resetSize(BitmapFactory.decodeStream(in), bjwidth/2);
			}
			bitmapw[currentIndex] = bitmaps[currentIndex].getWidth();
			bitmaph[currentIndex] = bitmaps[currentIndex].getHeight();
			computeRect(X[currentIndex], ys[currentIndex], X[currentIndex]+bitmapw[currentIndex], ys[currentIndex]+bitmaph[currentIndex], angles[currentIndex]);
			scales[currentIndex] = 1.0f;
			matrix.reset();
			matrix.postRotate(angles[currentIndex], bitmapw[currentIndex] / 2, bitmaph[currentIndex] / 2);
			matrix.postTranslate(X[currentIndex], ys[currentIndex]);
			// The rotate icon is made once and shared by all bitmap items.
			if(xzBitmap==null)
			{
				xzBitmap=getRotateBitmap();
			}
		}catch(IOException e){
			// On failure the slot count is rolled back. The previous item has already been
			// committed and stays committed, so the tool leaves it for curves.
			currentIndex--;
			maxn=currentIndex;
			if(TuXing == WENZI||TuXing == TUPIAN||TuXing == QIPAOWENZI||TuXing == JIANTOU)
				TuXing = QUXIAN;
			return;
		}catch(OutOfMemoryError error){
			//图片过大导致内存不足
			System.gc();
			currentIndex--;
			maxn=currentIndex;
			if(TuXing == WENZI||TuXing == TUPIAN||TuXing == QIPAOWENZI||TuXing == JIANTOU)
				TuXing = QUXIAN;
			return;

		}
		TuXing = TUPIAN;
		tuxing[currentIndex] = TuXing;
		isDraw = false;
		isxpc = false;
	}
	/**
	 * Adds bubble text, where p is the text and tb the bubble template. The previous live bitmap
	 * item is committed first, and the new slot takes the current colour, typeface and
	 * transparency and is placed at the background's top-left corner.
	 */
	public void setTextBubblesTupian(String p,TextBubble tb){
		if(TuXing == WENZI||TuXing == TUPIAN||TuXing == QIPAOWENZI||TuXing == JIANTOU){
			draw2(huabanCanvas, currentIndex);
			isDraw = true;
		}
		growArrays();
		currentIndex++;
		maxn = currentIndex;

		wenzis[currentIndex] = p;
		textBubbles[currentIndex] = tb;
		wenziSize[currentIndex] = wzSize;
		reds[currentIndex] = red;
		greens[currentIndex] = green;
		blues[currentIndex] = blue;
		transparencies[currentIndex] = transparency;
		wztypes[currentIndex] = wzType;
		angle = 0;
		angles[currentIndex] = angle;
		X[currentIndex] = viewWidth/2-bjwidth/2;
		ys[currentIndex] = viewHeight/2-bjheight/2;
		bitmaps[currentIndex]=getTextBubbleBitmap(textBubbles[currentIndex],wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex]);
		bitmaps[currentIndex] = resetSize(bitmaps[currentIndex], textBubbleWidth);
		bitmapw[currentIndex] = bitmaps[currentIndex].getWidth();
		bitmaph[currentIndex] = bitmaps[currentIndex].getHeight();
		computeRect(X[currentIndex], ys[currentIndex], X[currentIndex]+bitmapw[currentIndex], ys[currentIndex]+bitmaph[currentIndex], angles[currentIndex]);
		scales[currentIndex] = 1.0f;
		matrix.reset();
		matrix.postRotate(angles[currentIndex], bitmapw[currentIndex] / 2, bitmaph[currentIndex] / 2);
		matrix.postTranslate(X[currentIndex], ys[currentIndex]);
		// If memory runs out while making the rotate icon, the slot count goes back and the tool
		// stays unchanged.
		try{
		if(xzBitmap==null)
		{
			xzBitmap=getRotateBitmap();
		}
		}catch(OutOfMemoryError error){
			//图片过大导致内存不足
			System.gc();
			currentIndex--;
			maxn=currentIndex;
			return;

		}
		TuXing = QIPAOWENZI;
		tuxing[currentIndex] = TuXing;
		isDraw = false;
		isxpc = false;
	}
	/**
	 * Only stores the angle; the caller rebuilds the matrix and frame afterwards.
	 */
	public void setWzJiaodu(int d)
	{
		angle = d;
		angles[currentIndex] = d;
	}
	/**
	 * Adds text: lx HXWENZI gives horizontal text, and any other value gives vertical text. The
	 * text generator must run before computeRect, because it is what fills bitmapw and bitmaph for
	 * the new slot.
	 */
	public void setWz(String p,int lx){
		if(TuXing == WENZI||TuXing == TUPIAN||TuXing == QIPAOWENZI||TuXing == JIANTOU){
			draw2(huabanCanvas, currentIndex);
			isDraw = true;
		}
		growArrays();
		currentIndex++;
		maxn = currentIndex;
		wenzis[currentIndex] = p;
		wenziSize[currentIndex] = wzSize;
		reds[currentIndex] = red;
		greens[currentIndex] = green;
		blues[currentIndex] = blue;
		transparencies[currentIndex] = transparency;
		wztypes[currentIndex] = wzType;
		wenziLx[currentIndex] = lx;
		angle = 0;
		angles[currentIndex] = angle;
		X[currentIndex] = viewWidth/2-bjwidth/2;
		ys[currentIndex] = viewHeight/2-bjheight/2;
		if(lx == HXWENZI){
			bitmaps[currentIndex] = getHxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex]);
		}else
		{
			bitmaps[currentIndex] = getVerticalTextBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex]);
		}
		computeRect(X[currentIndex], ys[currentIndex], X[currentIndex]+bitmapw[currentIndex], ys[currentIndex]+bitmaph[currentIndex], angles[currentIndex]);
		scales[currentIndex] = 1.0f;
		matrix.reset();
		matrix.postRotate(angles[currentIndex], bitmapw[currentIndex] / 2, bitmaph[currentIndex] / 2);
		matrix.postTranslate(X[currentIndex], ys[currentIndex]);
		try{
			if(xzBitmap==null)
			{
				xzBitmap=getRotateBitmap();
			}
		}catch(OutOfMemoryError error){
			//图片过大导致内存不足
			System.gc();
			currentIndex--;
			maxn=currentIndex;
			return;

		}
		TuXing = WENZI;
		tuxing[currentIndex] = TuXing;
		isDraw = false;
		isxpc = false;
	}
	/**
	 * Adds an arrow whose bitmap ArrowManager builds from arrowIndex, the background width and the
	 * pen colour; the index is kept so that setColor can rebuild the arrow.
	 */
	public void setArrow(int arrowIndex){
		if(TuXing == WENZI||TuXing == TUPIAN||TuXing == QIPAOWENZI||TuXing == JIANTOU){
			draw2(huabanCanvas,currentIndex);
			isDraw = true;
		}
		growArrays();
		currentIndex++;
		maxn = currentIndex;
		reds[currentIndex] = red;
		greens[currentIndex] = green;
		blues[currentIndex] = blue;
		transparencies[currentIndex] = transparency;
		angle = 0;
		angles[currentIndex] = angle;
		X[currentIndex] = viewWidth/2-bjwidth/2;
		ys[currentIndex] = viewHeight/2-bjheight/2;
		arrowIndexs[currentIndex] = arrowIndex;
		bitmaps[currentIndex] = new ArrowManager().getArrowBitmapByIndex(arrowIndexs[currentIndex], bjwidth, reds[currentIndex], greens[currentIndex], blues[currentIndex]);
		bitmapw[currentIndex] = bitmaps[currentIndex].getWidth();
		bitmaph[currentIndex] = bitmaps[currentIndex].getHeight();
		computeRect(X[currentIndex], ys[currentIndex], X[currentIndex]+bitmapw[currentIndex], ys[currentIndex]+bitmaph[currentIndex], angles[currentIndex]);
		scales[currentIndex] = 1.0f;
		matrix.reset();
		matrix.postRotate(angles[currentIndex], bitmapw[currentIndex] / 2, bitmaph[currentIndex] / 2);
		matrix.postTranslate(X[currentIndex], ys[currentIndex]);
		try{
			if(xzBitmap==null)
			{
				xzBitmap=getRotateBitmap();
			}
		}catch(OutOfMemoryError error){
			//图片过大导致内存不足
			System.gc();
			currentIndex--;
			maxn=currentIndex;
			return;

		}
		TuXing = JIANTOU;
		tuxing[currentIndex] = TuXing;
		isDraw = false;
		isxpc = false;
	}
	/**
	 * Commits any live bitmap item, then switches tool and turns the eraser off, so the next touch
	 * starts fresh.
	 */
	public void setTuXing(int tx){
		if(TuXing == WENZI||TuXing == TUPIAN||TuXing == QIPAOWENZI||TuXing == JIANTOU){
			draw2(huabanCanvas, currentIndex);
		}
		isDraw = true;
		TuXing = tx;
		isxpc = false;
	}
	/**
	 * Replaces the text of the newest slot and re-renders it when it is text or bubble text,
	 * keeping its position, scale and angle; for any other type the string is stored and nothing
	 * else changes.
	 */
	public void genghuanWz(String p){
		wenzis[currentIndex] = p;
		if(tuxing[currentIndex] == WENZI){
			if(wenziLx[currentIndex] == HXWENZI){
				bitmaps[currentIndex] = getHxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex]);
			}else
			{
				bitmaps[currentIndex] = getVerticalTextBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex]);
			}
		}else{
			if(tuxing[currentIndex] == QIPAOWENZI){
				bitmaps[currentIndex]=getTextBubbleBitmap(textBubbles[currentIndex],wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex]);
				bitmaps[currentIndex] = resetSize(bitmaps[currentIndex], textBubbleWidth);
				bitmapw[currentIndex] = bitmaps[currentIndex].getWidth();
				bitmaph[currentIndex] = bitmaps[currentIndex].getHeight();
			}else
				return;
		}
		matrix.reset();
		matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
		matrix.postRotate(angles[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
		scaleX=(int)(X[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
		scaleY=(int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
		matrix.postTranslate(scaleX, scaleY);
		computeRect(scaleX, scaleY, (int)(scaleX+bitmapw[currentIndex]*scales[currentIndex]), (int)(scaleY+bitmaph[currentIndex]*scales[currentIndex]), angles[currentIndex]);
	}
	/**
	 * Sets the typeface for new text and re-renders the newest slot when it is text or bubble
	 * text, in the same way as genghuanWz.
	 */
	public void setWzType(Typeface tf){
		wzType = tf;
		wztypes[currentIndex] = wzType;
		if(tuxing[currentIndex] == WENZI){
			if(wenziLx[currentIndex] == HXWENZI){
				bitmaps[currentIndex] = getHxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex]);
			}else
			{
				bitmaps[currentIndex] = getVerticalTextBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex]);
			}
		}else{
			if(tuxing[currentIndex] == QIPAOWENZI){
				bitmaps[currentIndex]=getTextBubbleBitmap(textBubbles[currentIndex],wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex]);
				bitmaps[currentIndex] = resetSize(bitmaps[currentIndex], textBubbleWidth);
				bitmapw[currentIndex] = bitmaps[currentIndex].getWidth();
				bitmaph[currentIndex] = bitmaps[currentIndex].getHeight();
			}else
				return;
		}
		matrix.reset();
		matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
		matrix.postRotate(angles[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
		scaleX=(int)(X[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
		scaleY=(int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
		matrix.postTranslate(scaleX, scaleY);
		computeRect(scaleX, scaleY, (int)(scaleX+bitmapw[currentIndex]*scales[currentIndex]), (int)(scaleY+bitmaph[currentIndex]*scales[currentIndex]), angles[currentIndex]);
	}

	//背景设置成颜色
	public void setColorbj(int r,int g,int b){
		// Repaints the whole background layer with the colour, covering any picture. If the pen
		// colour equals the new background colour, the pen is switched to a fixed other colour so
		// new strokes stay visible.
		bjred = r;
		bjgreen = g;
		bjblue = b;
		if(bjred==red&&bjgreen==green&&bjblue==blue)
		{
			red=255;
			green=100;
			blue=130;
		}
		Canvas canvas=new Canvas(beijingBitmap);
		canvas.drawRGB(bjred, bjgreen, bjblue);
		isTupianbj = false;
	}

	//背景设置成图片
	public void setTupianbj(String path){
		// Loads a picture background from a file path; on a read error or lack of memory it falls
		// back to the current background colour.
		tpPath = path;
		try{
			try(InputStream in = new FileInputStream(path)){
				setTupianbjBitmap(BitmapFactory.decodeStream(in));
			}
		}catch(IOException e){
			setColorbj(bjred, bjgreen, bjblue);
			isTupianbj = false;
			return;
		}catch(OutOfMemoryError error){
			System.gc();
			setColorbj(bjred, bjgreen, bjblue);
			isTupianbj = false;
			return;

		}
	}

	//背景设置成图片(Bitmap)
	public void setTupianbjBitmap(Bitmap bitmap){
		// Fits the bitmap with Tiaojietupiandaxiao, which also updates bjwidth and bjheight, draws
		// it centred in the background layer, then recycles the fitted copy. The bitmap passed in
		// may already have been recycled by the fitting step.
		bjBitmap = Tiaojietupiandaxiao(bitmap);
		if(bjBitmap!=null)
		{
			Canvas canvas=new Canvas(beijingBitmap);
			canvas.drawBitmap(bjBitmap, viewWidth/2-bjwidth/2, viewHeight/2-bjheight/2, mPaint);
			bjBitmap.recycle();
			// With no file or Uri to reload (a bitmap given directly), export renders the
			// on-screen picture as it does for a colour background.
			isTupianbj = tpPath!=null||tpUri!=null;
		}
	}

	//背景设置成Uri指向的图片
	public void setTupianbj(Uri uri){
		// Same as the path version, but for a content Uri; tpPath is cleared so that export reads
		// this Uri again.
		tpUri = uri;
		tpPath = null;
		try{
			try(InputStream in = context.getContentResolver().openInputStream(uri)){
				bjBitmap = Tiaojietupiandaxiao(BitmapFactory.decodeStream(in));
			}
		}catch(IOException e){
			setColorbj(bjred, bjgreen, bjblue);
			isTupianbj = false;
			return;
		}catch(OutOfMemoryError error){
			System.gc();
			setColorbj(bjred, bjgreen, bjblue);
			isTupianbj = false;
			return;

		}
		if(bjBitmap!=null)
		{
			Canvas canvas=new Canvas(beijingBitmap);
			canvas.drawBitmap(bjBitmap, viewWidth/2-bjwidth/2, viewHeight/2-bjheight/2, mPaint);
			bjBitmap.recycle();
			isTupianbj = true;
		}
	}

	//根据屏幕自动算出背景的宽高，正好填满控件的宽高或长度
	public void setbjWidthandHeight(int w,int h){
		// Computes the fitted background size for a w by h picture without loading it, in the same
		// way as Tiaojietupiandaxiao. For example, 1000 by 2000 in a 1080 by 1920 view is
		// height-bound with scale 0.96, giving 960 by 1920.
		float percent = (float)h/(float)w;
		float zpsPercent = (float)viewHeight/(float)viewWidth;
		if(percent > zpsPercent){
			float xiaoSf = (float)viewHeight/(float)h;
			bjwidth = (int)(w * xiaoSf);
			bjheight = (int)(h * xiaoSf);
		}else
		{
			float xiaoSf = (float)viewWidth/(float)w;
			bjwidth = (int)(w * xiaoSf);
			bjheight = (int)(h * xiaoSf);
		}
	}
	/**
	 * Commits any live bitmap item and switches to curves in eraser mode.
	 */
	public void setXiangpica(){
		if(TuXing == WENZI||TuXing == TUPIAN||TuXing == QIPAOWENZI||TuXing == JIANTOU){
			draw2(huabanCanvas, currentIndex);
		}
		isDraw = true;
		TuXing = QUXIAN;
		isxpc = true;
	}
	public void setCuxi(int cu)
	{
		// For example, cu 10 on a 720-px view gives (int)(10/1080*720) = 6.
		strokeWidth = (int)(cu/1080f*viewWidth);
	}
	/**
	 * Stores the transparency for new items. It also applies it to the newest slot when that slot
	 * is text, a picture, an arrow or bubble text of the current tool's type.
	 */
	public void setTmd(int tm){
		transparency = tm;
		if(tuxing[currentIndex] == WENZI||tuxing[currentIndex] == TUPIAN||TuXing == QIPAOWENZI||tuxing[currentIndex]==JIANTOU){
			if(tuxing[currentIndex] == TuXing){
				transparencies[currentIndex] = transparency;
			}
		}
	}
	/**
	 * Applies only to shapes started afterwards.
	 */
	public void setTianchong(boolean itc){
		istianchong = itc;
	}
	/**
	 * Empties the picture by setting both counters to 0 and clearing the layer. Slot data is left
	 * to be overwritten, and with maxn at 0 nothing can be redone.
	 */
	public void setQingchu(){
		isDraw = true;
		currentIndex = 0;
		maxn = 0;
		TuXing = QUXIAN;
		isxpc = false;
		draw1();
	}

	/**
	 * Undo; returns false when there is nothing to undo. When the top slot is a bitmap item (or
	 * the tool is bubble text) and an older slot exists, the tool takes that older slot's type,
	 * including eraser mode for eraser curves; then the top slot is dropped.
	 */
	public boolean setCexiao(){//撤消
		if(currentIndex>0){
			isDraw = true;
			if(tuxing[currentIndex]==WENZI||tuxing[currentIndex] == TUPIAN||TuXing == QIPAOWENZI||tuxing[currentIndex]==JIANTOU){
				if(currentIndex>1){
					TuXing = tuxing[currentIndex-1];
					if(tuxing[currentIndex-1]==QUXIAN){
						if(isxiangpica[currentIndex-1]==true){
							isxpc = true;
						}else
						{
							isxpc = false;
						}
					}
				}
			}
			currentIndex--;
			// If the new top slot is a bitmap item, it becomes live again when touch is enabled;
			// otherwise, and for every other type, the layer is rebuilt.
			if(tuxing[currentIndex] == WENZI||tuxing[currentIndex] == QIPAOWENZI||tuxing[currentIndex]==TUPIAN||tuxing[currentIndex]==JIANTOU){
				if(isTouchCanable == true)
				{
					keepEndBitmapTouch();
				}else
				{
					draw1();
					TuXing = QUXIAN;
				}
			}else{
				draw1();
			}
			// With nothing left, a bitmap tool falls back to curves without the eraser.
			if(currentIndex==0){
				if(TuXing == WENZI||TuXing == TUPIAN||TuXing ==QIPAOWENZI||TuXing == JIANTOU){
					TuXing = QUXIAN;
					isxpc = false;
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * Redo, mirroring setCexiao. While currentIndex is below maxn it moves up one slot, takes the
	 * tool from the restored slot when the current top is a bitmap item, and then either rebuilds
	 * the layer or makes the restored bitmap item live.
	 */
	public boolean setHuifu(){//恢复
		if(currentIndex<maxn){
			isDraw = true;
			if(tuxing[currentIndex]==WENZI||tuxing[currentIndex] == TUPIAN||TuXing == QIPAOWENZI||tuxing[currentIndex]==JIANTOU){
				TuXing = tuxing[currentIndex + 1];
				if(tuxing[currentIndex + 1] == QUXIAN){

					if(isxiangpica[currentIndex + 1] == true){
						isxpc = true;
					}else
					{
						isxpc = false;
					}
				}
			}
			currentIndex++;
			if(tuxing[currentIndex] == WENZI||tuxing[currentIndex] == QIPAOWENZI||tuxing[currentIndex]==TUPIAN||tuxing[currentIndex]==JIANTOU){
				if(isTouchCanable == true)
				{
					keepEndBitmapTouch();
				}else
				{
					draw1();
					TuXing = QUXIAN;
				}
			}else{
				draw1();
			}
			return true;
		}
		return false;
	}
	/**
	 * Replays every slot below the top into the layer, then makes the top bitmap item live again
	 * with a matrix rebuilt from its slot. Its frame corners keep the values stored when it was
	 * last edited.
	 */
	private void keepEndBitmapTouch()
	{
		currentIndex--;
		draw1();
		currentIndex++;
		matrix.reset();
		matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
		matrix.postRotate(angles[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
		scaleX=(int)(X[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
		scaleY=(int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
		matrix.postTranslate(scaleX, scaleY);
		isDraw=false;
		TuXing=tuxing[currentIndex];
	}

	public void setTouchCanable(boolean canTouch)
	{
		isTouchCanable = canTouch;
	}
	public void setIsDrawNow(boolean isDrawN)
	{
		isDrawNow= isDrawN;
	}
	/**
	 * When touch is disabled, commits any live bitmap item and returns to curves.
	 */
	public void setDrawBitmapComplete(){
		if(!isTouchCanable){
			if(TuXing == WENZI||TuXing == TUPIAN||TuXing == QIPAOWENZI||TuXing == JIANTOU){
				draw2(huabanCanvas, currentIndex);
			}
			isDraw = true;
			TuXing = QUXIAN;
		}
	}



	//将文本生成位图bitmap
	private Bitmap getHxWzBitmap(String content,int red1,int green1,int blue1,Typeface tp) {

		//如果文字的宽度超过了推荐宽度，就应该将字号缩小
		int recommendWidth=bjwidth/4*3;

		// Renders horizontal text. The font starts at half the background width and, if the line
		// is wider than three quarters of the background width, shrinks by 1 and then by 2 until
		// it fits or reaches 10; text that fits at once gets a bitmap exactly as wide as the text.
		// With a 1080 background the limit is 810 and the starting size 540. It writes bitmapw and
		// bitmaph of currentIndex, so the target slot must be currentIndex.
		Paint paint = new Paint();
		//设置字体颜色
		paint.setColor(Color.rgb(red1, green1, blue1));
		TextPaint textPaint = new TextPaint(paint);
		//将文字缩小
		int fontSize=bjwidth/2;
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontSize);
		textPaint.setTypeface(tp);
		int textWidth = (int) textPaint.measureText(content);
		if(textWidth>recommendWidth){
			fontSize=fontSize-1;
			while(fontSize>10){
				textPaint.setTextSize(fontSize);
				textWidth = (int) textPaint.measureText(content);
				if(textWidth>recommendWidth){
					fontSize=fontSize-2;
				}else{
					break;
				}
			}
		}else{
			recommendWidth=textWidth;
		}
		StaticLayout layout = new StaticLayout(content, textPaint, recommendWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
		Bitmap bitmap = Bitmap.createBitmap(recommendWidth, layout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		layout.draw(canvas);
		bitmapw[currentIndex]=recommendWidth;
		bitmaph[currentIndex]=bitmap.getHeight();
		return bitmap;
	}
	/**
	 * Renders vertical text. The layout width equals the font size, so each line holds about one
	 * glyph and the characters stack downward. The size shrinks by 1 and then by 2 until the
	 * height fits three quarters of the background height, and the bitmap height is capped there,
	 * cutting off what does not fit. It also writes bitmapw and bitmaph of currentIndex.
	 */
	private Bitmap getVerticalTextBitmap(String content,int red1,int green1,int blue1,Typeface tp) {
		int fontSize=bjwidth/2;
		Paint paint = new Paint();
		//设置字体颜色
		paint.setColor(Color.rgb(red1, green1, blue1));
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontSize);
		textPaint.setTypeface(tp);
		StaticLayout layout = new StaticLayout(content, textPaint, fontSize, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
		int textHeight=layout.getHeight();
		if(textHeight>bjheight/4*3){
			int lastSize=fontSize;
			fontSize=fontSize-1;
			while(true){
				if(fontSize<=10){
					//字号已缩到最小仍放不下，退回上一次尝试的字号
					fontSize=lastSize;
					break;
				}
				textPaint.setTextSize(fontSize);
				layout = new StaticLayout(content, textPaint, fontSize, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
				textHeight=layout.getHeight();
				if(textHeight<=bjheight/4*3){
					break;
				}
				lastSize=fontSize;
				fontSize=fontSize-2;
			}
			if(textHeight>bjheight/4*3){
				textHeight=bjheight/4*3;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(fontSize, textHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		layout.draw(canvas);
		bitmapw[currentIndex]=fontSize;
		bitmaph[currentIndex]=bitmap.getHeight();
		return bitmap;
	}
	/**
	 * 生成文字气泡的bitmap
	 */
	public Bitmap getTextBubbleBitmap(TextBubble textBubble,String content,int red,int green,int blue,Typeface tp)
	{
		// Loads the bubble picture named by the template from assets, copies it into a new ARGB
		// bitmap, and draws the text centred inside the template's left, top, right and bottom
		// box, using the template's text size and turn flag.
		Bitmap bitmap = null;
		try (InputStream is = context.getAssets().open(textBubble.getImageName())) {
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap output=Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		int inWidth = output.getWidth();
		int inHeight = output.getHeight();
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		inWidth = textBubble.getRight()-textBubble.getLeft();//默认文字的宽度
		inHeight = textBubble.getBottom()-textBubble.getTop();
		Log.i("inWidth", inWidth+"");
		Bitmap bitmapwz = getwzBitmap(content,red,green,blue,textBubble.getTextSize(),inWidth,inHeight,tp,textBubble.isTurn());

		Paint paintwz = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmapwz, inWidth/2- bitmapwz.getWidth()/2+textBubble.getLeft(),
				inHeight/2- bitmapwz.getHeight()/2+textBubble.getTop(), paintwz);
		return output;
	}
	/**
	 * Three cases. With isTurn, a single line of the layout is kept; when isGreaterTextSize holds,
	 * the text is rendered again on one line by getSingleWzBitmap; otherwise the wrapped text is
	 * cut by whole lines until it fits inHeight. The layout width is the text width, capped at
	 * inWidth.
	 */
	private Bitmap getwzBitmap(String content,int red1,int green1,int blue1,int textSize,int inWidth,int inHeight,Typeface tp,boolean isTurn) {
		Paint paint = new Paint();
		paint.setColor(Color.rgb(red1, green1, blue1));
		TextPaint textPaint = new TextPaint(paint);
		Log.e("textSize", textSize+"");
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(tp);
		Log.e("textSize", textSize+"");
		int textWidth = (int) textPaint.measureText(content);
		if(textWidth>=inWidth)
			textWidth=inWidth;
		StaticLayout layout = new StaticLayout(content, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
		int stringheight = layout.getHeight();
		int linenum = layout.getLineCount();
		Bitmap bitmap;
		// Average line height, used to cut whole lines.
		int lineHeight=layout.getHeight()/linenum;//一行的高度
		if(isTurn){
			bitmap = Bitmap.createBitmap(textWidth , lineHeight,Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			layout.draw(canvas);
		}else if(isGreaterTextSize(content,tp,inWidth, textSize)){
			return  getSingleWzBitmap(content,red1,green1,blue1,tp,inWidth);

		}else{
			//文字高度是否大出边界
			if(stringheight>inHeight){
				//逐行减少，直到高度不超出边界
				for(int i=1;;i++){
					// For example, with 5 lines of 40 px and inHeight 130, 4 lines (160) are too
					// tall and 3 lines (120) fit, so the bitmap is 120 high.
					if(i>linenum){
						stringheight=0;
						break;
					}
					stringheight=(linenum-i)*lineHeight;
					if(stringheight<=inHeight){
						break;
					}
				}
			}
			bitmap = Bitmap.createBitmap(textWidth , stringheight,Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			layout.draw(canvas);
		}

		return bitmap;
	}

	/***
	 * 判断文字大小能否在一行内显示完成
	 */
	private boolean isGreaterTextSize(String content, Typeface tp, int inWidth,int textSize) {

		// Returns true at once if the text fits on one line at three quarters of inWidth.
		// Otherwise it steps the size down by 1 to the largest size that fits, or to 2, and
		// returns whether that size is at least textSize.
		Paint paint = new Paint();
		TextPaint textPaint = new TextPaint(paint);
		//获得一个安全的文字开始大小
		int fontSize=inWidth/4*3;
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontSize);
		textPaint.setTypeface(tp);
		int textWidth = (int) textPaint.measureText(content);
		if(textWidth<=inWidth) return true;
		//逐步缩小字号，直到一行能放下
		int size=fontSize-1;
		while(true){
			if(size<=1){
				break;
			}
			textPaint.setTextSize(size);
			fontSize=size;
			textWidth = (int) textPaint.measureText(content);
			if(textWidth<=inWidth){
				break;
			}
			size=size-1;
		}
		return fontSize>=textSize;
	}

	/***
	 * 当只有一个文字时的特殊处理
	 */
	private Bitmap getSingleWzBitmap(String content, int red1, int green1, int blue1, Typeface tp, int inWidth
	) {

		//如果文字的宽度超过了可用宽度，就应该将字号缩小
		int recommendWidth=inWidth;

		// Renders one line inside a bubble using the same scheme as getHxWzBitmap: it starts at
		// three quarters of inWidth and shrinks by 1 until the text fits inWidth or the size
		// reaches 1. Text that fits at once gets a bitmap exactly as wide as the text.
		Paint paint = new Paint();
		//设置字体颜色
		paint.setColor(Color.rgb(red1, green1, blue1));
		TextPaint textPaint = new TextPaint(paint);
		//将文字缩小
		int fontSize=inWidth/4*3;//获得一个安全的文字开始大小
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontSize);
		textPaint.setTypeface(tp);
		int textWidth = (int) textPaint.measureText(content);
		if(textWidth>recommendWidth){
			fontSize=fontSize-1;
			while(fontSize>1){
				textPaint.setTextSize(fontSize);
				textWidth = (int) textPaint.measureText(content);
				if(textWidth>recommendWidth){
					fontSize=fontSize-1;
				}else{
					break;
				}
			}
		}else{
			recommendWidth=textWidth;
		}
		StaticLayout layout = new StaticLayout(content, textPaint, recommendWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
		Bitmap bitmap = Bitmap.createBitmap(recommendWidth, layout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		layout.draw(canvas);
		return bitmap;
	}

	public int getWzred(){
		return red;
	}
	public int getWzgreen()
	{
		return green;
	}
	public int getWzblue()
	{
		return blue;
	}
	/**
	 * Whatever string the newest slot holds.
	 */
	public String getWz(){
		return wenzis[currentIndex];
	}
	/**
	 * Exports the background area. With a picture background, the picture is decoded again at full
	 * size, and the committed layer, cut to the background rectangle less one pixel each way and
	 * scaled by the width ratio, is drawn over it; only items already in huabanBitmap are
	 * included. With a colour background, draw itself renders into an offscreen bitmap without the
	 * frame, which is then cropped to the background rectangle.
	 */
	public Bitmap getTupianBitmap(){
		if(isTupianbj)
		{
			try{
				Bitmap result;
				if(tpPath==null)
				{
					try(InputStream in = context.getContentResolver().openInputStream(tpUri)){
						result = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
					}
				}else
				{
					try(InputStream in = new FileInputStream(tpPath)){
						result = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
					}
				}

				int rswidth = result.getWidth();
				int rsheight = result.getHeight();

				Canvas tupiancanvas = new Canvas(result);

				// For example, with a 4000-px-wide original and a 1080-wide background, the crop
				// is 1079 wide and the scale is 4000/1079, about 3.71.
				Bitmap cutbitmap = Bitmap.createBitmap(huabanBitmap,viewWidth/2-bjwidth/2,viewHeight/2-bjheight/2,bjwidth-1,bjheight-1);
				Matrix matrix = new Matrix();
				float scalefs = (float)rswidth/(float)cutbitmap.getWidth();
				matrix.postScale(scalefs, scalefs);
				Bitmap ctb2 = Bitmap.createBitmap(cutbitmap, 0, 0, cutbitmap.getWidth(), cutbitmap.getHeight(), matrix, true);
				// The crop is recycled only if createBitmap did not return the layer itself.
				if(null!=cutbitmap&&!cutbitmap.equals(huabanBitmap)&&!cutbitmap.isRecycled()){
					cutbitmap.recycle();
				}

				Paint butianpaint = new Paint();
				tupiancanvas.drawBitmap(ctb2, 0, 0, butianpaint);


				if(ctb2!=null&&!ctb2.isRecycled())
				{
					ctb2.recycle();
				}
				return result;
			}catch(IOException e)
			{
				return null;
			}
		}else{
			Bitmap result = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			Canvas saveCanvas = new Canvas(result);
			isSave = true;
			draw(saveCanvas);
			Bitmap ctb = Bitmap.createBitmap(result, viewWidth/2-bjwidth/2, viewHeight/2-bjheight/2, bjwidth-1, bjheight-1);
			isSave = false;
			return ctb;
		}
	}
	/**
	 * Converts the stored pixel width back to the 1080-based value, e.g. 4 px on a 720-px view
	 * gives (int)(4*1.5) = 6.
	 */
	public int getCuxi()
	{
		//取得时候是按照1080的宽度来做的
		return (int)(cuxis[currentIndex]*(1080f/viewWidth));
	}
	public int getTmd()
	{
		return transparencies[currentIndex];
	}
	public int getWzSize(){
		return wenziSize[currentIndex];
	}
	public int getTuXing()
	{
		return TuXing;
	}
	public boolean isXiangpica()
	{
		return isxpc;
	}
	public TextBubble getCuTextBubble()
	{
		return textBubbles[currentIndex];
	}

	/**角度转成弧度*/
	public static double degreeToRadian(double angle) {
		return angle * Math.PI / 180;
	}

	/**弧度转成角度*/
	public static double radianToDegree(double radian) {
		return radian * 180 / Math.PI;
	}
}
