/*
 * REST endpoints for template authorization records. Each one calls baseService, the
 * KmTemplateAuthManager that BaseController supplies through its type parameter. The detail lookup
 * is wrapped in an ok CommonResult, batch save returns whatever CommonResult the manager builds,
 * and the authorization list comes back as a bare list.
 */
package com.branovik.km.controller;

import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.controller.BaseController;
import com.branovik.base.model.CommonResult;
import com.branovik.km.manager.KmTemplateAuthManager;
import com.branovik.km.model.KmTemplateAuth;
import com.branovik.km.model.dto.TemplateAuthDTO;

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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 描述：模板授权管理 控制类
 */
@RestController
@RequestMapping("/kmTemplateAuth/v1/")
@Api(tags = {"模板授权管理"})
@ApiGroup(group = "group_km")
public class KmTemplateAuthController extends BaseController<KmTemplateAuthManager, KmTemplateAuth> {

    /**
     * 描述：根据id获取模板授权数据详情
     * @param id 业务对象主键
     * @return CommonResult，BaseException（异常直接抛出）
     */
    @GetMapping("/getDetail")
    @ApiOperation(value = "根据id获取模板授权数据详情", httpMethod = "GET", notes = "根据id获取模板授权数据详情")
    public CommonResult<KmTemplateAuth> getDetail(@ApiParam(name = "id", value = "业务对象主键", required = true) @RequestParam(required = true) String id) throws Exception {
        // Exceptions from getDetail propagate to the caller. Only a successful lookup is wrapped,
        // with the entity as the value.
        return CommonResult.ok().value(baseService.getDetail(id));
    }
    /**
     * 描述：批量保存授权
     * @param dto 模板授权对象
     * @return CommonResult，BaseException（异常直接抛出）
     */
    @PostMapping("/saveAuthList")
    @ApiOperation(value = "批量保存授权", httpMethod = "POST", notes = "批量保存授权")
    public CommonResult<String> saveAuthList(@ApiParam(name = "KmTemplateAuth", value = "模板授权对象", required = true) @RequestBody @Validated TemplateAuthDTO dto) throws Exception {
        // Because of @Validated, Spring checks the DTO's constraints before this method runs, and
        // a failing DTO is rejected without the manager being called. The response is entirely the
        // manager's own CommonResult.
        return baseService.saveAuthList(dto);
    }
    /**
     * 描述：获取授权
     * @param id 业务对象主键
     * @return 授权列表
     */
    @GetMapping("/auths/{id}")
    @ApiOperation(value = "获取授权", httpMethod = "GET", notes = "获取授权")
    public List<KmTemplateAuth> getAuthListBySourceId(@ApiParam(name = "id", value = "获取授权", required = true) @PathVariable String id) {
        // The path id is passed to the manager as the source id, and the list is returned without
        // a CommonResult wrapper.
        return baseService.getAuthList(id);
    }


}
