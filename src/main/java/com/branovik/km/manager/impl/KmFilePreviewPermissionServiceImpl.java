/*
 * Answers the file-preview library's permission questions, and @Primary makes Spring choose this
 * bean over other FilePreviewPermissionService beans. Preview and download use the same test: the
 * id must pass checkPermissionGe at level 3.
 */
package com.branovik.km.manager.impl;

import cn.keking.service.FilePreviewPermissionService;

import com.branovik.km.constants.FolderFileConsts;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.model.vo.FolderFileVO;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class KmFilePreviewPermissionServiceImpl implements FilePreviewPermissionService {

	@Resource
	KmFileManager kmFileManager;
	@Override
	public boolean canPreviewFile(String fileId) {
		// The id is wrapped in a one-element list; the list returned holds the entries that failed
		// the check, so an empty list means allowed.
		List<FolderFileVO> failList = kmFileManager.checkPermissionGe(Arrays.asList(fileId), FolderFileConsts.Permission.LEVEL3);
        return failList.isEmpty();
	}

	@Override
	public boolean canDownloadFile(String fileId) {
		List<FolderFileVO> failList = kmFileManager.checkPermissionGe(Arrays.asList(fileId), FolderFileConsts.Permission.LEVEL3);
        return failList.isEmpty();
	}

}
