/*
 * Exposes HTTP endpoints for folder-file tags: one create-or-update save, and two batch operations
 * that add or remove tags on many folder files at once. Both batch endpoints follow the same path.
 * KmFileManager.checkPermissionGe returns the folder files the caller lacks LEVEL4 permission on,
 * and those ids are dropped from the request. Only the remaining ids are passed to the tag
 * manager. If none remain the request fails; if only some were refused, the reply still succeeds
 * but appends a message built from the refused entries.
 */
package com.branovik.km.controller;

import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.controller.BaseController;
import com.branovik.base.model.CommonResult;
import com.branovik.base.util.StringUtil;
import com.branovik.km.constants.FolderFileConsts;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmFolderFileTagManager;
import com.branovik.km.model.KmFolderFileTag;
import com.branovik.km.model.dto.FolderFileTagDTO;
import com.branovik.km.model.vo.FolderFileVO;
import com.branovik.km.util.KmFileUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * 文件夹文件标签;文库管理
 * </pre>
 */
@RestController
@RequestMapping("/km/folder-file-tag/v1/")
@Api(tags = "文件标签管理")
@ApiGroup(group = {"group_km"})
public class KmFolderFileTagController extends BaseController<KmFolderFileTagManager, KmFolderFileTag> {

    // Used only for the permission check that both batch endpoints run before touching tags.
    @Resource
    KmFileManager kmFileManager;

    /**
     * <pre>
     * 添加文件夹文件标签
     * </pre>
     *@param kmFolderFileTag
     * @return CommonResult<String>
     */
    @PostMapping("/save")
    @ApiOperation(value = "新增,更新文件夹文件标签;文库管理数据", httpMethod = "POST", notes = "新增,更新文件夹文件标签;文库管理数据")
    public CommonResult<String> save(@ApiParam(name = "KmFolderFileTag", value = "文件夹文件标签;文库管理对象", required = true) @RequestBody KmFolderFileTag kmFolderFileTag) {
        // An empty id selects the "added" message and any other id the "updated" one; the choice
        // is made from the request as received, before saving.
        String msg = StringUtil.isEmpty(kmFolderFileTag.getId()) ? "添加文件夹文件标签;文库管理成功" : "更新文件夹文件标签;文库管理成功";
        this.baseService.createOrUpdate(kmFolderFileTag);
        return CommonResult.ok().message(msg);
    }

    /**
     * 批量添加标签
     * @param folderFileTagDTO 标签DTO
     * @return CommonResult<String> 操作结果
     */
    @PostMapping("/batch/save")
    @ApiOperation(value = "批量保存", httpMethod = "POST", notes = "批量保存")
    public CommonResult<String> saveBatch(@ApiParam(name= "FolderFileTagDTO", value = "批量添加标签") @RequestBody FolderFileTagDTO folderFileTagDTO) {
        // 判断是否有保存权限
        List<FolderFileVO> noPermisionList = kmFileManager.checkPermissionGe(folderFileTagDTO.getFolderFileIds(), FolderFileConsts.Permission.LEVEL4);
        // 没有权限的Map
        Map<String, FolderFileVO> noPermisionMap = noPermisionList.stream().collect(Collectors.toMap(FolderFileVO::getId, folderFileVO -> folderFileVO));
        // 可更新打标签的folderFileIds
        List<String> hasPermisionIdList = folderFileTagDTO.getFolderFileIds().stream().filter(folderFileId -> !noPermisionMap.containsKey(folderFileId)).collect(Collectors.toList());
        // Example: ids [a, b, c] with b refused leaves [a, c]. If all three are refused the list
        // is empty, and Assert throws IllegalArgumentException carrying the no-permission message,
        // so nothing is saved.
        Assert.isTrue(!hasPermisionIdList.isEmpty(), "操作失败！您无权进行该操作");
        if (!hasPermisionIdList.isEmpty()) {
            // Only the permitted ids are passed on, together with the DTO's tag ids and type.
            baseService.saveBatch(hasPermisionIdList, folderFileTagDTO.getTagIds(), folderFileTagDTO.getType());
        }
        // Refused files do not fail the call; KmFileUtil's text for them is appended to the
        // success message.
        return new CommonResult<>(true, "批量添加成功" + KmFileUtil.getNoPermissionMsg(noPermisionList));
    }

    /**
     * 批量取消
     * @param folderFileTagDTO 标签DTO
     * @return CommonResult<String> 操作结果
     */
    @PostMapping("/batch/cancel")
    @ApiOperation(value = "批量取消", httpMethod = "POST", notes = "批量取消")
    public CommonResult<String> cancelBatch(@ApiParam(name = "FolderFileTagDTO", value = "批量取消标签") @RequestBody FolderFileTagDTO folderFileTagDTO) {
        // 判断是否有保存权限
        List<FolderFileVO> noPermisionList = kmFileManager.checkPermissionGe(folderFileTagDTO.getFolderFileIds(), FolderFileConsts.Permission.LEVEL4);
        // 没有权限的Map
        Map<String, FolderFileVO> noPermisionMap = noPermisionList.stream().collect(Collectors.toMap(FolderFileVO::getId, folderFileVO -> folderFileVO));
        // 可更新打标签的folderFileIds
        List<String> hasPermisionIdList = folderFileTagDTO.getFolderFileIds().stream().filter(folderFileId -> !noPermisionMap.containsKey(folderFileId)).collect(Collectors.toList());
        Assert.isTrue(!hasPermisionIdList.isEmpty(), "操作失败！您无权进行该操作");
        // Removal mirrors saveBatch but takes no type, only the permitted ids and the tag ids.
        baseService.cancelBatch(hasPermisionIdList, folderFileTagDTO.getTagIds());
        return new CommonResult<>(true, "批量取消成功" + KmFileUtil.getNoPermissionMsg(noPermisionList));
    }

}
