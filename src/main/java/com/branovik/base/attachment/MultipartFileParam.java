/*
 * Form-bound parameters for one chunk of an upload. FolderAttachmentService reads taskId,
 * chunkNumber, totalChunks and file, and does not read identifier or totalSize.
 */
package com.branovik.base.attachment;

import org.springframework.web.multipart.MultipartFile;

/**
 * 分片上传的参数（simple-uploader 的表单字段）：第 chunkNumber 片（从 1 起），共 totalChunks 片
 */
public class MultipartFileParam {

    /**
     * 上传任务id，同一文件的分片相同
     */
    private String taskId;
    /**
     * 文件的唯一标识
     */
    private String identifier;
    /**
     * One-based position of this chunk. It becomes the stored piece's file name and fixes the
     * merge order; null is treated as 1.
     */
    private Integer chunkNumber;
    /**
     * Number of pieces that must be present before merging; null is treated as 1.
     */
    private Integer totalChunks;
    /**
     * 整个文件的字节数
     */
    private Long totalSize;
    /**
     * 本分片内容
     */
    private MultipartFile file;

    /**
     * Used as the folder name under the temp path.
     */
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Integer getChunkNumber() {
        return chunkNumber;
    }

    public void setChunkNumber(Integer chunkNumber) {
        this.chunkNumber = chunkNumber;
    }

    public Integer getTotalChunks() {
        return totalChunks;
    }

    public void setTotalChunks(Integer totalChunks) {
        this.totalChunks = totalChunks;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public MultipartFile getFile() {
        return file;
    }

    public void setFile(MultipartFile file) {
        this.file = file;
    }
}
