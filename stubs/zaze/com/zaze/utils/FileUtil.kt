/** Stand-in for the zaze utility library's FileUtil (not served by any registry): small file helpers over java.io. */
package com.zaze.utils

import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileUtil {

    /**
     * The external storage root, without a trailing slash.
     */
    @JvmStatic
    fun getSDCardRoot(): String = Environment.getExternalStorageDirectory().absolutePath

    /**
     * Creates the file (and its folders) when it does not exist yet; true when it exists afterwards.
     */
    @JvmStatic
    fun createFileNotExists(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        if (file.exists()) return file.isFile
        return try {
            file.parentFile?.mkdirs()
            file.createNewFile() || file.isFile
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Deletes whatever is at path (and its folders) and creates an empty file; true on success.
     */
    @JvmStatic
    fun reCreateFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        deleteFile(path)
        return createFileNotExists(path)
    }

    /**
     * Appends content (UTF-8) to the file at path, creating it when missing. When the file would
     * grow beyond maxSize bytes it is emptied first, so old content gives way to the new one.
     */
    @JvmStatic
    fun writeToFile(path: String?, content: String?, maxSize: Long): Boolean {
        if (path.isNullOrEmpty() || content == null) return false
        if (!createFileNotExists(path)) return false
        val file = File(path)
        val bytes = content.toByteArray(Charsets.UTF_8)
        val append = file.length() + bytes.size <= maxSize
        return try {
            FileOutputStream(file, append).use { it.write(bytes) }
            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Deletes the file or folder (with its content) at path; true when nothing is left there.
     */
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        if (!file.exists()) return true
        return file.deleteRecursively()
    }
}
