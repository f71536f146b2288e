/*
 * Static helpers for file and resource work: converting between streams, byte arrays and strings,
 * measuring and clearing directory trees, resolving Android resource ids and content URIs, and
 * Java-serialising objects into the app's cache or files directory. The working-directory paths
 * live in static fields that init fills: setHomeDir picks external storage when it is mounted,
 * otherwise the app files dir, and each other setter appends a folder name and a separator to that
 * home path. So setHomeDir must run first, and the getters return null until init has been called.
 * checkDir runs init and then creates the folders on disk. saveStreamToFile writes to a "_temp"
 * file and then calls renameOnOverrite to move it over the real name.
 */
package com.velletix.idverification.ocr.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.velletix.idverification.utils.Loggers;
import com.velletix.idverification.utils.StringUtils;
import com.velletix.ocrcamera.view.utils.XYAWLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * Folder names below the home directory; checkDir creates all seven listed there, while init
     * computes path fields for only five of them (not FILE_NAME_FILE or FILE_NAME_CACHE).
     */
    private static final String FILE_NAME_DOWNLOAD = "download";

    private static final String FILE_NAME_SKIN = "skin";

    private static final String FILE_NAME_FILE = "file";

    private static final String FILE_NAME_TMP = "tmp";

    private static final String FILE_NAME_CARDS = "cards";

    private static final String FILE_NAME_IMAGE = "image";

    /**
     * Resource type names passed as the defType argument of Resources.getIdentifier by the
     * getXxxId helpers.
     */
    private static final String RESOURE_DEFTYPE_DRAWABLE = "drawable";

    private static final String RESOURE_DEFTYPE_LAYOUT = "layout";

    private static final String RESOURE_DEFTYPE_ID = "id";

    private static final String RESOURE_DEFTYPE_RAW = "raw";

    /**
     * Also used by initDataSyncFile as the child name under the external AppHome folder.
     */
    private static final String FILE_NAME_CACHE = "cache";

    /**
     * Asset looked up in the asset root by isModelExists and read in full by isModelIllegal.
     */
    private static final String MODEL_FILE_NAME = "identity_point8_bin.bin";

    /**
     * Directory paths computed by init; each ends with a separator so callers can append a file
     * name directly, and each is null until init runs.
     */
    private static String homeDir;

    private static String downloadDir;

    private static String watchSkinDir;

    private static String tempDir;

    private static String imageDir;

    private static String cardsDir;

    /**
     * Chunk size for the stream-to-bytes, stream-to-string and saveStreamToFile copy loops.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * ISO-8859-1 maps every byte value 0-255 to exactly one char and back, so InputStreamTOString
     * followed by StringTOInputStream returns the original bytes unchanged, whatever they contain.
     */
    private static final String CHARSETNAME_ISO_8859 = "ISO-8859-1";

    /**
     * 缓存文件的根目录
     */
    private static final String CACHE_FILE_NAME = "AppHome";

    private static final String URL_DIVISION = "://";

    // 单个文件的缓存目录，相对于根目录
    private static final String OBJECT_CACHE_DIR = "obj_cache";

    /**
     * Name appended to the getFilesDir path by readObjectFromFile, saveObjectToFile and
     * removeObjectFile, so all three resolve the same folder.
     */
    private static final String OBJECT_PERSISTANCE_DIR = "obj";

    /**
     * Char buffer size (8192) for the copy loop in saveStringToFile.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

    /**
     * Returns null for null, empty or all-whitespace paths such as "   "; otherwise a File object,
     * without checking that anything exists there.
     */
    public static File getFileByPath(final String filePath) {
        return isSpace(filePath) ? null : new File(filePath);
    }

    /**
     * Return whether string is null or white space.
     *
     * @param s The string.
     * @return {@code true}: yes<br>{@code false}: no
     */
    private static boolean isSpace(final String s) {
        // A null string counts as blank; an empty string skips the loop and also returns true.
        if (s == null) {
            return true;
        }
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads until the stream reports -1, in chunks of up to 4096 bytes; for example, 10000 bytes
     * usually arrive as 4096, 4096 and 1808. The input stream is not closed here, so the caller
     * still owns it.
     */
    public static byte[] InputStreamTOByte(InputStream in) throws IOException {

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count;

        while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
            outStream.write(data, 0, count);

        return outStream.toByteArray();
    }

    /**
     * Same read loop as InputStreamTOByte, then decodes the bytes as ISO-8859-1 so each byte
     * becomes one char; the input stream is left open.
     */
    public static String InputStreamTOString(InputStream in) throws IOException {

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count;

        while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
            outStream.write(data, 0, count);

        byte[] bytes = outStream.toByteArray();
        outStream.close();

        return new String(bytes, CHARSETNAME_ISO_8859);
    }

    /**
     * Encodes with ISO-8859-1, the inverse of InputStreamTOString, so chars above 255 cannot be
     * represented in the resulting bytes.
     */
    public static InputStream StringTOInputStream(String in) throws Exception {

        return new ByteArrayInputStream(in.getBytes(CHARSETNAME_ISO_8859));
    }

    public static InputStream byteTOInputStream(byte[] byteContent) throws Exception {
        return new ByteArrayInputStream(byteContent);
    }

    /**
     * Wraps the array in a stream and decodes it as ISO-8859-1, so the string has exactly one char
     * per byte.
     */
    public static String byteTOString(byte[] byteContent) throws Exception {
        InputStream input = byteTOInputStream(byteContent);
        return InputStreamTOString(input);
    }

    /**
     * Counts only the context cache directory, walking it recursively through fileSizeInBytes.
     */
    public static long cacheSizeInBytes(final Context context) {
        long size = 0;
        final File cacheDir = context.getCacheDir();
        size += fileSizeInBytes(cacheDir);
        return size;
    }

    /**
     * Copies in 1024-byte reads, flushes the output and returns the number of bytes copied;
     * neither stream is closed, so the caller must close both.
     */
    public static int copyStream(final InputStream in, final OutputStream out) throws IOException {

        byte[] buf = new byte[1024];
        int byteCount = 0;

        while (true) {
            int r = in.read(buf);
            if (-1 == r) {
                break;
            }
            out.write(buf, 0, r);
            byteCount += r;
        }
        out.flush();

        return byteCount;
    }

    /**
     * 检查并创建软件目录下的文件夹
     */
    public static void checkDir(final Context context) {
        // init must come first so that homeDir is set before the folder paths are built from it.
        init(context);
        final String homeDir = FileUtils.getHomeDir();
        String[] tmpDir = {
                FILE_NAME_DOWNLOAD, FILE_NAME_SKIN, FILE_NAME_FILE
                , FILE_NAME_TMP, FILE_NAME_CARDS, FILE_NAME_IMAGE, FILE_NAME_CACHE
        };
        for (int i = 0; i < tmpDir.length; i++) {
            File dirFile = new File(homeDir + File.separatorChar + tmpDir[i]);
            // A plain file that has the folder's name would make mkdirs fail, so it is deleted
            // first.
            if (dirFile.isFile()) {
                dirFile.delete();
            }
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
    }

    /**
     * Empties the app cache directory; returns false if any entry could not be removed.
     */
    public static boolean clearCache(final Context context) {
        final File dir = context.getCacheDir();
        return clearDir(dir);
    }

    /**
     * Deletes files recursively but leaves the directories themselves in place. A path that is not
     * a directory counts as already clear (true); a directory that is not writable, or any file
     * that is not writable or fails to delete, makes the result false while the remaining entries
     * are still processed.
     */
    private static boolean clearDir(final File dir) {
        boolean result = true;

        if (!dir.isDirectory()) {
            result = true;
        } else if (dir.canWrite()) {
            final File[] children = dir.listFiles();
            // listFiles can return null when the directory cannot be read; that case is treated as
            // having no children.
            final int size = children != null ? children.length : 0;
            for (int i = 0; i < size; ++i) {
                if (children[i].isDirectory()) {
                    if (!clearDir(children[i])) {
                        result = false;
                    }
                } else if (children[i].canWrite()) {
                    if (!children[i].delete()) {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Null or existing paths return true without touching the disk; otherwise the mkdirs result is
     * logged and returned.
     */
    public static boolean createDir(File file) {
        boolean isMkdirs = true;
        if (file != null && !file.exists()) {
            isMkdirs = file.mkdirs();
            Loggers.i("createDir = " + file + ", isMkdirs = " + isMkdirs);
        }
        return isMkdirs;
    }

    /**
     * If the parent folder cannot be created, the file is not attempted. An existing file counts
     * as success, and an IOException from createNewFile is logged and reported as false.
     */
    public static boolean createNewFileAndParentDir(File file) {
        boolean isParentDirOk = createParentDir(file);
        boolean isCreateNewFileOk = isParentDirOk;
        if (isCreateNewFileOk && !file.exists()) {
            try {
                isCreateNewFileOk = file.createNewFile();
            } catch (IOException e) {
                Loggers.e(e);
                isCreateNewFileOk = false;
            }
        }
        Loggers.i("createFileAndParentDir.file = " + file.getAbsolutePath() + ", isCreateNewFileOk = " + isCreateNewFileOk);
        return isCreateNewFileOk;
    }

    public static boolean createParentDir(File file) {
        // An existing file, or a null one, needs no parent work; createDir also returns true when
        // getParentFile is null, as it is for a bare file name.
        return (file == null || file.exists()) ? true : createDir(file.getParentFile());
    }

    /**
     * 删除文件夹及其文件
     *
     * @param path 文件夹路径
     */
    public static void delFile(String path) {
        // Removes a file, or a directory tree depth-first: children go first because File.delete
        // only removes empty directories. Null or missing paths are ignored, and delete results
        // are not checked.
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] files = file.listFiles();
        for (File f : files) {
            delFile(f.getAbsolutePath());
        }
        file.delete();
    }

    /**
     * Deletes a file; directories are not deleted
     *
     * @param file file
     * @return True if the file no longer exists, false for null, directories or failed deletes
     */
    public static boolean deleteFile(File file) {
        // A file that does not exist counts as success; null and directories return false, and
        // otherwise the result of delete is returned.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    /**
     * Deletes a file; directories are not deleted
     *
     * @param strPath file path
     * @return True or false
     */
    public static boolean deleteFile(String strPath) {
        return deleteFile(getFileByPath(strPath));
    }

    /**
     * Returns length() for a file, or the recursive sum over a directory's children. A path that
     * is missing or unreadable yields 0, because isFile is false and listFiles returns null.
     */
    public static long fileSizeInBytes(final File dir) {
        long size = 0;
        if (dir.isFile()) {
            size = dir.length();
        } else {
            final File[] children = dir.listFiles();
            if (children != null) {
                for (final File child : children) {
                    size += fileSizeInBytes(child);
                }
            }
        }
        return size;
    }

    /**
     * 格式化文件大小
     *
     * @param size
     * @return
     */
    public static String formatFileSize(long size) {
        // Uses binary units (1 KB = 1024 bytes) and the pattern "#.00", which always shows two
        // decimals. For example, 1536 becomes 1536 / 1024 = 1.5, giving "1.50KB"; 512 gives
        // "512.00B"; 0 gives "0B".
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);

        DecimalFormat df = new DecimalFormat("#.00");

        if (size != 0) {
            if (size < kb) {
                // 小于1KB则转化为B
                return df.format((double) size) + "B";
            } else if (size < mb) {
                // 大于1KB，小于1MB则转化为KB
                return df.format((double) size / kb) + "KB";
            } else if (size < gb) {
                // 大于1MB小于1GB则转化为MB
                return df.format((double) size / mb) + "MB";
            } else {
                // 大于1GB则转化为GB
                return df.format((double) size / gb) + "GB";
            }
        }
        return "0B";
    }

    /**
     * Directories are summed through getFileSizes and files measured through getFileSize. Any
     * exception is logged and blockSize stays 0, so the result is then "0B" even if part of the
     * tree had already been counted.
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }

        return FileUtils.formatFileSize(blockSize);
    }

    public static String getCardsDir() {
        return cardsDir;
    }

    public static String getDownloadDir() {
        return downloadDir;
    }

    public static Bitmap getDrawableBitmap(Context context, int drawableId) {
        Resources res = context.getResources();
        // Decodes the resource with default options at the density chosen by Resources.
        return BitmapFactory.decodeResource(res, drawableId);
    }

    public static int getDrawableId(Context context, String drawableName) {
        // getIdentifier looks the name up in this app's package and returns 0 when no drawable has
        // that name; the same applies to getId, getLayoutId and getRawId.
        return context.getResources().getIdentifier(drawableName, RESOURE_DEFTYPE_DRAWABLE, context.getPackageName());
    }

    /**
     * 取得文件大小
     *
     * @param f
     * @return
     * @throws Exception
     */
    private static long getFileSize(File f) throws Exception {
        // Measures the file by opening it and calling available(), which for a freshly opened
        // FileInputStream reports the bytes left to read. A missing file is logged and gives 0,
        // while an open failure propagates to the caller.
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        } else {
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 取得文件夹大小
     *
     * @param f
     * @return
     * @throws Exception
     */
    private static long getFileSizes(File f) throws Exception {
        // Recurses into subdirectories and measures each plain file with getFileSize; any
        // exception, including one from a nested file, propagates out of the whole sum.
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    public static String getHomeDir() {
        return FileUtils.homeDir;
    }

    public static int getId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, RESOURE_DEFTYPE_ID, context.getPackageName());
    }

    public static String getImageDir() {
        return FileUtils.imageDir;
    }

    public static String getKernelClockPath() {
        // Path under the external storage root, ending with a separator so that file names can be
        // appended.
        return Environment.getExternalStorageDirectory() + "/.vendorhome/kernel_clock/";
    }

    public static String getKernelClockPathFromSystem() {
        return "/system/tm_clock/clock_k.cfg";
    }

    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, RESOURE_DEFTYPE_LAYOUT, context.getPackageName());
    }

    public static int getRawId(Context context, String rawName) {
        return context.getResources().getIdentifier(rawName, RESOURE_DEFTYPE_RAW, context.getPackageName());
    }

    public static String getRealFilePath(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }

        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    public static Uri getResoureUrl(Context context, int drawableId) {
        return Uri.parse("android.resource://" + context.getPackageName() + File.separator + drawableId);
    }

    public static String getTempDir() {
        return FileUtils.tempDir;
    }

    public static String getWatchSkinDir() {
        return FileUtils.watchSkinDir;
    }

    /**
     * 初始化工作目录
     */
    public static void init(final Context context) {
        setHomeDir(context);
        setDownloadDir(context);
        setWatchSkinDir(context);
        setImageDir(context);
        setTempDir(context);

        setCardsDir(context);
    }

    public static File initDataSyncFile() {
        // Returns the path <external storage>/AppHome/cache without creating it on disk.
        String rootDir = Environment.getExternalStorageDirectory() + File.separator + CACHE_FILE_NAME;
        return new File(rootDir, FILE_NAME_CACHE);
    }

    /**
     * 判断Assets资源中是否存在文件
     *
     * @param context
     * @param filePath
     * @param fileName
     * @return
     */
    public static boolean isAssetsFileExists(Context context, String filePath, String fileName) {
        // Lists the asset folder (an empty filePath lists the asset root) and matches by substring
        // of the trimmed name, so "a.bin" also matches "a.bin.bak". A listing IOException is
        // ignored and reported as false.
        boolean isExisted = false;
        AssetManager assetManager = context.getApplicationContext().getAssets();
        try {
            String filesArray[] = assetManager.list(filePath);
            for (int i = 0; i < filesArray.length; i++) {
                if (filesArray[i].contains(fileName.trim())) {
                    isExisted = true;
                    break;
                }
            }
        } catch (IOException e) {
        }
        return isExisted;
    }

    /**
     * 根据URI判断文件真实路径是否存在
     *
     * @param context
     * @param uri
     * @return
     */
    public static boolean isFileExists(Context context, Uri uri) {
        String tmpImagePath = getRealFilePath(context, uri);
        if (StringUtils.isEmpty(tmpImagePath)) {
            return false;
        }
        return new File(tmpImagePath).exists();
    }

    public static boolean isModelExists(Context context) {
        // Checks the asset root only, with the same substring match as isAssetsFileExists.
        boolean exists = isAssetsFileExists(context, "", MODEL_FILE_NAME);
        if (exists) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isModelIllegal(Context context) {
        // readModelAsset returns null when the asset cannot be opened, and that result is passed
        // to DataUtils.isByteEmpty to decide the answer.
        byte[] modelBytes = readModelAsset(context, MODEL_FILE_NAME);
        if (DataUtils.isByteEmpty(modelBytes)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins the lines of the file with their line breaks removed. A missing file, an empty file or
     * any read error yields "", because res is assigned only after the whole loop completes.
     */
    public static String loadBuriedJson(String filePath) {
        BufferedReader br = null;
        String res = "";
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return res;
            }
            FileInputStream fis = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            String temp;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            res = sb.toString();
        } catch (Exception e) {
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
            }
        }
        return res;
    }

    /**
     * Same reading as loadBuriedJson, but an empty result or any exception returns null, while a
     * missing file still returns "".
     */
    public static String loadBuriedList(String filePath) {
        BufferedReader br = null;
        String res = "";
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return res;
            }
            FileInputStream fis = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            String temp;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            res = sb.toString();
            if (TextUtils.isEmpty(res)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
                Loggers.e(e);
            }
        }
        return res;
    }

    /**
     * Assets are read line by line and concatenated without line breaks. On an IOException the
     * error is logged and whatever was appended before the failure is returned, which is "" if the
     * open failed.
     */
    public static String readAsset(Context context, String assetName) {
        BufferedReader br = null;
        StringBuilder result = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(assetName);//filePath文件名(包含路径，如 page/config.json，或者 word.txt)
            br = new BufferedReader(new InputStreamReader(is));
            String temp;
            while ((temp = br.readLine()) != null) {
                result.append(temp);
            }
        } catch (IOException e) {
            Loggers.e(e);
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
                Loggers.e(e);
            }
        }
        return result.toString();
    }

    /**
     * Returns the first line without its terminator, or null for an empty file; an open failure is
     * thrown to the caller, and the reader is closed on every path once it has been created.
     */
    public static String readFileFirstLine(String path) throws IOException {
        InputStream fis = new FileInputStream(path);
        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
        String line;
        try {
            line = br.readLine();
        } finally {
            br.close();
        }
        return line;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. Any exception is logged,
     * and if the asset could not be opened the result is null.
     */
    public static byte[] readModelAsset(Context context, String assetName) {
        byte[] buffer = null;
        try {
            InputStream is;
            AssetManager am = context.getAssets();
            is = am.open(assetName);
            int length = is.available();
            buffer = new byte[length];
            is.read(buffer);
            is.close();
        } catch (Exception e) {
            XYAWLogger.e(e.toString());
        }
        return buffer;
    }

    /**
     * Reads a Java-serialised object from cache/obj_cache/<key>, creating that folder if needed. A
     * missing file or an I/O error returns null; an unknown class is logged and also gives null.
     */
    public static Object readObjectFromCache(Context context, String key) {
        FileInputStream fis = null;
        try {
            // 获得缓存路径
            String tmpCacheDir = context.getCacheDir().getAbsolutePath() + File.separator + OBJECT_CACHE_DIR;
            File cacheDir = new File(tmpCacheDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            fis = new FileInputStream(new File(cacheDir.getAbsolutePath() + File.separator + key));
            ObjectInputStream ois = new ObjectInputStream(fis);

            Object result = null;
            try {
                result = ois.readObject();
            } catch (ClassNotFoundException e) {
                Loggers.e(e);
            }

            ois.close();
            fis.close();

            return result;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                Loggers.e(e);
            }
        }
    }

    /**
     * Reads an object stored by saveObjectToFile under the same key. When the folder is missing it
     * is created and null is returned at once, since nothing can have been saved there yet; an
     * unknown class or an I/O error also gives null.
     */
    public static Object readObjectFromFile(Context context, String key) {
        FileInputStream fis = null;
        try {

            String tmpCacheDir = context.getFilesDir().getAbsolutePath() + OBJECT_PERSISTANCE_DIR;
            File cacheDir = new File(tmpCacheDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
                return null;
            }

            fis = new FileInputStream(new File(cacheDir.getAbsolutePath() + File.separator + key));
            ObjectInputStream ois = new ObjectInputStream(fis);

            Object result = null;
            try {
                result = ois.readObject();
            } catch (ClassNotFoundException e) {

            }

            ois.close();
            fis.close();

            return result;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                Loggers.e(e);
            }
        }
    }

    /**
     * 在本类中移除缓存目录下的文件
     *
     * @param context
     * @param key
     */
    public static void removeObjectCacheFile(Context context, String key) {
        // Deletes cache/obj_cache/<key>, the file saveObjectToCache writes; the delete result is
        // ignored.
        String tmpCacheDir = context.getCacheDir().getAbsolutePath() + File.separator + OBJECT_CACHE_DIR + File.separator + key;
        File file = new File(tmpCacheDir);
        file.delete();
    }

    /**
     * 移除当前目录下的单个文件
     *
     * @param context
     * @param key
     */
    public static void removeObjectFile(Context context, String key) {
        // Deletes the file saveObjectToFile wrote for this key, if it exists.
        String tmpCacheDir = context.getFilesDir().getAbsolutePath() + OBJECT_PERSISTANCE_DIR;
        File cacheFile = new File(tmpCacheDir + File.separator + key);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    /**
     * 重命名覆盖同名文件，保持文件同步
     *
     * @param context
     * @param tmpFileName
     * @param toFileName
     * @return
     */
    public static boolean renameOnOverrite(Context context, String tmpFileName, String toFileName) {
        // Both names are resolved inside getFilesDir. When the first rename fails, the target is
        // deleted and the rename retried, so an existing file with that name is replaced; if the
        // retry also fails, the old target is already gone and false is returned.
        String oldFilePath = context.getFilesDir().getAbsolutePath() + File.separator + tmpFileName;
        String newFilePath = context.getFilesDir().getAbsolutePath() + File.separator + toFileName;
        File newFile = new File(newFilePath);
        File oldFile = new File(oldFilePath);
        boolean success = oldFile.renameTo(newFile);
        if (!success) {
            newFile.delete();
            success = oldFile.renameTo(newFile);
        }
        return success;
    }

    /**
     * A null bitmap is ignored. Otherwise the parent folder is created, any existing file is
     * removed, and the bitmap is written as JPEG at quality 100. Errors are only logged, so
     * callers cannot tell whether the save succeeded.
     */
    public static void saveBitmapToFile(File file, Bitmap bm) {
        if (bm == null) {
            return;
        }
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        createParentDir(file);
        if (file.exists()) {
            file.delete();
        }

        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            Loggers.e(e.toString());
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
            } catch (Throwable throwable) {
                Loggers.e(throwable);
            }
        }
    }

    /**
     * The object is serialised fully into memory first, so a non-Serializable object fails before
     * any file is opened. It is then written to cache/obj_cache/<key>, and every exception is
     * swallowed and reported as false.
     */
    public static boolean saveObjectToCache(Context context, String key, Object object) {
        boolean result = false;
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.close();

            // 获得缓存路径
            String tmpCacheDir = context.getCacheDir().getAbsolutePath() + File.separator + OBJECT_CACHE_DIR;
            File cacheDir = new File(tmpCacheDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
                cacheDir.createNewFile();
            }

            // 存储文件
            FileOutputStream fos = new FileOutputStream(new File(cacheDir.getAbsolutePath() + File.separator + key));

            fos.write(baos.toByteArray());

            baos.close();
            fos.close();

            result = true;

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Same flow as saveObjectToCache, but the target is the persistent folder under getFilesDir
     * and exceptions are logged before false is returned.
     */
    public static boolean saveObjectToFile(Context context, String key, Object object) {
        boolean result;
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.close();

            // 获得缓存路径
            String tmpCacheDir = context.getFilesDir().getAbsolutePath() + OBJECT_PERSISTANCE_DIR;

            File cacheDir = new File(tmpCacheDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            // 存储文件
            FileOutputStream fos = new FileOutputStream(new File(cacheDir.getAbsolutePath() + File.separator + key));

            fos.write(baos.toByteArray());

            baos.close();
            fos.close();

            result = true;

        } catch (Exception e) {
            Loggers.e(e);
            result = false;
        }

        return result;

    }

    /**
     * 传递文件的内容流，保存文件，同步异步操作文件均在本类实现
     *
     * @param context
     * @param filename
     * @param in
     * @return 是否保存成功
     */
    public static boolean saveStreamToFile(Context context, String filename, InputStream in) {
        FileOutputStream outStream = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        // Content goes to "<filename>_temp" first, for example "config.json_temp", and
        // renameOnOverrite then moves it onto the real name, so an interrupted copy never
        // truncates the existing file.
        String tmpFileName = filename + "_temp";
        boolean result = false;
        try {
            // 将内容写入临时文件
            outStream = context.openFileOutput(tmpFileName, Context.MODE_PRIVATE);
            while ((count = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                outStream.write(buffer, 0, count);
            }

            // 重命名覆盖
            result = renameOnOverrite(context, tmpFileName, filename);
        } catch (IOException e) {
            Loggers.e(e);
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException ex) {
                Loggers.e(ex);
            }
            try {
                // The input stream is closed here on every path, so callers must not reuse it
                // after this call.
                if (in != null)
                    in.close();
            } catch (IOException ex) {
                Loggers.e(ex);
            }
        }
        return result;
    }

    /**
     * 将字符串保存到对应的文件中
     *
     * @param file
     * @param content
     * @return
     */
    public static boolean saveStringToFile(File file, String content) {
        // Overwrites any existing content; use the three-argument form with append = true to add
        // to the end instead.
        return saveStringToFile(file, content, false);
    }

    /**
     * 将数据写入文件
     *
     * @param file    文件
     * @param content 内容
     * @param append  书写方式 追加或覆盖
     * @return
     */
    public static boolean saveStringToFile(File file, String content, boolean append) {
        // Null or empty content returns false without touching the file. A missing file is created
        // together with its parent folders first.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        boolean result = false;
        BufferedReader input = null;
        BufferedWriter output = null;
        try {
            int bytesRead = 0;
            int readBuffSize = DEFAULT_BUFFER_SIZE;
            if (!file.exists()) {
                createNewFileAndParentDir(file);
            }
            if (file.exists()) {
                input = new BufferedReader(new StringReader(content));
                output = new BufferedWriter(new FileWriter(file, append));

                char[] buffer = new char[readBuffSize];
                int readLen = 0;
                while ((readLen = input.read(buffer, 0, readBuffSize)) != -1) {
                    output.write(buffer, 0, readLen);
                    bytesRead += readLen;
                }
                output.flush();
            }
            // Success means every char of the content was written. If the file could not be
            // created, bytesRead stays 0 and the result is false.
            if (content.length() == bytesRead) {
                result = true;
            }
        } catch (IOException e) {
            Loggers.e(e);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                Loggers.e(e);
            }
        }
        return result;
    }

    public static void setCardsDir(Context context) {
        // Each folder setter appends its name and a separator to homeDir, so setHomeDir must run
        // first; otherwise the path begins with "null". The context argument is not read.
        FileUtils.cardsDir = FileUtils.getHomeDir() + FILE_NAME_CARDS + File.separatorChar;
    }

    public static void setDownloadDir(Context context) {
        FileUtils.downloadDir = FileUtils.getHomeDir() + FILE_NAME_DOWNLOAD + File.separatorChar;
    }

    public static void setHomeDir(final Context context) {
        // External storage is used only when it is mounted and its root exists; otherwise the home
        // folder falls back to the app-private files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
            FileUtils.homeDir = Environment.getExternalStorageDirectory() + File.separator + "AppHome" + File.separator;
        } else {
            FileUtils.homeDir = context.getFilesDir().getAbsolutePath() + File.separatorChar + File.separator + "AppHome" + File.separator;
        }
    }

    public static void setImageDir(Context context) {
        FileUtils.imageDir = FileUtils.getHomeDir() + FILE_NAME_IMAGE + File.separatorChar;
    }

    public static void setTempDir(Context context) {
        FileUtils.tempDir = FileUtils.getHomeDir() + FILE_NAME_TMP + File.separatorChar;
    }

    public static void setWatchSkinDir(Context context) {
        FileUtils.watchSkinDir = FileUtils.getHomeDir() + FILE_NAME_SKIN + File.separatorChar;
    }

    /**
     * Synchronised on the class, so concurrent calls write one at a time. Each call replaces the
     * file's contents, and the writer is closed even if the write fails.
     */
    public synchronized static void writeFile(final String filePath, final String content) throws IOException {
        final FileWriter fileWriter = new FileWriter(filePath);
        try {
            final int contentLength = content.length();
            fileWriter.write(content, 0, contentLength);
            fileWriter.flush();
        } finally {
            fileWriter.close();
        }
    }

    /**
     * Appends content to <external storage>/AppHome/<fileName> via saveStringToFile. Empty content
     * is skipped, and errors are logged rather than thrown.
     */
    public static void writeLog(String fileName, String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                String rootDir = Environment.getExternalStorageDirectory() + File.separator + CACHE_FILE_NAME;
                File destFile = new File(rootDir, fileName);
                saveStringToFile(destFile, content, true);
            }
        } catch (Exception e) {
            Loggers.e(e);
        }
    }
}
