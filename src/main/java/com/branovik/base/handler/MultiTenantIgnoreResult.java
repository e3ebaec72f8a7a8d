/*
 * Closeable marker whose close does nothing, so callers can use try-with-resources.
 */
package com.branovik.base.handler;

/**
 * MultiTenantHandler.setThreadLocalIgnore() 的结果，用 try-with-resources 关闭
 */
public class MultiTenantIgnoreResult implements AutoCloseable {

    @Override
    public void close() {
    }
}
