package com.branovik.base.manager;

import com.baomidou.mybatisplus.extension.service.IService;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;

import java.io.Serializable;

/**
 * 通用业务接口
 */
public interface BaseManager<T> extends IService<T> {

    /**
     * 按主键查询，不存在时返回null
     */
    T get(Serializable id);

    /**
     * 新增（直接insert，不经过save）
     */
    void create(T entity);

    /**
     * 按主键更新非空字段
     */
    void update(T entity);

    /**
     * 按通用查询对象分页查询
     */
    PageList<T> query(QueryFilter<T> queryFilter);

    /**
     * 按主键批量删除
     */
    boolean removeByIds(String... ids);
}
