/*
 * Extends the base manager for KmTag with create-or-update, tag listings, an existence check and
 * the removal of tags together with their links.
 */
package com.branovik.km.manager;

import com.branovik.base.manager.BaseManager;
import com.branovik.km.model.KmTag;

import java.util.List;

/**
 * <pre>
 *  接口。
 * </pre>
 *
 */
public interface KmTagManager extends BaseManager<KmTag> {

    void createOrUpdate(KmTag kmTag);

    List<KmTag> getCollapseTags();

    List<KmTag> getSelectedTags(String folderFileId);

    boolean checkExistTag(KmTag queryTag);

    boolean removeTagAndLinkByIds(List<String> removeId);
}
