/*
 * MyBatis-Plus mapper for KmFolder rows that adds permission-filtered listing, path rewriting,
 * deletion and restore by path, and paged search. Arguments are bound by their @Param names.
 */
package com.branovik.km.dao;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.branovik.km.model.KmFolder;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 文件夹DAO接口
 */
public interface KmFolderDao extends BaseMapper<KmFolder> {

    /**
     * 获取有权限的文件夹列表
     *
     * @param userRightMap
     * @param kmFolder
     * @return
     */
    List<KmFolder> getAuthFolders(@Param("userRightMap") Map<String, String> userRightMap, @Param("param") KmFolder kmFolder);
    /**
     * Takes the old and new values of both folder path and folder path name, plus likePath and id
     * as separate bound values.
     */
    void replaceFolderPath(@Param("oldFolderPath") String oldFolderPath, @Param("oldFolderPathName") String oldFolderPathName, @Param("newFolderPath") String newFolderPath, @Param("newFolderPathName") String newFolderPathName, @Param("likePath") String likePath,@Param("id") String id);

    void deleteByPath(@Param("path") String path);

    /**
     * The IPage argument lets the pagination interceptor page the result and set its total.
     */
    IPage<KmFolder> queryForSearch(IPage<KmFolder> page, @Param("ew") Wrapper<KmFolder> queryWrapper);

    /**
     * The int is the affected row count, so 0 means no row matched the path.
     */
    int resumeByPath(@Param("path") String path);

}
