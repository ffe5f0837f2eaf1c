/*
 * A vertical wheel picker drawn by hand: rows of text are spaced around the centre line, with the
 * selected row in black between two lines and an optional tip to its right. Callers chain the
 * setters and then call build() to remeasure and redraw. Dragging adds to an offset that moves the
 * selection one row at a time, clamped at both ends; releasing snaps back to the row and reports
 * the selection.
 */
package com.lanmeto.dttpzz.publics.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮选择器：上下拖动选择，中间一行为选中项，其右侧显示selectTip（如单位）。
 * 用链式方法设置后调用build()。
 */
public class WheelView extends View {
    /**
     * Items are drawn with String.valueOf, so any object type works.
     */
    private List lists = new ArrayList();
    private int fontSize = 40;
    /**
     * Sets the preferred height: fontSize 40 gives 80 px rows, so 5 rows ask for 400 px.
     */
    private int showCount = 5;//同时显示的行数
    private String selectTip = "";
    /**
     * select() does not clamp this; it should lie within the list.
     */
    private int selectItem = 0;
    private OnWheelViewItemSelectListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    /**
     * Kept within plus or minus half a row once a move event is handled.
     */
    private float offsetY;//拖动中未满一行的偏移

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelView lists(List lists) {
        this.lists = lists;
        return this;
    }

    public WheelView fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public WheelView showCount(int showCount) {
        this.showCount = showCount;
        return this;
    }

    public WheelView selectTip(String selectTip) {
        this.selectTip = selectTip;
        return this;
    }

    public WheelView select(int selectItem) {
        this.selectItem = selectItem;
        return this;
    }

    public WheelView listener(OnWheelViewItemSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * requestLayout is needed because the preferred height depends on fontSize and showCount.
     */
    public WheelView build() {
        offsetY = 0;
        requestLayout();
        invalidate();
        return this;
    }

    //当前选中项的序号
    public int getSelectItem() {
        return selectItem;
    }

    /**
     * Each row is twice the font size tall.
     */
    private int itemHeight() {
        return fontSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses the wanted height unless the parent's spec is exact or smaller.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight() * showCount, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        paint.setTextSize(fontSize);
        for (int i = 0; i < lists.size(); i++) {
            // Example: height 400, row 80, selectItem 2, row i 0 is drawn at 200 - 160 = 40.
            float y = centerY + (i - selectItem) * itemHeight() + offsetY;
            // Rows more than one row outside the view are skipped.
            if (y < -itemHeight() || y > getHeight() + itemHeight()) {
                continue;
            }
            paint.setColor(i == selectItem ? Color.BLACK : Color.GRAY);
            // Adding a third of the font size moves the baseline so the text sits roughly centred
            // on y.
            canvas.drawText(String.valueOf(lists.get(i)), centerX, y + fontSize / 3f, paint);
        }
        // 选中行上下两条线和提示文字
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, centerY - itemHeight() / 2f, getWidth(), centerY - itemHeight() / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight() / 2f, getWidth(), centerY + itemHeight() / 2f, paint);
        if (selectTip != null && !selectTip.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(fontSize * 0.6f);
            // The tip is drawn at 0.6 of the font size, 2.5 font sizes right of centre.
            canvas.drawText(selectTip, centerX + fontSize * 2.5f, centerY + fontSize / 3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is needed to receive the following move and up events.
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Adds only the change since the last event, then moves the reference point.
                offsetY += event.getY() - downY;
                downY = event.getY();
                // 每拖过一行换一个选中项，到两端为止
                while (offsetY > itemHeight() / 2f && selectItem > 0) {
                    selectItem--;
                    offsetY -= itemHeight();
                }
                while (offsetY < -itemHeight() / 2f && selectItem < lists.size() - 1) {
                    selectItem++;
                    offsetY += itemHeight();
                }
                // At the first or last item the loops stop, and this clamp keeps the list from
                // being pulled more than half a row past the end.
                offsetY = Math.max(-itemHeight() / 2f, Math.min(itemHeight() / 2f, offsetY));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offsetY = 0;
                invalidate();
                if (listener != null) {
                    // Called on every release or cancel, even when the selection did not change.
                    listener.onItemSelect(selectItem);
                }
                return true;
        }
        // Other actions, such as extra pointers, go to the default View handling.
        return super.onTouchEvent(event);
    }

    public interface OnWheelViewItemSelectListener {
        void onItemSelect(int position);
    }
}
