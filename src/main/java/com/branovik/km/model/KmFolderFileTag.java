/*
 * Links one folder or file id to one tag id within a tenant, as one row of a tag join table. Only
 * the relationship is stored. The tag's name travels in tagName, which has no column and is filled
 * in by whoever loads the entry for display. The two-argument constructor builds a new link ready
 * to insert.
 */
package com.branovik.km.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.entity.AutoFillModelExtend;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(value = "KmFolderFileTag对象", description = "文件夹文件标签;文库管理")
public class KmFolderFileTag extends AutoFillModelExtend<KmFolderFileTag> {

    private static final long serialVersionUID = 1L;

    /**
     * Left null by both constructors. MyBatis-Plus then assigns an id on insert because of
     * ASSIGN_ID.
     */
    @ApiModelProperty(value = "主键")
    @TableId(value = "id_",type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    @ApiModelProperty(value = "文件夹文件id")
    @TableField(value = "folder_file_id_")
    @JsonProperty("folderFileId")
    private String folderFileId;

    @ApiModelProperty(value = "标签的id")
    @TableField(value = "tag_id_")
    @JsonProperty("tagId")
    private String tagId;

    @ApiModelProperty(value = "租户id")
    @TableField(value = "tenant_id_")
    @JsonProperty("tenantId")
    private String tenantId;

    /**
     * exist = false keeps MyBatis-Plus from reading or writing this field. hidden = true leaves it
     * out of the API docs, but Jackson still serializes it.
     */
    @TableField(exist = false)
    @ApiModelProperty(hidden = true)
    private String tagName;

    public KmFolderFileTag() {
    }

    /**
     * Sets only the two link ids. id is generated on insert, and tenantId stays null unless set
     * afterwards or filled by the base class.
     */
    public KmFolderFileTag(String folderFileId, String tagId) {
        this.folderFileId = folderFileId;
        this.tagId = tagId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFolderFileId() {
        return folderFileId;
    }

    public void setFolderFileId(String folderFileId) {
        this.folderFileId = folderFileId;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    @Override
    protected Serializable pkVal() {
        return this.id;
    }

    /**
     * Leaves out tagName, so a logged entry shows the tag only by its id.
     */
    @Override
    public String toString() {
        return "KmFolderFileTag{" +
                "id=" + id +
                ", folderFileId=" + folderFileId +
                ", tagId=" + tagId +
                ", tenantId=" + tenantId +
                "}";
    }
}
