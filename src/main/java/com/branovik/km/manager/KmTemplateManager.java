/*
 * Extends the base manager for KmTemplate with the template lifecycle. This covers upload into a
 * category or as a personal template, copy, moves between categories, batch download into a
 * response, and use in a folder one at a time or in a batch. It also covers listings that depend
 * on the user, a rights check, thumbnails and history. Both uploads return
 * CommonResult<UploadResult>, and list and listAuthTemplate take the UserInfoDTO that
 * KmTemplateAuthManager.getUserInfo returns.
 */
package com.branovik.km.manager;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.branovik.base.manager.BaseManager;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.file.model.UploadResult;
import com.branovik.km.model.KmTemplate;
import com.branovik.km.model.dto.UserInfoDTO;
import com.branovik.km.model.vo.TemplateHistoryVo;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * <pre>
 *  接口。
 * </pre>
 *
 */
public interface KmTemplateManager extends BaseManager<KmTemplate> {

    KmTemplate getDetail(String id);


    void createOrUpdate(KmTemplate kmTemplate);

    List<KmTemplate> queryTemplate(String categoryId, String templateType);

    /**
     * The template goes to the existing categoryId, or to newCategory made under firstCategoryId.
     */
    CommonResult<UploadResult> upload(MultipartFile part, String newCategory, String categoryId, String firstCategoryId) throws IOException;

    void batchDownloadFile(List<KmTemplate> templateList, HttpServletRequest request, HttpServletResponse response) throws Exception;

    void moveTemplate(List<KmTemplate> templateList, String targetCategoryId);

    String getPath(String templateType, String categoryId);

    CommonResult<UploadResult> uploadPersonalTemplate(MultipartFile part) throws IOException;

    void copy(String id) throws Exception;

    /**
     * The single and batch forms both take the target folderId and rootType, the same pair that
     * KmFileManager.createLibrary takes. The batch form takes all ids as one string rather than a
     * List.
     */
    CommonResult<String> templateUse(String id, String folderId, String rootType) throws Exception;

    PageList<KmTemplate> listJson(QueryFilter<KmTemplate> queryFilter);

    CommonResult<String> templateBatchUse(String ids, String folderId, String rootType) throws Exception;

    List<KmTemplate> list(UserInfoDTO currentUserInfo, Wrapper wrapper);

    List<KmTemplate> listAuthTemplate(UserInfoDTO currentUserInfo, String templateCategoryId);

    boolean hasTemplateAuth(String id);

    /**
     * Returns the thumbnail as raw bytes for the given file path.
     */
    byte[] createTemplateThumbnail(String filePath);

    List<TemplateHistoryVo> templateHistory(String id);
}
