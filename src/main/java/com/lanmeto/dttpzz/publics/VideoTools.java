/*
 * Pulls frames from a video file at a fixed step between two times, then scales each frame to a
 * width from Publicdata and rotates it by the stream's "rotate" metadata. The frames are returned
 * in time order. Progress text goes to the caller's Handler as what=2, and a failure sends an
 * empty what=1 and returns null. The start time stamp is a static field that each call resets and
 * that logCostTime reads.
 */
package com.lanmeto.dttpzz.publics;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanmeto.dttpzz.Publicdata;

import java.util.ArrayList;
import java.util.Locale;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoTools {
    private static long mStartWorkTimeStamp;
    /**
     * Times are in milliseconds and the end is exclusive: start 0, end 3000 and period 1000 give
     * frames at 0, 1000 and 2000 ms.
     */
    public static ArrayList<Bitmap> getBitmapsFromVideo(Handler handler, String videoPath, long startMillSeconds, long endMillSeconds,long periodMillSeconds) {
        mStartWorkTimeStamp = System.currentTimeMillis();
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        // Validation runs after setDataSource, and the retriever is released here by hand because
        // the try/finally has not begun yet.
        if(startMillSeconds<0 || endMillSeconds<=0 || periodMillSeconds<=0 ||  endMillSeconds<=startMillSeconds){
            retriever.release();
            throw new IllegalArgumentException("startMillSecodes may < 0 or endMillSeconds or periodMillSeconds may <= 0, or endMillSeconds <= startMillSeconds");
        }
        try {
            ArrayList<Bitmap> list = new ArrayList<>();
            String time = retriever.extractMetadata("duration");
            String degree = retriever.extractMetadata("rotate");
            // A video with no "rotate" value is not rotated.
            int degreeInt = degree == null ? 0 : Integer.parseInt(degree);
            long length = Long.parseLong(time);
            // Clamps the end to the duration; for a 2500 ms video with end 3000, the last frame
            // taken is at 2000 ms.
            endMillSeconds = Math.min(length,endMillSeconds);
            for (long i = startMillSeconds; i < endMillSeconds; i += periodMillSeconds) {
                // getFrameAtTime takes microseconds, hence i * 1000; a null frame stays null
                // through resetScaleRotation and is still added to the list.
                Bitmap bitmap = retriever.getFrameAtTime(i * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                bitmap = resetScaleRotation(bitmap,degreeInt);
                list.add(bitmap);
                Message message = handler.obtainMessage();
                message.what = 2;
                message.obj = "进度" + i + "/" + endMillSeconds;
                handler.sendMessage(message);
                logCostTime(i + "/" + endMillSeconds);
            }
            logCostTime(null);
            return list;
        }
        catch (OutOfMemoryError e){
            handler.sendEmptyMessage(1);
            return null;
        }
        catch (Exception e){
            e.printStackTrace();
            handler.sendEmptyMessage(1);
            return null;
        }
        finally {
            retriever.release();
        }
    }
    private static void logCostTime(String process){
        long costTime = System.currentTimeMillis() - mStartWorkTimeStamp;
        // Formats elapsed milliseconds as seconds with three decimals, for example 1234 ms as
        // "1.234 s".
        String costTimeString = String.format(Locale.CHINA,"%d.%03d s", costTime/1000,  costTime%1000);
        Log.i("VideoTools: ",(process==null?"获取完成":("获取完成进度为"+process +"的视频bitmap"))+",耗时:"+costTimeString);
    }
    /**
     * Scales first, then rotates, so the target width applies to the unrotated frame; zero-sized
     * or null input gives null.
     */
    private static Bitmap resetScaleRotation(Bitmap bitmap,int degree) {
        if(bitmap==null){
            return null;
        }
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        if ((originalWidth > 0) && (originalHeight > 0)) {
            float baseWidth = originalWidth;
            int newWidth = Publicdata.getPictrueWidthOfVideo((float) originalHeight / (float) originalWidth);

            Matrix matrix = new Matrix();
            // For example, a 1920-pixel-wide frame with a new width of 480 gets a scale of 0.25 on
            // both axes, which keeps the aspect ratio.
            float scale = (float)newWidth/ baseWidth;
            matrix.postScale(scale,scale);

            matrix.postRotate(degree);
            Bitmap rotateImgBitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);

            // createBitmap can hand back the source itself, so the source is recycled only when a
            // new bitmap was made.
            if (bitmap != null && !bitmap.equals(rotateImgBitmap)) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            return rotateImgBitmap;
        }
        return null;
    }
}
