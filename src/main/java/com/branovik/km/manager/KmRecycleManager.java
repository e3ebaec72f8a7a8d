/*
 * Declares the recycle bin: paged listing of removed KmFile rows, removal and resume by id, and
 * reading and writing the DeleteSetting.
 */
package com.branovik.km.manager;

import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.km.model.DeleteSetting;
import com.branovik.km.model.KmFile;

import java.util.List;

public interface KmRecycleManager {

    PageList<KmFile> getRecycleFiles(QueryFilter<KmFile> queryFilter);

    /**
     * Removal takes varargs, while resume takes a List.
     */
    void removeByIds(String... ids);

    void resumeByIds(List<String> ids);

    void setDeleteSetting(DeleteSetting deleteSetting) throws Exception;

    DeleteSetting getDeleteSetting();
}
