/*
 * Extends the base manager for KmTemplateCategory with detail lookup, create-or-update, and
 * enterprise and personal category queries by name. It also covers moves, batch download into a
 * servlet response and template listings. The list method takes both a UserInfoDTO and a
 * MyBatis-Plus Wrapper, so the caller supplies the user and the query conditions.
 * KmTemplateAuthManager.getUserInfo returns that DTO type.
 */
package com.branovik.km.manager;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.branovik.base.manager.BaseManager;
import com.branovik.base.model.CommonResult;
import com.branovik.km.model.KmTemplateCategory;
import com.branovik.km.model.dto.UserInfoDTO;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * <pre>
 *  接口。
 * </pre>
 *
 */
public interface KmTemplateCategoryManager extends BaseManager<KmTemplateCategory> {

    KmTemplateCategory getDetail(String id);


    void createOrUpdate(KmTemplateCategory kmTemplateCategory);

    List<KmTemplateCategory> queryEnterpriseCategory(String name);

    List<KmTemplateCategory> queryPersonalCategory(String name);

    /**
     * secondCategoryIds is a single string, possibly several ids joined.
     */
    CommonResult<String> move(String firstCategoryId, String secondCategoryIds);

    /**
     * ids chooses which categories are downloaded to the response.
     */
    void batchDownLoad(String ids, HttpServletResponse response) throws Exception;

    List<KmTemplateCategory> listTemplate(String id, String key, String ext);

    List<KmTemplateCategory> list(UserInfoDTO currentUserInfo, Wrapper wrapper);
}
