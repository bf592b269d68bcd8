/*
 * Keeps one string in a file named by the caller, under the app's folder in external storage; the
 * file and its parent folders are created up front.
 */
package com.xh.common.util;

import com.xh.xhcore.common.base.XhBaseApplication;

import java.io.File;
import java.io.IOException;

/**
 * 读取/存储 字符串
 */
public class DataFile {
    private File dataFile;

    public DataFile(String fileName) {
        this.dataFile = FileUtils.initFileBaseFile(XhBaseApplication.mContext, fileName);
        checkFileExist();
    }


    private boolean checkFileExist() {
        // Creates missing parent folders and then an empty file; false means one of these steps
        // failed, while an IOException is only printed.
        if (!dataFile.exists()) {
            File parentFile = new File(dataFile.getParent());
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                return false;
            }

            try {
                if (!dataFile.createNewFile()) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void saveData(String data) {
        if (dataFile != null) {
            // Checks again before each write, so a file that was deleted since construction is
            // created again.
            checkFileExist();
            FileUtils.writeStringToFile(dataFile, data);
        }
    }

    public String readData() {
        // Returns null while nothing has been saved yet, because reading an empty file ends early.
        return FileUtils.readStringFromFile(dataFile);
    }
}
