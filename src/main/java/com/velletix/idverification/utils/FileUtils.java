/*
 * Static helpers for the app's file work: converting between streams, byte arrays and ISO-8859-1
 * strings; creating, sizing, clearing and deleting files and folders; looking up resource
 * identifiers and content URIs; and saving Serializable objects and text. init works out a home
 * folder and five subfolder paths from it and stores them in static fields. The getters return
 * whatever those fields hold, so they return null until init or checkDir has run, and checkDir
 * also creates the folders on disk. The object helpers come in save, read and remove groups that
 * share one cache subfolder and one files-dir path. saveStreamToFile writes to a temporary name
 * first and then renames it over the target through renameOnOverrite.
 */
package com.velletix.idverification.utils;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件操作辅助类
 * 
 */
public class FileUtils {

    /** 模拟路径参考:http:// */
    private static final String	 URL_DIVISION = "://";
    /** 字符集名称:ISO-8859-1 */
    private static final String	 CHARSETNAME_ISO_8859 = "ISO-8859-1";
    /** 缓存区大小:4096 */
    private static final int BUFFER_SIZE = 4096;
    /** 下载文件夹名称download */
    private static final String FILE_NAME_DOWNLOAD = "download";
    /** 皮肤文件夹名称skin */
    private static final String FILE_NAME_SKIN = "skin";
    /** 文件夹名称file */
    private static final String FILE_NAME_FILE = "file";
    /** 临时文件夹名称tmp */
    private static final String FILE_NAME_TMP = "tmp";

    /** 缓存文件夹名称cards */
    private static final String FILE_NAME_CARDS = "cards";
    /** 缓存文件夹名称image */
    private static final String FILE_NAME_IMAGE = "image";
    /** 缓存文件夹名称cache */
    private static final String FILE_NAME_CACHE = "cache";
    /**
     * Resource type names passed to Resources.getIdentifier by getDrawableId, getLayoutId, getId
     * and getRawId, in that order of constants.
     */
    private static final String RESOURE_DEFTYPE_DRAWABLE = "drawable";
    private static final String RESOURE_DEFTYPE_LAYOUT = "layout";
    private static final String RESOURE_DEFTYPE_ID = "id";
    private static final String RESOURE_DEFTYPE_RAW = "raw";
    /**
     * 默认的缓存区大小(单位字节 byte)
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * Folder name used under external storage by setHomeDir, initDataSyncFile and writeLog, and
     * under the app files dir by the setHomeDir fallback.
     */
    private static final String CACHE_FILE_NAME = "VelleTix";

    /**
     * Appended straight onto the files-dir absolute path, with no separator, by saveObjectToFile,
     * readObjectFromFile and removeObjectFile, so all three resolve to the same folder.
     */
    private static final String OBJECT_PERSISTANCE_DIR = "obj";
    /**
     * Subfolder of the cache dir used by saveObjectToCache, readObjectFromCache and
     * removeObjectCacheFile.
     */
    private static final String OBJECT_CACHE_DIR = "obj_cache";

    /**
     * Shared paths filled in by init. Each one ends with a separator, so a file name can be
     * appended directly. They stay null until init runs.
     */
    private static String homeDir;
    private static String downloadDir;
    private static String tempDir;
    private static String watchSkinDir;
    private static String imageDir;
    private static String cardsDir;

    /**
     * Reads the stream to its end in BUFFER_SIZE chunks and returns every byte read. An empty
     * stream gives a zero-length array. The stream is not closed here, so the caller still owns
     * it.
     */
    public static byte[] InputStreamTOByte(InputStream in) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] b = new byte[BUFFER_SIZE];
        int len = 0;
        // Only len bytes are copied each time. A short last read of, say, 100 bytes therefore does
        // not copy the stale tail of the 4096-byte buffer.
        while ((len = in.read(b, 0, BUFFER_SIZE)) != -1) {
            os.write(b, 0, len);
        }
        return os.toByteArray();
    }

    /**
     * 将InputStream转换成String
     * 
     * @param in InputStream
     * @return String
     * @throws IOException 异常
     */
    public static String InputStreamTOString(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[BUFFER_SIZE];
        int len = 0;
        while ((len = in.read(b, 0, BUFFER_SIZE)) != -1) {
            baos.write(b, 0, len);
        }
        byte[] datas = baos.toByteArray();
        baos.close();
        // ISO-8859-1 maps each byte 0..255 to the char with the same code. The string length
        // equals the byte count, and StringTOInputStream gives back exactly the same bytes. UTF-8
        // text decoded this way shows each multibyte character as several chars.
        return new String(datas, CHARSETNAME_ISO_8859);
    }

    public static InputStream StringTOInputStream(String in) throws Exception {
        // Inverse of InputStreamTOString. A char above U+00FF has no ISO-8859-1 byte, and getBytes
        // replaces it with the charset's default replacement byte '?'.
        return new ByteArrayInputStream(in.getBytes(CHARSETNAME_ISO_8859));
    }

    /**
     * Always returns a new modifiable list, empty for a null or empty array, so callers can call
     * contains without a null check.
     */
    private static List<String> arrayToList(String[] s) {
        List<String> list = new ArrayList<String>();
        if (null == s || s.length == 0) {
            return list;
        }
        Collections.addAll(list, s);
        return list;
    }

    public static InputStream byteTOInputStream(byte[] in) throws Exception {
        return new ByteArrayInputStream(in);
    }

    public static String byteTOString(byte[] in) throws Exception {
        // Gives the same result as decoding the array as ISO-8859-1, one char per byte.
        InputStream is = byteTOInputStream(in);
        return InputStreamTOString(is);
    }

    /**
      * @param context 上下文
      * @return 结果
      * 
      */
    public static long cacheSizeInBytes(Context context) {
        // Counts only the lengths of regular files found by walking the cache dir recursively.
        // Folder entries add nothing.
        return fileSizeInBytes(context.getCacheDir());
    }

    public static void checkDir(Context context) {
        // Recomputes every stored path first, so checkDir also works as an initialiser.
        init(context);

        String homeFile = getHomeDir();
        // Seven folders are created, but only download, skin, tmp, cards and image have a stored
        // path field. file and cache are created without one.
        String[] childDirPath = new String[] { FILE_NAME_DOWNLOAD,FILE_NAME_SKIN,FILE_NAME_FILE,FILE_NAME_TMP,FILE_NAME_CARDS,FILE_NAME_IMAGE,FILE_NAME_CACHE };
        for (String ct : childDirPath) {
            String targetPath = homeFile + File.separatorChar + ct;
            File targetFile = new File(targetPath);
            // A regular file with the folder's name is removed so that mkdirs can create the
            // folder. mkdirs also creates the home folder itself on the first pass. The results of
            // delete and mkdirs are not checked.
            if (targetFile.isFile()) {
                targetFile.delete();
            }
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
        }
    }

    /**
      * @param context 上下文
      * @return 结果
      * 
      */
    public static boolean clearCache(Context context) {
        // Returns clearDir's result for the app cache dir, so true means every regular file under
        // it was deleted.
        return clearDir(context.getCacheDir());
    }

    /**
      * @param dir 缓存
      * @return 结果
      * 
      */
    private static boolean clearDir(File dir) {
        // Starts false, so a folder that is not writable reports false before anything is touched.
        boolean result = false;
        if (dir.isDirectory()) {
            if (dir.canWrite()) {
                result = true;
                File[] files = dir.listFiles();
                // listFiles returns null on an I/O error. That is treated as zero entries, so the
                // result stays true.
                int count = null != files ? files.length : 0;
                for (int i = 0; i < count; i++) {
                    // Subfolders are emptied recursively but are not deleted themselves, so a tree
                    // of empty folders remains. Any failure deep inside turns the whole result
                    // false.
                    if (files[i].isDirectory()) {
                        if (!clearDir(files[i])) {
                            result = false;
                        }
                    } else if (files[i].canWrite()) {
                        if (!files[i].delete()) {
                            result = false;
                        }
                    } else {
                        // A file that is not writable makes the result false, but the loop goes on
                        // and deletes the remaining entries.
                        result = false;
                    }
                }
            }
        } else {
            // A path that is not a folder, whether a regular file or a missing path, returns true
            // without deleting anything.
            result = true;
        }
        return result;
    }

    /**
     * 输入流拷贝数据到输出流
     * 
     * @param inputStream 输入流
     * @param outputStream 输出流
     * @return 拷贝字节数
     * @throws IOException 异常
     */
    public static int copyStream(final InputStream inputStream, final OutputStream outputStream)
            throws IOException {
        // Copies in 1024-byte chunks and flushes once at the end. Neither stream is closed. count
        // is an int, so more than Integer.MAX_VALUE bytes would wrap to a negative count.
        final byte[] buf = new byte[1024];
        int count = 0;
        int n = 0;
        while (-1 != (n = inputStream.read(buf))) {
            outputStream.write(buf, 0, n);
            count += n;
        }
        outputStream.flush();
        return count;
    }

    /**
     * 创建文件夹
     * 
     * @param targetDir 目标文件夹
     * @return true表示创建成功
     */
    public static boolean createDir(File targetDir) {
        boolean isMkdirs = true;
        // A path that already exists counts as success even when it is a regular file, because
        // exists is true for files too.
        if (!targetDir.exists()) {
            isMkdirs = targetDir.mkdirs();
            Loggers.i("createDir = " + targetDir + ", isMkdirs = " + isMkdirs);
        }
        return isMkdirs;
    }

    /**
     * 创建新文件
     * 
     * @param file 新文件
     * @return true表示创建成功
     */
    public static boolean createNewFileAndParentDir(final File file) {
        boolean isParentDirOk = createParentDir(file);
        // When the parent folder cannot be made, the result is false and no file creation is
        // tried.
        boolean isCreateNewFileOk = isParentDirOk;
        if (isParentDirOk) {
            // A file that already exists counts as success and is left unchanged.
            if (!file.exists()) {
                try {
                    isCreateNewFileOk = file.createNewFile();
                } catch (IOException e) {
                    Loggers.e(e);
                    isCreateNewFileOk = false;
                }
            }
        }
        Loggers.i("createFileAndParentDir.file = " + file.getAbsolutePath()
                + ", isCreateNewFileOk = " + isCreateNewFileOk);

        return isCreateNewFileOk;
    }

    /**
     * 创建父文件夹
     * 
     * @param file 文件
     * @return true表示创建成功
     */
    public static boolean createParentDir(File file) {
        boolean isCreateOK = true;
        // If the file itself exists, its parent must exist, so nothing is created and true is
        // returned.
        if (!file.exists()) {
            File targetDir = file.getParentFile();
            isCreateOK = createDir(targetDir);
        }
        return isCreateOK;
    }

    /**
     * 本地删除
     * 
     * @param filename 文件名
     */
    public static void delFile(String filename) {
        // Deletes depth first: children go before their folder, because File.delete removes only
        // empty folders. A null name or a missing path does nothing, and delete results are not
        // checked.
        if (filename != null) {
            File f = new File(filename);
            if (f.exists()) {
                if (f.isFile()) {
                    f.delete();
                } else {
                    File[] files = f.listFiles();
                    for (File file : files) {
                        delFile(file.getAbsolutePath());
                    }
                    f.delete();
                }
            }
        }
    }

    /**
     * 删除目标文件
     * 
     * @param file 文件
     * @return true表示删除成功
     */
    public static boolean deleteFile(File file) {
        // null gives false. A missing path gives true, since there is nothing to delete. An
        // existing folder gives false and is left untouched, because only regular files are
        // deleted.
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile() && file.delete();
        }
        return true;
    }

    /**
     * 删除文件
     * 
     * @param filePath 文件地址
     * @return true表示删除成功
     */
    public static boolean deleteFile(String filePath) {
        // A null or all-whitespace path becomes a null File through getFileByPath, so the result
        // is false.
        return deleteFile(getFileByPath(filePath));
    }

    /**
     * 计算文件的大小
     * 
     * @param rootFile 文件
     * @return 文件大小(单位:字节 byte)
     */
    public static long fileSizeInBytes(File rootFile) {
        // A regular file adds its length, and a folder adds the sum of its children, recursively.
        // A missing path is not a file and lists as null, so it adds 0.
        long size = 0l;
        if (rootFile.isFile()) {
            size = rootFile.length();
        } else {
            File[] childrenFiles = rootFile.listFiles();
            if (null != childrenFiles) {
                for (File child : childrenFiles) {
                    size += fileSizeInBytes(child);
                }
            }
        }
        return size;
    }

    public static String getCardsDir() {
        return cardsDir;
    }

    public static String getDownloadDir() {
        return downloadDir;
    }

    /**
     * 根据路径获得文件
     * 
     * @param filePath 路径
     * @return 文件
     */
    public static File getFileByPath(String filePath) {
        // Example: "  " gives null, while "a.txt" gives a relative File that is not checked for
        // existence.
        return isSpace(filePath) ? null : new File(filePath);
    }

    /**
     * 判断字符串是否为null或全为空白字符
     * 
     * @param s 字符串
     * @return true表示为null或全为空白字符
     */
    private static boolean isSpace(String s) {
        if (s == null) {
            return true;
        }
        // The empty string skips the loop and counts as blank, so it returns true.
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获得图片
     * 
     * @param context 上下文
     * @param id id
     * @return 图片
     */
    public static Bitmap getDrawableBitmap(Context context, int id) {
        Resources res = context.getResources();
        // BitmapFactory.decodeResource returns null when the resource cannot be decoded as an
        // image.
        return BitmapFactory.decodeResource(res, id);
    }

    /**
     * 获得图片的Id
     * 
     * @param context 上下文
     * @param drawableName 图片名称
     * @return 图片ID
     */
    public static int getDrawableId(Context context, String drawableName) {
        // getIdentifier looks the name up as a drawable in the app's own package and returns 0
        // when there is no such resource.
        return context.getResources().getIdentifier(drawableName, RESOURE_DEFTYPE_DRAWABLE,
                context.getPackageName());
    }

    public static String getHomeDir() {
        return homeDir;
    }

    /**
     * 获得ID
     * 
     * @param context 上下文
     * @param drawableName 资源名称
     * @return 资源ID
     */
    public static int getId(Context context, String drawableName) {
        // Same lookup as getDrawableId, but for the id resource type, so a view id name such as
        // "title" maps to its R.id value or 0.
        return context.getResources().getIdentifier(drawableName, RESOURE_DEFTYPE_ID, context.getPackageName());
    }

    public static String getImageDir() {
        return imageDir;
    }

    /**
     * 获得内核时钟路径
     * 
     * @return 路径
     */
    public static String getKernelClockPath() {
        // Built fresh from the external storage root on each call and ends with a slash. Nothing
        // is created or checked.
        return Environment.getExternalStorageDirectory() + "/.tomoon/kernel_clock/";
    }

    /**
     * 获得系统内核时钟配置文件路径
     * 
     * @return 路径
     */
    public static String getKernelClockPathFromSystem() {
        // Fixed absolute path returned as it is, with no check that the file exists.
        return "/system/tm_clock/clock_k.cfg";
    }

    /**
     * 获得layout的id
     * 
     * @param context 上下文
     * @param drawableName 资源名称
     * @return 资源ID
     */
    public static int getLayoutId(Context context, String drawableName) {
        // Same getIdentifier lookup, for the layout resource type. 0 means no layout has that
        // name.
        return context.getResources().getIdentifier(drawableName, RESOURE_DEFTYPE_LAYOUT,
                context.getPackageName());
    }

    /**
     * 获得RAW的id
     * 
     * @param context 上下文
     * @param drawableName 资源名称
     * @return 资源ID
     */
    public static int getRawId(Context context, String drawableName) {
        // Same getIdentifier lookup, for the raw resource type. 0 means no raw resource has that
        // name.
        return context.getResources().getIdentifier(drawableName, RESOURE_DEFTYPE_RAW, context.getPackageName());
    }

    /**
     * 获取文件的真实路径
     * 
     * @param context 上下文
     * @param uri 资源定位符
     * @return 真实路径
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String result = null;
        if (null != uri) {
            String scheme = uri.getScheme();
            // A URI without a scheme and a file URI both give their path part directly.
            if (null == scheme) {
                result = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                result = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // A content URI is resolved by asking its provider for the MediaStore DATA column.
                // Only the first row is read.
                Cursor cursor = context.getContentResolver().query(uri,
                        new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        // getColumnIndex returns -1 when the provider did not return that column,
                        // and the result then stays null. null is also returned for a null URI,
                        // another scheme, or an empty cursor.
                        if (index > -1) {
                            result = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * 获得资源URL
     * 
     * @param context 上下文
     * @param id 图片drawable的id号
     * @return 图片URI
     */
    public static Uri getResoureUrl(Context context, int id) {
        StringBuilder buffer = new StringBuilder();
        String resource = ContentResolver.SCHEME_ANDROID_RESOURCE + URL_DIVISION;
        buffer.append(resource);
        String packageName = context.getPackageName();
        buffer.append(packageName);
        buffer.append(File.separator);
        buffer.append(id);
        return Uri.parse(buffer.toString());
    }

    public static String getTempDir() {
        return tempDir;
    }

    public static String getWatchSkinDir() {
        return watchSkinDir;
    }

    public static void init(Context context) {
        // setHomeDir must run first because every other setter reads homeDir. StringBuilder
        // appends a null String as "null", so without it cardsDir would become "nullcards/".
        setHomeDir(context);
        setDownloadDir(context);
        setWatchSkinDir(context);
        setImageDir(context);
        setTempDir(context);
        setCardsDir(context);
    }

    public static File initDataSyncFile() {
        // Always uses external storage and ignores the homeDir fallback. The File is only built
        // and is not created.
        String path = Environment.getExternalStorageDirectory() + File.separator + CACHE_FILE_NAME;
        return new File(path, "cache");
    }

    public static boolean isAssetsFileExists(Context context, String assetsDir,List<String> targetFileNames) {
        // The result is true only when every target name appears in the listing. An empty target
        // list gives true, and an IOException while listing gives false.
        boolean isModelExists = false;
        AssetManager assetManager = context.getApplicationContext().getAssets();
        try {
            //list(assetDir)表示assetDir文件夹下所有文件的名称
            String[] nameArray = assetManager.list(assetsDir);
            // AssetManager.list can return null. arrayToList turns that into an empty list, so any
            // target then counts as missing.
            List<String> nameList = arrayToList(nameArray);
            int len = targetFileNames.size();
            for(int i=0;i<len;i++){
                String targetFileName = targetFileNames.get(i);
                // contains uses String.equals, so matching is exact and case-sensitive against
                // plain names within assetsDir.
                if(!nameList.contains(targetFileName)){
                    return isModelExists;
                }
            }
            isModelExists = true;
        } catch (IOException e) {
        }
        return isModelExists;
    }

    public static boolean isByteEmpty(byte[] b) {
        if (b == null || b.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断文件是否存在
     * 
     * @param context 上下文
     * @param uri 资源定位符
     * @return true表示存在
     */
    public static boolean isFileExists(Context context, Uri uri) {
        String filePath = getRealFilePath(context, uri);
        // When getRealFilePath yields no usable path, as with a null URI or a failed content
        // lookup, false is returned without touching the file system.
        if (StringUtils.isEmpty(filePath)) {
            return false;
        } else {
            return new File(filePath).exists();
        }
    }

    public static boolean isModelExists(Context context, List<String> list){
        // The empty folder name lists the asset root, so the names must be top-level assets.
        return isAssetsFileExists(context,"",list);
    }

    public static boolean isModelLegal(Context context, List<String> list){
        // Each asset is read fully into memory, and the check stops at the first one that is
        // missing or empty. An empty list gives true.
        for (int i = 0; i < list.size(); i++) {
            byte[] modelData = FileUtils.readModelAsset(context, list.get(i));
            if (isByteEmpty(modelData)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 从文件中读取内容.
     */
    public static String loadBuriedJson(String buriedFilePath) {
        // Returns "" when the file is missing or any exception occurs while reading.
        BufferedReader bufferedReader = null;
        String businessInfo = "";
        try {
            File businessFile = new File(buriedFilePath);
            if (businessFile.exists()) {
                // 读取文件
                FileInputStream businessFileInputStream = new FileInputStream(businessFile);

                bufferedReader = new BufferedReader(new InputStreamReader(businessFileInputStream));
                StringBuilder result = new StringBuilder();
                String line;
                // readLine drops line terminators and lines are appended with nothing between
                // them, so "a\nb" comes back as "ab". InputStreamReader decodes with the platform
                // default charset.
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }

                businessInfo = result.toString();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (null != bufferedReader) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
            }
        }

        return businessInfo;
    }

    /**
     * 从文件中读取内容,内容为空或读取失败时返回null.
     */
    public static String loadBuriedList(String buriedFilePath) {
        BufferedReader bufferedReader = null;
        // A missing file leaves this initial "" and returns it. Only empty content or an exception
        // gives null.
        String businessInfo = "";
        try {
            File businessFile = new File(buriedFilePath);
            if (businessFile.exists()) {
                // 读取文件
                FileInputStream businessFileInputStream = new FileInputStream(businessFile);

                bufferedReader = new BufferedReader(new InputStreamReader(businessFileInputStream));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }

                businessInfo = result.toString();
                // TextUtils.isEmpty is true for a zero-length string, so a file of only blank
                // lines, which join to "", also gives null.
                if (TextUtils.isEmpty(businessInfo)) {
                    businessInfo = null;
                }
            }
        } catch (Exception e) {
            businessInfo = null;
        } finally {
            try {
                if (null != bufferedReader) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                Loggers.e(e);
            }
        }

        return businessInfo;
    }

    public static String readAsset(Context context, String assetPath) {
        // Lines are joined without terminators, as in loadBuriedJson. If the asset cannot be
        // opened, the result is "".
        StringBuilder result = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(assetPath)));
            String line;
            while ((line = bf.readLine()) != null) {
                result.append(line);
            }
            bf.close();
        } catch (IOException e) {
            Loggers.e(e);
        }
        return result.toString();
    }

    /**
     * 读文件的第一行
     * 
     * @param filePath 文件地址
     * @return 第一行的内容
     * @throws IOException 异常
     */
    public static String readFileFirstLine(String filePath) throws IOException {
        // Returns null for an empty file, because readLine returns null at end of stream. A
        // missing file throws FileNotFoundException to the caller.
        String res = "";

        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                filePath)));
        try {
            res = reader.readLine();
        } finally {
            reader.close();
        }

        return res;
    }

    public static byte[] readModelAsset(Context context, String modelPath) {
        byte[] buffer = null;
        AssetManager assetManager = null;
        try {
            assetManager = context.getAssets();
            InputStream bf = assetManager.open(modelPath);
            // The whole asset is loaded into memory. An open or read failure leaves buffer null.
            buffer = InputStreamTOByte(bf);
            bf.close();
        } catch (Exception e) {
            // When the asset cannot be opened, the buffer stays null, which isModelLegal treats
            // like empty data.
            Loggers.e(e.toString());
        }
        return buffer;
    }

    /**
     * 从缓存内容读取Object
     * 
     * @param context 上下文
     * @param fileName 文件名称
     * @return Object
     */
    public static Object readObjectFromCache(Context context, String fileName) {
        Object obj = null;
        try {
            // The folder is <cacheDir>/obj_cache, matching saveObjectToCache.
            String path = context.getCacheDir().getAbsolutePath() + File.separator + OBJECT_CACHE_DIR;
            File file = new File(path);
            // A missing folder is created, but the file inside it still does not exist. Opening it
            // then fails and the method returns null.
            if (!file.exists()) {
                file.mkdirs();
            }
            FileInputStream fis = new FileInputStream(new File(file.getAbsolutePath() + File.separator + fileName));
            ObjectInputStream ois = new ObjectInputStream(fis);
            try {
                // The caller must cast the result, and its type is not checked here.
                // ClassNotFoundException is logged and gives null.
                obj = ois.readObject();
            } catch (ClassNotFoundException e) {
                Loggers.e(e);
            } finally {
                ois.close();
                fis.close();
            }
        } catch (Exception e) {
            obj = null;
        }
        return obj;
    }

    public static Object readObjectFromFile(Context context, String fileName) {
        Object obj = null;
        try {
            // Same path expression as saveObjectToFile and removeObjectFile, so all three agree on
            // the folder.
            String path = context.getFilesDir().getAbsolutePath() + OBJECT_PERSISTANCE_DIR;
            File file = new File(path);
            // When the folder is missing it is created, and null is returned at once, since
            // nothing can have been saved yet.
            if (!file.exists()) {
                file.mkdirs();
                return obj;
            }
            FileInputStream fis = new FileInputStream(new File(file.getAbsolutePath() + File.separator + fileName));
            ObjectInputStream ois = new ObjectInputStream(fis);

            try {
                // A ClassNotFoundException is swallowed here, and any I/O error is caught below,
                // so every failure shows up only as null.
                obj = ois.readObject();
            } catch (ClassNotFoundException e) {
            } finally {
                ois.close();
                fis.close();
            }
        } catch (Exception e) {
            obj = null;
        }

        return obj;
    }

    public static void removeObjectCacheFile(Context context, String fileName) {
        // The delete result is not checked, so a missing file is silently ignored.
        String filePath = context.getCacheDir().getAbsolutePath() + File.separator + OBJECT_CACHE_DIR + File.separator + fileName;
        File file = new File(filePath);
        file.delete();
    }

    public static void removeObjectFile(Context context, String fileName) {
        String path = context.getFilesDir().getAbsolutePath() + OBJECT_PERSISTANCE_DIR;
        File file = new File(path + File.separator + fileName);
        // Deletes the file under the same folder saveObjectToFile writes to. A missing file does
        // nothing.
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean renameOnOverrite(Context context, String tempFileName, String mainFileName) {
        // Both names are taken relative to the app files dir.
        String srcFileName = context.getFilesDir().getAbsolutePath() + File.separator + tempFileName;
        String dstFileName = context.getFilesDir().getAbsolutePath() + File.separator + mainFileName;
        File dst = new File(dstFileName);
        boolean success = false;
        File src = new File(srcFileName);
        // The direct rename is tried first. If it fails, the destination is deleted and the rename
        // is tried once more. If that second try also fails, the old destination is gone and the
        // data stays under the source name.
        if (!src.renameTo(dst)) {
            dst.delete();
            success = src.renameTo(dst);
        } else {
            success = true;
        }

        return success;
    }

    public static void saveBitmapToFile(File targetFile, Bitmap bitmap) {
        // The parent folder is made and any old file is deleted before writing. Errors are only
        // logged, and the method returns nothing.
        createParentDir(targetFile);
        if (targetFile.exists()) {
            targetFile.delete();
        }

        FileOutputStream out = null;
        BufferedOutputStream bos = null;
        try {
            out = new FileOutputStream(targetFile);
            bos = new BufferedOutputStream(out);
            // Writes JPEG at quality 100, so any alpha channel in the bitmap is not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            Loggers.e(e.toString());
        } finally {
            try {
                if (null != out) {
                    out.flush();
                    out.close();
                }
                if (null != bos) {
                    bos.flush();
                    bos.close();
                }
            } catch (Throwable e) {
                Loggers.e(e);
            }
        }
    }

    /**
     * 保存Object到缓存
     * 
     * @param context 上下文
     * @param fileName 文件名称
     * @param objToPersist 对象
     * @return true表示成功
     */
    public static boolean saveObjectToCache(Context context, String fileName, Object objToPersist) {
        boolean success = false;
        try {
            // The object is serialized into memory before the file is opened. A serialization
            // error, such as NotSerializableException for a non-Serializable object, therefore
            // throws before the file is touched and leaves any existing file intact.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(objToPersist);
            oos.close();

            String path = context.getCacheDir().getAbsolutePath() + File.separator + OBJECT_CACHE_DIR;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
                file.createNewFile();
            }

            // FileOutputStream truncates an existing file of this name. Any exception is swallowed
            // and gives false.
            FileOutputStream fos = new FileOutputStream(new File(file.getAbsolutePath() + File.separator + fileName));
            fos.write(baos.toByteArray());
            baos.close();
            fos.close();
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    public static boolean saveObjectToFile(Context context, String fileName, Object objToPersist) {
        boolean success = false;
        try {
            // Same in-memory serialization first as saveObjectToCache, but here failures are
            // logged as well as returning false.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(objToPersist);
            oos.close();

            String path = context.getFilesDir().getAbsolutePath() + OBJECT_PERSISTANCE_DIR;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(new File(file.getAbsolutePath() + File.separator
                    + fileName));
            fos.write(baos.toByteArray());
            baos.close();
            fos.close();
            success = true;
        } catch (Exception e) {
            Loggers.e(e);
        }
        return success;
    }

    /**
     * 保存流到文件
     * 
     * @param context 上下文
     * @param fileName 文件名称
     * @param inputStream 输入流
     * @return true表示成功
     */
    public static boolean saveStreamToFile(Context context, String fileName, InputStream inputStream) {
        boolean success = false;
        FileOutputStream fileOutputStream = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        int len = 0;
        // Example: fileName "state" is written first as "state_temp" in the app files dir.
        String tmpFileName = fileName + "_temp";
        try {
            // MODE_PRIVATE replaces any existing temp file of this name in the app's files dir.
            // On an IOException while copying the temp file is deleted, fileName is left as it
            // was, and false is returned.
            fileOutputStream = context.openFileOutput(tmpFileName, Context.MODE_PRIVATE);
            while ((len = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }

            // 表示完成后，重命名
            success = renameOnOverrite(context, tmpFileName, fileName);
        } catch (IOException e) {
            context.deleteFile(tmpFileName);
        } finally {
            try {
                if (null != fileOutputStream) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                Loggers.e(e);
            }

            try {
                // The input stream is closed here as well, so this method takes ownership of it,
                // unlike copyStream.
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Loggers.e(e);
            }

        }
        return success;
    }

    /**
      * @param targetFile 文件
      * @param content 内容
      * @return 结果
      * 
      */
    public static boolean saveStringToFile(File targetFile, String content) {
        // Overwrites instead of appending.
        return saveStringToFile(targetFile, content, false);
    }

    /**
     * 保存String到文件
     * 
     * @param targetFile 目标文件
     * @param content 内容
     * @param append true表示在文件末尾添加
     * @return true表示成功
     */
    public static boolean saveStringToFile(File targetFile, String content, boolean append) {
        boolean isSaveSuccess = false;
        // Null or empty content returns false without creating or touching the file.
        if (!TextUtils.isEmpty(content)) {
            BufferedReader reader = null;
            BufferedWriter writer = null;
            try {
                int writeCount = 0;
                if (!targetFile.exists()) {
                    // If creating the file or its folders fails, the next check is false,
                    // writeCount stays 0, and the length test below fails.
                    FileUtils.createNewFileAndParentDir(targetFile);
                }
                if (targetFile.exists()) {
                    reader = new BufferedReader(new StringReader(content));
                    // FileWriter encodes with the platform default charset. When append is true,
                    // the text goes after the existing content.
                    writer = new BufferedWriter(new FileWriter(targetFile, append));
                    char[] cbuf = new char[DEFAULT_BUFFER_SIZE];
                    int count = 0;
                    while ((count = reader.read(cbuf, 0, DEFAULT_BUFFER_SIZE)) != -1) {
                        writer.write(cbuf, 0, count);
                        writeCount += count;
                    }
                    writer.flush();
                }

                // Counts chars, not bytes. Example: "abc" gives writeCount 3, which equals the
                // length, so the result is true.
                if (content.length() == writeCount) {
                    isSaveSuccess = true;
                }
            } catch (IOException e) {
                Loggers.e(e);
            } finally {
                try {
                    if (null != writer) {
                        writer.close();
                    }
                    if (null != reader) {
                        reader.close();
                    }
                } catch (IOException e) {
                    Loggers.e(e);
                }
            }
        }
        return isSaveSuccess;
    }

    public static void setCardsDir(Context context) {
        // The context parameter is not used. Example: homeDir ".../VelleTix/" gives
        // ".../VelleTix/cards/". The download, image, tmp and skin setters below follow the same
        // pattern.
        StringBuilder builder = new StringBuilder();
        String homeDir = getHomeDir();
        builder.append(homeDir);
        builder.append(FILE_NAME_CARDS);
        builder.append(File.separatorChar);
        FileUtils.cardsDir = builder.toString();
    }

    public static void setDownloadDir(Context context) {
        StringBuilder builder = new StringBuilder();
        String homeDir = getHomeDir();
        builder.append(homeDir);
        builder.append(FILE_NAME_DOWNLOAD);
        builder.append(File.separatorChar);
        FileUtils.downloadDir = builder.toString();
    }

    public static void setHomeDir(Context context) {
        // External storage is used only when it is mounted and its root exists.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().exists()) {
            StringBuilder builder = new StringBuilder();
            builder.append(Environment.getExternalStorageDirectory());
            builder.append(File.separator);
            builder.append(CACHE_FILE_NAME);
            builder.append(File.separator);
            FileUtils.homeDir = builder.toString();

        } else {
            // Fallback under the app files dir. Both separatorChar and separator are appended, so
            // the path holds two separators in a row, and java.io.File collapses them when it is
            // used.
            StringBuilder builder = new StringBuilder();
            builder.append(context.getFilesDir().getAbsolutePath());
            builder.append(File.separatorChar);
            builder.append(File.separator);
            builder.append(CACHE_FILE_NAME);
            builder.append(File.separator);
            FileUtils.homeDir = builder.toString();
        }
    }

    public static void setImageDir(Context context) {
        StringBuilder builder = new StringBuilder();
        String homeDir = getHomeDir();
        builder.append(homeDir);
        builder.append(FILE_NAME_IMAGE);
        builder.append(File.separatorChar);
        FileUtils.imageDir = builder.toString();
    }

    public static void setTempDir(Context context) {
        StringBuilder builder = new StringBuilder();
        String homeDir = getHomeDir();
        builder.append(homeDir);
        builder.append(FILE_NAME_TMP);
        builder.append(File.separatorChar);
        FileUtils.tempDir = builder.toString();
    }

    public static void setWatchSkinDir(Context context) {
        StringBuilder builder = new StringBuilder();
        String homeDir = getHomeDir();
        builder.append(homeDir);
        builder.append(FILE_NAME_SKIN);
        builder.append(File.separatorChar);
        FileUtils.watchSkinDir = builder.toString();
    }

    /**
     * 按传入的参数向filepath指定的文件内写入内容 这里是覆盖写入
     */
    public static synchronized void writeFile(String filepath, String content) throws IOException {

        // The method is synchronized on the FileUtils class, so two writeFile calls never
        // interleave. The other methods here do not take that lock. FileWriter truncates the file
        // and encodes with the platform default charset.
        FileWriter writer = new FileWriter(filepath);
        try {
            writer.write(content, 0, content.length());
            writer.flush();
        } finally {
            writer.close();
        }
    }

    public static void writeLog(String fileName, String content) {
        try {
            if(!TextUtils.isEmpty(content)){
                // Always appends under the external-storage VelleTix folder, whatever path
                // setHomeDir chose. Exceptions are logged and not rethrown.
                String homeDir = Environment.getExternalStorageDirectory() + File.separator + CACHE_FILE_NAME;
                saveStringToFile(new File(homeDir, fileName), content,true);
            }
        } catch (Exception e) {
            Loggers.e(e);
        }

    }
}
