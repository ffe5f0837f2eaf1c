/*
 * Draws twelve arrow styles into new ARGB_8888 bitmaps, sized from one length in pixels and
 * painted in one opaque RGB colour. getArrowBitmapByIndex maps a style number from 1 to 12 to a
 * private drawing method, and getAllArrowBitmap calls it for every number in order. Each drawing
 * method sizes its bitmap from length0, makes a fresh Canvas and anti-aliased Paint, and traces
 * Path or arc shapes. Stroked styles scale their line width ke with length0, at 8 or 30 pixels per
 * 1080. The class keeps no state, so every call allocates new bitmaps.
 */
package com.lanmeto.dttpzz.model;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class ArrowManager {
	public ArrowManager(){
	}
	/**
	 * Dispatches on style numbers 1 to 12 and returns null for any other index, so callers must
	 * check the result.
	 */
	public Bitmap getArrowBitmapByIndex(int index, int length, int r, int g, int b) {
		if (index == 1) {
			return this.getjiantouBitmap1(length, r, g, b);
		} else if (index == 2) {
			return this.getjiantouBitmap2(length, r, g, b);
		} else if (index == 3) {
			return this.getjiantouBitmap3(length, r, g, b);
		} else if (index == 4) {
			return this.getjiantouBitmap4(length, r, g, b);
		} else if (index == 5) {
			return this.getjiantouBitmap5(length, r, g, b);
		} else if (index == 6) {
			return this.getjiantouBitmap6(length, r, g, b);
		} else if (index == 7) {
			return this.getjiantouBitmap7(length, r, g, b);
		} else if (index == 8) {
			return this.getjiantouBitmap8(length, r, g, b);
		} else if (index == 9) {
			return this.getjiantouBitmap9(length, r, g, b);
		} else if (index == 10) {
			return this.getjiantouBitmap10(length, r, g, b);
		} else if (index == 11) {
			return this.getjiantouBitmap11(length, r, g, b);
		} else if (index == 12) {
			return this.getjiantouBitmap12(length, r, g, b);
		}
		return null;
	}
	/**
	 * 获得所有箭头位图.
	 * @param length 箭头位图的长度(像素).
	 * @param r 箭头颜色基准:R
	 * @param g 箭头颜色基准:G
	 * @param b 箭头颜色基准:B
	 * @return 一个集合, 包含所有箭头的位图对象.
	 */
	public List<Bitmap> getAllArrowBitmap(int length, int r, int g, int b) {
		// Holds twelve newly drawn bitmaps, with style n at position n-1.
		List<Bitmap> list = new ArrayList<Bitmap>();
		list.add(getArrowBitmapByIndex(1, length, r, g, b));
		list.add(getArrowBitmapByIndex(2, length, r, g, b));
		list.add(getArrowBitmapByIndex(3, length, r, g, b));
		list.add(getArrowBitmapByIndex(4, length, r, g, b));
		list.add(getArrowBitmapByIndex(5, length, r, g, b));
		list.add(getArrowBitmapByIndex(6, length, r, g, b));
		list.add(getArrowBitmapByIndex(7, length, r, g, b));
		list.add(getArrowBitmapByIndex(8, length, r, g, b));
		list.add(getArrowBitmapByIndex(9, length, r, g, b));
		list.add(getArrowBitmapByIndex(10, length, r, g, b));
		list.add(getArrowBitmapByIndex(11, length, r, g, b));
		list.add(getArrowBitmapByIndex(12, length, r, g, b));
		return list;
	}
	private Bitmap getjiantouBitmap1(int length0, int r, int g, int b) {
		// Draws a filled arrow in a bitmap length0/2 wide and a third of that high. With length0
		// 1080 the bitmap is 540 by 180. The shaft runs from y 72 to 108 up to x 432, the head's
		// back corners sit at x 405 and the tip is at (540, 90), so the head's rear points reach
		// behind the shaft end. Bitmap.createBitmap throws for a zero size, which here happens for
		// length0 below 6.
		int length = (int) (length0 / 2.0f);
		int hight = length / 3;
		Bitmap bitmap = Bitmap.createBitmap(length, hight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 2.选画笔:
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1f);
		paint.setStyle(Style.FILL);
		paint.setColor(Color.rgb(r, g, b));
		// 3.选路径:
		Path path = new Path();
		// Coordinates divide before multiplying in integers, so hight 7 gives 7/5*2 = 2 rather
		// than 2.8.
		path.moveTo(0, hight / 5 * 2);
		path.lineTo(length / 5 * 4, hight / 5 * 2);
		path.lineTo(length / 4 * 3, 0);
		path.lineTo(length, hight / 2);
		path.lineTo(length / 4 * 3, hight);
		path.lineTo(length / 5 * 4, hight / 5 * 3);
		path.lineTo(0, hight / 5 * 3);
		path.lineTo(0, hight / 5 * 2);
		path.lineTo(length / 5 * 4, hight / 5 * 2);
		canvas.drawPath(path, paint);
		return bitmap;
	}
	
	private Bitmap getjiantouBitmap2(int length0, int r, int g, int b) {
		// Outline of style 1, with stroke width ke = 8 pixels per 1080 of length0. The top, bottom
		// and tip points are pulled in by ke, keeping the stroke inside the bitmap.
		float ke = length0 / 1080f * 8f;
		int length = (int) (length0 / 2.0f);
		int hight = length / 3;
		Bitmap bitmap = Bitmap.createBitmap(length, hight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 2.选画笔:
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(ke);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.rgb(r, g, b));
		// 3.选路径:
		Path path = new Path();
		path.moveTo(0, hight / 5 * 2);
		path.lineTo(length / 5 * 4, hight / 5 * 2);
		path.lineTo(length / 4 * 3, ke);
		path.lineTo(length - ke, hight / 2);
		path.lineTo(length / 4 * 3, hight - ke);
		path.lineTo(length / 5 * 4, hight / 5 * 3);
		path.lineTo(0, hight / 5 * 3);
		path.lineTo(0, hight / 5 * 2);
		path.lineTo(length / 5 * 4, hight / 5 * 2);
		canvas.drawPath(path, paint);
		return bitmap;
	}
	
	private Bitmap getjiantouBitmap3(int length0, int r, int g, int b) {
		// Shorter filled arrow: the width is length0/4, but the height stays length0/6 as in style
		// 1. With 1080 the bitmap is 270 by 180, the shaft reaches x 180, the head corners sit at
		// x 162 and the tip is at (270, 90).
		int length = (int) (length0 / 4.0f);
		int hight = length0 / 2 / 3;
		Bitmap bitmap = Bitmap.createBitmap(length, hight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 2.选画笔:
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1f);
		paint.setStyle(Style.FILL);
		paint.setColor(Color.rgb(r, g, b));
		// 3.选路径:
		Path path = new Path();
		path.moveTo(0, hight / 5 * 2);
		path.lineTo(length / 6 * 4, hight / 5 * 2);
		path.lineTo(length / 5 * 3, 0);
		path.lineTo(length, hight / 2);
		path.lineTo(length / 5 * 3, hight);
		path.lineTo(length / 6 * 4, hight / 5 * 3);
		path.lineTo(0, hight / 5 * 3);
		path.lineTo(0, hight / 5 * 2);
		path.lineTo(length / 6 * 4, hight / 5 * 2);
		canvas.drawPath(path, paint);
		return bitmap;
	}
	private Bitmap getjiantouBitmap4(int length0, int r, int g, int b) {
		// Outline of style 3 with the same ke insets as style 2, plus the left end inset by ke; xx
		// is always 0.
		float ke = length0 / 1080.0f * 8;
		int length = (int) (length0 / 4.0f);
		int hight = length0 / 2 / 3;
		float xx = 0;
		Bitmap bitmap = Bitmap.createBitmap(length, hight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 2.选画笔:
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(ke);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.rgb(r, g, b));
		// 3.选路径:
		Path path = new Path();
		path.moveTo(xx + ke, hight / 5 * 2);
		path.lineTo(length / 6 * 4, hight / 5 * 2);
		path.lineTo(length / 5 * 3, xx + ke);
		path.lineTo(length - ke, hight / 2);
		path.lineTo(length / 5 * 3, hight - ke);
		path.lineTo(length / 6 * 4, hight / 5 * 3);
		path.lineTo(xx + ke, hight / 5 * 3);
		path.lineTo(xx + ke, hight / 5 * 2);
		path.lineTo(length / 6 * 4, hight / 5 * 2);
		canvas.drawPath(path, paint);
		return bitmap;
	}
	private Bitmap getjiantouBitmap5(int length0, int r, int g, int b) {
		float ke = length0 / 1080.0f * 8;
		int length = (int) (length0 / 2.0f);
		int hight = length / 3;
		float xx = 0;
		Bitmap bitmap = Bitmap.createBitmap(length, hight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 2.选画笔:
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(ke);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.rgb(r, g, b));
		// 3.选路径:
		Path path = new Path();
		// Open arrow: a two-line head from (length/8*7, ke) to the tip and back, then a separate
		// shaft along the middle. With 1080 the head runs (469, 8), (532, 90), (469, 172), and the
		// shaft goes from x 8 to 532.
		path.moveTo(length / 8 * 7, xx + ke);
		path.lineTo(length - ke, hight / 2);
		path.lineTo(length / 8 * 7, hight - ke);
		canvas.drawPath(path, paint);
		Path path1 = new Path();
		path1.moveTo(xx + ke, hight / 2);
		path1.lineTo(length - ke, hight / 2);
		canvas.drawPath(path1, paint);
		return bitmap;
	}
	
	
	private Bitmap getjiantouBitmap6(int length0, int r, int g, int b) {
		float ke = length0 / 1080.0f * 8;
		int length = (int) (length0 / 2.0f);
		int hight = length / 3;
		float xx = 0;
		Bitmap bitmap = Bitmap.createBitmap(length, hight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 2.选画笔:
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(ke);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.rgb(r, g, b));
		// 3.选路径:
		Path path = new Path();
		// Like style 5, but with only the upper half of the head: one path goes from the top point
		// to the tip and then straight back along the centre line to x ke.
		path.moveTo(length / 8 * 7, xx + ke);
		path.lineTo(length - ke, hight / 2);
		path.lineTo(xx + ke, hight / 2);
		canvas.drawPath(path, paint);
		return bitmap;
	}
	
	private Bitmap getjiantouBitmap7(int length0, int r, int g, int b) {
		float ke = length0 / 1080.0f * 8;
		int length = (int) (length0 / 2.0f);
		int hight = length / 3;
		float xx = 0;
		Bitmap bitmap = Bitmap.createBitmap(length, hight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 2.选画笔:
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(ke);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.rgb(r, g, b));
		// drawArc starting at 180 degrees and sweeping 180 traces the upper half of this oval.
		// That gives an arch across the lower half of the bitmap, peaking at y hight/2 and ending
		// at the oval's mid height.
		RectF oval=new RectF(xx + ke, hight / 2, length - ke, hight - ke);
		canvas.drawArc(oval, 180, 180, false, paint);
		//漩温之尾部箭头三角形.
		Path path=new Path();
		// The head sits on the arc's right end. With 1080 the oval is (8, 90, 532, 172), so the
		// arc ends at (532, 131), and this path runs (513, 75), (532, 131), (480, 154).
		path.moveTo(length/20*19, hight/7*3);
		path.lineTo(length-xx - ke, (hight/2+hight-ke)/2f);
		path.lineTo(length/9*8, hight/8*7);
		canvas.drawPath(path, paint);
		return bitmap;
	}
	private Bitmap getjiantouBitmap8(int length0, int r, int g, int b) {
		float ke = length0 / 1080.0f * 8;
		int length = (int) (length0 / 2.0f);
		int hight = length / 3;
		float xx = 0;
		Bitmap bitmap = Bitmap.createBitmap(length, hight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 2.选画笔:
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(ke);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.rgb(r, g, b));
		canvas.drawArc(new RectF(xx + ke, hight / 2, length - ke, hight - ke), 180, 180, false, paint);
		//漩温之尾部箭头三角形.
		Path path=new Path();
		// Mirrors style 7's head onto the arc's left end: each x is length minus style 7's value,
		// giving 27 and 60, with the tip at (8, 131) for 1080.
		path.moveTo(length-length/20*19, hight/7*3);
		path.lineTo(xx + ke, (hight/2+hight-ke)/2f);
		path.lineTo(length-length/9*8, hight/8*7);
		canvas.drawPath(path, paint);
		return bitmap;
	}
	private Bitmap getjiantouBitmap9(int length0, int r, int g, int b) {
		int length = (int) (length0 / 2.0f);
		int hight = length / 3;
		Bitmap bitmap = Bitmap.createBitmap(length, hight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 2.选画笔:
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1f);
		paint.setStyle(Style.FILL);
		paint.setColor(Color.rgb(r, g, b));
		// 3.选路径:
		Path path = new Path();
		// Filled shaft with a one-sided wedge on top. With 1080 the points are (0, 72), (405, 72),
		// (405, 36), the tip (540, 108) and (0, 108), so the tip lies level with the shaft's
		// bottom edge.
		path.moveTo(0, hight / 5 * 2);
		path.lineTo(length / 4 * 3, hight / 5 * 2);
		path.lineTo(length / 4 * 3, hight / 5 * 1);
		path.lineTo(length, hight / 5 * 3);
		path.lineTo(0, hight / 5 * 3);
		path.lineTo(0, hight / 5 * 2);
		path.lineTo(length / 4 * 3, hight / 5 * 2);
		canvas.drawPath(path, paint);
		return bitmap;
	}
	private Bitmap getjiantouBitmap10(int length0, int r, int g, int b) {
		int length = (int) (length0 / 2.0f);
		int hight = length / 3;
		Bitmap bitmap = Bitmap.createBitmap(length, hight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 2.选画笔:
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1f);
		paint.setStyle(Style.FILL);
		paint.setColor(Color.rgb(r, g, b));
		// 3.选路径:
		Path path = new Path();
		// Mirror of style 9, pointing left: the wedge starts at x length/4, which is 135 for 1080,
		// and the tip is at (0, hight/5*3).
		path.moveTo(length, hight / 5 * 2);
		path.lineTo(length / 4, hight / 5 * 2);
		path.lineTo(length / 4, hight / 5 * 1);
		path.lineTo(0, hight / 5 * 3);
		path.lineTo(length, hight / 5 * 3);
		path.lineTo(length, hight / 5 * 2);
		path.lineTo(length / 4, hight / 5 * 2);
		canvas.drawPath(path, paint);
		return bitmap;
	}
	private Bitmap getjiantouBitmap11(int length0, int r, int g, int b) {
		// Stroke width is 30 pixels per 1080 of length0, 3.75 times the width of the outline
		// styles.
		float ke = length0 / 1080.0f * 30;
		int length = (int) (length0 / 2.0f);
		// The bitmap is square, so hight serves for x as well. With 1080 the single chevron runs
		// (67, 30), (469, 270), (67, 510).
		int hight = length;
		Bitmap bitmap = Bitmap.createBitmap(length, hight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 2.选画笔:
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(ke);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.rgb(r, g, b));
		// 3.选路径:
		Path path = new Path();
		path.moveTo(hight / 8, ke);
		path.lineTo(hight / 8 * 7, hight / 2);
		path.lineTo(hight / 8, hight - ke);
		canvas.drawPath(path, paint);
		return bitmap;
	}

	private Bitmap getjiantouBitmap12(int length0, int r, int g, int b) {
		// Draws three round-capped chevrons in a bitmap length0/2 wide and length0/3 high, which
		// is 540 by 360 for 1080. x is measured in sixteenths of the width, 33 pixels here. The
		// chevrons start at 66, 165 and 264 and peak 6/16 of the width later, at 264, 363 and 462,
		// all with tip y 180.
		float ke = length0 / 1080.0f * 30;
		int length = (int) (length0 / 2.0f);
		int hight = length0 / 3;
		Bitmap bitmap = Bitmap.createBitmap(length, hight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 2.选画笔:
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(ke);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.rgb(r, g, b));
		// 3.选路径:
		Path path = new Path();
		path.moveTo(length / 16 * 2, ke);
		path.lineTo(length / 16 * 8, hight / 2);
		path.lineTo(length / 16 * 2, hight - ke);
		canvas.drawPath(path, paint);
		Path pathSub = new Path();
		pathSub.moveTo(length / 16 * 5, ke);
		pathSub.lineTo(length / 16 * 11, hight / 2);
		pathSub.lineTo(length / 16 * 5, hight - ke);
		canvas.drawPath(pathSub, paint);
		Path pathSub1 = new Path();
		pathSub1.moveTo(length / 16 * 8, ke);
		pathSub1.lineTo(length / 16 * 14, hight / 2);
		pathSub1.lineTo(length / 16 * 8, hight - ke);
		canvas.drawPath(pathSub1, paint);
		return bitmap;
	}
	
}
