/*
 * MyBatis-Plus mapper for KmFile rows: it inherits the generic CRUD methods of BaseMapper and adds
 * statements for paging, path rewriting, and deleting or restoring by path or by id list. Each
 * @Param name is the key under which the bound SQL reads that argument.
 */
package com.branovik.km.dao;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.vo.FolderFileVO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 文件DAO接口
 */
public interface KmFileDao extends BaseMapper<KmFile> {


    /**
     * 分页查询文件列表联合查询文件夹列表
     *
     * @param page
     * @param fileQueryWrapper
     * @return
     */
    IPage<KmFile> getFoldersUnionFiles(IPage<KmFile> page, @Param("ew") Wrapper<KmFile> fileQueryWrapper);




    /**
     * The caller passes the match pattern as likePath, separate from the old and new folder paths.
     */
    void replaceFolderPath(@Param("oldFolderPath") String oldFolderPath, @Param("newFolderPath") String newFolderPath, @Param("likePath") String likePath);

    /**
     * The result rows are FolderFileVO, not KmFile. The extra map is reachable in SQL under the
     * prefix param, next to the wrapper conditions under ew.
     */
    IPage<FolderFileVO> queryAuthFiles(IPage page, @Param("ew") Wrapper queryWrapper, @Param("param") Map<String, Object> param);

    void deleteByPath(@Param("path") String path);

    void deleteByIds(@Param("ids") List<String> ids);

    /**
     * Passing an IPage first lets a registered MyBatis-Plus pagination interceptor add the row
     * limit and fill in the total count.
     */
    IPage<KmFile> queryForSearch(IPage<KmFile> page, @Param("ew") Wrapper<KmFile> queryWrapper);

    /**
     * For an update statement the int is the affected row count, so 0 means nothing matched.
     */
    int resumeByPath(@Param("path") String path);

    int resumeByIds(@Param("ids") List<String> ids);

    /**
     * 列表数据视图 树拓展查询，指查询folderId=file的path或者id(file)=folderId的路径
     * @param id
     * @return
     */
    List<FolderFileVO> getExtendFolderFile(@Param("id") String id);

    /**
     * This query is unpaged, and every filter value arrives in one map under the prefix param.
     */
    List<FolderFileVO> selectFolderAndFile(@Param("param") Map<String, Object> params);
}
