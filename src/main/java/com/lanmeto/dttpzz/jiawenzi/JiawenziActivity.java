/*
 * Lets the user put captions on the frames of an animated GIF and save the result as a new GIF.
 * The GIF arrives through the picture picker, the static file path or an incoming Uri, and
 * showPictureOfGif decodes it into one JiawenziShuxing record per frame (bitmap, delay and caption
 * style) plus one grid thumbnail. Tapping a grid cell sets selectedIndex, which the caption,
 * style, drawing and save code then read and write. The activity-level style fields hold the last
 * confirmed choices, and the isWzNull flag copies them into a frame when it gets its first
 * caption. Saving renders every frame with getSaveBitmap on a worker thread, reports through the
 * Handler, then hands the bitmaps and delays to GifMaker; init must run before showPictureOfGif
 * because it creates the lists that decoding fills.
 */
package com.lanmeto.dttpzz.jiawenzi;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.guanggao.BannerActivity;
import com.lanmeto.dttpzz.huihua.HuihuaActivity;
import com.lanmeto.dttpzz.imageview.ImageShowActivity;
import com.lanmeto.dttpzz.pictureselector.PictureSelector;
import com.lanmeto.dttpzz.pictureselector.config.PictureMimeType;
import com.lanmeto.dttpzz.pictureselector.entity.LocalMedia;
import com.lanmeto.dttpzz.pictureselector.tools.SdkVersionUtils;
import com.lanmeto.dttpzz.publics.ColorSelectDialog;
import com.lanmeto.dttpzz.publics.GifImageDecoder;
import com.lanmeto.dttpzz.publics.ListDialog;
import com.lanmeto.dttpzz.publics.MessageShowDialog;
import com.lanmeto.dttpzz.publics.ProgressDialog;
import com.lanmeto.dttpzz.publics.SeekBarDialog;
import com.lanmeto.dttpzz.publics.TextInputDialog;
import com.lanmeto.dttpzz.publics.TypefaceSelectDialog;
import com.lanmeto.dttpzz.publics.Utils;
import com.lanmeto.dttpzz.publics.gifMakerWithThread.GifMaker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * gif加文字
 *
 */
public class JiawenziActivity extends BannerActivity {
	//开启方式
	public static int bz = 0;//0：通过图片选择器  1：通过文件路径  2：通过Intent传入的Uri
	/**
	 * Read by showPictureOfGif before gifFromUri, so a non-null path wins over the Uri; picker
	 * results overwrite it and the Uri launch clears it.
	 */
	public static String gifFromPath = null;//gif文件路径
	private Uri gifFromUri = null;//通过Intent传入的Uri开启
	/**
	 * One record per decoded frame, in frame order, so an index here matches the grid position and
	 * selectedIndex. Filled by showPictureOfGif, and its bitmaps are recycled in onDestroy.
	 */
	private ArrayList<JiawenziShuxing> JiawenziShuxings;//属性集合
	private Button jiawenzi_tuichu;
	private Button jiawenzi_ghwz;
	private Button jiawenzi_ggzt;
	private Button jiawenzi_wzdx;
	private Button jiawenzi_wzys;
	private Button jiawenzi_wzwz;
	private Button jiawenzi_bjys;
	private Button jiawenzi_bc;
	private ImageView jiawenzi_imageview;
	private TextView jiawenzi_zhen;
	
	/**
	 * Set by wz_dialog when a frame that had no caption gets one; getTjXsBitmap then copies the
	 * activity-level style into that frame and clears the flag.
	 */
	private boolean isWzNull = false;//属性设置对象的属性只有文字时不发生改变，所以第一次被设置的属性对象必须全部初始化
	/**
	 * Last text confirmed in the caption dialog; it prefills the dialog for a frame that has no
	 * caption yet.
	 */
	private String wz = "";//记录用户输入的文字(方便后期对整个gif动图的调整)
	/**
	 * Becomes true after any confirmed caption input, even an empty one, and is the only condition
	 * the save button checks.
	 */
	private boolean isaddtext = false;//记录是否添加文字
	//属性集合中的属性
	private int textSize = 120;
	/**
	 * These activity-level style values start equal to the JiawenziShuxing defaults. Every
	 * confirmed style dialog updates them, so they hold the last choice, which a frame inherits
	 * when its first caption is rendered.
	 */
	private Typeface type = Typeface.DEFAULT;
	private int wzred = 118;
	private int wzgreen = 217;
	private int wzblue = 72;
	private int bjred = 255;
	private int bjgreen = 255;
	private int bjblue = 255;
	private boolean istop = false;
	/**
	 * Kept for the whole activity rather than per frame: every render reads it, so switching the
	 * background off for one frame also drops the band from the other frames in later previews and
	 * in the saved GIF.
	 */
	private boolean isWuBj = true; //记录是否有背景颜色
	
	/**
	 * Index into both JiawenziShuxings and griditems; every dialog and the drawing result apply to
	 * this frame.
	 */
	private int selectedIndex = 0;//选择的帧数，默认：第一帧
	
	private GridView gd;
	private ArrayList<GridItem> griditems;
	private MyGridAdapter gridadapter;
	
	/**
	 * Display data for one grid cell: the scaled thumbnail, the 1-based frame label and the
	 * label's background colour, grey when unselected and green when selected.
	 */
	class GridItem {
		private String name;
		private Bitmap bitmap;
		private int color;
	}
	private Context context;
	
	private Dialog gifselectlDialog = null;
	/**
	 * 0 applies caption and style changes to the selected frame only, 1 to every frame; it is set
	 * to 0 before each caption dialog opens.
	 */
	private int wzInputWay = 0;//0:单独作用与当前帧；1：作用于所有帧
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, and init calls setContentView,
		// so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		Intent intent = getIntent();
        // A share (ACTION_SEND) carries the GIF in EXTRA_STREAM and any other launch in the data
        // Uri; a Uri found here switches to mode 2 whatever bz held before.
        if (intent != null) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                gifFromUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            } else {
                gifFromUri = intent.getData();
            }
            if (gifFromUri != null) {
            	bz = 2;
            }
        }
		if (bz == 0) {
			init();
			// The requestCode 2 branch of onActivityResult reads the picker result, and the prompt
			// dialog opened next stays up behind the picker until a usable file has been loaded.
			PictureSelector.startMyPictureSelector(this, PictureMimeType.ofMyGIF(), true, false, 2);
			gifselectdialog();
		} else if (bz == 1) {
			init();
			showPictureOfGif();
		} else if (bz == 2) {
			// The path is cleared because showPictureOfGif tries gifFromPath before the Uri.
			gifFromPath = null;
			init();
			showPictureOfGif();
		}
		isChangeAd = true;
        // super.onCreate runs last, after init has already set the layout.
        super.onCreate(savedInstanceState);
    }
	
	//gif动画选择对话框
	private void gifselectdialog() {
		// The dialog cannot be cancelled, so the user leaves it only through Cancel, which
		// finishes the activity, or by choosing a GIF. The second button reopens the picker
		// without dismissing, and onActivityResult dismisses the dialog once frames are loaded.
		gifselectlDialog = new MessageShowDialog(context);
		gifselectlDialog.setCancelable(false);//是否可以取消
		((MessageShowDialog)gifselectlDialog).setTitle("提示");
		((MessageShowDialog)gifselectlDialog).setMessage("请先选择GIF动态图片");
		((MessageShowDialog)gifselectlDialog).setButton1Name("取消");
		((MessageShowDialog)gifselectlDialog).setButton2Name("去相册选择");
		((MessageShowDialog)gifselectlDialog).setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {

			@Override
			public void onButton1Click() {
				finish();
				gifselectlDialog.dismiss();
			}

			@Override
			public void onButton2Click() {
				PictureSelector.startMyPictureSelector(JiawenziActivity.this, PictureMimeType.ofMyGIF(), true, false, 2);
			}

		});
		gifselectlDialog.show();
	}
	
	//为gif动画添加文字对话框
	private void gifwenziselectdialog() {
		// Resets to single-frame mode, so the caption typed next and later style changes apply
		// only to the selected frame.
		wzInputWay = 0;//设置为0
		wz_dialog();
	}
	
	/**
	 * Inflates the layout, wires every button and the frame grid, and creates the empty frame and
	 * grid lists that showPictureOfGif fills. Each style button first checks that the selected
	 * frame has a caption and otherwise opens noWzdialog.
	 */
	private void init() {
		setContentView(R.layout.activity_jiawenzi);
		jiawenzi_imageview = (ImageView)findViewById(R.id.jiawenzi_imageview);
		jiawenzi_tuichu = (Button) findViewById(R.id.jiawenzi_tuichu);
		jiawenzi_tuichu.setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick(View v) {
				// SavePicOfJiawenzi writes out the frame's stored bitmap, which has no caption on
				// it, and the listener then opens HuihuaActivity for drawing. The result returns
				// under request code 4, where the edited image replaces this frame's bitmap. On
				// API 23 and later the storage permission must already be granted.
				if (Build.VERSION.SDK_INT >= 23) {
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						new SavePicOfJiawenzi(context, JiawenziShuxings.get(selectedIndex).imageBitmap).setSavePicOfJiawenziListener(new SavePicOfJiawenzi.OnSavePicListener() {
								
							@Override
							public void onSaveComplete(String jiagongPath) {
								Publicdata.isjiagong = true;
								Publicdata.jiagongPath = jiagongPath;
								Intent intent = new Intent();
								intent.setClass(context, HuihuaActivity.class);
								startActivityForResult(intent, 4);
							}
								
						});
					} else {
						Toast.makeText(context, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
					}
				} else {
					new SavePicOfJiawenzi(context, JiawenziShuxings.get(selectedIndex).imageBitmap).setSavePicOfJiawenziListener(new SavePicOfJiawenzi.OnSavePicListener() {
							
						@Override
						public void onSaveComplete(String jiagongPath) {
							Publicdata.isjiagong = true;
							Publicdata.jiagongPath = jiagongPath;
							Intent intent = new Intent();
							intent.setClass(context, HuihuaActivity.class);
							startActivityForResult(intent, 4);
						}
								
					});
				}
			}
		    	
		});
		jiawenzi_ghwz = (Button) findViewById(R.id.jiawenzi_ghwz);
		jiawenzi_ghwz.setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick(View v) {
				gifwenziselectdialog();
			}

		});
		jiawenzi_ggzt = (Button) findViewById(R.id.jiawenzi_ggzt);
		jiawenzi_ggzt.setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick(View v) {
				if (Utils.isEmpty(JiawenziShuxings.get(selectedIndex).wz)) {
					noWzdialog();
				} else {
					ggztdialog();
				}
			}

		});
		jiawenzi_wzdx = (Button) findViewById(R.id.jiawenzi_wzdx);
		jiawenzi_wzdx.setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick(View v) {
				if (Utils.isEmpty(JiawenziShuxings.get(selectedIndex).wz)) {
					noWzdialog();
				} else {
					wzdxdialog();
				}
			}

		});
		jiawenzi_wzys = (Button) findViewById(R.id.jiawenzi_wzys);
		jiawenzi_wzys.setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick(View v) {
				if (Utils.isEmpty(JiawenziShuxings.get(selectedIndex).wz)) {
					noWzdialog();
				} else {
					ysdialog(0);
				}
			}

		});
		jiawenzi_wzwz = (Button) findViewById(R.id.jiawenzi_wzwz);
		jiawenzi_wzwz.setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick(View v) {
				if (Utils.isEmpty(JiawenziShuxings.get(selectedIndex).wz)) {
					noWzdialog();
				} else {
					wzwzdialog();
				}
			}

		});
		jiawenzi_bjys = (Button) findViewById(R.id.jiawenzi_bjys);
		jiawenzi_bjys.setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick(View v) {
				if (Utils.isEmpty(JiawenziShuxings.get(selectedIndex).wz)) {
					noWzdialog();
				} else {
					ysdialog(1);
				}
			}

		});
		jiawenzi_bc = (Button) findViewById(R.id.jiawenzi_bc);
		jiawenzi_bc.setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick(View v) {
				try {
					// One confirmed caption is enough to save; frames without a caption go into
					// the GIF unchanged.
					if (isaddtext) {
						baocun();
					} else {
						final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
						messageShowDialog.setTitle("提示");
						messageShowDialog.setMessage("你必须至少选择其中一帧添加文字！");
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
					}
				} catch (OutOfMemoryError e) {
					System.gc();
					Toast.makeText(JiawenziActivity.this, "内存不足,运行异常!", Toast.LENGTH_LONG).show();
				}
			}

		});

		jiawenzi_zhen = (TextView) findViewById(R.id.jiawenzi_zhen);

		JiawenziShuxings = new ArrayList<JiawenziShuxing>();

		gd = (GridView)findViewById(R.id.jiawenzi_gridview);
		griditems = new ArrayList<GridItem>();
		gridadapter = new MyGridAdapter(griditems);
		gd.setAdapter(gridadapter);
		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The preview uses getCkBitmap, which reads only the frame's own record and never
				// consumes isWzNull. Every label is then reset to grey, the clicked one is set to
				// green, and the button text shows whether this frame already has a caption.
				selectedIndex = position;
				jiawenzi_imageview.setImageBitmap(getCkBitmap(selectedIndex));
				for (int i = 0; i < griditems.size(); i++) {
					griditems.get(i).color = Color.parseColor("#AA999999");
					gridadapter.notifyDataSetChanged();
				}
				//点击的位置背景色设置为绿色
				griditems.get(selectedIndex).color = Color.parseColor("#AA31C27C");
				gridadapter.notifyDataSetChanged();
				if (Utils.isEmpty(JiawenziShuxings.get(selectedIndex).wz)) {
					jiawenzi_ghwz.setText("添加字幕");
				} else {
					jiawenzi_ghwz.setText("更换字幕");
				}
				// The label is 1-based: position 0 shows frame 1.
				jiawenzi_zhen.setText("第" + (position + 1) + "帧");
			}

		});
	}

	/**
	 * Decodes the chosen GIF and appends one frame record and one thumbnail per frame, then
	 * previews frame 0 and highlights it. If no stream can be opened, the activity finishes; any
	 * exception during decoding shows a toast and also finishes it.
	 */
	private void showPictureOfGif() {
		GifImageDecoder d = new GifImageDecoder();
		Bitmap bitmap;
		try {
			InputStream is = null; 
			// The file path takes precedence; the Uri is opened through the content resolver only
			// when no path is set.
			if (gifFromPath != null) {
				is = new FileInputStream(gifFromPath); 
			} else if (gifFromUri != null) {
				is =  context.getContentResolver().openInputStream(gifFromUri);
			}
			if (is == null) {
				finish();
				return;
			}
			int state  = d.read(is); 
			if (state == GifImageDecoder.STATUS_FORMAT_ERROR) {
				Toast.makeText(this, "该图片不是gif格式的动图", Toast.LENGTH_SHORT).show();
				finish();
			}
			int frameCount = d.getFrameCount(); 
			for(int i=0; i<frameCount; i++){
				GridItem griditem = new GridItem();
				bitmap = d.getFrame(i);
				//将每帧的属性添加到属性集合
				JiawenziShuxing jiawenziShuxing = new JiawenziShuxing();
				// The delay is copied into delayTimes at save time, so the new GIF keeps each
				// frame's original timing.
				jiawenziShuxing.delayTime = d.getDelay(i);//每帧所持续的毫秒数。
				jiawenziShuxing.imageBitmap = bitmap;
				// Only the text size comes from the current activity value; the other style fields
				// keep the JiawenziShuxing defaults until the frame's first caption is rendered.
				jiawenziShuxing.textSize = textSize;
				JiawenziShuxings.add(jiawenziShuxing);
				// The thumbnail is 100 px wide, and its height is scaled to keep the aspect ratio:
				// a 400x300 frame gives 100/400*300 = 75, so the thumbnail is 100x75.
				griditem.bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, (int) (((float)100 / bitmap.getWidth()) * bitmap.getHeight()));
				griditem.name = "第" + (i+1) + "帧";
				griditem.color = Color.parseColor("#AA999999");
				griditems.add(griditem);
				gridadapter.notifyDataSetChanged();
			}
			// Guards a GIF with no frames, where there is nothing to preview or highlight.
			if (JiawenziShuxings.size() > 0) {
				jiawenzi_imageview.setImageBitmap(JiawenziShuxings.get(0).imageBitmap);
				//第一帧背景色设置为绿色
				griditems.get(0).color = Color.parseColor("#AA31C27C");
				gridadapter.notifyDataSetChanged();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			finish();
			Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Draws the selected frame's caption onto a new bitmap for the preview and leaves the frame's
	 * stored bitmap untouched. When isWzNull is set, the frame has just received its first
	 * caption, so the activity-level size, font, colours and position are first written into its
	 * record. The flag is then cleared, and later renders use the frame's own record. Callers are
	 * the caption and style dialogs and the drawing result.
	 */
	private Bitmap getTjXsBitmap(int selectedIndex) {
		String text;
		Bitmap bitm;
		int txsize;
		Typeface typeface;
		int red;
		int green;
		int blue;
		int bred;
		int bgreen;
		int bblue;
		boolean istop1;
		text = JiawenziShuxings.get(selectedIndex).wz;
		bitm = JiawenziShuxings.get(selectedIndex).imageBitmap;
		if (isWzNull) {
			//属性集合的属性只有文字时是不会设置其他属性，所以新加属性只会是text为""
			//使用全局属性赋值
			//将属性覆盖到属性选择中，
			int textSizea = textSize;
			Typeface typefacea = type;
			int reda = wzred;
			int greena = wzgreen;
			int bluea = wzblue;
			int breda = bjred;
			int bgreena = bjgreen;
			int bbluea = bjblue;
			boolean istop_ = istop;
			JiawenziShuxings.get(selectedIndex).textSize = textSizea;
			JiawenziShuxings.get(selectedIndex).type = typefacea;
			JiawenziShuxings.get(selectedIndex).wzred = reda;
			JiawenziShuxings.get(selectedIndex).wzgreen = greena;
			JiawenziShuxings.get(selectedIndex).wzblue = bluea;
			JiawenziShuxings.get(selectedIndex).bjred = breda;
			JiawenziShuxings.get(selectedIndex).bjgreen = bgreena;
			JiawenziShuxings.get(selectedIndex).bjblue = bbluea;
			JiawenziShuxings.get(selectedIndex).istop = istop_;
			//获取图片高宽
			int bmHeight = bitm.getHeight();
			int bmWidth = bitm.getWidth();
			//从全局属性获取文字属性
			Paint paint = new Paint();
			paint.setColor(Color.rgb(reda, greena, bluea));
			TextPaint textPaint = new TextPaint(paint);
			textPaint.setAntiAlias(true);
			//根据图片尺寸以及字体，画出对应大小的文字
			float textWidth = (float)bmWidth;
			// Text size is defined for a 1080 px wide image: size 120 on a 540 px frame gives
			// 120*540/1080 = 60 px, so captions keep the same proportion at any frame width; the
			// value is truncated to int.
			float scale = (textWidth / (float)1080);//根据分辨率
			float textPx = (textSizea * scale);//根据倍数系数调整
			textPaint.setTextSize((int)textPx);//设置与图片的高宽相对应的文字大小.
			//有传字体以及背景看字体
			textPaint.setTypeface(typefacea);
			// StaticLayout wraps the caption at the frame width with no extra spacing; its height
			// sets both the background band's height and the caption's vertical offset.
			StaticLayout dl = new StaticLayout(text, textPaint, bmWidth, android.text.Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true);

			//将同样大小的图和文字组合件在一起(创建画布)
			Bitmap icon = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
			Paint paint1 = new Paint();
			Canvas canvas = new Canvas(icon);
			//绘制图片
			canvas.drawBitmap(bitm, 0, 0, paint1);
			//设置笔触属性
			paint1.setARGB(100, breda ,bgreena, bbluea);

			// Alpha 100 of 255 makes the band see-through. At the top, band and text start at y=0;
			// at the bottom they start at the frame height minus the layout height, so a 300 px
			// frame with a 60 px layout gives y=240. A layout taller than the frame gives a
			// negative offset, and its first lines fall outside the bitmap.
			if (istop_) {
				if (!isWuBj) {
					canvas.drawRect(0, 0, bmWidth, dl.getHeight(), paint1);
				}
				canvas.translate(0, 0);
			} else {
				if (!isWuBj) {
					canvas.drawRect(0, bmHeight - dl.getHeight(), bmWidth, bmHeight, paint1);
				}
				canvas.translate(0, bmHeight - dl.getHeight());
			}

			
			dl.draw(canvas);
			// Cleared so that only the first render after a new caption copies the activity-level
			// style.
			isWzNull = false;
			return icon;
		} else {
			//属性集合的属性只有文字时是不会设置其他属性，所以新加属性只会是text为""
			//使用该项属性
			txsize = JiawenziShuxings.get(selectedIndex).textSize;
			typeface = JiawenziShuxings.get(selectedIndex).type;
			red = JiawenziShuxings.get(selectedIndex).wzred;
			green = JiawenziShuxings.get(selectedIndex).wzgreen;
			blue = JiawenziShuxings.get(selectedIndex).wzblue;
			bred = JiawenziShuxings.get(selectedIndex).bjred;
			bgreen = JiawenziShuxings.get(selectedIndex).bjgreen;
			bblue = JiawenziShuxings.get(selectedIndex).bjblue;
			istop1 = JiawenziShuxings.get(selectedIndex).istop;
			//获取图片高宽
			int bmHeight = bitm.getHeight();
			int bmWidth = bitm.getWidth();
			Paint paint = new Paint();
			paint.setColor(Color.rgb(red, green, blue));
			TextPaint textPaint = new TextPaint(paint);
			textPaint.setAntiAlias(true);
			//根据图片尺寸以及字体，画出对应大小的文字
			float textWidth = (float)bmWidth;
			float scale = (textWidth / (float)1080);//根据分辨率
			float textPx = (txsize * scale);//根据倍数系数调整
			textPaint.setTextSize((int)textPx);//设置与图片的高宽相对应的文字大小.
			//有传字体以及背景看字体
			textPaint.setTypeface(typeface);
			StaticLayout dl = new StaticLayout(text, textPaint, bmWidth, android.text.Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true);
			//将同样大小的图和文字组合件在一起(创建画布)
			Bitmap icon = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
			Paint paint1 = new Paint();
			Canvas canvas = new Canvas(icon);
			//绘制图片
			canvas.drawBitmap(bitm, 0, 0, paint1);
			//设置笔触属性
			
			paint1.setARGB(100, bred ,bgreen, bblue);
			
			if (istop1) {
				if (!isWuBj) {
					canvas.drawRect(0, 0, bmWidth, dl.getHeight(), paint1);
				}
				canvas.translate(0, 0);
			} else {
				if (!isWuBj) {
					canvas.drawRect(0, bmHeight - dl.getHeight(), bmWidth, bmHeight, paint1);
				}
				canvas.translate(0, bmHeight - dl.getHeight());
			}

			
			dl.draw(canvas);
			isWzNull = false;
			return icon;
		}
	}

	/**
	 * Builds the preview for a grid selection from the frame's own record, with the same sizing
	 * and placement as getTjXsBitmap but without reading or clearing isWzNull. A frame without a
	 * caption returns its stored bitmap itself, not a copy, so the image view can end up showing a
	 * frame bitmap directly.
	 */
	private Bitmap getCkBitmap( int index) {
		String text = JiawenziShuxings.get(index).wz;
		Bitmap bitm = JiawenziShuxings.get(index).imageBitmap;
		if (Utils.isEmpty(text)) {
			return bitm;
		} else {
			//属性集合的属性只有文字时是不会设置其他属性，所以新加属性只会是text为""
			//使用该项属性
			int txsize = JiawenziShuxings.get(index).textSize;
			Typeface typeface = JiawenziShuxings.get(index).type;
			int red = JiawenziShuxings.get(index).wzred;
			int green = JiawenziShuxings.get(index).wzgreen;
			int blue = JiawenziShuxings.get(index).wzblue;
			int bred = JiawenziShuxings.get(index).bjred;
			int bgreen = JiawenziShuxings.get(index).bjgreen;
			int bblue = JiawenziShuxings.get(index).bjblue;
			boolean istop1 = JiawenziShuxings.get(index).istop;
			//获取图片高宽
			int bmHeight = bitm.getHeight();
			int bmWidth = bitm.getWidth();
			Paint paint = new Paint();
			paint.setColor(Color.rgb(red, green, blue));
			TextPaint textPaint = new TextPaint(paint);
			textPaint.setAntiAlias(true);
			//根据图片尺寸以及字体，画出对应大小的文字
			float textWidth = (float)bmWidth;
			float scale = (textWidth / (float)1080);//根据分辨率
			float textPx = (txsize * scale);//根据倍数系数调整
			textPaint.setTextSize((int)textPx);//设置与图片的高宽相对应的文字大小.
			//有传字体以及背景看字体
			textPaint.setTypeface(typeface);
			StaticLayout dl = new StaticLayout(text, textPaint, bmWidth, android.text.Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true);
			//将同样大小的图和文字组合件在一起(创建画布)
			Bitmap icon = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
			Paint paint1 = new Paint();
			Canvas canvas = new Canvas(icon);
			//绘制图片
			canvas.drawBitmap(bitm, 0, 0, paint1);
			//设置笔触属性
			paint1.setARGB(100, bred ,bgreen, bblue);
			if (istop1) {
				if (!isWuBj) {
					canvas.drawRect(0, 0, bmWidth, dl.getHeight(), paint1);
				}
				canvas.translate(0, 0);
			} else {
				if (!isWuBj) {
					canvas.drawRect(0, bmHeight - dl.getHeight(), bmWidth, bmHeight, paint1);
				}
				canvas.translate(0, bmHeight - dl.getHeight());
			}
			
			dl.draw(canvas);
			return icon;
		}
	}

	/**
	 * Produces the bitmap written to the output GIF for one frame. Unlike getCkBitmap, it returns
	 * a new ARGB_8888 bitmap even for a frame without a caption, so each output entry is separate
	 * from the stored frames. Captioned frames are drawn like the preview, including the
	 * activity-wide isWuBj background switch.
	 */
	private Bitmap getSaveBitmap(int index) {
		String text = JiawenziShuxings.get(index).wz;
		Bitmap bitm = JiawenziShuxings.get(index).imageBitmap;
		if (Utils.isEmpty(text)) {
			//获取图片高宽
			int bmHeight = bitm.getHeight();
			int bmWidth = bitm.getWidth();
			Paint paint = new Paint();
			Bitmap icon = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(icon);
			canvas.drawBitmap(bitm, 0, 0, paint);
			return icon;
		} else {
			//属性集合的属性只有文字时是不会设置其他属性，所以新加属性只会是text为""
			//使用该项属性
			int txsize = JiawenziShuxings.get(index).textSize;
			Typeface typeface = JiawenziShuxings.get(index).type;
			int red = JiawenziShuxings.get(index).wzred;
			int green = JiawenziShuxings.get(index).wzgreen;
			int blue = JiawenziShuxings.get(index).wzblue;
			int bred = JiawenziShuxings.get(index).bjred;
			int bgreen = JiawenziShuxings.get(index).bjgreen;
			int bblue = JiawenziShuxings.get(index).bjblue;
			boolean istop1 = JiawenziShuxings.get(index).istop;
			//获取图片高宽
			int bmHeight = bitm.getHeight();
			int bmWidth = bitm.getWidth();
			Paint paint = new Paint();
			paint.setColor(Color.rgb(red, green, blue));
			TextPaint textPaint = new TextPaint(paint);
			textPaint.setAntiAlias(true);
			//根据图片尺寸以及字体，画出对应大小的文字
			float textWidth = (float)bmWidth;
			float scale = (textWidth / (float)1080);//根据分辨率
			float textPx = (txsize * scale);//根据倍数系数调整
			textPaint.setTextSize((int)textPx);//设置与图片的高宽相对应的文字大小.
			//有传字体以及背景看字体
			textPaint.setTypeface(typeface);
			StaticLayout dl = new StaticLayout(text, textPaint, bmWidth, android.text.Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true);
			//将同样大小的图和文字组合件在一起(创建画布)
			Bitmap icon = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
			Paint paint1 = new Paint();
			Canvas canvas = new Canvas(icon);
			//绘制图片
			canvas.drawBitmap(bitm, 0, 0, paint1);
			//设置笔触属性
			paint1.setARGB(100, bred ,bgreen, bblue);
			if (istop1) {
				if (!isWuBj) {
					canvas.drawRect(0, 0, bmWidth, dl.getHeight(), paint1);
				}
				canvas.translate(0, 0);
			} else {
				if (!isWuBj) {
					canvas.drawRect(0, bmHeight - dl.getHeight(), bmWidth, bmHeight, paint1);
				}
				canvas.translate(0, bmHeight - dl.getHeight());
			}
			
			dl.draw(canvas);
			return icon;
		}
	}

	//输入文字对话框
	private void wz_dialog() {   
		// Caption editor for the selected frame, prefilled with its caption or, if it has none,
		// with the last text entered.
		final TextInputDialog textInputDialog = new TextInputDialog(context);
		textInputDialog.setTitle("请输入文字");
		if (Utils.isEmpty(JiawenziShuxings.get(selectedIndex).wz)) {
			textInputDialog.setTextForEdit(wz);
		} else {
			textInputDialog.setTextForEdit(JiawenziShuxings.get(selectedIndex).wz);
		}
		textInputDialog.setButton1Name("取消");
		textInputDialog.setButton2Name("确定");
		textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {

			@Override
			public void onButton1Click(String text) {
				textInputDialog.dismiss();
			}

			@Override
			public void onButton2Click(String textfromedit) {
				// A null result changes nothing and only closes the dialog.
				if (textfromedit != null) {
					if (wzInputWay == 0) {
						// Marks a frame getting its first caption, so the getTjXsBitmap call below
						// copies the activity-level style into it before drawing.
						if (Utils.isEmpty(JiawenziShuxings.get(selectedIndex).wz)) {
							isWzNull = true;//标志为初始化
						}
						wz = textfromedit;
						JiawenziShuxings.get(selectedIndex).wz = textfromedit;
						//操作属性集合，关联该属性
					} else if (wzInputWay == 1) {
						// All-frames mode writes the same text to every record, but only the
						// selected frame is redrawn now; the others show it when selected or
						// saved.
						wz = textfromedit;
						for (int i = 0; i < JiawenziShuxings.size(); i++) {
							JiawenziShuxings.get(i).wz = textfromedit;
						}
					}

					// Confirming an empty string still sets isaddtext. The frame stays without
					// text, so isWzNull is lowered and no other frame's style is overwritten.
					if (Utils.isEmpty(textfromedit)) {
						isWzNull = false;
						jiawenzi_ghwz.setText("添加字幕");
						jiawenzi_imageview.setImageBitmap(getCkBitmap(selectedIndex));
					} else {
						jiawenzi_ghwz.setText("更换字幕");
						jiawenzi_imageview.setImageBitmap(getTjXsBitmap(selectedIndex));
					}
					isaddtext = true;
				}
				textInputDialog.dismiss();
			}

		});
		textInputDialog.show();
	}

	/**
	 * Shown when a style button is pressed on a frame without a caption; the Add button opens the
	 * caption editor in single-frame mode.
	 */
	private void noWzdialog() {
		final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
		messageShowDialog.setTitle("提示");
		messageShowDialog.setMessage("你必须先为该图片添加文字！");
		messageShowDialog.setButton1Name("取消");
		messageShowDialog.setButton2Name("添加");
		messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {

			@Override
			public void onButton1Click() {
				messageShowDialog.dismiss();
			}

			@Override
			public void onButton2Click() {
				wzInputWay = 0;
				wz_dialog();
				messageShowDialog.dismiss();
			}

		});
		messageShowDialog.show();
	}

	/**
	 * Colour picker for the caption colour (id 0) and the background colour (id 1). It is
	 * prefilled from the frame's record, or from the activity values if the frame has no caption.
	 * For id 1 the first button means no background instead of cancel.
	 */
	private void ysdialog(final int id) {
		final ColorSelectDialog mColorSelectDialog = new ColorSelectDialog(this);
		mColorSelectDialog.setRealTimeSelect(false);
		mColorSelectDialog.setTitle("选择颜色");
		mColorSelectDialog.setButton2Name("确定");
		if (id == 0) {
			mColorSelectDialog.setButton1Name("取消");
			if (Utils.isEmpty(JiawenziShuxings.get(selectedIndex).wz)) {
				mColorSelectDialog.setColor(wzred, wzgreen, wzblue);
			} else {
				mColorSelectDialog.setColor(JiawenziShuxings.get(selectedIndex).wzred, JiawenziShuxings.get(selectedIndex).wzgreen, JiawenziShuxings.get(selectedIndex).wzblue);
			}
		} else {
			mColorSelectDialog.setButton1Name("无背景");
			if (Utils.isEmpty(JiawenziShuxings.get(selectedIndex).wz)) {
				mColorSelectDialog.setColor(bjred, bjgreen, bjblue);
			} else {
				mColorSelectDialog.setColor(JiawenziShuxings.get(selectedIndex).bjred, JiawenziShuxings.get(selectedIndex).bjgreen, JiawenziShuxings.get(selectedIndex).bjblue);
			}
		}
		mColorSelectDialog.setOnColorSelectDialogListener(new ColorSelectDialog.OnColorSelectDialogListener() {

			@Override
			public void onButton1Click(int red, int green, int blue) {
				// No background sets the activity-wide isWuBj flag, so the band disappears from
				// every frame's render, not just this one. In all-frames mode the previous
				// activity background colour is also copied into every record.
				if (id != 0) {
					isWuBj = true;
					if (wzInputWay == 0) {
						jiawenzi_imageview.setImageBitmap(getTjXsBitmap(selectedIndex));
					} else if (wzInputWay == 1) {
						for (int i = 0; i < JiawenziShuxings.size(); i++) {
							JiawenziShuxings.get(i).bjred = bjred;
							JiawenziShuxings.get(i).bjgreen = bjgreen;
							JiawenziShuxings.get(i).bjblue = bjblue;
						}
						jiawenzi_imageview.setImageBitmap(getTjXsBitmap(selectedIndex));
					}
				}
				mColorSelectDialog.dismiss();
			}

			@Override
			public void onButton2Click(int red, int green, int blue) {
				// Confirming updates the activity value first, so later first captions inherit it,
				// then updates the selected record or every record, then redraws the preview.
				if (id == 0) {
					wzred = red;
					wzgreen = green;
					wzblue = blue;
					if (wzInputWay == 0) {
						JiawenziShuxings.get(selectedIndex).wzred = wzred;
						JiawenziShuxings.get(selectedIndex).wzgreen = wzgreen;
						JiawenziShuxings.get(selectedIndex).wzblue = wzblue;
						jiawenzi_imageview.setImageBitmap(getTjXsBitmap(selectedIndex));
					} else if (wzInputWay == 1) {
						for (int i = 0; i < JiawenziShuxings.size(); i++) {
							JiawenziShuxings.get(i).wzred = wzred;
							JiawenziShuxings.get(i).wzgreen = wzgreen;
							JiawenziShuxings.get(i).wzblue = wzblue;
						}
						jiawenzi_imageview.setImageBitmap(getTjXsBitmap(selectedIndex));
					}
				} else {
					// Choosing a background colour switches the band on for all frames at once,
					// because isWuBj is not stored per frame.
					isWuBj = false;
					bjred = red;
					bjgreen = green;
					bjblue = blue;
					if (wzInputWay == 0) {
						JiawenziShuxings.get(selectedIndex).bjred = bjred;
						JiawenziShuxings.get(selectedIndex).bjgreen = bjgreen;
						JiawenziShuxings.get(selectedIndex).bjblue = bjblue;
						jiawenzi_imageview.setImageBitmap(getTjXsBitmap(selectedIndex));
					} else if (wzInputWay == 1) {
						for (int i = 0; i < JiawenziShuxings.size(); i++) {
							JiawenziShuxings.get(i).bjred = bjred;
							JiawenziShuxings.get(i).bjgreen = bjgreen;
							JiawenziShuxings.get(i).bjblue = bjblue;
						}
						jiawenzi_imageview.setImageBitmap(getTjXsBitmap(selectedIndex));
					}
				}
				mColorSelectDialog.dismiss();
			}

			@Override
			public void realTimeSelectColor(int red, int green, int blue) {
			}

		});
		mColorSelectDialog.show();
	}

	/**
	 * Caption size dialog with a range of 10 to 200. The value is the size at a width of 1080 px
	 * and is scaled per frame when drawn; it is prefilled from the frame or from the activity
	 * value, which starts at 120.
	 */
	private void wzdxdialog() {
		final SeekBarDialog seekBarDialog = new SeekBarDialog(context);
		seekBarDialog.setRealTimeChanged(false);
		seekBarDialog.setTitle("文字大小");
		seekBarDialog.setButton1Name("取消");
		seekBarDialog.setButton2Name("确定");
		seekBarDialog.setMaxprogress(200);
		seekBarDialog.setMinprogress(10);
		if (Utils.isEmpty(JiawenziShuxings.get(selectedIndex).wz)) {
			seekBarDialog.setProgress(textSize);
		} else {
			seekBarDialog.setProgress(JiawenziShuxings.get(selectedIndex).textSize);
		}
		seekBarDialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener() {

			@Override
			public void onButton1Click(int progress) {
				seekBarDialog.dismiss();
			}

			@Override
			public void onButton2Click(int progress) {
				textSize = progress;
				if (wzInputWay == 0) {
					JiawenziShuxings.get(selectedIndex).textSize = textSize;
					jiawenzi_imageview.setImageBitmap(getTjXsBitmap(selectedIndex));
				} else if (wzInputWay == 1) {
					for (int i = 0; i < JiawenziShuxings.size(); i++) {
						JiawenziShuxings.get(i).textSize = textSize;
					}
					jiawenzi_imageview.setImageBitmap(getTjXsBitmap(selectedIndex));
				}

				seekBarDialog.dismiss();
			}

			@Override
			public void onRealTimeProgressChanged(int progress) {
			}

		});
		seekBarDialog.show();
	}

	/**
	 * Font picker: choosing a font applies it at once, with no confirm step, to the activity value
	 * and to the selected frame or every frame.
	 */
	private void ggztdialog() {
		final TypefaceSelectDialog typefaceSelectDialog = new TypefaceSelectDialog(context);
		typefaceSelectDialog.setTitle("选择字体");
		typefaceSelectDialog.setButtonCancelName("取消");
		//设置监听器
		typefaceSelectDialog.setOnTypefaceSelectDialogListener(new TypefaceSelectDialog.OnTypefaceSelectDialogListener() {

			@Override
			public void onTypefaceSelect(Typeface typeface) {
				type = typeface;
				if (wzInputWay == 0) {
					JiawenziShuxings.get(selectedIndex).type = type;
					jiawenzi_imageview.setImageBitmap(getTjXsBitmap(selectedIndex));
				} else if (wzInputWay == 1) {
					for (int i = 0; i < JiawenziShuxings.size(); i++) {
						JiawenziShuxings.get(i).type = type;
					}
					jiawenzi_imageview.setImageBitmap(getTjXsBitmap(selectedIndex));
				}
				typefaceSelectDialog.dismiss();
			}

			@Override
			public void onButtonCancel() {
				typefaceSelectDialog.dismiss();
			}

		});
		typefaceSelectDialog.show();
	}

	/**
	 * Position picker: item 0 puts the caption at the top and item 1 at the bottom. Any other
	 * index keeps the previous activity value but still writes it to the frame.
	 */
	private void wzwzdialog() {
		final ListDialog listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);
		listDialog.setTitle("请选择");
		listDialog.setButtonCancelName("取消");
		List<Object> datas = new ArrayList<Object>();
		datas.add("上边");
		datas.add("下边");
		listDialog.setDatas(datas);
		//设置监听器
		listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {

			@Override
			public void onListDialogSelect(int select) {
				if (select == 0) {
					istop = true;
				} else if (select == 1) {
					istop = false;
				}
				if (wzInputWay == 0) {
					JiawenziShuxings.get(selectedIndex).istop = istop;
					jiawenzi_imageview.setImageBitmap(getTjXsBitmap(selectedIndex));
				} else if (wzInputWay == 1) {
					for (int i = 0; i < JiawenziShuxings.size(); i++) {
						JiawenziShuxings.get(i).istop = istop;
					}
					jiawenzi_imageview.setImageBitmap(getTjXsBitmap(selectedIndex));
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

	/**
	 * On API 23 and later, saving stops with a toast unless the storage permission is granted.
	 * Otherwise it shows the progress dialog that the Handler later updates and dismisses, then
	 * starts rendering frames on a worker thread.
	 */
	private void baocun() {
		boolean quanxian = true;
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				quanxian = true;
			} else {
				Toast.makeText(context, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
				quanxian = false;
			}
		}
		if (quanxian) {
			jindudialog = new ProgressDialog(context);
			jindudialog.setTitle("保存中...");
			jindudialog.show();
			getBitmapsAndDelayTimes();
		}
	}

	/**
	 * Output frames and their delays, index-aligned with JiawenziShuxings. They are built on the
	 * worker thread and dropped after GifMaker reports success or error.
	 */
	private ArrayList<Bitmap> bitmaps = null;
	private ArrayList<Integer> delayTimes = null;
	private ProgressDialog jindudialog;
	/**
	 * Renders every frame with getSaveBitmap off the main thread and collects each frame's delay.
	 * Progress, failure and completion go to the Handler as what 2, 1 and 0; completion is sent
	 * only after the loop, so both lists are full when makeGifWithThread reads them.
	 */
	private void getBitmapsAndDelayTimes() {
		new Thread() {
			@Override
			public void run() {
				try {
					if (bitmaps != null) {
						bitmaps.clear();
						bitmaps = null;
					}
					if (delayTimes != null) {
						delayTimes.clear();
						delayTimes = null;
					}
					
					bitmaps = new ArrayList<Bitmap>();
					delayTimes = new ArrayList<Integer>();
					int frameCount = JiawenziShuxings.size();
					for (int i = 0; i < frameCount; i++) {
						bitmaps.add(getSaveBitmap(i));
						delayTimes.add(JiawenziShuxings.get(i).delayTime);
						// Progress is 0-based: with 10 frames the last message reads 9/10. The
						// text travels through the static log field, which the Handler reads on
						// the main thread.
						log = "进度 " + i + "/" + frameCount;
						handler.sendEmptyMessage(2);
					}
					
				} catch (OutOfMemoryError e) {
					// Any failure, out of memory or otherwise, is sent as what 1, which closes the
					// activity.
					handler.sendEmptyMessage(1);
					return;
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					return;
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	public static String log = "保存中...";
	/**
	 * Created as an instance field while the activity is built on the main thread, so the
	 * no-argument constructor ties it to the main looper and all dialog updates run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				makeGifWithThread();//保存图片
			} else if (msg.what == 1) {
				System.gc();
				jindudialog.dismiss();
				Toast.makeText(context, "运行内存不足，保存失败", Toast.LENGTH_LONG).show();
				finish();
			} else if (msg.what == 2) {
				jindudialog.setTitle(log);
			}
		}
	};
	
	/**
	 * Encodes the rendered frames with GifMaker on a fixed pool of 17 threads. On success it
	 * checks that the file exists, asks the media scanner to index it and opens ImageShowActivity
	 * on it. On error it finishes the activity; both outcomes drop the frame lists.
	 */
	private void makeGifWithThread() {
		new GifMaker(this, Executors.newFixedThreadPool(17)).makeGifInThread(bitmaps, delayTimes, new GifMaker.OnGifMakerListener() {

			@Override
			public void onMakeGifSucceed(String path) {
				File file=new File(path);
				if(file.exists()) {
					jindudialog.setCancelable(true);
					jindudialog.dismiss();
					Toast.makeText(context, "保存成功!", Toast.LENGTH_LONG).show();
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
					ImageShowActivity.isTuichu = true;
					ImageShowActivity.startActivity(JiawenziActivity.this, path, 1010);
				} else {
					jindudialog.dismiss();
					Toast.makeText(context, "保存失败!", Toast.LENGTH_LONG).show();
				}
				if (bitmaps != null) {
					bitmaps.clear();
					bitmaps = null;
				}
				if (delayTimes != null) {
					delayTimes.clear();
					delayTimes = null;
				}
			}

			@Override
			public void onMakeProgress(String progress) {
				log = "进度 " + progress;
				jindudialog.setTitle(log);
			}

			@Override
			public void onMakeError() {
				System.gc();
				jindudialog.dismiss();
				Toast.makeText(context, "出错了，保存失败", Toast.LENGTH_LONG).show();
				if (bitmaps != null) {
					bitmaps.clear();
					bitmaps = null;
				}
				if (delayTimes != null) {
					delayTimes.clear();
					delayTimes = null;
				}
				finish();
			}

		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is caught on every action except ACTION_UP and opens a confirmation dialog; only
		// its confirm button finishes the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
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
		// Returns false for every key without calling super, so no key event goes on to the
		// window's default handling, including the normal back action.
		return false;
	}
	
	/**
	 * Handles three results: request 1 returns a GIF path in the "path" extra, request 2 is the
	 * picture picker result, and request 4 is the edited frame from HuihuaActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,  data);
		if (requestCode == 1) {
			Bundle bundle=null; 
			
			if (data != null) {
				if ((bundle=data.getExtras()) != null) {
					String path = bundle.getString("path");
					if (path != null && !path.equals("")) {
						File file = new File(path);
						// To be loaded, a file must exist, be a regular file and be larger than
						// 1024 bytes; otherwise it is reported as missing.
						if (file.exists() && file.isFile() && file.length() > 1024) {
							try {
								gifFromPath = path;
								showPictureOfGif();
								gifselectlDialog.dismiss();
							} catch (OutOfMemoryError e) {
								System.gc();
								Toast.makeText(JiawenziActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
								return;
							}

						} else {
							Toast.makeText(JiawenziActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
        }
		if (requestCode == 2 && data != null) {
			try {
				List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
				if (result == null) {
					return;
				}
				if (result.size() > 0) {
					for (LocalMedia media : result) {
						String cutPath;
				    	// Path choice per item: a cut, uncompressed item uses the cut path and any
				    	// compressed item uses the compressed path. Otherwise the original is
				    	// used, through getAndroidQToPath when checkedAndroid_Q() returns true.
				    	if (media.isCut() && !media.isCompressed()) {
				    		cutPath = media.getCutPath();
				    	} else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
				    		cutPath = media.getCompressPath();
				    	} else {
				    		// 原图
				    		if (SdkVersionUtils.checkedAndroid_Q()) {
				    			cutPath = media.getAndroidQToPath();
				    		} else {
				    			cutPath = media.getPath();
				    		}
				    	}
				    	if (cutPath == null) {
				    		Toast.makeText(JiawenziActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
				    		return;
				    	}
				    	File file = new File(cutPath);
						if (file.exists() && file.isFile() && file.length() > 1024) {
							try {
								gifFromPath = cutPath;
								showPictureOfGif();
								gifselectlDialog.dismiss();
							} catch (OutOfMemoryError e) {
								System.gc();
								Toast.makeText(JiawenziActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
								return;
							}

						} else {
							Toast.makeText(JiawenziActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
						}
				    }
				    
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				Toast.makeText(JiawenziActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
			}
			
        }
		if (requestCode == 4) {
			try {
	    		if (data != null) {
	    			String path = data.getStringExtra("path");
	        		if(path == null){
	        			Toast.makeText(this, "没有完成编辑！", Toast.LENGTH_SHORT).show();
	        			return;
	        		}
	    			File file = new File(path);
	    			if (file.exists() && file.isFile() && file.length() > 1024) {
	    				try (FileInputStream in = new FileInputStream(path)) {
	    					// The edited image replaces the frame's stored bitmap while its
	    					// caption record is kept, so the redraw below puts the same caption
	    					// over the edited picture; the temporary file is deleted afterwards.
	    					JiawenziShuxings.get(selectedIndex).imageBitmap = BitmapFactory.decodeStream(in);
	    				}
	    				jiawenzi_imageview.setImageBitmap(getTjXsBitmap(selectedIndex));
            			file.delete();
	    			} else {
	    				Toast.makeText(this, "没有完成编辑！", Toast.LENGTH_SHORT).show();
	    			}
	    		} else {
	    			Toast.makeText(this, "没有完成编辑！", Toast.LENGTH_SHORT).show();
	    		}
	    	} catch (OutOfMemoryError e) {
				System.gc();
				Toast.makeText(JiawenziActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(this, "没有完成编辑！", Toast.LENGTH_SHORT).show();
			}
        }
	}
	
	/**
	 * Pending Handler messages are removed first, so a save thread finishing late does not reach
	 * the dismissed dialog. Frame bitmaps are recycled only after the image view drops its bitmap,
	 * since the preview may be a stored frame bitmap itself.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);//移除所有未处理的消息
		}
		if (griditems != null) {
			for (int j = 0; j < griditems.size(); j++) {
				if (griditems.get(j).bitmap != null) {
					griditems.get(j).bitmap.recycle();
					griditems.get(j).bitmap = null;
				}
			}
			griditems.clear();
		}
		if (gd != null) {
			gd = null;
		}
		if (gridadapter !=null) {
			gridadapter = null;
		}
		if (jiawenzi_imageview != null) {
			jiawenzi_imageview.setImageBitmap(null);
		}
		if (JiawenziShuxings!=null) {
			for (int j = 0; j < JiawenziShuxings.size(); j++) {
				if (JiawenziShuxings.get(j).imageBitmap != null) {
					JiawenziShuxings.get(j).imageBitmap.recycle();
					JiawenziShuxings.get(j).imageBitmap = null;
				}
			}
			JiawenziShuxings.clear();
		}
		System.gc();
	}
	
	/**
	 * Adapter over the same griditems list the activity changes, so notifyDataSetChanged is enough
	 * to show new thumbnails and label colours.
	 */
	private class MyGridAdapter extends BaseAdapter {

		public List<GridItem> griditems;   
	    LayoutInflater inflater;  
	    public MyGridAdapter(List<GridItem> griditems){
	    	this.griditems = griditems;
	    	inflater = LayoutInflater.from(context);
	    }
	    
		@Override
		public int getCount() {
			return (griditems == null)?0:griditems.size();
		}
		
		@Override
		public Object getItem(int index) {
			return griditems.get(index);
		}
		
		@Override
		public long getItemId(int index) {
			return index;
		}
		
		/**
		 * A reused cell keeps its GridHolder in the view tag, and both branches rebind the
		 * thumbnail, label and colour, so a reused cell never keeps another frame's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItem griditem = griditems.get(position);
			if (convertView == null){  
				convertView = inflater.inflate(R.layout.jiawenzi_grid_item, null);   
				GridHolder holder = new GridHolder();
				holder.tubiao = (ImageView) convertView.findViewById(R.id.jiawenzi_grid_item_image);
				holder.nametv = (TextView) convertView.findViewById(R.id.jiawenzi_grid_item_name);
				holder.tubiao.setImageBitmap(griditem.bitmap);
				holder.nametv.setText(griditem.name);
				holder.nametv.setBackgroundColor(griditem.color);
				convertView.setTag(holder);
		    }else{
		    	GridHolder holder = (GridHolder)convertView.getTag();
		    	holder.tubiao.setImageBitmap(griditem.bitmap);
				holder.nametv.setText(griditem.name);
				holder.nametv.setBackgroundColor(griditem.color);
		    }
			return convertView;
		}

	}
	
	/**
	 * Caches the two child views of a grid cell so a reused cell skips findViewById.
	 */
	class GridHolder {
		public ImageView tubiao;
		public TextView nametv;
	}
	/**
	 * Per-frame record: decoded bitmap, display delay in milliseconds (200 until decoding sets it)
	 * and caption style. The style defaults equal the activity-level starting values. An empty wz
	 * means the frame has no caption, which the rendering and button code check with
	 * Utils.isEmpty.
	 */
	private class JiawenziShuxing {
		Bitmap imageBitmap;
		int delayTime = 200;
		String wz = "";
		int textSize = 120;
		Typeface type = Typeface.DEFAULT;
		int wzred = 118;
		int wzgreen = 217;
		int wzblue = 72;
		int bjred = 255;
		int bjgreen = 255;
		int bjblue = 255;
		boolean istop = false;
	}
}
