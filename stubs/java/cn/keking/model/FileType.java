// Stand-in for kkFileView's cn.keking.model.FileType (the file-preview host, not served here):
// the kinds of file the host previews, told apart by the file name's extension.
package cn.keking.model;

import java.util.Arrays;
import java.util.Locale;

public enum FileType {

    PICTURE("jpg", "jpeg", "png", "gif", "bmp", "ico", "webp", "svg", "tif", "tiff"),
    OFFICE("doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt", "ods", "odp", "wps", "et", "dps", "csv"),
    PDF("pdf"),
    SIMTEXT("txt", "log", "md", "xml", "json", "sql", "java", "js", "css", "html", "htm", "properties", "yml", "out"),
    MEDIA("mp3", "wav", "mp4", "avi", "mov", "flv", "mkv"),
    COMPRESS("zip", "rar", "7z", "tar", "gz", "jar"),
    OTHER;

    private final String[] extensions;

    FileType(String... extensions) {
        this.extensions = extensions;
    }

    /**
     * 根据文件名的后缀判断类型，如 "a.docx" 为 OFFICE；没有或不认识的后缀为 OTHER
     */
    public static FileType typeFromFileName(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return Arrays.stream(values()).filter(t -> Arrays.asList(t.extensions).contains(ext)).findFirst().orElse(OTHER);
    }
}
