/*
 * Joins the manufacturer and the model into one label, separated by a space.
 */
package com.lanmeto.camera.util;

import android.os.Build;

public class DeviceUtil {
    //设备厂商和型号
    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
