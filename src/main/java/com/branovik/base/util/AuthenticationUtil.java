/*
 * Static shortcuts that read the current user from ContextUtil; the name is null whenever no user
 * object is available.
 */
package com.branovik.base.util;

import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;

/**
 * 当前认证用户的信息（取自 ContextUtil）
 */
public class AuthenticationUtil {

    /**
     * 当前用户id；未登录时为 null
     */
    public static String getCurrentUserId() {
        return ContextUtil.getCurrentUserId();
    }

    /**
     * 当前用户姓名；未登录时为 null
     */
    public static String getCurrentUserFullname() {
        IUser user = ContextUtil.getCurrentUser();
        return user == null ? null : user.getFullname();
    }
}
