/*
 * Shows the images this app has saved as a grid of thumbnails. A background thread, the activity's
 * own run, fetches the file list and decodes each file. It posts each decoded item through handler
 * to the UI thread, which appends it to griditems, the list that MyGridAdapter draws from. A tap
 * opens ImageShowActivity with request code 10, and a long press offers share or delete. On
 * return, if the static isChange flag is true, loading restarts under a new loads value; the back
 * key and onDestroy clear isrun to stop the thread.
 */
package com.lanmeto.dttpzz.imageview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.guanggao.BannerActivity;
import com.lanmeto.dttpzz.publics.IO;
import com.lanmeto.dttpzz.publics.ListDialog;
import com.lanmeto.dttpzz.publics.MessageShowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the Runnable handed to every loading thread, and the thread's name
 * carries the loads value it belongs to.
 */
public class ImageGridActivity extends BannerActivity implements Runnable{
GridView gd;
ArrayList<GridItem> griditems;
MyGridAdapter gridadapter;
/**
 * Set true when a load starts and false by the back key and onDestroy; the loading thread reads it
 * before each file and before each post.
 */
boolean isrun;
// Counts the reloads; each loading thread is named with the count it starts under, and only the
// items of the latest one reach the grid.
int loads;
/**
 * Index of the last tapped or long-pressed item, read later by the dialog callback and by
 * onActivityResult.
 */
int clickedPosition;
/**
 * Static so another screen can set it; it is cleared after every activity result and in onDestroy.
 */
public static boolean isChange=false;
@Override
public void onCreate(Bundle b){
	//设置竖向模式
	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	this.setContentView(R.layout.activity_image_grid);
	super.onCreate(b);
	//判断权限
	if(ContextCompat.checkSelfPermission(ImageGridActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
		Toast.makeText(ImageGridActivity.this, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
	}
	TextView tv=(TextView)findViewById(R.id.path);
	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
		tv.setText("图片保存位置：Pictures/动态图片制作/");
	}else{
		tv.setText("图片保存位置：动态图片制作/图片/");
	}
		gd=(GridView)findViewById(R.id.grid);
		griditems=new ArrayList<>();
		gridadapter=new MyGridAdapter(griditems);
		gd.setAdapter(gridadapter);
		isrun=true;
		// loads is still 0 here, so this first thread is named "0" and its items are accepted
		// until the first reload.
		new Thread(ImageGridActivity.this,String.valueOf(loads)).start();
		
		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickedPosition=position;
				ImageShowActivity.isTuichu=true;
				// Request code 10 is the one onActivityResult checks before deciding to reload.
				ImageShowActivity.startActivity(ImageGridActivity.this,griditems.get(clickedPosition).mpath, 10);
			}
        	
        });
		gd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				clickedPosition=position;
				ListDialog ld=new ListDialog(ImageGridActivity.this,ListDialog.LinearLayoutType,0);
				ld.setTitle("提示");
				ld.setButtonCancelName("取消");
				List<String> data=new ArrayList<>();
				data.add("分享");data.add("删除");
				ld.setDatas(data);
				ld.setListDialogListener(new ListDialog.OnListDialogListener() {

					@Override
					public void onListDialogSelect(int position) {
						
						// 0 is share and 1 is delete, matching the order the entries were added to
						// data.
						if(position==0){
							systemShare(griditems.get(clickedPosition).mpath);
						}else if(position==1){
							// Success is judged by whether the file is gone afterwards, not by
							// delete's return value. On success the item at clickedPosition leaves
							// the list, and the media scanner is told about the path.
							File f=new File(griditems.get(clickedPosition).mpath);
							if(f.exists()){
								f.delete();
							}
							if(!f.exists()){
								Toast.makeText(ImageGridActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								griditems.remove(clickedPosition);
								gridadapter.notifyDataSetChanged();
								Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								intent1.setData(Uri.fromFile(f));
								sendBroadcast(intent1);//记得广播通知！
							}else{
								Toast.makeText(ImageGridActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
							}
						}
					
						ld.dismiss();
					}

					@Override
					public void onButtonCancel() {
						ld.dismiss();
					}
						
				});
				ld.show();
				return true;
			}
			
        });
		}
//分享
private void systemShare(String path) {
	Intent shareIntent = new Intent(Intent.ACTION_SEND);
	Uri uri =null;
	// From Android 7.0 a file Uri cannot be passed to another app, so a content Uri comes from
	// FileProvider. The authority is the package name plus ".fileprovider".
	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
		//7.0+采用这种方法分享
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		uri= FileProvider.getUriForFile(ImageGridActivity.this,getApplicationContext().getPackageName()+".fileprovider",new File(path));
	}else{
		//7.0以下采用这种方法分享
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		uri = Uri.fromFile(new File(path));
	}
	shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
	//分享图片
	shareIntent.setType("image/*");
	Intent it = Intent.createChooser(shareIntent, "分享图片");
	//检查IntentActivity是否存在
	if(shareIntent.resolveActivity(getPackageManager())!=null){
		startActivity(it);
	}else{
		Toast.makeText(ImageGridActivity.this,"您的系统不支持分享！请到手机相册或文件管理查看和分享！", Toast.LENGTH_LONG).show();
	}		
}		
@Override
public void run() {
	// Recovers the loads value from the thread name. For example, after two reloads this thread is
	// named "2", and an older thread named "1" breaks at its next check.
	int loader=Integer.parseInt(Thread.currentThread().getName());
	try{
		// Each file is decoded and handed with message 0 to the UI thread, which adds it. An empty
		// result sends message 1, and running out of memory sends message 2 and finishes.
		ArrayList<File> files=Publicdata.tupianpath(ImageGridActivity.this);
		if(files.size()>0){
			for(int i=0;i<files.size();i++){
				// Checked before each decode and again before handing over, so pressing back,
				// destroying the activity or a newer loader stops adding items.
				if(!isrun||loader!=loads)break;
				final File f=files.get(i);
				String pa=f.getAbsolutePath();
				GridItem gr=new GridItem();
				gr.bitmap= IO.getImageFromPath(pa);
				gr.mpath=pa;
				// The loader id travels in arg1 so the handler can reject items from a load that
				// has since been superseded.
				if(isrun)handler.obtainMessage(0,loader,0,gr).sendToTarget();
			}
		}else{
			handler.sendEmptyMessage(1);
		}
	}catch(OutOfMemoryError e){
		// Items already added stay in the list; the activity then closes.
		handler.sendEmptyMessage(2);
		finish();
	}
	
}
     /**
      * Message 0 adds an item of the latest loader and refreshes the grid, 1 offers to leave when
      * no images exist, and 2 reports low memory.
      */
     Handler handler=new Handler(){
    	 @Override
    	 public void handleMessage(Message msg) {
    		 if(msg.what==0){
    			 // For example, a message with arg1 1 that arrives after loads became 2 is
    			 // dropped, although the grid is still refreshed.
    			 if(msg.arg1==loads)griditems.add((GridItem)msg.obj);
    			 gridadapter.notifyDataSetChanged();
    		 }else if(msg.what==1){
    			 final MessageShowDialog msg1=new MessageShowDialog(ImageGridActivity.this);
    			 msg1.setTitle("提示");
    			 msg1.setMessage("你没有制作图片！");
    			 msg1.setButton1Name("取消");
    			 msg1.setButton2Name("确定");
    			 // Button 1 keeps the empty grid open; button 2 closes the activity.
    			 msg1.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
						@Override
						public void onButton1Click() {
							msg1.dismiss();
						}
						@Override
						public void onButton2Click() {
							msg1.dismiss();//消除对话框
							finish();
						}
					});
    			 msg1.show();
    		 }else if(msg.what==2){
    			 Toast.makeText(ImageGridActivity.this, "运行内存不足,运行异常！", Toast.LENGTH_SHORT).show();
    		 }
    	 }
     };
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if(requestCode==10){
		// Only a return from the viewer with the flag set triggers a reload.
		if(isChange&&clickedPosition>=0){
			// Clear the list and drop the older loader's items before starting a new loading
			// thread, so the reload does not append duplicates.
			loads++;
			griditems.clear();
			gridadapter.notifyDataSetChanged();
			isrun=true;
			new Thread(ImageGridActivity.this,String.valueOf(loads)).start();
		}
	}
	// Cleared on every result, so a later return reloads only if the flag is set again.
	isChange=false;
	super.onActivityResult(requestCode, resultCode, data);
}	
class MyGridAdapter extends BaseAdapter{
	public List<GridItem> griditems;
	LayoutInflater inflater;
	public MyGridAdapter(List<GridItem> list){
		griditems=list;
		inflater=LayoutInflater.from(ImageGridActivity.this);
	}
	@Override
	public int getCount() {
		// A null list is treated as an empty grid.
		return griditems==null?0:griditems.size();
	}

	@Override
	public Object getItem(int position) {
		return griditems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			GridItem gritem=griditems.get(index);
			View view=convertView;
			// A new cell gets a holder stored as its tag, and a recycled cell reuses its holder.
			// Both paths set the bitmap for this index, so a reused cell never keeps the previous
			// image.
			if(view==null){
				view=inflater.inflate(R.layout.image_grid_item,null);
				GridHolder holder=new GridHolder();
				holder.tubiao=(ImageView)view.findViewById(R.id.image_grid_image);
				holder.tubiao.setImageBitmap(gritem.bitmap);
				view.setTag(holder);
			}else{
				GridHolder holder=(GridHolder)view.getTag();
				holder.tubiao.setImageBitmap(gritem.bitmap);
			}
			return view;
		}
}
class GridItem{
	public Bitmap bitmap;
	public String mpath;
}
class GridHolder{
	public ImageView tubiao;
}
@Override
public boolean dispatchKeyEvent(KeyEvent event) {
	int KeyCode = event.getKeyCode();//获得按键码
	// Every key other than back takes the normal path.
	if(KeyCode!=KeyEvent.KEYCODE_BACK){
		return super.dispatchKeyEvent(event);
	}
	if(KeyCode==KeyEvent.KEYCODE_BACK){//判断是否为返回键被按下
		//判断行为
		int key_action = event.getAction();//返回动作
		// Acts on any action other than release, that is on the press, stopping the loader and
		// finishing. False is returned for both press and release, so the default back handling is
		// not run here.
		if(key_action!=KeyEvent.ACTION_UP){//如果为动作不是松开，处理返回键
			//停止加载并退出
			isrun=false;
			finish();
		}
	}
	return false;
}
@Override
protected void onDestroy() {
	//停止加载线程
	isrun=false;
	// Drops queued messages so pending adds do not reach the list during or after cleanup.
	if(handler!=null)handler.removeCallbacksAndMessages(null);
	//回收图片内存
	if(griditems!=null){
		// Frees each bitmap's pixel memory; the list is then cleared so the adapter holds no
		// recycled bitmaps.
		for(int i=0;i<griditems.size();i++){
			if(griditems.get(i).bitmap!=null){
				griditems.get(i).bitmap.recycle();
				griditems.get(i).bitmap=null;
			}	
		}
		griditems.clear();
	}
	if(gd!=null){
		gd=null;
	}
	if(gridadapter!=null){
		gridadapter=null;
	}
	//建议虚拟机进行垃圾回收
	System.gc();
	isChange=false;
	super.onDestroy();
}
}
