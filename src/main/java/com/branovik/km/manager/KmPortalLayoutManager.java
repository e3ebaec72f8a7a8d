package com.branovik.km.manager;

import com.branovik.base.manager.BaseManager;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.km.model.KmPortalLayout;

import java.io.IOException;
import java.util.List;

import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * <pre>
 *  接口。
 * </pre>
 *
 */
public interface KmPortalLayoutManager extends BaseManager<KmPortalLayout> {
    /**
     * Returns an authorization result string for the layout.
     */
    String checkLayoutAuth(String alias);

    void setEnable(String id, Short enable);

    void setAsTemplate(String id, Short asTemplate);

    /**
     * isDefault switches export scope; returns the export content as a string.
     */
    String exportDefaultLayout(List<String> ids, boolean isDefault) throws Exception;

    /**
     * Imports the layouts in fileJson; existing entries are replaced.
     */
    void importFile(String fileJson, boolean isDefault) throws IOException;

    List<KmPortalLayout> getByAlias(String alias);

    PageList<KmPortalLayout> listJson(QueryFilter<KmPortalLayout> filter);

    List<KmPortalLayout> getDataByAlias(List<String> aliasList, Boolean isAdmin);

    KmPortalLayout getDataByAlias(String alias, Boolean isAdmin);

    CommonResult<String> delete(String ids);

    KmPortalLayout design(String id) throws Exception;

    CommonResult<String> saveLayout(KmPortalLayout portalLayout);

    CommonResult<String> importDefaultLayout(String cacheFileId, boolean isDefault) throws IOException;

    CommonResult saveCopy(KmPortalLayout portalLayout);

    List<KmPortalLayout> getCurrentAuthLayout();

    CommonResult<String> importDatav(MultipartHttpServletRequest request, boolean isDefault);

    /**
     * Second import step: confirms data staged under unZipFilePath.
     */
    CommonResult<String> confirmImportData(String unZipFilePath, String status, boolean isDefault);

    /**
     * Import content is staged in a cache keyed by fileId; get and del read and clear it.
     */
    String putImportFileInCache(String fileId, String fileJson);

    String getImportFileFromCache(String fileId);

    void delImportFileFromCache(String fileId);

    /**
     * Check step before importDefaultLayout, sharing the same isDefault flag.
     */
    CommonResult<String> importDefaultLayoutCheck(MultipartHttpServletRequest request, boolean isDefault);

    List<String> getAliasByIds(List<String> layoutIds);
}
