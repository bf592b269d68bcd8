/** Stand-in for the maker's network client library's CommonUtils (not served by any registry): the file service's upload URL. */
package com.xh.networkclient.common;

public class CommonUtils {

    /** Upload URL of the file service: system property xh.fs.upload.url, else the default. */
    public static String fsUploadUrl =
            System.getProperty("xh.fs.upload.url", "http://fs.homework-cloud.example/file/upload/oss");
}
