/*
 * Exposes the REST endpoints under /km/folder-file-auth/v1/ that maintain authorization records
 * for folders and files, delegating to the manager that the BaseController parent provides as
 * baseService. One record can be created or updated, many can be granted in one batch call, and
 * the records for one source id can be read back. The read endpoint returns a bare list rather
 * than a CommonResult, unlike the two write endpoints.
 */
package com.branovik.km.controller;

import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.controller.BaseController;
import com.branovik.base.model.CommonResult;
import com.branovik.base.util.StringUtil;
import com.branovik.km.manager.KmFolderFileAuthManager;
import com.branovik.km.model.KmFolderFileAuth;
import com.branovik.km.model.dto.FolderFileAuthDTO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * 描述：KmFolderFileAuth 控制器定义
 * </pre>
 */
@RestController
@RequestMapping("/km/folder-file-auth/v1/")
@Api(tags = "文件夹权限管理")
@ApiGroup(group = "group_km")
public class KmFolderFileAuthController extends BaseController<KmFolderFileAuthManager, KmFolderFileAuth> {

    /**
     * 新增或更新目录文件授权
     *
     * @param kmFolderFileAuth
     * @return
     * @throws Exception
     */
    @PostMapping("/save")
    @ApiOperation(value = "新增,更新目录文件授权数据", httpMethod = "POST", notes = "新增,更新目录文件授权数据")
    public CommonResult<String> save(@ApiParam(name = "KmFolderFileAuth", value = "目录文件授权对象", required = true) @RequestBody @Validated KmFolderFileAuth kmFolderFileAuth) throws Exception {
        // An empty id selects the "added" message and a present id selects "updated". Unlike the
        // folder save, the response carries no id back.
        String msg = StringUtil.isEmpty(kmFolderFileAuth.getId()) ? "添加目录文件授权成功" : "更新目录文件授权成功";
        baseService.createOrUpdate(kmFolderFileAuth);
        return CommonResult.ok().message(msg);
    }

    /**
     * 批量设置权限
     *
     * @param dto
     * @return
     */
    @PostMapping("/batch/save")
    @ApiOperation(value = "批量授权", httpMethod = "POST", notes = "批量授权")
    public CommonResult<String> batchSave(@ApiParam(name = "FolderFileAuthDTO", value = "批量授权对象", required = true) @RequestBody @Validated FolderFileAuthDTO dto) {
        // The manager builds the CommonResult itself, so its success flag and message reach the
        // caller unchanged.
        return baseService.saveAuthList(dto);
    }

    /**
     * 获取文件夹权限
     *
     * @param id
     * @return
     */
    @GetMapping("/auths/{id}")
    @ApiOperation(value = "获取授权", httpMethod = "GET", notes = "获取授权")
    public List<KmFolderFileAuth> getAuthListBySourceId(@ApiParam(name = "id", value = "获取授权", required = true) @PathVariable String id) {
        // The id is the folder or file whose grants are wanted. The list is returned unwrapped, so
        // callers receive a plain JSON array instead of a CommonResult envelope.
        return baseService.getAuthList(id);
    }
}
