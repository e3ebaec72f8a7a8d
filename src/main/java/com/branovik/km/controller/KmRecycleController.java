/*
 * Exposes the recycle bin under /km/recycle/v1/: querying deleted files, deleting them permanently
 * and restoring them all go through KmRecycleManager. Two kinds of deletion setting exist side by
 * side: a DeleteSetting read and written through KmRecycleManager, and per-type KmRecycleSetting
 * rows handled by KmRecycleSettingManager. saveDeleteSetting upserts the row for the current user
 * and the given type, so each user keeps at most one row per type through this path.
 */
package com.branovik.km.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.entity.AutoFillModel;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.util.AuthenticationUtil;
import com.branovik.km.manager.KmRecycleManager;
import com.branovik.km.manager.KmRecycleSettingManager;
import com.branovik.km.model.DeleteSetting;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.KmRecycleSetting;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/km/recycle/v1/")
@Api(tags = "回收站管理")
@ApiGroup(group = "group_km")
public class KmRecycleController {
    @Resource
    KmRecycleManager kmRecycleManager;

    @Resource
    KmRecycleSettingManager kmRecycleSettingManager;

    @PostMapping(value = "/query")
    @ApiOperation(value = "查询回收站数据", httpMethod = "POST", notes = "查询回收站数据")
    public PageList<KmFile> query(@ApiParam(name = "queryFilter", value = "查询条件") @RequestBody QueryFilter<KmFile> queryFilter) {
        return kmRecycleManager.getRecycleFiles(queryFilter);
    }

    /**
     * 彻底删除文件
     *
     * @param ids 删除文件ID
     * @return
     */
    @DeleteMapping(value = "/remove")
    @ApiOperation(value = "彻底删除文件", httpMethod = "DELETE", notes = "彻底删除文件")
    public CommonResult<String> delete(@ApiParam(name = "ids", value = "删除文件ID") @RequestParam String... ids) {
        // ids binds from a repeated or comma-separated request parameter, and the success message
        // is returned whenever removeByIds completes without throwing.
        kmRecycleManager.removeByIds(ids);
        return CommonResult.ok().message("删除成功");
    }

    /**
     * 恢复文件
     *
     * @param ids 恢复文件ID
     * @return
     */
    @PostMapping(value = "/resume")
    @ApiOperation(value = "恢复文件", httpMethod = "POST", notes = "恢复文件")
    public CommonResult<String> resume(@ApiParam(name = "ids", value = "恢复文件ID") @RequestBody List<String> ids) {
        // Unlike delete, the ids come from a JSON array in the body; any manager exception
        // propagates instead of producing a failed result.
        kmRecycleManager.resumeByIds(ids);
        return CommonResult.ok().message("恢复成功");
    }

    /**
     * 设置删除设置
     */
    @PostMapping(value = "/delete/setting")
    @ApiOperation(value = "删除设置", httpMethod = "POST", notes = "删除设置")
    public CommonResult<String> setDeleteSetting(@ApiParam(name = "setting", value = "恢复文件ID") @RequestBody @Validated DeleteSetting deleteSetting) throws Exception {
        // @Validated makes Spring check DeleteSetting's constraints before this runs, so an
        // invalid body is rejected without reaching the manager.
        kmRecycleManager.setDeleteSetting(deleteSetting);
        return CommonResult.ok().message("设置成功");
    }

    /**
     * 获取删除设置
     */
    @GetMapping(value = "/delete/setting")
    @ApiOperation(value = "获取设置", httpMethod = "GET", notes = "获取设置")
    public DeleteSetting getDeleteSetting() {
        return kmRecycleManager.getDeleteSetting();
    }



    /**
     * 根据roottype获取设置
     *
     */
    @GetMapping(value = "/getDeleteSettingByType")
    @ApiOperation(value = "根据roottype获取设置", httpMethod = "GET", notes = "根据roottype获取设置")
    public CommonResult<KmRecycleSetting> getDeleteSettingByType(@RequestParam String rootType) {
        // The manager finds the current user's setting for rootType; whatever it returns is
        // wrapped in a success result.
        return CommonResult.success(kmRecycleSettingManager.getCurrentUserSettingByType(rootType));
    }

    /**
     * 保存删除设置
     *
     */
    @PostMapping(value = "/saveDeleteSetting")
    @ApiOperation(value = "保存删除设置", httpMethod = "POST", notes = "保存删除设置")
    public CommonResult saveDeleteSetting(@RequestBody KmRecycleSetting kmRecycleSetting) throws InvocationTargetException, IllegalAccessException {
        // The existing row is matched on both the creator (the current user id) and the requested
        // type.
        String userId = AuthenticationUtil.getCurrentUserId();
        LambdaQueryWrapper<KmRecycleSetting> queryWrapper = Wrappers.<KmRecycleSetting>lambdaQuery();
        queryWrapper.eq(AutoFillModel::getCreateBy,userId);
        queryWrapper.eq(KmRecycleSetting::getType,kmRecycleSetting.getType());
        KmRecycleSetting kmRecycleSettingData = kmRecycleSettingManager.getOne(queryWrapper);
        // No row yet: a new entity is saved that takes only type and deleteDuration from the
        // request, ignoring any other fields sent.
        if(kmRecycleSettingData==null){
            kmRecycleSettingData= new KmRecycleSetting();
            kmRecycleSettingData.setType(kmRecycleSetting.getType());
            kmRecycleSettingData.setDeleteDuration(kmRecycleSetting.getDeleteDuration());
            kmRecycleSettingManager.save(kmRecycleSettingData);
        }else {
            // Row exists: only deleteDuration is overwritten, because type already matched in the
            // query.
            kmRecycleSettingData.setDeleteDuration(kmRecycleSetting.getDeleteDuration());
            kmRecycleSettingManager.update(kmRecycleSettingData);
        }
        return CommonResult.ok();
    }
}
