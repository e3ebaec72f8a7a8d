/*
 * Contract for a stored file record that storage services locate, read and may relocate by its
 * relative path.
 */
package com.branovik.base.attachment;

/**
 * 附件：附件存储服务读写的文件记录（如 KmFile、KmTemplate）
 */
public interface Attachment {

    /**
     * 文件名称（不含后缀）
     */
    String getFileName();

    /**
     * 文件后缀（不含点）
     */
    String getExtensionName();

    /**
     * 存储路径，相对于附件目录
     */
    String getFilePath();

    /**
     * Shard merging rewrites this when the target path is already taken.
     */
    void setFilePath(String filePath);

    /**
     * 文件内容，上传时没有输入流则存它
     */
    byte[] getBytes();
}
