/*
 * A plain mutable record of one stored file: its identity, naming, location, ownership, template
 * details, version, creation time, storage type and source. It exposes these only through getters
 * and setters, with no defaults or validation. Every field starts null, version included, because
 * it is an Integer rather than an int, so a missing version stays distinguishable from 0. Creation
 * time is kept as text, so no date conversion happens here.
 */
package com.branovik.feign.Dto;

/**
 * 文件查询结果（供平台文件服务读取文库文件、模板的信息）
 */
public class FileQueryDto {
    /** 文件id */
    private String id;
    /** 文件名 */
    private String fileName;
    /** 扩展名 */
    private String ext;
    /** 存储路径 */
    private String filePath;
    /** 模板类型 */
    private String templateType;
    /** 所有者id */
    private String ownerId;
    /** 所有者 */
    private String ownerName;
    /** 创建人id */
    private String createBy;
    /** 创建人 */
    private String creatorName;
    /** 模板分类id */
    private String categoryId;
    /** 版本 */
    private Integer version;
    /** 创建时间 yyyy-MM-dd HH:mm:ss */
    private String createTime;
    /** 存储类型 */
    private String storeType;
    /** 文件来源 library/template */
    private String fileSource;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getVersion() {
        return version;
    }

    /**
     * Null is accepted and kept, marking an unknown version rather than 0.
     */
    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Accepts any text; TimeUtil.getDateString with DATE_TIME_PATTERN or
     * DateFormatUtil.formaDateTime produce the documented shape.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStoreType() {
        return storeType;
    }

    /**
     * Not checked against AppFileUtil.SAVE_TYPE_FOLDER or any other value.
     */
    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public String getFileSource() {
        return fileSource;
    }

    /**
     * Any string is stored; nothing restricts it to the two documented sources.
     */
    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }
}
