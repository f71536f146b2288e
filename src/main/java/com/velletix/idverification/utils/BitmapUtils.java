/*
 * Converts camera and screen images between Bitmap, JPEG bytes, files and Base64 strings, and
 * crops, rotates and shrinks them. Both Base64 encoders strip all whitespace. Several string
 * producers share one size rule through CompareUtils.isPhotoWhthinLimits: when a first encoding
 * fails that check, the bytes are decoded and passed to bitmapToStr64, which lowers JPEG quality
 * in steps of 5 until the check passes or quality 0 is reached. The shrinking helpers use a fixed
 * 380 by 240 rule to choose a sample factor, and byte thresholds of about 30 or 100 KB.
 * bitmapToStr64 and getOriginalBitmap recycle the bitmap they are given, and rotateBitmapByDegree
 * may, so callers must not use that bitmap afterwards.
 */
package com.velletix.idverification.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;


/**
 * Holds no state; every method but stringToBitmap is static, so that one needs an instance.
 */
public class BitmapUtils {

    /**
     * bitmap转字节数组
     * @param bitmap
     * @return
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap){
        // A null bitmap, or an IOException, returns null.
        byte[] bytes = null;
        // Encodes the bitmap as JPEG bytes and shrinks toward about 100 KB by quality alone; the
        // pixel size never changes and the bitmap is not recycled.
        try {
            if (bitmap != null) {
                int options = 100;
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                // The integer division makes the limit coarse. The loop keeps going while the
                // output is at least 101*1024 = 103424 bytes, and the first pass repeats quality
                // 100. It stops after quality 0, the lowest that compress takes.
                while (os.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
                    os.reset(); // 重置baos即清空baos
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);// 这里压缩options%，把压缩后的数据存放到baos中
                    options -= 5;// 每次都减少5
                }
                // These are the bytes of the last pass, so an image still over the limit at
                // quality 0 is returned at that size.
                bytes = os.toByteArray();
                os.flush();
                os.close();
            }
        }catch (IOException e){

        }
        return bytes;
    }

    /**
     * 以质量40调用bitmap转bas64方法
     *
     * @param bitmap
     * @return base64字符格式
     */
    public static String bitmapShotToBase64(Bitmap bitmap) {
        // Starts at quality 40; if the result fails the size check, bitmapToBase64 falls back to
        // the stepwise shrink in bitmapToStr64.
        return bitmapToBase64(bitmap,40);
    }

    /**
     * 调用bitmap转bas64方法
     *
     * @param bitmap
     * @return base64字符格式
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Starts at quality 100, so for large images the stepwise fallback in bitmapToBase64 is
        // what sets the final size.
        return bitmapToBase64(bitmap,100);
    }
    /**
     * 调用bitmap转bas64方法
     *
     * @param bitmap
     * @return base64字符格式
     */
    public static String bitmapToBase64(Bitmap bitmap,int size) {

        // A null bitmap or any exception yields null. The caller's bitmap is not recycled here:
        // the fallback decodes a fresh copy from the bytes, and bitmapToStr64 recycles only that
        // copy.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                byte[] bytes = null;
                baos = new ByteArrayOutputStream();
                // size is a JPEG quality from 0 to 100, not a byte count.
                bitmap.compress(Bitmap.CompressFormat.JPEG, size, baos);
                bytes = baos.toByteArray();
                result = BitmapUtils.coverByteToBase64DefaultStr(bytes);
                baos.flush();
                baos.close();
                // An oversized result is re-encoded from a decode of these bytes, so it gets a
                // second lossy pass that starts again at quality 100 of the already compressed
                // image.
                if (!CompareUtils.isPhotoWhthinLimits(result)) {
                    Bitmap decodeByteArray = BitmapUtils.getBitmapByByte(bytes);
                    result = BitmapUtils.bitmapToStr64(decodeByteArray);
                }
            }

        } catch (Exception e) {
            Loggers.e(e);
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                Loggers.e(e);
            }
        }
        return result;
    }

    /**
     * bitmap转base64字符，超出限制则循环压缩
     *
     * @param bitmap
     * @return base64格式
     */
    public static String bitmapToStr(Bitmap bitmap) {
        // Unlike bitmapToStr64, leaves the bitmap usable; a null bitmap or an IOException returns
        // null.
        String result = null;
        ByteArrayOutputStream os = null;
        try {

            if (bitmap != null) {
                int options = 100;
                os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                byte[] bytes = os.toByteArray();

                String str64 = BitmapUtils.coverByteToBase64DefaultStr(bytes);
                // The first pass re-encodes at quality 100 again, and each later pass drops
                // quality by 5, down to quality 0.
                while (!CompareUtils.isPhotoWhthinLimits(str64) && options >= 0) { // 循环判断压缩后图片是否在限制之内,超出继续压缩
                    os.reset(); // 重置baos即清空baos
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);// 这里压缩options%，把压缩后的数据存放到baos中
                    options -= 5;// 每次都减少5
                    bytes = os.toByteArray();
                    str64 = BitmapUtils.coverByteToBase64DefaultStr(bytes);
                }

                // Re-encodes the final buffer, which gives the same string as str64 from the last
                // check; if the loop ran out at quality 0, the result may still fail that check.
                result = BitmapUtils.coverByteToBase64DefaultStr(os.toByteArray());
                os.flush();
                os.close();
            }

        } catch (IOException e) {
            Loggers.e(e);
        } finally {
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
            } catch (IOException e) {
                Loggers.e(e);
            }
        }
        return result;

    }

    /**
     * 字节数组转base64字符，超出限制则压缩
     *
     * @param bytes
     * @return base64格式
     */
    public static String bitmapToStr(byte[] bytes) {
        // Returns an empty string, not null, for null bytes or an exception; the fallback on bytes
        // that don't decode returns null, because bitmapToStr64 then gets a null bitmap.
        String result = "";

        try {

            if (bytes != null) {

                // The raw bytes are encoded as they are, so input already within the limit keeps
                // its original format and quality.
                result = BitmapUtils.coverByteToBase64CrlfStr(bytes);
                if (!CompareUtils.isPhotoWhthinLimits(result)) {
                    Bitmap decodeByteArray = BitmapUtils.getBitmapByByte(bytes);
                    result = BitmapUtils.bitmapToStr64(decodeByteArray);
                }
            }

        } catch (Exception e) {
            Loggers.e(e);
        }

        return result;

    }


    /**
     * bitmap转base64字符，超出限制则循环压缩，完成后回收bitmap
     *
     * @param bitmap
     * @return base64格式
     */
    public static String bitmapToStr64(Bitmap bitmap) {
        // Recycles the given bitmap in finally, even after an IOException, so callers should pass
        // a bitmap they no longer need.
        String result = null;
        ByteArrayOutputStream os = null;
        try {

            if (bitmap != null) {
                int options = 100;
                os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                byte[] bytes = os.toByteArray();

                String str64 = BitmapUtils.coverByteToBase64DefaultStr(bytes);
                // Trace: if the first check fails, passes run at quality 100, 95, 90 and so on
                // down to 0; after the pass at 0, options becomes -5 and the loop ends whether or
                // not the check passed.
                while (!CompareUtils.isPhotoWhthinLimits(str64) && options >= 0) { // 循环判断压缩后图片是否在限制之内,超出继续压缩
                    os.reset(); // 重置baos即清空baos
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);// 这里压缩options%，把压缩后的数据存放到baos中
                    options -= 5;// 每次都减少5
                    bytes = os.toByteArray();
                    str64 = BitmapUtils.coverByteToBase64DefaultStr(bytes);
                }

                // Encodes the same bytes as the last checked string; once whitespace is stripped,
                // the CRLF flag gives the same text as DEFAULT.
                result = BitmapUtils.coverByteToBase64CrlfStr(os.toByteArray());
                os.flush();
                os.close();

            }

        } catch (IOException e) {
            Loggers.e(e);
        } finally {
            try {
                if (os != null) {

                    os.flush();
                    os.close();
                }
                if (bitmap != null) {

                    bitmap.recycle();
                }
            } catch (IOException e) {
                Loggers.e(e);
            }
        }
        return result;

    }

    /**
     * base64字符转成bitmap输出
     *
     * @param string
     * @return
     */
    public Bitmap stringToBitmap(String string) {
        // Any exception, such as one from a null or malformed Base64 string, is logged and yields
        // null; bytes that are not an image also give null from BitmapFactory.
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapUtils.getBitmapByByte(bitmapArray);
        } catch (Exception e) {
            Loggers.e(e);
        }
        return bitmap;
    }

    /**
     * 把字节数组的图片转成base64字符（换行符）
     *
     * @param bytes
     * @return
     */
    public static String coverByteToBase64CrlfStr(byte[] bytes) {
        // Strips every whitespace character (the class also lists '*', which Base64 output never
        // contains), so the line breaks that CRLF or DEFAULT insert are removed and both encoders
        // give the same single-line string.
        String base64Str = Base64.encodeToString(bytes, Base64.CRLF);

        base64Str = base64Str.replaceAll("[\\s*\t\n\r]", "");
        return base64Str;
    }

    public static String coverByteToBase64DefaultStr(byte[] bytes) {
        String base64Str = Base64.encodeToString(bytes, Base64.DEFAULT);
        base64Str = base64Str.replaceAll("[\\s*\t\n\r]", "");
        return base64Str;
    }

    /**
     * 从imageview拿到bitmap图片
     *
     * @param imageView
     * @return
     */
    public static Bitmap getBitmap(ImageView imageView) {
        // Returns null for a null view, no drawable, or a drawable that is not a BitmapDrawable;
        // otherwise it returns the drawable's own bitmap, not a copy.
        Bitmap bitmap = null;
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();

            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                bitmap = bitmapDrawable.getBitmap();
            }
        }

        return bitmap;
    }

    /**
     * 字节数组转bitmap图片
     *
     * @param dataByte
     * @return
     */
    public static Bitmap getBitmapByByte(byte[] dataByte) {
        Bitmap bitmap = null;
        if (dataByte != null) {
            // BitmapFactory returns null when the bytes are not a decodable image, so callers that
            // decode must handle null.
            bitmap = BitmapFactory.decodeByteArray(dataByte, 0, dataByte.length);
        }
        return bitmap;
    }

    /**
     * 读取本地路径下图片，按尺寸采样后压缩
     *
     * @param url
     * @return
     */
    public static Bitmap getBitmapFormUri(String url) {
        // Reads the file twice: the first pass reads only the dimensions, the second decodes with
        // a sample factor, and compressImage then lowers the quality.
        Bitmap bitmap = null;
        try {
            File tempFile = new File(url);
            if (!tempFile.exists()) {
                return null;
            }

            // Light Checking File
            FileInputStream fs = new FileInputStream(tempFile);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight
            // are filled in.
            opts.inJustDecodeBounds = true;
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeStream(fs, null, opts);
            fs.close();
            int inSimpleSize = 1;
            int outHeight = opts.outHeight;
            int outWidth = opts.outWidth;
            // A dimension of -1 means BitmapFactory could not read the file as an image.
            if (outWidth == -1 || outHeight == -1) {
                return null;
            }
            int width = 380;
            int height = 240;
            // Example: a 4000 by 3000 landscape gives 4000/380 = 10.5, truncated to 10; a 3000 by
            // 4000 portrait gives 4000/240 = 16.6, truncated to 16. Square images match neither
            // branch and keep 1.
            if (outWidth > outHeight && outWidth > width) {
                inSimpleSize = (int) (outWidth / (float) width);
            } else if (outWidth < outHeight && outHeight > height) {
                inSimpleSize = (int) (outHeight / (float) height);
            }
            // An image smaller than the target gives a quotient of 0, which is raised to 1.
            if (inSimpleSize <= 0) {
                inSimpleSize = 1;
            }
            // A fresh Options object clears inJustDecodeBounds, so the second decode returns
            // pixels.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = inSimpleSize;
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            fs = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fs, null, opts);
            fs.close();

        } catch (IOException e) {
            Loggers.e(e);
        }
        // A failed decode leaves bitmap null, and compressImage then returns null.
        return compressImage(bitmap);
    }

    /**
     * 质量压缩图片直到不大于30kb
     *
     * @param bitmap
     * @return
     */
    public static Bitmap compressImage(Bitmap bitmap) {
        // A null bitmap throws inside the try and yields null, as does any other exception.
        Bitmap resetBitmap = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            int options = 100;
            // The loop keeps going while the output is at least 31*1024 = 31744 bytes, with
            // quality falling by 10 per pass down to 0.
            while (os.toByteArray().length / 1024 > 30 && options >= 0) { // 循环判断如果压缩后图片是否大于30kb,大于继续压缩
                os.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);
                options -= 10;// 每次都减少10
            }
            // The JPEG bytes are decoded back, so the returned bitmap keeps the input's width and
            // height; only its pixels carry the quality loss.
            ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
            resetBitmap = BitmapFactory.decodeStream(is, null, null);
            is.close();
            os.close();
        } catch (Exception e) {
            resetBitmap = null;
        }

        return resetBitmap;
    }

    /**
     * 获取bitmap占用内存大小
     *
     * @param bitmap
     * @return
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // API 19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Can exceed getByteCount when the bitmap reuses memory first allocated for a larger
            // image.
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // Fallback for the oldest versions: bytes per row times the number of rows.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public static int getBitmapDegree(String path) {
        // Returns 0 when the file can't be read, has no orientation tag, or uses a mirrored
        // orientation, because only the three plain rotations are mapped.
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;

                default:
                    break;
            }
        } catch (IOException e) {
            Loggers.e(e);
        }
        return degree;
    }

    /**
     * 旋转图片
     *
     * @param path   图片路径
     * @param degree 图片旋转的角度
     * @return
     */
    public static Bitmap rotateBitmapByDegree(String path, int degree) {
        // decodeFile returns null for a missing or unreadable file, and the overload then returns
        // null.
        Bitmap returnBitmap = BitmapFactory.decodeFile(path);
        return rotateBitmapByDegree(returnBitmap, degree);
    }

    /**
     * 旋转图片
     *
     * @param bitmap 图片的bitmap对象
     * @param degree 图片旋转的角度
     * @return
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        if (bitmap == null) {
            return null;
        }
        // 根据旋转角度,生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // 将原始图片按照旋转矩阵进行旋转,并得到新的图片
        Bitmap returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the input itself when nothing changes, as with degree 0. The
        // input is recycled only when a new bitmap was made, so callers must drop their reference
        // to it.
        if (bitmap != returnBm && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return returnBm;
    }


    @TargetApi(Build.VERSION_CODES.DONUT)
    public static Bitmap getScreenShotBitmap(View screenView) {
        // The copy must be made while the cache is enabled, because disabling it releases the
        // cache bitmap.
        screenView.setDrawingCacheEnabled(true);
        screenView.buildDrawingCache(true);

        Bitmap screenBitmap = Bitmap.createBitmap(screenView.getDrawingCache());
        screenView.setDrawingCacheEnabled(false);
        return screenBitmap;
    }


    public static Bitmap getCropScreenShotBitmap(Bitmap screenBitmap, int x, int y, int width, int height) {
        // The rectangle must lie inside screenBitmap, or createBitmap throws
        // IllegalArgumentException.
        Bitmap screenBitmapCro = Bitmap.createBitmap(screenBitmap,
                x, y, width, height);
        return screenBitmapCro;
    }

    /**
     * 截屏使用
     *
     * @param content topView
     * @param y       开始位置
     * @param height  截取的高度
     * @return
     */

    public static Bitmap getCropScreenShotBitmap(View content, int y, int height) {

        // Cuts a band across the full width of the capture, from row y and height pixels tall.
        Bitmap screenBitmap = getScreenShotBitmap(content);

        Bitmap screenBitmapCro = null;
        if (screenBitmap != null) {
            screenBitmapCro = getCropScreenShotBitmap(screenBitmap,
                    0, y, screenBitmap.getWidth(), height);
        }
        return screenBitmapCro;
    }


    /**
     * 截取指定位置的图片
     *
     * @param srcBitmap  源参图.
     * @param beginPoint 起始点.
     * @param width      宽.
     * @param height     高.
     * @return Bitmap
     */
    public static Bitmap getCutBitmap(Bitmap srcBitmap, int beginPoint, int marginTop, int width, int height) {
        Bitmap dstBmp = null;
        // A null source gives null; beginPoint is the x offset of the cut and marginTop the y
        // offset.
        if (srcBitmap == null) {
            return dstBmp;
        } else {
            return Bitmap.createBitmap(srcBitmap, beginPoint, marginTop, width, height);
        }
    }

    /**
     * 根据头像框截取指定位置的bitmap
     *
     * @param srcBitmap
     * @param rect
     * @return
     */
    public static Bitmap getHeadBitmap(Bitmap srcBitmap, Rect rect) {
        Bitmap headBitmap = null;
        // Turns the rectangle's edges into a size: for example, left 10, top 20, right 110, bottom
        // 70 cuts a 100 by 50 pixel area at (10, 20).
        if (srcBitmap == null || rect == null) {
            return headBitmap;
        } else {
            return getCutBitmap(srcBitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
        }
    }


    /**
     * 根据路径读取本地图片转成base6码
     *
     * @param path
     * @return
     */
    public static String getImageStr(String path) {
        // Returns an empty string on any exception, and null when the file is too large and its
        // bytes don't decode as an image.
        String base64Str = "";
        ByteArrayOutputStream outSteam = null;
        FileInputStream inputStream = null;
        try {
            File file = new File(path);
            outSteam = new ByteArrayOutputStream();
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;

            // Reads the whole file into memory in 1 KB chunks before encoding.
            while ((len = inputStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            inputStream.close();
            outSteam.close();

            byte[] data = outSteam.toByteArray();
            // 对字节数组Base64编码
            base64Str = BitmapUtils.coverByteToBase64CrlfStr(data);
            // Oversized files are decoded and re-encoded as stepped JPEG by bitmapToStr64, which
            // recycles that decoded copy.
            if (!CompareUtils.isPhotoWhthinLimits(base64Str)) {
                Bitmap bitmap = BitmapUtils.getBitmapByByte(data);

                base64Str = BitmapUtils.bitmapToStr64(bitmap);

            }

        } catch (Exception e) {
            Loggers.e(e);
        } finally {
            try {
                if (outSteam != null) {
                    outSteam.flush();
                    outSteam.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (IOException e) {
                Loggers.e(e);
            }

        }

        return base64Str;
    }

    /**
     * 根据照片路径设置旋转的角度
     *
     * @param activity
     * @param fileName 照片路径
     * @return uri
     */
    public static Uri getRotatedUri(Activity activity, String fileName) {
        // Only files with an EXIF rotation are rewritten; any other file is returned as a file URI
        // for its original path.
        int degree = BitmapUtils.getBitmapDegree(fileName);
        Uri uri;
        if (degree != 0) {
            Bitmap bitmap = rotateBitmapByDegree(BitmapFactory.decodeFile(fileName), degree);
            // The rotated image is saved as a new MediaStore entry, so the URI points to that
            // entry, not to the original file.
            String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
            // insertImage gives null when the image cannot be stored; then so does this.
            uri = url == null ? null : Uri.parse(url);
        } else {
            uri = Uri.fromFile(new File(fileName));
        }
        return uri;

    }

    /**
     * 按尺寸采样并质量压缩图片
     *
     * @param bitmap 位图
     * @return 调节之后的位图
     */
    public static Bitmap compressBitmapSize(Bitmap bitmap) {
        // Lowers quality to about 100 KB, then decodes with a sample factor from the same 380 by
        // 240 rule as getBitmapFormUri, so the result is both lower in quality and smaller in
        // pixels.
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream is = null;
        Bitmap compressed = null;
        try {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();

            float widthDp = 380;
            float heightDp = 240;
            int itemWidth = 1;
            boolean longerThanWidth = (width > height) && (width > widthDp);
            boolean shorterThanHeight = (width < height) && (height > heightDp);

            if (longerThanWidth) {
                // Example: 1920 by 1080 gives 1920/380 = 5.05, truncated to 5.
                itemWidth = (int) (width / widthDp);
            } else if (shorterThanHeight) {
                itemWidth = (int) (height / heightDp);
            }
            int inSampleSize = itemWidth > 0 ? itemWidth : 1;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = inSampleSize;
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
             baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法这里100表示不压缩，把压缩后的数据存放到baos中
            int options = 100;
            while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
                baos.reset(); // 重置baos即清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;// 每次都减少10
                // Trace: passes run at quality 100, 90 and so on; after the pass at 20, options
                // drops to 10 and the loop breaks, so 20 is the lowest quality used.
                if (options <= 10) {
                    break;
                }

            }
              is = new ByteArrayInputStream(baos.toByteArray());
            compressed = BitmapFactory.decodeStream(is, null, opts);

        } catch (Exception e) {
            // Any failure, including a null bitmap, returns the input unchanged.
            return bitmap;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {

            }
        }

        return compressed;
    }

    /**
     * Crops a screen-sized capture to the area of topView. The left and right edges are inset by
     * the view's screen X, the top comes from the view's screen Y scaled to the bitmap, and the
     * height comes from the view's measured height less 70dp. topView must already be laid out.
     */
    public static Bitmap getOriginalBitmap(final Context context, View topView, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int[] location = new int[2];
        topView.getLocationOnScreen(location);
        int oldX = location[0];
        int oldY = location[1];

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Insets both sides by the same amount: with oldX 40 and width 1080, newWidth is 1000.
        int newWidth = width - oldX * 2;
        int newY = 0;
        int litterHeight = 0;

        int screenHeight = (int) ScreenUtil.getScreenHeight(context);

        if (height < screenHeight) {
            // The crop's top edge is the view's screen Y scaled by bitmap height over screen
            // height, with the ratio rounded to two decimals. For example, oldY 400 on a 2000px
            // screen gives 0.20, and a 1600px-high bitmap gives 320, less 10dp because this bitmap
            // is shorter than the screen, but not above the bitmap's top.
            newY = (int) Math.max(0, (height * (new BigDecimal(Double.toString(oldY)).divide(new BigDecimal(Double.toString(screenHeight)), 2, BigDecimal.ROUND_HALF_UP)).doubleValue()) - ScreenUtil.dpToPx(context, 10));
        } else {
            newY = (int) ((height * (new BigDecimal(Double.toString(oldY)).divide(new BigDecimal(Double.toString(screenHeight)), 2, BigDecimal.ROUND_HALF_UP)).doubleValue()));
            // If scaling did not move the top edge above the view's own screen Y, it falls back to
            // that Y less 15dp, but not above the bitmap's top.
            if (oldY <= newY) {
                newY = (int) Math.max(0, oldY - ScreenUtil.dpToPx(context, 15));
            }

        }
        // Example: a measured height of 1070, with 70dp at 3 pixels per dp, gives 860; on a 2000px
        // screen, 860/2000 = 0.43. A 1600px bitmap then gives litterHeight 688, so newHeight stays
        // 860; a 2400px bitmap gives 1032, so newHeight becomes 1032 plus 5dp.
        int newHeight = (int) (topView.getMeasuredHeight() - ScreenUtil.dpToPx(context, 70));
        litterHeight = (int) ((new BigDecimal(Double.toString(newHeight)).divide(new BigDecimal(Double.toString(screenHeight)), 2, BigDecimal.ROUND_HALF_UP)).doubleValue() * height);

        if (newHeight < litterHeight) {
            newHeight = (int) (litterHeight + ScreenUtil.dpToPx(context, 5));
        }
        Bitmap cropped;

        // The second test is true only for a negative oldX, since oldX + newWidth equals width -
        // oldX. When the crop would run past the bitmap, the height falls back to litterHeight,
        // the view height scaled to the bitmap.
        if (newY + newHeight > height || oldX + newWidth > width) {
            cropped = Bitmap.createBitmap(bitmap, oldX, newY, newWidth, litterHeight, null, true);

        } else {
            Loggers.d("crop bitmap sucess");
            cropped = Bitmap.createBitmap(bitmap, oldX, newY, newWidth, newHeight, null, true);

        }
        // The input is recycled after cropping, so callers must not use it again.
        bitmap.recycle();
        return cropped;
    }
}
