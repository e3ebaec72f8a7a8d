/*
 * Extends the base manager for KmTemplateAuth with detail lookup, create-or-update and saving
 * rights from a TemplateAuthDTO. It also returns the rights of one template and the current user's
 * UserInfoDTO.
 */
package com.branovik.km.manager;

import com.branovik.base.manager.BaseManager;
import com.branovik.base.model.CommonResult;
import com.branovik.km.model.KmTemplateAuth;
import com.branovik.km.model.dto.TemplateAuthDTO;
import com.branovik.km.model.dto.UserInfoDTO;

import java.util.List;

/**
 * <pre>
 *  接口。
 * </pre>
 *
 */
public interface KmTemplateAuthManager extends BaseManager<KmTemplateAuth> {

    KmTemplateAuth getDetail(String id);

    void createOrUpdate(KmTemplateAuth templateAuth);

    CommonResult<String> saveAuthList(TemplateAuthDTO folderFileAuth);

    UserInfoDTO getUserInfo();

    List<KmTemplateAuth> getAuthList(String templateId);
}
