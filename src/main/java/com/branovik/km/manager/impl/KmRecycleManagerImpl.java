/*
 * Manages the recycle bin of files and folders. It pages deleted files, purges items for good,
 * restores items along with their deleted ancestor folders, and reads or writes the global
 * retention setting through the Feign client. Purging and restoring each keep several stores in
 * step: the file and folder tables, the tag and permission link tables on purge, and the search
 * index. Index changes are gathered into one id set or one EsFile list and sent in a single call.
 * Subtrees are selected by a prefix match on folderPath.
 */
package com.branovik.km.manager.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.exception.BaseException;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.util.BeanUtils;
import com.branovik.feign.client.KmFeignClient;
import com.branovik.km.manager.EsFileManager;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmFolderFileAuthManager;
import com.branovik.km.manager.KmFolderFileTagManager;
import com.branovik.km.manager.KmFolderManager;
import com.branovik.km.manager.KmRecycleManager;
import com.branovik.km.model.DeleteSetting;
import com.branovik.km.model.EsFile;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.KmFolder;
import com.branovik.km.model.KmFolderFileAuth;
import com.branovik.km.model.KmFolderFileTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Service
public class KmRecycleManagerImpl implements KmRecycleManager {
	@Resource
    KmFeignClient kmFeignClient;
	@Resource
	KmFileManager kmFileManager;
	@Resource
	KmFolderManager kmFolderManager;
	@Autowired
	EsFileManager esFileManager;
	@Autowired
	KmFolderFileTagManager kmFolderFileTagManager;
	@Autowired
	KmFolderFileAuthManager kmFolderFileAuthManager;
	/**
	 * Alias under which the global retention period is stored through KmFeignClient; both
	 * setDeleteSetting and getDeleteSetting use it.
	 */
	public final static String ALIAS="recycle.delete.duration";
	@Override
	public PageList<KmFile> getRecycleFiles(QueryFilter<KmFile> queryFilter) {
		return kmFileManager.getRecycleFiles(queryFilter);
	}

	/**
	 * Permanently removes the given files and folders. A deleted folder id also takes every folder
	 * and file whose folderPath starts with that folder's path, e.g. path "r.a" also takes
	 * "r.a.x". Ids of everything removed feed the tag-link, permission-link and index deletions,
	 * and the stored content of each removed file is dropped last. A failure there is rethrown as
	 * BaseException, which the rollbackFor setting turns into a rollback of the database work.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void removeByIds(String...ids) {
		// A set, so an id reached both directly and through a parent folder's subtree is sent to
		// the link and index deletions only once.
		Set<String> idSet = new HashSet<>();
		idSet.addAll(Arrays.asList(ids));

		// Stored files of the removed file rows are deleted at the end.
		List<KmFile> storedFiles = new ArrayList<>(kmFileManager.queryForSearch(Wrappers.<KmFile>lambdaQuery().in(KmFile::getId, ids)).getRows());
		// Rows matching the given ids are removed first, before folder subtrees are expanded below.
		kmFileManager.deleteByIds(Arrays.asList(ids));
		//根据folderId的path,查询出子文件，并删除
		Stream.of(ids).forEach(id -> {
			// Only ids that name a deleted folder expand into a subtree; plain file ids return
			// here, already handled by deleteByIds above.
			KmFolder kmFolder = kmFolderManager.getDeletedById(id);
			if(BeanUtils.isEmpty(kmFolder)){
				return;
			}
			LambdaQueryWrapper<KmFolder> folderLambdaQueryWrapper = Wrappers.lambdaQuery();
			folderLambdaQueryWrapper.likeRight(KmFolder::getFolderPath, kmFolder.getFolderPath());
			//获取文件夹及其子文件夹的id。方便传递给es删除
			kmFolderManager.queryForSearch(folderLambdaQueryWrapper).getRows().forEach(file->idSet.add(file.getId()));
			LambdaQueryWrapper<KmFile> fileLambdaQueryWrapper = Wrappers.lambdaQuery();
			fileLambdaQueryWrapper.likeRight(KmFile::getFolderPath, kmFolder.getFolderPath());
			//获取文件夹及其子文件的id。方便传递给es删除
			kmFileManager.queryForSearch(fileLambdaQueryWrapper).getRows().forEach(file->{idSet.add(file.getId());storedFiles.add(file);});
			// Row deletion comes after both prefix queries, because those queries need the subtree
			// rows still present.
			kmFileManager.deleteByPath(kmFolder.getFolderPath());
			kmFolderManager.deleteByPath(kmFolder.getFolderPath());
		});
		// Tag and permission links of every removed item, the subtrees included.
		LambdaQueryWrapper<KmFolderFileTag> queryWrapper = Wrappers.lambdaQuery();
		queryWrapper.in(KmFolderFileTag::getFolderFileId,idSet);
		kmFolderFileTagManager.remove(queryWrapper);
		LambdaQueryWrapper<KmFolderFileAuth> authQueryWrapper = Wrappers.lambdaQuery();
		authQueryWrapper.in(KmFolderFileAuth::getFolderFileId,idSet);
		kmFolderFileAuthManager.remove(authQueryWrapper);
		// Index removal runs once, with all ids from the loop.
		esFileManager.deleteByIds(idSet.stream().collect(Collectors.toList()));
		// Stored content is removed only after every row, link and index deletion has run.
		for (KmFile storedFile : storedFiles) {
			try {
				kmFileManager.removeFile(storedFile);
			} catch (Exception e) {
				throw new BaseException(e.getMessage(), e);
			}
		}
	}

	/**
	 * 恢复已删除的文件
	 * 文件的删除方式有两种：
	 * 1.被动删除：文件或文件的上级目录被标为直接删除,这种情况下文件恢复，其父目录如果已标为删除，也会被恢复。
	 * 2.直接删除，文件夹若已标为删除，这种情况下，文件恢复时，不需要处理父目录文件夹
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void resumeByIds(List<String> ids) {
		// Index updates from every id are collected here so bulkUpdate is called once, after all
		// database restores.
		List<EsFile> esFileList = new ArrayList<>();
		//待恢复的文件，可能并不是文件夹中的直属子节点，子文件夹可能也已删除，需要恢复起上层文件夹
		ids.stream().forEach(id -> resumeUpperFolder(id, esFileList));
		esFileManager.bulkUpdate(esFileList);
	}

	/**
	 * 因为传进来的文件ID，可能是子目录的文件或子目录，不是一级目录，想要恢复该文件，
	 * 那么它所在的所有目录都需要检查，也能需要恢复。所以需要恢复该文件的整条链
	 */
	private void resumeUpperFolder(String id, List<EsFile> esFileList) {
		// The id is tried as a deleted file first; only when none is found is it read as a deleted
		// folder.
		KmFile kmFile = kmFileManager.getDeletedById(id);
		List<String> parentIds;
		//如果是删除的文件，那么需要把文件所在目录标记为未删除
		if(BeanUtils.isNotEmpty(kmFile)){
			kmFileManager.resumeByIds(Arrays.asList(kmFile.getId()));
			EsFile esFile = new EsFile();
			esFile.setId(kmFile.getId());
			esFile.setIsDeleted("0");
			esFileList.add(esFile);
			// The path is split on dots and each segment is matched against folder ids below, e.g.
			// "r.a.b" yields r, a and b.
			parentIds = Stream.of(kmFile.getFolderPath().split("\\.")).collect(Collectors.toList());
		}else {
			KmFolder kmFolder = kmFolderManager.getDeletedById(id);
			parentIds = Stream.of(kmFolder.getFolderPath().split("\\.")).collect(Collectors.toList());
		}
		/**查找路径上最上层被直接删除的文件夹，从它开始恢复，确保当前文件及其上所有文件夹都可用*/
		LambdaQueryWrapper<KmFolder> wrapper = Wrappers.lambdaQuery();
		// Ascending path order with limit 1 picks the highest directly deleted folder on the path:
		// with a and b both direct under "r.a.b", "r.a" sorts before "r.a.b", so a is chosen and
		// its subtree restore also covers b.
		wrapper.in(KmFolder::getId,parentIds)
				.eq(KmFolder::getIsDeleted,"1")
				.eq(KmFolder::getDeleteType,"direct")
				.orderByAsc(KmFolder::getFolderPath)
				.last("limit 1");

		KmFolder kmFolder = kmFolderManager.getDeletedOne(wrapper);
		// No directly deleted folder on the path, so nothing beyond the file restored above is
		// resumed.
		if(BeanUtils.isEmpty(kmFolder)){
			return;
		}
		LambdaQueryWrapper<KmFolder> queryWrapper = Wrappers.lambdaQuery();
		queryWrapper.eq(KmFolder::getParentId, kmFolder.getParentId());
		queryWrapper.eq(KmFolder::getFolderName, kmFolder.getFolderName());
		// A same-named folder under the same parent, as returned by list, blocks the restore.
		// Assert.isTrue(false) throws IllegalArgumentException, which rolls back every restore
		// already made in this transaction, including those for earlier ids.
		List<KmFolder> kmFolderList = kmFolderManager.list(queryWrapper);
		if (!kmFolderList.isEmpty()) {
			Assert.isTrue(false, "被恢复的文件夹父目录下存在同名文件夹！恢复失败");
		}
		resumeFolder(kmFolder, esFileList);
	}

	/**
	 * 恢复文件夹及其下的所有子文件或文件夹
	 */
	private void resumeFolder(KmFolder kmFolder, List<EsFile> esFileList) {
		/**根据路径来检索该目录下的所有子文件和文件夹将其的有关删除内容都设置为未删除，查询的目的是为了批量设置es*/
		LambdaQueryWrapper<KmFolder> kmFolderLambdaQueryWrapper = Wrappers.lambdaQuery();
		kmFolderLambdaQueryWrapper.likeRight(KmFolder::getFolderPath, kmFolder.getFolderPath());
		// Index entries are built from the prefix queries over folders and files before the rows
		// are resumed; deleteType is cleared along with the deleted flag.
		List<EsFile> folderList = kmFolderManager.queryForSearch(kmFolderLambdaQueryWrapper).getRows().stream().map(tmp -> {
			EsFile esFile = new EsFile();
			esFile.setId(tmp.getId());
			esFile.setIsDeleted("0");
			esFile.setDeleteType(null);
			return esFile;
		}).collect(Collectors.toList());
		LambdaQueryWrapper<KmFile> kmFileLambdaQueryWrapper = Wrappers.lambdaQuery();
		kmFileLambdaQueryWrapper.likeRight(KmFile::getFolderPath, kmFolder.getFolderPath());
		List<EsFile> fileList = kmFileManager.queryForSearch(kmFileLambdaQueryWrapper).getRows().stream().map(tmp -> {
			EsFile esFile = new EsFile();
			esFile.setId(tmp.getId());
			esFile.setIsDeleted("0");
			esFile.setDeleteType(null);
			return esFile;
		}).collect(Collectors.toList());
		folderList.addAll(fileList);
		// Resumes every folder and then every file row under the path in the database.
		kmFolderManager.resumeByPath(kmFolder.getFolderPath());
		kmFileManager.resumeByPath(kmFolder.getFolderPath());
		esFileList.addAll(folderList);
	}

	@Override
	public void setDeleteSetting(DeleteSetting deleteSetting) throws Exception {
		// The duration is sent as text together with the alias and a description label.
		kmFeignClient.setDeleteSetting(String.valueOf(deleteSetting.getSaveDuration()),ALIAS,"回收站删除时长");
	}

	@Override
	public DeleteSetting getDeleteSetting() {
		String value = kmFeignClient.getByAlias(ALIAS,"");
		// An empty stored value means a duration of 0; otherwise the text is parsed with
		// Integer.valueOf, which throws NumberFormatException on non-numeric text.
		if(BeanUtils.isEmpty(value)){
			return new DeleteSetting(0);
		}
		return new DeleteSetting(Integer.valueOf(value));
	}
}
