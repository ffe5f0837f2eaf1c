/*
 * Saves a bitmap as a PNG file on a worker thread and reports back through the Handler it extends.
 * The constructor starts at once: startSave checks the write permission, starts savePic on a new
 * thread and shows a progress dialog. savePic posts a result code. handleMessage runs on the
 * constructing thread's looper, dismisses the dialog, then either passes the saved path to the
 * listener or shows a toast.
 */
package com.lanmeto.dttpzz.jiawenzi;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.publics.ProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SavePicOfJiawenzi extends Handler{
	
	/**
	 * Result codes posted by savePic: SUCCESS after the write, FAIL1 when the file can't be
	 * opened, FAIL2 on other IO errors, FAIL3 on out-of-memory.
	 */
	private final int SUCCESS=10;
	private final int FAIL1=11;
	private final int FAIL2=12;
	private final int FAIL3=13;
	private final int FAIL4=14;
	private Context context=null;
	private Dialog progressDialog=null;
	private Bitmap bitmap=null;
	/**
	 * Set on the worker thread before the result is posted, then read by handleMessage.
	 */
	private String path=null;
	
	private OnSavePicListener mOnSavePicListener=null;
	public interface OnSavePicListener{
		public void onSaveComplete(String path);
	}
	public SavePicOfJiawenzi(Context context,Bitmap bitmap){
		this.context=context;
		this.bitmap=bitmap;
		startSave();
	}
	
	public void setSavePicOfJiawenziListener(OnSavePicListener l){
		mOnSavePicListener=l;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		if(msg.what==SUCCESS){
			if(mOnSavePicListener!=null){
				mOnSavePicListener.onSaveComplete(path);
			}
		}else if(msg.what==FAIL1){
			Toast.makeText(context, "运行异常!", Toast.LENGTH_SHORT).show();
		}else if(msg.what==FAIL2){
			Toast.makeText(context, "运行异常!", Toast.LENGTH_SHORT).show();
		}else if(msg.what==FAIL3){
			Toast.makeText(context, "内存不足,运行异常!", Toast.LENGTH_SHORT).show();
		}else if(msg.what==FAIL4){
			Toast.makeText(context, "失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Without permission on API 23+, or with a null bitmap, nothing is posted, so the listener is
	 * never called.
	 */
	public void startSave(){
		//检测用户是否打开读写储存空间权限
		boolean flag=true;
		if(Build.VERSION.SDK_INT>=23){
			int res = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (res != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(context, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
				flag=false;
			}
		}
		
		//执行保存输出图片工作
		if(flag&&bitmap!=null){
			Thread mThread=new Thread(){
				@Override
				public void run() {
					savePic(bitmap);
				}
			};
			mThread.start();
			// Shown after the thread starts, but the result waits in the queue of the thread that
			// built this handler; while startSave runs there, dismiss can't come first.
			progressDialog=new ProgressDialog(context);
			((ProgressDialog)progressDialog).setTitle("正在进行中......");
			progressDialog.show();
		}
	}

	private boolean savePic(Bitmap bitmap) {
	    String savePath;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
	        File externalFilesDir = context.getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ);
	        if (!externalFilesDir.exists()) {
	            externalFilesDir.mkdir();
	        }
	        savePath = externalFilesDir.getAbsolutePath()
	                + File.separator + System.currentTimeMillis() + ".png";
	    } else {
	        savePath = Environment.getExternalStorageDirectory().getPath()
	                + Publicdata.HUAUN_CUN;
	        File fileFirst = new File(savePath);
	        if (!fileFirst.exists()) {
	            fileFirst.mkdirs();
	        }

	        // Joined with no separator, so Publicdata.HUAUN_CUN must end in one for the file to go
	        // inside the folder. The file name is the time in milliseconds plus .png.
	        savePath = savePath + System.currentTimeMillis() + ".png";
	    }
	    path = savePath;
	    try (FileOutputStream fos = new FileOutputStream(savePath)) {
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        fos.flush();
	        fos.close();
	        sendEmptyMessage(SUCCESS);
	    } catch (FileNotFoundException e) {
	        sendEmptyMessage(FAIL1);
	        e.printStackTrace();
	        return false;
	    } catch (IOException e) {
	        sendEmptyMessage(FAIL2);
	        e.printStackTrace();
	        return false;
	    }catch(OutOfMemoryError e){
	        System.gc();
	        sendEmptyMessage(FAIL3);
	        return false;
	    }
	    return true;
	}
}
