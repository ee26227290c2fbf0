/*
 * Wraps file I/O for an Android app: fixed-size byte records in the app's private files directory,
 * in-place patching through a memory map, and reading of asset and classpath resources. Failures
 * are printed and turned into default results such as zero-filled buffers, false, null or partial
 * text rather than thrown.
 */
package com.elnolor.lib_iot_client.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtil {
    private static String TAG = "FileUtil";

    /**
     * Returns len bytes. A missing file is created empty; if available() reports a size other than
     * len, the file is replaced by len zero bytes and zeros are returned, so a 10-byte file read
     * with len 16 becomes 16 zero bytes. Otherwise one read call fills the buffer.
     */
    public static byte[] readMapFile(String name, int len, Context context) {
        byte[] readData = new byte[len];
        try {

            File file = context.getFileStreamPath(name);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileInputStream in = context.openFileInput(name);
            if (len != in.available()) {
                delFile(name, context);
                writeFile(name, readData, context);
            } else {
                in.read(readData);// 注意这里不进行缓冲
            }
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readData;
    }


    private static boolean delFile(String name, Context context) {
        return context.deleteFile(name);
    }

    /***
     * 更改文件location地址为指定数据
     */
    public static boolean changeFile(String fileName, int location, byte[] sendData) {
        try {
            RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
            long length = raf.length();
            SLog.i(TAG, "文件总长字节是: " + length);
            FileChannel channel = raf.getChannel();
            MappedByteBuffer out = channel.map(FileChannel.MapMode.READ_WRITE, location, sendData.length);
            for (int i = 0; i < sendData.length; i++) {
                out.put(i, sendData[i]);
            }
            out.force();
            out.clear();
            channel.close();
            raf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static void writeFile(String name, byte[] srcData, Context context) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE truncates an existing file, so srcData replaces the whole content;
            // errors are only printed.
            fos = context.openFileOutput(name, Context.MODE_PRIVATE);
            fos.write(srcData);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /***
     * 作废
     */
    public static byte[] readFile(File file, int start_location, int length) throws IOException {

        try {
            RandomAccessFile raf1 = new RandomAccessFile(file, "rw");
            raf1.read(null, start_location, length);
            raf1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] readFile(FileInputStream in, Context context) throws IOException {
        byte[] readData = null;
        try {

            // Sizes the buffer from available() and reads once; the caller's stream is closed
            // here, and an exception leaves null or a partly filled array.
            readData = new byte[in.available()];
            in.read(readData);// 注意这里不进行缓冲
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readData;
    }

    /**
     * 读取assets中的文件为字符串
     */
    public static String inputStreamToString(Class obj, String fileName, Context context) {
        String packageName = obj.getName();
        String directoryName = File.separatorChar
                + packageName.replace('.', File.separatorChar);

        String pathName = directoryName.substring(0, directoryName.lastIndexOf(File.separatorChar));
        StringBuffer out = new StringBuffer();
        InputStream in = null;
        try {
            // Reads the asset in the platform default charset, 4096 characters at a time; on an
            // I/O error the text gathered so far is returned.
            AssetManager assetManager = context.getAssets();
            in = assetManager.open(fileName);
            InputStreamReader reader = new InputStreamReader(in);
            char[] b = new char[4096];
            for (int n; (n = reader.read(b)) != -1; ) {
                out.append(b, 0, n);
            }
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return out.toString();

    }

    /***
     * 使用ClassLoader加载主目录下的文件
     */
    public static InputStream fileToInputStream(Class obj, String fileName) {
        String packageName = obj.getName();
        String directoryName = File.separatorChar
                + packageName.replace('.', File.separatorChar);

        // For com.a.b.Foo the package path is /com/a/b, so fileName is looked up as
        // /com/a/b/fileName from the classpath root when the separator is '/'; a missing resource
        // gives null.
        String pathName = directoryName.substring(0, directoryName.lastIndexOf(File.separatorChar));
        return obj.getResourceAsStream(pathName + File.separatorChar + fileName);
    }


}
