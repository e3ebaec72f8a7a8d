/*
 * Page number and page size for a QueryFilter, defaulting to page 1 with 10 rows. Neither the
 * constructor nor the setters check the values, so 0, negative or very large numbers pass through
 * unchanged to whatever reads them.
 */
package com.branovik.base.query;

import java.io.Serializable;

/**
 * 分页参数：{"page":1,"pageSize":10}；pageSize 为 -1（或不大于0）时不分页，返回全部记录
 */
public class PageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_PAGE_SIZE = 10;

    /** 页码，从1开始 */
    private int page = 1;

    /** 每页条数 */
    private int pageSize = DEFAULT_PAGE_SIZE;

    public PageBean() {
    }

    public PageBean(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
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
}
