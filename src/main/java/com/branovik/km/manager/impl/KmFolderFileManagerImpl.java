/*
 * Coordinates folder and file operations that span the database and the search index: renaming,
 * publishing and unpublishing, moving, and an enterprise-admin check. Renaming and the publish
 * entry points first call kmFileManager.checkPermissionGe at LEVEL4 and treat any entry it returns
 * as refused. They then update rows through KmFolderManager or KmFileManager and mirror the
 * changed fields into EsFile documents through EsFileManager. Batch publish and unpublish take two
 * steps when only some ids are permitted: the check method caches the permitted ids under a fresh
 * key and returns that key, and the matching save method later reads, applies and deletes it.
 */
package com.branovik.km.manager.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.exception.BaseException;
import com.branovik.base.model.CommonResult;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.JsonUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.UniqueIdUtil;
import com.branovik.feign.client.KmFeignClient;
import com.branovik.km.constants.FolderFileConsts;
import com.branovik.km.manager.EsFileManager;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmFolderFileManager;
import com.branovik.km.manager.KmFolderManager;
import com.branovik.km.model.EsFile;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.KmFolder;
import com.branovik.km.model.dto.FolderFileMoveDTO;
import com.branovik.km.model.dto.MenuDeployDTO;
import com.branovik.km.model.vo.FolderFileVO;
import com.branovik.km.service.KmFileCacheService;
import com.branovik.km.util.KmFileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * <pre>
 * 描述：知识文件
 * </pre>
 */
@Service
public class KmFolderFileManagerImpl implements KmFolderFileManager {

    /**
     * Used only by isEnterpriseAdmin, to read the admin role id setting and the current user's
     * rights map.
     */
    @Resource
    KmFeignClient kmFeignClient;
    @Resource
    KmFileManager kmFileManager;
    /**
     * Holds the permitted id lists between a publish or unpublish check and its save call, keyed
     * by a generated id.
     */
    @Resource
    KmFileCacheService kmFileCacheService;
    @Resource
    KmFolderManager kmFolderManager;
    /**
     * Search-index side; the methods here send it partial EsFile documents that carry an id plus
     * only the fields that changed.
     */
    @Resource
    EsFileManager esFileManager;

    /**
     * Renames a file or folder after checking permission on the single id. A file only needs its
     * name changed in both stores. A folder also needs its path name rewritten for itself and
     * everything below it, and the stored folder name updated on the files directly inside it.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public CommonResult rename(String id, String name, Integer type) {
        List<FolderFileVO> noPermisionList = kmFileManager.checkPermissionGe(Arrays.asList(id), FolderFileConsts.Permission.LEVEL4);
        Assert.isTrue(noPermisionList.isEmpty(),"您无权进行该操作！");

        // Any type other than FILE is handled as a folder.
        if (FolderFileConsts.Type.FILE.equals(type)) {
            KmFile kmFile = kmFileManager.get(id);
            Assert.isTrue(BeanUtils.isNotEmpty(kmFile), String.format("%s文件不存在", id));

            kmFile.setFileName(name);
            kmFileManager.update(kmFile);
            // The index document is addressed by the same id as the row, so only fileName is sent.
            EsFile esFile = new EsFile(kmFile.getId());
            esFile.setFileName(name);
            esFileManager.update(esFile);
        } else {
            KmFolder kmFolder = kmFolderManager.get(id);
            Assert.isTrue(BeanUtils.isNotEmpty(kmFolder), String.format("%s文件夹不存在", id));
            // Sibling names under the same parent must be unique; this runs before the character
            // check, so a duplicate name reports the duplicate error first.
            Assert.isTrue(!kmFolderManager.checkExistFolder(name, kmFolder.getParentId(), kmFolder.getId()),"同级目录下文件夹名不能重复！");
            // The negative lookahead rejects any name containing one of / \ | : * ? < >; an empty
            // string still matches, and null is rejected by the explicit check.
            String regex = "^(?!.*[/\\\\\\|:\\*\\?<>]).*$";
            Pattern pattern = Pattern.compile(regex);
            Assert.isTrue(name != null && pattern.matcher(name).matches(),"文件夹名称不能包含/ \\ | : * ? < > 字符");

            // Captured before the folder is mutated so replaceFolderPath receives the old values
            // to match against.
            String oldFolderPath = kmFolder.getFolderPath();
            String oldFolderPathName = kmFolder.getFolderPathName();

            // The new path name is built from the parent's, so even a top-level folder needs a
            // stored parent or this assert fails.
            KmFolder parentFolder = kmFolderManager.get(kmFolder.getParentId());
            Assert.isTrue(BeanUtils.isNotEmpty(parentFolder), String.format("不存在上级文件夹为%s", kmFolder.getParentId()));

            kmFolder.setFolderName(name);
            // Example: parent path name /Docs and new name Reports give /Docs/Reports. folderPath
            // itself is never modified, so the old and new path arguments below are equal and only
            // the path name differs.
            kmFolder.setFolderPathName(parentFolder.getFolderPathName() + "/" + kmFolder.getFolderName());
            // Passes oldFolderPath plus % as a prefix pattern together with the folder id; the
            // queries further down run after this call and the update below, so they read the
            // rewritten path names.
            kmFolderManager.replaceFolderPath(oldFolderPath, oldFolderPathName, kmFolder.getFolderPath(), kmFolder.getFolderPathName(),oldFolderPath+"%", kmFolder.getId());
            kmFolderManager.update(kmFolder);
            //修改es
            List<EsFile> esFileList = new ArrayList<>();
            // likeRight matches folderPath LIKE 'path%', so this folder and every folder under it
            // are collected; each gets its current folderPathName, and only the renamed folder
            // also gets a new fileName.
            LambdaQueryWrapper<KmFolder> folderLambdaQueryWrapper = Wrappers.lambdaQuery();
            folderLambdaQueryWrapper.likeRight(KmFolder::getFolderPath, kmFolder.getFolderPath());
            kmFolderManager.queryForSearch(folderLambdaQueryWrapper).getRows().forEach(folder -> {
                EsFile esFile = new EsFile(folder.getId());
                if(StringUtil.isNotEmpty(folder.getFolderPathName())){
                    esFile.setFolderPathName(folder.getFolderPathName());
                }
                if(folder.getId().equals(id)){
                    esFile.setFileName(kmFolder.getFolderName());
                }
                esFileList.add(esFile);
            });

            // Only files whose folderId is this folder carry its name, so files in sub-folders are
            // left alone; these files are updated in the database and queued for the index
            // alongside the folders.
            LambdaQueryWrapper<KmFile> fileLambdaQueryWrapper = Wrappers.lambdaQuery();
            fileLambdaQueryWrapper.eq(KmFile::getFolderId, kmFolder.getId());
            List<KmFile> kmFileList = kmFileManager.queryForSearch(fileLambdaQueryWrapper).getRows();
            kmFileList.forEach(file -> {
                file.setFolderName(name);
                EsFile esFile = new EsFile(file.getId());
                esFile.setFolderName(name);
                esFileList.add(esFile);
            });
            kmFileManager.updateBatchById(kmFileList);
            // One bulk call sends both the folder and the file documents.
            esFileManager.bulkUpdate(esFileList);
        }
        return CommonResult.ok();
    }

    /**
     * First step of batch publishing. If no id is permitted the assert throws. If all are
     * permitted they are published at once. If only some are, nothing is published yet: the
     * permitted ids are cached under a new key, which is returned as data with success false so
     * deploySave can act on it after the user confirms.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CommonResult<String> deployCheck(List<String> fileIds) {
        List<FolderFileVO> noPermisionList = kmFileManager.checkPermissionGe(fileIds, FolderFileConsts.Permission.LEVEL4);


        // Collectors.toMap throws IllegalStateException if the refused list holds the same id
        // twice.
        Map<String, FolderFileVO>  noPermisionMap = noPermisionList.stream().collect(Collectors.toMap(FolderFileVO::getId, folderFileVO -> folderFileVO));
        // Keeps the input order. Example: ids [a, b, c] with b refused give [a, c].
        List<String> hasPermisionIdList = fileIds.stream().filter(folderFileId -> !noPermisionMap.containsKey(folderFileId)).collect(Collectors.toList());

        Assert.isTrue(!hasPermisionIdList.isEmpty(),"操作失败！您无权进行该操作");
        if (!noPermisionList.isEmpty()) {
            String id = UniqueIdUtil.getSuid();
            kmFileCacheService.putDeployInfo(id, JsonUtil.toJsonString(hasPermisionIdList));
            return new CommonResult<>(false, "是否发布其余文件" + KmFileUtil.getNoPermissionMsg(noPermisionList), id);
        }

        this.deploy(hasPermisionIdList);

        return CommonResult.ok().message("发布成功" + KmFileUtil.getNoPermissionMsg(noPermisionList));
    }

    /**
     * Second step: with confirm true, the cached id list is read back and published; a missing or
     * empty entry publishes nothing. The entry is deleted in both cases, so each key works once
     * and declining simply discards it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deploySave(String id, boolean confirm) throws IOException {

        if (confirm) {
            String deployInfo = kmFileCacheService.getDeployInfo(id);
            if (StringUtil.isNotEmpty(deployInfo)) {
                // The JSON is read back as a raw List, whose elements are passed on as id strings.
                List<String> list = JsonUtil.toBean(deployInfo, List.class);
                this.deploy(list);
            }
        }
        kmFileCacheService.delDeployInfo(id);

    }

    /**
     * Same two-step flow as deployCheck, but it uses the cancel-deploy cache entries and
     * cancelDeploy.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CommonResult<String> cancelDeployCheck(List<String> fileIds) {
        List<FolderFileVO> noPermisionList = kmFileManager.checkPermissionGe(fileIds, FolderFileConsts.Permission.LEVEL4);
        Map<String, FolderFileVO> noPermisionMap = noPermisionList.stream().collect(Collectors.toMap(FolderFileVO::getId, folderFileVO -> folderFileVO));
        List<String> hasPermisionIdList = fileIds.stream().filter(folderFileId -> !noPermisionMap.containsKey(folderFileId)).collect(Collectors.toList());
        Assert.isTrue(!hasPermisionIdList.isEmpty(),"操作失败！您无权进行该操作");
        if (!noPermisionList.isEmpty()) {
            String id = UniqueIdUtil.getSuid();
            kmFileCacheService.putCancelDeployInfo(id, JsonUtil.toJsonString(hasPermisionIdList));
            return new CommonResult<>(false, "是否取消发布其余文件" + KmFileUtil.getNoPermissionMsg(noPermisionList), id);
        }
        this.cancelDeploy(hasPermisionIdList);

        return CommonResult.ok().message("取消发布成功" + KmFileUtil.getNoPermissionMsg(noPermisionList));
    }

    /**
     * Counterpart of deploySave for unpublishing; the cache entry is deleted whether or not the
     * user confirmed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancelDeploySave(String id, boolean confirm) throws IOException {

        if (confirm) {
            String deployInfo = kmFileCacheService.getCancelDeployInfo(id);
            if (StringUtil.isNotEmpty(deployInfo)) {
                List<String> list = JsonUtil.toBean(deployInfo, List.class);
                this.cancelDeploy(list);
            }
        }

        kmFileCacheService.delCancelDeployInfo(id);
    }

    /**
     * Returns false when the enterprise.admin.role.id setting is empty (the empty default covers
     * an absent setting) or when the user's rights map has no role entry.
     */
    @Override
    public boolean isEnterpriseAdmin() {
        //判断当前用户是否为企业管理员
        String enterpriseAdminRoleId = kmFeignClient.getByAlias("enterprise.admin.role.id", "");
        if (StringUtil.isEmpty(enterpriseAdminRoleId)) {
            return false;
        }
        Map<String, String> userRightMap = kmFeignClient.getUserRightMapString();
        String roleKey = "role";
        if (userRightMap.get(roleKey) == null) {
            return false;
        }
        // The role entry is a single string; the id is searched wrapped in single quotes so a
        // partial id does not match. Example: id r1 matches a role value containing 'r1' but not
        // one containing only 'r12'.
        if (userRightMap.get(roleKey).contains(String.format("'%s'", enterpriseAdminRoleId))) {
            return true;
        }
        return false;
    }


    /**
     * Every source is checked against the target before any is moved, so one refused entry stops
     * the whole move before any change.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void move(FolderFileMoveDTO folderFileMoveDTO) throws Exception {

        KmFolder targetFolder = kmFolderManager.get(folderFileMoveDTO.getToId());

        folderFileMoveDTO.getSourceList().forEach(folderFileVO->{
            // Rejects a source whose id appears wrapped in dots in the target's path. Example: a
            // target path containing .b. stops source b from being moved into it.
            Assert.isTrue(!targetFolder.getPath().contains(String.format(".%s.",folderFileVO.getId())),"文件夹不能移动到本级及下级");
        });

        for (FolderFileVO folderFileVO : folderFileMoveDTO.getSourceList()) {
            // Entries typed FOLDER go to moveFolder; every other entry is moved as a file.
            if (FolderFileConsts.Type.FOLDER.equals(folderFileVO.getType())) {
                kmFolderManager.moveFolder(folderFileVO.getId(), folderFileMoveDTO.getToId());
            } else {
                kmFileManager.move(folderFileVO.getId(), folderFileMoveDTO.getToId());
            }
        }
    }


    /**
     * The same mixed id list is handed to both managers, files first and then folders.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deploy(List<String> fileIds) {
        kmFileManager.deploy(fileIds);
        kmFolderManager.deploy(fileIds);
    }

    /**
     * Mirror of deploy: the same list goes to the file manager and then to the folder manager.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancelDeploy(List<String> fileIds) {
        kmFileManager.cancelDeploy(fileIds);
        kmFolderManager.cancelDeploy(fileIds);
    }

    /**
     * Publishes one folder or file from the menu. An id that resolves to a folder is published as
     * a folder; otherwise it is looked up as a file. In both cases the direct parent folder must
     * already have status deploy, and a file must still be in draft.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CommonResult deploy(MenuDeployDTO deployDTO) {
        // 判断权限
        List<FolderFileVO> failPermission = kmFileManager.checkPermissionGe(Arrays.asList(deployDTO.getFolderFileId()), FolderFileConsts.Permission.LEVEL4);
        if (!failPermission.isEmpty()) {
            throw new BaseException("您无该文件的发布权限");
        }
        KmFolder kmFolder = kmFolderManager.get(deployDTO.getFolderFileId());

        if (BeanUtils.isNotEmpty(kmFolder)) {
            // 文件夹
            KmFolder parentFolder = kmFolderManager.get(kmFolder.getParentId());
            Assert.isTrue("deploy".equals(parentFolder.getStatus()), "发布失败，当前文件夹所属父级文件夹未发布，请先发布所属父级文件夹");
            return deployFolder(deployDTO);
        }
        // 文件
        KmFile file = kmFileManager.get(deployDTO.getFolderFileId());
        Assert.isTrue(file.getStatus().equals("draft"), "该文件已发布，请勿重新发布");
        KmFolder parentFolder = kmFolderManager.get(file.getFolderId());
        Assert.isTrue("deploy".equals(parentFolder.getStatus()), "发布失败，当前文件所属父级文件夹未发布，请先发布所属父级文件夹");
        return deployFile(deployDTO);
    }


    /**
     * Marks the folder deployed and, when deployChildren is set, every folder and file whose
     * folderPath starts with its path. Index documents are built from rows read before the bulk
     * database updates, but each carries status deploy. Returns an error result if the folder is
     * not found.
     */
    private CommonResult deployFolder(MenuDeployDTO deployDTO) {
        KmFolder kmFolder = kmFolderManager.get(deployDTO.getFolderFileId());
        if (BeanUtils.isNotEmpty(kmFolder)) {
            //通过点的数量判断是否为顶级文件夹，顶级文件夹才设置图标
            int count = StrUtil.count(kmFolder.getFolderPath(), '.');
            boolean isTopFolder = (count == 2);
            if (isTopFolder) {
                kmFolder.setIcon(deployDTO.getIcon());
            }
            // 文件夹发布
            kmFolder.setStatus("deploy");

            kmFolderManager.update(kmFolder);
            List<EsFile> esList = new ArrayList<>();
            EsFile rootEsFolder = new EsFile();
            rootEsFolder.setId(kmFolder.getId());
            rootEsFolder.setStatus("deploy");
            // When children are deployed, the prefix query below matches this folder too, so it is
            // queued a second time with the same status.
            esList.add(rootEsFolder);
            if (deployDTO.getDeployChildren()) {
                LambdaQueryWrapper<KmFolder> folderLambdaQueryWrapper = Wrappers.lambdaQuery();
                folderLambdaQueryWrapper.likeRight(KmFolder::getFolderPath, kmFolder.getFolderPath());
                List<EsFile> esFolderList = kmFolderManager.list(folderLambdaQueryWrapper).stream().map(folder -> {
                    EsFile esFile = new EsFile();
                    esFile.setId(folder.getId());
                    esFile.setStatus("deploy");
                    return esFile;
                }).collect(Collectors.toList());
                esList.addAll(esFolderList);

                LambdaQueryWrapper<KmFile> fileLambdaQueryWrapper = Wrappers.lambdaQuery();
                // Files are matched on their own folderPath column, so files at any depth below
                // the folder are included, not only direct ones.
                fileLambdaQueryWrapper.likeRight(KmFile::getFolderPath, kmFolder.getFolderPath());
                List<EsFile> esFileList = kmFileManager.list(fileLambdaQueryWrapper).stream().map(folder -> {
                    EsFile esFile = new EsFile();
                    esFile.setId(folder.getId());
                    esFile.setStatus("deploy");
                    return esFile;
                }).collect(Collectors.toList());
                esList.addAll(esFileList);

                // The bulk status updates use the same prefix as the queries above, so the
                // database and the index cover the same rows.
                LambdaUpdateWrapper<KmFolder> wrapper = Wrappers.<KmFolder>lambdaUpdate()
                        .likeRight(KmFolder::getFolderPath, kmFolder.getFolderPath())
                        .set(KmFolder::getStatus, "deploy");
                kmFolderManager.update(wrapper);
                LambdaUpdateWrapper<KmFile> wrapper2 = Wrappers.<KmFile>lambdaUpdate()
                        .likeRight(KmFile::getFolderPath, kmFolder.getFolderPath())
                        .set(KmFile::getStatus, "deploy");
                kmFileManager.update(wrapper2);
            }
            // Sent once, after all database changes for this folder.
            esFileManager.bulkUpdate(esList);
            return new CommonResult(true, "发布成功");
        }
        return CommonResult.error("发布失败");
    }

    /**
     * Sets status deploy by id with a single update statement; the index is touched only when that
     * update reports success, so a missing row returns an error and leaves the index alone.
     */
    private CommonResult deployFile(MenuDeployDTO deployDTO) {

        LambdaUpdateWrapper<KmFile> wrapper = Wrappers.<KmFile>lambdaUpdate()
                .eq(KmFile::getId, deployDTO.getFolderFileId())
                .set(KmFile::getStatus, "deploy");
        if (kmFileManager.update(wrapper)) {
            EsFile file = new EsFile();
            file.setId(deployDTO.getFolderFileId());
            file.setStatus("deploy");
            esFileManager.update(file);
        } else {
            return CommonResult.error("发布失败");
        }
        return new CommonResult(true, "发布成功");
    }
}
