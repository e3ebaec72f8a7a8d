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
    String checkLayoutAuth(String id);

    void setEnable(String id, Short enable);

    void setAsTemplate(String id, Short asTemplate);

    /**
     * isEnvironment switches export scope; returns the export content as a string.
     */
    String exportDefaultLayout(List<String> ids, boolean isEnvironment) throws Exception;

    /**
     * Imports a file staged under taskKey; overwrite replaces existing entries.
     */
    void importFile(String taskKey, boolean overwrite) throws IOException;

    List<KmPortalLayout> getByAlias(String alias);

    PageList<KmPortalLayout> listJson(QueryFilter<KmPortalLayout> filter);

    List<KmPortalLayout> getDataByAlias(List<String> aliasList, Boolean enabled);

    KmPortalLayout getDataByAlias(String alias, Boolean enabled);

    CommonResult<String> delete(String id);

    KmPortalLayout design(String id) throws Exception;

    CommonResult<String> saveLayout(KmPortalLayout portalLayout);

    CommonResult<String> importDefaultLayout(String taskKey, boolean isEnvironment) throws IOException;

    CommonResult saveCopy(KmPortalLayout portalLayout);

    List<KmPortalLayout> getCurrentAuthLayout();

    /**
     * The boolean argument is passed through unnamed.
     */
    CommonResult<String> importDatav(MultipartHttpServletRequest request, boolean b);

    /**
     * Second import step: confirms data staged under taskKey.
     */
    CommonResult<String> confirmImportData(String taskKey, String stackLayout, boolean isDefault);

    /**
     * Import content is staged in a cache keyed by taskKey; get and del read and clear it.
     */
    String putImportFileInCache(String taskKey, String layout);

    String getImportFileFromCache(String taskKey);

    void delImportFileFromCache(String taskKey);

    /**
     * Check step before importDefaultLayout, sharing the same isEnvironment flag.
     */
    CommonResult<String> importDefaultLayoutCheck(MultipartHttpServletRequest request, boolean isEnvironment);

    List<String> getAliasByIds(List<String> layoutIds);
}
