// Stand-in for the file-preview host's cn.keking.service.FileInfoService (not served here): the
// host asks it for the file to preview; the km service implements it (KmFileInfoServiceImpl).
package cn.keking.service;

import cn.keking.model.FileAttribute;

import com.branovik.base.attachment.Attachment;

public interface FileInfoService {

    FileAttribute getFileAttributeByFileId(String fileId);

    Attachment getAttachmentById(String fileId);

    byte[] getFileBytesById(String fileId);
}
