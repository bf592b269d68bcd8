package com.xh.common.util;

import com.xh.xhcore.common.base.XhBaseApplication;

import java.io.File;
import java.io.IOException;

/**
 * 读取/存储 字符串
 */
public class DataFile {
    /**
     * The path is fixed at construction; FileUtils.initFileBaseFile defines the layout.
     */
    private File dateFile;

    public DataFile(String filesName) {
        this.dateFile = FileUtils.initFileBaseFile(XhBaseApplication.mContext, filesName);
        checkFileExist();
    }


    /**
     * Creates missing parent directories and an empty file; returns false if either step fails.
     */
    private boolean checkFileExist() {
        if (!dateFile.exists()) {
            File parentFile = new File(dateFile.getParent());
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                return false;
            }

            try {
                if (!dateFile.createNewFile()) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void saveData(String data) {
        if (dateFile != null) {
            // Checked again on every save, so a file deleted since construction is recreated
            // before writing.
            checkFileExist();
            FileUtils.writeStringToFile(dateFile, data);
        }
    }

    /**
     * Returns null when the file is empty or cannot be read.
     */
    public String readDate() {
        return FileUtils.readStringFromFile(dateFile);
    }
}
