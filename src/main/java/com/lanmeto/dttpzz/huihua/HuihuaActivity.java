/*
 * Runs a drawing and annotation editor on a GjjwzView canvas. After the view finishes
 * initializing, it loads a background from one of three places: an image URI from the launching
 * intent, the file at Publicdata.jiagongPath, or the user's choice in a dialog. The bottom bars
 * then switch between three modes (add, draw, edit) with chained collapse and expand animations,
 * and visibleLayout records the current mode. A worker thread reads huihuaView.getTuXing() every
 * 200 ms and sends it to handler, which shows only the attribute buttons that suit that tool.
 * Dialogs push color, width, transparency, text, font, arrows, bubbles and watermarks into the
 * view. Picked images come back through onActivityResult under request codes 1, 2 and 1004, and
 * the finished picture goes to SavePicAndFinish as a PNG.
 */
package com.lanmeto.dttpzz.huihua;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.model.ArrowManager;
import com.lanmeto.dttpzz.model.TextBubble;
import com.lanmeto.dttpzz.pictureselector.PictureSelector;
import com.lanmeto.dttpzz.pictureselector.config.PictureMimeType;
import com.lanmeto.dttpzz.pictureselector.entity.LocalMedia;
import com.lanmeto.dttpzz.pictureselector.tools.SdkVersionUtils;
import com.lanmeto.dttpzz.publics.ColorSelectDialog;
import com.lanmeto.dttpzz.publics.ImageTextButton;
import com.lanmeto.dttpzz.publics.ImagelistDialog;
import com.lanmeto.dttpzz.publics.ListDialog;
import com.lanmeto.dttpzz.publics.MessageShowDialog;
import com.lanmeto.dttpzz.publics.SavePicAndFinish;
import com.lanmeto.dttpzz.publics.SeekBarDialog;
import com.lanmeto.dttpzz.publics.TextBubbleSelectDialog;
import com.lanmeto.dttpzz.publics.TextInputDialog;
import com.lanmeto.dttpzz.publics.TypefaceSelectDialog;
import com.lanmeto.dttpzz.publics.Utils;
import com.lanmeto.dttpzz.wztp.WztpActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements Runnable so the activity itself can be the body of the polling thread started in
 * onCreate; that thread and the UI thread share huihuaView and the isrun flag.
 */
public class HuihuaActivity extends AppCompatActivity implements Runnable{

	private static final String TAG = HuihuaActivity.class.getSimpleName();

	/**
	 * Canvas view bound in onCreate; every dialog below writes its choice into it, and the polling
	 * thread reads its current tool from it.
	 */
	private GjjwzView huihuaView;

	/**
	 * Attribute buttons in the lower bar, whose visibility handler rewrites for each tool; all six
	 * must be assigned before the polling thread starts, because handler dereferences them.
	 */
	private ImageTextButton cuxi,tc,ys,tmd,gh,zt;
	/**
	 * Local mirror of the fill setting. It starts false, so the first tap on tc turns fill on and
	 * relabels the button before the value is pushed to the view.
	 */
	private boolean istianchong=false;
	/**
	 * Top-bar buttons. huihua_background and huihua_bc change their label, icon and action with
	 * visibleLayout, while huihua_cx and huihua_hf map straight to setCexiao and setHuifu.
	 */
	private ImageTextButton huihua_background,huihua_cx,huihua_hf,huihua_bc;
	private Context context;
	/**
	 * Last background color chosen, starting at black (0,0,0). Only ysdialog(true) updates these,
	 * and they preset the next background color dialog so it opens on the previous choice.
	 */
	private int bjred=0,bjgreen=0,bjblue=0;

	//文字气泡
	private TextBubble textBubble;
	/**
	 * Static, so its value outlives this instance; onDestroy resets it to false. While it is true,
	 * the background button in add mode shows a toast instead of offering a new background.
	 */
	public static boolean isSaveYuantu = false;

	//保存图片
	private Bitmap baocunbitmap = null;
	// 刷新线程是否运行
	private boolean isrun = true;
	/**
	 * The three bars swapped by the visible*Layout methods: edit is the top bar, text is the
	 * insertion row, and attribute holds the per-tool setting buttons.
	 */
	private LinearLayout huihua_editlayout,huihua_attributelayout,huihua_textlayout;
	/**
	 * Image received with the launching intent, or null when the activity was opened without one.
	 */
	private Uri uri = null;

	/**
	 * Mode codes stored in visibleLayout and tested by the top-bar click handlers and by
	 * dispatchKeyEvent.
	 */
	private final int AddTextLayout = 0;
	private final int EditTextLayout = 1;
	private final int DrawTextLayout = 2;
	/**
	 * An int field defaults to 0, which equals AddTextLayout, so the activity starts in add mode
	 * without an explicit assignment.
	 */
	private int visibleLayout ;

	/**
	 * Polling loop for the worker thread. It keeps going until onDestroy clears isrun, and each
	 * pass forwards the view's current tool to the UI thread.
	 */
	@Override
	public void run() {
		while (isrun) {
			// The tool code itself becomes msg.what, so handleMessage can compare it directly
			// against the view's tool constants; no Message object needs to be built.
			handler.sendEmptyMessage(huihuaView.getTuXing());
			// 设置睡眠时间
			try {
				// A 200 ms pause gives at most five visibility refreshes per second. An interrupt
				// is swallowed, and the loop just tests isrun again.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * The field initializer runs while the activity is constructed on the main thread, so this
	 * Handler is bound to the main looper and may change view visibility in handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Maps the tool code in msg.what to the set of attribute buttons that stay visible; each
		// branch sets all six buttons, so no state from the previous tool is left behind.
		public void handleMessage(Message msg) {
			// Text tools: color, transparency, font (zt) and change-text (gh) are shown, while
			// width (cuxi) and fill (tc) are hidden.
			if (msg.what == huihuaView.WENZI) {
				ys.setVisibility(View.VISIBLE);
				cuxi.setVisibility(View.GONE);
				tc.setVisibility(View.GONE);
				tmd.setVisibility(View.VISIBLE);
				zt.setVisibility(View.VISIBLE);
				gh.setVisibility(View.VISIBLE);
			}else if (msg.what == huihuaView.QIPAOWENZI) {
				ys.setVisibility(View.VISIBLE);
				cuxi.setVisibility(View.GONE);
				tc.setVisibility(View.GONE);
				tmd.setVisibility(View.VISIBLE);
				zt.setVisibility(View.VISIBLE);
				gh.setVisibility(View.VISIBLE);
			} else if (msg.what == huihuaView.TUPIAN) {
				ys.setVisibility(View.GONE);
				cuxi.setVisibility(View.GONE);
				tc.setVisibility(View.GONE);
				tmd.setVisibility(View.VISIBLE);
				zt.setVisibility(View.GONE);
				gh.setVisibility(View.GONE);
			}else if (msg.what == huihuaView.JIANTOU) {
				ys.setVisibility(View.VISIBLE);
				cuxi.setVisibility(View.GONE);
				tc.setVisibility(View.GONE);
				tmd.setVisibility(View.VISIBLE);
				zt.setVisibility(View.GONE);
				gh.setVisibility(View.GONE);
			}else if (msg.what == huihuaView.QUXIAN) {
				// The eraser only needs a width, so everything but cuxi is hidden; for pen tools
				// the same QUXIAN code shows color, width, fill and transparency.
				if(huihuaView.isXiangpica()){
					ys.setVisibility(View.GONE);
					cuxi.setVisibility(View.VISIBLE);
					tc.setVisibility(View.GONE);
					tmd.setVisibility(View.GONE);
					zt.setVisibility(View.GONE);
					gh.setVisibility(View.GONE);
				}else{
					ys.setVisibility(View.VISIBLE);
					cuxi.setVisibility(View.VISIBLE);
					tc.setVisibility(View.VISIBLE);
					tmd.setVisibility(View.VISIBLE);
					zt.setVisibility(View.GONE);
					gh.setVisibility(View.GONE);
				}
			} else if (msg.what == huihuaView.ZHIXIAN) {
				ys.setVisibility(View.VISIBLE);
				cuxi.setVisibility(View.VISIBLE);
				tc.setVisibility(View.GONE);
				tmd.setVisibility(View.VISIBLE);
				zt.setVisibility(View.GONE);
				gh.setVisibility(View.GONE);
			} else {
				ys.setVisibility(View.VISIBLE);
				cuxi.setVisibility(View.VISIBLE);
				tc.setVisibility(View.VISIBLE);
				tmd.setVisibility(View.VISIBLE);
				zt.setVisibility(View.GONE);
				gh.setVisibility(View.GONE);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why the title and
		// fullscreen calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 		//去除顶部栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//去掉标题栏
		setContentView(R.layout.activity_huihua);
		huihuaView=(GjjwzView)findViewById(R.id.huihuaView);
		context = this;

		// The bars are bound and their listeners attached before the thread starts; otherwise the
		// first message could reach handler while ys, cuxi and the other buttons are still null.
		initTextlayout();
		initAttributelayout();
		initEditlayout();

		// 启动线程
		isrun = true;
		new Thread(this).start();
		// 得到数据
		Intent intent = getIntent();
		// A shared image (ACTION_SEND) arrives in EXTRA_STREAM, while any other action, such as a
		// view intent, carries it as the intent data.
		if (intent != null) {
			String actions = intent.getAction();
			if(Intent.ACTION_SEND.equals(actions)){
				uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			}else{
				uri = intent.getData();
			}
			// Publicdata.isjiagong is static and shared; it is set here when a URI came in, but it
			// may already be true from elsewhere, in which case the jiagongPath file is loaded
			// below.
			if (uri != null)
				Publicdata.isjiagong = true;
		}
		// Loading the background waits until the view reports that it has finished initializing,
		// so the bitmap is handed to a view that is ready for it.
		huihuaView.setOnFinishInitListener(new GjjwzView.OnFinishInitListener() {
			@Override
			public void onViewFinishInit() {
				// Touch input on the canvas is turned off here, before any background is chosen.
				huihuaView.setTouchCanable(false);
				if(Publicdata.isjiagong){
					if(uri!=null){
						Bitmap b = null;
						try {
							// The bitmap is decoded from the URI, passed through
							// Utils.rotateImageIfRequired and then set as the background; an
							// IOException shows a toast and closes the editor.
							b = Utils.rotateImageIfRequired(context, MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri), uri);
							huihuaView.setTupianbjBitmap(b);
						} catch (IOException e) {
							Toast.makeText(context, "文件不存在!", Toast.LENGTH_SHORT).show();
							finish();
						}
					}else{
						// With no URI but isjiagong set, the background comes from the file at
						// Publicdata.jiagongPath.
						String dir = Publicdata.jiagongPath;
						File file = new File(dir);
						// A file of 1024 bytes or less is treated like a missing file, so the
						// toast is shown and the activity finishes.
						if (file.exists() && file.isFile() && file.length()>1024) {
							try {//设置图片,保存起来
								huihuaView.setTupianbj(dir);
							}catch (OutOfMemoryError e){
								System.gc();
								Toast.makeText(HuihuaActivity.this, "内存不足,运行异常!", Toast.LENGTH_SHORT).show();
								finish();
								return;
							}
						} else {
							Toast.makeText(HuihuaActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				}else{
					// No preset image: the user must choose a picture or an empty canvas, and that
					// dialog cannot be dismissed without a choice.
					xuanzebeijingdialog();
				}
			}
		});

	}

	/**
	 * Binds the top bar. Undo and redo always act on the view, but huihua_background and huihua_bc
	 * branch on visibleLayout, and the visible*Layout methods relabel both buttons to match.
	 */
	private void initEditlayout(){
		huihua_editlayout = (LinearLayout) findViewById(R.id.huihua_editlayout);
		huihua_editlayout.setVisibility(View.VISIBLE);
		huihua_background = (ImageTextButton) findViewById(R.id.huihua_background);
		huihua_background.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				// Add mode: offer an image or color background, unless isSaveYuantu says the
				// current state already has one.
				if(visibleLayout==HuihuaActivity.this.AddTextLayout){
					if (!isSaveYuantu) {
						xuanzebeijingdialog2();
					} else {
						Toast.makeText(HuihuaActivity.this, "当前状态已有背景", Toast.LENGTH_SHORT).show();
					}
				}else if(visibleLayout==HuihuaActivity.this.DrawTextLayout){ //选择图形
					tuxingdialog();
				}else if(visibleLayout==HuihuaActivity.this.EditTextLayout){
					visibleAddTextLayout();
					huihuaView.setCexiao();
				}
			}
		});
		huihua_cx = (ImageTextButton) findViewById(R.id.huihua_cx);
		huihua_cx.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				huihuaView.setCexiao();//撤消
			}
		});
		huihua_hf = (ImageTextButton) findViewById(R.id.huihua_hf);
		huihua_hf.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				huihuaView.setHuifu();//恢复
			}
		});
		huihua_bc = (ImageTextButton) findViewById(R.id.huihua_bc);
		huihua_bc.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				// In add mode this hands the canvas bitmap to SavePicAndFinish as a PNG. In
				// draw mode it only returns to add mode, and in edit mode it also commits the
				// placed item with setDrawBitmapComplete.
				if(visibleLayout==HuihuaActivity.this.AddTextLayout){
					new SavePicAndFinish(HuihuaActivity.this.context, huihuaView.getTupianBitmap(), SavePicAndFinish.PNG).startSave();
				}else if(visibleLayout==HuihuaActivity.this.DrawTextLayout){
					visibleAddTextLayout();
				}else if(visibleLayout==HuihuaActivity.this.EditTextLayout){
					visibleAddTextLayout();
					huihuaView.setDrawBitmapComplete();
				}
			}
		});
	}

	/**
	 * Binds the insertion row, which is visible at start. Most buttons open a dialog whose success
	 * path calls visibleEditTextLayout, while the draw button enters draw mode directly.
	 */
	private void initTextlayout(){
		huihua_textlayout = (LinearLayout) findViewById(R.id.huihua_textlayout);
		huihua_textlayout.setVisibility(View.VISIBLE);
		ImageTextButton huihua_horizontaltext = (ImageTextButton) findViewById(R.id.huihua_horizontaltext);
		huihua_horizontaltext.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				// Offers two kinds of horizontal text. Position 0 types a single line here with
				// HXWENZI. Position 1 hands the text to WztpActivity, whose result comes back in
				// onActivityResult under request code 1004.
				final ListDialog listDialog = new ListDialog(context, ListDialog.LinearLayoutType, 0);
				listDialog.setTitle("请选择横向文字类型");
				listDialog.setButtonCancelName("取消");
				List<String> datas = new ArrayList<String>();
				datas.add("单行文字");
				datas.add("自动换行文字");
				listDialog.setDatas(datas);
				listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
					@Override
					public void onListDialogSelect(int position) {
						if(position==0){
							wenzidialog(huihuaView.HXWENZI);
						}else if(position==1){
							Intent kjbj = new Intent();
							kjbj.setClass(context, WztpActivity.class);
							HuihuaActivity.this.startActivityForResult(kjbj, 1004);
						}
						listDialog.dismiss();
					}

					@Override
					public void onButtonCancel() {
						listDialog.dismiss();
					}
				});
				listDialog.show();
			}
		});

		// Vertical text uses the same input dialog, but with the SXWENZI type.
		ImageTextButton huihua_verticaltext = (ImageTextButton) findViewById(R.id.huihua_verticaltext);
		huihua_verticaltext.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				wenzidialog(huihuaView.SXWENZI);
			}
		});

		// Bubble text is a two-step flow: choose the bubble, then type the words.
		ImageTextButton huihua_bubbletext = (ImageTextButton) findViewById(R.id.huihua_bubbletext);
		huihua_bubbletext.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				selectTextBubble();
			}
		});

		// Opens the watermark list.
		ImageTextButton huihua_watertext = (ImageTextButton) findViewById(R.id.huihua_watertext);
		huihua_watertext.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				selectWatermark();
			}
		});

		// Opens the arrow grid.
		ImageTextButton huihua_arrow = (ImageTextButton) findViewById(R.id.huihua_arrow);
		huihua_arrow.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				selectArrowDialog();
			}
		});

		// Passes false, so the picked image returns under request code 2 and is placed as a
		// movable item, not as the background.
		ImageTextButton huihua_addpictrue = (ImageTextButton) findViewById(R.id.huihua_addpictrue);
		huihua_addpictrue.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				xuanzetupian(false);
			}
		});

		// Switches to draw mode; the tool itself is picked later through the background button.
		ImageTextButton huihua_draw = (ImageTextButton) findViewById(R.id.huihua_draw);
		huihua_draw.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				visibleDrawLayout();
			}
		});
	}

	/**
	 * Binds the attribute bar, which stays hidden until draw or edit mode slides it in; which of
	 * its buttons are visible is then decided by handler.
	 */
	private void initAttributelayout(){
		huihua_attributelayout = (LinearLayout) findViewById(R.id.huihua_attributelayout);
		huihua_attributelayout.setVisibility(View.GONE);
		ys = (ImageTextButton) findViewById(R.id.huihua_ys);
		ys.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				ysdialog(false);
			}
		});
		cuxi = (ImageTextButton) findViewById(R.id.huihua_cuxi);
		cuxi.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				cuxidialog();
			}
		});
		tc = (ImageTextButton) findViewById(R.id.huihua_tc);
		tc.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				// Flips the fill flag and relabels the button, on or off, then pushes the new
				// value to the view.
				if (istianchong) {
					istianchong = false;
					tc.setText("填充:关");
				} else {
					istianchong = true;
					tc.setText("填充:开");
				}
				huihuaView.setTianchong(istianchong);
			}
		});
		tmd = (ImageTextButton) findViewById(R.id.huihua_tmd);
		tmd.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				tmddialog();
			}
		});
		zt = (ImageTextButton) findViewById(R.id.huihua_zt);
		zt.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				xuanzezitidialog();
			}
		});
		// zt and gh start hidden and only appear when handler sees a text or bubble-text tool.
		zt.setVisibility(View.GONE);
		gh = (ImageTextButton) findViewById(R.id.huihua_gh);
		gh.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
			@Override
			public void onImageTextButtonClick() {
				ghWenzidialog();
			}
		});
		gh.setVisibility(View.GONE);
	}

	/**
	 * Returns to add mode. The attribute bar collapses downward, then the text row expands; in
	 * parallel, the top bar collapses upward, is relabelled for add mode and expands again.
	 */
	private void visibleAddTextLayout() {
		huihuaView.setIsDrawNow(false);
		// The mode is stored at once, not when the animations end, so a button press or back key
		// during the 200 ms transition already acts as add mode.
		visibleLayout = HuihuaActivity.this.AddTextLayout;
		// Each next step is started from the listener's onAnimationEnd, so the outgoing bar
		// finishes collapsing before it is set to GONE and the incoming bar starts.
		AnimationSet aniSet = setAnimationBottomOut(huihua_attributelayout);
		aniSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The bar is only set to GONE once the collapse has played; hiding it first would
				// cut the animation.
				huihua_attributelayout.setVisibility(View.GONE);
				AnimationSet aniSet = setAnimationBottomIn(huihua_textlayout);
				aniSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The row is marked VISIBLE once its expand animation has finished.
						huihua_textlayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// The top bar is relabelled while it is collapsed, so the text and icons never change
		// while the bar is on screen.
		AnimationSet aniSet2 = setAnimationTopOut(huihua_editlayout);
		aniSet2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Add-mode labels: 背景 (background) and 完成 (done), with the undo and redo buttons
				// shown again.
				huihua_background.setText("背景");
				huihua_background.setTextColor(Color.argb(255, 100,100,80));
				huihua_background.setImageResource(R.drawable.photo);
				// Edit mode hid undo and redo as INVISIBLE, so they come back without any change
				// to the bar's layout.
				huihua_cx.setVisibility(View.VISIBLE);
				huihua_hf.setVisibility(View.VISIBLE);
				huihua_bc.setText("完成");
				huihua_bc.setTextColor(Color.RED);
				huihua_bc.setImageResource(R.drawable.check);
				AnimationSet aniSet = setAnimationTopIn(huihua_editlayout);
				aniSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						huihua_editlayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Enters edit mode after an item has been placed. The text row gives way to the attribute bar,
	 * and the top bar offers 放弃 (discard) and 确定 (confirm), with undo and redo hidden.
	 */
	private void visibleEditTextLayout() {
		huihuaView.setIsDrawNow(true);
		visibleLayout = HuihuaActivity.this.EditTextLayout;
		// Same two-chain pattern as visibleAddTextLayout: the bottom swap and the top relabel run
		// in parallel.
		AnimationSet aniSet = setAnimationBottomOut(huihua_textlayout);
		aniSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				huihua_textlayout.setVisibility(View.GONE);
				AnimationSet aniSet = setAnimationBottomIn(huihua_attributelayout);
				aniSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						huihua_attributelayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// The top bar collapses upward before its buttons are relabelled for edit mode.
		AnimationSet aniSet2 = setAnimationTopOut(huihua_editlayout);
		aniSet2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				huihua_background.setText("放弃");
				huihua_background.setTextColor(Color.RED);
				huihua_background.setImageResource(R.drawable.clear);
				// INVISIBLE rather than GONE keeps the space of undo and redo, so the other
				// top-bar buttons keep their positions.
				huihua_cx.setVisibility(View.INVISIBLE);
				huihua_hf.setVisibility(View.INVISIBLE);
				huihua_bc.setText("确定");
				huihua_bc.setTextColor(Color.RED);
				huihua_bc.setImageResource(R.drawable.check);
				AnimationSet aniSet = setAnimationTopIn(huihua_editlayout);
				aniSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						huihua_editlayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Enters draw mode. The background button becomes 选择画笔 (choose pen) and opens tuxingdialog,
	 * and huihua_bc becomes 确定, which returns to add mode.
	 */
	private void visibleDrawLayout() {
		huihuaView.setIsDrawNow(true);
		visibleLayout = HuihuaActivity.this.DrawTextLayout;
		// Undo and redo visibility is not touched here; coming from add mode, they stay visible,
		// so strokes can be undone while drawing.
		AnimationSet aniSet = setAnimationBottomOut(huihua_textlayout);
		aniSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				huihua_textlayout.setVisibility(View.GONE);
				AnimationSet aniSet = setAnimationBottomIn(huihua_attributelayout);
				aniSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						huihua_attributelayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// The top bar is relabelled behind a collapse and expand, in the same way as the other
		// modes.
		AnimationSet aniSet2 = setAnimationTopOut(huihua_editlayout);
		aniSet2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// In draw mode, huihua_background opens the tool grid instead of the background
				// dialog.
				huihua_background.setText("选择画笔");
				huihua_background.setTextColor(Color.RED);
				huihua_background.setImageResource(R.drawable.draw);
				huihua_bc.setText("确定");
				huihua_bc.setTextColor(Color.RED);
				huihua_bc.setImageResource(R.drawable.check);
				AnimationSet aniSet = setAnimationTopIn(huihua_editlayout);
				aniSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						huihua_editlayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Duration in milliseconds shared by the alpha and scale parts of all four animations, and
	 * therefore the length of each mode transition step.
	 */
	private int time = 200;
	/**
	 * 从上向下展开动画
	 */
	private AnimationSet setAnimationTopIn(View view) {
		// Fades from 0 to 1 while the Y scale grows from 0 to 1 around pivot Y 0.0, the top edge,
		// so the bar unrolls downward. X stays at 1. The set is returned so the caller can attach
		// an end listener to it.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setDuration(time);
		AlphaAnimation alphaIn = new AlphaAnimation(0.0f, 1.0f);
		alphaIn.setDuration(time);
		animationSet.addAnimation(alphaIn);
		// 创建缩放动画 第一个参数:X轴开始的缩放大小，1为正常大小,大于1就放大其宽幅。
		// 第二个参数:X轴结束时的大小。
		// 第三个参数:Y轴开始的缩放大小。
		// 第四个参数: Y轴结束时的大小。
		// 第五个参数:x轴确定缩放中心的的类型。类型为当前控件的百分比参考。
		// 第六个参数:x轴确定缩放中心Value值。该Value值表示以View本身宽度为100%的基础上，以左边为0%，右边则为100%，从左开始，确定缩放中心X点。
		// 第七个参数:y轴确定缩放中心的的类型。类型为当前控件的百分比参考。
		// 第八个参数:y轴确定缩放中心Value值。该Value值表示以View本身高度为100%的基础上，以上边为0%，底边则为100%，从上开始，确定缩放中心Y点。
		ScaleAnimation scaleInY = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		// Both parts share the same duration, so the fade and the growth end together and one
		// listener on the set marks the end.
		scaleInY.setDuration(time);
		animationSet.addAnimation(scaleInY);
		view.startAnimation(animationSet);
		return animationSet;
	}

	/**
	 * 向上收起动画
	 */
	private AnimationSet setAnimationTopOut(View view) {
		// Reverse of the top-in animation: alpha 1 to 0 and Y scale 1 to 0 around the top edge, so
		// the bar rolls up into its upper border.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setDuration(time);
		AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0.0f);
		alphaOut.setDuration(time);
		animationSet.addAnimation(alphaOut);
		ScaleAnimation scaleOutY = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		scaleOutY.setDuration(time);
		animationSet.addAnimation(scaleOutY);
		view.startAnimation(animationSet);
		return animationSet;
	}

	/**
	 * 从下向上展开动画
	 */
	private AnimationSet setAnimationBottomIn(View view) {
		// Same fade and growth as the top-in animation, but pivot Y is 1.0, the bottom edge, so
		// the bar rises from its lower border.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setDuration(time);
		AlphaAnimation alphaIn = new AlphaAnimation(0.0f, 1.0f);
		alphaIn.setDuration(time);
		animationSet.addAnimation(alphaIn);
		ScaleAnimation scaleInY = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		scaleInY.setDuration(time);
		animationSet.addAnimation(scaleInY);
		view.startAnimation(animationSet);
		return animationSet;
	}

	/**
	 * 向下收起动画
	 */
	private AnimationSet setAnimationBottomOut(View view) {
		// Shrinks the Y scale from 1 to 0 around the bottom edge while fading out, so the bar
		// sinks into its lower border.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setDuration(time);
		AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0.0f);
		alphaOut.setDuration(time);
		animationSet.addAnimation(alphaOut);
		ScaleAnimation scaleOutY = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		scaleOutY.setDuration(time);
		animationSet.addAnimation(scaleOutY);
		view.startAnimation(animationSet);
		return animationSet;
	}

	// 选择背景
	public void xuanzebeijingdialog() {
		// First background choice, shown when no image came with the launch. It cannot be
		// cancelled; 退出 (exit) closes the whole editor, because the canvas has no background to
		// work on.
		final ListDialog listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);
		listDialog.setCancelable(false);
		listDialog.setTitle("请选择背景");
		listDialog.setButtonCancelName("退出");
		List<String> datas = new ArrayList<String>();
		datas.add("图片背景");
		datas.add("空背景");
		listDialog.setDatas(datas);
		listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
			@Override
			public void onListDialogSelect(int position) {
				if(position==0){
					// Image background: the picker result returns under request code 1 and is
					// applied with setTupianbj.
					xuanzetupian(true);
				}else if(position==1){
					// Empty background: choose an aspect ratio first; huabudaxiaodialog then opens
					// the background color dialog.
					huabudaxiaodialog();//（大小）
				}
				listDialog.dismiss();
			}

			@Override
			public void onButtonCancel() {
				finish();
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}

	/**
	 * 选择背景(图片或颜色)
	 */
	public void xuanzebeijingdialog2() {
		// Later background change from add mode: a new image (request code 1) or a plain color
		// through ysdialog(true). This dialog can be cancelled.
		final ListDialog listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);
		listDialog.setTitle("请选择背景");
		listDialog.setButtonCancelName("取消");
		List<String> datas = new ArrayList<String>();
		datas.add("图片背景");
		datas.add("背景颜色");
		listDialog.setDatas(datas);
		listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
			@Override
			public void onListDialogSelect(int position) {
				if(position==0){
					xuanzetupian(true);
				}else if(position==1){
					ysdialog(true);
				}
				listDialog.dismiss();
			}

			@Override
			public void onButtonCancel() {
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}

	// 选择画布大小
	public void huabudaxiaodialog()
	{
		// Sets the canvas aspect ratio. Positions 0 to 3 pass width and height parts to
		// setbjWidthandHeight; for example, 3 : 4 gives (3, 4). Position 4, 默认 (default), leaves
		// the view's size unchanged. Every selection then opens the background color dialog.
		final ListDialog listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);
		listDialog.setTitle("请选择画布宽高比");
		listDialog.setButtonCancelName("取消");
		List<String> datas = new ArrayList<String>();
		datas.add("1 : 1");
		datas.add("3 : 4");
		datas.add("4 : 3");
		datas.add("3 : 5");
		datas.add("默认");
		listDialog.setDatas(datas);
		listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
			@Override
			public void onListDialogSelect(int position) {
				if(position==0){
					huihuaView.setbjWidthandHeight(1, 1);
				}else if(position==1){
					huihuaView.setbjWidthandHeight(3, 4);
				}else if(position==2){
					huihuaView.setbjWidthandHeight(4, 3);
				}else if(position==3){
					huihuaView.setbjWidthandHeight(3, 5);
				}
				ysdialog(true);
				listDialog.dismiss();
			}

			@Override
			public void onButtonCancel() {
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}

	//清除Dialog
	private void qingchudialog(){
		// Asks for confirmation before setQingchu clears the whole canvas; only the second button,
		// 确定, clears it.
		final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
		messageShowDialog.setTitle("提示");
		messageShowDialog.setMessage("你确定要清除全部内容吗？");
		messageShowDialog.setButton1Name("取消");
		messageShowDialog.setButton2Name("确定");
		messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
			@Override
			public void onButton1Click() {
				messageShowDialog.dismiss();
			}

			@Override
			public void onButton2Click() {
				huihuaView.setQingchu();
				messageShowDialog.dismiss();
			}
		});
		messageShowDialog.show();
	}

	/**
	 * One color dialog serves both targets. With isBJ set, it edits the background and records the
	 * color in bjred, bjgreen and bjblue; otherwise it edits the pen color. Colors apply live on
	 * every change, and both buttons only dismiss, so cancelling keeps the color last shown.
	 */
	public void ysdialog(final boolean isBJ){
		final ColorSelectDialog mColorSelectDialog = new ColorSelectDialog(this);
		mColorSelectDialog.setRealTimeSelect(true);
		mColorSelectDialog.setOnColorSelectDialogListener(new ColorSelectDialog.OnColorSelectDialogListener() {
			@Override
			public void realTimeSelectColor(int red, int green, int blue) {
				if(isBJ){
					huihuaView.setColorbj(red, green, blue);
					bjred=red;
					bjgreen=green;
					bjblue=blue;
				}else{
					huihuaView.setColor(red, green, blue);
				}
			}
			@Override
			public void onButton1Click(int red, int green, int blue) {
				mColorSelectDialog.dismiss();
			}

			@Override
			public void onButton2Click(int red, int green, int blue) {
				mColorSelectDialog.dismiss();
			}
		});
		// The dialog opens on the current color: the stored background components, or the pen
		// color read back from the view.
		if(isBJ){
			mColorSelectDialog.setColor(bjred, bjgreen, bjblue);
			mColorSelectDialog.setTitle("背景颜色");
		}else{
			mColorSelectDialog.setColor(huihuaView.getWzred(), huihuaView.getWzgreen(), huihuaView.getWzblue());
			mColorSelectDialog.setTitle("画笔颜色");
		}
		mColorSelectDialog.setButton1Name("取消");
		mColorSelectDialog.setButton2Name("确定");
		mColorSelectDialog.show();
	}

	//	选择图片
	public void xuanzetupian(boolean isBackground){
		// The two calls differ only in the request code: 1 returns a background image, 2 returns
		// an image to place as an item, and onActivityResult tells them apart by that code.
		if(isBackground){
			PictureSelector.startMyPictureSelector(HuihuaActivity.this, PictureMimeType.ofImage(), true, true, 1);
		}else{
			PictureSelector.startMyPictureSelector(HuihuaActivity.this, PictureMimeType.ofImage(), true, true, 2);
		}
	}

	//选择图形
	public void tuxingdialog()
	{
		// Tool grid. Positions 0 to 5 map to the view's tool constants, and position 6 switches on
		// the eraser. The polling thread then picks up the new tool and handler updates the
		// attribute buttons.
		final ListDialog listDialog = new ListDialog(context, ListDialog.GridLayoutType, 2);
		listDialog.setTitle("选择图形");
		listDialog.setButtonCancelName("取消");
		List<String> datas = new ArrayList<String>();
		datas.add("曲线");
		datas.add("直线");
		datas.add("圆");
		datas.add("椭圆");
		datas.add("直角矩形");
		datas.add("圆角矩形");
		datas.add("橡皮擦");
		listDialog.setDatas(datas);
		listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
			@Override
			public void onListDialogSelect(int position) {
				switch (position)
				{
					case 0:
						huihuaView.setTuXing(huihuaView.QUXIAN);//曲线
						break;
					case 1:
						huihuaView.setTuXing(huihuaView.ZHIXIAN);//直线
						break;
					case 2:
						huihuaView.setTuXing(huihuaView.YUAN);
						break;
					case 3:
						huihuaView.setTuXing(huihuaView.TUOYUAN);
						break;
					case 4:
						huihuaView.setTuXing(huihuaView.ZHIJIAOJUXING);
						break;
					case 5:
						huihuaView.setTuXing(huihuaView.YUANJIAOJUXING);
						break;
					case 6:
						huihuaView.setXiangpica();
						break;
				}
				listDialog.dismiss();
			}

			@Override
			public void onButtonCancel() {
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}

	// 粗细对话框
	public void cuxidialog()
	{
		// Stroke width from 1 to 100, starting at the view's current width and applied live; both
		// buttons only close the dialog.
		final SeekBarDialog seekBarDialog = new SeekBarDialog(context);
		seekBarDialog.setRealTimeChanged(true);
		seekBarDialog.setTitle("线条粗细");
		seekBarDialog.setButton1Name("取消");
		seekBarDialog.setButton2Name("确定");
		seekBarDialog.setMaxprogress(100);
		seekBarDialog.setMinprogress(1);
		seekBarDialog.setProgress(huihuaView.getCuxi());
		seekBarDialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener() {
			@Override
			public void onRealTimeProgressChanged(int progress) {
				huihuaView.setCuxi(progress);
			}

			@Override
			public void onButton1Click(int progress) {
				seekBarDialog.dismiss();
			}

			@Override
			public void onButton2Click(int progress) {
				seekBarDialog.dismiss();
			}
		});
		seekBarDialog.show();
	}

	/**
	 * Transparency from 0 to 200, starting at the view's current value and applied live; both
	 * buttons only close the dialog.
	 */
	public void tmddialog()
	{
		final SeekBarDialog seekBarDialog = new SeekBarDialog(context);
		seekBarDialog.setRealTimeChanged(true);
		seekBarDialog.setTitle("透明度");
		seekBarDialog.setButton1Name("取消");
		seekBarDialog.setButton2Name("确定");
		seekBarDialog.setMaxprogress(200);
		seekBarDialog.setMinprogress(0);
		seekBarDialog.setProgress(huihuaView.getTmd());
		seekBarDialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener() {
			@Override
			public void onRealTimeProgressChanged(int progress) {
				huihuaView.setTmd(progress);
			}

			@Override
			public void onButton1Click(int progress) {
				seekBarDialog.dismiss();
			}

			@Override
			public void onButton2Click(int progress) {
				seekBarDialog.dismiss();
			}
		});
		seekBarDialog.show();
	}

	// 文字对话框
	public void wenzidialog(final int wzlx)
	{
		// Text input for the given text type. Empty input shows a toast and keeps the dialog open;
		// a non-empty entry is placed on the view and switches to edit mode so it can be
		// positioned and confirmed.
		final TextInputDialog textInputDialog = new TextInputDialog(context);
		textInputDialog.setTitle("请输入文字");
		textInputDialog.setButton1Name("取消");
		textInputDialog.setButton2Name("确定");
		textInputDialog.setTextForEdit("");
		textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
			@Override
			public void onButton1Click(String name) {
				textInputDialog.dismiss();
			}

			@Override
			public void onButton2Click(String name) {
				if(!Utils.isEmpty(name)){
					huihuaView.setWz(name, wzlx);
					visibleEditTextLayout();
					textInputDialog.dismiss();
				}else{
					Toast.makeText(context, "您没有输入！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		textInputDialog.show();
	}

	// 选择箭头
	private void selectArrowDialog(){
		// Arrow thumbnails come from ArrowManager.getAllArrowBitmap. The list position is
		// zero-based, while setArrow gets position + 1; the third thumbnail, at position 2,
		// becomes setArrow(3).
		final ImagelistDialog imagelistDialog = new ImagelistDialog(context, 2, ImagelistDialog.GridLayoutType);
		imagelistDialog.setTitle("选择箭头");
		ArrowManager arrowManager = new ArrowManager();
		List<Bitmap> data = arrowManager.getAllArrowBitmap(800, 0, 0, 0);
		imagelistDialog.setBitmaps(data);
		imagelistDialog.setOnImagelistDialogListener(new ImagelistDialog.OnImagelistDialogListener() {
			@Override
			public void selectBitmap(Bitmap bitmap, int position) {
				huihuaView.setArrow(position + 1);
				visibleEditTextLayout();
				imagelistDialog.dismiss();
			}

			@Override
			public void onButtonCancel() {
				imagelistDialog.dismiss();
			}
		});
		imagelistDialog.show();
	}

	// 文字气泡
	private void selectTextBubble() {
		// The bubble dialog closes first, then a text dialog asks for the words, and the chosen
		// bubble is kept as a final parameter for the inner listener. Empty text is refused with a
		// toast.
		final TextBubbleSelectDialog dialog = new TextBubbleSelectDialog(context);
		dialog.setTitle("气泡文字");
		dialog.setOnSelectTextBubbleListener(new TextBubbleSelectDialog.OnSelectTextBubbleListener() {
			@Override
			public void selectTextBubble(final TextBubble textBubble) {
				dialog.dismiss();
				final TextInputDialog inputDialog = new TextInputDialog(context);
				inputDialog.setTitle("请输入文字");
				inputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
					@Override
					public void onButton1Click(String name) {
						inputDialog.dismiss();
					}

					@Override
					public void onButton2Click(String name) {
						if (!Utils.isEmpty(name)) {
							huihuaView.setTextBubblesTupian(name, textBubble);
							visibleEditTextLayout();
							inputDialog.dismiss();
						} else {
							Toast.makeText(context, "请输入文字", Toast.LENGTH_SHORT).show();
						}
					}
				});
				inputDialog.show();
			}

			@Override
			public void onButtonCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	// 选择水印
	private void selectWatermark(){
		// Watermark list, matched by its label string rather than by position. The date entry
		// places today's date, in yyyy/MM/dd format, as horizontal text and enters edit mode.
		final ListDialog listDialog=new ListDialog(context,ListDialog.GridLayoutType,2);
		listDialog.setTitle("选择水印");
		listDialog.setButtonCancelName("取消");
		final List<String> datas=new ArrayList<String>();
		datas.add("日期水印");
		listDialog.setDatas(datas);
		listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
			@Override
			public void onListDialogSelect(int position) {
				if(datas.get(position).equals("日期水印")){
					huihuaView.setWz(Utils.getTimeWithFormat("yyyy/MM/dd"), huihuaView.HXWENZI);
					visibleEditTextLayout();
					listDialog.dismiss();
				}else if(datas.get(position).equals("定位水印")){
					checkper();
					setWaterMark();
					listDialog.dismiss();
				}
			}
			@Override
			public void onButtonCancel() {
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}

	/**
	 * City watermark. It takes the best cached location, sends an asynchronous HTTP
	 * reverse-geocode request with longitude before latitude, and reads
	 * regeocode.addressComponent.city from the JSON reply. With no location, nothing happens.
	 */
	private void setWaterMark(){
		final Location location=getLastKnownLocation();
		if(location!=null){
			String url="https://restapi.amap.com/v3/geocode/regeo?key=YOUR_AMAP_KEY&location="+location.getLongitude()+","+location.getLatitude();
			Request request=new Request.Builder().url(url).build();
			OkHttpClient okHttpClient=Utils.getHttpClient();
			okHttpClient.newCall(request).enqueue(new Callback(){
				@Override
				public void onFailure(Call call, IOException e) {
					// OkHttp runs its callbacks on a background thread, so the toast is posted
					// through handler to the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "查询定位失败", Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// The response body can be read only once, so it is turned into a string first
					// and then parsed with Gson.
					String responsestr=response.body().string();
					JsonParser parser = new JsonParser();
					JsonElement el = parser.parse(responsestr);
					final String city=el.getAsJsonObject().get("regeocode").getAsJsonObject().get("addressComponent").getAsJsonObject().get("city").getAsString();
					if(city!=null){
						// Placing the text and switching modes touch views, so both run on the
						// main thread through handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								huihuaView.setWz(city,huihuaView.HXWENZI);
								visibleEditTextLayout();
							}
						});
					}
				}});
		}
	}

	/**
	 * From API 23 on, location permissions are requested at runtime. Only the ones not yet granted
	 * are asked for, and code 1024 makes onRequestPermissionsResult call setWaterMark once they
	 * are granted.
	 */
	private void checkper(){
		if(Build.VERSION.SDK_INT>=23){//申请权限
			List<String> permission=new ArrayList<>();
			if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
				permission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
				permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if(permission.size()!=0){
				String[] per=new String[permission.size()];
				permission.toArray(per);
				requestPermissions(per,1024);
			}
		}
	}
	/**
	 * Returns null unless fine or coarse location is granted. Otherwise it asks every provider for
	 * its cached fix and keeps the one with the smallest accuracy radius; for example, a GPS fix
	 * at 20 m beats a network fix at 500 m. It still returns null when no provider has a fix.
	 */
	private Location getLastKnownLocation() {
		if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED&&ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
			return null;
		}
		LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = mLocationManager.getAllProviders();
		Location bestLocation = null;
		for (String provider : providers) {
			Location l = mLocationManager.getLastKnownLocation(provider);
			if (l == null) {
				continue;
			}
			if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
				bestLocation = l;
			}
		}
		return bestLocation;
	}

	/**
	 * Handles a permission result. When every permission is granted, it shows a success toast and,
	 * for code 1024, retries the watermark. A denial under code 2025 or 2026 opens the settings
	 * dialog, and one under 1024 shows a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(hasAllPermissionsGranted(grantResults)){
			Toast.makeText(context,"获取权限成功",Toast.LENGTH_SHORT).show();
			if(requestCode==1024){
				setWaterMark();
			}
		}else {
			if(requestCode==2025){//存储
				Permissiondialog("读写存储空间");
			}
			if(requestCode==2026){//相机
				Permissiondialog("相机拍照");
			}


			if(requestCode==1024){//定位
				Toast.makeText(HuihuaActivity.this,"获取定位失败",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*查看所有请求权限是否获取成功*/
	private boolean hasAllPermissionsGranted(int[] grantResults) {
		// Returns true for an empty array, so a request that comes back with no results counts as
		// granted.
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	//获取权限失败提示对话框
	private void Permissiondialog(String str)
	{
		// Shows a dialog that cannot be cancelled and names the missing permission. Its second
		// button opens this app's system details page through the package: URI, so the user can
		// grant the permission there.
		final MessageShowDialog messageShowDialog = new MessageShowDialog(HuihuaActivity.this);
		messageShowDialog.setCancelable(false);
		messageShowDialog.setTitle("提示");
		messageShowDialog.setMessage("应用缺少" + str + "权限！必须对本应用开启" + str + "权限才能正常使用本应用");
		messageShowDialog.setButton1Name("取消");
		messageShowDialog.setButton2Name("打开权限");
		messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
			@Override
			public void onButton1Click(){
				messageShowDialog.dismiss();
			}
			@Override
			public void onButton2Click() {
				Toast.makeText(context, "请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);
				messageShowDialog.dismiss();
			}
		});
		messageShowDialog.show();
	}

	///更改文字对话框
	public void ghWenzidialog()
	{
		// The dialog is pre-filled with the view's current text. A non-empty entry replaces it
		// through genghuanWz without leaving edit mode, and empty input is refused with a toast.
		final TextInputDialog textInputDialog = new TextInputDialog(context);
		textInputDialog.setTitle("请更改文字");
		textInputDialog.setButton1Name("取消");
		textInputDialog.setButton2Name("确定");
		textInputDialog.setTextForEdit(huihuaView.getWz());
		textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
			@Override
			public void onButton1Click(String name) {
				textInputDialog.dismiss();
			}

			@Override
			public void onButton2Click(String name) {
				if(!Utils.isEmpty(name)){
					huihuaView.genghuanWz(name);
					textInputDialog.dismiss();
				}else{
					Toast.makeText(context, "您没有输入！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		textInputDialog.show();
	}
	// 文字大小
	public void wzdxdialog()
	{
		// Text size from 10 to 400, starting at the view's current size and applied live; both
		// buttons only close the dialog.
		final SeekBarDialog seekBarDialog = new SeekBarDialog(context);
		seekBarDialog.setRealTimeChanged(true);
		seekBarDialog.setTitle("文字大小");
		seekBarDialog.setButton1Name("取消");
		seekBarDialog.setButton2Name("确定");
		seekBarDialog.setMaxprogress(400);
		seekBarDialog.setMinprogress(10);
		seekBarDialog.setProgress(huihuaView.getWzSize());
		seekBarDialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener() {
			@Override
			public void onRealTimeProgressChanged(int progress) {
				huihuaView.setWzSize(progress);
			}

			@Override
			public void onButton1Click(int progress) {
				seekBarDialog.dismiss();
			}

			@Override
			public void onButton2Click(int progress) {
				seekBarDialog.dismiss();
			}
		});
		seekBarDialog.show();
	}

	// 选择字体
	public void xuanzezitidialog()
	{
		// A picked Typeface goes straight to the view for the current text.
		final TypefaceSelectDialog typefaceSelectDialog = new TypefaceSelectDialog(context);
		typefaceSelectDialog.setTitle("选择字体");
		typefaceSelectDialog.setButtonCancelName("取消");
		typefaceSelectDialog.setOnTypefaceSelectDialogListener(new TypefaceSelectDialog.OnTypefaceSelectDialogListener() {
			@Override
			public void onTypefaceSelect(Typeface typeface) {
				huihuaView.setWzType(typeface);
				typefaceSelectDialog.dismiss();
			}

			@Override
			public void onButtonCancel() {
				typefaceSelectDialog.dismiss();
			}
		});
		typefaceSelectDialog.show();
	}

	// 按键监听
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of a back press counts: key-up and auto-repeat are ignored, so
		// one press moves back one step. Draw mode returns to add mode. Edit mode also undoes the
		// placed item. Add mode closes the editor.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
			if (visibleLayout == HuihuaActivity.this.DrawTextLayout) {
				visibleAddTextLayout();
			}else if (visibleLayout == HuihuaActivity.this.EditTextLayout) {
				visibleAddTextLayout();
				huihuaView.setCexiao();
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Routes returned results by request code: 1 sets a background, 2 places a picked image, and
	 * 1004 places the rendered wrapped text. A null data Intent for codes 1 and 2 means the pick
	 * was cancelled and is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// 1 背景
		if (requestCode == 1  && data != null) {
			// OutOfMemoryError from decoding a large image is caught for the whole block, so the
			// editor stays open and shows a toast.
			try {
				List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
				if (selectList == null){
					return;
				}
				if (selectList.size() > 0) {
					LocalMedia media;
					for (int i = 0; i < selectList.size(); i++) {
						media = selectList.get(i);
						Log.i(TAG, "是否压缩:" + media.isCompressed());
						Log.i(TAG, "压缩:" + media.getCompressPath());
						Log.i(TAG, "原图:" + media.getPath());
						Log.i(TAG, "是否裁剪:" + media.isCut());
						Log.i(TAG, "裁剪:" + media.getCutPath());
						Log.i(TAG, "是否开启原图:" + media.isOriginal());
						Log.i(TAG, "原图路径:" + media.getOriginalPath());
						Log.i(TAG, "Android Q 特有Path:" + media.getAndroidQToPath());
						Log.i(TAG, "宽高: " + media.getWidth() + "x" + media.getHeight());
						Log.i(TAG, "Size: " + media.getSize());
						// The path depends on the picker's flags. A crop without compression uses
						// the crop path; any compression uses the compressed path, so a crop that
						// was also compressed still takes the compressed file; otherwise the
						// Android Q path or the original path is used.
						String path;
						// 1.media.getPath(); 为原图path
						// 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
						// 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
						// 如果裁剪并压缩了，以取压缩路径为准
						if (media.isCut() && !media.isCompressed()) {
							path = media.getCutPath();
						} else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
							path = media.getCompressPath();
						} else{
							if (SdkVersionUtils.checkedAndroid_Q()) {
								path = media.getAndroidQToPath();
							} else {
								path = media.getPath();
							}
						}
						// A null path ends the whole loop with a toast, so the remaining
						// selections are skipped.
						if(path==null){
							Toast.makeText(this, "图片不存在!", Toast.LENGTH_SHORT).show();
							return;
						}
						File file = new File(path);
						// As in onCreate, a file of 1024 bytes or less counts as missing.
						if (file.exists() && file.isFile() && file.length()>1024) {
							huihuaView.setTupianbj(path);// 设置图片
						} else {
							Toast.makeText(this, "图片不存在!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (OutOfMemoryError e){
				System.gc();
				Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
			}
		}
		// 2 图片
		if (requestCode == 2  && data != null) {
			// Same path selection as for backgrounds, but each image becomes a movable item
			// through setTupian, and the editor enters edit mode to place it.
			try {
				List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
				if (selectList == null){
					return;
				}
				if (selectList.size() > 0) {
					LocalMedia media;
					for (int i = 0; i < selectList.size(); i++) {
						media = selectList.get(i);
						Log.i(TAG, "是否压缩:" + media.isCompressed());
						Log.i(TAG, "压缩:" + media.getCompressPath());
						Log.i(TAG, "原图:" + media.getPath());
						Log.i(TAG, "是否裁剪:" + media.isCut());
						Log.i(TAG, "裁剪:" + media.getCutPath());
						Log.i(TAG, "是否开启原图:" + media.isOriginal());
						Log.i(TAG, "原图路径:" + media.getOriginalPath());
						Log.i(TAG, "Android Q 特有Path:" + media.getAndroidQToPath());
						Log.i(TAG, "宽高: " + media.getWidth() + "x" + media.getHeight());
						Log.i(TAG, "Size: " + media.getSize());
						String path;
						// 1.media.getPath(); 为原图path
						// 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
						// 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
						// 如果裁剪并压缩了，以取压缩路径为准
						if (media.isCut() && !media.isCompressed()) {
							path = media.getCutPath();
						} else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
							path = media.getCompressPath();
						} else{
							if (SdkVersionUtils.checkedAndroid_Q()) {
								path = media.getAndroidQToPath();
							} else {
								path = media.getPath();
							}
						}
						if(path==null){
							Toast.makeText(this, "图片不存在!", Toast.LENGTH_SHORT).show();
							return;
						}
						File file = new File(path);
						if (file.exists() && file.isFile() && file.length()>1024) {
							huihuaView.setTupian(path);// 设置图片
							visibleEditTextLayout();
						} else {
							Toast.makeText(this, "图片不存在!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (OutOfMemoryError e){
				System.gc();
				Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
			}
		}
		// 1004 自动换行文字
		if (requestCode == 1004) {
			// WztpActivity returns a file path in the path extra. The image is loaded as an item,
			// edit mode starts, and the file is deleted since the view has read it. A missing or
			// empty path, a small file, or any exception shows the same not-finished toast.
			try {
				if (data != null) {
					String dir = data.getStringExtra("path");
					if (dir == null || dir.equals("")) {
						Toast.makeText(this, "没有完成编辑文字！", Toast.LENGTH_SHORT).show();
					} else {
						File file = new File(dir);
						if (file.exists() && file.isFile() && file.length()>1024) {
							huihuaView.setTupian(dir);// 设置图片
							visibleEditTextLayout();
							file.delete();
						} else {
							Toast.makeText(this, "没有完成编辑文字！", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(this, "没有完成编辑文字！", Toast.LENGTH_SHORT).show();
				}
			} catch (OutOfMemoryError e){
				System.gc();
				Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(this, "没有完成编辑文字！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Clears isrun so the polling loop exits after its current sleep, resets the static flags so
	 * the next launch starts from scratch, and recycles baocunbitmap if one was kept.
	 */
	@Override
	protected void onDestroy() {
		isrun = false;
		Publicdata.isjiagong = false;
		isSaveYuantu = false;
		if (baocunbitmap != null) {// 释放掉
			baocunbitmap.recycle();
			baocunbitmap = null;
		}
		System.gc();
		super.onDestroy();
	}

}
