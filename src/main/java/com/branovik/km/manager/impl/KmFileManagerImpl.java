/*
 * Manages knowledge-base file records across three places: the database table through the
 * inherited mapper, a search-index mirror through EsFileManager, and the stored bytes through an
 * AttachmentService chosen by storage type. Most write paths first check rights with
 * checkPermissionGe, then change the database row, then push a partial EsFile so the index
 * follows. Uploads pass from the public upload overloads into the private upload. That method
 * builds the record with fillFile2KmFile, stores the bytes, creates or updates the row and indexes
 * the content with saveEsFile. The attachmentService field is shared state: initCurrentFileService
 * must run before any use of it, and every method that touches storage calls it first.
 */
package com.branovik.km.manager.impl;

import cn.keking.model.FileAttribute;
import cn.keking.model.FileType;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.fasterxml.jackson.databind.JsonNode;
import com.branovik.base.attachment.AttachmentService;
import com.branovik.base.attachment.AttachmentServiceFactory;
import com.branovik.base.context.BaseContext;
import com.branovik.base.exception.BaseException;
import com.branovik.base.feign.UCFeignService;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.FieldRelation;
import com.branovik.base.query.PageBean;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryField;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.util.AppUtil;
import com.branovik.base.util.AuthenticationUtil;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.FileUtil;
import com.branovik.base.util.JsonUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.UniqueIdUtil;
import com.branovik.base.util.time.TimeUtil;
import com.branovik.feign.client.KmFeignClient;
import com.branovik.file.model.UploadResult;
import com.branovik.file.util.AppFileUtil;
import com.branovik.km.constants.FolderFileConsts;
import com.branovik.km.dao.KmFileDao;
import com.branovik.km.exception.AuthException;
import com.branovik.km.manager.EsFileManager;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmFolderFileTagManager;
import com.branovik.km.manager.KmFolderManager;
import com.branovik.km.manager.KmRecycleSettingManager;
import com.branovik.km.model.EsFile;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.KmFolder;
import com.branovik.km.model.KmTag;
import com.branovik.km.model.dto.FolderFileOwnerDTO;
import com.branovik.km.model.vo.FolderFileVO;
import com.branovik.km.util.KmFileUtil;
import com.branovik.km.util.UserUtil;
import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.activation.MimetypesFileTypeMap;
import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import jodd.io.FileNameUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.web.multipart.MultipartFile;

/**
 * 知识库文件 处理实现类
 */
@Service
public class KmFileManagerImpl extends BaseManagerImpl<KmFileDao, KmFile> implements KmFileManager {

    //region 属性注入
    @Resource
    KmFeignClient kmFeignClient;

    @Resource
    KmFolderManager kmFolderManager;

    @Resource
    EsFileManager esFileManager;

    /**
     * Reference to the KmFileManager bean. It is used instead of this for checkPermissionGe in
     * deploy, cancelDeploy, move and modifyOwner, and for get and saveEsFile in removeByIdLogic
     * and deployFileTo.
     */
    @Resource
    KmFileManager kmFileManager;

    @Resource
    UCFeignService ucFeignService;

    @Autowired
    KmFolderFileTagManager kmFolderFileTagManager;

    @Resource
    KmRecycleSettingManager kmRecycleSettingManager;

    /**
     * Key that carries the library root type, such as sharedLibrary or myLibrary, both in
     * QueryFilter params and in the mapper parameter map.
     */
    private final String rootTypeKey = "rootType";

    /**
     * Store type value for which upload also keeps the raw bytes on the entity.
     */
    private static final String DATABASE = "database";

    /**
     * Storage backend in use. initCurrentFileService replaces it on each call, so it holds
     * whatever that call last selected.
     */
    private AttachmentService attachmentService;

    //endregion


    /**
     * 根据存储类型选择合适的存储方式
     *
     * @param propertiesId 场景参数
     */
    private void initCurrentFileService(String propertiesId) throws Exception {

        // The factory is fetched from the application context on every call, and the save type for
        // propertiesId picks the backend. Every caller in this class passes an empty propertiesId.
        AttachmentServiceFactory attachmentHandlerFactory = AppUtil.getBean(AttachmentServiceFactory.class);
        attachmentService = attachmentHandlerFactory.getCurrentServices(AppFileUtil.getSaveType(propertiesId));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createOrUpdate(KmFile kmFile) {
        this.saveOrUpdate(kmFile);
    }

    @Override
    public PageList<KmFile> getRecycleFiles(QueryFilter<KmFile> queryFilter) {
        // For the shared and personal libraries, the recycle list is narrowed to rows the current
        // user owns or last updated. The two conditions share the "auth" group with OR. Other root
        // types get no user filter.
        if ("sharedLibrary".equals(queryFilter.getParams().get(rootTypeKey)) || "myLibrary".equals(queryFilter.getParams().get(rootTypeKey))) {
            queryFilter.addFilter("owner_id_", AuthenticationUtil.getCurrentUserId(), QueryOP.EQUAL, FieldRelation.OR, "auth");
            queryFilter.addFilter("update_by_", AuthenticationUtil.getCurrentUserId(), QueryOP.EQUAL, FieldRelation.OR, "auth");
        }

        //查询条件：是否删除为1，删除类型为“direct”的记录
        queryFilter.addFilter("is_deleted_", "1", QueryOP.EQUAL, FieldRelation.AND, "delete");
        queryFilter.addFilter("delete_type_", "direct", QueryOP.EQUAL, FieldRelation.AND, "delete");
        // Paging comes from the filter's PageBean, and the wrapper is built from every filter
        // added above.
        return new PageList(baseMapper.getFoldersUnionFiles(convert2IPage(queryFilter.getPageBean()), convert2Wrapper(queryFilter,currentModelClass())));

    }

    /**
     * Soft-deletes every file whose folder path starts with folderPath and mirrors the flags to
     * the search index. likeRight is a prefix match, so files in nested subfolders are included
     * too. No permission check is done here.
     */
    @Override
    public void removeFileLogic(String folderPath, String deleteType) {

        // 查询所有要删除的文件列表
        LambdaQueryWrapper queryWrapper = Wrappers.<KmFile>lambdaQuery().likeRight(KmFile::getFolderPath, folderPath);
        // The list is read first so the ids of the affected files are known for the index update
        // below. Both calls use the same prefix condition.
        List<KmFile> kmFileList = this.list(queryWrapper);


        // 批量修改数据库，更新输入表数据
        LambdaUpdateWrapper<KmFile> wrapper = Wrappers.<KmFile>lambdaUpdate()
                .likeRight(KmFile::getFolderPath, folderPath)
                .set(KmFile::getDeleteType, deleteType)
                .set(KmFile::getIsDeleted, "1")
                .set(KmFile::getDeleteTime, LocalDateTime.now());

        // The bulk update sets type, flag and time directly in SQL without loading entities.
        this.update(wrapper);

        // 将kmFileList类型转换层esFileList，并且批量修改删除ES表记录
        List<EsFile> esFileList = kmFileList.stream().map(
                kmFile -> {
                    EsFile esFile = new EsFile();
                    esFile.setId(kmFile.getId());
                    esFile.setDeleteType(deleteType);
                    // Each index entry takes its own now(), so its delete time can differ slightly
                    // from the database value set above.
                    esFile.setDeleteTime(LocalDateTime.now());
                    esFile.setIsDeleted("1");
                    return esFile;
                }).collect(Collectors.toList());

        esFileManager.bulkUpdate(esFileList);
    }

    @Override
    public void replaceFolderPath(String oldFolderPath, String newFolderPath, String likePath) {
        baseMapper.replaceFolderPath(oldFolderPath, newFolderPath, likePath);
    }

    /**
     * Lists files the current user may see. The mapper receives the user's right map, the root
     * type and the admin flag alongside the filter's own wrapper. When the filter holds a
     * parent_folder_id_ condition, that folder is loaded so the mapper also gets its id and path.
     */
    @Override
    public PageList<FolderFileVO> queryAuthFiles(QueryFilter queryFilter, String rootType) {
        Map<String, Object> param = new HashMap<>(8);
        param.put("userRightMap", kmFeignClient.getUserRightMapString());
        param.put(rootTypeKey, rootType);
        List<QueryField> queryFieldList = queryFilter.getQuerys();
        for (Iterator<QueryField> iterator = queryFieldList.iterator(); iterator.hasNext(); ) {
            QueryField queryField = iterator.next();
            // Only the first parent_folder_id_ field is used. The loop breaks on it even when no
            // folder with that id exists, and in that case neither parentFolderId nor folderPath
            // is added.
            if (!queryField.getProperty().equals("parent_folder_id_")) {
                continue;
            } else {
                KmFolder kmFolder = kmFolderManager.get(queryField.getValue().toString());
                if (kmFolder != null) {
                    param.put("parentFolderId", queryField.getValue());
                    param.put("folderPath", kmFolder.getFolderPath());
                }
                break;
            }

        }
        param.put("isAdmin", UserUtil.isAdmin());

        return new PageList(baseMapper.queryAuthFiles(convert2IPage(queryFilter.getPageBean()), convert2Wrapper(queryFilter,currentModelClass()), param));
    }

    /**
     * Returns the items among folderFileIds whose permission is below level, so an empty result
     * means every item passed. Admins get an empty list at once. Otherwise the ids are resolved to
     * folder paths, and queryAuthFiles is run with the user's right map to get a filePermission
     * per item. Example: level 4 with permissions 5 and 3 returns only the item with 3.
     */
    @Override
    public List<FolderFileVO> checkPermissionGe(List<String> folderFileIds, int level) {
        //管理员拥有所有权限，直接放行
        if (UserUtil.isAdmin()) {
            return new ArrayList<>();
        }
        Map<String, Object> param = new HashMap<>();
        param.put("ids", folderFileIds);
        List<String> folderPaths = baseMapper.selectFolderAndFile(param)
                .stream().map(FolderFileVO::getFolderPath).collect(Collectors.toList());
        // Spring Assert throws IllegalArgumentException with this message when none of the ids
        // resolves to a row.
        Assert.isTrue(!folderPaths.isEmpty(), "您无权进行该操作");

        QueryFilter queryFilter = QueryFilter.build();
        PageBean pageBean = new PageBean();
        pageBean.setPageSize(-1);
        queryFilter.setPageBean(pageBean);
        // The id IN condition restricts the permission query to the requested items. The same
        // param map is reused after clear(), so the ids key is not passed to this query.
        queryFilter.addQueryField(new QueryField("id_", folderFileIds, QueryOP.IN));
        param.clear();
        param.put("userRightMap", kmFeignClient.getUserRightMapString());
        param.put("folderPaths", folderPaths);
        List<FolderFileVO> folderFileVOList = new PageList(baseMapper.queryAuthFiles(convert2IPage(queryFilter.getPageBean()), convert2Wrapper(queryFilter,currentModelClass()), param)).getRows();

        // Having no visible rows at all is treated as a refusal, not as an empty failure list.
        Assert.isTrue(!folderFileVOList.isEmpty(), "您无权进行该操作");
        // Keeps only the rows below level; the negated >= is the same as <.
        return folderFileVOList.stream().filter(folderFileVO -> !(folderFileVO.getFilePermission() >= level)).collect(Collectors.toList());
    }

    /**
     * Moves a file to the recycle bin. A missing id is ignored. Otherwise delete permission
     * (LEVEL5) is required, and outside the shared library only draft files may be deleted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void removeByIdLogic(String id) {
        KmFile kmFile = kmFileManager.get(id);
        if (BeanUtils.isEmpty(kmFile)) {
            return;
        }

        List<FolderFileVO> failList = checkPermissionGe(Arrays.asList(id), FolderFileConsts.Permission.LEVEL5);
        Assert.isTrue(failList.size() == 0, "您无权限删除该文件");

        if (!"sharedLibrary".equals(kmFile.getFolderRootType())) {
            Assert.isTrue("draft".equals(kmFile.getStatus()), "无法删除已发布的文件");
        }

        LocalDateTime now = LocalDateTime.now();
        kmFile.setDeleteType("direct");
        kmFile.setIsDeleted("1");
        kmFile.setDeleteTime(now);

        // The retention duration comes from the recycle setting for the file's root type.
        // TimeUtil.getNextDays derives the deadline from now and that duration.
        int duration = kmRecycleSettingManager.getCurrentUserDeleteDuration(kmFile.getFolderRootType());
        kmFile.setDeleteDeadlineTime(TimeUtil.getNextDays(now, duration));

        // update must come before deleteById so the deletion flag, type, time and deadline are
        // saved before the mapper's delete runs.
        update(kmFile);
        baseMapper.deleteById(id);
        if (BeanUtils.isNotEmpty(kmFile)) {
            // Only the deleted flag reaches the index; delete type and times stay in the database.
            EsFile esFile = new EsFile();
            esFile.setId(id);
            esFile.setIsDeleted("1");
            esFileManager.update(esFile);
        }


    }


    /**
     * try-with-resources closes the multipart stream once the shared private upload has read it.
     */
    @Override
    public UploadResult upload(MultipartFile file, KmFile sysFile) throws Exception {
        try (InputStream inputStream = file.getInputStream()) {
            return upload(inputStream, file.getOriginalFilename(), file.getSize(), sysFile);
        }
    }

    /**
     * Builds the index document from the record's non-null properties and the file's tags, plus
     * text content when allowed. When a parent folder document is given, its user, org, position,
     * role and all-access fields are added.
     */
    @Override
    public void saveEsFile(byte[] bytes, KmFile kmFile, EsFile parentEsFolder) throws Exception {
        EsFile esFile = new EsFile();
        List<KmTag> kmTagList = kmFolderFileTagManager.getTagByFolderFileId(kmFile.getId());
        BeanUtils.copyNotNullProperties(esFile, kmFile);

        // Content is indexed only for files of at most 10 * 1024 * 1024 = 10485760 bytes whose
        // extension is in the list. Wrapping the extension in commas prevents partial matches.
        // Example: a 2 MB docx gives ",docx," and is indexed; a pdf or a 20 MB docx is not; a null
        // extension gives ",null," and is skipped.
        if (kmFile.getByteCount() <= 10 * 1024 * 1024 &&
                ",doc,docx,xls,xlsx,ppt,txt,pptx,ppt,sql,out,log,js,css,java,html,".contains(String.format(",%s,", kmFile.getExtensionName()))) {
            esFile.setContent(Base64.getEncoder().encodeToString(bytes));
        }

        esFile.setType(FolderFileConsts.Type.FILE);
        esFile.setTags(kmTagList.stream().map(KmTag::getName).collect(Collectors.toList()));
        esFile.setTagIds(kmTagList.stream().map(KmTag::getId).collect(Collectors.toList()));
        // Without a parent document, as when called from upload, no permission fields are set
        // here.
        if (parentEsFolder != null) {

            esFile.setUserIds(parentEsFolder.getUserIds());
            esFile.setOrgIds(parentEsFolder.getOrgIds());
            esFile.setPosIds(parentEsFolder.getPosIds());
            esFile.setRoleIds(parentEsFolder.getRoleIds());
            esFile.setAuthAll(parentEsFolder.getAuthAll());
        }
        esFileManager.save(esFile);
    }

    @Override
    public UploadResult upload(File file, KmFile sysFile) throws Exception {

        // The file length is taken before reading, and the stream is closed after the private
        // upload returns.
        try (InputStream inputStream = new FileInputStream(file)) {
            return upload(inputStream, file.getName(), file.length(), sysFile);
        }

    }

    /**
     * Streams a stored file to the HTTP response after a download permission check (LEVEL3). The
     * name sent is fileName plus extensionName, URL-encoded as UTF-8 for the Content-Disposition
     * and filename headers.
     */
    @Override
    public void download(KmFile file, HttpServletResponse response) throws Exception {
        // The backend must be selected before attachmentService.download runs at the end.
        initCurrentFileService("");

        List<FolderFileVO> failList = checkPermissionGe(Arrays.asList(file.getId()), FolderFileConsts.Permission.LEVEL3);
        // AuthException is thrown before any header is written, so a refused request leaves the
        // response untouched.
        if (!failList.isEmpty()) {
            throw new AuthException("您无权限下载该文件");
        }
        response.setContentType("APPLICATION/OCTET-STREAM");
        //中文文件名(去除后缀，默认加上文件后缀)
        String fileName = file.getFileName() + "." + file.getExtensionName();
        //转码，免得文件名中文乱码
        String fileDisplay = URLEncoder.encode(fileName, "utf-8");
        // Exposing Content-Disposition lets cross-origin browser scripts read the download name
        // from the response headers.
        response.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
        //设置文件下载头
        response.addHeader("Content-Disposition", "attachment;filename=" + fileDisplay);
        response.addHeader("filename", fileDisplay);

        response.setHeader("Access-Control-Allow-Origin", "*");
        // The MIME map guesses this type from the stored path's extension, and it replaces the
        // octet-stream type set earlier. Unknown extensions yield application/octet-stream.
        String type = new MimetypesFileTypeMap().getContentType(new File(file.getFilePath()));
        response.setContentType(type);
        //调用文件存储服务，下载文件
        attachmentService.download(file, response.getOutputStream(), "");
    }

    /**
     * 上传流方式代替服务器的文件
     *
     * @param inputStream
     * @param fileName
     * @param byteSize
     * @throws Exception
     */
    @Override
    public UploadResult uploadWithStream(InputStream inputStream,
                                         String fileName,
                                         Long byteSize,
                                         KmFile sysFile
    ) throws Exception {
        return upload(inputStream, fileName, byteSize, sysFile);
    }

    /**
     * Common path for all uploads. The stream is read fully into a byte array once, because the
     * same bytes are needed three times: for storage, for the entity when the store type is
     * database, and for indexing.
     */
    private UploadResult upload(InputStream inputStream, String fileName, Long byteSize, KmFile sysFile) throws Exception {
        initCurrentFileService("");
        KmFile kmFile = fillFile2KmFile(fileName, byteSize, sysFile);

        byte[] bytes = KmFileUtil.inputStreamToBytes(inputStream);
        // The storage backend reads from a fresh in-memory copy, so the bytes stay available
        // afterwards.
        try (InputStream temp=new ByteArrayInputStream(bytes)) {
            //调用文件存储服务，上传文件
            attachmentService.upload(kmFile, temp, BeanUtils.isNotEmpty(kmFile) ? kmFile.getProp6() : "");
        }
        // Only the database store keeps the bytes on the entity, so create or update below
        // receives them with it.
        if (kmFile.getStoreType().equals(DATABASE)) {
            kmFile.setBytes(bytes);
        }
        //设置文件状态
        if (kmFile.isAdd()) {
            // New uploads start as draft; deploy later switches them to deploy.
            kmFile.setStatus("draft");
            kmFile.setUpdateTime(LocalDateTime.now());
            //创建文件记录
            super.create(kmFile);
        } else {
            //更新新文件路径
            update(kmFile);
            String newFilePath = kmFile.getFilePath();
            String oldFilePath = kmFile.getOldFilePath();
            // The stored file at the previous path is removed when the new content went to another
            // path; the record keeps the new path.
            if (StringUtil.isEmpty(newFilePath) || StringUtil.isEmpty(oldFilePath) || !newFilePath.trim().equals(oldFilePath.trim())) {
                // remove is given the entity, so its filePath is set to the old path for that
                // call. Restoring it afterwards keeps the new path for saveEsFile and for the
                // result.
                kmFile.setFilePath(oldFilePath);
                attachmentService.remove(kmFile, BeanUtils.isNotEmpty(kmFile) ? kmFile.getProp6() : "");
                kmFile.setFilePath(newFilePath);
            }
        }
        //创建ES文件
        saveEsFile(bytes, kmFile, null);

        // The result reports the record id, not the stored file name. username is the creator
        // name, which a new version keeps from the original record.
        UploadResult result = new UploadResult();
        result.setSuccess(true);
        result.setFileId(kmFile.getId());
        result.setFileName(kmFile.getFileName());
        result.setSize(kmFile.getByteCount());
        result.setUsername(kmFile.getCreatorName());
        return result;

    }



    /**
     * Publishes files. It requires edit permission (LEVEL4) on every id, then sets status deploy
     * in the database and in the index.
     */
    @Override
    public void deploy(List<String> fileIds) {
        List<FolderFileVO> failList = kmFileManager.checkPermissionGe(fileIds, FolderFileConsts.Permission.LEVEL4);
        // Failed items are listed in the message as [name.type],[name.type]. With no failures the
        // string is "[]" and the assert passes.
        String failName = "[" + failList.stream().map(file -> file.getFileName() + "." + file.getFileType()).collect(Collectors.joining("],[")) + "]";
        Assert.isTrue(failList.size() == 0, "您无权限修改文件" + failName);

        LambdaUpdateWrapper<KmFile> wrapper = Wrappers.<KmFile>lambdaUpdate().in(KmFile::getId, fileIds)
                .set(KmFile::getStatus, "deploy");
        this.update(wrapper);
        // Re-reading by id limits the index updates to ids that exist as rows; unknown ids in
        // fileIds are dropped.
        LambdaQueryWrapper<KmFile> queryWrapper = Wrappers.<KmFile>lambdaQuery().in(KmFile::getId, fileIds);

        List<KmFile> list = this.list(queryWrapper);
        // The parallel stream only builds small EsFile objects, and collect keeps them in list
        // order.
        List<EsFile> files = list.parallelStream().map(kmFile -> {
            EsFile esFile = new EsFile();
            esFile.setId(kmFile.getId());
            esFile.setStatus("deploy");
            return esFile;
        }).collect(Collectors.toList());
        esFileManager.bulkUpdate(files);
    }

    /**
     * Counterpart of deploy that returns files to draft, with the same LEVEL4 check and the same
     * database-then-index order.
     */
    @Override
    public void cancelDeploy(List<String> fileIds) {
        List<FolderFileVO> failList = kmFileManager.checkPermissionGe(fileIds, FolderFileConsts.Permission.LEVEL4);
        String failName = "[" + failList.stream().map(file -> file.getFileName() + "." + file.getFileType()).collect(Collectors.joining("],[")) + "]";
        Assert.isTrue(failList.size() == 0, "您无权限修改文件" + failName);

        LambdaUpdateWrapper<KmFile> wrapper = Wrappers.<KmFile>lambdaUpdate().in(KmFile::getId, fileIds)
                .set(KmFile::getStatus, "draft");
        this.update(wrapper);
        LambdaQueryWrapper<KmFile> queryWrapper = Wrappers.<KmFile>lambdaQuery().in(KmFile::getId, fileIds);

        List<KmFile> list = this.list(queryWrapper);
        List<EsFile> files = list.parallelStream().map(kmFile -> {
            EsFile esFile = new EsFile();
            esFile.setId(kmFile.getId());
            esFile.setStatus("draft");
            return esFile;
        }).collect(Collectors.toList());
        esFileManager.bulkUpdate(files);
    }

    /**
     * Moves one file into folder toId. It needs LEVEL4 permission, and enterprise-library files
     * must be draft. Folder id, name and path change in the database.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void move(String sourceId, String toId) {

        KmFile file = this.get(sourceId);
        Assert.isTrue(BeanUtils.isNotEmpty(file), "文件不存在");

        List<FolderFileVO> failList = kmFileManager.checkPermissionGe(Arrays.asList(sourceId), FolderFileConsts.Permission.LEVEL4);
        Assert.isTrue(failList.size() == 0, "您无权移动该文件");

        if ("enterpriseLibrary".equals(file.getFolderRootType())) {
            Assert.isTrue("draft".equals(file.getStatus()), "无法移动已发布的文件");
        }

        KmFolder folder = kmFolderManager.get(toId);
        Assert.isTrue(BeanUtils.isNotEmpty(folder), "目标文件夹不存在");

        file.setFolderName(folder.getFolderName());
        file.setFolderPath(folder.getFolderPath());
        file.setFolderId(folder.getId());

        update(file);
        // The index document gets only the folder id and name; folderPath is updated in the
        // database only.
        EsFile esFile = new EsFile();
        esFile.setId(file.getId());
        esFile.setFolderId(folder.getId());
        esFile.setFolderName(folder.getFolderName());

        esFileManager.update(esFile);
    }

    /**
     * Returns null when no record has this id, before any storage backend is selected.
     */
    @Override
    public byte[] getFileBytesById(String id) throws Exception {
        KmFile defaultFile = this.get(id);
        if (BeanUtils.isEmpty(defaultFile)) {
            return null;
        }
        return getFileBytes(defaultFile);
    }

    @Override
    public byte[] getFileBytes(KmFile defaultFile) throws Exception {
        initCurrentFileService("");
        return attachmentService.getFileBytes(defaultFile);
    }

    /**
     * Builds the preview attribute object for a file id, or returns null when no record exists.
     * The display name and suffix use fileType, while the preview type is detected from fileName
     * plus extensionName.
     */
    @Override
    public FileAttribute getFileAttributeByFileId(String id) {
        KmFile defaultFile = this.get(id);
        if (BeanUtils.isEmpty(defaultFile)) {
            return null;
        }
        List<KmTag> kmTagList = kmFolderFileTagManager.getTagByFolderFileId(id);
        List<String> tagIds = kmTagList.stream().map(KmTag::getId).collect(Collectors.toList());
        List<String> tagNames = kmTagList.stream().map(KmTag::getName).collect(Collectors.toList());
        String fullFileName = defaultFile.getFileName() + "." + defaultFile.getFileType();
        FileAttribute fileAttribute = new FileAttribute();
        fileAttribute.setFileId(id);
        fileAttribute.setName(fullFileName);
        fileAttribute.setSuffix(defaultFile.getFileType());
        fileAttribute.setOwnerId(defaultFile.getOwnerId());
        fileAttribute.setOwnerName(defaultFile.getOwnerName());
        // Falls back to the creation time when the file was never updated. Either time is
        // formatted as yyyy-MM-dd HH:mm:ss.
        fileAttribute.setUpdateTime(defaultFile.getUpdateTime() == null ? TimeUtil.getDateTimeString(defaultFile.getCreateTime(), "yyyy-MM-dd HH:mm:ss") :
                TimeUtil.getDateTimeString(defaultFile.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"));

        // note holds the readable size that fillFile2KmFile writes through FileUtil.getSize.
        fileAttribute.setSizeStr(defaultFile.getNote());
        fileAttribute.setSize(defaultFile.getByteCount());
        fileAttribute.setTagIds(tagIds);
        fileAttribute.setTagNames(tagNames);

        fileAttribute.setFolderId(defaultFile.getFolderId());
        fileAttribute.setFolderName(defaultFile.getFolderName());

        //设置文件类型
        fileAttribute.setType(FileType.typeFromFileName(defaultFile.getFileName() + "." + defaultFile.getExtensionName()));
        //设置文件来源
        fileAttribute.setStoreType(defaultFile.getStoreType());
        // url is the path relative to the attachment root, as built by AppFileUtil.createFilePath.
        fileAttribute.setUrl(defaultFile.getFilePath());

        return fileAttribute;
    }

    /**
     * Prepares the KmFile for an upload without saving it. A non-empty sysFile id means a new
     * version of an existing record; that record is loaded and keeps its current path in
     * oldFilePath. Otherwise a new record gets a fresh id and isAdd true. Folder, name, path,
     * size, type and store type are then filled from the arguments.
     */
    @Override
    public KmFile fillFile2KmFile(String originalName, Long size, KmFile sysFile) {
        KmFile kmFile;
        if (StringUtil.isNotEmpty(sysFile.getId())) {
            kmFile = this.get(sysFile.getId());
            kmFile.setOldFilePath(kmFile.getFilePath());
        } else {
            kmFile = new KmFile();
            kmFile.setId(UniqueIdUtil.getSuid());
            kmFile.setFolderId(sysFile.getFolderId());
            kmFile.setAdd(true);
        }

        // A new version must keep the stored name: when both names are set, the upload's base name
        // must match. Example: stored "report" passes for report.docx and fails for summary.docx.
        // For a new record the stored name is not yet set, so the check is skipped.
        if (StringUtil.isNotEmpty(sysFile.getFileName()) && StringUtil.isNotEmpty(kmFile.getFileName())) {
            if (!kmFile.getFileName().equals(FileNameUtil.getBaseName(originalName))) {
                throw new RuntimeException("上传名称与文件名称不符");
            }
        }

        // An unknown folder id throws. Without a folder id, the record keeps whatever folder
        // fields it already had.
        if (StringUtil.isNotEmpty(sysFile.getFolderId())) {
            KmFolder folder = kmFolderManager.get(sysFile.getFolderId());
            if (BeanUtils.isEmpty(folder)){
                throw new BaseException("不存在该文件夹");
            }
            kmFile.setFolderId(sysFile.getFolderId());
            kmFile.setFolderName(folder.getFolderName());
            kmFile.setFolderPath(folder.getFolderPath());
            kmFile.setFolderRootType(folder.getRootType());
        }

        String extName = FileUtil.getFileExt(originalName);
        // The stored name is built from the record id and the upload's extension, not from the
        // original name.
        String newFileName = kmFile.getId() + "." + extName;

        // Account used in the storage path when there is no current user.
        String creatorAccount = "unknown";
        IUser currentUser = ContextUtil.getCurrentUser();
        // Creator and owner are set on a new record only; a new version keeps them.
        if (currentUser != null) {
            if (kmFile.isAdd()) {
                kmFile.setCreateBy(currentUser.getUserId());
                kmFile.setCreatorName(currentUser.getFullname());
                kmFile.setOwnerId(currentUser.getUserId());
                kmFile.setOwnerName(currentUser.getFullname());
            }

            creatorAccount = currentUser.getAccount();
        } else if (kmFile.isAdd()) {
            kmFile.setCreatorName(creatorAccount);
        }

        String filePath = AppFileUtil.createFilePath(creatorAccount, newFileName);
        //设置文件名称
        kmFile.setFileName(originalName.lastIndexOf('.') == -1 ? originalName : originalName.substring(0, originalName.lastIndexOf('.')));
        //设置文件存储路径
        kmFile.setFilePath(filePath);
        //设置创建时间
        if (kmFile.isAdd()) {
            kmFile.setCreateTime(LocalDateTime.now());
        }
        //设置文件类型
        kmFile.setFileType(extName);
        //设置文件字节大小
        kmFile.setByteCount(size);
        // Re-uploading also resets the deleted flag to "0".
        kmFile.setIsDeleted("0");

        //设置文件大小字符串描述信息
        kmFile.setNote(FileUtil.getSize(size));

        //设置上传时的存储类型
        String saveType = AppFileUtil.getSaveType("");
        kmFile.setStoreType(saveType);
        return kmFile;
    }

    /**
     * Transfers ownership of a file to another user after a LEVEL4 check. The new owner's full
     * name is read from the user centre through UCFeignService and written to both the row and the
     * index.
     */
    @Override
    public void modifyOwner(FolderFileOwnerDTO dto) {
        KmFile file = this.get(dto.getFolderFileId());
        if (BeanUtils.isEmpty(file)) {
            throw new BaseException("不存在该文件");
        }
        List<FolderFileVO> failList = kmFileManager.checkPermissionGe(Arrays.asList(dto.getFolderFileId()), FolderFileConsts.Permission.LEVEL4);
        Assert.isTrue(failList.size() == 0, "您无权修改该文件");

        CommonResult<JsonNode> userResult = ucFeignService.getUserById(dto.getOwnerId());
        // A failed call or an empty value is reported as an unknown user.
        if (!userResult.getState() || BeanUtils.isEmpty(userResult.getValue())) {
            throw new BaseException("不存在该用户");
        }
        JsonNode user = userResult.getValue();
        String fullName = JsonUtil.getString(user, "fullname");

        file.setOwnerId(dto.getOwnerId());
        file.setOwnerName(fullName);
        this.update(file);

        EsFile esFile = new EsFile();
        esFile.setId(file.getId());
        esFile.setOwnerId(dto.getOwnerId());
        esFile.setOwnerName(fullName);
        esFileManager.update(esFile);
    }

    /**
     * Removes only the stored content; the database row and the index document are left alone.
     */
    @Override
    public void removeFile(KmFile defaultFile) throws Exception {
        initCurrentFileService("");
        attachmentService.remove(defaultFile, BeanUtils.isNotEmpty(defaultFile) ? defaultFile.getProp6() : "");
    }

    @Override
    public PageList<KmFile> queryForSearch(LambdaQueryWrapper queryWrapper) {
        // Page 1 and size -1 are fixed here; callers control only the wrapper.
        return new PageList(baseMapper.queryForSearch(convert2IPage(new PageBean(1, -1)), queryWrapper));
    }

    @Override
    public KmFile getDeletedById(String id) {
        LambdaQueryWrapper<KmFile> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(KmFile::getId, id);
        List<KmFile> kmFileList = queryForSearch(queryWrapper).getRows();
        // Returns the first matching row, or null when nothing matches.
        return kmFileList.isEmpty() ? null : kmFileList.get(0);
    }

    /**
     * Builds a partial index document from a record. id is always set; status, deleted flag, owner
     * id and owner name are copied only when non-empty.
     */
    @Override
    public EsFile getUpdateEsFile(KmFile kmFile) {
        EsFile esFile = new EsFile();
        esFile.setId(kmFile.getId());
        if (StringUtil.isNotEmpty(kmFile.getStatus())) {
            esFile.setStatus(kmFile.getStatus());
        }
        if (StringUtil.isNotEmpty(kmFile.getIsDeleted())) {
            esFile.setIsDeleted(kmFile.getIsDeleted());
        }
        if (StringUtil.isNotEmpty(kmFile.getOwnerId())) {
            esFile.setOwnerId(kmFile.getOwnerId());
        }
        if (StringUtil.isNotEmpty(kmFile.getOwnerName())) {
            esFile.setOwnerName(kmFile.getOwnerName());
        }
        return esFile;
    }

    @Override
    public void deleteByPath(String path) {
        baseMapper.deleteByPath(path);
    }

    @Override
    public void deleteByIds(List<String> ids) {
        // An empty list returns before the mapper is called.
        if (ids.isEmpty()) {
            return;
        }
        baseMapper.deleteByIds(ids);
    }

    @Override
    public void resumeByPath(String path) {

        baseMapper.resumeByPath(path);
    }

    @Override
    public void resumeByIds(List<String> ids) {
        // An empty list returns before the mapper is called.
        if (ids.isEmpty()) {
            return;
        }
        baseMapper.resumeByIds(ids);
    }

    @Override
    public List<FolderFileVO> getExtendFolderFile(String id) {
        return baseMapper.getExtendFolderFile(id);
    }

    /**
     * Publishes a copy of a file into targetId. The loaded record is reused as the copy, with a
     * new id, the target folder, the current user as owner and status deploy. The bytes are copied
     * to a new storage path, and a new row and index document are created. No update is issued for
     * the source row.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deployFileTo(String sourceId, String targetId) throws Exception {
        KmFile kmFile = this.get(sourceId);
        KmFolder targetFolder = kmFolderManager.get(targetId);
        Assert.isTrue(BeanUtils.isNotEmpty(kmFile), "源文件/文件夹不存在");
        Assert.isTrue(BeanUtils.isNotEmpty(targetFolder), "目标文件夹不存在");

        initCurrentFileService("");
        // The target folder's index document supplies the permission fields that saveEsFile copies
        // into the new file's document.
        EsFile parentEsFile = esFileManager.get(targetId);


        kmFile.setId(UniqueIdUtil.getSuid());
        kmFile.setFolderId(targetFolder.getId());
        kmFile.setFolderName(targetFolder.getFolderName());
        kmFile.setFolderPath(targetFolder.getFolderPath());
        kmFile.clearUserInfo();
        kmFile.setOwnerId(AuthenticationUtil.getCurrentUserId());
        kmFile.setOwnerName(AuthenticationUtil.getCurrentUserFullname());
        kmFile.setStatus("deploy");
        kmFile.setFolderRootType(targetFolder.getRootType());
        // Content is read while the entity still carries the source filePath, so setFilePath below
        // must stay after this read.
        byte[] content = attachmentService.getFileBytes(kmFile);

        String creatorAccount = "unknown";
        IUser currentUser = ContextUtil.getCurrentUser();
        if (currentUser != null) {

            creatorAccount = currentUser.getAccount();
        }
        String newFileName = kmFile.getId() + "." + kmFile.getExtensionName();

        String filePath = AppFileUtil.createFilePath(creatorAccount, newFileName);
        //设置文件存储路径
        kmFile.setFilePath(filePath);
        kmFile.setBytes(content);
        // No stream is passed here; the content travels on the entity's bytes, which are cleared
        // again before create.
        attachmentService.upload(kmFile, null, BeanUtils.isNotEmpty(kmFile) ? kmFile.getProp6() : "");
        kmFile.setBytes(null);

        create(kmFile);

        kmFileManager.saveEsFile(content, kmFile, parentEsFile);
    }

    /**
     * Creates a file record without uploading anything, for content that may already be on disk.
     * The id is generated unless one is given. Size and note are set only when a file already
     * exists at the attachment root plus the built path.
     */
    @Override
    public String createLibrary(String filename, String folderId, String rootType, String id) throws IOException {
        KmFile kmFile = new KmFile();


        if (StringUtil.isEmpty(id)) {
            kmFile.setId(UniqueIdUtil.getSuid());
        } else {
            kmFile.setId(id);
        }

        kmFile.setFolderId(folderId);
        kmFile.setAdd(true);

        if (StringUtil.isNotEmpty(folderId)) {
            KmFolder folder = kmFolderManager.get(folderId);
            if (BeanUtils.isEmpty(folder)){
                throw new BaseException("不存在该文件夹");
            }
            kmFile.setFolderId(folderId);
            kmFile.setFolderName(folder.getFolderName());
            kmFile.setFolderPath(folder.getFolderPath());
            kmFile.setFolderRootType(folder.getRootType());
        }

        String extName = FileUtil.getFileExt(filename);
        String newFileName = kmFile.getId() + "." + extName;

        String creatorAccount = "unknown";
        IUser currentUser = ContextUtil.getCurrentUser();
        if (currentUser != null) {
            kmFile.setCreateBy(currentUser.getUserId());
            kmFile.setCreatorName(currentUser.getFullname());
            kmFile.setOwnerId(currentUser.getUserId());
            kmFile.setOwnerName(currentUser.getFullname());

            creatorAccount = currentUser.getAccount();
        } else {
            kmFile.setCreatorName(creatorAccount);
        }
        String filePath = AppFileUtil.createFilePath(creatorAccount, newFileName);
        String fullFilePath = AppFileUtil.getAttachPath() + filePath;
        File file = new File(fullFilePath);
        //设置文件名称
        kmFile.setFileName(filename.lastIndexOf('.') == -1 ? filename : filename.substring(0, filename.lastIndexOf('.')));
        //设置文件存储路径
        kmFile.setFilePath(filePath);
        //设置创建时间
        kmFile.setCreateTime(LocalDateTime.now());
        //设置文件类型
        kmFile.setFileType(extName);
        //设置文件字节大小
        if (file.exists()) {
            long size = Files.size(Paths.get(fullFilePath));
            kmFile.setByteCount(size);
            //设置文件大小字符串描述信息
            kmFile.setNote(FileUtil.getSize(size));
        }
        kmFile.setIsDeleted("0");

        //设置上传时的存储类型
        String saveType = AppFileUtil.getSaveType("");
        kmFile.setStoreType(saveType);
        // rootType overrides any root type taken from the folder above.
        kmFile.setFolderRootType(rootType);
        create(kmFile);
        return kmFile.getId();
    }

    /**
     * Returns the current user's directory under the attachment root, laid out as
     * year/tenant/month/account, and creates it if missing. The id argument is not used.
     * Calendar.MONTH is zero-based, so March gives 2 + 1 = 3.
     */
    @Override
    public String getFilePath(String id) {
        IUser currentUser = ContextUtil.getCurrentUser();
        BaseContext baseContext = AppUtil.getBean(BaseContext.class);
        String tenantId = baseContext.getCurrentTenantId();
        Calendar cal = Calendar.getInstance();
        Integer year = cal.get(Calendar.YEAR);
        Integer month = cal.get(Calendar.MONTH) + 1;
        //按 年/租户/月/账号 组织目录
        File folder = new File(AppFileUtil.getAttachPath() + File.separator + year + File.separator + tenantId + File.separator + month + File.separator
                + currentUser.getAccount() + File.separator);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getPath();
    }

    /**
     * Returns true when at least one of the items reaches level, and false when none resolve or
     * none qualify. Unlike checkPermissionGe, it has no admin shortcut and never throws on empty
     * results. Example: permissions 2 and 4 with level 3 give true.
     */
    @Override
    public boolean checkPermission(List<String> folderFileIds, int level) {
        boolean result = false;
        Map<String, Object> param = new HashMap<>();
        param.put("ids", folderFileIds);
        List<String> folderPaths = baseMapper.selectFolderAndFile(param)
                .stream().map(FolderFileVO::getFolderPath).collect(Collectors.toList());

        if (folderPaths.isEmpty()) {
            return result;
        }
        QueryFilter queryFilter = QueryFilter.build();
        PageBean pageBean = new PageBean();
        pageBean.setPageSize(-1);
        queryFilter.setPageBean(pageBean);
        queryFilter.addQueryField(new QueryField("id_", folderFileIds, QueryOP.IN));
        param.clear();
        param.put("userRightMap", kmFeignClient.getUserRightMapString());
        param.put("folderPaths", folderPaths);
        List<FolderFileVO> folderFileVOList = new PageList(baseMapper.queryAuthFiles(convert2IPage(queryFilter.getPageBean()), convert2Wrapper(queryFilter,currentModelClass()), param)).getRows();
        folderFileVOList.removeIf(folderFileVO -> !(folderFileVO.getFilePermission() >= level));
        if (!folderFileVOList.isEmpty()) {
            result = true;
        }

        return result;
    }

}
