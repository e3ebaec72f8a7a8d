/*
 * Sends a disk file, or one text entry packed into a zip, to the servlet response as an
 * attachment; both paths share one header helper.
 */
package com.branovik.base.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件下载
 */
public class HttpUtil {

    /**
     * 下载磁盘上的文件，fileName 为下载时的文件名
     */
    public static void downLoadFile(HttpServletResponse response, String filePath, String fileName) throws IOException {
        // Headers are set before any body bytes because they cannot change once the response is
        // committed; a missing file then fails in Files.copy with an IOException.
        setAttachmentHeader(response, fileName);
        Files.copy(Paths.get(filePath), response.getOutputStream());
        response.flushBuffer();
    }

    /**
     * 把文本内容以 zipName.zip 下载，压缩包内为 zipName/fileName（导入时按压缩包名找到该目录）
     */
    public static void downLoadFile(HttpServletRequest request, HttpServletResponse response, String content,
                                    String fileName, String zipName) throws IOException {
        setAttachmentHeader(response, zipName + ".zip");
        OutputStream out = response.getOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8);
        zip.putNextEntry(new ZipEntry(zipName + "/" + fileName));
        // Null content produces an empty entry instead of failing.
        zip.write(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        // finish writes the zip's trailing directory without closing the servlet output stream.
        zip.finish();
        response.flushBuffer();
    }

    private static void setAttachmentHeader(HttpServletResponse response, String fileName) throws IOException {
        response.setContentType("application/octet-stream");
        // URLEncoder turns spaces into +, so these are rewritten to %20, e.g. "my file.zip"
        // becomes my%20file.zip.
        response.setHeader("Content-Disposition", "attachment;filename="
                + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
    }
}
