package com.branovik.km.manager;

import com.branovik.km.model.EsFile;
import com.branovik.km.model.EsPageList;
import com.branovik.km.model.dto.EsFileSearchDTO;

import java.io.IOException;
import java.util.List;

/**
 *  接口。
 *
 */
public interface EsFileManager  {


    /**
     * 执行查询
     * @param param
     * @return
     */
    EsPageList<EsFile> search(EsFileSearchDTO param);

    /**
     * 新增
     *
     * @param esFile
     */
    void save(EsFile esFile) throws IOException;

    /**
     * 批量新增
     *
     * @param esFileList
     */
    void batchSave(List<EsFile> esFileList);

    /**
     * 更新
     *
     * @param esFile
     */
    void update(EsFile esFile);

    /**
     * 批量更新
     * @param esFileList
     */
    void bulkUpdate(List<EsFile> esFileList);

    /**
     * 全字段更新
     *
     * @param esFileList
     */
    void bulkFullFieldUpdate(List<EsFile> esFileList);

    /**
     * 删除对象
     *
     * @param id
     */
    void delete(String id);

    /**
     * 删除该索引下全部数据
     *
     */
    void deleteAll();

    /**
     * 根据传入对象获取主键查询
     * @param esFile
     * @return
     */
    EsFile getById(EsFile esFile);

    /**
     * 批量删除
     * @param ids
     */
    void deleteByIds(List<String> ids);

    /**
     * 根据id获取详情
     * @param id
     * @return
     */
    EsFile get(String id);

    /**
     * 批量获取文件信息
     * @param ids
     * @return
     */
    List<EsFile> listByIds(List<String> ids);
}
