/*
 * Stores and reads the access rules attached to portal layouts. Saving takes a flat list of rule
 * rows, groups them by layout id and hands the grouped map to the manager in one call. Reading
 * builds a MyBatis-Plus lambda query on the layout id and returns the matching rows wrapped in a
 * CommonResult.
 */
package com.branovik.km.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.controller.BaseController;
import com.branovik.base.model.CommonResult;
import com.branovik.km.manager.KmPortalLayoutAuthManager;
import com.branovik.km.model.KmPortalLayoutAuth;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 门户布局权限表
 */
@RestController
@RequestMapping("/km/portal/layoutauth/v1")
@Api(tags = "门户布局权限管理")
@ApiGroup(group = {"group_km"})
public class KmPortalLayoutAuthController extends BaseController<KmPortalLayoutAuthManager, KmPortalLayoutAuth> {

	/**
	 * 保存布局权限
	 * @return 保存成功
	 */
	@PostMapping("save")
	@ApiOperation(value = "保存布局权限", httpMethod = "POST", notes = "保存布局权限")
	public CommonResult save(@RequestBody List<KmPortalLayoutAuth> kmPortalLayoutAuthList){
		// Example: rows for layouts L1, L1, L2 become {L1: [two rows], L2: [one row]}. An empty
		// list gives an empty map, and a row with a null layout id makes groupingBy throw
		// NullPointerException.
		Map<String, List<KmPortalLayoutAuth>> authMap = kmPortalLayoutAuthList.stream().collect(Collectors.groupingBy(KmPortalLayoutAuth::getLayoutId));
		// The manager receives every layout's rows in a single call, keyed by layout id.
		baseService.save(authMap);
		return new CommonResult(true, "保存成功");
	}

	/**
	 * 获取布局权限
	 * @return 布局权限列表
	 */
	@GetMapping("getAuthByLayoutId")
	@ApiOperation(value = "获取布局权限", httpMethod = "GET", notes = "获取布局权限")
	public CommonResult<List<KmPortalLayoutAuth>> getAuthByLayoutId(@RequestParam String layoutId){
		LambdaQueryWrapper<KmPortalLayoutAuth> queryWrapper = Wrappers.lambdaQuery();
		queryWrapper.eq(KmPortalLayoutAuth::getLayoutId, layoutId);
		// Matches on layout id only; a layout with no rules yields an empty list rather than an
		// error.
		return new CommonResult(true, "查询成功", baseService.list(queryWrapper));
	}

}
