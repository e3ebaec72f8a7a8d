package com.branovik.km.manager;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.branovik.base.manager.BaseManager;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageList;
import com.branovik.km.model.EsFile;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.KmFolder;
import com.branovik.km.model.dto.FilePathDTO;
import com.branovik.km.model.dto.FolderFileOwnerDTO;
import com.branovik.km.model.dto.FolderSortDTO;

import java.util.List;

/**
 * <pre>
 *  接口。
 * </pre>
 *
 */
public interface KmFolderManager extends BaseManager<KmFolder> {

    void createOrUpdate(KmFolder folder)throws Exception;

    void updateFolder(KmFolder folder)throws Exception;

    void createFolder(KmFolder folder)throws Exception;

    /**
     * The parameter is named ids although the method name suggests a single id.
     */
    void removeByIdLogic(String ids);

    /**
     * Logically removes subfolders of a folder; operate is passed through.
     */
    void removeSubFolderLogic(String folderId, String operate) ;

    List<KmFolder> getFolders(boolean filterUserId, String relationType);

    /**
     * Like getFolders but also filters by the given permission.
     */
    List<KmFolder> getDeployFolders(boolean filterUserId,String permission, String relationType);

    void modifyOwner(FolderFileOwnerDTO ownerDTO);

    void sortFolder(FolderSortDTO folderSortDTO);

    void modifyFolderName(String id, String name)throws Exception;

    void moveFolder(String targetId, String newParentId)throws Exception;

    void downloadFolders(List<String> folderIds);

    void deploy(List<String> folderIds);

    void cancelDeploy(List<String> folderIds);

    /**
     * Name clash check within a parent, scoped by path.
     */
    boolean checkExistFolder(String name, String parentId, String path);

    void saveEsFolder(KmFolder folder, EsFile esFile)throws Exception;

    EsFile getUpdateEsFolder(KmFolder folder);

    List<KmFile> getChildFileByPath(String folderId);

    /**
     * Overloads with a permission argument restrict children to that permission.
     */
    List<KmFile> getChildFileByPath(String folderId,String permission);

    List<KmFolder> getChildFolderByPath(String folderId);

    List<KmFolder> getChildFolderByPath(String folderId,String permission);

    CommonResult saveFilePath(FilePathDTO model)throws Exception;

    void deleteByPath(String path);

    PageList<KmFolder> queryForSearch(LambdaQueryWrapper queryWrapper);

    /**
     * 根据主键获取文件，包含已逻辑删除数据
     * @param id
     * @return
     */
    KmFolder getDeletedById(String id);

    /**
     * Like getDeletedById, this includes logically deleted rows, using a query wrapper.
     */
    KmFolder getDeletedOne(LambdaQueryWrapper queryWrapper);

    void resumeByPath(String path);

    /**
     * Path rewrite for a moved or renamed folder; carries ancestors and both names for the update.
     */
    void replaceFolderPath(String sourcePath, String targetPath, String sourceId, String ancestors, String sourceName, String targetName);

    void deployFolderTo(String folderId, String targetId) throws Exception;
}
