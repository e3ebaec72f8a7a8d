/*
 * Maps a storage type string to its service; only the folder type is supported.
 */
package com.branovik.base.attachment;

import com.branovik.file.util.AppFileUtil;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 按存储类型给出附件存储服务
 */
@Component
public class AttachmentServiceFactory {

    @Resource
    FolderAttachmentService folderAttachmentService;

    public AttachmentService getCurrentServices(String saveType) {
        if (AppFileUtil.SAVE_TYPE_FOLDER.equals(saveType)) {
            return folderAttachmentService;
        }
        // Unknown or null types end here instead of returning null.
        throw new IllegalArgumentException("不支持的存储类型：" + saveType);
    }
}
