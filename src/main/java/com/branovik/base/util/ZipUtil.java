/*
 * Extracts an uploaded zip into a directory using UTF-8 entry names, so an export from HttpUtil
 * lands at dir/zipName/fileName; the upload stream is closed afterwards.
 */
package com.branovik.base.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.web.multipart.MultipartFile;

/**
 * 压缩包工具
 */
public class ZipUtil {

    /**
     * 把上传的zip解压到目录 dir 下
     */
    public static void unZipFile(MultipartFile file, String dir) throws IOException {
        try (InputStream in = file.getInputStream()) {
            cn.hutool.core.util.ZipUtil.unzip(in, new File(dir), StandardCharsets.UTF_8);
        }
    }
}
