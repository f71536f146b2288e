/*
 * Converts Android bitmaps to JPEG bytes and single-line Base64 text, shrinks them by re-encoding
 * at falling JPEG quality until a kilobyte bound or CompareUtils.isPhotoWhthinLimits accepts the
 * result, and loads, crops and rotates images from files, byte arrays and views. Several paths
 * share a fallback: raw data is Base64-encoded first, and only when that text fails the limit
 * check is it decoded to a bitmap and passed to bitmapToStr64. bitmapToStr64, getOriginalBitmap
 * and rotateBitmapByDegree recycle the bitmap they are given, so callers must use only the
 * returned value. No state is kept between calls, and every member is static except
 * stringToBitmap.
 */
package com.velletix.idverification.ocr.utils;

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

import com.velletix.idverification.utils.CompareUtils;
import com.velletix.idverification.utils.Loggers;
import com.velletix.idverification.utils.ScreenUtil;
import com.velletix.idverification.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class BitmapUtils {

    /**
     * Returns the last encoding tried, so when even quality 0 is over the bound the result is
     * still larger than 120 KB.
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        byte[] bytes = null;
        ByteArrayOutputStream baos;
        // On null input null is returned.
        if (null != bm) {
            baos = null;
            int options = 100;
            try {
                baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // The first pass repeats quality 100, then quality steps down by 5 per pass until
                // the JPEG is at most 120 whole KB or quality 0 has been tried. Because of integer
                // division, anything under 121 KB passes.
                while (options >= 0 && (baos.toByteArray().length / 1024) > 120) {
                    baos.reset();
                    bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    options -= 5;
                }
                bytes = baos.toByteArray();
                baos.flush();
                baos.close();
            } catch (IOException e) {
            }
        }
        return bytes;
    }

    /**
     * Encodes once at quality 40 with no size check, giving whitespace-free Base64.
     */
    public static String bitmapShotToBase64(Bitmap bitmap) {
        return bitmapToBase64(bitmap, 40, false);
    }

    /**
     * Encodes once at full quality with no size check.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        return bitmapToBase64(bitmap, 100, false);
    }

    /**
     * Encodes once at the given quality; with outLimit set and the text rejected by the limit
     * check, the same JPEG bytes are decoded and passed to bitmapToStr64, which restarts the
     * quality search at 100, not at the given quality. Returns null for a null bitmap, and after a
     * caught exception returns whatever text was already built.
     */
    public static String bitmapToBase64(Bitmap bitmap, int quality, boolean outLimit) {
        ByteArrayOutputStream baos = null;
        String ret = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                byte[] baosBytes = baos.toByteArray();
                ret = coverByteToBase64DefaultStr(baosBytes);
                baos.flush();
                baos.close();
                if (outLimit) {
                    if (CompareUtils.isPhotoWhthinLimits(ret)) {
                        return ret;
                    } else {
                        // The bitmap decoded here is new, so the recycling inside bitmapToStr64
                        // leaves the caller's bitmap untouched.
                        return bitmapToStr64(getBitmapByByte(baosBytes));
                    }
                } else {
                    return ret;
                }
            }
            return ret;
        } catch (Exception e) {
            Loggers.e(e);
            return ret;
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
    }

    /**
     * Steps quality from 100 down by 5 until the Base64 text passes the limit check or quality 0
     * has been tried, and does not recycle the input; returns null for a null bitmap.
     */
    public static String bitmapToStr(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        String ret = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                int options = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Each pass Base64-encodes the whole current JPEG only to test it against the
                // limit, and the first pass repeats quality 100.
                while (options >= 0 && !CompareUtils.isPhotoWhthinLimits(coverByteToBase64DefaultStr(baos.toByteArray()))) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    options -= 5;
                }
                ret = coverByteToBase64DefaultStr(baos.toByteArray());
                baos.flush();
                baos.close();
            }
        } catch (IOException e) {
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
        return ret;
    }

    /**
     * Returns an empty string, not null, for null input. Bytes that already pass the limit are
     * encoded as they are, with no JPEG re-encoding. Otherwise they must decode as an image; if
     * they do not, bitmapToStr64 receives null and the result is null.
     */
    public static String bitmapToStr(byte[] input) {
        String ret = "";
        if (input != null) {
            try {
                ret = coverByteToBase64CrlfStr(input);
                if (!CompareUtils.isPhotoWhthinLimits(ret)) {
                    ret = bitmapToStr64(getBitmapByByte(input));
                }
            } catch (Exception e) {
                Loggers.e(e);
            }
        }
        return ret;
    }

    /**
     * Uses the same quality search as bitmapToStr(Bitmap); the final text is built in CRLF mode,
     * which after line breaks are stripped matches the default-mode text.
     */
    public static String bitmapToStr64(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        String ret = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                int options = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                while (options >= 0 && !CompareUtils.isPhotoWhthinLimits(coverByteToBase64DefaultStr(baos.toByteArray()))) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    options -= 5;
                }
                ret = coverByteToBase64CrlfStr(baos.toByteArray());
                baos.flush();
                baos.close();
            }
        } catch (IOException e) {
            Loggers.e(e);
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
                // The input is recycled even after a successful encode, so it must be a bitmap the
                // caller no longer needs; every caller here passes one freshly decoded from bytes.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                Loggers.e(e);
            }
        }
        return ret;
    }

    /**
     * Gives how far quality drops next, from the JPEG size in KB just produced: very large files
     * fall fast, and within 1.2 times the target the step shrinks to 5. Example with target 100,
     * so the bound is 120: size 110 at quality 40 skips the first three rules and gets 5; size 150
     * at quality 20 gets 10.
     */
    private static int setSubstractSize(int sizefile, int options, int jpegFileTargetSize) {
        if (sizefile > 1000 && options > 60) {
            return 60;
        }
        if (sizefile > 750 && options > 30) {
            return 30;
        }
        if (sizefile > 200 && options > 20) {
            return 20;
        }
        if (sizefile < jpegFileTargetSize * 2 / 10 + jpegFileTargetSize) {
            return 5;
        }
        return 10;
    }

    /**
     * Works like the setSubstractSize above but without a target. Each large step is taken only
     * when quality exceeds it, so quality stays positive down to 5 and then reaches 0, which ends
     * the calling loop. Example: from 15 the step is 10, giving 5, then the step is 5, giving 0.
     */
    private static int setSubstractSize(int sizeFile, int options) {
        if (sizeFile > 1000 && options > 60) {
            return 60;
        }
        if (sizeFile > 750 && options > 30) {
            return 30;
        }
        if (sizeFile > 200 && options > 20) {
            return 20;
        }
        if (options > 10) {
            return 10;
        }
        return 5;
    }

    /**
     * The bitmap passed in is used only to pick a scale and a sample size; the pixels that are
     * compressed and written are decoded again from filePath, and the JPEG goes to the path given
     * as fileName. Returns true once the file is written, and false for a null bitmap or any
     * exception.
     */
    public static boolean compressBitmapAndSave(Bitmap bmp, String filePath, String fileName, int jpegFileTargetSize) {
        FileOutputStream fileOutputStream = null;
        boolean ret = false;
        int options = 100;
        if (bmp != null) {
            try {
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                int scale = 1;
                // Landscape images wider than 380 px and portrait images taller than 240 px get
                // the whole-number ratio, e.g. a 4000×3000 bitmap gives 4000/380 = 10.5, truncated
                // to 10; square images keep 1.
                if (width > height && width > 380) {
                    scale = (int) (width / 380f);
                } else if (width < height && height > 240) {
                    scale = (int) (height / 240f);
                }
                if (scale <= 0) {
                    scale = 1;
                }
                // The size is that of a full-quality JPEG of the bitmap, not its memory size.
                int bitMapSize = getBitmapByteSizeKb(bmp);
                // The caps run in order and cascade: with scale 12 and 7000 KB the first sets 4,
                // the second is skipped and the third sets 2. So any image over 2048 KB with scale
                // above 2 ends at 2.
                if (scale > 10 && bitMapSize > 6144) {
                    scale = 4;
                }
                if (scale > 6 && bitMapSize > 3072) {
                    scale = 3;
                }
                if (scale > 2 && bitMapSize > 2048) {
                    scale = 2;
                }
                // 大比例缩放时按位图大小确定采样率
                int sampleSize = 2;
                // Once the caps have run, a scale above 2 means the size is at most 2048 KB, so
                // the sample size is 1 below 409.6 KB, the scale only at exactly 2048 KB, and 2
                // otherwise.
                if (scale > 2) {
                    if (bitMapSize < 2048 * 0.2) {
                        sampleSize = 1;
                    } else if (bitMapSize >= 2048) {
                        sampleSize = scale;
                    }
                } else {
                    sampleSize = scale;
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = sampleSize;
                opts.inDither = true;
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap temp = null;
                // decodeFile gives null when the file is missing or cannot be decoded; the
                // following compress call then throws, and the method returns false.
                temp = BitmapFactory.decodeFile(filePath, opts);
                ByteArrayOutputStream baos;
                baos = new ByteArrayOutputStream();
                temp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Quality is checked before each encode, so the encoder never gets 0 or less. The
                // last encoding is kept even if it is still above the target. Example: a 1200 KB
                // first pass at target 100 re-encodes at 100, and the step of 60 leaves 40.
                while ((baos.toByteArray().length / 1024) > jpegFileTargetSize) {
                    if (options <= 0) {
                        break;
                    }
                    baos.reset();
                    temp.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    int sizefile = baos.toByteArray().length / 1024;
                    options -= setSubstractSize(sizefile, options, jpegFileTargetSize);
                }
                // The file is written whether or not the target size was reached.
                fileOutputStream = new FileOutputStream(new File(fileName));
                fileOutputStream.write(baos.toByteArray());
                fileOutputStream.flush();
                fileOutputStream.close();
                baos.close();
                if (temp != null) {
                    temp.recycle();
                }
                ret = true;
            } catch (Exception e) {
                ret = false;
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException ex) {
                    Loggers.e(ex);
                }
            }
        }
        return ret;
    }

    public static String coverByteToBase64DefaultStr(byte[] input) {
        // The character class removes whitespace and asterisks; Base64 output holds no asterisks,
        // so in effect the line breaks are removed and one line of text remains.
        return Base64.encodeToString(input, Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
    }

    public static String coverByteToBase64CrlfStr(byte[] input) {
        // Same as the default variant except that CRLF line endings are removed, so both give
        // identical text.
        return Base64.encodeToString(input, Base64.CRLF).replaceAll("[\\s*\t\n\r]", "");
    }

    /**
     * Reports the size of a quality-100 JPEG of the bitmap as text formatted by FileUtils, or "0"
     * for null.
     */
    public static String getBitmapByteSize(Bitmap bitmap) {
        String ret = "0";
        if (bitmap == null) {
            return ret;
        }
        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            ret = FileUtils.formatFileSize(baos.toByteArray().length);
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Whole kilobytes of a quality-100 JPEG, truncated, e.g. 1500 bytes gives 1; null input gives
     * 0.
     */
    public static int getBitmapByteSizeKb(Bitmap bitmap) {
        int ret = 0;
        if (bitmap != null) {
            ByteArrayOutputStream baos;
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                ret = baos.toByteArray().length / 1024;
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Maps the EXIF orientation to the rotation that uprights the image. Mirrored orientations, a
     * missing tag and a read failure all give 0.
     */
    public static int getBitmapDegree(String fileName) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(fileName);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            Loggers.e(e);
        }
        return degree;
    }

    /**
     * Returns null for an empty name, a missing file or a file that cannot be decoded.
     */
    public static Bitmap getBitmapFormFile(String fileName) {
        Bitmap ret = null;
        try {
            if (!StringUtils.isEmpty(fileName)) {
                File file = new File(fileName);
                if (file.exists()) {
                    ret = BitmapFactory.decodeFile(fileName);
                }
            }
        } catch (Exception e) {
            Loggers.e(e);
        }
        return ret;
    }

    /**
     * Gives the pixel-memory size, not the encoded size; on KitKat and later the allocation count
     * can exceed the byte count when a bitmap reuses a larger buffer. The bitmap must not be null.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Returns null when the view is null or its drawable is not a BitmapDrawable.
     */
    public static Bitmap getBitmap(ImageView imageView) {
        if (imageView == null) {
            return null;
        }
        Drawable drawable = imageView.getDrawable();
        if (null != drawable && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }
        return null;
    }

    /**
     * Returns null for null input, and BitmapFactory also gives null when the bytes are not a
     * decodable image.
     */
    public static Bitmap getBitmapByByte(byte[] photobytes) {
        if (photobytes != null) {
            return BitmapFactory.decodeByteArray(photobytes, 0, photobytes.length);
        } else {
            return null;
        }
    }

    public static Bitmap getCutBitmap(Bitmap bitmap, int clipLeftF, int clipTopF, int clipWidth, int clipHeight) {
        if (bitmap == null)
            return null;
        // The region must lie inside the source bitmap.
        return Bitmap.createBitmap(bitmap, clipLeftF, clipTopF, clipWidth, clipHeight);
    }

    public static Bitmap getCropScreenShotBitmap(View view, int topBarHeight, int cropHeight) {
        // The crop keeps the full snapshot width and takes cropHeight rows starting at
        // topBarHeight, so their sum must not exceed the snapshot height.
        Bitmap bmp = getScreenShotBitmap(view);
        if (bmp != null)
            return getCropScreenShotBitmap(bmp, 0, topBarHeight, bmp.getWidth(), cropHeight);
        else
            return null;
    }

    /**
     * Unlike getCutBitmap, there is no null check here.
     */
    public static Bitmap getCropScreenShotBitmap(Bitmap bitmap, int x, int y, int w, int h) {
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    public static Bitmap getHeadBitmap(Bitmap bitmap, Rect rect) {
        if (bitmap == null) {
            return null;
        }
        if (rect == null) {
            return null;
        }
        // Turns edges into a size, e.g. a Rect of (10, 20, 110, 220) crops 100×200 starting at
        // (10, 20).
        return getCutBitmap(bitmap, rect.left, rect.top, rect.right
                - rect.left, rect.bottom - rect.top);
    }

    /**
     * Reads the whole file in 1 KB chunks and encodes the raw bytes. Only when that text fails the
     * limit check is the file decoded and re-encoded through bitmapToStr64. Returns an empty
     * string when the file cannot be read.
     */
    public static String getImageStr(String imgFile) {
        ByteArrayOutputStream out = null;
        FileInputStream in = null;
        String ret = "";
        try {
            out = new ByteArrayOutputStream();
            File file = new File(imgFile);
            in = new FileInputStream(file);
            byte[] b = new byte[1024];
            while (true) {
                int len = in.read(b);
                if (len == -1) {
                    break;
                }
                out.write(b, 0, len);
            }
            // The streams are closed here and again in the finally block; closing them twice has
            // no effect.
            in.close();
            out.close();
            byte[] data = out.toByteArray();
            ret = coverByteToBase64CrlfStr(data);
            if (!CompareUtils.isPhotoWhthinLimits(ret)) {
                ret = bitmapToStr64(getBitmapByByte(data));
            }
            return ret;
        } catch (Exception e) {
            Loggers.e(e);
            return ret;
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Loggers.e(e);
            }
        }
    }

    /**
     * 按取景区域裁剪原图
     *
     * @param context      Activity
     * @param view         取景区域视图
     * @param originBitmap 原图
     */
    public static Bitmap getOriginalBitmap(Context context, View view, Bitmap originBitmap) {
        if (originBitmap == null) {
            return null;
        }

        int[] viewLocationArray = new int[2];
        view.getLocationOnScreen(viewLocationArray);

        int left = viewLocationArray[0];
        int top = viewLocationArray[1];
        // The width drops the view's left offset from both sides, keeping a band centred
        // horizontally; e.g. a 1080-wide bitmap with the view at x = 40 gives 1000.
        int viewWidth = originBitmap.getWidth() - left * 2;
        int viewHeight = originBitmap.getHeight();
        int windowHeight = (int) ScreenUtil.getScreenHeight(context);
        // 根据手机屏幕高度和截取框上边的位置，计算出图片与屏幕的比例
        double topRatio = new BigDecimal(Double.toString(top)).divide(
                new BigDecimal(Double.toString(windowHeight)), 2,
                BigDecimal.ROUND_HALF_UP).doubleValue();
        // Example with top 300 and window height 2000, so the ratio is 0.15: a 1800-high bitmap
        // gives 270 minus 10 dp. A 4000-high bitmap gives 600, and since 300 is at most 600, 300
        // minus 15 dp is used instead.
        int topTemp = 0;
        if (viewHeight < windowHeight) {
            topTemp = (int) (viewHeight * topRatio - ScreenUtil.dpToPx(context, 10));
        } else {
            topTemp = (int) (viewHeight * topRatio);
            if (top <= topTemp) {
                topTemp =(int)(top - ScreenUtil.dpToPx(context, 15));
            }
        }
        // 计算截取框高度
        int viewHeightTemp = (int)(view.getMeasuredHeight() - ScreenUtil.dpToPx(context, 70));
        // 计算截取框高度相对屏幕高度的比例
        double viewHeightRatio = new BigDecimal(Double.toString(viewHeightTemp)).divide(new BigDecimal(
                Double.toString(windowHeight)), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // Scales the frame's share of the window to bitmap rows, e.g. 690 / 2000 = 0.345 rounds
        // half up to 0.35, and a 4000-row bitmap gives 1400.
        int heightTemp = (int) (viewHeight * viewHeightRatio);
        // After this step viewHeightTemp is never below heightTemp, so the fallback branch below
        // takes the shorter of the two crops; in the example above 1400 exceeds 690, so 1400 plus
        // 5 dp is used.
        if (viewHeightTemp < heightTemp) {
            viewHeightTemp = (int) (heightTemp + ScreenUtil.dpToPx(context, 5));
        }

        Bitmap resizedBitmap = null;
        // 判断截取区域是否越界
        if ((topTemp + viewHeightTemp) <= originBitmap.getHeight() && (left + viewWidth) <= originBitmap.getWidth()) {
            Loggers.d( "crop bitmap sucess");
            resizedBitmap = Bitmap.createBitmap(originBitmap, left, topTemp, viewWidth, viewHeightTemp, null, true);
        } else {
            resizedBitmap = Bitmap.createBitmap(originBitmap, left, topTemp, viewWidth, heightTemp, null, true);
        }
        // The source is recycled, so the caller must keep only the returned crop.
        originBitmap.recycle();

        return resizedBitmap;
    }


    public static Uri getRotatedUri(Activity activity, String picPath) {
        Uri resultUri;
        int degree = BitmapUtils.getBitmapDegree(picPath);
        // A failed EXIF read also gives 0, and the path is then returned as a file Uri without
        // rotation.
        if (degree != 0) {
            /**
             * 把图片旋转为正的方向
             */
            Bitmap bitmap = BitmapUtils.rotateBitmapByDegree(BitmapFactory.decodeFile(picPath), degree);
            /**
             * 保存到Uri
             */
            String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
            // insertImage gives null when the image cannot be stored; then so does this.
            resultUri = url == null ? null : Uri.parse(url);
        } else {
            // An upright image keeps its own file and nothing is written to the media store.
            resultUri = Uri.fromFile(new File(picPath));
        }
        return resultUri;
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    public static Bitmap getScreenShotBitmap(View view) {
        // The cache is built before the copy and disabled only afterward, because disabling it
        // releases the cached bitmap. The view must already be laid out, or there is no cache to
        // copy.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bitmapTemp = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmapTemp;
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix m = new Matrix();
        // Rotation is about the origin; createBitmap then fits the rotated bounds, so 90 or 270
        // degrees swaps width and height.
        m.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);
        // The input is recycled, so callers must use only the rotated result.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateBitmapByDegree(String fileName, int degrees) {
        // A file that cannot be decoded gives null, which the overload passes through.
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        return rotateBitmapByDegree(bitmap, degrees);
    }

    /**
     * Re-encodes at falling quality until the JPEG is at most qlength KB or the quality reaches 0,
     * then decodes that JPEG. The result has the original dimensions and only carries the
     * compression loss. Any exception, such as undecodable input, gives null.
     */
    public static Bitmap compressQuantity(byte[] photobytes, int qlength) {
        ByteArrayOutputStream baos = null;
        Bitmap ret = null;
        int options = 100;
        try {
            baos = new ByteArrayOutputStream();
            Bitmap temp = getBitmapByByte(photobytes);
            temp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            while ((baos.toByteArray().length / 1024) > qlength) {
                if (options <= 0) {
                    break;
                }
                baos.reset();
                temp.compress(Bitmap.CompressFormat.JPEG, options, baos);
                int sizefile = baos.toByteArray().length / 1024;
                // Example at qlength 100 with a 1200 KB image: quality 100 gives a step of 60, so
                // quality 40. If that gives 400 KB, the next step is 20, leaving 20. Then 10 is
                // subtracted, and 5 once the quality is no higher than 10.
                options -= setSubstractSize(sizefile, options);
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ret = BitmapFactory.decodeStream(bais, null, null);
            bais.close();
            baos.close();
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    /**
     * Unlike compressBitmapAndSave, the scale is used directly as the sample size when decoding
     * the compressed JPEG, e.g. 1920×1080 gives 1920/380 = 5.05, so 5. The result is therefore
     * smaller in pixels as well as in quality.
     */
    public static Bitmap compressBitmapSizeOld(Bitmap bitmap) {
        ByteArrayInputStream isBm;
        Bitmap ret;
        ByteArrayOutputStream baos = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int scale = 1;
            if (width > height && width > 380) {
                scale = (int) (width / 380f);
            } else if (width < height && height > 240) {
                scale = (int) (height / 240f);
            }
            if (scale <= 0) {
                scale = 1;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = scale;
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            baos = new ByteArrayOutputStream();
            int options = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // Quality runs 100, 100, 90 and so on down to 10, and then the check on 0 ends the
            // loop, so 10 is the lowest quality used.
            while ((baos.toByteArray().length / 1024) > 120) {
                if (options <= 0) {
                    break;
                }
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }
            isBm = new ByteArrayInputStream(baos.toByteArray());
            ret = BitmapFactory.decodeStream(isBm, null, opts);
        } catch (Exception e) {
            // Any failure, including a null input, returns the input bitmap unchanged.
            return bitmap;
        }
        try {
            isBm.close();
            baos.close();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * The only instance method: it decodes Base64 text into a bitmap and logs any exception and
     * returns null, as it does for text that is not valid Base64.
     */
    public Bitmap stringToBitmap(String st) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            Loggers.e( e);
        }
        return bitmap;
    }
}
