/*
 * Checks that SeekBarDialog offsets the bar by the minimum: with min 10, max 200 and value 50, the
 * bar sits at 40, and button 2 reports 50. Dragging to the bar's end reports 200 both live and on
 * button 2, and the size label reads "200".
 */
package com.lanmeto.dttpzz.publics;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lanmeto.dttpzz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeekBarDialogTest {
    // Sizes such as the caption's 10-200: the bar runs from 0, the values the dialog reports keep the minimum.
    @Test
    public void reportsValuesBetweenMinAndMax() {
        SeekBarDialog dialog = new SeekBarDialog(RuntimeEnvironment.getApplication());
        dialog.setMaxprogress(200);
        dialog.setMinprogress(10);
        // Set after min and max; 50 − 10 = 40 is the bar position checked below.
        dialog.setProgress(50);
        final int[] got = new int[2];
        dialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener() {
            public void onRealTimeProgressChanged(int progress) { got[0] = progress; }
            // Button 1 is not exercised; only live changes and button 2 are recorded.
            public void onButton1Click(int progress) { }
            public void onButton2Click(int progress) { got[1] = progress; }
        });
        MySeekBar bar = dialog.findViewById(R.id.seekbardialog_seekBar);
        assertEquals(40, bar.getProgress());
        dialog.findViewById(R.id.seekbardialog_bt2).performClick();
        assertEquals(50, got[1]);

        // Using getMax rather than a literal keeps the check independent of the bar's exact range.
        bar.setProgress(bar.getMax());// dragged to the end
        assertEquals(200, got[0]);
        assertEquals("200", ((TextView) dialog.findViewById(R.id.seekbardialog_size)).getText().toString());
        dialog.findViewById(R.id.seekbardialog_bt2).performClick();
        assertEquals(200, got[1]);
    }
}
