/*
 * Request body for full-text file search. It carries paging values with defaults, plus optional
 * filters on keyword, library type, folders, owners, tags and modification time.
 */
package com.branovik.km.model.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDateTime;
import java.util.List;

/**
 * 全文检索参数。为空的条件不参与过滤；page 从 1 开始。
 */
@ApiModel("全文检索参数")
public class EsFileSearchDTO {

    /**
     * The initializer applies only when the JSON leaves page out; an explicit null in the JSON
     * replaces the default with null.
     */
    @ApiModelProperty(value = "页码，从1开始，默认1")
    private Integer page = 1;

    /**
     * Same rule as page: the default of 10 holds only when the field is absent from the JSON.
     */
    @ApiModelProperty(value = "每页条数，默认10")
    private Integer pageSize = 10;

    @ApiModelProperty(value = "关键字：匹配文件内容、标题、文件名、摘要、所有者")
    private String keyword;

    /**
     * Uses the same three library keys as the recycle settings' type field.
     */
    @ApiModelProperty(value = "文库类型", allowableValues = "enterpriseLibrary,sharedLibrary,myLibrary")
    private String folderRootType;

    @ApiModelProperty(value = "所属文件夹id列表")
    private List<String> folderIds;

    @ApiModelProperty(value = "所有者id列表")
    private List<String> ownerIds;

    @ApiModelProperty(value = "标签id列表")
    private List<String> tagIds;

    /**
     * The pattern has no time zone, so each element is read as a local date-time with second
     * precision.
     */
    @ApiModelProperty(value = "修改时间范围 [起, 止]，只给一个时为起始时间，格式 yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private List<LocalDateTime> updateTime;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getFolderRootType() {
        return folderRootType;
    }

    public void setFolderRootType(String folderRootType) {
        this.folderRootType = folderRootType;
    }

    public List<String> getFolderIds() {
        return folderIds;
    }

    public void setFolderIds(List<String> folderIds) {
        this.folderIds = folderIds;
    }

    public List<String> getOwnerIds() {
        return ownerIds;
    }

    public void setOwnerIds(List<String> ownerIds) {
        this.ownerIds = ownerIds;
    }

    public List<String> getTagIds() {
        return tagIds;
    }

    public void setTagIds(List<String> tagIds) {
        this.tagIds = tagIds;
    }

    public List<LocalDateTime> getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(List<LocalDateTime> updateTime) {
        this.updateTime = updateTime;
    }
}
