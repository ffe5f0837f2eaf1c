/*
 * A SeekBar with a lower bound: the native range runs from 0 to max minus min, and every value
 * given or reported to callers is shifted by min. The native change callback is wrapped so the
 * listener always receives the shifted value, including for changes made from code.
 */
package com.lanmeto.dttpzz.publics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 带最小值的SeekBar：滑条内部从0到(最大值-最小值)，对外的进度为内部进度加最小值。
 * 代码设置进度时也回调监听者。
 */
public class MySeekBar extends SeekBar {
    /**
     * setMax is called only from the two setters, so the native range stays whatever XML gave
     * until one of them runs.
     */
    private int minProgress = 0;
    private int maxProgress = 100;
    private OnMySeekBarListener mOnMySeekBarListener = null;

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mOnMySeekBarListener != null) {
                    // Example: with min 10, native progress 15 is reported as 25.
                    mOnMySeekBarListener.onProgressChanged(seekBar, progress + minProgress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // Example: min 10 and max 50 give a native max of 40; either setter may come first because
        // both recompute from the stored values.
        setMax(maxProgress - minProgress);
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
        setMax(maxProgress - minProgress);
    }

    //设置对外的进度（含最小值）
    public void setMyProgress(int progress) {
        // Values outside min to max are clamped by SeekBar to its native range.
        setProgress(progress - minProgress);
    }

    public void setMySeekBarListener(OnMySeekBarListener l) {
        this.mOnMySeekBarListener = l;
    }

    public interface OnMySeekBarListener {
        //progress为对外的进度（含最小值）
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }
}
