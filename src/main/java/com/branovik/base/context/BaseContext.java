/*
 * Supplies the tenant id for the current request; every call returns the platform tenant.
 */
package com.branovik.base.context;

import org.springframework.stereotype.Component;

/**
 * 当前请求的上下文。多租户关闭（system.saas.enable: false），所有数据都属于平台租户。
 */
@Component
public class BaseContext {

    /** 平台租户ID */
    public static final String PLATFORM_TENANT_ID = "-1";

    public String getCurrentTenantId() {
        return PLATFORM_TENANT_ID;
    }
}
