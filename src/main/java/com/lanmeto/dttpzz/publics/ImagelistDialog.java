/*
 * Specialises ListDialog to show bitmaps and report the chosen one. It installs its own base
 * listener that looks up the selected bitmap by position and forwards it, plus cancel, to an image
 * listener. Items are inflated from an image-only layout and bound by setting the bitmap.
 */
package com.lanmeto.dttpzz.publics;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lanmeto.dttpzz.R;

import java.util.List;

/**
 * 图片列表选择对话框。选中一张只通知监听者，关闭由调用者决定。
 */
public class ImagelistDialog extends ListDialog {
    private OnImagelistDialogListener mOnImagelistDialogListener = null;

    //layoutType为GridLayoutType时是网格，其他值为单列列表
    public ImagelistDialog(Context context, int spanCount, int layoutType) {
        // The parameter order differs from the superclass: spanCount and layoutType are swapped
        // when passed up.
        super(context, layoutType, spanCount);
        // This bridge is the base listener; calling setListDialogListener afterwards would replace
        // it and stop the image callbacks.
        setListDialogListener(new OnListDialogListener() {
            @Override
            public void onListDialogSelect(int position) {
                if (mOnImagelistDialogListener != null) {
                    // The cast holds only while the data came from setBitmaps; position comes from
                    // the adapter's layout position.
                    mOnImagelistDialogListener.selectBitmap((Bitmap) datas.get(position), position);
                }
            }

            @Override
            public void onButtonCancel() {
                if (mOnImagelistDialogListener != null) {
                    mOnImagelistDialogListener.onButtonCancel();
                }
            }
        });
    }

    public void setOnImagelistDialogListener(OnImagelistDialogListener l) {
        this.mOnImagelistDialogListener = l;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        setDatas(bitmaps);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.imagelist_dialog_item;
    }

    /**
     * The root view of imagelist_dialog_item must be an ImageView for this cast.
     */
    @Override
    protected void bindItem(View item, Object data) {
        ((ImageView) item).setImageBitmap((Bitmap) data);
    }

    public interface OnImagelistDialogListener {
        //position为图片在列表中的序号
        void selectBitmap(Bitmap bitmap, int position);

        void onButtonCancel();
    }
}
