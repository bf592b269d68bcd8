/*
 * File helpers for the app's data folder on external storage. Strings are written and read in the
 * length-prefixed UTF format of RandomAccessFile, so writeStringToFile and readStringFromFile must
 * be used as a pair.
 */
package com.xh.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {
    private static final String XUE_HAI_FOLDER = "zalnerex";
    private static final String FILE_BASES = "filebases";
    /**
     * Fixed at 0, so it always becomes the literal "0" folder segment.
     */
    private static final int SCHOOL_ID = 0;

    /**
     * 初始化数据存储根路径
     */
    private static String initFileDataRootPath(String packageName) {
        // Example: package com.a gives <sdcard>/zalnerex/0/filebases/com.a.
        return getSDCardRoot() + XUE_HAI_FOLDER + File.separator + SCHOOL_ID
                + File.separator + FILE_BASES + File.separator + packageName;
    }

    /**
     * 初始化文件系统文件
     */
    public static File initFileBaseFile(Context context, String fileName) {
        // The argument is only the last path segment; the app's own package name comes from
        // context. For example, data in app com.a gives <sdcard>/zalnerex/0/filebases/com.a/data.
        String path = initFileDataRootPath(context.getPackageName())
                + File.separator + fileName;
        return new File(path);
    }

    /**
     * 获取sd卡根目录路径，格式为/mnt/sdcard/ 或者其他根目录
     *
     * @return String
     */
    public static String getSDCardRoot() {
        // The trailing separator lets callers append a folder name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * 将字符串存入到本地
     */
    public static void writeStringToFile(File filePath, String str) {
        try (RandomAccessFile raf = new RandomAccessFile(filePath, "rw")) {
            // writeUTF writes a two-byte length followed by the text, so a string longer than
            // 65535 encoded bytes throws; that exception is caught here and only printed.
            raf.writeUTF(str);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取本地字符串数据
     */
    public static String readStringFromFile(File filePath) {
        String data = null;
        if (filePath == null) {
            return data;
        }
        try (RandomAccessFile raf = new RandomAccessFile(filePath, "rw")) {
            // Reads back the length-prefixed text from the start of the file; an empty file ends
            // early and the method returns null.
            data = raf.readUTF();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(File file) {
        // A missing file counts as deleted (true); a directory, or a delete that fails, gives
        // false.
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            if (file.isFile()) {
                if (file.delete()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

}
