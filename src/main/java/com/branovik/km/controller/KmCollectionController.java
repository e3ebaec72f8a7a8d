/*
 * Manages the current user's collected files on top of BaseController, which supplies baseService
 * as the KmCollectionManager. Paged queries are narrowed to rows owned by the logged-in user,
 * while collecting and cancelling pass the id list straight to the manager.
 */
package com.branovik.km.controller;

import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.controller.BaseController;
import com.branovik.base.feign.UCFeignService;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.Direction;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryField;
import com.branovik.base.query.QueryFilter;
import com.branovik.km.manager.KmCollectionManager;
import com.branovik.km.model.KmCollection;
import com.branovik.uc.api.impl.util.ContextUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Arrays;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/kmCollection/v1/")
@Api(tags = "收藏管理")
@ApiGroup(group = "group_km")
public class KmCollectionController extends BaseController<KmCollectionManager, KmCollection> {

    @Resource
    UCFeignService ucFeignService;

    /**
     * 分页查询收藏数据
     *
     * @param queryFilter 查询条件filter
     * @return 分页的收藏信息
     */
    @Override
    @PostMapping(value = "/page")
    @ApiOperation(value = "查询收藏数据", httpMethod = "POST", notes = "查询收藏数据")
    public PageList<KmCollection> query(
            @ApiParam(name = "KmFile", value = "文库管理;文库管理对象", required = true)
            @RequestBody QueryFilter queryFilter) {
        // The owner condition is added to whatever the client sent, so other filters still apply
        // but rows stay limited to the current user. order_ ascending is set as the default sort.
        String userId = ContextUtil.getCurrentUserId();
        QueryField queryField = new QueryField("owner_id_", userId);
        queryFilter.addQueryField(queryField);
        queryFilter.setDefaultSort("order_", Direction.ASC);
        return baseService.query(queryFilter);
    }

    @PostMapping(value = "/collectFile")
    @ApiOperation(value = "收藏文件", httpMethod = "POST", notes = "收藏文件")
    public CommonResult<String> collectFile(@ApiParam(name = "fileIds", value = "文件id", required = true)
                                            @RequestParam(name = "fileIds") String... fileIds) {

        // The fileIds array is wrapped as a list; the manager builds the returned result.
        return baseService.collectFile(Arrays.asList(fileIds));
    }

    @PostMapping(value = "/cancelCollect")
    @ApiOperation(value = "取消收藏文件", httpMethod = "POST", notes = "取消收藏文件")
    public CommonResult<String> cancelCollect(@ApiParam(name = "fileIds", value = "文件id", required = true)
                                              @RequestParam(name = "fileIds") String... fileIds) {

        // Mirrors collectFile: the ids go to the manager as a list, and its result is returned as
        // is.
        return baseService.cancelCollect(Arrays.asList(fileIds));
    }

}
