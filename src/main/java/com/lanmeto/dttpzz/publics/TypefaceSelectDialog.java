/*
 * Shows a bottom-anchored, full-width dialog that offers font previews in a two-column grid, a
 * system-font entry and a "more fonts" hint. The constructor builds the window, fills a list with
 * four entries naming font files under the app's assets, and hands that same list to the adapter,
 * so setTypeFaceDatas can swap its contents in place. Tapping a preview loads that font from the
 * "fonts/" asset folder and passes it to the registered listener, and the system-font entry passes
 * Typeface.DEFAULT. The listener field is read at click time, so it can be set after construction.
 */
package com.lanmeto.dttpzz.publics;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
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
import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.dttpzz.R;

import java.util.ArrayList;
import java.util.List;

public class TypefaceSelectDialog extends Dialog {
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list object, so it must be changed in place (clear and addAll)
     * rather than reassigned, or the adapter would keep showing the old items.
     */
    private List<TextCogfing> textCogfingList;
    /**
     * Lets the anonymous click listeners dismiss this dialog without writing
     * TypefaceSelectDialog.this.
     */
    private Dialog thisDialog;
    private  TypeFaceAdapter typeFaceAdapter;
    private GridLayoutManager mGridLayoutManager;
    private final Context context;
    private String title = "提示";
    private String buttonCancelName = "取消";
    /**
     * Read only once, when the GridLayoutManager is built in the constructor.
     */
    private int spanCount = 2;

    public TypefaceSelectDialog(Context context) {
        super(context, R.style.mydialog_style);
        this.context = context;
        thisDialog = this;
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.typeface_dialog_lists);

        Window window = this.getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_animation);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        // Sets the window width to the screen width in pixels, so the bottom sheet spans the whole
        // display.
        wl.width = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(wl);

        recyclerView = findViewById(R.id.typeface_dialoglists_recyclerView);

        TextCogfing textCogfing1 = new TextCogfing();
        TextCogfing textCogfing2 = new TextCogfing();
        TextCogfing textCogfing3 = new TextCogfing();
        TextCogfing textCogfing4 = new TextCogfing();

        textCogfingList = new ArrayList<>();

        // The name must match a file in assets/fonts/, because the click handler builds the asset
        // path from it; the drawable is only the preview image.
        textCogfing1.setName("zkkh.ttf");
        textCogfing1.setImage(R.drawable.zkkh);

        textCogfing2.setName("zkklt.ttf");
        textCogfing2.setImage(R.drawable.zkklt);

        textCogfing3.setName("zkwy.ttf");
        textCogfing3.setImage(R.drawable.zkwy);

        textCogfing4.setName("zkxwlogo.otf");
        textCogfing4.setImage(R.drawable.zkxwlogo);

        textCogfingList.add(textCogfing1);
        textCogfingList.add(textCogfing2);
        textCogfingList.add(textCogfing3);
        textCogfingList.add(textCogfing4);

        typeFaceAdapter = new TypeFaceAdapter(textCogfingList);

        mGridLayoutManager = new GridLayoutManager(context,spanCount);

        recyclerView.setLayoutManager(mGridLayoutManager);

        recyclerView.setAdapter(typeFaceAdapter);

        ((TextView) findViewById(R.id.typeface_dialoglists_title)).setText(title);
        ((Button) findViewById(R.id.typeface_dialoglists_bt)).setText(buttonCancelName);

        // The cancel button only notifies the listener and does not dismiss the dialog, so closing
        // it is the listener's job.
        findViewById(R.id.typeface_dialoglists_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTypefaceSelectDialogListener != null) {
                    mOnTypefaceSelectDialogListener.onButtonCancel();
                }
            }
        });

        TextView typeface_system_font_tv = findViewById(R.id.typeface_system_font_tv);
        TextView typeface_more_font_tv = findViewById(R.id.typeface_more_font_tv);

        typeface_system_font_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTypefaceSelectDialogListener != null) {
                    mOnTypefaceSelectDialogListener.onTypefaceSelect(Typeface.DEFAULT);
                }
            }
        });
        // Opens a hint telling the user to change the system font, then closes this dialog; both
        // hint buttons only close the hint.
        typeface_more_font_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
                messageShowDialog.setTitle("提示");
                messageShowDialog.setMessage("是不是字体不够用？您可以在手机设置里更改系统字体后再使用本应用！");
                messageShowDialog.setButton1Name("取消");
                messageShowDialog.setButton2Name("确定");
                messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                    @Override
                    public void onButton1Click() {
                        messageShowDialog.dismiss();
                    }

                    @Override
                    public void onButton2Click() {
                        messageShowDialog.dismiss();
                    }
                });
                messageShowDialog.show();
                // The hint is a separate dialog, so it stays on screen after this dialog is
                // dismissed.
                thisDialog.dismiss();
            }
        });

    }
    public void  setOnTypefaceSelectDialogListener(OnTypefaceSelectDialogListener onTypefaceSelectDialogListener){
        this.mOnTypefaceSelectDialogListener = onTypefaceSelectDialogListener;
    }
    /**
     * Overloads Dialog.setTitle for a String and writes to the custom title view, since the
     * window's own title bar is removed by FEATURE_NO_TITLE.
     */
    public void setTitle(String title) {
        this.title = title;
        ((TextView) findViewById(R.id.typeface_dialoglists_title)).setText(title);
    }
    public void setButtonCancelName(String buttonCancelName) {
        this.buttonCancelName = buttonCancelName;
        ((Button) findViewById(R.id.typeface_dialoglists_bt)).setText(buttonCancelName);
    }
    /**
     * Copies the given items into the shared list and redraws the grid; each item needs a font
     * asset name and a drawable id.
     */
    public void setTypeFaceDatas(List<TextCogfing> textCogfingDatas){
        textCogfingList.clear();
        textCogfingList.addAll(textCogfingDatas);
        typeFaceAdapter.notifyDataSetChanged();
    }
    /**
     * Field initializers run before the constructor body, so this null cannot overwrite a
     * listener; one is only set through setOnTypefaceSelectDialogListener.
     */
    private OnTypefaceSelectDialogListener mOnTypefaceSelectDialogListener = null;

    public interface OnTypefaceSelectDialogListener {
        void onButtonCancel();

        public void onTypefaceSelect(Typeface typeface);

    }
    /**
     * An inner (non-static) class, so callers outside the dialog create items as dialog.new
     * TextCogfing().
     */
    public class TextCogfing{
        private int image;
        private String name;

        public int getImage() {
            return image;
        }

        public void setImage(int image) {
            this.image = image;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
    /**
     * Also an inner class, because binding and clicks use the dialog's context and listener.
     */
    public class TypeFaceAdapter extends RecyclerView.Adapter<TypeFaceAdapter.ViewHolder>{
        private List<TextCogfing> textCogfingList;
        public class ViewHolder extends RecyclerView.ViewHolder{
            public ImageView mView;
            public  ViewHolder(View view){
                super(view);
                mView = view.findViewById(R.id.typeface_image_item);
            }
        }
        public TypeFaceAdapter(List<TextCogfing> textCogfingList){
            this.textCogfingList = textCogfingList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.typeface_dialog_item,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        TextCogfing textCogfing = textCogfingList.get(position);
            // Resolves the preview image by resource id through the dialog's context.
            holder.mView.setImageDrawable(context.getResources().getDrawable(textCogfing.getImage()));
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Reads the position when the tap happens instead of capturing the bind-time
                // position, so the right item is used even if items moved after binding.
                int layoutPosition = holder.getLayoutPosition();
                TextCogfing textCogfing = textCogfingList.get(layoutPosition);
                if(mOnTypefaceSelectDialogListener!=null){
                    // The font is loaded from assets on every tap; for example, tapping the second
                    // default item loads "fonts/zkklt.ttf", and a missing file makes
                    // createFromAsset throw.
                    mOnTypefaceSelectDialogListener.onTypefaceSelect(
                            Typeface.createFromAsset(context.getAssets(),"fonts/"+textCogfing.getName())
                    );
                }
                }
            });
        }

        @Override
        public int getItemCount() {
            return textCogfingList.size();
        }
    }
}
