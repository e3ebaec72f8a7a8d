/*
 * Base for indexed document types, giving each search result a slot for its highlight snippets.
 */
package com.branovik.km.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;

import org.springframework.data.annotation.Transient;

/**
 * Elasticsearch 文档的基类：搜索命中的高亮片段（字段名 -> 片段）放在这里随结果返回，不写入索引。
 */
public abstract class EsModel {

    @Transient
    @ApiModelProperty("高亮片段，字段名到片段列表")
    private Map<String, List<String>> highlightFields;

    public Map<String, List<String>> getHighlightFields() {
        return highlightFields;
    }

    public void setHighlightFields(Map<String, List<String>> highlightFields) {
        this.highlightFields = highlightFields;
    }
}
