/*
 * MyBatis-Plus mapper for KmFolderFileAuth rows that adds one query with no arguments.
 */
package com.branovik.km.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.km.model.KmFolderFileAuth;
import com.branovik.km.model.vo.FolderFileAuthVO;

import java.util.List;

/**
 * 文件夹文件权限关联DAO接口
 */
public interface KmFolderFileAuthDao extends BaseMapper<KmFolderFileAuth> {

    /**
     * Has no filter arguments, and its rows map to FolderFileAuthVO rather than to the entity
     * type.
     */
    List<FolderFileAuthVO> getAllAuth();

}
