/*
 * Declares the file operations on top of the base manager for KmFile. Content can be stored from a
 * multipart upload, a local File or a stream, and read back as bytes or as a download into a
 * response. Files can be logically removed and then listed, resumed or deleted by path or by id.
 * The interface also covers deploy, move, owner changes, folder-path rewriting and permission
 * checks. A parallel EsFile record is kept through saveEsFile and getUpdateEsFile, and
 * getDeletedById reaches rows already logically removed.
 */
package com.branovik.km.manager;

import cn.keking.model.FileAttribute;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.branovik.base.manager.BaseManager;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.file.model.UploadResult;
import com.branovik.km.model.EsFile;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.dto.FolderFileOwnerDTO;
import com.branovik.km.model.vo.FolderFileVO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * <pre>
 *  接口。
 * </pre>
 *
 */
public interface KmFileManager extends BaseManager<KmFile> {

     void createOrUpdate(KmFile file);

     PageList<KmFile> getRecycleFiles(QueryFilter<KmFile> queryFilter);

     /**
      * Logical removal of the files below folderPath, marked with deleteType.
      */
     void removeFileLogic(String folderPath, String deleteType) ;

     /**
      * Rewrites stored folder paths from the old prefix to the new one for the files matched by likePath.
      */
     void replaceFolderPath(String oldFolderPath, String newFolderPath,String likePath);


     PageList<FolderFileVO> queryAuthFiles(QueryFilter queryFilter, String rootType);

     void removeByIdLogic(String id);

     UploadResult upload(MultipartFile file, KmFile kmFile) throws Exception;

     UploadResult upload(File resFile, KmFile kmFile) throws Exception;

     void download(KmFile kmFile, HttpServletResponse response)throws Exception;

     /**
      * The name and size come in as separate arguments because a raw stream carries neither;
      * fillFile2KmFile takes the same pair to fill a KmFile.
      */
     UploadResult uploadWithStream(InputStream is, String fileName, Long fileSize, KmFile kmFile) throws Exception;

     void deploy(List<String> ids);

     void cancelDeploy(List<String> ids);

     void move(String sourceId, String toId);

     /**
      * There are two ways to read stored content as bytes: by id, or from a KmFile already in hand
      * through getFileBytes.
      */
     byte[] getFileBytesById(String fileId)throws Exception;

     byte[] getFileBytes(KmFile kmFile)throws Exception;

     FileAttribute getFileAttributeByFileId(String fileId);

     void modifyOwner(FolderFileOwnerDTO ownerDTO);

     KmFile fillFile2KmFile(String fileName, Long fileSize, KmFile kmFile);

    /**
     * The items of folderFileIds whose permission is below level.
     */
    List<FolderFileVO> checkPermissionGe(List<String> folderFileIds, int level);

    /**
     * The raw bytes are passed in together with the parent EsFile folder, so the caller must have
     * read the content first, for example through getFileBytes.
     */
    void saveEsFile(byte[] bytes, KmFile kmFile, EsFile parentEsFolder) throws Exception;

    EsFile getUpdateEsFile(KmFile kmFile);

    void deleteByPath(String path);

    void deleteByIds(List<String> deletedIds);

    void removeFile(KmFile kmFile)throws Exception;

    /**
     * Takes a raw LambdaQueryWrapper, so the caller builds every search condition;
     * KmFolderManager.queryForSearch has the same shape.
     */
    PageList<KmFile> queryForSearch(LambdaQueryWrapper queryWrapper);

    /**
     * 根据主键获取文件，包含已逻辑删除数据
     * @param id
     * @return
     */
    KmFile getDeletedById(String id);


    void resumeByPath(String path);

    void resumeByIds(List<String> ids);

    List<FolderFileVO> getExtendFolderFile(String id);

    void deployFileTo(String id, String targetId) throws Exception;

    String createLibrary(String filename, String folderId, String rootType, String id) throws IOException;

    String getFilePath(String id);


    /**
     * Permission check with the same level argument as checkPermissionGe.
     */
    boolean checkPermission(List<String> folderFileIds, int level);
}
