/*
 * Declares a single lookup that returns the KmFolder list for a given folder id.
 */
package com.branovik.km.manager;

import com.branovik.km.model.KmFolder;

import java.util.List;

/**
 * <pre>
 * 描述：外网文档中心_文件夹 接口
 * </pre>
 *
 */
public interface KmMenuManager  {

	List<KmFolder> getCurrentMenu(String folderId);

}
