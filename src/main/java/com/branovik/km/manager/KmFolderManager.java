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

    void removeByIdLogic(String id);

    /**
     * Logically removes the subfolders below folderPath, leaving out the folder itself.
     */
    void removeSubFolderLogic(String folderId, String folderPath) ;

    List<KmFolder> getFolders(boolean listToTree, String rootType);

    /**
     * Like getFolders but keeps only the deployed folders below parentId.
     */
    List<KmFolder> getDeployFolders(boolean listToTree,String rootType, String parentId);

    void modifyOwner(FolderFileOwnerDTO ownerDTO);

    void sortFolder(FolderSortDTO folderSortDTO);

    void modifyFolderName(String id, String name)throws Exception;

    void moveFolder(String folderId, String moveToId)throws Exception;

    void downloadFolders(List<String> folderIds);

    void deploy(List<String> folderIds);

    void cancelDeploy(List<String> folderIds);

    /**
     * Name clash check within a parent, leaving out the folder with the given id.
     */
    boolean checkExistFolder(String folderName, String parentId, String id);

    void saveEsFolder(KmFolder folder, EsFile esFile)throws Exception;

    EsFile getUpdateEsFolder(KmFolder folder);

    List<KmFile> getChildFileByPath(String path);

    /**
     * Overloads with a neId argument leave out the child with that id.
     */
    List<KmFile> getChildFileByPath(String path,String neId);

    List<KmFolder> getChildFolderByPath(String path);

    List<KmFolder> getChildFolderByPath(String path,String neId);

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
     * Path rewrite for a moved or renamed folder; carries both paths and both path names for the update.
     */
    void replaceFolderPath(String oldFolderPath, String oldFolderPathName, String newFolderPath, String newFolderPathName, String likePath, String id);

    void deployFolderTo(String folderId, String targetId) throws Exception;
}
