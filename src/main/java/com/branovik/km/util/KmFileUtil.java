/*
 * Provides static helpers for library files: a suffix naming the items the user may not act on,
 * whole-array reads and writes, and zip downloads. In zipAndDownload a caller-supplied writer
 * fills a fresh work directory, whose tree is then streamed as a zip into the servlet response and
 * deleted afterwards. batchDownloadFile builds on it to pack templates fetched through
 * AttachmentService. zipName names the work directory under TEMP_FOLDER, so it must be unique for
 * each download.
 */
package com.branovik.km.util;

import com.branovik.base.attachment.AttachmentService;
import com.branovik.km.model.KmTemplate;
import com.branovik.km.model.vo.FolderFileVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.FileSystemUtils;

/**
 * 文库文件工具：读写文件、打包下载、无权限提示。
 */
public class KmFileUtil {

    /**
     * 临时目录（打包下载、解压上传的工作目录）
     */
    public static final String TEMP_FOLDER = System.getProperty("java.io.tmpdir") + File.separator + "attachFiles" + File.separator + "temp";

    /**
     * 无权限项的提示，接在操作结果消息后面；列表为空时为空串。例如 "，无权限操作：[a],[b]"
     */
    public static String getNoPermissionMsg(List<FolderFileVO> noPermissionList) {
        if (noPermissionList == null || noPermissionList.isEmpty()) {
            return "";
        }
        // Keeps the order of the list; an item with a null name shows as [null].
        return "，无权限操作：" + noPermissionList.stream().map(item -> "[" + item.getFileName() + "]").collect(Collectors.joining(","));
    }

    /**
     * 读出输入流的全部内容（不关闭流）
     */
    public static byte[] inputStreamToBytes(InputStream inputStream) throws IOException {
        return inputStream.readAllBytes();
    }

    /**
     * 把内容写到 path（缺少的上级目录会建好，已有文件被覆盖）
     */
    public static boolean writeToPath(String path, byte[] bytes) throws IOException {
        File file = new File(path);
        // A bare file name has no parent, so no directory is made; the mkdirs result is ignored,
        // and a failure shows up as an IOException from Files.write.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // A null array writes an empty file instead of failing.
        Files.write(file.toPath(), bytes == null ? new byte[0] : bytes);
        return true;
    }

    /**
     * 打包下载：在临时目录下建 zipName 目录交给 writer 写入文件和子目录，再把整个目录压成 zipName.zip
     * 作为附件写进响应；临时目录最后删除。
     */
    public static void zipAndDownload(String zipName, Consumer<String> writer, HttpServletResponse response) throws IOException {
        File root = new File(TEMP_FOLDER, zipName);
        try {
            // mkdirs runs inside the try so that the finally still deletes whatever was made; the
            // writer may build any subtree under the path it receives.
            root.mkdirs();
            writer.accept(root.getPath());
            String fileDisplay = URLEncoder.encode(zipName + ".zip", "utf-8");
            response.setContentType("application/zip");
            response.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
            response.addHeader("Content-Disposition", "attachment;filename=" + fileDisplay);
            response.addHeader("filename", fileDisplay);
            try (ZipOutputStream zip = new ZipOutputStream(response.getOutputStream(), StandardCharsets.UTF_8);
                 Stream<Path> paths = Files.walk(root.toPath())) {
                // Sorting places a directory before its contents, for example a, then a/x.txt,
                // then b, so each folder entry precedes the entries under it.
                for (Path path : (Iterable<Path>) paths.sorted()::iterator) {
                    // The root gets no entry and names are relative to it, so zipName does not
                    // appear as a top-level folder inside the archive.
                    if (path.equals(root.toPath())) {
                        continue;
                    }
                    String entry = root.toPath().relativize(path).toString().replace(File.separatorChar, '/');
                    if (Files.isDirectory(path)) {
                        // A trailing slash marks a directory entry, which keeps empty folders in
                        // the archive.
                        zip.putNextEntry(new ZipEntry(entry + "/"));
                    } else {
                        zip.putNextEntry(new ZipEntry(entry));
                        Files.copy(path, zip);
                    }
                    zip.closeEntry();
                }
            }
        } finally {
            FileSystemUtils.deleteRecursively(root);
        }
    }

    /**
     * 把多个模板打成一个 zip 下载，包内文件名为 名称.类型，重名的依次加 " (1)"、" (2)"。
     */
    public static void batchDownloadFile(List<KmTemplate> templates, HttpServletRequest request, HttpServletResponse response,
                                         AttachmentService attachmentService) throws IOException {
        String zipName = "template" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        zipAndDownload(zipName, rootPath -> templates.forEach(template -> {
            File file = new File(rootPath, template.getName() + "." + template.getTemplateFileType());
            // Probes until a free name is found: with three templates named plan of type docx, the
            // files become plan.docx, plan (1).docx and plan (2).docx.
            for (int i = 1; file.exists(); i++) {
                file = new File(rootPath, template.getName() + " (" + i + ")." + template.getTemplateFileType());
            }
            try (OutputStream outputStream = new FileOutputStream(file)) {
                attachmentService.download(template, outputStream, "");
            } catch (Exception e) {
                // Wrapped because a Consumer cannot throw checked exceptions; the unchecked
                // exception leaves zipAndDownload, whose finally still removes the directory.
                throw new IllegalStateException("模板下载失败：" + template.getName(), e);
            }
        }), response);
    }
}
