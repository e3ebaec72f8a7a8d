/*
 * Maps one row of km_portal_layout_auth, a grant that pairs one portal layout with one audience. A
 * layout shared with several audiences needs one row per audience. Each row names its audience by
 * the pair userGroupType and userGroupId. pkVal gives id as the primary key value.
 */
package com.branovik.km.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.entity.AutoFillModel;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 门户布局权限：把一个布局（layoutId）授权给一个用户、组织、角色、岗位或所有人。
 */
@ApiModel(value = "KmPortalLayoutAuth对象", description = "门户布局权限")
@TableName("km_portal_layout_auth")
public class KmPortalLayoutAuth extends AutoFillModel<KmPortalLayoutAuth> {

    private static final long serialVersionUID = 1L;

    /**
     * ASSIGN_ID lets MyBatis-Plus generate this id on insert when it is empty.
     */
    @ApiModelProperty(value = "主键")
    @TableId(value = "id_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    @ApiModelProperty(value = "布局id")
    @TableField("layout_id_")
    @JsonProperty("layoutId")
    private String layoutId;

    /**
     * Decides how userGroupId is read: as a user, organization, role or post id, or all for
     * everyone.
     */
    @ApiModelProperty(value = "用户组类型（user org role pos all）", allowableValues = "user,org,role,pos,all")
    @TableField("user_group_type_")
    @JsonProperty("userGroupType")
    private String userGroupType;

    /**
     * Meaningful only together with userGroupType; the same id string can name different things
     * under different types.
     */
    @ApiModelProperty(value = "用户或用户组id")
    @TableField("user_group_id_")
    @JsonProperty("userGroupId")
    private String userGroupId;

    /**
     * Stored beside the id for display; this stored copy does not change if the user or group is
     * renamed later.
     */
    @ApiModelProperty(value = "用户或用户组名称")
    @TableField("user_group_name_")
    @JsonProperty("userGroupName")
    private String userGroupName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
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

    /**
     * Supplies id as the primary key value for MyBatis-Plus record-level operations.
     */
    @Override
    protected Serializable pkVal() {
        return this.id;
    }
}
