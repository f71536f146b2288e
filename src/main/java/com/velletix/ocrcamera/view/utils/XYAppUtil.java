/*
 * Static helpers that read the running app's environment through Android's Context, Activity and
 * PackageManager APIs: resources, device identifiers, manifest meta-data, running services,
 * version info and window flags. Each method is independent and shares no state. Most lookups
 * catch failures and return a fallback value ("", 0, -1 or 1) rather than throwing, so callers
 * need to check for these values instead of catching exceptions.
 */
package com.velletix.ocrcamera.view.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 获取工程环境工具类
 */
public class XYAppUtil {

    /**
     * The constructor is private and throws, so the class cannot be instantiated, even through
     * reflection.
     */
    private XYAppUtil() throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    /**
     *  聪明的IDE会建议用 {@link android.support.v4.content.ContextCompat#getColor(Context, int)}
     * */
    public static int getColorById(Application application, int resId) {
        return ContextCompat.getColor(application, resId);
    }

    /**
     *  聪明的IDE会建议用 {@link android.support.v4.content.ContextCompat#getDrawable(Context, int)}
     * */
    public static Drawable getDrawableById(Application application, int resId) {
        return ContextCompat.getDrawable(application, resId);
    }

    public static String getStringById(Application application, int resId) {
        return application.getString(resId);
    }

    /**
     * Returns the argument unchanged so the check can be used inline, e.g. in an assignment.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }


    /**
     * 获取指定设备的IMEI码
     *
     * @param context
     * @return IMEI
     */
    public static String getIMEI(Context context) {
        String IMEI;
        // A missing telephony service, a null device id or any exception all collapse to "", so
        // callers cannot tell "no IMEI" from "lookup failed".
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = telephonyManager.getDeviceId();
            if (IMEI == null) {
                IMEI = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            IMEI = "";
        }
        return IMEI;
    }


    /**
     * 获取 AndroidMainfest 中数据
     *
     * @param context
     * @param key
     * @return
     */
    public static String getAppMetaDataByKey(Context context, String key) {
        String value = "";
        // A null context and a missing key both give "", the same result as a failed lookup.
        if (context == null) return value;
        String packageName = context.getPackageName();
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                return value;
            } else {
                Object objValue = metaData.get(key);
                // Non-string meta-data values are turned into text, e.g. an integer entry 5
                // becomes "5".
                return objValue != null ? String.valueOf(objValue) : value;
            }
        } catch (Exception e) {
            e.printStackTrace();
            XYAWLogger.e("Exception:"+ e.getMessage());
        }


        return value;
    }

    /**
     * 判断service是否运行
     *
     * @param serviceClassName 要检测的service类的名称（正确的类名，即com.example.XXXXServer）
     * @return 该服务是否已经运行
     */
    public static boolean isServiceRunning(Context context,String serviceClassName){
        // The "".equals check is safe to run first because it returns false for null rather than
        // throwing.
        if ("".equals(serviceClassName) || serviceClassName == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services reported by the system are searched, so a match
        // beyond them returns false.
        ArrayList<ActivityManager.RunningServiceInfo> infos = (ArrayList<ActivityManager.RunningServiceInfo>)manager.getRunningServices(30);
        for (int i = 0; i < infos.size(); i++) {
            String runningServiceName = infos.get(i).service.getClassName();
            // The match is on the exact fully qualified class name, so a simple class name never
            // matches.
            if(runningServiceName.equals(serviceClassName)){
                return true;
            }
        }
        return false;
    }

    /**
     * The return value tells the cases apart: -1 means there was no context, 1 means the lookup
     * threw, and any other value is the package's versionCode.
     */
    public static int getVersionCode(Context context) {
        int versioncode = 0;

        XYAWLogger.d(" getVersionNO() ");
        if (context == null) {
            return -1;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versioncode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versioncode = 1;
            XYAWLogger.d(" Exception:"+  e.getMessage());
        }
        return versioncode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        XYAWLogger.d(" getVersionName() ");
        try {
            // A null context and a failed lookup both return "".
            if (context == null) {
                return "";
            }
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            XYAWLogger.d(" Exception:"+ e.getMessage());
        }
        return versionName;
    }
    /**
     * 检验当前app是否拥有全屏
     */
    public static boolean isFullScreen(Activity activity){
        // FLAG_FULLSCREEN is masked out of the window flags, so other flags set alongside it do
        // not affect the result.
        if((activity.getWindow().getAttributes().flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)==
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
            return true;
        else
            return false;
    }

    public static String getMachineId() {
        // Produces "BRAND-MODEL_RELEASE_2" with a literal trailing 2; for example, brand B, model
        // M and release 10 give "B-M_10_2".
        return String.format(Locale.getDefault(), "%s-%s_%s_%s", Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, 2);
    }

}
