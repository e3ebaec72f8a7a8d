package com.branovik.km.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.km.model.KmFolderFileTag;
import com.branovik.km.model.KmTag;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 文件夹标签关联表DAO接口
 */
public interface KmFolderFileTagDao extends BaseMapper<KmFolderFileTag> {

    /**
     * 查询文件夹或文件关联的标签
     *
     * @param folderFileIds
     * @return
     */
    List<KmTag> getTagsByFolderFileId(@Param("ids") List<String> folderFileIds);

    /**
     * 根据标签id查询标签关联信息
     *
     * @param ids
     * @return
     */
    List<KmFolderFileTag> getLinkTagByTagId(@Param("tagIds") List<String> ids);
}
