/*
 * Generic controller base that forwards lookups, paging and updates to the manager for its entity
 * type.
 */
package com.branovik.base.controller;

import com.branovik.base.manager.BaseManager;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 控制器基类：注入实体对应的 manager，提供通用的查询与更新
 */
public abstract class BaseController<M extends BaseManager<T>, T> {

    /**
     * Spring resolves this from the subclass's concrete M type argument.
     */
    @Autowired
    protected M baseService;

    /**
     * 按主键查询
     */
    public T getById(String id) {
        return baseService.get(id);
    }

    /**
     * 按通用查询对象分页查询
     */
    public PageList<T> query(QueryFilter<T> queryFilter) {
        return baseService.query(queryFilter);
    }

    /**
     * 按主键更新实体
     */
    public CommonResult<String> updateById(T t) {
        // update returns nothing, so this reports success even when no row matched.
        baseService.update(t);
        return CommonResult.ok().message("更新成功");
    }
}
