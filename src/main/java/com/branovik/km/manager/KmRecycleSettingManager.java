/*
 * Extends the base manager for KmRecycleSetting with lookups by type for the current user,
 * returning either the whole setting or just its delete duration as an int.
 */
package com.branovik.km.manager;

import com.branovik.base.manager.BaseManager;
import com.branovik.km.model.KmRecycleSetting;

/**
 *  接口。
 *
 */
public interface KmRecycleSettingManager extends BaseManager<KmRecycleSetting>{

    KmRecycleSetting getCurrentUserSettingByType(String type);

    int getCurrentUserDeleteDuration(String type);
}
