/*
 * Puts fixed text, bubbles, arrows and pictures on a GIF. It gets the GIF from the picture
 * selector (bz 0, request code 2) or from gifFromPath (bz 1), then decodes every frame and its
 * delay into frames and delayTimes. An animated preview shows under the GudingJiawenziView
 * overlay, and both views are sized to the GIF's aspect ratio once the layout size and frames are
 * known. The tool buttons open dialogs that change the overlay. Saving draws the overlay onto a
 * copy of each frame off the main thread, passes those frames and the original delays to GifMaker,
 * and opens the result in ImageShowActivity.
 */
package com.lanmeto.dttpzz.jiawenzi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.guanggao.BannerActivity;
import com.lanmeto.dttpzz.imageview.ImageShowActivity;
import com.lanmeto.dttpzz.model.ArrowManager;
import com.lanmeto.dttpzz.model.TextBubble;
import com.lanmeto.dttpzz.pictureselector.PictureSelector;
import com.lanmeto.dttpzz.pictureselector.config.PictureMimeType;
import com.lanmeto.dttpzz.pictureselector.entity.LocalMedia;
import com.lanmeto.dttpzz.pictureselector.tools.SdkVersionUtils;
import com.lanmeto.dttpzz.publics.ColorSelectDialog;
import com.lanmeto.dttpzz.publics.GifImageDecoder;
import com.lanmeto.dttpzz.publics.ImagelistDialog;
import com.lanmeto.dttpzz.publics.MessageShowDialog;
import com.lanmeto.dttpzz.publics.ProgressDialog;
import com.lanmeto.dttpzz.publics.SeekBarDialog;
import com.lanmeto.dttpzz.publics.ShowGif;
import com.lanmeto.dttpzz.publics.TextBubbleSelectDialog;
import com.lanmeto.dttpzz.publics.TextInputDialog;
import com.lanmeto.dttpzz.publics.TypefaceSelectDialog;
import com.lanmeto.dttpzz.publics.Utils;
import com.lanmeto.dttpzz.publics.gifMakerWithThread.GifMaker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * gif加固定文字：GudingJiawenziView上的文字、气泡、箭头、图片画到每一帧上
 */
public class GudingJiawenziActivity extends BannerActivity implements View.OnClickListener {
	//开启方式
	public static int bz = 0;//0：通过图片选择器  1：通过文件路径
	/**
	 * Static, so a caller sets it before starting the screen with bz 1; with bz 0,
	 * onActivityResult fills it.
	 */
	public static String gifFromPath = null;//gif文件路径
	private Context context;
	private ImageView guding_imageview;
	private GudingJiawenziView gudingView;
	private MessageShowDialog gifselectlDialog = null;
	private ProgressDialog jindudialog;
	/**
	 * Frames and their delays in ms, kept index for index. Both are cleared before each decode and
	 * read by setViewSize and baocun.
	 */
	private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private final ArrayList<Integer> delayTimes = new ArrayList<Integer>();
	/**
	 * Zero until MyRelativeLayout reports its size; setViewSize waits for it.
	 */
	private int layoutWidth = 0, layoutHeight = 0;//显示区域大小

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, which this order keeps.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		setContentView(R.layout.activity_guding_jiawenzi);
		super.onCreate(savedInstanceState);
		guding_imageview = findViewById(R.id.guding_imageview);
		gudingView = findViewById(R.id.guding_view);
		((MyRelativeLayout) findViewById(R.id.guding_layout)).setOnMyRelativeLayoutListener(new MyRelativeLayout.OnMyRelativeLayoutListener() {

			@Override
			public void onViewSize(int w, int h) {
				layoutWidth = w;
				layoutHeight = h;
				// The layout size can arrive before or after decoding, so setViewSize runs from
				// both sides and acts once both are known.
				setViewSize();
			}

		});
		// All twelve tool buttons share onClick, which dispatches on the view id.
		int[] ids = {R.id.guding_hxwz, R.id.guding_sxwz, R.id.guding_qpwz, R.id.guding_jt, R.id.guding_tp, R.id.guding_ys,
				R.id.guding_zt, R.id.guding_cuxi, R.id.guding_tmd, R.id.guding_cx, R.id.guding_hf, R.id.guding_bc};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		if (bz == 0) {
			// Opens the GIF picker with request code 2 and shows the non-cancelable prompt. Coming
			// back without a choice still offers to pick again or leave.
			PictureSelector.startMyPictureSelector(this, PictureMimeType.ofMyGIF(), true, false, 2);
			gifselectdialog();
		} else {
			showPictureOfGif();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.guding_hxwz) {
			// The two text buttons differ only in the type constant given to wenzidialog, which
			// passes it on to setWz.
			wenzidialog(gudingView.HXWENZI, null);
		} else if (id == R.id.guding_sxwz) {
			wenzidialog(gudingView.SXWENZI, null);
		} else if (id == R.id.guding_qpwz) {
			selectTextBubble();
		} else if (id == R.id.guding_jt) {
			selectArrowDialog();
		} else if (id == R.id.guding_tp) {
			// Request code 3 marks an overlay picture; onActivityResult hands it to setTupian.
			PictureSelector.startMyPictureSelector(this, PictureMimeType.ofImage(), true, false, 3);
		} else if (id == R.id.guding_ys) {
			ysdialog();
		} else if (id == R.id.guding_zt) {
			xuanzezitidialog();
		} else if (id == R.id.guding_cuxi) {
			seekbardialog(true);
		} else if (id == R.id.guding_tmd) {
			seekbardialog(false);
		} else if (id == R.id.guding_cx) {
			gudingView.setCexiao();//撤消
		} else if (id == R.id.guding_hf) {
			gudingView.setHuifu();//恢复
		} else if (id == R.id.guding_bc) {
			baocun();
		}
	}

	//gif动画选择对话框
	private void gifselectdialog() {
		gifselectlDialog = new MessageShowDialog(context);
		gifselectlDialog.setCancelable(false);
		gifselectlDialog.setTitle("提示");
		gifselectlDialog.setMessage("请先选择GIF动态图片");
		gifselectlDialog.setButton1Name("取消");
		gifselectlDialog.setButton2Name("去相册选择");
		gifselectlDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {

			@Override
			public void onButton1Click() {
				// Cancel leaves the screen, since nothing can be edited without a GIF.
				finish();
				gifselectlDialog.dismiss();
			}

			@Override
			public void onButton2Click() {
				// The prompt stays open; onActivityResult dismisses it after a valid GIF arrives.
				PictureSelector.startMyPictureSelector(GudingJiawenziActivity.this, PictureMimeType.ofMyGIF(), true, false, 2);
			}

		});
		gifselectlDialog.show();
	}

	//解码gif的各帧并播放预览
	private void showPictureOfGif() {
		GifImageDecoder d = new GifImageDecoder();
		try {
			// A missing file or read error lands in the catch and leaves the screen. A decoder
			// status other than STATUS_OK means the file is not a readable GIF.
			InputStream is = new FileInputStream(gifFromPath);
			int state = d.read(is);
			is.close();
			if (state != GifImageDecoder.STATUS_OK) {
				Toast.makeText(this, "该图片不是gif格式的动图", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Cleared so a newly chosen GIF replaces the old frames instead of appending to them.
		frames.clear();
		delayTimes.clear();
		for (int i = 0; i < d.getFrameCount(); i++) {
			frames.add(d.getFrame(i));
			delayTimes.add(d.getDelay(i));//每帧所持续的毫秒数
		}
		// The preview animates straight from the file, apart from the decoded frames.
		new ShowGif(this, gifFromPath, guding_imageview).show();
		// Sizing runs again now that frames exist, in case the layout size came first.
		setViewSize();
	}

	// 预览和文字层按gif在显示区域内显示的大小摆放
	private void setViewSize() {
		// Returns until both a layout size and a first frame exist.
		if (layoutWidth == 0 || frames.isEmpty()) {
			return;
		}
		int fw = frames.get(0).getWidth();
		int fh = frames.get(0).getHeight();
		// Fits the frame inside the area and keeps its ratio. For example, a 400x300 GIF in a
		// 1080x1200 area gives scale min(2.7, 4.0) = 2.7 and views of 1080x810.
		float scale = Math.min((float) layoutWidth / fw, (float) layoutHeight / fh);
		// Both views get the same size, so the overlay covers exactly the preview, and baocun
		// stretches it over each frame in the same way.
		for (View v : new View[]{guding_imageview, gudingView}) {
			ViewGroup.LayoutParams p = v.getLayoutParams();
			p.width = (int) (fw * scale);
			p.height = (int) (fh * scale);
			v.setLayoutParams(p);
		}
	}

	// 文字对话框：textBubble为null时添加lx类型的文字，否则添加气泡文字
	private void wenzidialog(final int lx, final TextBubble textBubble) {
		final TextInputDialog textInputDialog = new TextInputDialog(context);
		textInputDialog.setTitle("请输入文字");
		textInputDialog.setButton1Name("取消");
		textInputDialog.setButton2Name("确定");
		textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {

			@Override
			public void onButton1Click(String name) {
				textInputDialog.dismiss();
			}

			@Override
			public void onButton2Click(String name) {
				// An empty entry shows a hint and keeps the dialog open.
				if (Utils.isEmpty(name)) {
					Toast.makeText(context, "您没有输入！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (textBubble == null) {
					gudingView.setWz(name, lx);
				} else {
					gudingView.setTextBubblesTupian(name, textBubble);
				}
				textInputDialog.dismiss();
			}

		});
		textInputDialog.show();
	}

	// 文字气泡
	private void selectTextBubble() {
		final TextBubbleSelectDialog dialog = new TextBubbleSelectDialog(context);
		dialog.setTitle("气泡文字");
		dialog.setOnSelectTextBubbleListener(new TextBubbleSelectDialog.OnSelectTextBubbleListener() {

			@Override
			public void selectTextBubble(TextBubble textBubble) {
				dialog.dismiss();
				// The chosen bubble is carried into the text dialog; the 0 type is unused because
				// textBubble is not null.
				wenzidialog(0, textBubble);
			}

			@Override
			public void onButtonCancel() {
				dialog.dismiss();
			}

		});
		dialog.show();
	}

	// 选择箭头
	private void selectArrowDialog() {
		final ImagelistDialog imagelistDialog = new ImagelistDialog(context, 2, ImagelistDialog.GridLayoutType);
		imagelistDialog.setTitle("选择箭头");
		imagelistDialog.setBitmaps(new ArrowManager().getAllArrowBitmap(800, 0, 0, 0));
		imagelistDialog.setOnImagelistDialogListener(new ImagelistDialog.OnImagelistDialogListener() {

			@Override
			public void selectBitmap(Bitmap bitmap, int position) {
				gudingView.setArrow(position + 1);//箭头从1开始编号
				imagelistDialog.dismiss();
			}

			@Override
			public void onButtonCancel() {
				imagelistDialog.dismiss();
			}

		});
		imagelistDialog.show();
	}

	private void ysdialog() {
		final ColorSelectDialog mColorSelectDialog = new ColorSelectDialog(this);
		mColorSelectDialog.setRealTimeSelect(true);
		mColorSelectDialog.setTitle("颜色");
		mColorSelectDialog.setButton1Name("取消");
		mColorSelectDialog.setButton2Name("确定");
		// Starts from the overlay's current color. Changes apply as they are made, so both buttons
		// only close the dialog and 取消 does not undo them.
		mColorSelectDialog.setColor(gudingView.getWzred(), gudingView.getWzgreen(), gudingView.getWzblue());
		mColorSelectDialog.setOnColorSelectDialogListener(new ColorSelectDialog.OnColorSelectDialogListener() {

			@Override
			public void realTimeSelectColor(int red, int green, int blue) {
				gudingView.setColor(red, green, blue);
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
		mColorSelectDialog.show();
	}

	private void xuanzezitidialog() {
		final TypefaceSelectDialog typefaceSelectDialog = new TypefaceSelectDialog(context);
		typefaceSelectDialog.setTitle("选择字体");
		typefaceSelectDialog.setButtonCancelName("取消");
		typefaceSelectDialog.setOnTypefaceSelectDialogListener(new TypefaceSelectDialog.OnTypefaceSelectDialogListener() {

			@Override
			public void onTypefaceSelect(Typeface typeface) {
				gudingView.setWzType(typeface);
				typefaceSelectDialog.dismiss();
			}

			@Override
			public void onButtonCancel() {
				typefaceSelectDialog.dismiss();
			}

		});
		typefaceSelectDialog.show();
	}

	// 粗细(1-100)或透明度(0-200)
	private void seekbardialog(final boolean isCuxi) {
		final SeekBarDialog seekBarDialog = new SeekBarDialog(context);
		seekBarDialog.setRealTimeChanged(true);
		seekBarDialog.setTitle(isCuxi ? "线条粗细" : "透明度");
		seekBarDialog.setButton1Name("取消");
		seekBarDialog.setButton2Name("确定");
		seekBarDialog.setMaxprogress(isCuxi ? 100 : 200);
		seekBarDialog.setMinprogress(isCuxi ? 1 : 0);
		// As with the color dialog, values apply while the bar moves, and neither button restores
		// the old value.
		seekBarDialog.setProgress(isCuxi ? gudingView.getCuxi() : gudingView.getTmd());
		seekBarDialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener() {

			@Override
			public void onRealTimeProgressChanged(int progress) {
				if (isCuxi) {
					gudingView.setCuxi(progress);
				} else {
					gudingView.setTmd(progress);
				}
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

	private void baocun() {
		// On API 23 and later, saving stops with a message when storage write permission is not
		// granted; no request is made here.
		if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(context, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
			return;
		}
		jindudialog = new ProgressDialog(context);
		jindudialog.setTitle("保存中...");
		jindudialog.show();
		// The overlay is taken on the main thread before the worker starts, and the worker only
		// reads it.
		final Bitmap overlay = gudingView.getBitmap();
		new Thread() {
			@Override
			public void run() {
				final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
				try {
					for (Bitmap frame : frames) {
						// Each frame is copied as a mutable ARGB_8888 bitmap, so drawing on it
						// leaves the decoded frame unchanged.
						Bitmap b = frame.copy(Bitmap.Config.ARGB_8888, true);
						// 文字层缩放到帧的大小画上去
						new Canvas(b).drawBitmap(overlay, null, new Rect(0, 0, b.getWidth(), b.getHeight()), null);
						bitmaps.add(b);
					}
				} catch (OutOfMemoryError e) {
					// Running out of memory drops the partial list. An empty list is the failure
					// signal for the step below, which also fires when frames is empty.
					bitmaps.clear();
				}
				// The dialog and toasts must be handled on the main thread, hence the hop back.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (bitmaps.isEmpty()) {
							System.gc();
							jindudialog.dismiss();
							Toast.makeText(context, "运行内存不足，保存失败", Toast.LENGTH_LONG).show();
							finish();
						} else {
							makeGifWithThread(bitmaps);
						}
					}

				});
			}
		}.start();
	}

	private void makeGifWithThread(List<Bitmap> bitmaps) {
		// Each save makes a new 17-thread pool and passes the original delays, so the output keeps
		// the source GIF's timing.
		new GifMaker(this, Executors.newFixedThreadPool(17)).makeGifInThread(bitmaps, delayTimes, new GifMaker.OnGifMakerListener() {

			@Override
			public void onMakeGifSucceed(String path) {
				jindudialog.dismiss();
				if (new File(path).exists()) {
					Toast.makeText(context, "保存成功!", Toast.LENGTH_LONG).show();
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
					ImageShowActivity.isTuichu = true;
					ImageShowActivity.startActivity(GudingJiawenziActivity.this, path, 1010);
				} else {
					Toast.makeText(context, "保存失败!", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onMakeProgress(String progress) {
				jindudialog.setTitle("进度 " + progress);
			}

			@Override
			public void onMakeError() {
				System.gc();
				jindudialog.dismiss();
				Toast.makeText(context, "出错了，保存失败", Toast.LENGTH_LONG).show();
				finish();
			}

		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key is intercepted; other keys go through normal dispatch.
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}
		// The confirmation opens on ACTION_DOWN only. True is returned for both down and up, so
		// back never finishes the screen directly.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
			messageShowDialog.setTitle("提示");
			messageShowDialog.setMessage("你确定要放弃制作吗?");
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
					finish();
				}

			});
			messageShowDialog.show();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requests 2 (GIF) and 3 (overlay picture) that carry data are handled.
		if ((requestCode != 2 && requestCode != 3) || data == null) {
			return;
		}
		List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
		if (result == null || result.isEmpty()) {
			return;
		}
		LocalMedia media = result.get(0);
		// Android Q and later read getAndroidQToPath; older versions read getPath.
		String path = SdkVersionUtils.checkedAndroid_Q() ? media.getAndroidQToPath() : media.getPath();
		// A path that is not a file, or is 1024 bytes or smaller, is rejected as missing.
		if (path == null || !new File(path).isFile() || new File(path).length() <= 1024) {
			Toast.makeText(this, "图片不存在!", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			if (requestCode == 2) {
				gifFromPath = path;
				showPictureOfGif();
				// The prompt closes after the decode. If showPictureOfGif failed, it has already
				// finished the screen.
				gifselectlDialog.dismiss();
			} else {
				gudingView.setTupian(path);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
		}
	}
}
