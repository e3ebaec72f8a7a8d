/*
 * Mutable outcome of one upload: a success flag plus the stored file's id, name, size, uploader
 * name and a message.
 */
package com.branovik.file.model;

/**
 * 文件上传结果
 */
public class UploadResult {

    /**
     * Primitive, so a fresh result reads as failed until setSuccess(true) is called.
     */
    private boolean success;
    private String fileId;
    private String fileName;
    /**
     * Boxed, so null can mark an unknown size, distinct from an empty file of 0 bytes.
     */
    private Long size;
    private String username;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
