/*
 * Shows a picture scaled to fit the view and lets the user pick a crop rectangle over it by
 * dragging its edges or the whole box. On the first measure the view's size is fixed, and the
 * bitmap's aspect ratio then sets newViewWidth and newViewHeight, which act as the coordinate
 * space of the crop frame. Touch handling records an anchor on ACTION_DOWN and moves edges by the
 * finger's offset from it, keeping the box inside the view and at least a tenth of its size.
 * getBitmap re-reads the full-resolution file and maps the frame onto it, and startCrop hands the
 * result to SavePicAndFinish.
 */
package com.lanmeto.dttpzz.publics.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanmeto.dttpzz.publics.SavePicAndFinish;
import com.lanmeto.dttpzz.publics.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageCropView extends View {

    private Context context;

    private Paint mPaint;


    /**
     * Size the view asked for on the first measure pass, with 750 px used for any dimension whose
     * spec mode is AT_MOST; later passes leave these unchanged.
     */
    private int oldViewWidth;
    private int oldViewHeight;
    /**
     * Bitmap size fitted inside oldViewWidth x oldViewHeight with its aspect ratio kept; every
     * crop-frame coordinate and touch limit is measured against these.
     */
    private int newViewWidth;
    private int newViewHeight;

    /**
     * Kept so getBitmap and startCrop can re-decode the full-resolution file instead of using the
     * scaled display copy.
     */
    private String path;

    private ClippingFrame clippingFrame;

    /**
     * False until the first onSizeChanged; it limits the view-size capture in onMeasure and the
     * bitmap rescale to one time.
     */
    private Boolean isFirstFinishInit = false;

    /**
     * Display copy of the picture, replaced on the first layout by a copy scaled to newViewWidth;
     * getBitmap recycles it and sets it to null.
     */
    private Bitmap oldBitmap = null;

    /**
     * Edge flags chosen on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; a touch near a
     * corner sets two of them, so both edges follow the finger.
     */
    private boolean isLeft = false;
    private boolean isTop = false;
    private boolean isRight = false;
    private boolean isBottom = false;
    /**
     * Set only when the touch is inside the frame's inner band, which excludes every edge flag, so
     * a gesture either moves the box or resizes it.
     */
    private boolean isCenter = false;

    /**
     * Anchor of the current gesture; it is reset to the finger position whenever an edge stops at
     * a border or at the minimum size, so reversing direction moves the edge from where it
     * stopped.
     */
    private int x = 0;
    private int y = 0;

    private float rw;     //  宽上的比例
    private float rh;     //  高上的比例
    /**
     * Once setRatio turns this on, edge resizing is skipped in ACTION_MOVE and the frame can only
     * be moved, which keeps the ratio fixed.
     */
    private boolean isLimitRatio = false;

    public ImageCropView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        Log.e("ImageCropView","ImageCropView(Context context, AttributeSet attrs)");

    }

    public ImageCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * The frame's rects stay empty until resetClippingFrame runs from onMeasure.
     */
    private void init() {
        mPaint = new Paint();
        clippingFrame = new ClippingFrame();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Log.e("onMeasure","Height = " + MeasureSpec.getSize(heightMeasureSpec));

        if (!isFirstFinishInit) {
            int wdithSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int wdithSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            // A wrap_content dimension has no exact size to use, so 750 px is taken in its place.
            if (wdithSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
                wdithSpecSize = 750;
                heightSpecSize = 750;
            } else if (wdithSpecMode == MeasureSpec.AT_MOST) {
                wdithSpecSize = 750;
            } else if (heightSpecMode == MeasureSpec.AT_MOST) {
                heightSpecSize = 750;
            }
            setMeasuredDimension(wdithSpecSize, heightSpecSize);
            oldViewWidth = wdithSpecSize;
            oldViewHeight = heightSpecSize;
        }

        // Runs on every measure pass, not just the first, so any re-measure puts the crop frame
        // back to its default position.
        resetViewAndBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.e("onSizeChanged","h = " + h);

        if (!isFirstFinishInit) {
            //  首次布局时把图片缩放到视图宽度
            if (oldBitmap != null)
                oldBitmap = resetPictureSize(oldBitmap);
        }
        // Set after the first size change so that later measures keep the first view size and the
        // bitmap is not scaled again.
        isFirstFinishInit = true;
    }

    /**
     * 按屏幕大小缩放图片
     *
     * @param oldBitmap
     * @return
     **/
    private Bitmap resetPictureSize(Bitmap oldBitmap) {
        //先得到尺寸
        int w = oldBitmap.getWidth();
        int h = oldBitmap.getHeight();
        // One factor for both axes keeps the aspect ratio; for example a 3000x2000 picture in a
        // 750-wide fit gives 0.25 and a 750x500 result.
        float scaleWidth = ((float) newViewWidth) / w;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth); // 长和宽放大缩小的比例
        Bitmap resizeBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, w, h, matrix, true);

        // createBitmap can return the same object when nothing changes, so the source is recycled
        // only when a new bitmap was made.
        if (null != oldBitmap) {
            //先判断这个Bitmap是否回收
            if (!oldBitmap.equals(resizeBitmap) && !oldBitmap.isRecycled()) {
                //释放
                oldBitmap.recycle();
            }
        }
        return resizeBitmap;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                x = (int) event.getX();
                y = (int) event.getY();

                // Edge positions at touch-down; during ACTION_MOVE each edge is placed at this
                // value plus the finger's offset from x or y.
                preLeftRect_right = clippingFrame.leftRect.right;
                preTopRect_bottom = clippingFrame.topRect.bottom;

                preRightRect_Left = clippingFrame.rightRect.left;
                preBottomRect_top = clippingFrame.bottomRect.top;

                //检测点击范围
                if (clippingFrame.leftRect.contains(x, y) || x < clippingFrame.leftRect.right + newViewWidth/20) {
                    // Each edge flag uses a band of one twentieth of the view size inside that
                    // edge, plus everything outside it; with a 750-wide view the left edge at 150
                    // responds to any x below 187.
                    isLeft = true;
                }
                if (clippingFrame.topRect.contains(x, y) || y < clippingFrame.topRect.bottom + newViewHeight/20) {
                    isTop = true;
                }
                if (clippingFrame.rightRect.contains(x, y) || x > clippingFrame.rightRect.left - newViewWidth/20) {
                    isRight = true;
                }
                if (clippingFrame.bottomRect.contains(x, y) || y > clippingFrame.bottomRect.top - newViewHeight/20) {
                    isBottom = true;
                }
                // Strict inner band: the touch must be at least one twentieth of the view size
                // inside all four edges.
                if (x >= clippingFrame.leftRect.right + newViewWidth/20 && x <= clippingFrame.rightRect.left - newViewWidth/20 &&     //  点击位置在移动框里面
                        y >= clippingFrame.topRect.bottom + newViewHeight/20 && y <= clippingFrame.bottomRect.top - newViewHeight/20) {
                    isCenter = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Resizing runs before the move code, but isCenter never shares a gesture with an
                // edge flag, so only one of the two changes the frame.
                if (!isLimitRatio)
                    autoCrop(event);

                int curX = (int) event.getX();
                int curY = (int) event.getY();

                if (isCenter) {
                    /**----------------------------移动裁剪框-----------------------------**/
                    //  控制x轴：到达左右边缘且继续向外拖动时停在边缘
                    if (clippingFrame.leftRect.right <= 0 && curX - x <= 0 ||
                            clippingFrame.rightRect.left >= newViewWidth && curX - x >= 0) {
                        // At a border with an outward drag the anchor and snapshot are reset to
                        // the current position, so that dragging back moves the box at once
                        // instead of first making up the lost distance.
                        if (clippingFrame.leftRect.right == 0) {
                            x = (int) event.getX();
                            preLeftRect_right = clippingFrame.leftRect.right;
                            preRightRect_Left = clippingFrame.rightRect.left;
                            clippingFrame.leftRect.right = 0;
                            clippingFrame.leftPiont.x = 0;
                            clippingFrame.topRect.left = 0;
                            clippingFrame.bottomRect.left = 0;
                        }
                        if (clippingFrame.rightRect.left == newViewWidth) {
                            x = (int) event.getX();
                            preLeftRect_right = clippingFrame.leftRect.right;
                            preRightRect_Left = clippingFrame.rightRect.left;
                            clippingFrame.rightRect.left = newViewWidth;
                            clippingFrame.rightPiont.x = newViewWidth;
                            clippingFrame.topRect.right = newViewWidth;
                            clippingFrame.bottomRect.right = newViewWidth;
                        }
                    } else {
                        // A fast drag stops the box at the border, whole.
                        curX = Math.max(x - preLeftRect_right, Math.min(x + newViewWidth - preRightRect_Left, curX));

                        // Example: edges at 150 and 600 in a 750-wide view with x = 300 limit curX
                        // to 150..450; a drag to 500 becomes 450, placing the edges at 300 and
                        // 750.
                        clippingFrame.leftRect.right = preLeftRect_right + curX - x;
                        clippingFrame.leftPiont.x = preLeftRect_right + curX - x;
                        clippingFrame.topRect.left = preLeftRect_right + curX - x;
                        clippingFrame.bottomRect.left = preLeftRect_right + curX - x;
                        // The handle x set here uses the old right edge and is overwritten a few
                        // lines below once the right edge has moved.
                        clippingFrame.topPiont.x = (preLeftRect_right + curX - x + clippingFrame.rightRect.left)/2;
                        clippingFrame.bottomPiont.x = (preLeftRect_right + curX - x + clippingFrame.rightRect.left)/2;

                        clippingFrame.rightRect.left = preRightRect_Left + curX - x;
                        clippingFrame.rightPiont.x = preRightRect_Left + curX - x;
                        clippingFrame.topRect.right = preRightRect_Left + curX - x;
                        clippingFrame.bottomRect.right = preRightRect_Left + curX - x;
                        clippingFrame.topPiont.x = (preRightRect_Left + curX - x + clippingFrame.leftRect.right)/2;
                        clippingFrame.bottomPiont.x = (preRightRect_Left + curX - x + clippingFrame.leftRect.right)/2;
                    }

                    //  控制y轴：到达上下边缘且继续向外拖动时停在边缘
                    if (clippingFrame.topRect.bottom <= 0 && curY - y <= 0 ||
                            clippingFrame.bottomRect.top >= newViewHeight && curY - y >= 0) {
                        // Same re-anchoring as on the x axis, so that reversing the drag moves the
                        // box at once.
                        if (clippingFrame.topRect.bottom == 0) {
                            y = (int) event.getY();
                            preTopRect_bottom = clippingFrame.topRect.bottom;
                            preBottomRect_top = clippingFrame.bottomRect.top;
                            clippingFrame.topRect.bottom = 0;
                            clippingFrame.topPiont.y = 0;
                        }
                        if (clippingFrame.bottomRect.top == newViewHeight) {
                            y = (int) event.getY();
                            preTopRect_bottom = clippingFrame.topRect.bottom;
                            preBottomRect_top = clippingFrame.bottomRect.top;
                            clippingFrame.bottomRect.top = newViewHeight;
                            clippingFrame.bottomPiont.y = newViewHeight;
                        }
                    } else {
                        // Same clamp as for x: the top edge stays at or below 0 and the bottom
                        // edge at or above newViewHeight, so the box keeps its height.
                        curY = Math.max(y - preTopRect_bottom, Math.min(y + newViewHeight - preBottomRect_top, curY));

                        clippingFrame.topRect.bottom = preTopRect_bottom + curY - y;
                        clippingFrame.topPiont.y = preTopRect_bottom + curY - y;
                        clippingFrame.leftPiont.y = (preTopRect_bottom + curY - y + clippingFrame.bottomRect.top)/2;
                        clippingFrame.rightPiont.y = (preTopRect_bottom + curY - y + clippingFrame.bottomRect.top)/2;

                        clippingFrame.bottomRect.top = preBottomRect_top + curY - y;
                        clippingFrame.bottomPiont.y = preBottomRect_top + curY - y;
                        clippingFrame.leftPiont.y = (preBottomRect_top + curY - y + clippingFrame.topRect.bottom)/2;
                        clippingFrame.rightPiont.y = (preBottomRect_top + curY - y + clippingFrame.topRect.bottom)/2;
                    }
                }
                // Redraws after every move, whichever branch changed the frame.
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing all flags means the next gesture starts with no edge selected until
                // ACTION_DOWN picks again.
                isLeft = false;
                isTop = false;
                isRight = false;
                isBottom = false;
                isCenter = false;
                break;

            default:
                break;
        }
        // Returning true for ACTION_DOWN is what makes the view receive the later MOVE and UP
        // events of the gesture.
        return true;
    }

    /**
     * Each flagged edge handles three cases in turn: pinned at the view border when dragged
     * outward, pinned one tenth of the view size from the opposite edge when dragged inward, or
     * moved by the finger offset from its snapshot. The edge handles' midpoints are updated with
     * it.
     */
    private void autoCrop(MotionEvent event) {      //  拖动裁剪框的边来调整大小
        int curX = (int) event.getX();
        int curY = (int) event.getY();

        if (isLeft) {
            if (clippingFrame.leftRect.right <= 0 && curX - x <= 0) {          //  已到左边缘且继续向左拖动时停在边缘
                // Re-anchoring here makes the snapshot 0, so the next move measures from the
                // border.
                x = (int) event.getX();
                preLeftRect_right = 0;
                clippingFrame.leftRect.right = 0;
                clippingFrame.leftPiont.x = 0;
                clippingFrame.topRect.left = 0;
                clippingFrame.bottomRect.left = 0;
            } else {
                //  限制裁剪框的最小宽度
                if (clippingFrame.leftRect.right >= clippingFrame.rightRect.left - newViewWidth/10 && curX - x >= 0) {
                    x = (int) event.getX();
                    preLeftRect_right = clippingFrame.rightRect.left - newViewWidth/10;
                    clippingFrame.leftRect.right = clippingFrame.rightRect.left - newViewWidth/10;
                    clippingFrame.leftPiont.x = clippingFrame.rightRect.left - newViewWidth/10;
                    clippingFrame.topRect.left = clippingFrame.rightRect.left - newViewWidth/10;
                    clippingFrame.bottomRect.left = clippingFrame.rightRect.left - newViewWidth/10;
                } else {

                    // The handles on the top and bottom edges are recentred between the new left
                    // edge and the unchanged right edge.
                    clippingFrame.leftRect.right = preLeftRect_right + curX - x;
                    clippingFrame.leftPiont.x = preLeftRect_right + curX - x;
                    clippingFrame.topRect.left = preLeftRect_right + curX - x;
                    clippingFrame.bottomRect.left = preLeftRect_right + curX - x;
                    clippingFrame.topPiont.x = (preLeftRect_right + curX - x + clippingFrame.rightRect.left)/2;
                    clippingFrame.bottomPiont.x = (preLeftRect_right + curX - x + clippingFrame.rightRect.left)/2;

                }
            }
        }

        if (isTop) {
            // Top border: at y = 0 with an upward drag the edge stays at 0 and the anchor moves to
            // the finger.
            if (clippingFrame.topRect.bottom <= 0 && curY - y <= 0) {
                y = (int) event.getY();
                preTopRect_bottom = 0;
                clippingFrame.topRect.bottom = 0;
                clippingFrame.topPiont.y = 0;

            } else {
                if (clippingFrame.topRect.bottom >= clippingFrame.bottomRect.top - newViewHeight/10 && curY - y >= 0) {            //  限制裁剪框的最小高度
                    y = (int) event.getY();
                    preTopRect_bottom = clippingFrame.bottomRect.top - newViewHeight/10;
                    clippingFrame.topRect.bottom = clippingFrame.bottomRect.top - newViewHeight/10;
                    clippingFrame.topPiont.y = clippingFrame.bottomRect.top - newViewHeight/10;

                } else {
                    clippingFrame.topRect.bottom = preTopRect_bottom + curY - y;
                    clippingFrame.topPiont.y = preTopRect_bottom + curY - y;
                    clippingFrame.leftPiont.y = (preTopRect_bottom + curY - y + clippingFrame.bottomRect.top)/2;
                    clippingFrame.rightPiont.y = (preTopRect_bottom + curY - y + clippingFrame.bottomRect.top)/2;
                }
            }
        }

        if (isRight) {
            // Right border mirrors the left: at newViewWidth with a rightward drag the edge stays
            // there and the anchor is reset.
            if (clippingFrame.rightRect.left >= newViewWidth && curX - x >= 0) {
                x = (int) event.getX();
                preRightRect_Left = newViewWidth;
                clippingFrame.rightRect.left = newViewWidth;
                clippingFrame.rightPiont.x = newViewWidth;
                clippingFrame.topRect.right = newViewWidth;
                clippingFrame.bottomRect.right = newViewWidth;
            } else {

                // Minimum width: the right edge is held at left + newViewWidth/10, which is 75 px
                // for a 750-wide view.
                if (clippingFrame.rightRect.left <= clippingFrame.leftRect.right + newViewWidth/10 && curX - x <= 0) {
                    x = (int) event.getX();
                    preRightRect_Left = clippingFrame.leftRect.right + newViewWidth/10;
                    clippingFrame.rightRect.left = clippingFrame.leftRect.right + newViewWidth/10;
                    clippingFrame.rightPiont.x = clippingFrame.leftRect.right + newViewWidth/10;
                    clippingFrame.topRect.right = clippingFrame.leftRect.right + newViewWidth/10;
                    clippingFrame.bottomRect.right = clippingFrame.leftRect.right + newViewWidth/10;
                } else {

                    clippingFrame.rightRect.left = preRightRect_Left + curX - x;
                    clippingFrame.rightPiont.x = preRightRect_Left + curX - x;
                    clippingFrame.topRect.right = preRightRect_Left + curX - x;
                    clippingFrame.bottomRect.right = preRightRect_Left + curX - x;

                    clippingFrame.topPiont.x = (preRightRect_Left + curX - x + clippingFrame.leftRect.right)/2;
                    clippingFrame.bottomPiont.x = (preRightRect_Left + curX - x + clippingFrame.leftRect.right)/2;
                }
            }
        }

        if (isBottom) { // 若点击位置在底部矩形框位置，则进行缩放处理

            // Bottom border: at newViewHeight with a downward drag the edge stays there; otherwise
            // the same minimum-height and follow cases as the top apply.
            if (clippingFrame.bottomRect.top >= newViewHeight && curY - y >= 0) {
                y = (int) event.getY();
                preBottomRect_top = newViewHeight;
                clippingFrame.bottomRect.top = newViewHeight;
                clippingFrame.bottomPiont.y = newViewHeight;
            } else {
                if (clippingFrame.bottomRect.top <= clippingFrame.topRect.bottom + newViewHeight/10 && curY - y <= 0) {
                    y = (int) event.getY();
                    preBottomRect_top = clippingFrame.topRect.bottom + newViewHeight/10;
                    clippingFrame.bottomRect.top = clippingFrame.topRect.bottom + newViewHeight/10;
                    clippingFrame.bottomPiont.y = clippingFrame.topRect.bottom + newViewHeight/10;
                } else {
                    clippingFrame.bottomRect.top = preBottomRect_top + curY - y;
                    clippingFrame.bottomPiont.y = preBottomRect_top + curY - y;
                    clippingFrame.leftPiont.y = (preBottomRect_top + curY - y + clippingFrame.topRect.bottom)/2;
                    clippingFrame.rightPiont.y = (preBottomRect_top + curY - y + clippingFrame.topRect.bottom)/2;
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Antialiasing mainly smooths the round handles drawn over the frame.
        mPaint.setAntiAlias(true);  //  抗锯齿
        if (oldBitmap != null) {
            // Drawn at the origin without scaling; the bitmap was already scaled to newViewWidth
            // and the view measured to match.
            canvas.drawBitmap(oldBitmap, 0, 0, mPaint);
            drawClippingFrame(canvas);      //  绘制裁剪区域
        }
    }

    private void drawClippingFrame(Canvas canvas) {
        // The translucent yellow fill covers only the four rects outside the crop area, so the
        // chosen region shows through uncovered.
        mPaint.setColor(Color.argb(100, 255, 255, 0));
        canvas.drawRect(clippingFrame.leftRect, mPaint);
        canvas.drawRect(clippingFrame.topRect, mPaint);
        canvas.drawRect(clippingFrame.rightRect, mPaint);
        canvas.drawRect(clippingFrame.bottomRect, mPaint);
        mPaint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawCircle(clippingFrame.leftPiont.x, clippingFrame.leftPiont.y, clippingFrame.radius, mPaint);
        canvas.drawCircle(clippingFrame.topPiont.x, clippingFrame.topPiont.y, clippingFrame.radius, mPaint);
        canvas.drawCircle(clippingFrame.rightPiont.x, clippingFrame.rightPiont.y, clippingFrame.radius, mPaint);
        canvas.drawCircle(clippingFrame.bottomPiont.x, clippingFrame.bottomPiont.y, clippingFrame.radius, mPaint);
    }

    /**
     * Example: a 3000x2000 bitmap in a 750x750 view has a ratio of 1.5, above 1, so width is the
     * limit and the fit is 750x500; a taller bitmap would be limited by height instead.
     */
    private void resetViewAndBitmap() { //  重新设置视图和位图
        if (oldBitmap != null) {
            int w = oldBitmap.getWidth();
            int h = oldBitmap.getHeight();
            if ((float) w / h > (float) oldViewWidth / oldViewHeight) {
                newViewWidth = oldViewWidth;
                newViewHeight = (int) (oldViewWidth / (float) w * h);
            } else {
                newViewHeight = oldViewHeight;
                newViewWidth = (int) (oldViewHeight / (float) h * w);
            }

            // Overrides the size set in onMeasure so the view shrinks to the fitted picture.
            setMeasuredDimension(newViewWidth, newViewHeight);
            resetClippingFrame(newViewWidth, newViewHeight);
            invalidate();
        }
    }

    /**
     * Edge positions at the gesture anchor; resetClippingFrame leaves them untouched, and
     * ACTION_DOWN fills them before any move reads them.
     */
    private int preLeftRect_right;
    private int preTopRect_bottom;
    private int preRightRect_Left;
    private int preBottomRect_top;
    /**
     * Lays out the four rects and handle points for a view of ww x wh, centred when a ratio is set
     * and at fixed fifths otherwise.
     */
    private void resetClippingFrame(int ww, int wh) {
        int x, y, xx, yy;
        if (isLimitRatio) {
            // Example: a 16:9 ratio in a 750x500 view is wider than 1.5, so the sides are 75 and
            // 675, the height is 600*9/16 truncated to 337, and halving gives top 82 and bottom
            // 418.
            if (rw / rh > (float) ww / wh) {
                x = ww / 10;
                xx = ww - x;
                y = wh / 2 - (int) (rh / rw * (ww - 2 * x)) / 2;
                yy = wh / 2 + (int) ((ww - 2 * x) * (rh / rw)) / 2;
            } else {
                y = wh / 10;
                yy = wh - y;
                x = ww / 2 - (int) (rw / rh * (wh - 2 * y)) / 2;
                xx = ww / 2 + (int) ((wh - 2 * y) * (rw / rh)) / 2;
            }
        } else {
            //  裁剪矩形的边界坐标
            x = ww / 5;
            y = wh / 5;
            // Defaults put the edges at one and four fifths; for 750x500 the crop area runs from
            // (150,100) to (600,400).
            xx = x * 4;
            yy = y * 4;
        }

        // The left and right rects cover the full height; the top and bottom rects fill only the
        // span between them, so the four tile everything outside the crop area.
        clippingFrame.leftRect.set(0, 0, x, wh);
        clippingFrame.topRect.set(x, 0, xx, y);
        clippingFrame.rightRect.set(xx, 0, ww, wh);
        clippingFrame.bottomRect.set(x, yy, xx, wh);
        // Handles sit at the midpoint of each crop edge, where the user grabs them.
        clippingFrame.leftPiont.x = x;
        clippingFrame.leftPiont.y = wh / 2;
        clippingFrame.topPiont.x = ww / 2;
        clippingFrame.topPiont.y = y;
        clippingFrame.rightPiont.x = xx;
        clippingFrame.rightPiont.y = wh / 2;
        clippingFrame.bottomPiont.x = ww / 2;
        clippingFrame.bottomPiont.y = yy;

    }


    /**
     * 把要裁剪的图片设置进ImageCropView并显示
     *
     * @param path 本地图片的地址
     */
    public boolean  setImage(String path) {
        // Call this before the view's first layout; only the first onSizeChanged scales oldBitmap
        // to the view width.
        try {
            // Stored before decoding, so it is kept even when decoding fails.
            this.path = path;
            File file = new File(path);
            Uri uri = Utils.getUri(context, file);
            FileInputStream in = new FileInputStream(file);
            Bitmap src = BitmapFactory.decodeStream(in);
            in.close();
            oldBitmap = Utils.rotateImageIfRequired(context, src, uri);
            return true;
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
            // Memory is requested back and the method falls through to return false, just as for
            // an IOException.
            System.gc();
        }
        return false;
    }

    /**
     * 设置裁剪框的宽高比例
     *
     * @param rw 宽上的比例
     * @param rh 高上的比例
     */
    public void setRatio(float rw,float rh) {
        // The new ratio reaches the frame only when resetClippingFrame runs on the next measure
        // pass.
        isLimitRatio = true;
        this.rw = rw;
        this.rh = rh;
    }
    /**
     * 按裁剪框从原图截取并返回截取后的图片
     */
    public Bitmap getBitmap() {
        Bitmap cropBitmap;
        try {
            // The full-resolution file is decoded again so the crop keeps the source's quality
            // rather than the scaled display copy's.
            File file = new File(path);
            Uri uri = Utils.getUri(context, file);

            FileInputStream in = new FileInputStream(file);
            Bitmap src = BitmapFactory.decodeStream(in);
            in.close();
            cropBitmap = Utils.rotateImageIfRequired(context, src, uri);

        } catch (IOException e) {

            // A read failure returns null to the caller, and startCrop passes that on to
            // SavePicAndFinish.
            return null;
        }

        int cropBitmapWidth = cropBitmap.getWidth();
        int cropBitmapHeight = cropBitmap.getHeight();

        // View-to-source factor, taken from width alone since both share the aspect ratio; a
        // 3000-wide source in a 750-wide fit gives 4.
        float scale = (float) cropBitmapWidth / (float) newViewWidth;

        // With scale 4, a frame at (150,100) of size 450x300 maps to a 1800x1200 region starting
        // at (600,400).
        int cropStartX = (int) (clippingFrame.leftRect.right * scale);
        int cropStartY = (int) (clippingFrame.topRect.bottom * scale);

        // Negative view coordinates are clamped to 0 so the region cannot start outside the
        // bitmap.
        if (cropStartX < 0) {
            cropStartX = 0;
        }
        if (cropStartY < 0) {
            cropStartY = 0;
        }

        int cropWidth = (int) (clippingFrame.getCenterWidth() * scale);
        int cropHeight = (int) (clippingFrame.getCenterHeught() * scale);

        // Truncation and scaling can push the region past the bitmap's right or bottom edge, so
        // its width and height are cut to fit.
        if ((cropStartX + cropWidth) > cropBitmapWidth) {
            cropWidth = cropBitmapWidth - cropStartX;
        }

        if ((cropStartY + cropHeight) > cropBitmapHeight) {
            cropHeight = cropBitmapHeight - cropStartY;
        }

        cropBitmap = Bitmap.createBitmap(cropBitmap, cropStartX, cropStartY,
                cropWidth, cropHeight, null, true);
        // The display copy is released after cropping, so a later onDraw draws nothing until
        // setImage and a new layout run again.
        if (oldBitmap != null && !oldBitmap.equals(cropBitmap) && !oldBitmap.isRecycled()) {
            oldBitmap.recycle();
            oldBitmap = null;
        }

        return cropBitmap;
    }

    public void startCrop(){
        // PNG is kept for sources that report the image/png type; every other type is saved as
        // JPEG.
        int Pictruetype = Utils.getPictrueType(path).equals("image/png") ? SavePicAndFinish.PNG : SavePicAndFinish.JPEG;
        new SavePicAndFinish(context, getBitmap(),Pictruetype).startSave();
    }


    /**
     * 裁剪框区域类
     */
    private class ClippingFrame {
        //  手触发移动时停靠点
        public Point leftPiont;
        public Point topPiont;
        public Point rightPiont;
        public Point bottomPiont;
        //  停靠点半径
        public int radius;

        /**
         * The crop area is the inner rectangle bounded by leftRect.right, topRect.bottom,
         * rightRect.left and bottomRect.top.
         */
        public Rect leftRect;
        public Rect topRect;
        public Rect rightRect;
        public Rect bottomRect;

        public ClippingFrame() {
            leftPiont = new Point();
            topPiont = new Point();
            rightPiont = new Point();
            bottomPiont = new Point();

            // Handle radius in pixels; it affects drawing only, since touch tests use the rects
            // and the one-twentieth band.
            radius = 20;

            leftRect = new Rect();
            topRect = new Rect();
            rightRect = new Rect();
            bottomRect = new Rect();
        }

        /**
         * 获取裁剪区宽度
         */
        public int getCenterWidth() {
            // The absolute value makes the width non-negative even if the left edge ever passes
            // the right.
            return Math.abs(leftRect.right - rightRect.left);
        }

        /**
         * 获取裁剪区高度
         */
        public int getCenterHeught() {
            return Math.abs(topRect.bottom - bottomRect.top);
        }
    }
}
