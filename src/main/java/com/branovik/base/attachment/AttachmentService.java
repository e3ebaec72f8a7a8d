/*
 * Storage operations on attachment records. Each method locates the bytes through the record's
 * relative path, and each takes a properties id that the folder implementation ignores.
 */
package com.branovik.base.attachment;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 附件存储服务，按存储类型（见 AttachmentServiceFactory）选用
 */
public interface AttachmentService {

    /**
     * 保存附件到其 filePath；inputStream 为 null 时保存 attachment.getBytes()
     */
    void upload(Attachment attachment, InputStream inputStream, String propertiesId) throws Exception;

    /**
     * 保存一个分片；全部分片到齐后合并为附件的文件
     */
    UploadShardResult uploadByShard(MultipartFileParam param, Attachment attachment, String propertiesId) throws Exception;

    /**
     * Streams the stored file into the caller's output stream.
     */
    void download(Attachment attachment, OutputStream outputStream, String propertiesId) throws Exception;

    byte[] getFileBytes(Attachment attachment) throws Exception;

    /**
     * Deletes the stored file for the record.
     */
    void remove(Attachment attachment, String propertiesId) throws Exception;
}
