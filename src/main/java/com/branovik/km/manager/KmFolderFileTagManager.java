package com.branovik.km.manager;

import com.branovik.base.manager.BaseManager;
import com.branovik.km.model.KmFolderFileTag;
import com.branovik.km.model.KmTag;

import java.util.List;

/**
 * <pre>
 *  接口。
 * </pre>
 *
 */
public interface KmFolderFileTagManager extends BaseManager<KmFolderFileTag> {

     void createOrUpdate(KmFolderFileTag tag);

    /**
     * Links every given id to every given tag; type marks whether ids are files.
     */
    void saveBatch(List<String> folderfileIds, List<String> tagIds, String type);

    void cancelBatch(List<String> fileIds, List<String> tagIds);

    /**
     * Varargs and list overloads look up tags for folder or file ids.
     */
    List<KmTag> getTagByFolderFileId(String... id);

    List<KmTag> getTagByFolderFileId(List<String> relationIds);

    List<KmFolderFileTag> getLinkTagByFolderFileId(List<String> relationIds);

    List<KmFolderFileTag> getLinkTagByTagId(List<String> tagIds);
}
