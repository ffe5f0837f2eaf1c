/*
 * Application class that gates third-party setup on stored privacy consent and shows a splash
 * screen when the app returns to the foreground. On creation it reads the consent flag. Only if
 * consent is set does it register itself with the picture selector and start the ad SDKs chosen by
 * stored preferences. It then counts started activities through lifecycle callbacks. When a
 * non-excluded activity brings the count to one and ad removal is not bought, it launches a splash
 * screen for a result. It also supplies the selector's context and engine and the CameraX
 * configuration.
 */
package com.lanmeto.dttpzz;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;

import com.lanmeto.dttpzz.guanggao.MySplashActivity;
import com.lanmeto.dttpzz.guanggao.SplashActivity;
import com.lanmeto.dttpzz.guanggao.TTAdManagerHolder;
import com.lanmeto.dttpzz.pictureselector.app.IApp;
import com.lanmeto.dttpzz.pictureselector.app.PictureAppMaster;
import com.lanmeto.dttpzz.pictureselector.crash.PictureSelectorCrashUtils;
import com.lanmeto.dttpzz.pictureselector.engine.PictureSelectorEngine;
import com.lanmeto.dttpzz.pictureselector.engine.PictureSelectorEngineImp;
import com.qq.e.comm.managers.GDTADManager;

import java.util.List;

public class App extends Application implements IApp, CameraXConfig.Provider {
    private static final String TAG =App.class.getSimpleName();
    //处于启动状态的Activity数量
    private int mFinalCount =0;

    /**
     * Reads the "GuangGao" preferences and does nothing unless isshow is true. With isonlyone set,
     * only the SDK named by adtype starts: "gdt" or "csj", while any other value, including the
     * default "", starts none. Otherwise both SDKs start.
     */
    public void initSdk() {
        SharedPreferences prefs = getSharedPreferences("GuangGao", MODE_PRIVATE);
        if(prefs!=null){
            Boolean isShow=prefs.getBoolean("isshow", false);
            Boolean isOnlyOne=prefs.getBoolean("isonlyone", false);
            if(isShow){
                if(isOnlyOne){
                    String type=prefs.getString("adtype", "");
                    if(type.equals("gdt")){
                        Log.e("App","isonlyone  "+"gdt");
                        GDTADManager.getInstance().initWith(this,"YOUR_GDT_APP_ID");
                    }else if(type.equals("csj")){
                        Log.e("App","isonlyone  "+"csj");
                        // 穿山甲SDK初始化
                        TTAdManagerHolder.init(this);
                    }
                }else {
                    Log.e("App","isonlyone==false");
                    GDTADManager.getInstance().initWith(this,"YOUR_GDT_APP_ID");
                    // 穿山甲SDK初始化
                    TTAdManagerHolder.init(this);
                }
                Log.e("App", "initSdk");
            }
        }
    }


    public void initPictureSelector() {
        // Makes this Application the selector library's IApp, so getAppContext and
        // getPictureSelectorEngine below serve it; the crash callback registered next has an empty
        // body.
        PictureAppMaster.getInstance().setApp(this);
        PictureSelectorCrashUtils.init((t, e) -> {
        });
        Log.e("App", "initPictureSelector");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs;
        prefs = getSharedPreferences("yindao", MODE_PRIVATE);
        // -1 is the default for a missing key, so any stored value other than -1, for example 0,
        // counts as consent.
        int bz = -1 ;
        if (prefs!=null) {
            bz=prefs.getInt("bz", -1);
        }
        boolean agree=false;
        if(bz!=-1){//同意隐私协议
            agree=true;
        }
        // Without consent the selector and ad SDKs stay uninitialized for this process, but the
        // lifecycle tracking below is still registered.
        if(agree){//点击了同意隐私协议
            initPictureSelector();
            initSdk();
            Log.e("App", "agree == true");
        }else {
            Log.e("App", "agree == false");
        }

        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                // Decrements on every stop, excluded screens included, so the count mirrors the
                // number of currently started activities.
                mFinalCount--;
            }
            @Override
            public void onActivityStarted(Activity activity) {
                String ActivityName=getActivityName(activity);
                Log.e(TAG, "onActivityStarted: "+ActivityName );
                // Incremented before the exclusion check so excluded screens still count;
                // otherwise their later stops would drive the tally below the real number.
                mFinalCount++;
                // Names are simple class names from getActivityName; a purchase of ad removal
                // skips the splash for every activity.
                if(Publicdata.isPayNoadvertisement||ActivityName.equals("MainActivity")||ActivityName.equals("CsjSplashActivity")||
                        ActivityName.equals("GdtSplashActivity")||ActivityName.equals("SplashActivity")
                        ||ActivityName.equals("MySplashActivity")||ActivityName.equals("ADActivity")||ActivityName.equals("PortraitADActivity")
                        ||ActivityName.equals("LandscapeADActivity")
                        ||ActivityName.equals("PictureSelectorWeChatStyleActivity")||ActivityName.equals("CameraGifActivity")
                        ||ActivityName.equals("SettingActivity")||ActivityName.equals("PaynoatActivity")||
                        ActivityName.equals("WXEntryActivity")||ActivityName.equals("WXPayActivity")||ActivityName.equals("WXPayEntryActivity")){
                    return;
                }
                // One means this is the only started activity, as when the app comes back from the
                // background: 1 goes to 0 on stop, then 0 to 1 on start. Moving between screens
                // gives 2, because the new activity starts before the old one stops.
                if (mFinalCount ==1) {
                    if(Publicdata.isShowAd){
                        // Sets SplashActivity's static isChangeAd before launching it from the
                        // current activity with request code 0.
                        SplashActivity.isChangeAd=true;
                        Intent intent=new Intent();
                        intent.setClass(activity,SplashActivity.class);
                        activity.startActivityForResult(intent,0);

                    }else if(Publicdata.isShowMyAd){
                        long time = System.currentTimeMillis();
                        // Publicdata.time is the constant -1, so this comparison passes for any
                        // current clock value.
                        if(time>Publicdata.time){
                            Intent intent=new Intent();
                            intent.setClass(activity,MySplashActivity.class);
                            activity.startActivityForResult(intent,0);
                        }
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
    private String getActivityName(Activity context) {
        // getLocalClassName is relative to the package, and only the part after the last dot is
        // kept: "guanggao.SplashActivity" gives "SplashActivity". A name with no dot gives index 0
        // and stays whole.
        String contextString = context.getLocalClassName();
        return contextString.substring(contextString.lastIndexOf(".")+1);
    }
    public App() {}

    @Override
    public Context getAppContext() {
        return this;
    }

    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        // A new engine instance is created on each call.
        return new PictureSelectorEngineImp();
    }

    @NonNull
    @Override
    public CameraXConfig getCameraXConfig() {
        // Supplied through CameraXConfig.Provider so CameraX uses the default Camera2 backend.
        return Camera2Config.defaultConfig();
    }
    private String getProcessName(Context cxt) {
        if(cxt==null){
            return null;
        }
        // Matches the current pid against the running processes; returns null for a null context
        // or when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
}
