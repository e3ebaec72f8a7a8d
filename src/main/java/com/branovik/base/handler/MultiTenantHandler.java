/*
 * Returns a closeable that does nothing, so ignore scopes have no effect while tenancy is off.
 */
package com.branovik.base.handler;

/**
 * 多租户过滤的线程级开关。多租户关闭（system.saas.enable: false）时没有租户过滤，
 * 忽略租户过滤因此不需要记录任何状态。
 */
public class MultiTenantHandler {

    /**
     * 在返回值关闭前忽略租户过滤
     */
    public static MultiTenantIgnoreResult setThreadLocalIgnore() {
        return new MultiTenantIgnoreResult();
    }
}
