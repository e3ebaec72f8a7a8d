/*
 * Extends the base manager for KmCollection with two list-based actions: collecting and cancelling
 * collection of files by id, each reporting through a CommonResult.
 */
package com.branovik.km.manager;

import com.branovik.base.manager.BaseManager;
import com.branovik.base.model.CommonResult;
import com.branovik.km.model.KmCollection;

import java.util.List;

/**
 *  接口。
 *
 */
public interface KmCollectionManager extends BaseManager<KmCollection>{

    CommonResult<String> collectFile(List<String> fileIds);

    CommonResult<String> cancelCollect(List<String> fileIds);
}
