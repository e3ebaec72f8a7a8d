/*
 * Produces string ids via hutool: either a decimal snowflake id or a 32-character hex UUID without
 * hyphens.
 */
package com.branovik.base.util;

import cn.hutool.core.util.IdUtil;

/**
 * 唯一ID生成
 */
public class UniqueIdUtil {

    /**
     * 雪花算法ID（字符串）
     */
    public static String getSuid() {
        return IdUtil.getSnowflakeNextIdStr();
    }

    /**
     * 不带横线的UUID
     */
    public static String getUId() {
        return IdUtil.fastSimpleUUID();
    }
}
