/*
 * A bottom-anchored, full-width dialog that shows a list in a RecyclerView, laid out as one column
 * or as a grid. setDatas copies items into an owned list and refreshes the inner adapter, which
 * inflates getItemLayout() and fills each row through bindItem(), both overridable. Tapping a row
 * reports its position and the button reports cancel to one listener; neither closes the dialog.
 */
package com.lanmeto.dttpzz.publics;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.dttpzz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表选择对话框。选中一项只通知监听者，不关闭对话框。子类可换掉列表项的布局和显示方式。
 */
public class ListDialog extends Dialog {
    public static final int LinearLayoutType = 0;//单列列表
    public static final int GridLayoutType = 1;//网格，列数为spanCount

    /**
     * These defaults are written into the views in the constructor; the setters update the field
     * and the view together.
     */
    private String title = "提示";
    private String buttonCancelName = "取消";
    /**
     * Owned copy shared with the adapter and subclasses; it changes only through setDatas.
     */
    protected final List datas = new ArrayList();
    private final ListAdapter listAdapter;

    private OnListDialogListener mOnListDialogListener = null;

    public ListDialog(Context context, int layoutType, int spanCount) {
        super(context, R.style.mydialog_style);
        // The no-title feature must be requested before setContentView, which the Dialog framework
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.list_dialog);

        Window window = this.getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_animation);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        // Width is the full screen width in pixels, together with bottom gravity.
        wl.width = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(wl);

        RecyclerView recyclerView = findViewById(R.id.listdialog_recyclerView);
        // Any value other than GridLayoutType gives the single-column list; spanCount is used only
        // for the grid.
        if (layoutType == GridLayoutType) {
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        listAdapter = new ListAdapter();
        // The adapter exists from construction, so setDatas may be called before or after show().
        recyclerView.setAdapter(listAdapter);

        ((TextView) findViewById(R.id.listdialog_title)).setText(title);
        ((Button) findViewById(R.id.listdialog_bt)).setText(buttonCancelName);
        findViewById(R.id.listdialog_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnListDialogListener != null) {
                    mOnListDialogListener.onButtonCancel();
                }
            }
        });
    }

    public void setListDialogListener(OnListDialogListener l) {
        this.mOnListDialogListener = l;
    }

    public void setTitle(String title) {
        this.title = title;
        ((TextView) findViewById(R.id.listdialog_title)).setText(title);
    }

    public void setButtonCancelName(String buttonCancelName) {
        this.buttonCancelName = buttonCancelName;
        ((Button) findViewById(R.id.listdialog_bt)).setText(buttonCancelName);
    }

    /**
     * 设置列表项，默认每项显示其toString()
     */
    public void setDatas(List datas) {
        // Replaces the contents rather than keeping the caller's list, so later changes to that
        // list show only after another setDatas; a null argument makes addAll throw.
        this.datas.clear();
        this.datas.addAll(datas);
        listAdapter.notifyDataSetChanged();
    }

    //列表项的布局，其根视图就是列表项
    protected int getItemLayout() {
        return R.layout.list_dialog_item;
    }

    /**
     * Default rows have a TextView root; String.valueOf shows a null item as "null".
     */
    protected void bindItem(View item, Object data) {
        ((TextView) item).setText(String.valueOf(data));
    }

    public interface OnListDialogListener {
        //选中第position项
        void onListDialogSelect(int position);

        void onButtonCancel();
    }

    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View view) {
                super(view);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches item views itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            bindItem(holder.itemView, datas.get(position));
            // The click listener is set again on each bind, since holders are reused for other
            // positions.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnListDialogListener != null) {
                        // The position is read when clicked rather than captured at bind time, so
                        // it follows the current layout.
                        mOnListDialogListener.onListDialogSelect(holder.getLayoutPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }
}
