/*
 * Provides small file-system helpers for the temp directory, folder creation, deletion,
 * extensions, readable sizes and UTF-8 reads, mostly delegating to hutool.
 */
package com.branovik.base.util;

import cn.hutool.core.io.file.FileNameUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具（委托 hutool）
 */
public class FileUtil {

    /**
     * 系统临时目录，以分隔符结尾
     */
    public static String getIoTmpdir() {
        String tmp = System.getProperty("java.io.tmpdir");
        // Appends the separator only when it is missing, e.g. /tmp becomes /tmp/, so callers can
        // concatenate a file name directly.
        return tmp.endsWith(File.separator) ? tmp : tmp + File.separator;
    }

    /**
     * 创建目录（含上级目录）
     */
    public static void createFolder(String path, boolean mkdirs) {
        File folder = new File(path);
        // An existing path is left alone; with mkdirs false only the last level is created, so a
        // missing parent leaves the folder uncreated.
        if (!folder.exists()) {
            if (mkdirs) {
                folder.mkdirs();
            } else {
                folder.mkdir();
            }
        }
    }

    public static void deleteFile(String path) {
        // hutool's del also removes a directory together with its contents.
        cn.hutool.core.io.FileUtil.del(path);
    }

    public static void deleteDir(File dir) {
        cn.hutool.core.io.FileUtil.del(dir);
    }

    /**
     * 扩展名（不含点），没有扩展名时为空串
     */
    public static String getFileExt(String fileName) {
        return FileNameUtil.extName(fileName);
    }

    /**
     * 可读的文件大小，如 1.5 MB
     */
    public static String getSize(long size) {
        return cn.hutool.core.io.FileUtil.readableFileSize(size);
    }

    /**
     * 以UTF-8读取文本文件；文件不存在时抛出运行时异常
     */
    public static String readFile(String path) {
        return cn.hutool.core.io.FileUtil.readString(new File(path), StandardCharsets.UTF_8);
    }
}
