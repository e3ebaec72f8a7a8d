/*
 * Collects page settings, filter conditions, sort fields and free-form parameters for one list
 * query, either bound from a request body or assembled in code via build, withPage and the
 * addFilter overloads. The list and map fields start non-null, and their setters swap a null
 * argument for an empty collection, so readers can iterate them without null checks. Only pageBean
 * may be null, which means no paging.
 */
package com.branovik.base.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用查询对象，请求体形如：
 * <pre>
 * {"pageBean":{"page":1,"pageSize":10},
 *  "querys":[{"property":"x","value":"v","operation":"EQUAL","relation":"AND","group":"main"}],
 *  "sorter":[{"property":"x","direction":"DESC"}],
 *  "params":{"k":"v"}}
 * </pre>
 * 没有pageBean时不分页。property 是数据库列名。
 */
public class QueryFilter<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private PageBean pageBean;

    private List<QueryField> querys = new ArrayList<>();

    private List<FieldSort> sorter = new ArrayList<>();

    /** 额外参数，供特定查询使用 */
    private Map<String, Object> params = new HashMap<>();

    /**
     * Static generic factory so the type argument is inferred at the call site, e.g.
     * QueryFilter<Item> f = QueryFilter.build();
     */
    public static <T> QueryFilter<T> build() {
        return new QueryFilter<>();
    }

    /**
     * Returns this for chaining, unlike the addFilter methods, which return void.
     */
    public QueryFilter<T> withPage(PageBean pageBean) {
        this.pageBean = pageBean;
        return this;
    }

    public void addQueryField(QueryField queryField) {
        querys.add(queryField);
    }

    public void addFilter(String property, Object value, QueryOP operation) {
        addQueryField(new QueryField(property, value, operation));
    }

    public void addFilter(String property, Object value, QueryOP operation, FieldRelation relation) {
        addQueryField(new QueryField(property, value, operation, relation));
    }

    public void addFilter(String property, Object value, QueryOP operation, FieldRelation relation, String group) {
        addQueryField(new QueryField(property, value, operation, relation, group));
    }

    /**
     * 请求未指定排序时使用的排序
     */
    public void setDefaultSort(String property, Direction direction) {
        // Only applies when no sort exists yet, so a sorter sent in the request wins, and a second
        // call adds nothing once the first default is in place.
        if (sorter.isEmpty()) {
            sorter.add(new FieldSort(property, direction));
        }
    }

    public PageBean getPageBean() {
        return pageBean;
    }

    public void setPageBean(PageBean pageBean) {
        this.pageBean = pageBean;
    }

    public List<QueryField> getQuerys() {
        return querys;
    }

    public void setQuerys(List<QueryField> querys) {
        this.querys = querys == null ? new ArrayList<>() : querys;
    }

    public List<FieldSort> getSorter() {
        return sorter;
    }

    public void setSorter(List<FieldSort> sorter) {
        this.sorter = sorter == null ? new ArrayList<>() : sorter;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params == null ? new HashMap<>() : params;
    }
}
