/*
 * Manages tags: saving them, grouping them by tag type, finding the tags linked to a file and
 * checking name clashes. It also deletes tags together with their file links, and pushes each
 * affected file's remaining tags to the search index.
 */
package com.branovik.km.manager.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.km.dao.KmTagDao;
import com.branovik.km.manager.EsFileManager;
import com.branovik.km.manager.KmFolderFileTagManager;
import com.branovik.km.manager.KmTagManager;
import com.branovik.km.model.EsFile;
import com.branovik.km.model.KmFolderFileTag;
import com.branovik.km.model.KmTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class KmTagManagerImpl extends BaseManagerImpl<KmTagDao, KmTag> implements KmTagManager {
    @Autowired
    private KmFolderFileTagManager kmFolderFileTagManager;
    @Autowired
    private EsFileManager esFileManager;


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createOrUpdate(KmTag kmTag) {
        saveOrUpdate(kmTag);
    }

    @Override
    public List<KmTag> getCollapseTags() {
        // Groups all tags by typeId into one synthetic KmTag per type: its id is the typeId, its
        // name is the typeName of the first tag seen, and its tags are the group's members. For
        // tags t1 and t2 of type A and t3 of type B, the result has two entries, with A holding t1
        // and t2. HashMap iteration decides the order of the groups.
        List<KmTag> list = list();
        Map<String, List<KmTag>> map =  new HashMap<>();
        Map<String, String> nameMap = new HashMap<>();
        list.forEach(item->{
            if(!map.containsKey(item.getTypeId())){
                map.put(item.getTypeId(), new ArrayList<>());
            }
            map.get(item.getTypeId()).add(item);
            nameMap.putIfAbsent(item.getTypeId(), item.getTypeName());
        });
        List<KmTag> collapseTags = new ArrayList<>();
        map.forEach((key,value)->{
            KmTag kmTag = new KmTag();
            kmTag.setId(key);
            kmTag.setName(nameMap.get(key));
            kmTag.setTags(value);
            collapseTags.add(kmTag);
        });

        return collapseTags;
    }

    @Override
    public List<KmTag> getSelectedTags(String fileId) {
        return baseMapper.getSelectedTags(fileId);
    }


    @Override
    public boolean checkExistTag(KmTag kmTag) {
        LambdaQueryWrapper<KmTag> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(KmTag::getName, kmTag.getName());
        List<KmTag> kmTagList = list(queryWrapper);
        // True when a tag of the same name has a different id. A new tag with a null id clashes
        // with any tag of that name, since equals(null) is false; an existing tag clashes only
        // with other tags.
        return kmTagList.stream().anyMatch(tag -> !tag.getId().equals(kmTag.getId()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean removeTagAndLinkByIds(List<String> ids) {
        // Links are grouped per file. For each file, the index receives the tags whose id is not
        // among ids, as both tagIds and tag names.
        Map<String,List<KmFolderFileTag>> folderFileTagMap = kmFolderFileTagManager.getLinkTagByTagId(ids).stream().collect(Collectors.groupingBy(KmFolderFileTag::getFolderFileId));
        List<EsFile> esFileList = new ArrayList<>();
        folderFileTagMap.keySet().forEach(folderFileId->{
            EsFile esFile = new EsFile();
            esFile.setId(folderFileId);
            List<String> tagIds = new ArrayList<>();
            List<String> tagNames = new ArrayList<>();
            folderFileTagMap.get(folderFileId).stream().filter(kmFolderFileTag -> !ids.contains(kmFolderFileTag.getTagId())).forEach(kmFolderFileTag -> {
                tagIds.add(kmFolderFileTag.getTagId());
                tagNames.add(kmFolderFileTag.getTagName());
            } );
            esFile.setTagIds(tagIds);
            esFile.setTags(tagNames);
            esFileList.add(esFile);
        });
        // The index payload is built before the tags and their link rows are deleted, since it is
        // read from those links.
        removeByIds(ids);
        LambdaQueryWrapper<KmFolderFileTag> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.in(KmFolderFileTag::getTagId, ids);
        kmFolderFileTagManager.remove(queryWrapper);
        esFileManager.bulkUpdate(esFileList);
        // Returns true whenever no exception was thrown.
        return true;
    }


}
