/*
 * Returns the list of folders that KmMenuManager builds for a root type chosen by the caller.
 */
package com.branovik.km.controller;

import com.branovik.base.annotation.ApiGroup;
import com.branovik.km.manager.KmMenuManager;
import com.branovik.km.model.KmFolder;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 菜单模型
 */
@RestController
@RequestMapping("/km/menu/v1/")
@Api(tags = "菜单管理")
@ApiGroup(group = {"group_km"})
public class KmMenuController {

    // This is the controller's only collaborator; the controller holds no state of its own.
    @Resource
    KmMenuManager kmMenuManager;

    /**
     * 获取当前菜单
     */
    @GetMapping("current")
    @ApiOperation(value = "发布到菜单", httpMethod = "POST", notes = "发布到菜单")
    public List<KmFolder> getCurrentMenu(@ApiParam(name= "deployDTO", value = "发布菜单参数") @RequestParam Optional<String> rootType) {
        // Because rootType is an Optional, Spring treats the parameter as not required; when it is
        // absent, the root type falls back to "enterpriseLibrary".
        return kmMenuManager.getCurrentMenu(rootType.orElse("enterpriseLibrary"));
    }

}
