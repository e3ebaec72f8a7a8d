/*
 * Records and removes a user's favourite files and folders. collectFile resolves each id first as
 * a file, then as a folder, and copies its name, type, creator and root type into a new collection
 * row. If an id was already collected by the same owner, or names nothing, the whole transaction
 * is marked rollback-only and a failed result is returned, so no row from that batch is kept.
 * cancelCollect deletes the current user's rows for the given ids.
 */
package com.branovik.km.manager.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.UniqueIdUtil;
import com.branovik.km.dao.KmCollectionDao;
import com.branovik.km.manager.KmCollectionManager;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmFolderManager;
import com.branovik.km.model.KmCollection;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.KmFolder;
import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;

import java.time.LocalDateTime;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 企业文库收藏记录(KmCollection) 代码实现
 */
@Service
public class KmCollectionManagerImpl extends BaseManagerImpl<KmCollectionDao,KmCollection > implements KmCollectionManager{

    @Resource
    KmFileManager fileManager;
    @Resource
    KmFolderManager folderManager;
    /**
     * 根据文件或收藏夹Id进行收藏
     *
     * @param fileIds，前端页面选中的文件ID
     * @return 收藏结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CommonResult<String> collectFile(List<String> fileIds) {
        CommonResult <String> result = new CommonResult<>();
        //获取当前用户信息
        IUser user = ContextUtil.getCurrentUser();
        // Ids are processed in order and the first failure ends the loop, so later ids are never
        // looked at.
        for (String fileId : fileIds) {
            //获取文件信息，判断fileId是否属于文件夹或文件，对不同的文件/文件夹进行组装
            KmFile file = fileManager.getById(fileId);
            KmCollection kmCollection = new KmCollection();
            // The id and owner are assigned before the type is known, so the same row can be
            // filled from either a file or a folder.
            kmCollection.setId(UniqueIdUtil.getSuid());
            kmCollection.setOwnerId(user.getUserId());
            kmCollection.setOwnerName(user.getFullname());
            //默认排序为0
            kmCollection.setOrder("0");
            kmCollection.setCollectionTime(LocalDateTime.now());
            if(BeanUtils.isNotEmpty(file)){
                kmCollection.setFileId(file.getId());
                kmCollection.setFileName(file.getFileName());
                kmCollection.setFileType(file.getFileType());
                // The byte count is taken from the file's note, which holds the readable size text
                // (fillKmFile stores it there for shard uploads), not the raw byte count.
                kmCollection.setByteCount(file.getNote());
                kmCollection.setRootType(file.getFolderRootType());
                kmCollection.setFolderName(file.getFolderName());
                kmCollection.setCreateBy(file.getCreateBy());
                kmCollection.setCreateName(file.getCreatorName());
                kmCollection.setCreateTime(file.getCreateTime());
                //先根据fileId和userId判断当前用户是否收藏过对应的文件
                QueryWrapper<KmCollection> wrapper = new QueryWrapper<>();
                // The duplicate check is per owner and id and runs before each save within the
                // same transaction, so an id that appears twice in one request fails on its second
                // occurrence.
                wrapper.eq("file_id_",fileId);
                wrapper.eq("owner_id_", user.getUserId());
                List<KmCollection> list = baseMapper.selectList(wrapper);
                if(BeanUtils.isNotEmpty(list)){
                    result.setState(false);
                    result.setMessage("收藏失败，文件已经被收藏过");
                    //已保存的收藏一并回滚
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    return result;
                }else{
                    //对组装好的kmCollection进行持久化
                    this.save(kmCollection);
                }
            }else{
                //如果file为空，根据fileId尝试获取文件夹
                KmFolder folder = folderManager.getById(fileId);
                if(BeanUtils.isNotEmpty(folder)){
                    kmCollection.setFileId(folder.getId());
                    kmCollection.setFileName(folder.getFolderName());
                    kmCollection.setFileType(folder.getFolderType());
                    kmCollection.setCreateBy(folder.getCreateBy());
                    kmCollection.setCreateName(folder.getCreatorName());
                    kmCollection.setCreateTime(folder.getCreateTime());
                    kmCollection.setRootType(folder.getRootType());
                    kmCollection.setFolderName(folder.getFolderName());
                    QueryWrapper<KmCollection> wrapper = new QueryWrapper<>();
                    wrapper.eq("file_id_", fileId);
                    wrapper.eq("owner_id_", user.getUserId());
                    List<KmCollection> list = baseMapper.selectList(wrapper);
                    if(BeanUtils.isNotEmpty(list)){
                        result.setState(false);
                        result.setMessage("收藏失败，文件已经被收藏过");
                        TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                        return result;
                    }else{
                        //对组装好的kmCollection进行持久化
                        this.save(kmCollection);
                    }
                }else{
                    result.setState(false);
                    result.setMessage("收藏失败，文件或文件夹不存在");
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    return result;
                }
            }
        }
        // Reached only when every id was saved; an empty list also reaches here with no rows
        // written.
        result.setMessage("收藏成功");
        return result;
    }

    @Override
    public CommonResult<String> cancelCollect(List<String> fileIds) {
        // Deletes the rows whose file id is any of the given ids and whose owner is the current
        // user; ids that were never collected are simply not matched.
        QueryWrapper<KmCollection> updateWrapper = new QueryWrapper<>();
        updateWrapper.in("file_id_", fileIds);
        updateWrapper.eq("owner_id_", ContextUtil.getCurrentUserId());
        remove(updateWrapper);
        return CommonResult.ok().message("取消收藏成功");
    }

}
