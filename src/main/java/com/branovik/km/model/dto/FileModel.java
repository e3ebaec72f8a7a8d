/*
 * Pairs the name a download is offered under with the file's location on disk; the two may differ.
 */
package com.branovik.km.model.dto;

/**
 * 待下载的文件：下载时的文件名和它在磁盘上的路径。
 */
public class FileModel {

    private String filename;

    private String path;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
