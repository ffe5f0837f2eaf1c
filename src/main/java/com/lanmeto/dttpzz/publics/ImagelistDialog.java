package com.lanmeto.dttpzz.publics;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.dttpzz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表选择对话框。选中一张只通知监听者，关闭由调用者决定。
 */
public class ImagelistDialog extends Dialog {
    public static final int GridLayoutType = 1;//网格，列数为spanCount；其他值为单列列表

    private String title = "提示";
    private String buttonCancelName = "取消";
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final ImageAdapter imageAdapter;

    private OnImagelistDialogListener mOnImagelistDialogListener = null;

    public ImagelistDialog(Context context, int spanCount, int layoutType) {
        super(context, R.style.mydialog_style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imagelist_dialog);

        Window window = this.getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_animation);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(wl);

        RecyclerView recyclerView = findViewById(R.id.imagelist_recyclerView);
        if (layoutType == GridLayoutType) {
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        imageAdapter = new ImageAdapter();
        recyclerView.setAdapter(imageAdapter);

        ((TextView) findViewById(R.id.imagelist_title)).setText(title);
        ((Button) findViewById(R.id.imagelist_bt)).setText(buttonCancelName);
        findViewById(R.id.imagelist_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnImagelistDialogListener != null) {
                    mOnImagelistDialogListener.onButtonCancel();
                }
            }
        });
    }

    public void setOnImagelistDialogListener(OnImagelistDialogListener l) {
        this.mOnImagelistDialogListener = l;
    }

    public void setTitle(String title) {
        this.title = title;
        ((TextView) findViewById(R.id.imagelist_title)).setText(title);
    }

    public void setButtonCancelName(String buttonCancelName) {
        this.buttonCancelName = buttonCancelName;
        ((Button) findViewById(R.id.imagelist_bt)).setText(buttonCancelName);
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps.clear();
        this.bitmaps.addAll(bitmaps);
        imageAdapter.notifyDataSetChanged();
    }

    public interface OnImagelistDialogListener {
        //position为图片在列表中的序号
        void selectBitmap(Bitmap bitmap, int position);

        void onButtonCancel();
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mImage;

            ViewHolder(View view) {
                super(view);
                mImage = view.findViewById(R.id.imagelist_item_image);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.imagelist_dialog_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            holder.mImage.setImageBitmap(bitmaps.get(position));
            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    if (mOnImagelistDialogListener != null) {
                        mOnImagelistDialogListener.selectBitmap(bitmaps.get(layoutPosition), layoutPosition);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }
    }
}
