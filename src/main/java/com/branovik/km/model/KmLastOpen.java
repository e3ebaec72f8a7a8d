/*
 * Records that a file was opened. The row keeps a snapshot of the file's name, type, owner, size,
 * version, folder and root type next to the open time, so a recent-files list can be shown from
 * these rows alone. tagName, tagId and isCollection are not columns. They ride along for the
 * response and must be filled in separately after loading. Unlike the other model classes, it
 * extends BaseModel and sets no @JsonProperty names, so JSON names come from the getters.
 */
package com.branovik.km.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.branovik.base.entity.BaseModel;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.time.LocalDateTime;

@ApiModel(value = "KmLastOpen对象", description = "最近打开")
public class KmLastOpen extends BaseModel<KmLastOpen> {

    private static final long serialVersionUID = 1L;

    /**
     * ASSIGN_ID makes MyBatis-Plus generate this id on insert when it is null.
     */
    @ApiModelProperty(value = "主键")
    @TableId(value = "id_", type = IdType.ASSIGN_ID)
    private String id;

    @ApiModelProperty(value = "文件id")
    @TableField(value = "file_id_")
    private String fileId;

    @ApiModelProperty(value = "文件名称")
    @TableField(value = "file_name_")
    private String fileName;

    @ApiModelProperty(value = "文件类型")
    @TableField(value = "file_type_")
    private String fileType;

    @ApiModelProperty(value = "所属人id")
    @TableField(value = "owner_id_")
    private String ownerId;

    @ApiModelProperty(value = "所属人名称")
    @TableField(value = "owner_name_")
    private String ownerName;

    /**
     * The size is kept as text, so sorting or comparing on this column orders by characters: "9"
     * sorts after "10".
     */
    @ApiModelProperty(value = "文件大小")
    @TableField(value = "byte_count_")
    private String byteCount;

    /**
     * Not a column, like tagId below. Both stay null after a plain load and are set only by code
     * that joins in tag data.
     */
    @ApiModelProperty(value = "标签")
    @TableField(exist = false)
    private String tagName;

    @ApiModelProperty(value = "标签id")
    @TableField(exist = false)
    private String tagId;

    @ApiModelProperty(value = "版本")
    @TableField(value = "version_")
    private String version;

    /**
     * The file's own modification time is copied onto the row. It is separate from openTime, which
     * records the open itself.
     */
    @ApiModelProperty(value = "修改时间")
    @TableField(value = "update_time_")
    private LocalDateTime updateTime;

    @ApiModelProperty(value = "租户id")
    @TableField(value = "tenant_id_")
    private String tenantId;

    @ApiModelProperty(value = "根文件夹类型")
    @TableField(value = "root_type_")
    private String rootType;

    @ApiModelProperty(value = "文件夹名称")
    @TableField(value = "folder_name_")
    private String folderName;

    /**
     * Holds when the open happened. Opening the same file again produces a new time here, while
     * updateTime keeps whatever was copied from the file.
     */
    @ApiModelProperty(value = "打开时间")
    @TableField(value = "open_time_")
    private LocalDateTime openTime;
    
    /**
     * Not a column. It is a String flag filled in per response, so its value set is decided by
     * whoever populates it.
     */
    @ApiModelProperty(value ="是否收藏")
    @TableField(exist = false)
    private String isCollection;
    
    

    public String getIsCollection() {
		return isCollection;
	}

	public void setIsCollection(String isCollection) {
		this.isCollection = isCollection;
	}

	public LocalDateTime getOpenTime() {
        return openTime;
    }

    public void setOpenTime(LocalDateTime openTime) {
        this.openTime = openTime;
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

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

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

    public String getByteCount() {
        return byteCount;
    }

    public void setByteCount(String byteCount) {
        this.byteCount = byteCount;
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * The parameter is named tag, but it is stored in tagName, which the getter above returns.
     */
    public void setTagName(String tag) {
        this.tagName = tag;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Gives the BaseModel operations id as the primary key value.
     */
    @Override
    protected Serializable pkVal() {
        return this.id;
    }

    /**
     * Leaves out rootType, folderName, openTime, tagName, tagId and isCollection, so log lines
     * built from this do not show them.
     */
    @Override
    public String toString() {
        return "KmLastOpen{" +
        "id=" + id +
        ", fileId=" + fileId +
        ", fileName=" + fileName +
        ", fileType=" + fileType +
        ", ownerId=" + ownerId +
        ", ownerName=" + ownerName +
        ", byteCount=" + byteCount +
        ", version=" + version +
        ", updateTime=" + updateTime +
        ", tenantId=" + tenantId +
        "}";
    }
}
