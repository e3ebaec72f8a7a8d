package com.branovik.km.manager;

import com.branovik.base.model.CommonResult;
import com.branovik.base.query.QueryFilter;
import com.branovik.km.model.KmMultipartFileParam;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * Manager for attachment transfer, export and removal; implementations are not shown, so only
 * signatures are documented here.
 */
public interface KmAttachmentManager{

    /**
     * Downloads the attachments with the given ids, writing them to the response.
     */
    void download(List<String> ids, String status, HttpServletResponse response)throws Exception;

    CommonResult<String> upload(MultipartFile file, String id) throws Exception;

    /**
     * 导出
     * @param queryFilter {@link QueryFilter}
     * @throws Exception
     */
    void export(QueryFilter queryFilter, String type, HttpServletResponse response)throws Exception;


    /**
     * Logical removal by id, matching the logic-delete naming used elsewhere.
     */
    void removeByIdLogic(String id) ;

    void batchRemoveById( String... ids);
    /**
     * 分片上传
     * @param param {@link KmMultipartFileParam}
     * @param confFilePath 上传文件的目录
     * @return {@link CommonResult}
     * @throws Exception 异常
     */
    CommonResult uploadByShard(KmMultipartFileParam param, String confFilePath) throws Exception;
}
