/*
 * Shows the image at the intent's "path" extra in an ImageCropView and hands a path back to the
 * caller. onCreate checks the file, loads it into the crop view and wires two buttons: one returns
 * the original path unchanged, the other calls startCrop on the view. The early exits, the no-crop
 * button and the back key all go through result, which replies with RESULT_OK and then finishes,
 * even when the path is null.
 */
package com.lanmeto.dttpzz.publics.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.guanggao.BannerActivity;

import java.io.File;

public class ImageCropActivity extends BannerActivity {

	
	private String path = null;
    private ImageCropView imageCropView;
    private Button imageCropView_noCrop;
    private Button imageCropView_complete;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_image_crop);
		isChangeAd = true;
		super.onCreate(savedInstanceState);
		path = getIntent().getExtras().getString("path");
		if(path==null || path.equals("")){
			Toast.makeText(ImageCropActivity.this, "图片不存在！path=null", Toast.LENGTH_SHORT).show();
			result(null);
			return;
		}
		File f = new File(path);
		// Files smaller than 1024 bytes count as missing, so a 500-byte file returns a null path
		// just like an absent one.
		if(!f.exists() || !f.isFile() || f.length()<1024){
			Toast.makeText(ImageCropActivity.this, "图片不存在！!f.exists", Toast.LENGTH_SHORT).show();
			result(null);
			return;
		}
		imageCropView = (ImageCropView) findViewById(R.id.imageCropView);
		boolean resuit = imageCropView.setImage(path);
		Log.e("onViewFinishInit", "resuit = "+resuit);
		// If the view cannot load the image, the uncropped path is handed back.
		if(!resuit){
			result(path);
		}
		Log.e("ImageCropActivity", "after imageCropView.setImage(path)");
		imageCropView_noCrop = (Button) findViewById(R.id.imageCropView_noCrop);
		imageCropView_noCrop.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				result(path);
			}
			
		});
		imageCropView_complete = (Button) findViewById(R.id.imageCropView_complete);
		imageCropView_complete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				imageCropView.startCrop();
			}
			
		});
		
		
	}
	private void result(String path){
		// The launching intent is reused as the reply, so its other extras go back with it and
		// only "path" is replaced.
		Intent returnIntent = getIntent();
        returnIntent.putExtra("path",path);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
	}
	// Back key (on any action other than release) returns the uncropped path
	public boolean dispatchKeyEvent(KeyEvent event) {
	    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
	    	if(event.getAction() == KeyEvent.ACTION_UP){
	    	}else{
				result(path);
	    	}
	    	// Back events never reach super, so default back handling does not run; the activity
	    	// closes through result instead.
	    	return false;
	    }
	    return super.dispatchKeyEvent(event);
	}
}
