/*
 * Chunked-upload request that adds the destination folder id to the shared chunk parameters.
 */
package com.branovik.km.model;

import com.branovik.base.attachment.MultipartFileParam;

/**
 * 文库的分片上传参数：在通用分片参数之外带上目标文件夹。
 */
public class KmMultipartFileParam extends MultipartFileParam {

    /**
     * 上传到的文件夹id
     */
    private String folderId;

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
}
