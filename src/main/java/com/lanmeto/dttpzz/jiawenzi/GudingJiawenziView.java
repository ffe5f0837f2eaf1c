/*
 * Implements a drawing board that keeps every shape in parallel arrays indexed 1..n, with slot 0
 * never written by the add paths because n is incremented first. Finished shapes are baked into
 * the offscreen huabanBitmap by draw2. draw() paints that bitmap and then, while isDraw is false,
 * shape n live with a selection frame and rotate handle. Freehand, line, circle, ellipse and the
 * two rectangle kinds are created on ACTION_DOWN, sized on ACTION_MOVE and baked on ACTION_UP.
 * Text, bubble text, pictures and arrows are added through setWz, setTextBubblesTupian, setTupian
 * and setArrow, and stay movable until a later tool change bakes them. Undo and redo move n
 * between 0 and maxn and rebuild the board with draw1.
 */
package com.lanmeto.dttpzz.jiawenzi;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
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
import android.graphics.RectF;
import android.graphics.Typeface;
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
import com.lanmeto.dttpzz.publics.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class GudingJiawenziView extends View {

	/**
	 * Touch-down point; for freehand strokes it is moved to the last accepted point on each move,
	 * so it doubles as the previous point.
	 */
	private int downx, downy;
	private int x, y;
	/**
	 * Set in onSizeChanged; every size, offset and clamp below that scales with the view reads
	 * these, so they are zero until the first layout.
	 */
	private int viewWidth, viewHeight;
	private int textBubbleWidth;

	/**
	 * mPaint draws shapes and the board bitmap, mEraserPaint removes pixels for eraser strokes,
	 * gjPaint draws the selection frame and handle.
	 */
	private Paint mPaint;
	private Paint mEraserPaint;
	private Paint gjPaint;
	/**
	 * Makes the init listener fire only on the first onSizeChanged, not on later size changes.
	 */
	private Boolean isFirstFinishInit = false;// 是否第一次初始化完成
	private Boolean isTouchCanable = true;// 是否可以触屏
	/**
	 * Board holding every baked shape; it is created at window size in init, not at view size.
	 */
	private Bitmap huabanBitmap;
	private Canvas huabanCanvas;
	public static final int STATUS_INIT = 0;
	public static final int STATUS_DRAG = 1;
	public static final int STATUS_ROTATE_ZOOM = 2;
	/**
	 * Rotate handle icon, created once by getRotateBitmap the first time a movable shape is added.
	 */
	private Bitmap xzBitmap;
	private Boolean isDrawNow = false;
	/**
	 * One entry per shape at the same index across all these arrays; growArrays must copy each of
	 * them so the indexes stay aligned.
	 */
	private Bitmap[] bitmaps = new Bitmap[1000];
	private int[] X = new int[1000];
	private int[] Y = new int[1000];
	private int endx[] = new int[1000];
	private int endy[] = new int[1000];
	/**
	 * Circle radius for YUAN, corner radius for YUANJIAOJUXING.
	 */
	private int[] banjing = new int[1000];
	/**
	 * Rotation in degrees applied about the scaled bitmap centre.
	 */
	private int[] jiaodu = new int[1000];
	/**
	 * Unscaled bitmap width and height; the text builders write them as a side effect for slot n.
	 */
	private int[] bitmapw = new int[1000];
	private int[] bitmaph = new int[1000];
	/**
	 * Scale factor of a movable shape; a value of zero or below is reset to 1 on the next
	 * touch-down.
	 */
	private float[] scales = new float[1000];
	/**
	 * Shape position captured at touch-down; drags add the finger offset to it instead of
	 * accumulating per-move deltas.
	 */
	private int bzx, bzy;
	/**
	 * Tool code stored per shape, read by draw, draw2 and undo/redo to decide how to render and
	 * whether the shape is movable.
	 */
	private int[] tuxing = new int[1000];
	private Path[] quxian = new Path[1000];
	/**
	 * Marks freehand paths that erase; draw2 renders those with the eraser paint.
	 */
	private boolean[] isxiangpica = new boolean[1000];
	private int[] reds = new int[1000];
	private int[] greens = new int[1000];
	private int[] blues = new int[1000];
	private String[] wenzis = new String[1000];
	private int[] wenziSize = new int[1000];
	private Typeface[] wztypes = new Typeface[1000];
	private int[] wenziLx = new int[1000];
	private int[] cuxis = new int[1000];
	/**
	 * Transparency per shape, used as alpha 255 minus this value, so 0 is opaque.
	 */
	private int[] tmds = new int[1000];
	private int arrowIndexs[] = new int[1000];
	private boolean[] istianchongs = new boolean[1000];// 是否填充
	private TextBubble textBubbles[] = new TextBubble[1000];
	/**
	 * Transform of the live movable shape n, rebuilt whenever it moves, scales, rotates or is
	 * re-rendered.
	 */
	private Matrix matrix = new Matrix();
	private boolean isxpc = false;// 是否橡皮擦除，橡皮擦主要来这个来控制
	private boolean istianchong = false;
	/**
	 * Top-left where the scaled bitmap is drawn so that scaling keeps the centre in place.
	 */
	private int scaleX, scaleY;
	/**
	 * Stroke width in pixels; setters take it in units of a 1080-wide screen and convert it.
	 */
	private int cuxi = 6;
	private int tmd = 0;
	private int wzSize = 100;
	private Typeface wzType;//字体
	private int angle = 0;
	private int bzangle = 0; // 标志角度
	private int red = 0, green = 0, blue = 0;
	/**
	 * n is the index of the top visible shape and maxn the highest index redo can return to.
	 */
	private int n = 0, maxn = 0;
	private boolean isdown = false;
	/**
	 * Tool codes stored in TuXing and tuxing[]; WENZI, TUPIAN, QIPAOWENZI and JIANTOU are the
	 * movable bitmap kinds.
	 */
	public int WENZI = 1, TUPIAN = 2, QUXIAN = 3, ZHIXIAN = 4, YUAN = 5,
			TUOYUAN = 6, ZHIJIAOJUXING = 7, YUANJIAOJUXING = 8,
			QIPAOWENZI = 9, JIANTOU = 10;
	public int HXWENZI = 21, SXWENZI = 22;
	/**
	 * Active tool; it decides how touch events create or edit shapes.
	 */
	private int TuXing = QUXIAN;
	/**
	 * True once shape n is in the board bitmap, so draw() skips the live preview; false while
	 * shape n is still being drawn or edited.
	 */
	private boolean isDraw = true;
	/**
	 * Set only during getBitmap so the exported image leaves out the selection frame and rotate
	 * handle.
	 */
	private boolean isSave = false;

	/**
	 * Rotated, padded frame corners per shape, written by computeRect; mRBPoint also serves as the
	 * rotate handle hit target.
	 */
	private Point mLTPoint[] = new Point[1000];// 左上角坐标
	private Point mRTPoint[] = new Point[1000];// 右上角坐标
	private Point mRBPoint[] = new Point[1000];// 右下角坐标
	private Point mLBPoint[] = new Point[1000];// 左下角坐标

	private Path mPath = new Path();
	/**
	 * Chosen at touch-down by JudgeStatus; decides whether moves drag or rotate and scale the
	 * movable shape.
	 */
	private int mStatus = STATUS_INIT;
	private PointF mPreMovePointF = new PointF();
	private PointF mCurMovePointF = new PointF();
	private PointF mCenterPoint = new PointF();

	private Context context;

	/**
	 * All three constructors store the context and run init; the context must be an Activity
	 * because init casts it.
	 */
	public GudingJiawenziView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public GudingJiawenziView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public GudingJiawenziView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	private OnFinishInitListener mOnFinishInitListener = null;

	/**
	 * The listener is called once, from the first onSizeChanged, after viewWidth and viewHeight
	 * hold real values.
	 */
	public void setOnFinishInitListener(OnFinishInitListener onFinishInitListener) {
		mOnFinishInitListener = onFinishInitListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Shape sizes and offsets are derived from these values, so nothing should be added before
		// this runs.
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// Half the view width, passed to resetSize for bubble bitmaps.
		textBubbleWidth = w / 2;

		if (!isFirstFinishInit) {
			if (mOnFinishInitListener != null) {
				mOnFinishInitListener.onViewFinishInit();
			}
		}
		isFirstFinishInit = true;
	}

	/**
	 * Called by every constructor, before any size is known, so it sizes the board from the
	 * window.
	 */
	private void init() {
		isTouchCanable = true;
		// The cast makes a non-Activity context fail with ClassCastException.
		huabanBitmap = Bitmap.createBitmap(
				Utils.getWindowWidth((Activity) context),
				Utils.getWindowHeight((Activity) context),
				Bitmap.Config.ARGB_8888);
		huabanCanvas = new Canvas(huabanBitmap);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		mEraserPaint = new Paint();
		mEraserPaint.setAntiAlias(true);
		mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
		// With alpha 0 and DST_IN, the destination keeps only its alpha times the source alpha, so
		// pixels under an eraser stroke become transparent.
		mEraserPaint.setAlpha(0);
		mEraserPaint.setStyle(Paint.Style.STROKE);
		mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		gjPaint = new Paint();
		gjPaint.setAntiAlias(true);
		gjPaint.setStrokeCap(Paint.Cap.ROUND);
		// Converts the default width from 1080-wide units: on a 1440-wide window, 6/1080*1440
		// gives 8 pixels.
		cuxi = (int) (((float) cuxi / (float) 1080) * Utils
				.getWindowWidth((Activity) context));
		n = 0;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Events are handled while touch is enabled or drawing is forced with setIsDrawNow.
		if (isTouchCanable || isDrawNow) {
			onMyTouchEvent(event);
		}
		// Returning true in every case keeps MOVE and UP events coming after DOWN, even when they
		// are ignored.
		return true;
	}

	/**
	 * The shape arrays double when the next shape would not fit, so a session holds any number
	 * of shapes.
	 */
	private void growArrays() {
		// Grows once the next index would reach the end: with length 1000, n=998 returns, n=999
		// doubles every array to 2000.
		if (n + 1 < X.length)
			return;
		int size = X.length * 2;
		bitmaps = Arrays.copyOf(bitmaps, size);
		X = Arrays.copyOf(X, size);
		Y = Arrays.copyOf(Y, size);
		endx = Arrays.copyOf(endx, size);
		endy = Arrays.copyOf(endy, size);
		banjing = Arrays.copyOf(banjing, size);
		jiaodu = Arrays.copyOf(jiaodu, size);
		bitmapw = Arrays.copyOf(bitmapw, size);
		bitmaph = Arrays.copyOf(bitmaph, size);
		scales = Arrays.copyOf(scales, size);
		tuxing = Arrays.copyOf(tuxing, size);
		quxian = Arrays.copyOf(quxian, size);
		isxiangpica = Arrays.copyOf(isxiangpica, size);
		reds = Arrays.copyOf(reds, size);
		greens = Arrays.copyOf(greens, size);
		blues = Arrays.copyOf(blues, size);
		wenzis = Arrays.copyOf(wenzis, size);
		wenziSize = Arrays.copyOf(wenziSize, size);
		wztypes = Arrays.copyOf(wztypes, size);
		wenziLx = Arrays.copyOf(wenziLx, size);
		cuxis = Arrays.copyOf(cuxis, size);
		tmds = Arrays.copyOf(tmds, size);
		arrowIndexs = Arrays.copyOf(arrowIndexs, size);
		istianchongs = Arrays.copyOf(istianchongs, size);
		textBubbles = Arrays.copyOf(textBubbles, size);
		mLTPoint = Arrays.copyOf(mLTPoint, size);
		mRTPoint = Arrays.copyOf(mRTPoint, size);
		mRBPoint = Arrays.copyOf(mRBPoint, size);
		mLBPoint = Arrays.copyOf(mLBPoint, size);
	}

	/**
	 * Routes one touch event by the active tool: DOWN creates a new slot or picks an edit mode,
	 * MOVE updates slot n, UP bakes it where the tool allows.
	 */
	private void onMyTouchEvent(MotionEvent event) {

		// Coordinates are truncated to whole pixels and kept in fields read by the branches below.
		x = (int) event.getX();
		y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Runs before any branch can increment n, so the new slot always exists.
			growArrays();
			// Movable kinds add nothing on DOWN; they record the current position and angle as a
			// baseline and choose drag or rotate/zoom from where the finger lands.
			if (TuXing == WENZI) {
				isdown = true;
				downx = x;
				downy = y;
				bzangle = jiaodu[n];
				bzx = X[n];
				bzy = Y[n];
				if (scales[n] <= 0) {
					scales[n] = 1;
				}

				// The down point stays the reference for the whole gesture; the rotation below is
				// measured from it, not from the previous move.
				mPreMovePointF.set(downx, downy);
				mStatus = JudgeStatus(downx, downy);

				// Keeps the shape out of the board so it stays editable and is previewed by
				// draw().
				isDraw = false;
			}
			if (TuXing == QIPAOWENZI) {
				isdown = true;
				downx = x;
				downy = y;
				bzangle = jiaodu[n];
				bzx = X[n];
				bzy = Y[n];
				if (scales[n] <= 0) {
					scales[n] = 1;
				}
				mPreMovePointF.set(downx, downy);
				mStatus = JudgeStatus(downx, downy);
				isDraw = false;
			}
			if (TuXing == TUPIAN) {
				isdown = true;
				downx = x;
				downy = y;
				bzangle = jiaodu[n];
				bzx = X[n];
				bzy = Y[n];
				if (scales[n] <= 0)
					scales[n] = 1;

				mPreMovePointF.set(downx, downy);
				mStatus = JudgeStatus(downx, downy);
				isDraw = false;
			}
			if (TuXing == JIANTOU) {
				isdown = true;
				downx = x;
				downy = y;
				bzangle = jiaodu[n];
				bzx = X[n];
				bzy = Y[n];
				if (scales[n] <= 0)
					scales[n] = 1;

				mPreMovePointF.set(downx, downy);
				mStatus = JudgeStatus(downx, downy);
				isDraw = false;
			}
			// Freehand starts a new slot and copies the current brush settings into it, so later
			// setting changes leave this stroke alone.
			if (TuXing == QUXIAN) {
				isdown = true;
				n++;
				maxn = n;
				reds[n] = red;
				greens[n] = green;
				blues[n] = blue;
				cuxis[n] = cuxi;
				tmds[n] = tmd;
				istianchongs[n] = istianchong;
				// A fresh Path per stroke; undo replays these paths in draw1.
				quxian[n] = new Path();
				downx = x;
				downy = y;
				quxian[n].moveTo(downx + 1, downy);
				tuxing[n] = TuXing;
				// Eraser strokes are drawn into the board on every move, so isDraw is set to skip
				// a live preview.
				if (isxpc) {
					isDraw = true;
					isxiangpica[n] = true;
				} else {
					isDraw = false;
					isxiangpica[n] = false;
				}
			}
			if (TuXing == ZHIXIAN) {
				isdown = true;
				n++;
				maxn = n;
				reds[n] = red;
				greens[n] = green;
				blues[n] = blue;
				cuxis[n] = cuxi;
				tmds[n] = tmd;
				X[n] = x;
				Y[n] = y;
				// The end starts one pixel right of the start, so a tap without moving still
				// records a one-pixel line.
				endx[n] = X[n] + 1;
				endy[n] = Y[n];
				tuxing[n] = TuXing;

				isDraw = false;

			}
			if (TuXing == YUAN) {
				isdown = true;
				n++;
				maxn = n;
				reds[n] = red;
				greens[n] = green;
				blues[n] = blue;
				cuxis[n] = cuxi;
				tmds[n] = tmd;
				istianchongs[n] = istianchong;
				downx = x;
				downy = y;
				X[n] = x;
				Y[n] = y;
				// A circle starts with radius 2 and grows on moves to the distance from the down
				// point.
				banjing[n] = 2;
				tuxing[n] = TuXing;
				isDraw = false;
			}

			// Ellipse and both rectangle kinds start as a zero-size box at the down point; moves
			// normalise its corners.
			if (TuXing == TUOYUAN) {
				isdown = true;
				n++;
				maxn = n;
				reds[n] = red;
				greens[n] = green;
				blues[n] = blue;
				cuxis[n] = cuxi;
				tmds[n] = tmd;
				istianchongs[n] = istianchong;
				downx = x;
				downy = y;
				X[n] = x;
				Y[n] = y;
				endx[n] = x;
				endy[n] = y;
				tuxing[n] = TuXing;
				isDraw = false;
			}

			if (TuXing == ZHIJIAOJUXING) {
				isdown = true;
				n++;
				maxn = n;
				reds[n] = red;
				greens[n] = green;
				blues[n] = blue;
				cuxis[n] = cuxi;
				tmds[n] = tmd;
				istianchongs[n] = istianchong;
				downx = x;
				downy = y;
				X[n] = x;
				Y[n] = y;
				endx[n] = x;
				endy[n] = y;
				tuxing[n] = TuXing;
				isDraw = false;
			}
			if (TuXing == YUANJIAOJUXING) {
				isdown = true;
				n++;
				maxn = n;
				reds[n] = red;
				greens[n] = green;
				blues[n] = blue;
				cuxis[n] = cuxi;
				tmds[n] = tmd;
				istianchongs[n] = istianchong;
				downx = x;
				downy = y;
				X[n] = x;
				Y[n] = y;
				endx[n] = x;
				endy[n] = y;
				// Corner radius scales with the view: 0.018518519 times 1080 gives 20 pixels.
				banjing[n] = (int) (0.018518519f * viewWidth);
				tuxing[n] = TuXing;
				isDraw = false;
			}

			break;

		// UP ends the gesture; movable kinds stay live for further edits, other shapes are baked
		// into the board.
		case MotionEvent.ACTION_UP:
			isdown = false;
			if (TuXing == WENZI || TuXing == TUPIAN || TuXing == QIPAOWENZI
					|| TuXing == JIANTOU) {

				/*
				 * 当为文字，图片的话，就不能一直画，画的话，多次画会导致锯齿太大
				 */} else if (TuXing == QUXIAN) {

				// Eraser strokes were already drawn into the board during the moves, so only
				// normal strokes are baked here.
				if (!isxpc) {
					draw2(huabanCanvas, n);
					isDraw = true;
				}
			} else {
				draw2(huabanCanvas, n);
				isDraw = true;
			}
			break;
		// MOVE updates only slot n; every branch depends on isdown so moves after UP change
		// nothing.
		case MotionEvent.ACTION_MOVE:
			if (TuXing == WENZI) {

				if (isdown) {

					mCurMovePointF.set(x, y);
					if (mStatus == STATUS_ROTATE_ZOOM) {// 变换
						// Half diagonal of the unscaled bitmap, with integer halves: 200x100 gives
						// sqrt(100*100+50*50), about 111.8.
						float radius = (float) Math.sqrt((bitmapw[n] / 2)
								* (bitmapw[n] / 2) + (bitmaph[n] / 2)
								* (bitmaph[n] / 2));// 半对角线长度

						mCenterPoint.set(bzx + bitmapw[n] / 2, bzy
								+ bitmaph[n] / 2); // 中心点为基准点
						// The scale is the finger distance from the centre over the half diagonal:
						// a distance of 223.6 with that radius gives 2.0.
						float dstToCenter = distance4PointF(mCenterPoint,
								mCurMovePointF);// 当前触摸点到基准点的距离
						// Growth stops once horizontal text is 1.2 view widths wide or vertical
						// text is a view height tall; moving the finger inside the current scaled
						// half diagonal always applies, so shrinking stays possible.
						if (wenziLx[n] == HXWENZI) {
							if (bitmapw[n] * scales[n] <= viewWidth * 1.2f
									|| dstToCenter < radius * scales[n]) { // 如果触摸点到中心点的距离小于中心点到边界的距离
																			// 就是缩放有效范围
								scales[n] = dstToCenter / radius;
							}
						} else {
							if (bitmaph[n] * scales[n] <= viewHeight
									|| dstToCenter < radius * scales[n]) { // 如果触摸点到中心点的距离小于中心点到边界的距离
																			// 就是缩放有效范围
								scales[n] = dstToCenter / radius;
							}
						}
						// Shifts the draw origin so the centre stays fixed: width 200 at scale 2
						// gives scaleX = bzx - 100.
						scaleX = (int) (bzx + (bitmapw[n] - bitmapw[n]
								* scales[n]) / 2);
						scaleY = (int) (bzy + (bitmaph[n] - bitmaph[n]
								* scales[n]) / 2);

						// Law of cosines on the triangle centre, down point, current point gives
						// the unsigned angle swept since touch-down.
						double cmLength = distance4PointF(mCenterPoint,
								mPreMovePointF);// 中点到上一次移动点
						double ccLength = distance4PointF(mPreMovePointF,
								mCurMovePointF); // 两次移动点
						double mcLength = distance4PointF(mCenterPoint,
								mCurMovePointF); // 中心移动点
						double cosb = (cmLength * cmLength + mcLength * mcLength
								- ccLength * ccLength)
								/ (2 * cmLength * mcLength);
						// Rounding can push the cosine slightly above 1, and acos of that returns
						// NaN; values below -1 are not clamped.
						if (cosb >= 1) {
							cosb = 1;
						}

						double radian = Math.acos(cosb);
						float newAngle = (float) radianToDegree(radian);

						/* 通过cross性质，判断正负 */
						PointF centerToPre = new PointF(mPreMovePointF.x
								- mCenterPoint.x, mPreMovePointF.y
								- mCenterPoint.y);
						PointF centerToCur = new PointF(mCurMovePointF.x
								- mCenterPoint.x, mCurMovePointF.y
								- mCenterPoint.y);
						// The z part of the cross product of the two centre vectors gives the turn
						// direction; a negative value negates the angle so the shape follows the
						// finger.
						float cross = centerToPre.x * centerToCur.y
								- centerToPre.y * centerToCur.x;

						if (cross < 0) {
							newAngle = -newAngle;
						}
						// Adds the swept angle to the angle held at touch-down and stores it in
						// slot n.
						setWzJiaodu((int) (bzangle + newAngle));

					} else if (mStatus == STATUS_DRAG) {

						// Drag moves the unscaled origin by the finger offset from the down point.
						X[n] = bzx + (x - downx);
						Y[n] = bzy + (y - downy);
						scaleX = (int) (X[n] + (float) (bitmapw[n] - bitmapw[n]
								* scales[n]) / 2);
						scaleY = (int) (Y[n] + (float) (bitmaph[n] - bitmaph[n]
								* scales[n]) / 2);
						// Clamps keep the scaled shape's centre on screen: with view width 1080
						// and scaled width 200, scaleX stays within -100..980 and X is recomputed
						// from it.
						if (scaleX > viewWidth - bitmapw[n] * scales[n] / 2) {
							scaleX = (int) (viewWidth - bitmapw[n] * scales[n] / 2);
							X[n] = (int) (scaleX - (float) (bitmapw[n] - bitmapw[n]
									* scales[n]) / 2);
						}

						if (scaleX < -bitmapw[n] * scales[n] / 2) {
							scaleX = (int) (-bitmapw[n] * scales[n] / 2);
							X[n] = (int) (scaleX - (float) (bitmapw[n] - bitmapw[n]
									* scales[n]) / 2);
						}

						if (scaleY < -bitmaph[n] * scales[n] / 2) {
							scaleY = (int) (-bitmaph[n] * scales[n] / 2);
							Y[n] = (int) (scaleY - (float) (bitmaph[n] - bitmaph[n]
									* scales[n]) / 2);
						}

						if (scaleY > viewHeight - bitmaph[n] * scales[n] / 2) {
							scaleY = (int) (viewHeight - bitmaph[n] * scales[n] / 2);
							Y[n] = (int) (scaleY - (float) (bitmaph[n] - bitmaph[n]
									* scales[n]) / 2);
						}

					}

					// Scale about the origin, rotate about the scaled centre, then translate; this
					// order makes the rotation pivot the bitmap centre.
					matrix.reset();
					matrix.setScale(scales[n], scales[n], 0, 0);
					matrix.postRotate(jiaodu[n], bitmapw[n] * scales[n] / 2,
							bitmaph[n] * scales[n] / 2);
					matrix.postTranslate(scaleX, scaleY);
					// Recomputes the rotated frame corners used by draw() and by the next
					// JudgeStatus hit test.
					computeRect(scaleX, scaleY, (int) (scaleX + bitmapw[n]
							* scales[n]), (int) (scaleY + bitmaph[n]
							* scales[n]), jiaodu[n]);
				}
			}
			// Bubble text uses the same gesture maths as plain text, including the
			// horizontal/vertical growth guard on wenziLx.
			if (TuXing == QIPAOWENZI) {

				if (isdown) {

					mCurMovePointF.set(x, y);
					if (mStatus == STATUS_ROTATE_ZOOM) {// 变换
						float radius = (float) Math.sqrt((bitmapw[n] / 2)
								* (bitmapw[n] / 2) + (bitmaph[n] / 2)
								* (bitmaph[n] / 2));// 半对角线长度

						mCenterPoint.set(bzx + bitmapw[n] / 2, bzy
								+ bitmaph[n] / 2); // 中心点为基准点
						float dstToCenter = distance4PointF(mCenterPoint,
								mCurMovePointF);// 当前触摸点到基准点的距离
						if (wenziLx[n] == HXWENZI) {
							if (bitmapw[n] * scales[n] <= viewWidth * 1.2f
									|| dstToCenter < radius * scales[n]) { // 如果触摸点到中心点的距离小于中心点到边界的距离
																			// 就是缩放有效范围
								scales[n] = dstToCenter / radius;
							}
						} else {
							if (bitmaph[n] * scales[n] <= viewHeight
									|| dstToCenter < radius * scales[n]) { // 如果触摸点到中心点的距离小于中心点到边界的距离
																			// 就是缩放有效范围
								scales[n] = dstToCenter / radius;
							}
						}
						scaleX = (int) (bzx + (bitmapw[n] - bitmapw[n]
								* scales[n]) / 2.0f);
						scaleY = (int) (bzy + (bitmaph[n] - bitmaph[n]
								* scales[n]) / 2);

						double cmLength = distance4PointF(mCenterPoint,
								mPreMovePointF);// 中点到上一次移动点
						double ccLength = distance4PointF(mPreMovePointF,
								mCurMovePointF); // 两次移动点
						double mcLength = distance4PointF(mCenterPoint,
								mCurMovePointF); // 中心移动点
						double cosb = (cmLength * cmLength + mcLength * mcLength
								- ccLength * ccLength)
								/ (2 * cmLength * mcLength);
						if (cosb >= 1) {
							cosb = 1;
						}

						double radian = Math.acos(cosb);
						float newAngle = (float) radianToDegree(radian);

						/* 通过cross性质，判断正负 */
						PointF centerToPre = new PointF(mPreMovePointF.x
								- mCenterPoint.x, mPreMovePointF.y
								- mCenterPoint.y);
						PointF centerToCur = new PointF(mCurMovePointF.x
								- mCenterPoint.x, mCurMovePointF.y
								- mCenterPoint.y);
						float cross = centerToPre.x * centerToCur.y
								- centerToPre.y * centerToCur.x;

						if (cross < 0) {
							newAngle = -newAngle;
						}
						setWzJiaodu((int) (bzangle + newAngle));

					} else if (mStatus == STATUS_DRAG) {
						X[n] = bzx + (x - downx);
						Y[n] = bzy + (y - downy);
						scaleX = (int) (X[n] + (float) (bitmapw[n] - bitmapw[n]
								* scales[n]) / 2);
						scaleY = (int) (Y[n] + (float) (bitmaph[n] - bitmaph[n]
								* scales[n]) / 2);
						if (scaleX > viewWidth - bitmapw[n] * scales[n] / 2) {
							scaleX = (int) (viewWidth - bitmapw[n] * scales[n] / 2);
							X[n] = (int) (scaleX - (float) (bitmapw[n] - bitmapw[n]
									* scales[n]) / 2);
						}

						if (scaleX < -bitmapw[n] * scales[n] / 2) {
							scaleX = (int) (-bitmapw[n] * scales[n] / 2);
							X[n] = (int) (scaleX - (float) (bitmapw[n] - bitmapw[n]
									* scales[n]) / 2);
						}

						if (scaleY < -bitmaph[n] * scales[n] / 2) {
							scaleY = (int) (-bitmaph[n] * scales[n] / 2);
							Y[n] = (int) (scaleY - (float) (bitmaph[n] - bitmaph[n]
									* scales[n]) / 2);
						}

						if (scaleY > viewHeight - bitmaph[n] * scales[n] / 2) {
							scaleY = (int) (viewHeight - bitmaph[n] * scales[n] / 2);
							Y[n] = (int) (scaleY - (float) (bitmaph[n] - bitmaph[n]
									* scales[n]) / 2);
						}

					}

					matrix.reset();
					matrix.setScale(scales[n], scales[n], 0, 0);
					matrix.postRotate(jiaodu[n], bitmapw[n] * scales[n] / 2,
							bitmaph[n] * scales[n] / 2);
					matrix.postTranslate(scaleX, scaleY);
					computeRect(scaleX, scaleY, (int) (scaleX + bitmapw[n]
							* scales[n]), (int) (scaleY + bitmaph[n]
							* scales[n]), jiaodu[n]);
				}

			}
			// Pictures use the same maths, with only the width-based growth guard.
			if (TuXing == TUPIAN) {

				if (isdown) {

					mCurMovePointF.set(x, y);
					if (mStatus == STATUS_ROTATE_ZOOM) {// 变换
						float radius = (float) Math.sqrt((bitmapw[n] / 2)
								* (bitmapw[n] / 2) + (bitmaph[n] / 2)
								* (bitmaph[n] / 2));// 半对角线长度

						mCenterPoint.set(bzx + bitmapw[n] / 2, bzy
								+ bitmaph[n] / 2); // 中心点为基准点
						float dstToCenter = distance4PointF(mCenterPoint,
								mCurMovePointF);// 当前触摸点到基准点的距离
						if (bitmapw[n] * scales[n] <= viewWidth * 1.2f
								|| dstToCenter < radius * scales[n]) { // 如果触摸点到中心点的距离小于中心点到边界的距离
																		// 就是缩放有效范围
							scales[n] = dstToCenter / radius;
						}
						scaleX = (int) (bzx + (bitmapw[n] - bitmapw[n]
								* scales[n]) / 2);
						scaleY = (int) (bzy + (bitmaph[n] - bitmaph[n]
								* scales[n]) / 2);

						double cmLength = distance4PointF(mCenterPoint,
								mPreMovePointF);// 中点到上一次移动点
						double ccLength = distance4PointF(mPreMovePointF,
								mCurMovePointF); // 两次移动点
						double mcLength = distance4PointF(mCenterPoint,
								mCurMovePointF); // 中心移动点
						double cosb = (cmLength * cmLength + mcLength * mcLength
								- ccLength * ccLength)
								/ (2 * cmLength * mcLength);
						if (cosb >= 1) {
							cosb = 1;
						}

						double radian = Math.acos(cosb);
						float newAngle = (float) radianToDegree(radian);

						/* 通过cross性质，判断正负 */
						PointF centerToPre = new PointF(mPreMovePointF.x
								- mCenterPoint.x, mPreMovePointF.y
								- mCenterPoint.y);
						PointF centerToCur = new PointF(mCurMovePointF.x
								- mCenterPoint.x, mCurMovePointF.y
								- mCenterPoint.y);
						float cross = centerToPre.x * centerToCur.y
								- centerToPre.y * centerToCur.x;

						if (cross < 0) {
							newAngle = -newAngle;
						}
						setWzJiaodu((int) (bzangle + newAngle));

					} else if (mStatus == STATUS_DRAG) {
						X[n] = bzx + (x - downx);
						Y[n] = bzy + (y - downy);
						scaleX = (int) (X[n] + (float) (bitmapw[n] - bitmapw[n]
								* scales[n]) / 2);
						scaleY = (int) (Y[n] + (float) (bitmaph[n] - bitmaph[n]
								* scales[n]) / 2);
						if (scaleX > viewWidth - bitmapw[n] * scales[n] / 2) {
							scaleX = (int) (viewWidth - bitmapw[n] * scales[n] / 2);
							X[n] = (int) (scaleX - (float) (bitmapw[n] - bitmapw[n]
									* scales[n]) / 2);
						}

						if (scaleX < -bitmapw[n] * scales[n] / 2) {
							scaleX = (int) (-bitmapw[n] * scales[n] / 2);
							X[n] = (int) (scaleX - (float) (bitmapw[n] - bitmapw[n]
									* scales[n]) / 2);
						}

						if (scaleY < -bitmaph[n] * scales[n] / 2) {
							scaleY = (int) (-bitmaph[n] * scales[n] / 2);
							Y[n] = (int) (scaleY - (float) (bitmaph[n] - bitmaph[n]
									* scales[n]) / 2);
						}

						if (scaleY > viewHeight - bitmaph[n] * scales[n] / 2) {
							scaleY = (int) (viewHeight - bitmaph[n] * scales[n] / 2);
							Y[n] = (int) (scaleY - (float) (bitmaph[n] - bitmaph[n]
									* scales[n]) / 2);
						}

					}

					matrix.reset();
					matrix.setScale(scales[n], scales[n], 0, 0);
					matrix.postRotate(jiaodu[n], bitmapw[n] * scales[n] / 2,
							bitmaph[n] * scales[n] / 2);
					matrix.postTranslate(scaleX, scaleY);
					computeRect(scaleX, scaleY, (int) (scaleX + bitmapw[n]
							* scales[n]), (int) (scaleY + bitmaph[n]
							* scales[n]), jiaodu[n]);
				}

			}

			// Arrows use the same maths as pictures.
			if (TuXing == JIANTOU) {
				if (isdown) {

					mCurMovePointF.set(x, y);
					if (mStatus == STATUS_ROTATE_ZOOM) {// 变换
						float radius = (float) Math.sqrt((bitmapw[n] / 2)
								* (bitmapw[n] / 2) + (bitmaph[n] / 2)
								* (bitmaph[n] / 2));// 半对角线长度

						mCenterPoint.set(bzx + bitmapw[n] / 2, bzy
								+ bitmaph[n] / 2); // 中心点为基准点
						float dstToCenter = distance4PointF(mCenterPoint,
								mCurMovePointF);// 当前触摸点到基准点的距离
						if (bitmapw[n] * scales[n] <= viewWidth * 1.2f
								|| dstToCenter < radius * scales[n]) { // 如果触摸点到中心点的距离小于中心点到边界的距离
																		// 就是缩放有效范围
							scales[n] = dstToCenter / radius;
						}
						scaleX = (int) (bzx + (bitmapw[n] - bitmapw[n]
								* scales[n]) / 2);
						scaleY = (int) (bzy + (bitmaph[n] - bitmaph[n]
								* scales[n]) / 2);

						double cmLength = distance4PointF(mCenterPoint,
								mPreMovePointF);// 中点到上一次移动点
						double ccLength = distance4PointF(mPreMovePointF,
								mCurMovePointF); // 两次移动点
						double mcLength = distance4PointF(mCenterPoint,
								mCurMovePointF); // 中心移动点
						double cosb = (cmLength * cmLength + mcLength * mcLength
								- ccLength * ccLength)
								/ (2 * cmLength * mcLength);
						if (cosb >= 1) {
							cosb = 1;
						}

						double radian = Math.acos(cosb);
						float newAngle = (float) radianToDegree(radian);

						/* 通过cross性质，判断正负 */
						PointF centerToPre = new PointF(mPreMovePointF.x
								- mCenterPoint.x, mPreMovePointF.y
								- mCenterPoint.y);
						PointF centerToCur = new PointF(mCurMovePointF.x
								- mCenterPoint.x, mCurMovePointF.y
								- mCenterPoint.y);
						float cross = centerToPre.x * centerToCur.y
								- centerToPre.y * centerToCur.x;

						if (cross < 0) {
							newAngle = -newAngle;
						}
						setWzJiaodu((int) (bzangle + newAngle));

					} else if (mStatus == STATUS_DRAG) {
						X[n] = bzx + (x - downx);
						Y[n] = bzy + (y - downy);
						scaleX = (int) (X[n] + (float) (bitmapw[n] - bitmapw[n]
								* scales[n]) / 2);
						scaleY = (int) (Y[n] + (float) (bitmaph[n] - bitmaph[n]
								* scales[n]) / 2);
						if (scaleX > viewWidth - bitmapw[n] * scales[n] / 2) {
							scaleX = (int) (viewWidth - bitmapw[n] * scales[n] / 2);
							X[n] = (int) (scaleX - (float) (bitmapw[n] - bitmapw[n]
									* scales[n]) / 2);
						}

						if (scaleX < -bitmapw[n] * scales[n] / 2) {
							scaleX = (int) (-bitmapw[n] * scales[n] / 2);
							X[n] = (int) (scaleX - (float) (bitmapw[n] - bitmapw[n]
									* scales[n]) / 2);
						}

						if (scaleY < -bitmaph[n] * scales[n] / 2) {
							scaleY = (int) (-bitmaph[n] * scales[n] / 2);
							Y[n] = (int) (scaleY - (float) (bitmaph[n] - bitmaph[n]
									* scales[n]) / 2);
						}

						if (scaleY > viewHeight - bitmaph[n] * scales[n] / 2) {
							scaleY = (int) (viewHeight - bitmaph[n] * scales[n] / 2);
							Y[n] = (int) (scaleY - (float) (bitmaph[n] - bitmaph[n]
									* scales[n]) / 2);
						}

					}

					matrix.reset();
					matrix.setScale(scales[n], scales[n], 0, 0);
					matrix.postRotate(jiaodu[n], bitmapw[n] * scales[n] / 2,
							bitmaph[n] * scales[n] / 2);
					matrix.postTranslate(scaleX, scaleY);
					computeRect(scaleX, scaleY, (int) (scaleX + bitmapw[n]
							* scales[n]), (int) (scaleY + bitmaph[n]
							* scales[n]), jiaodu[n]);
				}
			}

			if (TuXing == QUXIAN) {
				if (isdown) {
					// The previous accepted point comes from downx/downy, updated below only when
					// a segment is added.
					float preX = downx;
					float preY = downy;
					float dx = Math.abs(x - preX);
					float dy = Math.abs(y - preY);
					// Moves shorter than 3 pixels on both axes are skipped, thinning the points.
					if (dx >= 3 || dy >= 3) {
						// The curve uses the previous point as control and the midpoint as end:
						// previous (100,100), finger (110,104) gives quadTo((100,100),(105,102)).
						float cX = (x + preX) / 2;
						float cY = (y + preY) / 2;
						quxian[n].quadTo(preX, preY, cX, cY);
						downx = x;
						downy = y;

					}
					// Eraser redraws its whole growing path into the board each move; with DST_IN,
					// repeated passes leave the erased pixels transparent.
					if (isxpc) {
						draw2(huabanCanvas, n);
					}

				}

			}
			// A line's end simply follows the finger.
			if (TuXing == ZHIXIAN) {
				if (isdown) {
					endx[n] = x;
					endy[n] = y;
				}
			}
			if (TuXing == YUAN) {
				if (isdown) {
					// The radius is the integer distance from the down point to the finger.
					banjing[n] = (int) Math.sqrt((y - downy) * (y - downy)
							+ (x - downx) * (x - downx));

				}

			}

			if (TuXing == TUOYUAN) {
				if (isdown) {
					// Normalises the box so X,Y is top-left and endx,endy bottom-right whichever
					// way the finger moves: down (200,200), finger (150,260) gives X=150, Y=200,
					// endx=200, endy=260.
					if (x < downx && y >= downy) {
						endx[n] = downx;
						endy[n] = y;
						X[n] = x;
						Y[n] = downy;
					} else if (x < downx && y < downy) {
						endx[n] = downx;
						endy[n] = downy;
						X[n] = x;
						Y[n] = y;
					} else if (x >= downx && y < downy) {
						endx[n] = x;
						endy[n] = downy;
						X[n] = downx;
						Y[n] = y;
					} else if (x >= downx && y >= downy) {
						endx[n] = x;
						endy[n] = y;
						X[n] = downx;
						Y[n] = downy;
					}
				}
			}

			// Same normalisation as the ellipse, for the square-cornered rectangle.
			if (TuXing == ZHIJIAOJUXING) {
				if (isdown) {
					if (x < downx && y >= downy) {
						endx[n] = downx;
						endy[n] = y;
						X[n] = x;
						Y[n] = downy;
					} else if (x < downx && y < downy) {
						endx[n] = downx;
						endy[n] = downy;
						X[n] = x;
						Y[n] = y;
					} else if (x >= downx && y < downy) {
						endx[n] = x;
						endy[n] = downy;
						X[n] = downx;
						Y[n] = y;
					} else if (x >= downx && y >= downy) {
						endx[n] = x;
						endy[n] = y;
						X[n] = downx;
						Y[n] = downy;
					}
				}
			}
			// Same normalisation for the rounded rectangle; its corner radius was fixed at DOWN.
			if (TuXing == YUANJIAOJUXING) {
				if (isdown) {
					if (x < downx && y >= downy) {
						endx[n] = downx;
						endy[n] = y;
						X[n] = x;
						Y[n] = downy;

					} else if (x < downx && y < downy) {
						endx[n] = downx;
						endy[n] = downy;
						X[n] = x;
						Y[n] = y;
					} else if (x >= downx && y < downy) {
						endx[n] = x;
						endy[n] = downy;
						X[n] = downx;
						Y[n] = y;
					} else if (x >= downx && y >= downy) {
						endx[n] = x;
						endy[n] = y;
						X[n] = downx;
						Y[n] = downy;
					}
				}

			}
			break;

		}
	}

	/**
	 * Returns STATUS_ROTATE_ZOOM when the touch is within the hit radius of slot n's rotated
	 * bottom-right frame corner, otherwise STATUS_DRAG; mRBPoint[n] must already be set by
	 * computeRect.
	 */
	private int JudgeStatus(float x, float y) {
		PointF pointCurrent = new PointF(x, y);
		PointF pointRotate = new PointF(mRBPoint[n]);
		float distance = distance4PointF(pointCurrent, pointRotate);

		// 触摸点在右下角旋转区域内为旋转缩放状态，否则为拖拽状态
		int RotateArea;
		// The hit radius scales with the view: 0.046296295 times 1080 gives 50 pixels.
		RotateArea = (int) (0.046296295f * viewWidth);

		if (distance < RotateArea)
			return STATUS_ROTATE_ZOOM;
		else
			return STATUS_DRAG;
	}

	/**
	 * Plain Euclidean distance, used for hit tests, scaling and the rotation triangle.
	 */
	private float distance4PointF(PointF a, PointF b) {
		// 得到两点的距离
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Paints the board bitmap, then the live shape n when isDraw is false; movable kinds use the
	 * shared matrix, the others use their stored geometry.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Alpha is reset first because the paint may still carry a shape's transparency from an
		// earlier call.
		mPaint.setAlpha(255);
		if (huabanBitmap != null)
			canvas.drawBitmap(huabanBitmap, 0, 0, mPaint);

		// n > 0 skips the empty board, where slot 0 holds no shape.
		if (n > 0 && !isDraw) {
			if (tuxing[n] == WENZI) {

				// Movable kinds draw through the shared matrix rebuilt by the touch and setter
				// code.
				mPaint.setAlpha(255 - tmds[n]);
				canvas.drawBitmap(bitmaps[n], matrix, mPaint);
				// The frame and handle appear only on screen; getBitmap sets isSave to leave them
				// out.
				if (!isSave) {
					mPath.reset();
					mPath.moveTo(mLTPoint[n].x, mLTPoint[n].y); // 定位到左上角坐标
					mPath.lineTo(mRTPoint[n].x, mRTPoint[n].y); // 连线到右上角坐标
					mPath.lineTo(mRBPoint[n].x, mRBPoint[n].y); // 连线到右下角坐标
					mPath.lineTo(mLBPoint[n].x, mLBPoint[n].y); // 连线到左下角坐标
					mPath.lineTo(mLTPoint[n].x, mLTPoint[n].y); // 连线到左上角坐标
					mPath.lineTo(mRTPoint[n].x, mRTPoint[n].y); // 连线到右上角坐标

					gjPaint.setStyle(Paint.Style.STROKE);
					gjPaint.setARGB(200, 180, 180, 180);
					// Frame stroke width scales with the view: 5 pixels on a 1080-wide view.
					gjPaint.setStrokeWidth(viewWidth * 0.0046296297f);
					canvas.drawPath(mPath, gjPaint);
					// The rotate handle is centred on the rotated bottom-right corner, matching
					// the JudgeStatus hit test.
					if (xzBitmap != null) {
						canvas.drawBitmap(xzBitmap, mRBPoint[n].x
								- xzBitmap.getWidth() / 2, mRBPoint[n].y
								- xzBitmap.getHeight() / 2, gjPaint);
					}
				}
			}

			if (tuxing[n] == QIPAOWENZI) {

				mPaint.setAlpha(255 - tmds[n]);
				canvas.drawBitmap(bitmaps[n], matrix, mPaint);
				if (!isSave) {
					mPath.reset();
					mPath.moveTo(mLTPoint[n].x, mLTPoint[n].y); // 定位到左上角坐标
					mPath.lineTo(mRTPoint[n].x, mRTPoint[n].y); // 连线到右上角坐标
					mPath.lineTo(mRBPoint[n].x, mRBPoint[n].y); // 连线到右下角坐标
					mPath.lineTo(mLBPoint[n].x, mLBPoint[n].y); // 连线到左下角坐标
					mPath.lineTo(mLTPoint[n].x, mLTPoint[n].y); // 连线到左上角坐标
					mPath.lineTo(mRTPoint[n].x, mRTPoint[n].y); // 连线到右上角坐标

					gjPaint.setStyle(Paint.Style.STROKE);
					gjPaint.setARGB(200, 180, 180, 180);
					gjPaint.setStrokeWidth(viewWidth * 0.0046296297f);
					canvas.drawPath(mPath, gjPaint);
					if (xzBitmap != null) {
						canvas.drawBitmap(xzBitmap, mRBPoint[n].x
								- xzBitmap.getWidth() / 2, mRBPoint[n].y
								- xzBitmap.getHeight() / 2, gjPaint);
					}
				}
			}

			if (tuxing[n] == TUPIAN) {

				mPaint.setAlpha(255 - tmds[n]);
				canvas.drawBitmap(bitmaps[n], matrix, mPaint);
				if (!isSave) {
					mPath.reset();
					mPath.moveTo(mLTPoint[n].x, mLTPoint[n].y); // 定位到左上角坐标
					mPath.lineTo(mRTPoint[n].x, mRTPoint[n].y); // 连线到右上角坐标
					mPath.lineTo(mRBPoint[n].x, mRBPoint[n].y); // 连线到右下角坐标
					mPath.lineTo(mLBPoint[n].x, mLBPoint[n].y); // 连线到左下角坐标
					mPath.lineTo(mLTPoint[n].x, mLTPoint[n].y); // 连线到左上角坐标
					mPath.lineTo(mRTPoint[n].x, mRTPoint[n].y); // 连线到右上角坐标

					gjPaint.setStyle(Paint.Style.STROKE);
					gjPaint.setARGB(200, 180, 180, 180);
					gjPaint.setStrokeWidth(viewWidth * 0.0046296297f);
					canvas.drawPath(mPath, gjPaint);
					if (xzBitmap != null) {
						canvas.drawBitmap(xzBitmap, mRBPoint[n].x
								- xzBitmap.getWidth() / 2, mRBPoint[n].y
								- xzBitmap.getHeight() / 2, gjPaint);
					}
				}
			}
			if (tuxing[n] == JIANTOU) {

				mPaint.setAlpha(255 - tmds[n]);
				canvas.drawBitmap(bitmaps[n], matrix, mPaint);
				if (!isSave) {
					mPath.reset();
					mPath.moveTo(mLTPoint[n].x, mLTPoint[n].y); // 定位到左上角坐标
					mPath.lineTo(mRTPoint[n].x, mRTPoint[n].y); // 连线到右上角坐标
					mPath.lineTo(mRBPoint[n].x, mRBPoint[n].y); // 连线到右下角坐标
					mPath.lineTo(mLBPoint[n].x, mLBPoint[n].y); // 连线到左下角坐标
					mPath.lineTo(mLTPoint[n].x, mLTPoint[n].y); // 连线到左上角坐标
					mPath.lineTo(mRTPoint[n].x, mRTPoint[n].y); // 连线到右上角坐标

					gjPaint.setStyle(Paint.Style.STROKE);
					gjPaint.setARGB(200, 180, 180, 180);
					gjPaint.setStrokeWidth(viewWidth * 0.0046296297f);
					canvas.drawPath(mPath, gjPaint);
					if (xzBitmap != null) {
						canvas.drawBitmap(xzBitmap, mRBPoint[n].x
								- xzBitmap.getWidth() / 2, mRBPoint[n].y
								- xzBitmap.getHeight() / 2, gjPaint);
					}
				}

			}

			// Non-movable live shapes are drawn from the same fields draw2 later uses to bake
			// them, so the preview matches the baked result.
			if (tuxing[n] == QUXIAN) {

				mPaint.setARGB(255 - tmds[n], reds[n], greens[n], blues[n]);
				mPaint.setStrokeWidth(cuxis[n]);
				if (istianchongs[n]) {
					mPaint.setStyle(Paint.Style.FILL);

				} else {
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawPath(quxian[n], mPaint);
			}
			if (tuxing[n] == ZHIXIAN) {

				mPaint.setARGB(255 - tmds[n], reds[n], greens[n], blues[n]);
				mPaint.setStrokeWidth(cuxis[n]);
				if (istianchongs[n]) {
					mPaint.setStyle(Paint.Style.FILL);

				} else {
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawLine(X[n], Y[n], endx[n], endy[n], mPaint);
			}
			if (tuxing[n] == YUAN) {
				mPaint.setARGB(255 - tmds[n], reds[n], greens[n], blues[n]);
				mPaint.setStrokeWidth(cuxis[n]);
				if (istianchongs[n]) {
					mPaint.setStyle(Paint.Style.FILL);

				} else {
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawCircle(X[n], Y[n], banjing[n], mPaint);

			}

			if (tuxing[n] == TUOYUAN) {

				mPaint.setARGB(255 - tmds[n], reds[n], greens[n], blues[n]);
				mPaint.setStrokeWidth(cuxis[n]);
				if (istianchongs[n]) {
					mPaint.setStyle(Paint.Style.FILL);

				} else {
					mPaint.setStyle(Paint.Style.STROKE);
				}
				RectF rect = new RectF();
				rect.left = X[n];
				rect.top = Y[n];
				rect.right = endx[n];
				rect.bottom = endy[n];
				canvas.drawOval(rect, mPaint);
			}

			if (tuxing[n] == ZHIJIAOJUXING) {

				mPaint.setARGB(255 - tmds[n], reds[n], greens[n], blues[n]);
				mPaint.setStrokeWidth(cuxis[n]);
				if (istianchongs[n]) {
					mPaint.setStyle(Paint.Style.FILL);

				} else {
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawRect(X[n], Y[n], endx[n], endy[n], mPaint);
			}
			if (tuxing[n] == YUANJIAOJUXING) {
				mPaint.setARGB(255 - tmds[n], reds[n], greens[n], blues[n]);
				mPaint.setStrokeWidth(cuxis[n]);
				if (istianchongs[n]) {
					mPaint.setStyle(Paint.Style.FILL);

				} else {
					mPaint.setStyle(Paint.Style.STROKE);
				}
				RectF rect = new RectF();
				rect.left = X[n];
				rect.top = Y[n];
				rect.right = endx[n];
				rect.bottom = endy[n];
				canvas.drawRoundRect(rect, banjing[n], banjing[n], mPaint);
			}

		}
		// Requesting another frame from inside draw makes the view redraw continuously while
		// attached.
		this.invalidate();
	}

	/**
	 * Clears the board to transparent and replays shapes 1..n in order; order matters because
	 * eraser strokes only remove what was drawn before them.
	 */
	private void draw1() {
		huabanBitmap.eraseColor(Color.argb(0, 0, 0, 0));

		if (n > 0) {
			for (int i = 1; i <= n; i++)
				draw2(huabanCanvas, i);
		}

	}

	/**
	 * Renders shape i onto the given canvas with its own stored settings; i of zero or below draws
	 * nothing.
	 */
	private void draw2(Canvas canvas, int i) {
		if (i > 0) {
			if (tuxing[i] == WENZI) {

				mPaint.setAlpha(255 - tmds[i]);

				// A local matrix leaves the shared live matrix untouched, though scaleX and scaleY
				// fields are still overwritten.
				Matrix matrixs = new Matrix();
				matrixs.setScale(scales[i], scales[i], 0, 0); // 把文字进行缩放
				matrixs.postRotate(jiaodu[i], bitmapw[i] * scales[i] / 2,
						bitmaph[i] * scales[i] / 2);
				// The same centre-preserving origin as during editing: X + (w - w*s)/2.
				scaleX = (int) (X[i] + (float) (bitmapw[i] - bitmapw[i]
						* scales[i]) / 2);
				scaleY = (int) (Y[i] + (float) (bitmaph[i] - bitmaph[i]
						* scales[i]) / 2);
				matrixs.postTranslate(scaleX, scaleY);

				canvas.drawBitmap(bitmaps[i], matrixs, mPaint);
			}
			if (tuxing[i] == QIPAOWENZI) {

				mPaint.setAlpha(255 - tmds[i]);
				Matrix matrixs = new Matrix();
				matrixs.setScale(scales[i], scales[i], 0, 0); // 先把图片进行缩放
				matrixs.postRotate(jiaodu[i], bitmapw[i] * scales[i] / 2,
						bitmaph[i] * scales[i] / 2);
				scaleX = (int) (X[i] + (float) (bitmapw[i] - bitmapw[i]
						* scales[i]) / 2);
				scaleY = (int) (Y[i] + (float) (bitmaph[i] - bitmaph[i]
						* scales[i]) / 2);
				matrixs.postTranslate(scaleX, scaleY);
				canvas.drawBitmap(bitmaps[i], matrixs, mPaint);
			}

			if (tuxing[i] == TUPIAN) {
				mPaint.setAlpha(255 - tmds[i]);
				Matrix matrixs = new Matrix();
				matrixs.setScale(scales[i], scales[i], 0, 0); // 先把图片进行缩放
				matrixs.postRotate(jiaodu[i], bitmapw[i] * scales[i] / 2,
						bitmaph[i] * scales[i] / 2);
				scaleX = (int) (X[i] + (float) (bitmapw[i] - bitmapw[i]
						* scales[i]) / 2);
				scaleY = (int) (Y[i] + (float) (bitmaph[i] - bitmaph[i]
						* scales[i]) / 2);
				matrixs.postTranslate(scaleX, scaleY);
				canvas.drawBitmap(bitmaps[i], matrixs, mPaint);
			}

			if (tuxing[i] == JIANTOU) {
				mPaint.setAlpha(255 - tmds[i]);
				Matrix matrixs = new Matrix();
				matrixs.setScale(scales[i], scales[i], 0, 0); // 先把图片进行缩放
				matrixs.postRotate(jiaodu[i], bitmapw[i] * scales[i] / 2,
						bitmaph[i] * scales[i] / 2);
				scaleX = (int) (X[i] + (float) (bitmapw[i] - bitmapw[i]
						* scales[i]) / 2);
				scaleY = (int) (Y[i] + (float) (bitmaph[i] - bitmaph[i]
						* scales[i]) / 2);
				matrixs.postTranslate(scaleX, scaleY);
				canvas.drawBitmap(bitmaps[i], matrixs, mPaint);
			}

			if (tuxing[i] == QUXIAN) {

				// Eraser strokes set only the width; colour, alpha and fill are ignored because
				// the eraser paint clears what lies under them.
				if (isxiangpica[i]) {
					mEraserPaint.setStrokeWidth(cuxis[i]);
					canvas.drawPath(quxian[i], mEraserPaint);
				} else {

					mPaint.setARGB(255 - tmds[i], reds[i], greens[i],
							blues[i]);
					mPaint.setStrokeWidth(cuxis[i]);
					if (istianchongs[i]) {
						mPaint.setStyle(Paint.Style.FILL);

					} else {
						mPaint.setStyle(Paint.Style.STROKE);
					}
					canvas.drawPath(quxian[i], mPaint);
				}

			}
			if (tuxing[i] == ZHIXIAN) {

				mPaint.setARGB(255 - tmds[i], reds[i], greens[i], blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if (istianchongs[i]) {
					mPaint.setStyle(Paint.Style.FILL);

				} else {
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawLine(X[i], Y[i], endx[i], endy[i], mPaint);
			}
			if (tuxing[i] == YUAN) {
				mPaint.setARGB(255 - tmds[i], reds[i], greens[i], blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if (istianchongs[i]) {
					mPaint.setStyle(Paint.Style.FILL);

				} else {
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawCircle(X[i], Y[i], banjing[i], mPaint);

			}

			if (tuxing[i] == TUOYUAN) {

				mPaint.setARGB(255 - tmds[i], reds[i], greens[i], blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if (istianchongs[i]) {
					mPaint.setStyle(Paint.Style.FILL);

				} else {
					mPaint.setStyle(Paint.Style.STROKE);
				}
				RectF rect = new RectF();
				rect.left = X[i];
				rect.top = Y[i];
				rect.right = endx[i];
				rect.bottom = endy[i];
				canvas.drawOval(rect, mPaint);
			}

			if (tuxing[i] == ZHIJIAOJUXING) {

				mPaint.setARGB(255 - tmds[i], reds[i], greens[i], blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if (istianchongs[i]) {
					mPaint.setStyle(Paint.Style.FILL);

				} else {
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawRect(X[i], Y[i], endx[i], endy[i], mPaint);
			}
			if (tuxing[i] == YUANJIAOJUXING) {
				mPaint.setARGB(255 - tmds[i], reds[i], greens[i], blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if (istianchongs[i]) {
					mPaint.setStyle(Paint.Style.FILL);

				} else {
					mPaint.setStyle(Paint.Style.STROKE);
				}
				RectF rect = new RectF();
				rect.left = X[i];
				rect.top = Y[i];
				rect.right = endx[i];
				rect.bottom = endy[i];
				canvas.drawRoundRect(rect, banjing[i], banjing[i], mPaint);
			}
		}
	}

	/**
	 * Pads the unrotated box on every side, rotates its four corners about its centre by degree
	 * and stores them in slot n, which callers must have selected as the current shape.
	 */
	private void computeRect(int preLeftX, int preLeftY, int preRightX,
			int preRightY, float degree) {
		// 原始的左上，右上，右下，左下，中心点坐标
		int paddingwidth = (int) (viewWidth * 0.0074074073f);
		// Padding scales with the view: 0.0074074073 times 1080 gives 8 pixels.
		preLeftX -= paddingwidth;
		preLeftY -= paddingwidth;
		preRightX += paddingwidth;
		preRightY += paddingwidth;

		Point mLTPointBeforeRotate = new Point(preLeftX, preLeftY);
		Point mRTPointBeforeRotate = new Point(preRightX, preLeftY);
		Point mRBPointBeforeRotate = new Point(preRightX, preRightY);
		Point mLBPointBeforeRotate = new Point(preLeftX, preRightY);
		Point mCPointBeforeRotate = new Point((preLeftX + preRightX) / 2,
				(preLeftY + preRightY) / 2);
		mLTPoint[n] = obtainRoationPoint(mCPointBeforeRotate,
				mLTPointBeforeRotate, degree);
		mRTPoint[n] = obtainRoationPoint(mCPointBeforeRotate,
				mRTPointBeforeRotate, degree);
		mRBPoint[n] = obtainRoationPoint(mCPointBeforeRotate,
				mRBPointBeforeRotate, degree);
		mLBPoint[n] = obtainRoationPoint(mCPointBeforeRotate,
				mLBPointBeforeRotate, degree);

	}

	/**
	 * Rotates a point about a centre by degree and rounds to whole pixels; the same point as the
	 * centre is returned as the centre object itself.
	 */
	public static Point obtainRoationPoint(Point CenterPoint,
			Point RotationPoint, float degree) {

		Point newPoint = new Point();
		// initialize
		newPoint.x = RotationPoint.x - CenterPoint.x;
		// Works with the offset from the centre; the length and quadrant tests below use it.
		newPoint.y = RotationPoint.y - CenterPoint.y;

		Point rotatedPoint = new Point();

		// Calculate length
		double lengthOfRotationLine = Math.sqrt(newPoint.x * newPoint.x
				+ newPoint.y * newPoint.y);

		// The polar angle comes from asin within each quadrant, giving a value from 0 up to 2*PI.
		double initAngle = 0.f;
		// point coincides with the center
		if (newPoint.x == 0 && newPoint.y == 0)
			return CenterPoint;

		// Worked example: offset (10,0) has angle 0; adding 90 degrees gives (0,10), which lies
		// below the centre on screen, the same turn direction as Matrix.postRotate.
		if (newPoint.x >= 0 && newPoint.y >= 0) {
			initAngle = Math.asin(newPoint.y / lengthOfRotationLine);
		} else if (newPoint.x < 0 && newPoint.y >= 0) {
			initAngle = Math.PI / 2 + Math.asin(Math.abs(newPoint.x)
					/ lengthOfRotationLine);
		} else if (newPoint.x < 0 && newPoint.y < 0) {
			initAngle = Math.PI
					+ Math.asin(Math.abs(newPoint.y) / lengthOfRotationLine);
		} else if (newPoint.x >= 0 && newPoint.y < 0) {
			initAngle = Math.PI * 3 / 2 + Math.asin(newPoint.x
					/ lengthOfRotationLine);
		}
		// transfrom to radian + offset angle
		double newAngle = degreeToRadian(radianToDegree(initAngle) + degree);
		// calc new point
		rotatedPoint.x = (int) Math.round(lengthOfRotationLine
				* Math.cos(newAngle));
		// Converting back with cos and sin of the summed angle, then adding the centre, gives the
		// rotated screen point.
		rotatedPoint.y = (int) Math.round(lengthOfRotationLine
				* Math.sin(newAngle));
		// add center offset
		rotatedPoint.x += CenterPoint.x;
		rotatedPoint.y += CenterPoint.y;

		return rotatedPoint;
	}

	/*
	 * 获得旋转的bitmap
	 */
	public Bitmap getRotateBitmap() {
		// Loads the handle icon and scales it uniformly so its width is 0.09259259 of the view
		// width, 100 pixels on a 1080-wide view.
		Bitmap rotateBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.xuanzhuan);// 新建位图

		int newSize = (int) (viewWidth * 0.09259259f);
		// 先把图片进行缩放
		int bitmapWidth = rotateBitmap.getWidth();
		int bitmapHeight = rotateBitmap.getHeight();

		Matrix imgMatrix = new Matrix();
		// The same factor is used for both axes, so the icon keeps its aspect ratio.
		float ss = (float) newSize / (float) bitmapWidth;
		imgMatrix.postScale(ss, ss);// 创建操作图片用的matrix对象

		Bitmap p = Bitmap.createBitmap(rotateBitmap, 0, 0, bitmapWidth,
				bitmapHeight, imgMatrix, true);
		// The source is recycled only when createBitmap returned a different bitmap, since it may
		// return the source itself.
		if (null != rotateBitmap && !rotateBitmap.equals(p) && !rotateBitmap.isRecycled()) {
			rotateBitmap.recycle();
			rotateBitmap = null;
		}
		return p;
	}

	/**
	 * Scales a bitmap to fit half the view, comparing aspect ratios, and recycles the input when a
	 * new bitmap is returned; callers must use only the result.
	 */
	public Bitmap resetSize(Bitmap bitmap, int scaleInt) {
		// 获得图片的宽高
		int width2 = bitmap.getWidth();
		int height2 = bitmap.getHeight();
		float width1 = viewWidth;
		float height1 = viewHeight;
		float scaleWidth = width2;
		float scaleHeight = height2;
		float flag = height1 / width1;
		float flag2 = scaleHeight / scaleWidth;
		Bitmap p = null;
		Matrix matrix = new Matrix();

		// A taller-than-view image is scaled to half the view height, otherwise to half the view
		// width: view 1080x1920, image 1000x1000 takes the width branch, factor 0.54, giving
		// 540x540.
		if (flag2 > flag) {
			float xx = (viewHeight / scaleHeight) / (float) 2;
			matrix.postScale(xx, xx);// 设置缩放比例
			// 重新创建一个bitmap
			p = Bitmap.createBitmap(bitmap, 0, 0, width2, height2,
					matrix, true);
			if (null != bitmap && !bitmap.equals(p) && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		} else {
			float xx = (viewWidth / scaleWidth) / (float) 2;
			matrix.postScale(xx, xx);// 设置缩放比例
			// 重新创建一个bitmap
			p = Bitmap.createBitmap(bitmap, 0, 0, width2, height2,
					matrix, true);
			if (null != bitmap && !bitmap.equals(p) && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}

		}
		return p;
	}

	/*
	 * 重新设置字体颜色
	 */

	public void setColor(int r, int g, int b) {
		// The current colour is stored for later shapes; the current slot is re-rendered below
		// only for the matching kinds.
		red = r;
		green = g;
		blue = b;
		// Text is redrawn only when slot n is text and the active tool is text; the builders also
		// refresh bitmapw and bitmaph.
		if (tuxing[n] == WENZI && tuxing[n] == TuXing) {
			reds[n] = red;
			greens[n] = green;
			blues[n] = blue;
			if (wenziLx[n] == HXWENZI) {
				bitmaps[n] = getHxWzBitmap(wenzis[n], reds[n], greens[n],
						blues[n], wztypes[n]);
			} else {
				bitmaps[n] = getSxWzBitmap(wenzis[n], reds[n], greens[n],
						blues[n], wztypes[n]);
			}
		}
		// Bubbles are rebuilt from the bubble image and refitted to half the view, so the size
		// fields are read back from the new bitmap.
		if (tuxing[n] == QIPAOWENZI && tuxing[n] == TuXing) {
			reds[n] = red;
			greens[n] = green;
			blues[n] = blue;
			Bitmap bubbleBitmap = getTextBubbleBitmap(textBubbles[n], wenzis[n],
					reds[n], greens[n], blues[n], wztypes[n]);
			bubbleBitmap = resetSize(bubbleBitmap, textBubbleWidth); // 通过绘制的方法获得气泡的图片
			bitmaps[n] = bubbleBitmap;
			bitmapw[n] = bitmaps[n].getWidth();
			bitmaph[n] = bitmaps[n].getHeight();
		}

		// Arrows are regenerated by ArrowManager from the stored index, the view width and the new
		// colour.
		if (tuxing[n] == JIANTOU && tuxing[n] == TuXing) {
			reds[n] = red;
			greens[n] = green;
			blues[n] = blue;

			bitmaps[n] = new ArrowManager().getArrowBitmapByIndex(
					arrowIndexs[n], viewWidth, reds[n], greens[n], blues[n]);
			bitmapw[n] = bitmaps[n].getWidth();
			bitmaph[n] = bitmaps[n].getHeight();
		}
	}

	/*
	 * 设置字体大小
	 */
	public void setWzSize(int size) {
		// Records the size for later text and for slot n, then re-renders slot n if it is text and
		// rebuilds its matrix and frame.
		wzSize = size;
		wenziSize[n] = size;
		if (tuxing[n] == WENZI) {
			if (wenziLx[n] == HXWENZI) {
				bitmaps[n] = getHxWzBitmap(wenzis[n], reds[n], greens[n],
						blues[n], wztypes[n]);
			} else {
				bitmaps[n] = getSxWzBitmap(wenzis[n], reds[n], greens[n],
						blues[n], wztypes[n]);
			}
			// The matrix is rebuilt because the new bitmap can differ in size, which moves the
			// scaled centre and frame.
			matrix.reset();
			matrix.setScale(scales[n], scales[n], 0, 0);
			matrix.postRotate(jiaodu[n], bitmapw[n] * scales[n] / 2,
					bitmaph[n] * scales[n] / 2);

			scaleX = (int) (X[n] + (float) (bitmapw[n] - bitmapw[n]
					* scales[n]) / 2);
			scaleY = (int) (Y[n] + (float) (bitmaph[n] - bitmaph[n]
					* scales[n]) / 2);
			matrix.postTranslate(scaleX, scaleY);
			computeRect(scaleX, scaleY, (int) (scaleX + bitmapw[n]
					* scales[n]), (int) (scaleY + bitmaph[n] * scales[n]),
					jiaodu[n]);
		}
	}

	/*
	 * 设置图片
	 */

	public void setTupian(String filepath) {
		// IOException and OutOfMemoryError both undo the slot increment, so n and maxn stay as
		// they were.
		try {

			// A movable shape still live from an earlier tool is baked first; otherwise the new
			// slot would replace it as the editable shape and it would not reach the board.
			if (TuXing == WENZI || TuXing == TUPIAN || TuXing == QIPAOWENZI
					|| TuXing == JIANTOU) {
				draw2(huabanCanvas, n);
				isDraw = true;
			}
			// Grows before the increment so the new slot exists in every array.
			growArrays();
			n++;
			maxn = n;
			tmds[n] = tmd;
			angle = 0;
			jiaodu[n] = 0;
			// The stream is closed by try-with-resources even when decoding or resizing throws.
			try (InputStream in = new FileInputStream(filepath)) {
				bitmaps[n] = resetSize(BitmapFactory.decodeStream(in),
						viewWidth / 2);
			}

			bitmapw[n] = bitmaps[n].getWidth();
			bitmaph[n] = bitmaps[n].getHeight();
			// Centres the picture: a 540x540 bitmap on a 1080x1920 view gets X=270, Y=690.
			X[n] = viewWidth / 2 - bitmapw[n] / 2;
			Y[n] = viewHeight / 2 - bitmaph[n] / 2;
			computeRect(X[n], Y[n], X[n] + bitmapw[n], Y[n] + bitmaph[n],
					jiaodu[n]);

			// The frame was computed at scale 1, which this matches; the matrix below likewise
			// omits scaling.
			scales[n] = 1;

			matrix.reset();
			matrix.postRotate(jiaodu[n], bitmapw[n] / 2, bitmaph[n] / 2);
			matrix.postTranslate(X[n], Y[n]);
			// The handle icon is created once and reused for every later movable shape.
			if (xzBitmap == null)
				xzBitmap = getRotateBitmap();
		} catch (IOException e) {
			// A movable shape before has been baked in, so the tool leaves it for curves.
			n--;
			maxn = n;
			if (TuXing == WENZI || TuXing == TUPIAN || TuXing == QIPAOWENZI
					|| TuXing == JIANTOU)
				TuXing = QUXIAN;
			return;
		} catch (OutOfMemoryError e) {
			// After an out-of-memory error, a collection is requested and the same rollback as the
			// I/O case runs.
			System.gc();
			
			n--;
			maxn = n;
			if (TuXing == WENZI || TuXing == TUPIAN || TuXing == QIPAOWENZI
					|| TuXing == JIANTOU)
				TuXing = QUXIAN;
			return;
		} 
		// The tool and slot kind are set only after success, so a failed load leaves tuxing
		// unchanged for the previous slot.
		TuXing = TUPIAN;
		tuxing[n] = TuXing;
		isDraw = false;
		isxpc = false;
	}

	/*
	 * 设置文字气泡
	 */
	public void setTextBubblesTupian(String textt, TextBubble textBubble) {
		// Same sequence as setTupian: bake any live movable shape, open a slot, copy current
		// settings, build and centre the bitmap.
		if (TuXing == WENZI || TuXing == TUPIAN || TuXing == QIPAOWENZI
				|| TuXing == JIANTOU) {
			draw2(huabanCanvas, n);
			isDraw = true;
		}
		growArrays();
		n++;
		maxn = n;
		wenzis[n] = textt;
		// The TextBubble is kept per slot so colour, text and typeface changes can rebuild the
		// bubble later.
		textBubbles[n] = textBubble;
		wenziSize[n] = wzSize;
		reds[n] = red;
		greens[n] = green;
		blues[n] = blue;
		tmds[n] = tmd;
		wztypes[n] = wzType;
		angle = 0;
		jiaodu[n] = 0;
		Bitmap bubbleBitmap = getTextBubbleBitmap(textBubbles[n], wenzis[n], reds[n],
				greens[n], blues[n], wztypes[n]);
		// The bubble bitmap is fitted to half the view width or height before its size is read.
		bubbleBitmap = resetSize(bubbleBitmap, textBubbleWidth); // 通过绘制的方法获得气泡的图片
		bitmaps[n] = bubbleBitmap;

		bitmapw[n] = bitmaps[n].getWidth();
		bitmaph[n] = bitmaps[n].getHeight();

		X[n] = viewWidth / 2 - bitmapw[n] / 2;
		Y[n] = viewHeight / 2 - bitmaph[n] / 2;
		computeRect(X[n], Y[n], X[n] + bitmapw[n], Y[n] + bitmaph[n],
				jiaodu[n]);

		scales[n] = 1;

		matrix.reset();
		matrix.postRotate(jiaodu[n], bitmapw[n] / 2, bitmaph[n] / 2);
		matrix.postTranslate(X[n], Y[n]);
		// Only creating the handle icon is guarded; on out of memory the slot is dropped and the
		// tool is left unchanged.
		try {
			if (xzBitmap == null)
				xzBitmap = getRotateBitmap();
		} catch (OutOfMemoryError e) {
			System.gc();
			n--;
			maxn = n;
			return;
		}
		// From here slot n is the live bubble and draw() previews it.
		TuXing = QIPAOWENZI;
		tuxing[n] = TuXing;
		isDraw = false;
		isxpc = false;
	}

	/*
	 * 设置字体角度
	 */
	public void setWzJiaodu(int jiaodu) {
		// Writes only the angle of slot n; the matrix and frame pick it up the next time they are
		// rebuilt.
		this.angle = jiaodu;
		this.jiaodu[n] = angle;

	}

	/*
	 * 设置文字
	 */
	public void setWz(String text, int lx) {
		// Adds a text shape; lx selects the horizontal builder when it equals HXWENZI, otherwise
		// the vertical one.
		if (TuXing == WENZI || TuXing == TUPIAN || TuXing == QIPAOWENZI
				|| TuXing == JIANTOU) {
			draw2(huabanCanvas, n);
			isDraw = true;
		}
		growArrays();
		n++;
		maxn = n;
		wenzis[n] = text;
		wenziSize[n] = wzSize;
		reds[n] = red;
		greens[n] = green;
		blues[n] = blue;
		tmds[n] = tmd;
		wztypes[n] = wzType;
		wenziLx[n] = lx;
		angle = 0;
		jiaodu[n] = 0;
		// The builders write bitmapw[n] and bitmaph[n] themselves, which is why n must already be
		// incremented and why the centring below can read them.
		if (lx == HXWENZI) {
			bitmaps[n] = getHxWzBitmap(wenzis[n], reds[n], greens[n],
					blues[n], wztypes[n]);
		} else {
			bitmaps[n] = getSxWzBitmap(wenzis[n], reds[n], greens[n],
					blues[n], wztypes[n]);
		}
		// Centres the text bitmap on the view at scale 1 and angle 0.
		X[n] = viewWidth / 2 - bitmapw[n] / 2;
		Y[n] = viewHeight / 2 - bitmaph[n] / 2;
		computeRect(X[n], Y[n], X[n] + bitmapw[n], Y[n] + bitmaph[n],
				jiaodu[n]);

		scales[n] = 1;

		matrix.reset();
		matrix.postRotate(jiaodu[n], bitmapw[n] / 2, bitmaph[n] / 2);
		matrix.postTranslate(X[n], Y[n]);
		try {
			if (xzBitmap == null)
				xzBitmap = getRotateBitmap();
		} catch (OutOfMemoryError e) {
			System.gc();
			n--;
			maxn = n;
			return;
		}
		TuXing = WENZI;
		tuxing[n] = TuXing;
		isDraw = false;
		isxpc = false;

	}

	/*
	 * 对箭头的操作
	 */
	public void setArrow(int arrowIndex) {
		// Adds an arrow as a movable bitmap in the current colour, following the same slot
		// sequence as the other movable kinds.
		if (TuXing == WENZI || TuXing == TUPIAN || TuXing == QIPAOWENZI
				|| TuXing == JIANTOU) {
			draw2(huabanCanvas, n);
			isDraw = true;
		}
		growArrays();
		n++;
		maxn = n;
		reds[n] = red;
		greens[n] = green;
		blues[n] = blue;
		tmds[n] = tmd;
		angle = 0;
		jiaodu[n] = 0;
		arrowIndexs[n] = arrowIndex;

		// The arrow bitmap size depends on the view width passed here, so its width and height are
		// read back afterwards.
		bitmaps[n] = new ArrowManager().getArrowBitmapByIndex(arrowIndexs[n],
				viewWidth, reds[n], greens[n], blues[n]);
		bitmapw[n] = bitmaps[n].getWidth();
		bitmaph[n] = bitmaps[n].getHeight();

		X[n] = viewWidth / 2 - bitmapw[n] / 2;
		Y[n] = viewHeight / 2 - bitmaph[n] / 2;
		computeRect(X[n], Y[n], X[n] + bitmapw[n], Y[n] + bitmaph[n],
				jiaodu[n]);

		scales[n] = 1;

		matrix.reset();
		matrix.postRotate(jiaodu[n], bitmapw[n] / 2, bitmaph[n] / 2);
		matrix.postTranslate(X[n], Y[n]);
		try {
			if (xzBitmap == null)
				xzBitmap = getRotateBitmap();
		} catch (OutOfMemoryError e) {
			System.gc();
			n--;
			maxn = n;
			return;
		}
		TuXing = JIANTOU;
		tuxing[n] = TuXing;
		isDraw = false;
		isxpc = false;
	}

	/*
	 * 设置图像
	 */
	public void setTuXing(int t) {
		// Switching tools bakes a still-live movable shape, marks n as done and turns eraser mode
		// off.
		if (TuXing == WENZI || TuXing == TUPIAN || TuXing == QIPAOWENZI
				|| TuXing == JIANTOU)
			draw2(huabanCanvas, n);

		isDraw = true;
		TuXing = t;
		isxpc = false;
	}

	/*
	 * 文字的改变只是单独的改变文字的内容
	 */
	public void genghuanWz(String text) {
		// The text of slot n is replaced whatever its kind; only text and bubble slots are
		// re-rendered, others return before the matrix is touched.
		wenzis[n] = text;
		if (tuxing[n] == WENZI) {
			if (wenziLx[n] == HXWENZI) {
				bitmaps[n] = getHxWzBitmap(wenzis[n], reds[n], greens[n],
						blues[n], wztypes[n]);
			} else {
				bitmaps[n] = getSxWzBitmap(wenzis[n], reds[n], greens[n],
						blues[n], wztypes[n]);
			}

		} else if (tuxing[n] == QIPAOWENZI) {
			Bitmap bubbleBitmap = getTextBubbleBitmap(textBubbles[n], wenzis[n],
					reds[n], greens[n], blues[n], wztypes[n]);
			bubbleBitmap = resetSize(bubbleBitmap, textBubbleWidth);
			bitmaps[n] = bubbleBitmap;

			bitmapw[n] = bitmaps[n].getWidth();
			bitmaph[n] = bitmaps[n].getHeight();
		} else {
			return;
		}
		// Rebuilds the matrix and frame for the new bitmap size, keeping position, scale and
		// angle.
		matrix.reset();
		matrix.setScale(scales[n], scales[n], 0, 0);
		matrix.postRotate(jiaodu[n], bitmapw[n] * scales[n] / 2,
				bitmaph[n] * scales[n] / 2);
		scaleX = (int) (X[n] + (float) (bitmapw[n] - bitmapw[n] * scales[n]) / 2);
		scaleY = (int) (Y[n] + (float) (bitmaph[n] - bitmaph[n] * scales[n]) / 2);
		matrix.postTranslate(scaleX, scaleY);
		computeRect(scaleX, scaleY, (int) (scaleX + bitmapw[n] * scales[n]),
				(int) (scaleY + bitmaph[n] * scales[n]), jiaodu[n]);
	}

	/*
	 * 文字的类型改变，遇到气泡就一并改变
	 */
	public void setWzType(Typeface t) {
		// Same flow as genghuanWz, with the typeface changed instead of the text.
		wzType = t;
		wztypes[n] = wzType;
		if (tuxing[n] == WENZI) {
			if (wenziLx[n] == HXWENZI) {
				bitmaps[n] = getHxWzBitmap(wenzis[n], reds[n], greens[n],
						blues[n], wztypes[n]);
			} else {
				bitmaps[n] = getSxWzBitmap(wenzis[n], reds[n], greens[n],
						blues[n], wztypes[n]);
			}

		} else if (tuxing[n] == QIPAOWENZI) {
			Bitmap bubbleBitmap = getTextBubbleBitmap(textBubbles[n], wenzis[n],
					reds[n], greens[n], blues[n], wztypes[n]);
			bubbleBitmap = resetSize(bubbleBitmap, textBubbleWidth);
			bitmaps[n] = bubbleBitmap;

			bitmapw[n] = bitmaps[n].getWidth();
			bitmaph[n] = bitmaps[n].getHeight();
		} else {
			return;
		}
		matrix.reset();
		matrix.setScale(scales[n], scales[n], 0, 0);
		matrix.postRotate(jiaodu[n], bitmapw[n] * scales[n] / 2,
				bitmaph[n] * scales[n] / 2);
		scaleX = (int) (X[n] + (float) (bitmapw[n] - bitmapw[n] * scales[n]) / 2);
		scaleY = (int) (Y[n] + (float) (bitmaph[n] - bitmaph[n] * scales[n]) / 2);
		matrix.postTranslate(scaleX, scaleY);
		computeRect(scaleX, scaleY, (int) (scaleX + bitmapw[n] * scales[n]),
				(int) (scaleY + bitmaph[n] * scales[n]), jiaodu[n]);
	}

	/*
	 * 橡皮擦设置
	 */
	public void setXiangpica() {
		// The eraser is a freehand tool with isxpc set; a live movable shape is baked first.
		if (TuXing == WENZI || TuXing == TUPIAN || TuXing == QIPAOWENZI
				|| TuXing == JIANTOU)
			draw2(huabanCanvas, n);

		isDraw = true;
		TuXing = QUXIAN;
		isxpc = true;
	}

	/*
	 * 设置粗细
	 */
	public void setCuxi(int c) {
		// Takes a width in 1080-wide units: c=12 on a 720-wide view gives 8 pixels.
		cuxi = (int) (((float) c / (float) 1080) * viewWidth);
	}

	/*
	 * 设置透明度
	 */

	public void setTmd(int t) {
		// Stores the transparency for later shapes and applies it to slot n only for movable kinds
		// whose kind matches the active tool.
		tmd = t;

		if (tuxing[n] == WENZI || tuxing[n] == TUPIAN || TuXing == QIPAOWENZI
				|| tuxing[n] == JIANTOU) {
			if (tuxing[n] == TuXing) {
				tmds[n] = tmd;
			}
		}
	}

	/*
	 * 设置是否填充
	 */

	public void setTianchong(boolean t) {
		// Only affects shapes created afterwards, which copy this flag on DOWN.
		istianchong = t;
	}

	/*
	 * 清除画面
	 */
	public void setQingchu() {
		// Setting both n and maxn to 0 clears the board and makes the cleared shapes unreachable
		// by redo.
		isDraw = true;
		n = 0;
		maxn = 0;
		TuXing = QUXIAN;
		isxpc = false;
		draw1();
	}

	/*
	 * 撤销
	 */
	public boolean setCexiao() {
		// Undo lowers n and leaves maxn, so redo can restore until a new shape is added; it
		// returns false when nothing is left.
		if (n > 0) {
			isDraw = true;
			// When the removed shape is movable, the tool switches to the previous shape's kind
			// and eraser mode follows that shape's flag.
			if (tuxing[n] == WENZI || tuxing[n] == TUPIAN
					|| TuXing == QIPAOWENZI || tuxing[n] == JIANTOU) {
				if (n > 1) {
					TuXing = tuxing[n - 1];
					if (tuxing[n - 1] == QUXIAN) {
						if (isxiangpica[n - 1])
							isxpc = true;
						else
							isxpc = false;
					}
				}
			}
			// After the decrement, a non-movable top shape means the board is simply rebuilt up to
			// n.
			n--;
			if (tuxing[n] != WENZI && tuxing[n] != QIPAOWENZI
					&& tuxing[n] != TUPIAN && tuxing[n] != JIANTOU) {
				draw1();
			} else {
				// A movable top shape becomes editable again when touch is enabled; otherwise
				// everything is baked and the tool returns to freehand.
				if (isTouchCanable) {
					keepEndBitmapTouch();
				} else {
					draw1();
					TuXing = QUXIAN;
				}
			}
			// With nothing left, a movable tool falls back to freehand without eraser mode.
			if (n == 0) {
				if (TuXing == WENZI || TuXing == TUPIAN
						|| TuXing == QIPAOWENZI || TuXing == JIANTOU) {
					TuXing = QUXIAN;
					isxpc = false;
				}
			}
			return true;
		} else
			return false;

	}

	/*
	 * 恢复
	 */
	public boolean setHuifu() {
		// Redo mirrors undo: it raises n toward maxn and returns false at the limit.
		if (n < maxn) {
			isDraw = true;
			// When the current top is movable, the tool switches to the redone shape's kind before
			// n moves.
			if (tuxing[n] == WENZI || tuxing[n] == TUPIAN
					|| TuXing == QIPAOWENZI || tuxing[n] == JIANTOU) {
				TuXing = tuxing[n + 1];
				if (tuxing[n + 1] == QUXIAN) {
					if (isxiangpica[n + 1])
						isxpc = true;
					else
						isxpc = false;
				}
			}
			// The redone shape is either baked with the rest or, when movable and touch is
			// enabled, made live.
			n++;
			if (tuxing[n] != WENZI && tuxing[n] != QIPAOWENZI
					&& tuxing[n] != TUPIAN && tuxing[n] != JIANTOU) {
				draw1();
			} else {
				if (isTouchCanable) {
					keepEndBitmapTouch();
				} else {
					draw1();
					TuXing = QUXIAN;
				}
			}
			return true;
		} else
			return false;

	}

	// 让最后一个图形能够进行编辑
	private void keepEndBitmapTouch() {
		// Rebuilds the board without shape n, then restores n so that shape is shown live through
		// the matrix rather than baked.
		n--;
		draw1();
		n++;
		// The matrix is rebuilt from the stored position, scale and angle; frame corners keep the
		// values last stored for slot n.
		matrix.reset();
		matrix.setScale(scales[n], scales[n], 0, 0);
		matrix.postRotate(jiaodu[n], bitmapw[n] * scales[n] / 2,
				bitmaph[n] * scales[n] / 2);
		scaleX = (int) (X[n] + (float) (bitmapw[n] - bitmapw[n] * scales[n]) / 2);
		scaleY = (int) (Y[n] + (float) (bitmaph[n] - bitmaph[n] * scales[n]) / 2);
		matrix.postTranslate(scaleX, scaleY);
		// Marks n as live and sets the active tool to its kind so touches edit it.
		isDraw = false;

		TuXing = tuxing[n];

	}

	/**
	 * 设置是否能显示当前的内容
	 */

	public void setTouchCanable(boolean canable) {
		// When touch is disabled, undo and redo bake movable shapes instead of reopening them for
		// editing.
		isTouchCanable = canable;
	}

	/**
	 * When set, touch events are handled even with touch disabled.
	 */
	public void setIsDrawNow(boolean isDrawNow) {
		this.isDrawNow = isDrawNow;
	}

	// 设置为画完图形
	public void setDrawBitmapComplete() {
		// Only acts while touch is disabled: it bakes a live movable shape and returns the tool to
		// freehand.
		if (!isTouchCanable) {
			if (TuXing == WENZI || TuXing == TUPIAN || TuXing == QIPAOWENZI
					|| TuXing == JIANTOU) {
				draw2(huabanCanvas, n);
			}

			isDraw = true;
			TuXing = QUXIAN;
		}
	}

	/**
	 * Implemented by callers that need the view's size before adding shapes.
	 */
	public interface OnFinishInitListener {
		public void onViewFinishInit();
	}

	/*
	 * 获得横写文字图片
	 */

	private Bitmap getHxWzBitmap(String str, int red, int green, int blue,
			Typeface typeface) {
		// Renders horizontal text at a starting size of half the view width, shrinking it to fit
		// three quarters of the view width, and stores the bitmap size in slot n.
		Bitmap pic;

		// On a 1080-wide view the start size is 540 and the width limit 810.
		int textLimitWidth = viewWidth / 4 * 3;
		final TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.rgb(red, green, blue));
		textPaint.setAntiAlias(true);
		int textSize = viewWidth / 2;
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeface);
		int inWidth = (int) textPaint.measureText(str);
		// width too long: shrink the text until it fits the limit width
		if (inWidth > textLimitWidth) {
			// Shrinks in steps of 2 from one below the start, stopping at the first size whose
			// measured width fits; if none fits by 11, the layout wraps at the limit width.
			int i = textSize - 1;
			for (; i > 10; i = i - 2) {
				textPaint.setTextSize(i);
				if ((int) textPaint.measureText(str) <= textLimitWidth) {
					break;
				}
			}

		} else {
			// Text that already fits gets a bitmap exactly as wide as the measured text.
			textLimitWidth = inWidth;
		}

		// The layout wraps at the chosen width and its height sets the bitmap height.
		StaticLayout staticLayout = new StaticLayout(str, textPaint,
				textLimitWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true);
		pic = Bitmap.createBitmap(textLimitWidth, staticLayout.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pic);
		staticLayout.draw(canvas);

		// Side effect on slot n: callers read bitmapw and bitmaph right after this call.
		bitmapw[n] = textLimitWidth;
		bitmaph[n] = pic.getHeight();
		return pic;

	}

	/*
	 * 获得竖写文字图片
	 */
	private Bitmap getSxWzBitmap(String str, int red, int green, int blue,
			Typeface typeface) {
		// Renders vertical text by wrapping it at a width equal to the text size, so lines are
		// about one em wide and the text runs downward.
		Bitmap pic;
		int textLimitWidth = viewWidth / 2;
		final TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.rgb(red, green, blue));
		textPaint.setAntiAlias(true);
		int textSize = viewWidth / 2;
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeface);
		StaticLayout staticLayout = new StaticLayout(str, textPaint,
				textLimitWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true);

		// height too long: shrink text size and width together
		int textLimitHeight = viewHeight / 4 * 3;
		// The bitmap height limit is three quarters of the view height, 1440 on a 1920-high view.
		int inWidth = textSize;
		int inHeight = staticLayout.getHeight();
		// Too-tall text shrinks size and wrap width together in steps of 2; if it still does not
		// fit, the bitmap is cut to the height limit.
		if (inHeight > textLimitHeight) {
			int temp = inWidth;
			int i = textSize - 1;
			for (; i > 10; i = i - 2) {
				temp = i;
				textPaint.setTextSize(i);
				// The layout is rebuilt each step because a new wrap width changes the line breaks
				// and the height.
				staticLayout = new StaticLayout(str, textPaint, i,
						Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true);

				inHeight = staticLayout.getHeight();
				if (inHeight <= textLimitHeight) {
					break;
				}
			}
			// The bitmap width follows the last size tried, which is also the last wrap width.
			inWidth = temp;
			if (inHeight > textLimitHeight) {
				inHeight = textLimitHeight;
			}
		} else {
			inWidth = textLimitWidth;
		}

		// The bitmap uses the chosen width and the possibly limited height; the layout is drawn
		// from its top, so overflow is cropped.
		pic = Bitmap.createBitmap(inWidth, inHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pic);
		staticLayout.draw(canvas);

		bitmapw[n] = inWidth;
		bitmaph[n] = pic.getHeight();
		return pic;
	}

	/**
	 * 生成文字气泡图片：气泡底图加上绘制在文字区域内的文字
	 */
	public Bitmap getTextBubbleBitmap(TextBubble textBubble, final String str,
			int red, int green, int blue, Typeface typeface) {
		// Builds a bubble bitmap: the asset image named by the TextBubble as background, with the
		// text rendered to fit the bubble's text rectangle.
		AssetManager assm = context.getAssets();
		Bitmap bubbleImage = null;
		String imageName = textBubble.getImageName();
		// The asset stream is closed by try-with-resources; a read failure is only logged.
		try (InputStream in = assm.open(imageName)) {
			bubbleImage = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Drawing onto a new ARGB_8888 bitmap of the same size gives a mutable copy to draw the
		// text on.
		Bitmap newbitmap = Bitmap.createBitmap(bubbleImage.getWidth(), bubbleImage.getHeight(),
				Bitmap.Config.ARGB_8888);
		int bw = newbitmap.getWidth();
		int bh = newbitmap.getHeight();
		Canvas canvas = new Canvas(newbitmap);
		Paint cPaint = new Paint();
		cPaint.setAntiAlias(true);
		cPaint.setDither(true);
		cPaint.setFilterBitmap(true);
		canvas.drawBitmap(bubbleImage, 0, 0, cPaint);
		// The text rectangle comes from the TextBubble's left, top, right and bottom, truncated to
		// int.
		int inWidth = (int) (textBubble.getRight() - textBubble.getLeft());// 文字区域的宽度
		int inHeight = (int) (textBubble.getBottom() - textBubble.getTop());
		Log.i("inWidth", inWidth + "");
		// The text is rendered at the bubble's text size within the rectangle, honouring its
		// isTurn flag.
		Bitmap textbp = getwzBitmap(str, red, green, blue,
				textBubble.getTextSize(), inWidth, inHeight,
				typeface, textBubble.isTurn());

		// The text bitmap is then centred in the rectangle: left 50, width 200 and a 120-wide text
		// bitmap give x = 100 - 60 + 50 = 90.
		Paint cPaint2 = new Paint();
		cPaint.setAntiAlias(true);
		cPaint.setDither(true);
		cPaint.setFilterBitmap(true);

		// 在画布上画文字

		canvas.drawBitmap(textbp,
				(inWidth / 2 - textbp.getWidth() / 2) + textBubble.getLeft(),
				(inHeight / 2 - textbp.getHeight() / 2) + textBubble.getTop(),
				cPaint2);
		return newbitmap;
	}

	// 自动换行文字
	private Bitmap getwzBitmap(String str, int red, int green, int blue,
			int textSize, int graphicsWidth, int graphicsHeight,
			Typeface typeface, boolean isturn) {
		// Fits text into a box: measured width is capped at the box width and the text is wrapped;
		// isturn keeps one line, otherwise a single-line fit or whole-line cropping is chosen.
		Bitmap pic;
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.rgb(red, green, blue));
		Log.e("textSize", textSize + "");
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeface);
		Log.e("textSize", textSize + "");
		// Short text keeps its measured width, so the bitmap is no wider than needed.
		int inWidth = (int) textPaint.measureText(str);
		if (inWidth >= graphicsWidth) { // 把宽度变成文字显示部分的宽度
			inWidth = graphicsWidth;
		}
		StaticLayout staticLayout = new StaticLayout(str, textPaint, inWidth,
				Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true);// 自动换行
		int i = staticLayout.getHeight();
		int line = staticLayout.getLineCount(); // 行数
		// Line height is the layout height divided evenly by the line count.
		int lineHeight = staticLayout.getHeight() / line; // 行高
		// With isturn the bitmap is one line tall, so only the first wrapped line shows.
		if (isturn) {
			pic = Bitmap
					.createBitmap(inWidth, lineHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(pic);
			staticLayout.draw(canvas);
		} else {
			// When the text fits on one line at a size at least the requested one, the single-line
			// renderer picks the largest fitting size instead.
			boolean isSingleLine = isGreaterTextSize(str, typeface, graphicsWidth,
					textSize);
			if (isSingleLine) {
				return getSingleWzBitmap(str, red, green, blue, typeface,
						graphicsWidth);
			} else {
				int inHeight = i;

				// Too-tall text is cut to whole lines: five 40-pixel lines in a 130-high box try
				// 160, then 120, so three lines are kept.
				if (i > graphicsHeight) {
					inHeight = 0;
					// If no line count fits, the height stays 0 from the reset above.
					for (int j = 1; j <= line; j++) { // 当改行的范围在图片之内时
						int cost = lineHeight * (line - j);
						if (cost <= graphicsHeight) {
							inHeight = cost; // 高等于行高乘以现在的行数
							break;
						}
					}
				}
				pic = Bitmap.createBitmap(inWidth, inHeight,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(pic);
				staticLayout.draw(canvas);
			}
		}
		return pic;

	}

	/**
	 * 判断文字单行放入给定宽度时的字号是否不小于给定字号
	 * 
	 * @param str
	 * @param typeface
	 * @param graphicsWidth
	 * @param textSize
	 * @return
	 */
	private boolean isGreaterTextSize(String str, Typeface typeface,
			int graphicsWidth, int textSize) {
		// Finds the largest size, starting from three quarters of the width, at which the text
		// fits on one line, and compares it with textSize.
		boolean isGreater = false;
		TextPaint textPaint = new TextPaint();
		// For a 200-wide box the search starts at size 150.
		int i = graphicsWidth / 4 * 3;
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(i);
		textPaint.setTypeface(typeface);
		int inWidth = (int) textPaint.measureText(str);
		int temp = i;
		// Text that fits at the start size returns true without comparing to textSize.
		if (inWidth <= graphicsWidth) { // 当文字不大于给定尺寸的时候，直接返回true
			return true;
		}
		// Counts down by 1 to size 2; if nothing fits, temp ends at 2 and the comparison uses
		// that.
		for (int j1 = i - 1; j1 > 1; j1--) {
			temp = j1;
			textPaint.setTextSize(temp);
			inWidth = (int) textPaint.measureText(str);
			if (inWidth <= graphicsWidth) {
				break;
			}
		}
		i = temp;
		// True means one line can hold the text at the requested size or larger.
		if (i >= textSize) {
			isGreater = true;
		} else {
			isGreater = false;
		}
		return isGreater;
	}

	/**
	 * 画单行文字
	 * 
	 * @param str
	 * @param red
	 * @param green
	 * @param blue
	 * @param typeface
	 * @param graphicsWidth
	 * @return
	 */
	private Bitmap getSingleWzBitmap(String str, int red, int green, int blue,
			Typeface typeface, int graphicsWidth) {
		// Draws one line of text at the largest size, up from three quarters of the box width,
		// that fits the width.
		Bitmap pic;

		final TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.rgb(red, green, blue));
		textPaint.setAntiAlias(true);
		int textSize = graphicsWidth / 4 * 3;
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeface);
		int inWidth = (int) textPaint.measureText(str);
		// width too long: shrink the text until it fits the given width
		if (inWidth > graphicsWidth) {
			// Shrinks by 1 until the measured width fits, stopping at size 2.
			int i = textSize - 1;
			for (; i > 1; i--) {
				textPaint.setTextSize(i);
				if ((int) textPaint.measureText(str) <= graphicsWidth) {
					break;
				}
			}

		} else {
			// Text that fits at the start size gets a bitmap exactly as wide as the text.
			graphicsWidth = inWidth;
		}
		StaticLayout staticLayout = new StaticLayout(str, textPaint,
				graphicsWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true);
		pic = Bitmap.createBitmap(graphicsWidth, staticLayout.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pic);
		staticLayout.draw(canvas);
		return pic;
	}

	public int getWzred() {
		return red;
	}

	public int getWzgreen() {
		return green;
	}

	public int getWzblue() {
		return blue;
	}

	/**
	 * Getters that read slot n describe the current top shape, not the active tool's defaults.
	 */
	public String getWz() {
		return wenzis[n];
	}

	/**
	 * 获得整个图片bitmap
	 * 
	 * @return
	 */
	public Bitmap getBitmap() {
		// Renders the view into a new bitmap of view size; isSave leaves out the frame and handle
		// while draw runs.
		Bitmap b = Bitmap.createBitmap(viewWidth, viewHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		isSave = true;
		draw(canvas);
		isSave = false;
		return b;
	}

	// 获得撤销粗细
	public int getCuxi() {
		// Converts the stroke width of slot n back to 1080-wide units: 8 pixels on a 720-wide view
		// gives 12, with the fraction truncated.
		return (int) ((float) cuxis[n] * ((float) 1080 / (float) viewWidth));
	}

	public int getTmd() {
		return tmds[n];
	}

	public int getWzSize() {
		return wenziSize[n];
	}

	public int getTuXing() {
		return TuXing;
	}

	public boolean isXiangpica() {
		return isxpc;
	}

	/**
	 * Returns the TextBubble stored for slot n, which is null for slots not added by
	 * setTextBubblesTupian.
	 */
	public TextBubble getCuTextBubble() {
		return textBubbles[n];
	}

	/**
	 * 角度转换为弧度
	 * 
	 * @param angle
	 *            角度
	 * @return double 弧度
	 */
	public static double degreeToRadian(double angle) {
		// Used by obtainRoationPoint to turn the summed degrees back into radians.
		return Math.PI * angle / 180.0;
	}

	/**
	 * 弧度转换为角度
	 * 
	 * @param angle
	 *            弧度
	 * @return double 角度
	 */
	public static double radianToDegree(double angle) {
		// Converts acos and asin results to degrees for the touch rotation and obtainRoationPoint.
		return angle * 180.0 / Math.PI;
	}

}
