/*
 * A vertical, centred compound button that inflates an icon above a label into itself. Text and
 * icon come from the styled attributes at construction and can be changed later through the
 * setters. A click on the whole view is forwarded to one optional listener; with none set, clicks
 * are ignored.
 */
package com.lanmeto.dttpzz.publics;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.dttpzz.R;

/**
 * 图标在上、文字在下的按钮。布局里用 app:itbText 和 app:itbImage 给出文字和图标。
 */
public class ImageTextButton extends LinearLayout {
    private final ImageView imageView;
    private final TextView textView;
    private OnImageTextButtonClickListener mOnImageTextButtonClickListener = null;

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflating with attachToRoot true makes the layout's children children of this view, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.imagetextbutton, this, true);
        imageView = findViewById(R.id.imagetextbutton_image);
        textView = findViewById(R.id.imagetextbutton_text);

        // The TypedArray is recycled after both attributes are read; no reads may follow that.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton);
        textView.setText(a.getString(R.styleable.ImageTextButton_itbText));
        // Resource id 0 means no itbImage was given, and the icon is hidden so the text sits alone
        // in the centre.
        int image = a.getResourceId(R.styleable.ImageTextButton_itbImage, 0);
        if (image != 0) {
            imageView.setImageResource(image);
        } else {
            imageView.setVisibility(View.GONE);
        }
        a.recycle();

        // Needed so the view takes touches and the click listener below fires.
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still takes
                // effect.
                if (mOnImageTextButtonClickListener != null) {
                    mOnImageTextButtonClickListener.onImageTextButtonClick();
                }
            }
        });
    }

    public void setOnImageTextButtonClickListener(OnImageTextButtonClickListener l) {
        this.mOnImageTextButtonClickListener = l;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * The icon is shown again because the constructor hides it when no itbImage was given.
     */
    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
    }

    public interface OnImageTextButtonClickListener {
        void onImageTextButtonClick();
    }
}
