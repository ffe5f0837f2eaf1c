/*
 * Shows the picture whose file path comes in the launching intent's "path" extra, lets the user
 * rotate it or pass it to ImageCropActivity, and returns a path to the caller through result().
 * onCreate checks the file and decodes it into the bitmap field. The rotate button replaces that
 * bitmap on a worker thread and sets angle to 90. The select and crop buttons save the in-memory
 * bitmap through SavePicAndFinish only when angle is above zero; otherwise they reuse path. A crop
 * answers through onActivityResult under request code 1002, which resets angle and, when the
 * screen was opened with extras, hands the cropped path straight back.
 */
package com.lanmeto.dttpzz.publics.imagecrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.guanggao.BannerActivity;
import com.lanmeto.dttpzz.publics.MessageShowDialog;
import com.lanmeto.dttpzz.publics.MyTitleBar;
import com.lanmeto.dttpzz.publics.ProgressDialog;
import com.lanmeto.dttpzz.publics.SavePicAndFinish;
import com.lanmeto.dttpzz.publics.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 
 * 显示图片，并确定是否截图
 *
 */

public class ShowPictrueActivity extends BannerActivity {

	private ImageView imageView=null;
	/**
	 * Decoded picture shared by the display, the rotate thread and the save step; each rotation
	 * assigns a new bitmap here.
	 */
	private Bitmap bitmap=null;
	private Intent intent=null;
	private String path=null;
	/**
	 * Set from Utils.getPictrueType once the file passes the checks; only the exact value
	 * "image/png" makes saves use PNG.
	 */
	private String pictureType="image/jpeg";//默认是JPG格式
	/**
	 * Zero until the rotate button runs, then 90; a positive value is what makes select and crop
	 * save the in-memory bitmap instead of reusing path.
	 */
	private int angle=0;
	/**
	 * Set when one side is more than five times the other; nothing here clears it, and while set,
	 * crop and rotate show the changtuTishi dialog instead of acting.
	 */
	private boolean isChangtu = false;
	private boolean isChaozuo = false; 	//是否进行了裁剪或翻转
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the superclass's onCreate already runs with
		// this screen's views in place.
		setContentView(R.layout.activity_show_pictrue);// 内容布局
		super.onCreate(savedInstanceState);
		
		MyTitleBar myTitleBar=(MyTitleBar)findViewById(R.id.mytitlebar);
		myTitleBar.setTitle("裁剪和翻转");
		myTitleBar.setBttonName("");//不显示按钮

		imageView=(ImageView)findViewById(R.id.imageView);	
		
		intent=getIntent();
		// Without extras, path stays null and the select button gets no listener, while crop and
		// rotate are still wired below.
		if(intent!=null&&intent.getExtras()!=null){
			path=intent.getExtras().getString("path");

			if(path==null||path.equals("")){
				Toast.makeText(ShowPictrueActivity.this,"图片不存在！path=null", Toast.LENGTH_SHORT).show();
				result(null);
				return;
			}
			
			File f=new File(path);
			// Files under 1024 bytes also count as missing, so a 900-byte file closes the screen
			// with a null path.
			if (!f.exists()||!f.isFile()||f.length()<1024){
				Toast.makeText(ShowPictrueActivity.this,"图片不存在！!f.exists", Toast.LENGTH_SHORT).show();
				result(null);
				return;
			}
				
			try
			{	
				pictureType=Utils.getPictrueType(path);
				//获取图片Uri
				Uri mUri=Utils.getUri(this, f);
				
				FileInputStream inputFile = new FileInputStream(f);
				
				bitmap = BitmapFactory.decodeStream(inputFile);
				inputFile.close();
				// A file that holds no picture closes the screen and returns a null path.
				if(bitmap==null){
					result(null);
					return;
				}
				//判断是否为长图
				if((float)bitmap.getHeight()/ bitmap.getWidth() > 5 || (float)bitmap.getWidth()/ bitmap.getHeight() > 5){
					isChangtu = true;
				}

				//判断旋转角度
				bitmap=Utils.rotateImageIfRequired(this, bitmap, mUri);
			    imageView.setImageBitmap(bitmap); 
			  
			}catch (FileNotFoundException e){				
				// A read failure returns the path that was passed in, not null.
				result(path);
			}catch (IOException e){
				result(path);
			}
			  
			Button btn=(Button)findViewById(R.id.select);
			btn.setText("选择");
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// With no rotation, the untouched file path goes back as is; only a rotated
					// bitmap is written out by SavePicAndFinish.
					if(angle>0){
						imageView.setImageBitmap(null);//回收内存
						// PNG is passed for PNG sources and JPEG for every other type.
						int imageType=SavePicAndFinish.JPEG;
						if(pictureType.equals("image/png")){
							imageType=SavePicAndFinish.PNG;
						}
						SavePicAndFinish s=new SavePicAndFinish(ShowPictrueActivity.this,bitmap,imageType); 
						s.startSave();
					}else{
						result(path);
					}

				}				
			}); 
		}
		

		Button crop=(Button)findViewById(R.id.crop);//裁剪
		crop.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Long images stop here with a dialog, before isChaozuo is set.
				if(isChangtu){
					changtuTishi();
					return;
				}
				isChaozuo = true;
				// ImageCropActivity takes a file path, so a rotated bitmap is saved first. Unlike
				// the select button's save, this one sets isNoFinish, and its listener opens the
				// crop screen with the saved path.
				if(angle>0){
					imageView.setImageBitmap(null);//回收内存
					int imageType=SavePicAndFinish.JPEG;
					if(pictureType.equals("image/png")){
						imageType=SavePicAndFinish.PNG;
					}
					SavePicAndFinish s=new SavePicAndFinish(ShowPictrueActivity.this,bitmap,imageType); 
					s.isNoFinish = true;
					s.startSave();
					s.setOnFinishListener(new SavePicAndFinish.OnFinishListener() {
						
						@Override
						public void onViewFinishInit(String path) {
							//裁剪
							imageViewCrop(path);
						}
					});
				}else{
					imageViewCrop(path);
				}
			}			
		});
		Button fanzhuan=(Button)findViewById(R.id.fanzhuan);//翻转
		fanzhuan.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(isChangtu){
					changtuTishi();
					return;
				}
				isChaozuo = true;
				// The progress dialog covers the rotation, which runs on a new thread; it is
				// dismissed only in the posted UI step, after the new bitmap is shown.
				final ProgressDialog progressDialog=new ProgressDialog(ShowPictrueActivity.this);
				progressDialog.setTitle("正在进行中......");				
				progressDialog.show();
				Thread thread=new Thread(){
					
					@Override
					public void run() {
						// Every tap sets angle to 90 and turns the current bitmap by 90, so two
						// taps give a picture turned 180 degrees while angle still reads 90.
						angle=90;
						bitmap=Utils.rotateImage(bitmap, angle);
						//要在主线程中执行更新UI操作
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
								progressDialog.dismiss();
							}
							
						});
					}
				};
				thread.start();
				
			}
			
		});

	}
	/**
	 * Both buttons only dismiss the dialog, leaving the user on this screen with the picture
	 * unchanged.
	 */
	private void changtuTishi(){
		final MessageShowDialog messageShowDialog = new MessageShowDialog(this);
		messageShowDialog.setTitle("提示");
		messageShowDialog.setMessage("不支持对长图裁剪和翻转");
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
	private void wuChaozuoTishi(){
		final MessageShowDialog messageShowDialog = new MessageShowDialog(this);
		messageShowDialog.setTitle("提示");
		messageShowDialog.setMessage("你还没有对图片进行裁剪或翻转，不需要保存");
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
	/**
	 * 跳转到裁剪页面
	 * @param path 要裁剪的图片的路径
	 */
	private void imageViewCrop(String path){
		//跳转到裁剪页面程序
		Intent intent=new Intent();
		intent.setClass(ShowPictrueActivity.this, ImageCropActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		intent.putExtras(bundle);
		
		// 1002 is the request code onActivityResult checks for; any other code here would leave
		// the crop result unhandled.
		startActivityForResult(intent,1002);//返回页面
	}
	/**
	 * 返回,页面回传
	 * @param path 回传的图片路径
	 */
	private void result(String path){//页面回传
		// Reuses the launching intent, so its other extras go back with the new "path" value,
		// which is null when no picture is returned.
		Intent intent=getIntent();
		intent.putExtra("path", path);
		//setResult这个函数的第一个参数是处理的状态码，可以是RESULT_OK、 RESULT_CANCEL；第二个参数取值就是onActivityResult的 data
		setResult(RESULT_OK, intent);
		
        finish();//关闭此页面
	}
	/**
	 * 接收返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1002)
		{
			// A crop screen that returns no data intent leaves this screen as it was.
			if (data != null)
			{
				//获取返回的图像路径
				path=data.getStringExtra("path");
				
				if(path==null){
					Toast.makeText(this,"图片不存在!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Resetting angle makes a later select return the cropped file's path instead of
				// saving the old in-memory bitmap again.
				angle=0;//把角度设置为0，表示未翻转过
				File f=null;
				// With launch extras, the cropped path goes straight to the caller and this screen
				// closes; otherwise the cropped file is decoded and shown here.
				if(intent!=null&&intent.getExtras()!=null){
					//直接页面返回
					result(path);
				}else{
					//显示图片
					f=new File(path);
					// Only files longer than 1024 bytes are shown; anything else gets a toast and
					// the screen stays open.
					if (f.exists()&&f.isFile()&&f.length()>1024){
					}else {
						Toast.makeText(this,"图片不存在!", Toast.LENGTH_SHORT).show();
						return;
					}
					
					try
					{	
						//获取图片Uri
						Uri mUri=Utils.getUri(this, f);
						
						FileInputStream inputFile = new FileInputStream(f);
						
						bitmap = BitmapFactory.decodeStream(inputFile);
						inputFile.close();
						//判断是否为长图
						if((float)bitmap.getHeight()/ bitmap.getWidth() > 5 || (float)bitmap.getWidth()/ bitmap.getHeight() > 5){
							isChangtu = true;
						}
						//判断旋转角度
						bitmap=Utils.rotateImageIfRequired(this, bitmap, mUri);
					    imageView.setImageBitmap(bitmap); 

					    
					}catch (FileNotFoundException e){
						Toast.makeText(this,"图片不存在", Toast.LENGTH_SHORT).show();
					}catch (IOException e){
						Toast.makeText(this,"图片不存在", Toast.LENGTH_SHORT).show();
					}

				}
				
			}
		}	
	}
	/**
	 * 在系统中接收按键
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {		
		// Back key-down returns a null path and closes; key-up is ignored. Other keys get the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_UP){
			}else{//返回,前一页面
				result(null);
			}
			// Returning false for both back actions, without calling super, keeps the back event
			// from its default handling.
			return false;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
