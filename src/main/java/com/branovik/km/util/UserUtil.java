/*
 * Treats the current context user as admin only when that user's id is exactly the string "1".
 */
package com.branovik.km.util;

import com.branovik.base.util.StringUtil;
import com.branovik.uc.api.impl.util.ContextUtil;

/**
 * 工具类
 */
public class UserUtil {

    /**
     * 判断是否为管理员，目前使用id判断
     */
    public static boolean isAdmin() {
        String currentUserId = ContextUtil.getCurrentUserId();
        if (StringUtil.equals(currentUserId, "1")) {
            return true;
        }
        return false;
    }
}
