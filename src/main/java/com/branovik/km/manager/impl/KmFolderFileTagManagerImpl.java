/*
 * Maintains the links between folders or files and tags, and keeps each linked item's tag names
 * and tag ids in the search index in step with the database. Adding and removing links both finish
 * by re-reading the full current tag set of every affected id and sending it to EsFileManager in
 * one bulk update, so the index gets complete lists rather than differences.
 */
package com.branovik.km.manager.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.km.dao.KmFolderFileTagDao;
import com.branovik.km.manager.EsFileManager;
import com.branovik.km.manager.KmFolderFileTagManager;
import com.branovik.km.manager.KmTagManager;
import com.branovik.km.model.EsFile;
import com.branovik.km.model.KmFolderFileTag;
import com.branovik.km.model.KmTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <pre>
 * 描述：文件标签映射关系 处理实现类
 * </pre>
 */
@Service
public class KmFolderFileTagManagerImpl extends BaseManagerImpl<KmFolderFileTagDao, KmFolderFileTag> implements KmFolderFileTagManager {

	@Resource
	EsFileManager esFileManager;
	@Autowired
	KmTagManager kmTagManager;

    @Transactional(rollbackFor = Exception.class)
	@Override
	public void createOrUpdate(KmFolderFileTag kmFolderFileTag) {
		saveOrUpdate(kmFolderFileTag);
	}

	/**
	 * With exactly one id, existing links are removed first, so the given tags replace the old
	 * ones; with several ids, tags are only added. Example: ids [f1, f2] and tags [t1, t2], with
	 * f1 already linked to t1, give the new links f1-t2, f2-t1 and f2-t2.
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void saveBatch(List<String> folderFileIds, List<String> tagIds, String type) {
		//单选模式  先清空 Folder和file之前的标签,全选模式表明可能原有的需要改变,不清楚,所以只能走判断
		if (folderFileIds.size() == 1) {
			LambdaQueryWrapper<KmFolderFileTag> wrapper = Wrappers.lambdaQuery();
			wrapper.in(KmFolderFileTag::getFolderFileId, folderFileIds);
			remove(wrapper);
		}

		// 重新建立标签	建立标签
		Map<String, List<KmFolderFileTag>> folderFileTagListMap = getLinkTagByFolderFileId(folderFileIds).stream().collect(Collectors.groupingBy(KmFolderFileTag::getFolderFileId));
		List<KmFolderFileTag> folderFileTags = new ArrayList<>();
		folderFileIds.forEach(folderFileId -> {
			List<KmFolderFileTag> temps = folderFileTagListMap.get(folderFileId);
			if (temps == null) {
				temps = new ArrayList<>();
			}
			for (String tagId : tagIds) {
				if (!temps.stream().anyMatch(temp -> temp.getTagId().equals(tagId))) {
					folderFileTags.add(new KmFolderFileTag(folderFileId, tagId));
				}
			}
		});
		// Saved before the index step so that getTagByFolderFileId below sees the new links.
		saveBatch(folderFileTags);
		List<EsFile> esFiles = folderFileIds.stream().map(id -> {
			List<KmTag> kmTagList = getTagByFolderFileId(id);
			List<String> tagNameList = kmTagList.stream().map(KmTag::getName).collect(Collectors.toList());
			EsFile esFile = new EsFile();
			esFile.setId(id);
			esFile.setTags(tagNameList);
			esFile.setTagIds(kmTagList.stream().map(KmTag::getId).collect(Collectors.toList()));
			return esFile;
		}).collect(Collectors.toList());
		esFileManager.bulkUpdate(esFiles);
	}

	/**
	 * Removes only links that match both an id and a tag in the lists, then rebuilds each id's
	 * remaining tag names and ids for the index; an id left with no tags gets empty lists.
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void cancelBatch(List<String> folderFileIds, List<String> tagIds) {
		LambdaQueryWrapper<KmFolderFileTag> wrapper = Wrappers.lambdaQuery();
		wrapper.in(KmFolderFileTag::getFolderFileId, folderFileIds).in(KmFolderFileTag::getTagId, tagIds);
		remove(wrapper);

		List<EsFile> esFiles = new ArrayList<>();
		folderFileIds.stream().forEach(id -> {
			List<KmTag> kmTagList = getTagByFolderFileId(id);
			EsFile esFile = new EsFile();
			esFile.setId(id);
			esFile.setTags(kmTagList.stream().map(KmTag::getName).collect(Collectors.toList()));
			esFile.setTagIds(kmTagList.stream().map(KmTag::getId).collect(Collectors.toList()));
			esFiles.add(esFile);
		});
		esFileManager.bulkUpdate(esFiles);
	}

	/**
	 * Varargs form that delegates to the list overload.
	 */
	@Override
	public List<KmTag> getTagByFolderFileId(String... ids) {
		return getTagByFolderFileId(Arrays.asList(ids));
	}

	@Override
	public List<KmTag> getTagByFolderFileId(List<String> ids) {
		return baseMapper.getTagsByFolderFileId(ids);
	}

	/**
	 * Returns the link rows themselves, not tags, for the given item ids.
	 */
	@Override
	public List<KmFolderFileTag> getLinkTagByFolderFileId(List<String> ids) {
		LambdaQueryWrapper<KmFolderFileTag> queryWrapper = Wrappers.lambdaQuery();
		queryWrapper.in(KmFolderFileTag::getFolderFileId, ids);
		return list(queryWrapper);
	}

	@Override
	public List<KmFolderFileTag> getLinkTagByTagId(List<String> tagIds) {
		return baseMapper.getLinkTagByTagId(tagIds);
	}
}
