/*
 * Manages knowledge-base folders held in the database and mirrored as search documents through
 * EsFileManager. Each folder stores a dotted id path (its parent's path plus its own id and a
 * trailing dot) and a slash-separated name path; preHandleFolder computes both, and rename or move
 * rewrites every descendant row whose path starts with the old prefix. Delete, deploy and
 * cancel-deploy change flags or status in the database and then push partial EsFile updates for
 * the same rows. Most operations first call KmFileManager.checkPermissionGe, which returns the
 * entries that fail the required level. deployFolderTo copies a whole subtree, with fresh ids and
 * copied file bytes, under another folder.
 */
package com.branovik.km.manager.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.fasterxml.jackson.databind.JsonNode;
import com.branovik.base.attachment.AttachmentService;
import com.branovik.base.attachment.AttachmentServiceFactory;
import com.branovik.base.exception.BaseException;
import com.branovik.base.feign.UCFeignService;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageBean;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.util.AppUtil;
import com.branovik.base.util.AuthenticationUtil;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.JsonUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.UniqueIdUtil;
import com.branovik.base.util.time.TimeUtil;
import com.branovik.feign.client.KmFeignClient;
import com.branovik.file.util.AppFileUtil;
import com.branovik.km.constants.FolderFileConsts;
import com.branovik.km.dao.KmFolderDao;
import com.branovik.km.enums.YesOrNoEnum;
import com.branovik.km.manager.EsFileManager;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmFolderFileTagManager;
import com.branovik.km.manager.KmFolderManager;
import com.branovik.km.manager.KmRecycleSettingManager;
import com.branovik.km.model.EsFile;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.KmFolder;
import com.branovik.km.model.KmTag;
import com.branovik.km.model.dto.FilePathDTO;
import com.branovik.km.model.dto.FolderFileOwnerDTO;
import com.branovik.km.model.dto.FolderSortDTO;
import com.branovik.km.model.vo.FolderFileVO;
import com.branovik.km.util.SortUtil;
import com.branovik.km.util.TreeUtil;
import com.branovik.km.util.UserUtil;
import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Service
public class KmFolderManagerImpl extends BaseManagerImpl<KmFolderDao, KmFolder> implements KmFolderManager {
    private static Logger log = LoggerFactory.getLogger(KmFolderManagerImpl.class);
    @Resource
    KmFeignClient kmFeignClient;
    @Resource
    KmFileManager kmFileManager;
    /**
     * Injected through the KmFolderManager interface; removeDirectLogic, getDeployFolders,
     * getChildFolderByPath and deployFolderTo call through this reference instead of this.
     */
    @Autowired
    KmFolderManager kmFolderManager;
    @Resource
    UCFeignService ucFeignService;
    @Autowired
    private EsFileManager esFileManager;
    @Autowired
    private KmFolderFileTagManager kmFolderFileTagManager;
    @Resource
    KmRecycleSettingManager kmRecycleSettingManager;
    /**
     * Set only by initCurrentFileService; deployFolderTo calls that first and then reads and
     * uploads file bytes through this field.
     */
    private AttachmentService attachmentService;

    /**
     * Resolves the storage backend by asking the factory bean from the application context for the
     * save type that AppFileUtil maps the properties id to.
     */
    private void initCurrentFileService(String propertiesId) throws Exception {
        AttachmentServiceFactory attachmentHandlerFactory = AppUtil.getBean(AttachmentServiceFactory.class);
        this.attachmentService = attachmentHandlerFactory.getCurrentServices(AppFileUtil.getSaveType(propertiesId));
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void createOrUpdate(KmFolder kmFolder) throws Exception {
        // Runs for both create and update; passing the folder's own id lets an update keep its
        // name, while a new folder has no id yet, so any live sibling with the same name fails the
        // assertion.
        Assert.isTrue(!this.checkExistFolder(kmFolder.getFolderName(), kmFolder.getParentId(), kmFolder.getId()), "同级目录下文件夹名不能重复！");
        if (BeanUtils.isEmpty(kmFolder.getId())) {
            // The negative lookahead rejects a name containing any of / \ | : * ? < >; the check
            // runs only on the create branch.
            Pattern pattern = Pattern.compile("^(?!.*[/\\\\\\|:\\*\\?<>]).*$");
            Assert.isTrue(pattern.matcher(kmFolder.getFolderName()).matches(), "文件夹名称不能包含/ \\ | : * ? < > 字符");
            this.createFolder(kmFolder);
        } else {
            this.updateFolder(kmFolder);
        }

    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void updateFolder(KmFolder kmFolder) throws Exception {
        // The stored row is read before preHandleFolder overwrites the paths, because the old id
        // path and name path are the prefixes that must be replaced in descendants.
        KmFolder oldFolder = this.get(kmFolder.getId());
        this.preHandleFolder(kmFolder);
        this.update(kmFolder);
        // Passes old and new paths and a LIKE pattern such as "1.5.9.%" so the mapper can rewrite
        // descendant folders; the folder's own id is passed as well, since its row was just
        // updated.
        this.baseMapper.replaceFolderPath(oldFolder.getFolderPath(), oldFolder.getFolderPathName(), kmFolder.getFolderPath(), kmFolder.getFolderPathName(), oldFolder.getFolderPath() + "%", kmFolder.getId());
        // Files keep only the id path, so just that prefix is replaced for files under the old
        // path.
        this.kmFileManager.replaceFolderPath(oldFolder.getFolderPath(), kmFolder.getFolderPath(), oldFolder.getFolderPath() + "%");
        // A null parent document means the index entry keeps no permission fields copied from a
        // parent.
        this.saveEsFolder(kmFolder, null);
    }

    @Override
    public void createFolder(KmFolder kmFolder) throws Exception {
        // The id must exist before preHandleFolder, because the new folder's id path ends with its
        // own id.
        kmFolder.setId(UniqueIdUtil.getSuid());
        this.preHandleFolder(kmFolder);
        kmFolder.setOwnerId(AuthenticationUtil.getCurrentUserId());
        kmFolder.setOwnerName(AuthenticationUtil.getCurrentUserFullname());
        // The parent's search document is read so the new folder's document inherits its user,
        // org, position and role ids and the authAll flag.
        EsFile parentEsFile = this.esFileManager.get(kmFolder.getParentId());
        this.create(kmFolder);
        this.saveEsFolder(kmFolder, parentEsFile);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void removeByIdLogic(String id) {
        KmFolder kmFolder = this.get(id);
        if (BeanUtils.isEmpty(kmFolder)) {
            return;
        }
        // LEVEL5 is required to delete; an empty fail list means the user passed.
        List<FolderFileVO> failList = this.kmFileManager.checkPermissionGe(Arrays.asList(id), FolderFileConsts.Permission.LEVEL5);
        Assert.isTrue(failList.size() == 0, "您无权限删除该文件夹");
        // Outside the shared library only draft folders can be deleted; shared-library folders
        // skip this status check.
        if (!"sharedLibrary".equals(kmFolder.getRootType())) {
            Assert.isTrue("draft".equals(kmFolder.getStatus()), "无法删除已发布的文件夹");
        }

        // Order matters: the folder itself is marked "direct" first, so the sub-folder query,
        // which skips rows already deleted, marks only descendants as "cascade" before files under
        // the same path follow.
        this.removeDirectLogic(id);
        this.removeSubFolderLogic(id, kmFolder.getFolderPath());
        this.kmFileManager.removeFileLogic(kmFolder.getFolderPath(), "cascade");
    }

    private void removeDirectLogic(String id) {
        KmFolder kmFolder = this.kmFolderManager.get(id);
        LocalDateTime now = LocalDateTime.now();
        kmFolder.setDeleteType("direct");
        kmFolder.setDeleteTime(now);
        kmFolder.setIsDeleted("1");
        // The recycle deadline is derived from now and the delete duration that the recycle
        // settings give the current user for this root type.
        int duration = this.kmRecycleSettingManager.getCurrentUserDeleteDuration(kmFolder.getRootType());
        kmFolder.setDeleteDeadlineTime(TimeUtil.getNextDays(now, duration));
        // The delete fields are written to the row before deleteById runs, so the recycle
        // information is stored on the row that is removed.
        this.update(kmFolder);
        this.baseMapper.deleteById(id);
        EsFile esFile = new EsFile();
        esFile.setId(id);
        esFile.setDeleteType("direct");
        // Formatting to "yyyy-MM-dd HH:mm:ss" and parsing back drops sub-second precision from the
        // index timestamp.
        esFile.setDeleteTime(TimeUtil.getDateTimeByTimeString(TimeUtil.getDateString(LocalDateTime.now(), "yyyy-MM-dd HH:mm:ss")));
        esFile.setIsDeleted("1");
        this.esFileManager.update(esFile);
    }

    @Override
    public void removeSubFolderLogic(String folderId, String folderPath) {
        // likeRight matches the folder and everything under its path; excluding the folder's id
        // and rows already deleted keeps their original delete type and time.
        LambdaQueryWrapper queryWrapper = Wrappers.<KmFolder>lambdaQuery().likeRight(KmFolder::getFolderPath, folderPath).ne(KmFolder::getId, folderId).ne(KmFolder::getIsDeleted, "1");
        // The rows are listed before the update so their ids are the same set the update wrapper
        // will flag, which is needed to build the index updates.
        List<KmFolder> kmFolderList = this.list(queryWrapper);
        LambdaUpdateWrapper<KmFolder> subWrapper = Wrappers.<KmFolder>lambdaUpdate().set(KmFolder::getIsDeleted, "1").set(KmFolder::getDeleteType, "cascade").set(KmFolder::getDeleteTime, LocalDateTime.now()).likeRight(KmFolder::getFolderPath, folderPath).ne(KmFolder::getId, folderId).ne(KmFolder::getIsDeleted, "1");
        this.update(subWrapper);
        // One partial index document per affected folder, each carrying only the delete fields and
        // the id.
        List<EsFile> esFileList = kmFolderList.stream().map(kmFolder -> {
            EsFile esFile = new EsFile();
            esFile.setId(kmFolder.getId());
            esFile.setDeleteType("cascade");
            esFile.setDeleteTime(LocalDateTime.now());
            esFile.setIsDeleted("1");
            return esFile;
        }).collect(Collectors.toList());
        this.esFileManager.bulkUpdate(esFileList);
    }



    @Override
    public List<KmFolder> getFolders(boolean listToTree, String rootType) {
        // The current user's right map from the feign client and an admin flag go to
        // getAuthFolders, which returns the folders this user may see.
        Map<String, String> userRightMap = this.kmFeignClient.getUserRightMapString();
        KmFolder kmFolder = new KmFolder();
        kmFolder.setRootType(rootType);
        kmFolder.setAdmin(UserUtil.isAdmin());
        List<KmFolder> authFolders = this.baseMapper.getAuthFolders(userRightMap, kmFolder);
        return listToTree ? TreeUtil.listToTree(authFolders) : authFolders;
    }

    @Override
    public List<KmFolder> getDeployFolders(boolean listToTree, String rootType, String parentId) {
        Map<String, String> userRightMap = this.kmFeignClient.getUserRightMapString();
        // The parent folder itself serves as the query template, so its stored fields shape
        // getAuthFolders; a missing parent fails at setAdmin.
        KmFolder kmFolder = this.kmFolderManager.get(parentId);
        kmFolder.setAdmin(UserUtil.isAdmin());
        List<KmFolder> authFolders = this.baseMapper.getAuthFolders(userRightMap, kmFolder);
        authFolders = authFolders.stream().filter((folder) -> {
            // Prefixing a dot makes the first id match too: path "5.9." becomes ".5.9.", which
            // contains ".5." for parentId 5, so the parent and all its deployed descendants are
            // kept.
            return "deploy".equals(folder.getStatus()) && String.format(".%s", folder.getPath()).contains(String.format(".%s.", parentId));
        }).collect(Collectors.toList());
        return listToTree ? TreeUtil.listToTree(authFolders) : authFolders;
    }

    @Override
    public void modifyOwner(FolderFileOwnerDTO dto) {
        KmFolder folder = this.get(dto.getFolderFileId());
        if (BeanUtils.isEmpty(folder)) {
            throw new BaseException("不存在该文件夹");
        } else {
            // Changing the owner needs LEVEL4 on the folder.
            List<FolderFileVO> failList = this.kmFileManager.checkPermissionGe(Arrays.asList(dto.getFolderFileId()), FolderFileConsts.Permission.LEVEL4);
            Assert.isTrue(failList.size() == 0, "您无权限修改该文件夹的所有者");
            CommonResult<JsonNode> userResult = this.ucFeignService.getUserById(dto.getOwnerId());
            // The new owner must come back from the user service with a successful state and a
            // non-empty value, whose "fullname" field becomes the owner name in both the database
            // and the index.
            if (userResult.getState() && !BeanUtils.isEmpty(userResult.getValue())) {
                JsonNode user = userResult.getValue();
                String fullName = JsonUtil.getString(user, "fullname");
                folder.setOwnerId(dto.getOwnerId());
                folder.setOwnerName(fullName);
                this.update(folder);
                EsFile esFile = new EsFile();
                esFile.setId(dto.getFolderFileId());
                esFile.setOwnerId(dto.getOwnerId());
                esFile.setOwnerName(fullName);
                this.esFileManager.update(esFile);
            } else {
                throw new BaseException("不存在该用户");
            }
        }
    }

    @Override
    public void sortFolder(FolderSortDTO folderSortDTO) {
        // Without both the requested id order and a parent id the call does nothing.
        if (!BeanUtils.isEmpty(folderSortDTO.getFolderIds()) && !BeanUtils.isEmpty(folderSortDTO.getParentId())) {
            LambdaQueryWrapper<KmFolder> wrapper = Wrappers.<KmFolder>lambdaQuery().eq(KmFolder::getParentId, folderSortDTO.getParentId()).orderByAsc(KmFolder::getSn);
            List<KmFolder> folders = this.list(wrapper);
            List<String> folderIds = folders.parallelStream().map(KmFolder::getId).collect(Collectors.toList());
            // All current siblings, ordered by sn, are passed with the requested ids;
            // SortUtil.sortToMap supplies the new sn for each id, and every sibling is then
            // written back in one batch.
            Map<String, Integer> sortMap = SortUtil.sortToMap(folderIds, folderSortDTO.getFolderIds());
            folders.forEach((folder) -> {
                folder.setSn(sortMap.get(folder.getId()));
            });
            this.updateBatchById(folders);
        }
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void modifyFolderName(String id, String folderName) throws Exception {
        KmFolder folder = this.get(id);
        if (BeanUtils.isEmpty(folder)) {
            throw new BaseException("不存在该文件夹");
        } else {
            // Renaming needs LEVEL4; updateFolder then rebuilds the name path and rewrites the
            // name paths of all descendants.
            List<FolderFileVO> failList = this.kmFileManager.checkPermissionGe(Arrays.asList(id), FolderFileConsts.Permission.LEVEL4);
            Assert.isTrue(failList.size() == 0, "您无权限修改该文件的名称");
            folder.setFolderName(folderName);
            this.updateFolder(folder);
        }
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void moveFolder(String folderId, String moveToId) throws Exception {
        KmFolder sourceFolder = this.get(folderId);
        KmFolder targetFolder = this.get(moveToId);
        // The target is checked before the permission call, but the source's existence is asserted
        // only after it.
        Assert.notNull(targetFolder, "目标文件夹不存在");
        List<FolderFileVO> failList = this.kmFileManager.checkPermissionGe(Arrays.asList(folderId), FolderFileConsts.Permission.LEVEL4);
        Assert.isTrue(failList.size() == 0, "您无权限移动该文件夹");
        Assert.isTrue(BeanUtils.isNotEmpty(sourceFolder), "源文件夹不存在");
        // Forbids moving into the folder itself or its subtree: for source id 9, target path
        // "1.5.9.12." contains ".9.", so the move is rejected.
        Assert.isTrue(!targetFolder.getPath().contains(String.format(".%s.", sourceFolder.getId())), "文件夹不能移动到本级及下级");
        // Folder type must match unless the target sits directly under the root folder id.
        if (!FolderFileConsts.ROOT_FOLDER_ID.equals(targetFolder.getParentId())) {
            Assert.isTrue(sourceFolder.getFolderType().equals(targetFolder.getFolderType()), "视频类和文件类不能互相移动");
        }

        // In the enterprise library only draft folders may move.
        if ("enterpriseLibrary".equals(sourceFolder.getRootType())) {
            Assert.isTrue("draft".equals(sourceFolder.getStatus()), "无法移动已发布的文件夹");
        }

        // The parent is changed first so the duplicate-name check looks at the destination's
        // children, and updateFolder then rebuilds the paths from the new parent.
        sourceFolder.setParentId(moveToId);
        Assert.isTrue(!this.checkExistFolder(sourceFolder.getFolderName(), sourceFolder.getParentId(), sourceFolder.getId()), "同级目录下文件夹名不能重复！");
        this.updateFolder(sourceFolder);
    }

    @Override
    public void downloadFolders(List<String> folderIds) {
        LambdaQueryWrapper<KmFolder> wrapper = Wrappers.<KmFolder>lambdaQuery().in(KmFolder::getId, folderIds);
        List<KmFolder> folders = this.list(wrapper);
        if (BeanUtils.isEmpty(folders)) {
            throw new BaseException("不存在该文件夹");
        } else {
            // LEVEL3 is the download level; failing names are joined as "[a],[b]" for the error
            // message.
            List<FolderFileVO> failList = this.kmFileManager.checkPermissionGe(folderIds, FolderFileConsts.Permission.LEVEL3);
            String failName = "[" + failList.stream().map(FolderFileVO::getFileName).collect(Collectors.joining("],[")) + "]";
            Assert.isTrue(failList.size() == 0, String.format("您没有文件夹%s的下载权限", failName));
            folders.parallelStream().forEach((folder) -> {
                QueryFilter<KmFile> filter = QueryFilter.build();
                // Files are matched by a right-LIKE on the folder's id path, which covers files in
                // all nested sub-folders.
                filter.addFilter("parent_folder_id_", folder.getFolderPath(), QueryOP.RIGHT_LIKE);
                this.kmFileManager.queryAuthFiles(filter, folder.getRootType());
            });
        }
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void deploy(List<String> fileIds) {
        // Every listed id needs LEVEL4; one failure rejects the whole batch.
        List<FolderFileVO> failList = this.kmFileManager.checkPermissionGe(fileIds, FolderFileConsts.Permission.LEVEL4);
        String failName = "[" + failList.stream().map(FolderFileVO::getFileName).collect(Collectors.joining("],[")) + "]";
        Assert.isTrue(failList.size() == 0, "您无权限修改文件夹" + failName);
        LambdaQueryWrapper<KmFolder> kmFolderLambdaQueryWrapper = Wrappers.<KmFolder>lambdaQuery().in(KmFolder::getId, fileIds);
        // Index updates are built only for ids found in the table, and each carries just the id
        // and the "deploy" status.
        List<EsFile> esFileList = this.list(kmFolderLambdaQueryWrapper).stream().map((tmp) -> {
            EsFile esFile = new EsFile();
            esFile.setId(tmp.getId());
            esFile.setStatus("deploy");
            return esFile;
        }).collect(Collectors.toList());
        // Only the listed folders become "deploy"; their descendants keep their status.
        LambdaUpdateWrapper<KmFolder> wrapper = Wrappers.<KmFolder>lambdaUpdate().in(KmFolder::getId, fileIds).set(KmFolder::getStatus, "deploy");
        this.update(wrapper);
        this.esFileManager.bulkUpdate(esFileList);
    }

    @Override
    public void cancelDeploy(List<String> fileIds) {
        LambdaQueryWrapper<KmFolder> kmFolderLambdaQueryWrapper = Wrappers.<KmFolder>lambdaQuery().in(KmFolder::getId, fileIds);
        List<EsFile> esFileList = new ArrayList();
        this.list(kmFolderLambdaQueryWrapper).stream().forEach((tmp) -> {
            // The folder and every folder under its path, including already-draft ones, get a
            // draft index update; rows are read before the database update.
            this.getChildFolderByPath(tmp.getFolderPath()).stream().forEach((childFolder) -> {
                EsFile esFile = this.getUpdateEsFolder(childFolder);
                esFile.setStatus("draft");
                esFileList.add(esFile);
            });
            // The database update uses the same prefix, so the folder and all sub-folders become
            // draft.
            LambdaUpdateWrapper<KmFolder> folderWrapper = Wrappers.<KmFolder>lambdaUpdate().likeRight(KmFolder::getFolderPath, tmp.getFolderPath()).set(KmFolder::getStatus, "draft");
            this.update(folderWrapper);
            // Files under the prefix get the same treatment through KmFileManager's partial index
            // documents.
            this.getChildFileByPath(tmp.getFolderPath()).stream().forEach((childFile) -> {
                EsFile esFile = this.kmFileManager.getUpdateEsFile(childFile);
                esFile.setStatus("draft");
                esFileList.add(esFile);
            });
            LambdaUpdateWrapper<KmFile> fileWrapper = Wrappers.<KmFile>lambdaUpdate().likeRight(KmFile::getFolderPath, tmp.getFolderPath()).set(KmFile::getStatus, "draft");
            this.kmFileManager.update(fileWrapper);
        });
        // All index changes across every listed folder go out in one bulk call after the database
        // updates.
        this.esFileManager.bulkUpdate(esFileList);
    }

    private void preHandleFolder(KmFolder kmFolder) {
        // Shared by create and update; the parent must exist or the call throws with the missing
        // parent id.
        KmFolder parentFolder = this.get(kmFolder.getParentId());
        if (BeanUtils.isEmpty(parentFolder)) {
            throw new BaseException(String.format("不存在上级文件夹为%s", kmFolder.getParentId()));
        }
        // A non-video folder cannot sit under a video parent, while a video folder may sit under
        // any parent.
        if (!"video".equals(kmFolder.getFolderType())) {
            if ("video".equals(parentFolder.getFolderType())) {
                throw new BaseException("父级文件夹为视频类，不可添加其他类型文件夹");
            }
        }

        // LEVEL4 on the parent is required to create in it or move or rename into it.
        List<FolderFileVO> noPermisionList = this.kmFileManager.checkPermissionGe(Arrays.asList(kmFolder.getParentId()), FolderFileConsts.Permission.LEVEL4);
        Assert.isTrue(noPermisionList.isEmpty(), "您无权进行该操作");
        // Example: parent path "1.5." and id 9 give "1.5.9."; parent name path "Docs" and name
        // "Q1" give "Docs/Q1".
        kmFolder.setFolderPath(parentFolder.getFolderPath() + kmFolder.getId() + ".");
        kmFolder.setFolderPathName(parentFolder.getFolderPathName() + "/" + kmFolder.getFolderName());
    }

    @Override
    public boolean checkExistFolder(String folderName, String parentId, String id) {
        LambdaQueryWrapper<KmFolder> queryWrapper = Wrappers.lambdaQuery();
        // Only rows whose delete flag equals YesOrNoEnum.NO count as existing.
        queryWrapper.eq(KmFolder::getFolderName, folderName).eq(KmFolder::getParentId, parentId).eq(KmFolder::getIsDeleted, YesOrNoEnum.NO.getValue());
        List<KmFolder> kmFolderList = this.list(queryWrapper);
        // Returns true when any same-named sibling has a different id; with a null id every match
        // counts.
        return kmFolderList.stream().anyMatch((folder) -> {
            return !folder.getId().equals(id);
        });
    }

    @Override
    public void saveEsFolder(KmFolder kmFolder, EsFile parentEsFolder) throws Exception {
        EsFile esFile = new EsFile();
        List<KmTag> kmTagList = this.kmFolderFileTagManager.getTagByFolderFileId(kmFolder.getId());
        // Non-null folder fields are copied first, and the following setters override the ones
        // that differ for folders, such as type, name and folder id.
        BeanUtils.copyNotNullProperties(esFile, kmFolder);
        esFile.setType(FolderFileConsts.Type.FOLDER);
        esFile.setFileName(kmFolder.getFolderName());
        esFile.setFolderId(kmFolder.getParentId());
        esFile.setFolderName(kmFolder.getFolderName());
        esFile.setFolderRootType(kmFolder.getRootType());
        esFile.setTags(kmTagList.stream().map(KmTag::getName).collect(Collectors.toList()));
        esFile.setTagIds(kmTagList.stream().map(KmTag::getId).collect(Collectors.toList()));
        esFile.setFileType("folder");
        // The index update time is taken from the folder's create time.
        esFile.setUpdateTime(kmFolder.getCreateTime());
        this.fillAuthByParentEsFile(esFile, parentEsFolder);
        this.esFileManager.save(esFile);
    }

    /**
     * Builds the same documents as saveEsFolder but without tags, all sharing one parent's
     * permissions, and saves them in one batch.
     */
    public void saveBatchEsFolder(List<KmFolder> kmFolderList, EsFile parentEsFolder) throws Exception {
        List<EsFile> esFileList = new ArrayList();

        for (KmFolder kmFolder : kmFolderList) {
            EsFile esFile = new EsFile();
            BeanUtils.copyNotNullProperties(esFile, kmFolder);
            esFile.setType(FolderFileConsts.Type.FOLDER);
            esFile.setFileName(kmFolder.getFolderName());
            esFile.setFolderId(kmFolder.getParentId());
            esFile.setFolderName(kmFolder.getFolderName());
            esFile.setFolderRootType(kmFolder.getRootType());
            esFile.setFileType("folder");
            esFile.setUpdateTime(kmFolder.getCreateTime());
            this.fillAuthByParentEsFile(esFile, parentEsFolder);
            esFileList.add(esFile);
        }

        this.esFileManager.batchSave(esFileList);
    }

    /**
     * With no parent document the permission fields stay as they were after copying from the
     * folder.
     */
    private void fillAuthByParentEsFile(EsFile esFile, EsFile parentEsFolder) {
        if (parentEsFolder != null) {
            esFile.setUserIds(parentEsFolder.getUserIds());
            esFile.setOrgIds(parentEsFolder.getOrgIds());
            esFile.setPosIds(parentEsFolder.getPosIds());
            esFile.setRoleIds(parentEsFolder.getRoleIds());
            esFile.setAuthAll(parentEsFolder.getAuthAll());
        }
    }

    @Override
    public List<KmFile> getChildFileByPath(String path) {
        return this.getChildFileByPath(path, null);
    }

    /**
     * A file matches when its folder path starts with path; neId, when given, drops that one file.
     */
    @Override
    public List<KmFile> getChildFileByPath(String path, String neId) {
        LambdaQueryWrapper<KmFile> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.likeRight(KmFile::getFolderPath, path);
        if (neId != null) {
            queryWrapper.ne(KmFile::getId, neId);
        }

        return this.kmFileManager.list(queryWrapper);
    }

    @Override
    public List<KmFolder> getChildFolderByPath(String path) {
        return this.getChildFolderByPath(path, null);
    }

    /**
     * Includes the folder whose path equals path, as well as its descendants, unless neId excludes
     * it.
     */
    @Override
    public List<KmFolder> getChildFolderByPath(String path, String neId) {
        LambdaQueryWrapper<KmFolder> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.likeRight(KmFolder::getFolderPath, path);
        if (neId != null) {
            queryWrapper.ne(KmFolder::getId, neId);
        }

        return this.kmFolderManager.list(queryWrapper);
    }

    /**
     * Creates the folder chain for uploaded relative paths under the parent and returns each path
     * mapped to the id of its deepest folder.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public CommonResult saveFilePath(FilePathDTO filePathDTO) throws Exception {
        // Keyed by "parentId/name", so paths that share leading folders reuse them instead of
        // querying or creating them again.
        HashMap<String, KmFolder> kmfolderCache = new HashMap();
        KmFolder parentFolder = this.get(filePathDTO.getParentId());
        Assert.isTrue(BeanUtils.isNotEmpty(parentFolder), "父级目录不存在");
        Map<String, String> pathWithId = new HashMap();

        for (String path : filePathDTO.getPaths()) {
            // Everything before the last "/" is the folder chain: "A/B/file.txt" gives folders "A"
            // and "B"; a path must contain "/" or substring throws.
            String[] folderNames = path.substring(0, path.lastIndexOf("/")).split("/");
            String parentId = filePathDTO.getParentId();

            for(int i = 0; i < folderNames.length; ++i) {
                String folderName = folderNames[i];
                KmFolder kmFolder = this.getFolderByName(folderName, parentId, kmfolderCache);
                if (kmFolder == null) {
                    kmFolder = new KmFolder();
                    kmFolder.setFolderName(folderName);
                    kmFolder.setParentId(parentId);
                    kmFolder.setRootType(parentFolder.getRootType());
                    // New folders are deploy in the shared library and draft elsewhere, and always
                    // of type "file".
                    if ("sharedLibrary".equals(parentFolder.getRootType())) {
                        kmFolder.setStatus("deploy");
                    } else {
                        kmFolder.setStatus("draft");
                    }

                    kmFolder.setFolderType("file");
                    this.createFolder(kmFolder);
                    // Cached after creation so later paths in the same request find the new
                    // folder.
                    kmfolderCache.put(parentId + "/" + folderName, kmFolder);
                }

                // Each found or created folder becomes the parent for the next name in the chain.
                parentId = kmFolder.getId();
                if (i == folderNames.length - 1) {
                    pathWithId.put(path, kmFolder.getId());
                }
            }
        }

        return CommonResult.success(pathWithId);
    }

    @Override
    public PageList<KmFolder> queryForSearch(LambdaQueryWrapper queryWrapper) {
        // Requests page 1 with size -1 through the mapper's queryForSearch; the two getDeleted
        // methods below take the first row or null.
        return new PageList(this.baseMapper.queryForSearch(this.convert2IPage(new PageBean(1, -1)), queryWrapper));
    }

    @Override
    public KmFolder getDeletedById(String id) {
        LambdaQueryWrapper<KmFolder> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(KmFolder::getId, id);
        List<KmFolder> kmFolderList = this.queryForSearch(queryWrapper).getRows();
        return kmFolderList.isEmpty() ? null : kmFolderList.get(0);
    }

    @Override
    public KmFolder getDeletedOne(LambdaQueryWrapper queryWrapper) {
        List<KmFolder> kmFolderList = this.queryForSearch(queryWrapper).getRows();
        return kmFolderList.isEmpty() ? null : kmFolderList.get(0);
    }

    @Override
    public void resumeByPath(String path) {
        this.baseMapper.resumeByPath(path);
    }

    @Override
    public void replaceFolderPath(String oldFolderPath, String oldFolderPathName, String newFolderPath, String newFolderPathName, String likePath, String id) {
        this.baseMapper.replaceFolderPath(oldFolderPath, oldFolderPathName, newFolderPath, newFolderPathName, likePath, id);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void deployFolderTo(String sourceFolderId, String targetId) throws Exception {
        KmFolder sourceFolder = this.get(sourceFolderId);
        KmFolder sourceParentFolder = this.get(sourceFolder.getParentId());
        KmFolder targetFolder = this.get(targetId);
        EsFile parentEsFile = this.esFileManager.get(targetId);
        // A null id means any live folder with the same name under the target blocks the copy.
        Assert.isTrue(!this.kmFolderManager.checkExistFolder(sourceFolder.getFolderName(), targetId, null), "添加失败，目标目录下存在同名文件夹名！");
        // The file service must be set before the file loop below reads and uploads bytes.
        this.initCurrentFileService("");
        LambdaQueryWrapper<KmFolder> folderWrapper = Wrappers.lambdaQuery();
        folderWrapper.likeRight(KmFolder::getFolderPath, sourceFolder.getFolderPath());
        // The right-LIKE on the source's path returns the source folder and all folders under it.
        List<KmFolder> kmFolderList = this.list(folderWrapper);
        Map<String, String> idChangeMap = new HashMap();
        List<KmFolder> newKmFolderList = kmFolderList.stream().map((kmFolder) -> {
            String oldId = kmFolder.getId();
            String newId = UniqueIdUtil.getSuid();
            kmFolder.setId(newId);
            // The old-to-new id map drives both re-parenting and path rewriting below.
            idChangeMap.put(oldId, newId);
            return kmFolder;
        }).collect(Collectors.toList());
        newKmFolderList.forEach((kmFolder) -> {
            String newId = idChangeMap.get(kmFolder.getParentId());
            // Only the source folder's old parent is absent from the map, so the source is
            // attached to the target while every other folder points at its copied parent.
            if (StringUtil.isEmpty(newId)) {
                kmFolder.setParentId(targetId);
            } else {
                kmFolder.setParentId(newId);
            }

            // Example with source parent "1.5.", source "1.5.9.", target "1.7.": child "1.5.9.12."
            // is wrapped to ".1.5.9.12..", replaced to ".1.7.9.12..", trimmed to "1.7.9.12.", then
            // ids 9 and 12 are swapped for their new ids.
            String folderPath = "." + kmFolder.getFolderPath() + ".";
            folderPath = folderPath.replace(sourceParentFolder.getFolderPath(), targetFolder.getFolderPath());
            folderPath = folderPath.substring(1, folderPath.length() - 1);
            folderPath = this.getNewPathByChangeMap(folderPath, idChangeMap);
            kmFolder.setFolderPath(folderPath);
            // Same idea for names: source parent "Docs", target "Lib", name path "Docs/Src/Sub"
            // becomes "Lib/Src/Sub/", then the trailing slash is trimmed.
            String folderPathName = kmFolder.getFolderPathName() + "/";
            folderPathName = folderPathName.replace(sourceParentFolder.getFolderPathName() + "/", targetFolder.getFolderPathName() + "/");
            folderPathName = folderPathName.substring(0, folderPathName.length() - 1);
            kmFolder.setFolderPathName(folderPathName);
            kmFolder.setRootType(targetFolder.getRootType());
            kmFolder.clearUserInfo();
            kmFolder.setOwnerId(AuthenticationUtil.getCurrentUserId());
            kmFolder.setOwnerName(AuthenticationUtil.getCurrentUserFullname());
            kmFolder.setStatus("deploy");
        });
        // Maps new id to copied folder so each copied file can take its new folder's path.
        Map<String, KmFolder> newFolderMap = newKmFolderList.stream().collect(Collectors.toMap(KmFolder::getId, (kmFolder) -> {
            return kmFolder;
        }));
        LambdaQueryWrapper<KmFile> fileWrapper = Wrappers.lambdaQuery();
        fileWrapper.likeRight(KmFile::getFolderPath, sourceFolder.getPath());
        List<KmFile> newKmFileList = this.kmFileManager.list(fileWrapper);
        newKmFileList.forEach((kmFile) -> {
            kmFile.setId(UniqueIdUtil.getSuid());
            // Each file's folder id is translated through the change map to the copied folder.
            String newFolderId = idChangeMap.get(kmFile.getFolderId());
            kmFile.setFolderId(newFolderId);
            KmFolder newFolder = newFolderMap.get(newFolderId);
            kmFile.setFolderPath(newFolder.getPath());
            kmFile.clearUserInfo();
            kmFile.setOwnerId(AuthenticationUtil.getCurrentUserId());
            kmFile.setOwnerName(AuthenticationUtil.getCurrentUserFullname());
            kmFile.setStatus("deploy");
            kmFile.setFolderRootType(targetFolder.getRootType());

            try {
                kmFile.setBytes(this.attachmentService.getFileBytes(kmFile));
                // Falls back to "unknown" as the storage account when no user is in the context.
                String creatorAccount = "unknown";
                IUser currentUser = ContextUtil.getCurrentUser();
                if (currentUser != null) {
                    creatorAccount = currentUser.getAccount();
                }

                // The stored name is the new file id plus the extension, under a path built for
                // the current account.
                String newFileName = kmFile.getId() + "." + kmFile.getExtensionName();
                String filePath = AppFileUtil.createFilePath(creatorAccount, newFileName);
                kmFile.setFilePath(filePath);
                this.attachmentService.upload(kmFile, null, BeanUtils.isNotEmpty(kmFile) ? kmFile.getProp6() : "");
                // The bytes are indexed with the file, under the target's permissions, then
                // cleared so the list does not keep every file's content.
                this.kmFileManager.saveEsFile(kmFile.getBytes(), kmFile, parentEsFile);
                kmFile.setBytes(null);
            } catch (Exception e) {
                log.error("获取文件byte失败！", e);
                // Any storage or index failure is rethrown as BaseException, which leaves this
                // transactional method.
                throw new BaseException("获取文件byte失败！", e);
            }

        });
        // Database rows are written only after every file has been copied, then the folder index
        // documents are saved with the target's permissions.
        this.kmFolderManager.saveBatch(newKmFolderList);
        this.kmFileManager.saveBatch(newKmFileList);
        this.saveBatchEsFolder(newKmFolderList, parentEsFile);
    }

    private String getNewPathByChangeMap(String pathStr, Map<String, String> idChangeMap) {
        // Splitting "1.7.9.12." on dots gives four ids, since split drops the trailing empty part;
        // each id is swapped if mapped, and every segment gets a trailing dot back.
        String[] ids = pathStr.split("\\.");
        StringBuffer stringBuffer = new StringBuffer();

        for (String id : ids) {
            if (idChangeMap.containsKey(id)) {
                stringBuffer.append(idChangeMap.get(id)).append(".");
            } else {
                stringBuffer.append(id).append(".");
            }
        }

        return stringBuffer.toString();
    }

    @Override
    public void deleteByPath(String path) {
        this.baseMapper.deleteByPath(path);
    }

    private KmFolder getFolderByName(String folderName, String parentId, HashMap<String, KmFolder> kmfolderCache) {
        // The cache key matches the one saveFilePath uses for folders it creates.
        String key = parentId + "/" + folderName;
        if (kmfolderCache.containsKey(key)) {
            return kmfolderCache.get(key);
        } else {
            LambdaQueryWrapper queryWrapper = Wrappers.<KmFolder>lambdaQuery().eq(KmFolder::getFolderName, folderName).eq(KmFolder::getParentId, parentId);
            KmFolder kmFolder = (KmFolder)this.getOne(queryWrapper);
            // Misses are cached too, including a null result when no folder has that name under
            // the parent.
            kmfolderCache.put(key, kmFolder);
            return (KmFolder)this.getOne(queryWrapper);
        }
    }

    @Override
    public EsFile getUpdateEsFolder(KmFolder kmFolder) {
        EsFile esFolder = new EsFile();
        esFolder.setId(kmFolder.getId());
        if (StringUtil.isNotEmpty(kmFolder.getStatus())) {
            esFolder.setStatus(kmFolder.getStatus());
        }

        if (StringUtil.isNotEmpty(kmFolder.getIsDeleted())) {
            esFolder.setIsDeleted(kmFolder.getIsDeleted());
        }

        if (StringUtil.isNotEmpty(kmFolder.getOwnerId())) {
            esFolder.setOwnerId(kmFolder.getOwnerId());
        }

        if (StringUtil.isNotEmpty(kmFolder.getOwnerName())) {
            esFolder.setOwnerName(kmFolder.getOwnerName());
        }

        return esFolder;
    }
}
