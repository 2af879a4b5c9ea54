/*
 * Resolves relative paths against external storage, or the download cache directory when storage
 * is not mounted, and offers helpers to create files and directories there, copy a stream to a
 * file, read a file into memory and format byte counts. The relative-path helpers prepend
 * getSDPath, which always ends with a slash; write2SDFromInput and getBytesByFile take full paths
 * or File objects instead.
 */
package com.base.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtils {

    //获取SD卡根目录
    public static String getSDPath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            return Environment.getExternalStorageDirectory().toString() + "/";//获取跟目录
        } else {
            //返回手机缓存目录
            return Environment.getDownloadCacheDirectory().toString() + "/";
        }

    }

    /**
     * 在SD卡上创建文件
     *
     * @param fileName
     * @return
     * @throws IOException
     */
    public static File creatSDFile(String fileName) throws IOException {
        File file = new File(getSDPath() + fileName);
        // The result of createNewFile is ignored, so an existing file is returned as is; a missing
        // parent directory makes it throw IOException.
        file.createNewFile();
        return file;
    }

    //在SD卡创建目录
    public static File creatSDDir(String dirName) {
        File dir = new File(getSDPath() + dirName);
        // mkdir creates only the last path segment and its result is ignored, so the returned File
        // may not exist.
        dir.mkdir();
        return dir;
    }

    //判断文件是否存在
    public static boolean isFileExist(String filePath) {
        File file = new File(getSDPath() + filePath);
        return file.exists();
    }

    /**
     * Exceptions are printed and null is returned, so a failed copy is not taken for the file;
     * input is not closed here and stays with the caller.
     */
    public static File write2SDFromInput(String filePath, InputStream input) {
        File file = new File(filePath);
        OutputStream output = null;
        try {
            file.createNewFile();
            output = new FileOutputStream(file);
            byte buffer[] = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                output.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return file;
    }

    public static byte[] getBytesByFile(File file) {
        // Returns null for a null file or any read error, so callers must check for null.
        if (file == null) return null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            byte[] data = bos.toByteArray();
            bos.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String size2string(long size) {
        DecimalFormat df = new DecimalFormat("0.00");

        // Thresholds are strict: exactly 1024 bytes stays "1024B", 2048 gives "2.00K", and 1572864
        // gives 1572864/1024/1024 = 1.5, shown as "1.50M".
        if (size > 1024 * 1024) {
            return df.format(size / 1024.0f / 1024) + "M";
        } else if (size > 1024) {
            return df.format(size / 1024.0f) + "K";
        } else {
            return size + "B";
        }
    }
}
