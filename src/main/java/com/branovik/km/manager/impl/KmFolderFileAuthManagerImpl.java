/*
 * Maintains the permission rows for knowledge-base files and folders and copies the resulting
 * grants into search-index documents (EsFile). In saveAuthList, ids the current user may not
 * manage are dropped, the old rows for the remaining ids are deleted, and new rows are written
 * from the DTO. The same call then builds one EsFile per id, either from the given grants or
 * copied from the parent's indexed entry, and pushes its access lists onto every entry returned by
 * getExtendFolderFile. initAccess gives the current user the top level on a newly created item.
 * The collections filled inside the parallel stream are synchronized wrappers because several
 * threads write to them.
 */
package com.branovik.km.manager.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Assert;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.util.StringUtil;
import com.branovik.km.constants.FolderFileConsts;
import com.branovik.km.dao.KmFolderFileAuthDao;
import com.branovik.km.manager.EsFileManager;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmFolderFileAuthManager;
import com.branovik.km.manager.KmFolderManager;
import com.branovik.km.model.EsFile;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.KmFolder;
import com.branovik.km.model.KmFolderFileAuth;
import com.branovik.km.model.dto.FolderFileAuthDTO;
import com.branovik.km.model.vo.FolderFileAuthVO;
import com.branovik.km.model.vo.FolderFileVO;
import com.branovik.km.util.KmFileUtil;
import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <pre>
 * 描述：文件权限表 处理实现类
 * </pre>
 */
@Service
public class KmFolderFileAuthManagerImpl extends BaseManagerImpl<KmFolderFileAuthDao, KmFolderFileAuth> implements KmFolderFileAuthManager {

    @Resource
    KmFolderManager kmFolderManager;
    @Resource
    KmFileManager kmFileManager;
    @Autowired
    EsFileManager esFileManager;


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createOrUpdate(KmFolderFileAuth kmFolderFileAuth) {
        // MyBatis-Plus saveOrUpdate chooses between insert and update by the entity's primary key.
        this.saveOrUpdate(kmFolderFileAuth);
    }

    @Override
    public void initAccess(String folderFileId, String mode) {
        // Precondition: a user must be in the context, because its id and name are read with no
        // null check.
        IUser currentUser = ContextUtil.getCurrentUser();
        KmFolderFileAuth auth = new KmFolderFileAuth();
        auth.setFolderFileId(folderFileId);
        // The creator gets a per-user LEVEL5 grant with permission type "1", the same type that
        // saveAuthList writes.
        auth.setPermissionLevel(FolderFileConsts.Permission.LEVEL5);
        auth.setUserGroupType("user");
        auth.setUserGroupId(currentUser.getUserId());
        auth.setUserGroupName(currentUser.getFullname());
        auth.setPermissionType("1");
        auth.setMode(mode);
        this.create(auth);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public CommonResult saveAuthList(FolderFileAuthDTO dto) {
        //过滤出当前用户无权限的文件夹或者文件
        List<FolderFileVO> noPermisionList = kmFileManager.checkPermissionGe(dto.getFolderFileIds(), FolderFileConsts.Permission.LEVEL4);
        // Collectors.toMap throws IllegalStateException on duplicate keys, so checkPermissionGe
        // must return each id at most once.
        Map<String, FolderFileVO> noPermisionMap = noPermisionList.stream().collect(Collectors.toMap(FolderFileVO::getId, folderFileVO -> folderFileVO));

        //重新过滤出有权限的id
        List<String> hasPermisionIdList = dto.getFolderFileIds().stream().filter(folderFileId -> !noPermisionMap.containsKey(folderFileId)).collect(Collectors.toList());
        // Hutool Assert.isTrue throws IllegalArgumentException with this message, so if the user
        // lacks LEVEL4 on every requested id, nothing is deleted or written.
        Assert.isTrue(!hasPermisionIdList.isEmpty(), "授权失败！您无权进行该操作");

        //先删除有权限的数据的授权
        LambdaQueryWrapper<KmFolderFileAuth> wrapper = Wrappers.lambdaQuery(KmFolderFileAuth.class)
                .in(KmFolderFileAuth::getFolderFileId, hasPermisionIdList);
        // Existing grants are replaced, not merged, so an empty authList leaves the permitted ids
        // with no rows in the table.
        this.remove(wrapper);

        //有权限的数据进行批量授权(批量插入)
        List<KmFolderFileAuth> authList = Collections.synchronizedList(new ArrayList<>());
        // Wrapped with Collections.synchronizedList and synchronizedMap because the parallel
        // stream below adds to them from several threads.
        Map<String, EsFile> esFileMap = Collections.synchronizedMap(new HashMap<>(16));
        Map<String, List<EsFile>> childEsFileListMap = Collections.synchronizedMap(new HashMap<>(16));
        // The child entry is stored before the mode check, so an id found in neither table gets
        // child entries but no esFileMap entry, and fillChildEsFileAuth then never reaches those
        // children.
        hasPermisionIdList.parallelStream().forEach(folderFileId -> {
            //获取id对应文件夹以及其所有子文件夹列表id
            List<FolderFileVO> folderFileVoList = kmFileManager.getExtendFolderFile(folderFileId);
            //设置子文件列表到map
            childEsFileListMap.put(folderFileId, folderFileVoList.stream().map(folderFileVO -> new EsFile(folderFileVO.getId())).collect(Collectors.toList()));

            // A null mode means the id is neither a file nor a folder, and that id is skipped.
            String mode = this.getMode(folderFileId);
            if (StringUtil.isEmpty(mode)) {
                return;
            }
            // With grants present, one row is made per grant per id; for example, 2 ids with 3
            // grants give 6 rows.
            if (!dto.getAuthList().isEmpty()) {
                //遍历每个授权信息，添加到list中
                dto.getAuthList().stream().forEach(auth -> {
                    KmFolderFileAuth kmFolderFileAuth = new KmFolderFileAuth();
                    BeanUtil.copyProperties(auth, kmFolderFileAuth);
                    kmFolderFileAuth.setFolderFileId(folderFileId);
                    kmFolderFileAuth.setMode(mode);
                    kmFolderFileAuth.setPermissionType("1");
                    authList.add(kmFolderFileAuth);

                    //获取文件id对应es中的file，不存在就新建，然后填入授权人信息
                    EsFile esFile = esFileMap.get(folderFileId);
                    if (esFile == null) {
                        esFile = new EsFile();
                        esFile.setId(folderFileId);
                    }
                    this.fillEsFileAuth(auth, esFile);
                    esFileMap.put(esFile.getId(), esFile);
                });
            } else {
                // With no grants, the item takes its access from the parent's indexed entry: a
                // file's folder, or a folder's parent folder.
                EsFile parent;
                if (mode.equals("file")) {
                    KmFile kmFile = kmFileManager.get(folderFileId);
                    parent = esFileManager.get(kmFile.getFolderId());
                } else {
                    KmFolder kmFolder = kmFolderManager.get(folderFileId);
                    parent = esFileManager.get(kmFolder.getParentId());
                }
                EsFile esFile = new EsFile(folderFileId);
                this.fillAuthByParent(esFile, parent);
                esFileMap.put(esFile.getId(), esFile);
            }

        });

        //批量插入(如果list不为空)
        if (!authList.isEmpty()) {
            // The insert is skipped when no rows were built, for example when every grant list was
            // empty.
            this.saveBatch(authList);
        }

        //更新授权书到es
        List<EsFile> esFileList = this.fillChildEsFileAuth(esFileMap, childEsFileListMap);
        esFileManager.bulkUpdate(esFileList);

        // The names of the items the user could not authorize are appended to the success message.
        return new CommonResult(true, "授权成功" + KmFileUtil.getNoPermissionMsg(noPermisionList));
    }


    /**
     * A missing parent gives empty lists and authAll "0", and a null parent list becomes a new
     * empty list. Otherwise the child holds the same list objects as the parent, not copies.
     */
    private void fillAuthByParent(EsFile child, EsFile parent) {
        if (parent == null) {
            child.setUserIds(new ArrayList<>());
            child.setOrgIds(new ArrayList<>());
            child.setPosIds(new ArrayList<>());
            child.setRoleIds(new ArrayList<>());
            child.setAuthAll("0");
        } else {
            child.setUserIds(parent.getUserIds() == null ? new ArrayList<>() : parent.getUserIds());
            child.setOrgIds(parent.getOrgIds() == null ? new ArrayList<>() : parent.getOrgIds());
            child.setPosIds(parent.getPosIds() == null ? new ArrayList<>() : parent.getPosIds());
            child.setRoleIds(parent.getRoleIds() == null ? new ArrayList<>() : parent.getRoleIds());
            child.setAuthAll(parent.getAuthAll() == null ? "0" : parent.getAuthAll());
        }
    }

    /**
     * The root EsFile objects only serve as sources. The result holds just the entries from
     * childEsFileListMap, each set to its root's lists, and those list objects are shared, not
     * copied.
     */
    private List<EsFile> fillChildEsFileAuth(Map<String, EsFile> esFileMap, Map<String, List<EsFile>> childEsFileListMap) {
        List<EsFile> esFileListMain = esFileMap.values().stream().collect(Collectors.toList());
        List<EsFile> resultEsFileList = new ArrayList<>();

        esFileListMain.forEach(esFile -> {
            // A root built only from non-"all" grants has no authAll value, so it defaults to "0"
            // here before being passed on to its children.
            if (StringUtil.isEmpty(esFile.getAuthAll())) {
                esFile.setAuthAll("0");
            }
            // get never returns null here, because every id put into esFileMap had its child entry
            // stored first.
            childEsFileListMap.get(esFile.getId()).forEach(childEsFile -> {
                childEsFile.setUserIds(esFile.getUserIds());
                childEsFile.setOrgIds(esFile.getOrgIds());
                childEsFile.setPosIds(esFile.getPosIds());
                childEsFile.setRoleIds(esFile.getRoleIds());
                childEsFile.setAuthAll(esFile.getAuthAll());
                resultEsFileList.add(childEsFile);
            });
        });
        return resultEsFileList;
    }

    /**
     * Each grant is sorted by userGroupType into one id list; "all" sets authAll to "1", and
     * unknown types are ignored. For example, grants user u1 and org o1 give userIds [u1] and
     * orgIds [o1].
     */
    private void fillEsFileAuth(KmFolderFileAuth auth, EsFile esFile) {
        if ("all".equals(auth.getUserGroupType())) {
            esFile.setAuthAll("1");
        } else if ("user".equals(auth.getUserGroupType())) {
            List<String> ids = esFile.getUserIds();
            if (ids == null) {
                ids = new ArrayList<>();
            }
            ids.add(auth.getUserGroupId());
            esFile.setUserIds(ids);
        } else if ("org".equals(auth.getUserGroupType())) {
            List<String> ids = esFile.getOrgIds();
            if (ids == null) {
                ids = new ArrayList<>();
            }
            ids.add(auth.getUserGroupId());
            esFile.setOrgIds(ids);
        } else if ("pos".equals(auth.getUserGroupType())) {
            List<String> ids = esFile.getPosIds();
            if (ids == null) {
                ids = new ArrayList<>();
            }
            ids.add(auth.getUserGroupId());
            esFile.setPosIds(ids);
        } else if ("role".equals(auth.getUserGroupType())) {
            List<String> ids = esFile.getRoleIds();
            if (ids == null) {
                ids = new ArrayList<>();
            }
            ids.add(auth.getUserGroupId());
            esFile.setRoleIds(ids);
        }
    }

    @Override
    public List<KmFolderFileAuth> getAuthList(String id) {
        // Returns every grant row stored for one file or folder id.
        LambdaQueryWrapper<KmFolderFileAuth> wrapper = Wrappers.lambdaQuery(KmFolderFileAuth.class)
                .eq(KmFolderFileAuth::getFolderFileId, id);
        return this.list(wrapper);
    }

    @Override
    public List<FolderFileAuthVO> getAllAuth() {
        return this.baseMapper.getAllAuth();
    }

    private String getMode(String folderFileId) {
        // The file table is checked first, so an id present in both tables is treated as a file.
        long fileCount = kmFileManager.count(Wrappers.lambdaQuery(KmFile.class).eq(KmFile::getId, folderFileId));
        long folderCount;
        if (fileCount>0) {
            return "file";
        } else {
            folderCount = kmFolderManager.count(Wrappers.lambdaQuery(KmFolder.class).eq(KmFolder::getId, folderFileId));
            if (folderCount>0) {
                return "folder";
            }
        }
        return null;
    }

}
