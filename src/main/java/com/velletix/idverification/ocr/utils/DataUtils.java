/*
 * Static helpers that read the debug flag and callback URL from the XYOCR instance, and format
 * dates with SimpleDateFormat patterns. When XYOCR.getInstents returns null, the readers fall back
 * to false or an empty string. formatDate parses a string with the old pattern and re-formats it
 * with the new one. getDatePointStr builds on it to turn compact yyyyMMdd strings into dotted
 * yyyy.MM.dd form, except when CompareUtils.isSecular returns true, where the input comes back
 * unchanged.
 */
package com.velletix.idverification.ocr.utils;

import android.content.Context;

import com.velletix.idverification.ocr.XYOCR;
import com.velletix.idverification.utils.CompareUtils;
import com.velletix.idverification.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtils {

    private static final String TIME_TORMATE_YYYY_MM_DD="yyyy-MM-dd";
    private static final String TIME_TORMATE_YYYYMMDD="yyyyMMdd";
    private static final String TIME_TORMATE_POINT_YYYY_MM_DD="yyyy.MM.dd";
    private static final String TIME_TORMATE_YYYYMMDD_HHMMSS="yyyyMMddHHmmss";

    public static boolean isDebug(){
        XYOCR xyocr=XYOCR.getInstents();
        return null == xyocr ? false : xyocr.isDebug();
    }


    public static String getCallBackUrl(){
        XYOCR xyocr=XYOCR.getInstents();
        return null == xyocr ? "" : xyocr.getCallBackUrl();
    }


    public static String getDateStr(Date date){
        return getDateStr(date,TIME_TORMATE_YYYY_MM_DD);
    }


    /**
     * Gives a timestamp down to the second with no separators, e.g. yyyyMMddHHmmss, in the default
     * time zone.
     */
    public static String getCurrentDate(){
        return getDateStr(new Date(),TIME_TORMATE_YYYYMMDD_HHMMSS);
    }

    public static String getPackageName(Context context){
        return null == context ? "" : context.getPackageName();
    }


    public static boolean isByteEmpty(byte[] bytes) {
        return (bytes == null || bytes.length == 0);
    }

    /**
     * Returns an empty string for empty input, and also when parsing fails, because the exception
     * is swallowed. A string that does not match oldPattern therefore yields an empty string
     * rather than an error.
     */
    public static String formatDate(String dateStr, String formatePattern,String oldPattern) {
        String strDate = "";
        if (!StringUtils.isContentEmpty(dateStr)) {
            try {
                SimpleDateFormat oldSimpleDateFormat = new SimpleDateFormat(oldPattern);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatePattern);
                strDate = simpleDateFormat.format(oldSimpleDateFormat.parse(dateStr));
            } catch (Exception e) {
            }
        }
        return strDate;
    }

    /**
     * Builds a new formatter on each call using the default locale and time zone, so no formatter
     * state is shared between calls.
     */
    public static String getDateStr(Date date,String partern){
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat(partern);
        return simpleDateFormat.format(date);
    }


    public static String getDatePointStr(String dataStr){
        return CompareUtils.isSecular(dataStr) ? dataStr : formatDate(dataStr,TIME_TORMATE_POINT_YYYY_MM_DD,TIME_TORMATE_YYYYMMDD);
    }
}
