/*
 * Maps one row of km_template and also presents it as an attachment, so generic file handling can
 * read its name, extension and path from the same object. The attachment view is derived from
 * stored fields: the file name from name, the extension from templateFileType, and the path from
 * filePath. getBytes supplies no content. The thumbnail is kept in the row itself as raw PNG
 * bytes, while the template file lives at filePath.
 */
package com.branovik.km.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.attachment.Attachment;
import com.branovik.base.entity.AutoFillModelExtend;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 模板。企业模板挂在二级模板分类下，个人模板（templateType personal）统一挂在分类 "10001"（我的模板）下。
 * 作为附件时文件名为 name、后缀为 templateFileType，内容按 filePath 存取。
 */
@ApiModel(value = "KmTemplate对象", description = "模板表")
@TableName("km_template")
public class KmTemplate extends AutoFillModelExtend<KmTemplate> implements Attachment {

    private static final long serialVersionUID = 1L;

    /**
     * ASSIGN_ID lets MyBatis-Plus generate this id on insert when it is empty.
     */
    @ApiModelProperty(value = "主键")
    @TableId(value = "id_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    /**
     * Kept without the suffix, which lives in templateFileType; name report with type docx
     * together describe one docx file.
     */
    @ApiModelProperty(value = "模板名称（不含后缀）")
    @TableField("name_")
    @JsonProperty("name")
    private String name;

    @ApiModelProperty(value = "模板分类id")
    @TableField("category_id_")
    @JsonProperty("categoryId")
    private String categoryId;

    /**
     * The category name is stored beside its id, so it is a copy that keeps its old text if the
     * category is renamed.
     */
    @ApiModelProperty(value = "模板分类名称")
    @TableField("category_name_")
    @JsonProperty("categoryName")
    private String categoryName;

    @ApiModelProperty(value = "模板类型（enterprise 企业，personal 个人）", allowableValues = "enterprise,personal")
    @TableField("template_type_")
    @JsonProperty("templateType")
    private String templateType;

    @ApiModelProperty(value = "模板文件类型，docx,xls等")
    @TableField("template_file_type_")
    @JsonProperty("templateFileType")
    private String templateFileType;

    @ApiModelProperty(value = "所有者id")
    @TableField("owner_id_")
    @JsonProperty("ownerId")
    private String ownerId;

    @ApiModelProperty(value = "所有者名称")
    @TableField("owner_name_")
    @JsonProperty("ownerName")
    private String ownerName;

    /**
     * Held as free text; allowableValues only documents draft and deploy for the API and does not
     * restrict the column.
     */
    @ApiModelProperty(value = "状态(draft deploy)", allowableValues = "draft,deploy")
    @TableField("status_")
    @JsonProperty("status")
    private String status;

    /**
     * Directory the template is shown under, separate from filePath, which is where the file is
     * stored.
     */
    @ApiModelProperty(value = "模板所在目录")
    @TableField("folder_path_")
    @JsonProperty("folderPath")
    private String folderPath;

    /**
     * Relative to the attachment directory, and the same value the Attachment interface reads and
     * writes through getFilePath and setFilePath.
     */
    @ApiModelProperty(value = "存储路径，相对于附件目录")
    @TableField("file_path_")
    @JsonProperty("filePath")
    private String filePath;

    @ApiModelProperty(value = "存储类型")
    @TableField("store_type_")
    @JsonProperty("storeType")
    private String storeType;

    /**
     * Raw PNG bytes stored in the row; Jackson writes a byte array as a base64 string in JSON.
     */
    @ApiModelProperty(value = "缩略图（PNG）")
    @TableField("thumbnail_")
    @JsonProperty("thumbnail")
    private byte[] thumbnail;

    /**
     * Boxed Integer, so it is null until set rather than 0.
     */
    @ApiModelProperty(value = "版本")
    @TableField("version_")
    @JsonProperty("version")
    private Integer version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getTemplateFileType() {
        return templateFileType;
    }

    public void setTemplateFileType(String templateFileType) {
        this.templateFileType = templateFileType;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * 附件文件名即模板名称
     */
    @Override
    @JsonIgnore
    public String getFileName() {
        // @JsonIgnore keeps this derived value out of JSON, where it would only repeat name.
        return name;
    }

    /**
     * 附件后缀即模板文件类型
     */
    @Override
    @JsonIgnore
    public String getExtensionName() {
        // Also hidden from JSON, since it repeats templateFileType.
        return templateFileType;
    }

    /**
     * 模板内容不随记录携带，只按 filePath 存取
     */
    @Override
    @JsonIgnore
    public byte[] getBytes() {
        // Hidden from JSON as well, so responses never carry a null content field.
        return null;
    }

    @Override
    protected Serializable pkVal() {
        // Supplies id as the primary key value for MyBatis-Plus record-level operations.
        return this.id;
    }
}
