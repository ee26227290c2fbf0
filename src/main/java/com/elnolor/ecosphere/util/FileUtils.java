package com.elnolor.ecosphere.util;

import com.elnolor.utils.FileUtil;

import java.io.InputStream;

public class FileUtils {

    /** the whole stream as text (see FileUtil.readStream) */
    public static String readInStream(InputStream in) {
        return FileUtil.readStream(in);
    }
}
