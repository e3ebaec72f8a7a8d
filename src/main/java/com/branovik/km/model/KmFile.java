/*
 * Describes a stored library file as a MyBatis-Plus entity on table km_file, with Jackson names
 * for JSON and Swagger text for API docs. Most fields map one-to-one to a column. Fields marked
 * exist = false carry request or view state only and are never written. The class also serves as
 * an Attachment, so file-storage code can read the name and extension and write the stored path
 * through the same object. Audit columns come from AutoFillModelExtend, and clearUserInfo wipes
 * them.
 */
package com.branovik.km.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.attachment.Attachment;
import com.branovik.base.entity.AutoFillModelExtend;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * <p>
 * 文库管理-文库管理
 * </p>
 *
 */
@ApiModel(value = "KmFile对象", description = "文库管理;文库管理")
@TableName("km_file")
public class KmFile extends AutoFillModelExtend<KmFile> implements Attachment {

    /**
     * Pinned so Java serialization keeps the same class version when fields are added, instead of
     * deriving one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键;
     */
    @ApiModelProperty(value = "主键;")
    @TableId(value = "id_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    /**
     * 文件名称
     */
    @ApiModelProperty(value = "文件名称")
    @TableField("file_name_")
    @JsonProperty("fileName")
    private String fileName;

    /**
     * 文件类型
     */
    @ApiModelProperty(value = "文件类型")
    @TableField("file_type_")
    @JsonProperty("fileType")
    private String fileType;

    /**
     * 文件大小
     */
    @ApiModelProperty(value = "文件大小")
    @TableField("byte_count_")
    @JsonProperty("byteCount")
    private Long byteCount;

    /**
     * 所属文件夹id
     */
    @ApiModelProperty(value = "所属文件夹id")
    @TableField("folder_id_")
    @JsonProperty("folderId")
    private String folderId;

    /**
     * 文件夹名称
     */
    @ApiModelProperty(value = "文件夹名称")
    @TableField("folder_name_")
    @JsonProperty("folderName")
    private String folderName;

    /**
     * 文件夹路径
     */
    @ApiModelProperty(value = "文件夹路径")
    @TableField("folder_path_")
    @JsonProperty("folderPath")
    private String folderPath;

    /**
     * 版本
     */
    @ApiModelProperty(value = "版本")
    @TableField("rev_")
    @JsonProperty("rev")
    private BigDecimal rev;

    /**
     * 根文件夹类型（企业文库，共享文库，我的文库）
     */
    @ApiModelProperty(value = "根文件夹类型（企业文库，共享文库，我的文库）")
    @TableField("folder_root_type_")
    @JsonProperty("folderRootType")
    private String folderRootType;

    /**
     * 简介描述
     */
    @ApiModelProperty(value = "简介描述")
    @TableField("summary_")
    @JsonProperty("summary")
    private String summary;

    /**
     * 标题
     */
    @ApiModelProperty(value = "标题")
    @TableField("subject_")
    @JsonProperty("subject")
    private String subject;

    /**
     * 状态(draft deploy)
     */
    @ApiModelProperty(value = "状态(draft deploy)")
    @TableField("status_")
    @JsonProperty("status")
    private String status;

    /**
     * 封面图片id 附件id
     */
    @ApiModelProperty(value = "封面图片id 附件id")
    @TableField("cover_photo_id_")
    @JsonProperty("coverPhotoId")
    private String coverPhotoId;

    /**
     * 所有者id
     */
    @ApiModelProperty(value = "所有者id")
    @TableField("owner_id_")
    @JsonProperty("ownerId")
    private String ownerId;

    /**
     * 所有者名称
     */
    @ApiModelProperty(value = "所有者名称")
    @TableField("owner_name_")
    @JsonProperty("ownerName")
    private String ownerName;

    /**
     * 逻辑删除0未删除 1 已删除
     */
    @ApiModelProperty(value = "逻辑删除0未删除 1 已删除")
    @TableField("is_deleted_")
    @JsonProperty("isDeleted")
    @TableLogic
    private String isDeleted;

    /**
     * 租户id
     */
    @ApiModelProperty(value = "租户id")
    @TableField("tenant_id_")
    @JsonProperty("tenantId")
    private String tenantId;

    /**
     * 删除时间
     */
    @ApiModelProperty(value = "删除时间")
    @TableField("delete_time_")
    @JsonProperty("deleteTime")
    private LocalDateTime deleteTime;

    /**
     * 文件内容
     */
    @ApiModelProperty(value = "文件内容")
    @TableField("file_content_")
    @JsonProperty("fileContent")
    private String fileContent;

    /**
     * 删除方式  直接删除 direct  级联删除 cascade
     */
    @ApiModelProperty(value = "删除方式  直接删除 direct  级联删除 cascade")
    @TableField("delete_type_")
    @JsonProperty("deleteType")
    private String deleteType;

    /**
     * 自动彻底删除时间
     */
    @ApiModelProperty(value = "自动彻底删除时间")
    @TableField(value = "delete_deadline_time")
    @JsonProperty("deleteDeadlineTime")
    private LocalDateTime deleteDeadlineTime;

    /**
     * 附件id
     */
    @TableField("file_id_")
    @JsonProperty("fileId")
    private String fileId;



    /**
     * 存储的类型
     */
    @TableField("store_type_")
    @JsonProperty("storeType")
    private String storeType;

    /**
     * 文件路径
     */
    @TableField("file_path_")
    @JsonProperty("filePath")
    private String filePath;

    /**
     * 文件二进制内容
     */
    @TableField("bytes_")
    @JsonProperty("bytes")
    private byte[] bytes;

    /**
     * 备注。
     */
    @TableField("note_")
    @JsonProperty("note")
    private String note;

    /**
     * 父文件夹名称
     */
    @TableField(exist = false)
    private String parentFolderName;

    /**
     * 标签名称
     */
    @TableField(exist = false)
    private String tagName;

    /**
     * 名称是否被加密。
     */
    @TableField(exist = false)
    @JsonIgnore
    protected Boolean entryptName = true;

    /**
     * 是否增加。
     */
    @TableField(exist = false)
    @JsonIgnore
    private boolean isAdd = false;

    /**
     * 旧的文件路径
     */
    @TableField(exist = false)
    @JsonIgnore
    private String oldFilePath;

    /**
     * With IdType.ASSIGN_ID, MyBatis-Plus generates this value on insert only when it is still
     * null. pkVal returns the same field, so both read one key.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    /**
     * Required by Attachment, and read straight from the persisted file_name_ column.
     */
    @Override
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    /**
     * getExtensionName returns this same field, so the attachment extension and the stored file
     * type can never differ.
     */
    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
    /**
     * Size in bytes as a boxed Long. Null means unknown, so callers must not unbox it without a
     * check.
     */
    public Long getByteCount() {
        return byteCount;
    }

    public void setByteCount(Long byteCount) {
        this.byteCount = byteCount;
    }
    /**
     * The folder id, name and path are copied onto the file row. Renaming or moving the folder
     * does not update them through this class.
     */
    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
    /**
     * Version kept as BigDecimal, which holds decimal revisions exactly with no floating-point
     * rounding.
     */
    public BigDecimal getRev() {
        return rev;
    }

    public void setRev(BigDecimal rev) {
        this.rev = rev;
    }
    public String getFolderRootType() {
        return folderRootType;
    }

    public void setFolderRootType(String folderRootType) {
        this.folderRootType = folderRootType;
    }
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
    /**
     * A free string here, with no validation on this class. Any value reaches the status_ column
     * unchanged.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    public String getCoverPhotoId() {
        return coverPhotoId;
    }

    public void setCoverPhotoId(String coverPhotoId) {
        this.coverPhotoId = coverPhotoId;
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
    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
    /**
     * Delete time, delete type and the auto purge deadline are set on their own. Nothing in this
     * class keeps them consistent with isDeleted.
     */
    public LocalDateTime getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(LocalDateTime deleteTime) {
        this.deleteTime = deleteTime;
    }
    /**
     * Text content stored in its own column, separate from the raw bytes in bytes_.
     */
    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }
    public String getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(String deleteType) {
        this.deleteType = deleteType;
    }
    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }


    public String getStoreType() {
        return storeType;
    }
    /**
     * Attachment's extension is served from fileType, so setFileType is the only way to change it.
     */
    @Override
    public String getExtensionName() {
        return fileType;
    }


    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }
    public String getFilePath() {
        return filePath;
    }

    /**
     * Overrides Attachment, so the storage layer can write back where the file ended up.
     * oldFilePath keeps the earlier value apart from this one.
     */
    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns the held array itself, so writing into it changes this entity's content. setBytes
     * likewise keeps the caller's array.
     */
    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Defaults to true. It is neither persisted nor sent in JSON, so it holds only for the life of
     * this object.
     */
    public void setEntryptName(Boolean entryptName) {
        this.entryptName = entryptName;
    }
    public Boolean getEntryptName() {
        return entryptName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    /**
     * Not persisted. It holds a path beside filePath so both old and new locations are known at
     * the same time.
     */
    public String getOldFilePath() {
        return oldFilePath;
    }

    public void setOldFilePath(String oldFilePath) {
        this.oldFilePath = oldFilePath;
    }

    /**
     * Not a column, so the value is empty unless a caller or a custom query fills it. The same
     * holds for tagName.
     */
    public String getParentFolderName() {
        return parentFolderName;
    }

    public void setParentFolderName(String parentFolderName) {
        this.parentFolderName = parentFolderName;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Maps to the delete_deadline_time column and is stored like the other deletion fields.
     */
    public LocalDateTime getDeleteDeadlineTime() {
        return deleteDeadlineTime;
    }

    public void setDeleteDeadlineTime(LocalDateTime deleteDeadlineTime) {
        this.deleteDeadlineTime = deleteDeadlineTime;
    }

    /**
     * Gives MyBatis-Plus ActiveRecord the primary key, so calls made on the entity itself target
     * this id.
     */
    protected Serializable pkVal() {
        return this.id;
    }

    /**
     * Lists persisted fields up to fileId and leaves out the rest. bytes, storeType, filePath,
     * note, the deadline and the non-column fields never appear in logs.
     */
    @Override
    public String toString() {
        return "KmFile{" +
            "id=" + id +
            ", fileName=" + fileName +
            ", fileType=" + fileType +
            ", byteCount=" + byteCount +
            ", folderId=" + folderId +
            ", folderName=" + folderName +
            ", folderPath=" + folderPath +
            ", rev=" + rev +
            ", folderRootType=" + folderRootType +
            ", summary=" + summary +
            ", subject=" + subject +
            ", status=" + status +
            ", coverPhotoId=" + coverPhotoId +
            ", ownerId=" + ownerId +
            ", ownerName=" + ownerName +
            ", isDeleted=" + isDeleted +
            ", tenantId=" + tenantId +
            ", deleteTime=" + deleteTime +
            ", fileContent=" + fileContent +
            ", deleteType=" + deleteType +
            ", fileId=" + fileId +
        "}";
    }

    /**
     * Returns null whatever was set. This holds for all six getProp methods, since the matching
     * setters store nothing.
     */
    public String getProp1() {
        return null;
    }

    public String getProp2() {
        return null;
    }

    public String getProp3() {
        return null;
    }

    public String getProp4() {
        return null;
    }

    public String getProp5() {
        return null;
    }

    public String getProp6() {
        return null;
    }

    /**
     * Discards its argument, as each setProp method does. Extra attachment properties cannot be
     * kept on a KmFile.
     */
    public void setProp1(String s) {

    }

    public void setProp2(String s) {

    }

    public void setProp3(String s) {

    }

    public void setProp4(String s) {

    }

    public void setProp5(String s) {

    }

    public void setProp6(String s) {

    }

    /**
     * 清除用户信息。
     */
    public void clearUserInfo(){
        // Nulls the inherited creator and updater fields, including org, name and timestamps.
        // ownerId, ownerName and tenantId stay as they are, so ownership survives while audit data
        // can be filled in again.
        setCreateBy(null);
        setCreateOrgId(null);
        setCreateTime(null);

        setUpdateBy(null);
        setUpdaterName(null);
        setUpdateTime(null);
    }
}
