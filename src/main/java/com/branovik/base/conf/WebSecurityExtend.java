package com.branovik.base.conf;

/**
 * 模块向安全配置追加免认证的地址
 */
public interface WebSecurityExtend {

    /**
     * 免认证的POST地址
     */
    String[] getIgnoringPostUrl();

    /**
     * 免认证的GET地址
     */
    String[] getIgnoringGetUrl();
}
