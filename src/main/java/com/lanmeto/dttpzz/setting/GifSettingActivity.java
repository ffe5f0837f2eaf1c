/*
 * Keeps the int "ZhiLiang" in the "Setting" preferences and the static Publicdata.ZhiLiang in
 * step, with three radio buttons mapping to the values 1, 2 and 3. onCreate reads the stored
 * value, writing 2 first when none exists, and checks the matching button. The group listener then
 * commits each new choice and updates Publicdata.ZhiLiang, so the static field changes as soon as
 * the preference does.
 */
package com.lanmeto.dttpzz.setting;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.guanggao.BannerActivity;

/**
 * 1.gif动画的质量设置
 *
 */
public class GifSettingActivity extends BannerActivity {

	private SharedPreferences fs = null;			// 通过SharedPreferences记录信息
	/**
	 * Editor obtained once in onCreate and reused by the listener for every commit.
	 */
	private SharedPreferences.Editor editorfs = null;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		setContentView(R.layout.activity_gifsetting);
		// Makes BannerActivity load the banner again each time this screen comes back.
		isChangeAd = true;
		super.onCreate(savedInstanceState);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupID);//建立监听
		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
		// The listener is attached before the buttons are checked below, so checking the stored
		// button can also run it and commit the same value again.
		radioGroup.setOnCheckedChangeListener(new RadioGroupListener());
		
		fs = getSharedPreferences("Setting",MODE_PRIVATE);//读取设置文件
		if(fs!=null){
			editorfs =fs.edit();// 获得编辑对象
		    if(editorfs!=null){
		    	// -1 marks a missing key; on a first run 2 is stored and used.
		    	int ZhiLiangNum=fs.getInt("ZhiLiang", -1);
		    	if(ZhiLiangNum==-1){//没有值
		    		editorfs.putInt("ZhiLiang",2);
		    		editorfs.commit();// 保存数据信息
		    		Publicdata.ZhiLiang=2;
		    	}else{
		    		Publicdata.ZhiLiang=fs.getInt("ZhiLiang",2);//参数1=name的值，参数2=为null时的默认值
		    	}
		    }else{
		    	Publicdata.ZhiLiang=2;
		    }
		}else{
			Publicdata.ZhiLiang=2;
		}
		
	    // A stored value other than 1, 2 or 3 leaves every button as the layout set it.
	    if(Publicdata.ZhiLiang==1){//按当前质量选中对应按钮
	    	radioButton1.setChecked(true);
	    	radioButton2.setChecked(false);
	    	radioButton3.setChecked(false);
	    }else if(Publicdata.ZhiLiang==2){
	    	radioButton1.setChecked(false);
	    	radioButton2.setChecked(true);
	    	radioButton3.setChecked(false);
	    }else if(Publicdata.ZhiLiang==3){
	    	radioButton1.setChecked(false);
	    	radioButton2.setChecked(false);
	    	radioButton3.setChecked(true);
	    }	    
	}
		
	class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {//建立监听
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each branch commits synchronously before updating Publicdata.ZhiLiang; an id that
			// matches none of the three buttons changes nothing.
			if (checkedId == radioButton1.getId()) {
				editorfs.putInt("ZhiLiang", 1);
				editorfs.commit();// 保存数据信息
	    		Publicdata.ZhiLiang=1;
			} else if (checkedId == radioButton2.getId()) {
				editorfs.putInt("ZhiLiang", 2);
				editorfs.commit();// 保存数据信息
	    		Publicdata.ZhiLiang=2;
			}else if(checkedId == radioButton3.getId()){
				editorfs.putInt("ZhiLiang", 3);
				editorfs.commit();// 保存数据信息
				Publicdata.ZhiLiang=3;
			}
		}
	}
	
}
