/*
 * Builds the left-side menu: queries entries directly under the enterprise folder through the file
 * manager's authorised query for the given root type, collects their ids, and loads the matching
 * KmFolder records by those ids.
 */
package com.branovik.km.manager.impl;

import com.branovik.base.query.PageBean;
import com.branovik.base.query.QueryField;
import com.branovik.base.query.QueryFilter;
import com.branovik.km.constants.FolderFileConsts;
import com.branovik.km.manager.KmFolderManager;
import com.branovik.km.manager.KmMenuManager;
import com.branovik.km.model.KmFolder;
import com.branovik.km.model.vo.FolderFileVO;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 左侧菜单Manager实现
 */
@Service
public class KmMenuManagerImpl implements KmMenuManager {

    @Resource
    KmFolderManager kmFolderManager;
    @Autowired
    KmFileManagerImpl kmFileManager;

    /**
     * 获取当前用户有权限查看的文件夹
     */
    @Override
    public List<KmFolder> getCurrentMenu(String rootType) {
        QueryFilter queryFilter = QueryFilter.build();
        queryFilter.setPageBean(new PageBean(1, -1));
        // The filter keeps only entries whose parent is the enterprise folder constant, with
        // status_ "deploy" and type_ "1", so only that top level is listed.
        queryFilter.addQueryField(new QueryField("parent_folder_id_", FolderFileConsts.ENTERPRISE_FOLDER_ID));
        queryFilter.addQueryField(new QueryField("status_", "deploy"));
        queryFilter.addQueryField(new QueryField("type_", "1"));

        // Only the ids of the returned rows are kept; the folder entities themselves are reloaded
        // by id below.
        List<FolderFileVO> folderFileVOS = kmFileManager.queryAuthFiles(queryFilter, rootType).getRows();
        List<String> ids = folderFileVOS.stream().map(FolderFileVO::getId).collect(Collectors.toList());

        // With no matching ids, a new empty list is returned and listByIds is never called with an
        // empty id list.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        return kmFolderManager.listByIds(ids);
    }
}
