/*
 * Extends the base manager for KmPortalLayoutAuth with a save that takes auth entries grouped as
 * lists under string keys.
 */
package com.branovik.km.manager;

import com.branovik.base.manager.BaseManager;
import com.branovik.km.model.KmPortalLayoutAuth;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 *  接口。
 * </pre>
 *
 */
public interface KmPortalLayoutAuthManager extends BaseManager<KmPortalLayoutAuth> {

    void save(Map<String, List<KmPortalLayoutAuth>> listMap);
}
