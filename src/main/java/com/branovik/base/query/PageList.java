/*
 * Adapts a MyBatis-Plus IPage into a serializable page of rows, together with the total, page
 * number and page size, for returning query results.
 */
package com.branovik.base.query;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页结果：{"total":总数,"page":页码,"pageSize":每页条数,"rows":[...]}
 */
public class PageList<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private long total;

    private int page = 1;

    private int pageSize;

    /**
     * Starts as an empty list for the no-arg constructor; the IPage constructor replaces it with
     * the IPage's own records list.
     */
    private List<T> rows = new ArrayList<>();

    public PageList() {
    }

    /**
     * 不分页查询（size &lt; 0）时不做count，总数取返回的行数
     */
    public PageList(IPage<T> iPage) {
        this.rows = iPage.getRecords();
        // IPage reports current page and size as long, and both are cast to int here.
        this.page = (int) iPage.getCurrent();
        this.pageSize = (int) iPage.getSize();
        // With a negative size, e.g. -1 with 37 returned records, total becomes 37 from the row
        // count; otherwise the IPage total is used as is.
        this.total = iPage.getSize() < 0 ? rows.size() : iPage.getTotal();
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }
}
