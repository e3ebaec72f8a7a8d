/*
 * Maps one row of km_collection through MyBatis-Plus: one user's bookmark of a file or folder,
 * plus a snapshot of that item's display data. Columns end in an underscore, while JSON uses the
 * plain camel-case names set by @JsonProperty. The snapshot fields are plain copies in this row
 * with no link back to the file. A later rename or resize of the file therefore leaves them as
 * they were until the row itself is rewritten. pkVal hands id to MyBatis-Plus as the primary key
 * value.
 */
package com.branovik.km.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.entity.BaseModel;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * 收藏记录：一个用户（owner）收藏的一个文件或文件夹。文件的名称、类型、大小和创建人在收藏时复制进来，
 * 所以列表不需要再关联文件表；创建人/创建时间是被收藏文件的，不是收藏动作的（收藏时间见 collectionTime）。
 */
@ApiModel(value = "KmCollection对象", description = "个人收藏")
@TableName("km_collection")
public class KmCollection extends BaseModel<KmCollection> {

    private static final long serialVersionUID = 1L;

    /**
     * ASSIGN_ID makes MyBatis-Plus generate an id on insert when this is empty, kept here as a
     * string.
     */
    @ApiModelProperty(value = "主键")
    @TableId(value = "id_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    /**
     * Points at either a file or a folder; fileType tells which one, since folders carry the
     * folder type there.
     */
    @ApiModelProperty(value = "文件或文件夹id")
    @TableField("file_id_")
    @JsonProperty("fileId")
    private String fileId;

    @ApiModelProperty(value = "文件或文件夹名称")
    @TableField("file_name_")
    @JsonProperty("fileName")
    private String fileName;

    @ApiModelProperty(value = "文件类型（文件夹为文件夹类型）")
    @TableField("file_type_")
    @JsonProperty("fileType")
    private String fileType;

    /**
     * Size is kept as display text, not a byte count, so it cannot be summed or compared as a
     * number.
     */
    @ApiModelProperty(value = "文件大小（文字描述）")
    @TableField("byte_count_")
    @JsonProperty("byteCount")
    private String byteCount;

    @ApiModelProperty(value = "根文件夹类型")
    @TableField("root_type_")
    @JsonProperty("rootType")
    private String rootType;

    @ApiModelProperty(value = "文件夹名称")
    @TableField("folder_name_")
    @JsonProperty("folderName")
    private String folderName;

    /**
     * Owner here is the person who made the bookmark, not the creator of the bookmarked file.
     */
    @ApiModelProperty(value = "收藏人id")
    @TableField("owner_id_")
    @JsonProperty("ownerId")
    private String ownerId;

    @ApiModelProperty(value = "收藏人名称")
    @TableField("owner_name_")
    @JsonProperty("ownerName")
    private String ownerName;

    /**
     * Sort key held as a string, so any ordering on it compares text character by character.
     */
    @ApiModelProperty(value = "排序")
    @TableField("order_")
    @JsonProperty("order")
    private String order;

    /**
     * Moment the bookmark was made; separate from createTime, which belongs to the file.
     */
    @ApiModelProperty(value = "收藏时间")
    @TableField("collection_time_")
    @JsonProperty("collectionTime")
    private LocalDateTime collectionTime;

    /**
     * These creator fields describe the bookmarked file, unlike the owner fields, which describe
     * who bookmarked it.
     */
    @ApiModelProperty(value = "文件创建人id")
    @TableField("create_by_")
    @JsonProperty("createBy")
    private String createBy;

    @ApiModelProperty(value = "文件创建人名称")
    @TableField("create_name_")
    @JsonProperty("createName")
    private String createName;

    @ApiModelProperty(value = "文件创建时间")
    @TableField("create_time_")
    @JsonProperty("createTime")
    private LocalDateTime createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getByteCount() {
        return byteCount;
    }

    public void setByteCount(String byteCount) {
        this.byteCount = byteCount;
    }

    public String getRootType() {
        return rootType;
    }

    public void setRootType(String rootType) {
        this.rootType = rootType;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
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

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public LocalDateTime getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(LocalDateTime collectionTime) {
        this.collectionTime = collectionTime;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    /**
     * Supplies id as the primary key value for MyBatis-Plus record-level operations.
     */
    @Override
    protected Serializable pkVal() {
        return this.id;
    }
}
