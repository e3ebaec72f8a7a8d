/*
 * Maps one row of km_template_auth: a single grant that pairs one template or one category with
 * one audience. mode sets whether folderFileId names a template or a category, so that id cannot
 * be read correctly without it. The audience is the pair userGroupType and userGroupId, and the
 * audience name is stored as a copy for display.
 */
package com.branovik.km.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.entity.AutoFillModelExtend;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 模板或模板分类的授权：把一个模板/分类（folderFileId）授权给一个用户、组织、角色、岗位或所有人。
 * mode 取 {@link com.branovik.km.enums.TemplateAuthType} 的 key。
 */
@ApiModel(value = "KmTemplateAuth对象", description = "模板、模板分类权限")
@TableName("km_template_auth")
public class KmTemplateAuth extends AutoFillModelExtend<KmTemplateAuth> {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "主键")
    @TableId(value = "id_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    /**
     * Holds a template id when mode is template and a category id when mode is category; both
     * kinds share this one column.
     */
    @ApiModelProperty(value = "模板或分类id")
    @TableField("folder_file_id_")
    @JsonProperty("folderFileId")
    private String folderFileId;

    /**
     * Together with userGroupId it names the audience; for example, type role with a role id
     * grants to that role.
     */
    @ApiModelProperty(value = "用户组类型（user org role pos all）", allowableValues = "user,org,role,pos,all")
    @TableField("user_group_type_")
    @JsonProperty("userGroupType")
    private String userGroupType;

    @ApiModelProperty(value = "用户或用户组id")
    @TableField("user_group_id_")
    @JsonProperty("userGroupId")
    private String userGroupId;

    /**
     * Stored beside the id for display; this copy does not change if the group is renamed later.
     */
    @ApiModelProperty(value = "用户或用户组名称")
    @TableField("user_group_name_")
    @JsonProperty("userGroupName")
    private String userGroupName;

    /**
     * Holds the keys of TemplateAuthType as text, so compare it against those keys, not against
     * enum constant names.
     */
    @ApiModelProperty(value = "权限类型（template 模板权限，category 分类权限）", allowableValues = "template,category")
    @TableField("mode_")
    @JsonProperty("mode")
    private String mode;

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

    public String getUserGroupType() {
        return userGroupType;
    }

    public void setUserGroupType(String userGroupType) {
        this.userGroupType = userGroupType;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    public String getUserGroupName() {
        return userGroupName;
    }

    public void setUserGroupName(String userGroupName) {
        this.userGroupName = userGroupName;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    protected Serializable pkVal() {
        // Supplies id as the primary key value for MyBatis-Plus record-level operations.
        return this.id;
    }
}
