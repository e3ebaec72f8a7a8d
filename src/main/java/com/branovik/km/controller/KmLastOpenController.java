/*
 * Serves the current user's recently opened records as a paged list. It reuses the base
 * controller's query endpoint but adds an owner condition to every request.
 */
package com.branovik.km.controller;

import com.branovik.base.controller.BaseController;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryField;
import com.branovik.base.query.QueryFilter;
import com.branovik.km.manager.KmLastOpenManager;
import com.branovik.km.model.KmLastOpen;
import com.branovik.uc.api.impl.util.ContextUtil;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 最近访问
 */
@RestController
@RequestMapping("/kmLastOpen/v1/")
public class KmLastOpenController extends BaseController<KmLastOpenManager, KmLastOpen> {

    /**
     * Overrides the inherited page query so that results are scoped to the logged-in user.
     */
    @Override
    @PostMapping("/page")
    @ApiOperation(value = "查询收藏数据", httpMethod = "POST", notes = "查询收藏数据")
    public PageList<KmLastOpen> query(@ApiParam(name = "KmFile", value = "文库管理;文库管理对象", required = true) @RequestBody QueryFilter queryFilter) {
        String userId = ContextUtil.getCurrentUserId();
        // The column name owner_id_ is used as it stands; the value is the id ContextUtil returns
        // for this request.
        QueryField queryField = new QueryField("owner_id_", userId);
        // The condition is appended to the client's own query fields rather than replacing them.
        queryFilter.addQueryField(queryField);
        return baseService.query(queryFilter);
    }


}
