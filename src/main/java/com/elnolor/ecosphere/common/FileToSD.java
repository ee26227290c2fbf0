/*
 * Writes raw bytes to a named file in a folder on external storage and reports whether the write
 * finished without an exception. writeToSdcard has an empty body.
 */
package com.elnolor.ecosphere.common;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileToSD {

    /** 将文件写入SD */
    public static boolean writeFile(byte[] cd, String datapath, String name) {
        boolean flag = false;
        String path = "";
        // If external storage is not mounted, path stays "". For example, name "a.txt" then
        // resolves against the working directory instead of <storage>/<datapath>/a.txt.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory() + File.separator
                    + datapath + File.separator;

        }
        File fp = new File(path);
        if (!fp.exists()) {
            // The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
            // constructor throws, and the method returns false.
            fp.mkdirs();
        }

        File filedir = new File(path + name);
        FileOutputStream fos = null;
        try {
            // Opened in append mode, so repeated calls add bytes to the end of the file instead of
            // overwriting it.
            fos = new FileOutputStream(filedir, true);
            fos.write(cd);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static final void writeToSdcard(String errorInfo) {
    }
}
