/*
 * Helpers to locate a file in the app's private files directory, create a file along with its
 * missing parent folders, and delete a folder tree. Each reports failure through a null or false
 * result.
 */
package cn.tortador.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    /**
     * 获取应用files目录下的文件
     */
    public static File getFileFromAppFiles(Context context, String fileName) {
        File dir = context.getFilesDir();
        return dir != null ? new File(dir, fileName) : null;
    }

    /**
     * 创建文件，必要时创建上级目录
     * @param deleteOld 文件已存在时是否先删除旧文件
     * @return true：文件已就绪
     */
    public static boolean createFile(File file, boolean deleteOld) {
        if (file.exists()) {
            if (!deleteOld) {
                return true;
            }
            // If the old file can't be deleted, the method returns false without trying to create
            // a new one.
            if (!file.delete()) {
                return false;
            }
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            // createNewFile returns false if the file already exists, so true means this call
            // created it.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除目录及其中所有文件
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        // Child deletions go unchecked; if any fails, the folder stays non-empty and this delete
        // returns false. For a plain file, listFiles gives null, so only the file itself is
        // deleted.
        return dir.delete();
    }
}
