/*
 * Keeps the attachment root in a static field that Spring injects through an instance setter, and
 * builds dated, per-account relative paths to append to it.
 */
package com.branovik.file.util;

import java.io.File;
import java.time.LocalDate;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 附件存储的设置与路径
 */
@Component
public class AppFileUtil {

    /**
     * 存储类型：存于附件目录
     */
    public static final String SAVE_TYPE_FOLDER = "folder";

    private static String attachPath = "data/attachment";

    @Value("${file.attachment.path:data/attachment}")
    public void setAttachPath(String path) {
        attachPath = path;
    }

    /**
     * 当前的存储类型；只有 folder 一种
     */
    public static String getSaveType(String propertiesId) {
        return SAVE_TYPE_FOLDER;
    }

    /**
     * 附件目录的绝对路径，末尾无分隔符，文件路径（以 / 开头）直接接在其后
     */
    public static String getAttachPath() {
        // A relative setting resolves against the process working directory, e.g. data/attachment
        // under /srv/app becomes /srv/app/data/attachment.
        return new File(attachPath).getAbsolutePath();
    }

    /**
     * 新文件的存储路径（相对附件目录）：/年/月/账号/文件名，如 /2025/03/admin/123.docx
     */
    public static String createFilePath(String account, String fileName) {
        LocalDate today = LocalDate.now();
        // Month is padded to two digits, e.g. March gives 03, and the date comes from the default
        // time zone at call time.
        return String.format("/%d/%02d/%s/%s", today.getYear(), today.getMonthValue(), account, fileName);
    }
}
