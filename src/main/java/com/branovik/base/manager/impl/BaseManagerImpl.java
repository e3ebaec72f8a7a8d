/*
 * Generic MyBatis-Plus service base. Primary-key methods call the mapper directly. query turns a
 * QueryFilter into a page and a QueryWrapper: conditions are grouped by group name, groups are
 * joined by AND, fields within a group are joined by AND or OR, and sorts follow in list order.
 */
package com.branovik.base.manager.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.branovik.base.manager.BaseManager;
import com.branovik.base.query.Direction;
import com.branovik.base.query.FieldRelation;
import com.branovik.base.query.FieldSort;
import com.branovik.base.query.PageBean;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryField;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用业务实现：主键增删改查，以及把 QueryFilter 转成 MyBatis-Plus 的分页与查询条件
 */
public class BaseManagerImpl<M extends BaseMapper<T>, T> extends ServiceImpl<M, T> implements BaseManager<T> {

    @Override
    public T get(Serializable id) {
        // A null id returns null without querying the database.
        return id == null ? null : baseMapper.selectById(id);
    }

    @Override
    public void create(T entity) {
        baseMapper.insert(entity);
    }

    @Override
    public void update(T entity) {
        // The row count from updateById is discarded.
        baseMapper.updateById(entity);
    }

    @Override
    public PageList<T> query(QueryFilter<T> queryFilter) {
        // currentModelClass supplies the entity type for the wrapper's column mapping.
        return new PageList<>(baseMapper.selectPage(convert2IPage(queryFilter.getPageBean()),
                convert2Wrapper(queryFilter, currentModelClass())));
    }

    @Override
    public boolean removeByIds(String... ids) {
        // Delegates to the collection overload of removeByIds.
        return removeByIds(Arrays.asList(ids));
    }

    /**
     * 分页参数转 IPage；没有分页参数或 pageSize 不大于0 时查询全部
     */
    protected IPage<T> convert2IPage(PageBean pageBean) {
        if (pageBean == null || pageBean.getPageSize() <= 0) {
            // Size -1 asks MyBatis-Plus for all rows, so pageSize 0 lists everything.
            return new Page<>(1, -1);
        }
        // Page numbers below 1 are raised to 1; for example, page 0 with size 20 reads the first
        // 20 rows.
        return new Page<>(Math.max(pageBean.getPage(), 1), pageBean.getPageSize());
    }

    /**
     * 查询条件转 QueryWrapper：按group分组，各组之间AND，组内按relation连接；再追加排序
     */
    protected QueryWrapper<T> convert2Wrapper(QueryFilter<T> queryFilter, Class<T> clazz) {
        QueryWrapper<T> wrapper = new QueryWrapper<>();
        wrapper.setEntityClass(clazz);
        // LinkedHashMap keeps groups in the order they are first seen, so the generated SQL is
        // stable.
        Map<String, List<QueryField>> groups = new LinkedHashMap<>();
        for (QueryField field : queryFilter.getQuerys()) {
            String group = field.getGroup() == null ? QueryField.DEFAULT_GROUP : field.getGroup();
            groups.computeIfAbsent(group, k -> new ArrayList<>()).add(field);
        }
        for (List<QueryField> fields : groups.values()) {
            // Each group is wrapped in its own parentheses. For example, group A (x OR y) and
            // group B (z) give (x OR y) AND (z).
            wrapper.and(w -> {
                for (int i = 0; i < fields.size(); i++) {
                    QueryField field = fields.get(i);
                    // The first field's relation is ignored. A later OR field inserts OR; any
                    // other relation keeps AND.
                    if (i > 0 && field.getRelation() == FieldRelation.OR) {
                        w.or();
                    }
                    addCondition(w, field);
                }
            });
        }
        for (FieldSort sort : queryFilter.getSorter()) {
            // Any direction other than DESC, including null, sorts ascending.
            wrapper.orderBy(true, sort.getDirection() != Direction.DESC, sort.getProperty());
        }
        return wrapper;
    }

    private void addCondition(QueryWrapper<T> w, QueryField field) {
        String column = field.getProperty();
        Object value = field.getValue();
        switch (field.getOperation() == null ? QueryOP.EQUAL : field.getOperation()) {
            case LIKE: w.like(column, value); break;
            case RIGHT_LIKE: w.likeRight(column, value); break;
            case IN:
                Collection<?> values = toCollection(value);
                if (values.isEmpty()) {
                    // An empty value list becomes an always-false predicate, so it matches no
                    // rows.
                    w.apply("1 = 0");
                } else {
                    w.in(column, values);
                }
                break;
            case NOTNULL: w.isNotNull(column); break;
            // EQUAL, a null operation and any unhandled operation all compare by equality.
            default: w.eq(column, value);
        }
    }

    /**
     * 集合、数组或逗号分隔的字符串
     */
    private static Collection<?> toCollection(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        // Strings are split on commas without trimming, so "a, b" yields "a" and " b". Null yields
        // an empty list, which matches nothing.
        return value == null ? Arrays.asList() : Arrays.asList(value.toString().split(","));
    }
}
