/*
 * Holds app-wide mutable static settings and small helpers shared across screens. The
 * Application's lifecycle callback reads the ad and purchase flags here to decide whether to
 * launch a splash screen. ZhiLiang selects which width table the two sizing methods use: values 1
 * to 3 pick a table, and any other value falls through to one fixed width. The helpers list GIF
 * files in the picture folder, strip a filename extension, delete a content Uri, and map an aspect
 * ratio to an output width.
 */
package com.lanmeto.dttpzz;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class Publicdata {
    /**
     * 是否购买了去广告
     */
    public static  boolean isPayNoadvertisement =false;
    public static boolean isjiagong =false;//图片给修

    /**
     * 视频处理之后保存的路径
     */
    public static String jiagongPath="";
    //广告的种类
    public static String adtype = "csj";
    /**
     * 是否显示开屏广告界面
     */
    public static Boolean isShowAd =false;
    /**
     * Consulted by the Application only when isShowAd is false, to launch its own splash screen
     * instead.
     */
    public static Boolean isShowMyAd =false;
    public static Boolean isOnlyOneAd=false;
    /**
     * Compared with the current time before that own splash is launched; at -1 every current time
     * is later.
     */
    public final static long time =-1;
    //画质选择
    //默认画质 如果报错考虑是画质太高，应重新调低此项
    public static int ZhiLiang=2;
    public static String channel="xiaomi";
    /**
     * 请求CODE
     */
    public final static int PHOTO = 2025;//照片
    public final static int CAMERA = 2026;//相机

    /**
     * 获取外部存储路径
     */
    public final static String PIC_FILE_PATH = "/动态图片制作/图片/";
    /**
     * From Android Q on, the _androidQ names are passed as the type to getExternalFilesDir; below
     * Q the slash paths are appended to the external storage root.
     */
    public final static String PIC_FILE_PATH_androidQ = "mypictures";

    public final static String HUAUN_CUN ="/动态图片制作/huancun/";
    public final static String HUAUN_CUN_androidQ = "huancun";


    public static  ArrayList<File> tupianpath(Context context){


        File file;
        String Path = Environment.getExternalStorageDirectory().getPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = context.getExternalFilesDir(Publicdata.PIC_FILE_PATH_androidQ);
        }else {
            file = new File(Path + Publicdata.PIC_FILE_PATH);
        }
        File[] files;
        // A missing folder is created and an empty list returned at once, since a new folder holds
        // nothing.
        if(!file.exists()){
            file.mkdirs();
            return new ArrayList<>();
        }
        files = file.listFiles();
        ArrayList<File> TupianList = new ArrayList<>();
        // listFiles gives null when the path is not a readable directory, which leaves the list
        // empty.
        if (files != null) {
            for(int i = 0; i< files.length; i++){
                if(files[i] != null) {
                    if(files[i].exists()&&files[i].isFile()) {
                        // Keeps only regular files over 1024 bytes whose extension is exactly
                        // "gif" or "GIF"; a mixed case such as "Gif" is skipped.
                        if (files[i].length() > 1024) {
                            String filename = files[i].getName();
                            // With no dot, lastIndexOf gives -1 and the whole name is treated as
                            // the extension.
                            String houzhui = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
                            boolean isgif = houzhui.equals("gif") || houzhui.equals("GIF");
                            if (isgif) {
                                    TupianList.add(files[i]);
                            }
                        }
                    }
                }
            }
        }
        return TupianList;
    }
    /**
     * 去掉文件名后缀
     */
    public static String getFileNameNoEx(String filename) {
        // Null or empty input is returned as is; otherwise the text before the last dot is kept.
        // For example, "a.b.gif" gives "a.b" and ".gif" gives "", while a name without a dot is
        // returned whole.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
    /**
     * 删除媒体库中的文件 同时删除本体文件
     */

    public static void deleteFile(Context context, Uri file) {
        // Deletes whatever the content provider maps to this Uri, with no selection clause; the
        // returned row count is ignored.
        context.getContentResolver().delete(file,null,null);
    }
    /**
     * 根据宽高比计算输出图像大小
     * return 根据选择的画质 输出图片大小
     */
    public static int getPictrueWidth(float bili){
        // A bili at or above 1 splits at 1.43, and one below 1 splits at 0.7, giving up to four
        // widths per quality. At ZhiLiang 2, bili 1.33 gives 535, 1.78 gives 400, 0.56 gives 710
        // and 0.75 gives 535. Any quality other than 1 to 3 returns 400 whatever the ratio.
        int width =0;
        if (ZhiLiang ==1){
            if(bili>=1){//竖屏
                if(bili<1.43f){  //四舍五入 1.33---4:3  1.77-16：9
                    width = 320;
                }else {
                    width = 240;
                }
            }else {
                if(bili<0.7f){// 超过16/9 认定为 19.5/9 就是三星 s10
                    width = 426;
                }else {
                    width = 320;
                }

            }
        }else if(ZhiLiang ==2){
            if(bili>=1){//竖屏
                if(bili<1.43f){  //四舍五入 1.33---4:3  1.77-16：9
                    width = 535;
                }else {
                    width = 400;
                }
            }else {
                if(bili<0.7f){// 超过16/9 认定为 19.5/9 就是三星 s10
                    width = 710;
                }else {
                    width = 535;
                }

            }
        }else if(ZhiLiang ==3){
            if(bili>=1){//竖屏
                if(bili<1.43f){  //四舍五入 1.33---4:3  1.77-16：9
                    width = 800;
                }else {
                    width = 600;
                }
            }else {
                if(bili<0.7f){// 超过16/9 认定为 19.5/9 就是三星 s10
                    width = 1060;
                }else {
                    width = 800;
                }

            }
        }
        else {
            if(bili>=1){//竖屏
                if(bili<1.43f){  //四舍五入 1.33---4:3  1.77-16：9
                    width = 400;
                }else {
                    width = 400;
                }
            }else {
                if(bili<0.7f){// 超过16/9 认定为 19.5/9 就是三星 s10
                    width = 400;
                }else {
                    width = 400;
                }

            }
        }
        return width;
    }

    public static int getPictrueWidthOfVideo(float bili){
        // Uses the same thresholds as getPictrueWidth but smaller widths. Qualities 2 and 3 reuse
        // that method's tables for qualities 1 and 2, so ZhiLiang 2 with bili 1.33 gives 320.
        // Quality 1 has its own table, and any other quality gives 240.
        int width =0;
        if (ZhiLiang ==1){
            if(bili>=1){//竖屏
                if(bili<1.43f){  //四舍五入 1.33---4:3  1.77-16：9
                    width = 210;
                }else {
                    width = 200;
                }
            }else {
                if(bili<0.7f){// 超过16/9 认定为 19.5/9 就是三星 s10
                    width = 355;
                }else {
                    width = 280;
                }

            }
        }else if(ZhiLiang ==2){
            if(bili>=1){//竖屏
                if(bili<1.43f){  //四舍五入 1.33---4:3  1.77-16：9
                    width = 320;
                }else {
                    width = 240;
                }
            }else {
                if(bili<0.7f){// 超过16/9 认定为 19.5/9 就是三星 s10
                    width = 426;
                }else {
                    width = 320;
                }

            }
        }else if(ZhiLiang ==3){
            if(bili>=1){//竖屏
                if(bili<1.43f){  //四舍五入 1.33---4:3  1.77-16：9
                    width = 535;
                }else {
                    width = 400;
                }
            }else {
                if(bili<0.7f){// 超过16/9 认定为 19.5/9 就是三星 s10
                    width = 710;
                }else {
                    width = 535;
                }

            }
        }
        else {
            if(bili>=1){//竖屏
                if(bili<1.43f){  //四舍五入 1.33---4:3  1.77-16：9
                    width = 240;
                }else {
                    width = 240;
                }
            }else {
                if(bili<0.7f){// 超过16/9 认定为 19.5/9 就是三星 s10
                    width = 240;
                }else {
                    width = 240;
                }

            }
        }
        return width;
    }

}
