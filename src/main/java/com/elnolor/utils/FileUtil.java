/*
 * Static helpers that read text from assets, files and streams, compute and format file sizes,
 * copy raw resources and URL downloads to storage, resolve app directories, and delete files or
 * directory trees. Most methods print exceptions and signal failure through null, an empty string,
 * 0, 2 or false instead of throwing. The three-argument download combines getInputStreamFromUrl
 * with the instance method writeToSDCard. deleteFolder dispatches to deleteFile or to the
 * recursive deleteDirectory.
 */
package com.elnolor.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;


import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtil {


    /**
     * 从assets目录下读取String
     *
     * @param c
     * @param fileName
     * @return content
     */
    public static String getStringFromAssets(Context c, String fileName) {
        // Lines are joined without their terminators, so "a\nb" comes back as "ab"; decoding uses
        // the platform default charset, and any failure, including a missing asset, returns null.
        try {
            String s = "";
            InputStream is = c.getResources().getAssets().open(fileName);

            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String line;

            try {
                while ((line = br.readLine()) != null) {
                    s += line;
                }
            } finally {
                br.close();
            }

            return s;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从sd获取String
     *
     * @param c
     * @param filePath
     * @return
     */
    public static String getStringBySDPath(Context c, String filePath) {
        File file = new File(filePath);

        // Lines are concatenated without terminators; a missing file or a read error returns null,
        // and the reader is closed in finally before the result is returned.
        try {
            String s = "";
            FileReader in = new FileReader(file);

            BufferedReader br = new BufferedReader(in);

            String line;
            try {
                while ((line = br.readLine()) != null) {
                    s += line;
                }
                return s;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 按字符读文件
     *
     * @param fileName
     * @return content
     */
    public static String readFileByChars(String fileName) {
        // Reads one char at a time and drops every '\r' while keeping '\n', so "a\r\nb" becomes
        // "a\nb"; on an error the content read so far is returned, and that may be "".
        File file = new File(fileName);
        InputStreamReader read = null;
        String content = "";
        try {
            read = new InputStreamReader(new FileInputStream(file));
            int temp = 0;
            while ((temp = read.read()) != -1) {
                if (((char) temp) != '\r') {
                    content += String.valueOf((char) temp);
                }
            }
            read.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 读取InputStream流
     *
     * @param in stream
     * @return string
     */
    public static String readStream(InputStream in) {
        // Copies the stream byte by byte into memory and decodes it with the platform default
        // charset; an IOException returns "" and discards the partial data. This method does not
        // close the stream.
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = in.read();
            while (i != -1) {
                bo.write(i);
                i = in.read();
            }
            return bo.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 取得文件大小
     *
     * @param f
     * @return long
     * @throws IOException
     */
    public static long getFileSize(File f) throws IOException {
        // Returns f.length() for an existing file and 0 otherwise; opening a FileInputStream first
        // makes an unreadable file or a directory throw FileNotFoundException instead of reporting
        // a size.
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            size = f.length();
            fis.close();
        }
        return size;
    }

    /**
     * 返回文件大小,带单位
     *
     * @param f
     * @return string
     */
    public static String formatFileSize(File f) {
        // Picks the unit by range, e.g. 1536 bytes is below 1024*1024, so 1536/1024 = 1.5 prints
        // as "1.50kb"; the "#.00" pattern drops a leading zero, so 0 bytes gives ".00b". Any
        // failure leaves the result "".
        String size = "";
        try {
            final long t = getFileSize(f);
            final DecimalFormat fnum = new DecimalFormat("#.00");
            if (t < 1024) {
                size = fnum.format((double) t) + "b";
            } else if (t < 1024 * 1024) {
                size = fnum.format((double) t / 1024) + "kb";
            } else if (t < 1024 * 1024 * 1024) {
                size = fnum.format((double) t / 1024 / 1024) + "mb";
            } else {
                size = fnum.format((double) t / 1024 / 1024 / 1024) + "gb";
            }
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * 复制res中的资源文件到SDCARD
     *
     * @param c
     * @param resId
     * @param outFile
     */
    public static void copyResToSdcard(Context c, int resId, String outFile) {
        // Streams the raw resource to outFile in 8 KB chunks; errors while opening or writing are
        // swallowed, which can leave outFile absent or partly written, and both streams are closed
        // in finally.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = c.getResources().openRawResource(resId);
            fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获得应用程序所在目录
     *
     * @return string
     */
    public static String getAppDir(String appDirName) {
        // Returns the external storage root plus "/" plus appDirName when AndroidUtil reports an
        // SD card, otherwise ""; the directory is not created here.
        if (AndroidUtil.existSdcard()) {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            return rootPath + "/" + appDirName;
        } else {
            return "";
        }
    }

    /**
     * 获得APP某目录的缓存路径
     *
     * @param c      context
     * @param subDir sub dir under app cachesdir, should from a constant name, can be null
     * @return path
     */
    public static String getAppCacheDir(Context c, String subDir) {
        // Uses the external cache dir when an SD card exists and the internal cache otherwise; a
        // null or empty subDir returns the base path, while e.g. "img" appends a separator and
        // "img".
        String path = "";
        if (AndroidUtil.existSdcard()) {
            File cacheDir = c.getExternalCacheDir();
            path = cacheDir.getAbsolutePath();
        } else {
            path = c.getCacheDir().getAbsolutePath();
        }

        if (!TextUtils.isEmpty(subDir)) {
            path += File.separator + subDir;
        }

        return path;
    }

    /**
     * 获取指定URL内容
     *
     * @param urlStr
     * @return
     */
    public static String download(String urlStr) {
        // Concatenates the response lines without terminators; any failure, including a null
        // stream from getInputStreamFromUrl, is printed, and whatever was read so far is returned,
        // "" at worst.
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        try {
            buffer = new BufferedReader(new InputStreamReader(FileUtil.getInputStreamFromUrl(urlStr)));
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 把从Internet上下载的内容写到SD卡中
     *
     * @param urlStr
     * @param path
     * @param fileName
     * @return
     */
    public static int download(String urlStr, String path, String fileName) {
        // Returns 1 when the file was written and 2 when it already exists, the stream could not
        // be opened, writing failed or an exception occurred. The existence check uses path +
        // fileName with no separator added, so path must end with one.
        InputStream inputStream = null;
        // writeToSDCard is an instance method, so an instance is needed to call it.
        FileUtil utils = new FileUtil();
        File file = new File(path + fileName);
        if (file.exists()) {
            return 2;
        } else {
            try {
                inputStream = getInputStreamFromUrl(urlStr);
                if (inputStream == null) {
                    return 2;
                }
                File resultFile = utils.writeToSDCard(path, fileName, inputStream);
                if (resultFile == null) {
                    return 2;
                } else {
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return 2;
        }

    }

    /**
     * 从网络url中下载文件
     *
     * @param urlStr
     * @return
     */
    public static InputStream getInputStreamFromUrl(String urlStr) {


        // Opens an HttpURLConnection with default settings and returns its body stream; a
        // malformed URL or any I/O failure, including an HTTP error status that makes
        // getInputStream throw, returns null.
        try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();


            return urlConn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 写入到SD卡
     *
     * @param path
     * @param fileName
     * @param inputStream
     * @return
     */
    public File writeToSDCard(String path, String fileName, InputStream inputStream) {
        // Creates the directories of path, copies the stream in 4 KB chunks and returns the
        // written file. On IOException the partial file is deleted if the output had been opened,
        // and null is returned; the input stream is not closed here.
        File file = null;
        OutputStream output = null;
        try {
            File dir = new File(path);
            dir.mkdirs();

            file = new File(dir, fileName);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];// 每次存4K
            int temp;
            while ((temp = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, temp);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            if (output != null) {
                file.delete();
            }
            file = null;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 删除文件
     *
     * @param filePath
     * @return boolean
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Only an existing regular file is deleted; a directory or missing path returns false and
        // nothing changes.
        if (file.isFile() && file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * 删除文件夹
     *
     * @param filePath
     * @return boolean
     */
    public static boolean deleteDirectory(String filePath) {
        // java.io.File drops the appended trailing separator. Children are deleted depth-first,
        // stopping at the first failure with false, and then the emptied directory itself is
        // deleted; a missing path or a non-directory returns false.
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = FileUtil.deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else {
                flag = FileUtil.deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;

        return dirFile.delete();
    }

    /**
     * 删除文件或者文件夹
     *
     * @param path 待删除文件或者文件夹
     * @return 是否删除成功
     */
    public static boolean deleteFolder(String path) {
        File file = new File(path);
        // Dispatches on type: an existing file goes to deleteFile, anything else that exists goes
        // to deleteDirectory, and a missing path returns false.
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return deleteFile(path);
        } else {
            return deleteDirectory(path);
        }
    }

    /**
     * get file or dir size
     *
     * @param f file or dir
     * @return size
     */
    public static long getFileOrFolderSize(File f) {
        // For a directory only the File.length() values of its direct children are summed, so a
        // subfolder adds its own length value rather than the size of its contents; for a file the
        // result is its length.
        long size = 0;
        if (f.isDirectory()) {
            File flist[] = f.listFiles();
            for (File f1 : flist) {
                size = size + f1.length();
            }
        } else {
            size = f.length();
        }
        return size;
    }
}
