/*
 * Extends the base manager for KmLastOpen with a lookup of the records that belong to a list of
 * file ids.
 */
package com.branovik.km.manager;

import com.branovik.base.manager.BaseManager;
import com.branovik.km.model.KmLastOpen;

import java.util.List;

/**
 * <pre>
 *  接口。
 * </pre>
 *
 */
public interface KmLastOpenManager extends BaseManager<KmLastOpen> {


    List<KmLastOpen> getByFileIds(List<String> fileIds);
}
