/*
 * Serves the file-preview library's file-information interface from the knowledge-base file
 * manager, and @Primary makes Spring choose this bean over other FileInfoService beans. Each
 * method passes the file id straight through.
 */
package com.branovik.km.manager.impl;

import cn.keking.model.FileAttribute;
import cn.keking.service.FileInfoService;

import com.branovik.base.attachment.Attachment;
import com.branovik.base.exception.BaseException;
import com.branovik.km.manager.KmFileManager;

import javax.annotation.Resource;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class KmFileInfoServiceImpl implements FileInfoService {

	@Resource
	KmFileManager kmFileManager;

	@Override
	public FileAttribute getFileAttributeByFileId(String fileId) {
		return kmFileManager.getFileAttributeByFileId(fileId);
	}
	
	@Override
	public Attachment getAttachmentById(String fileId) {
		// The KmFile returned by get is given back as the library's Attachment type.
		return kmFileManager.get(fileId);
	}
	
	@Override
	public byte[] getFileBytesById(String fileId) {
		try {
			return kmFileManager.getFileBytesById(fileId);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the byte lookup is rethrown as an unchecked BaseException with a
			// fixed message and the original as its cause.
			throw new BaseException("获取文件字节失败",e);
		}
	}

}
