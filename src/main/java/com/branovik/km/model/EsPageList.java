/*
 * Converts a Spring Data Elasticsearch SearchPage into the project's PageList. It copies each
 * hit's entity with that hit's highlight fields attached, plus a one-based page number, the page
 * size and the total hit count.
 */
package com.branovik.km.model;

import com.branovik.base.query.PageList;
import com.branovik.base.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.elasticsearch.core.SearchPage;

public class EsPageList<E extends EsModel> extends PageList<E> {

    public EsPageList(SearchPage<E> searchPage) {
        if(BeanUtils.isEmpty(searchPage)){
            return;
        }
        // Rows start as an empty list, so a page without hits yields no rows rather than null.
        setRows(new ArrayList<>());
        if(BeanUtils.isNotEmpty(searchPage.getContent())){
            List<E> list = searchPage.getContent().stream().map(m -> {
                E content = m.getContent();
                content.setHighlightFields(m.getHighlightFields());
                return content;
            }).collect(Collectors.toList());
            setRows(list);
        }
        if(BeanUtils.isNotEmpty(searchPage.getPageable())){
            // Pageable counts pages from 0, so pageNumber 0 becomes page 1.
            setPage(searchPage.getPageable().getPageNumber()+1);
            setPageSize(searchPage.getPageable().getPageSize());
        }
        if(BeanUtils.isNotEmpty(searchPage.getSearchHits())){
            setTotal(searchPage.getSearchHits().getTotalHits());
        }
    }



}
