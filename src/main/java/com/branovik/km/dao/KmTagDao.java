package com.branovik.km.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.km.model.KmTag;

import java.util.List;

/**
 * 标签DAO接口
 */
public interface KmTagDao extends BaseMapper<KmTag> {

    /**
     * 获取已选标签
     *
     * @param folderFileId
     * @return
     */
    List<KmTag> getSelectedTags(String folderFileId);

}
