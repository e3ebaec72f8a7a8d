/*
 * Holds one authorization entry that gives a user or user group a numeric permission level on a
 * folder or a file, as either a whitelist or a blacklist entry. MyBatis-Plus maps each field to
 * the underscore-suffixed column named in its annotation, and Jackson reads and writes the JSON
 * names given by @JsonProperty. The Bean Validation constraints take effect only when a caller
 * validates the object. pkVal hands the id to the MyBatis-Plus model base as the row's primary
 * key.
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

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

@ApiModel(value = "KmFolderFileAuth对象", description = "目录文件授权")
public class KmFolderFileAuth extends AutoFillModelExtend<KmFolderFileAuth> {

    private static final long serialVersionUID = 1L;

    /**
     * With IdType.ASSIGN_ID, MyBatis-Plus generates an id on insert when this field is empty, so
     * callers creating a new entry can leave it null.
     */
    @ApiModelProperty(value = "主键")
    @TableId(value = "id_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    @ApiModelProperty(value = "用户或用户组名称")
    @TableField(value = "user_group_name_")
    @JsonProperty("userGroupName")
	@NotBlank(message = "用户或用户组名称不能为空")
    private String userGroupName;

    @ApiModelProperty(value = "用户组类型（user org role pos all)", allowableValues = "user,org,role,pos,all")
    @TableField(value = "user_group_type_")
    @JsonProperty("userGroupType")
	@NotBlank(message = "用户组类型不能为空")
	@Pattern(regexp = "user|org|role|pos|all",message = "不存在该用户组类型")
    private String userGroupType;

    @ApiModelProperty(value = "用户或用户组id")
    @TableField(value = "user_group_id_")
    @JsonProperty("userGroupId")
	@NotBlank(message = "用户或用户组id不能为空")
    private String userGroupId;

    @ApiModelProperty(value = "文件夹文件id")
    @TableField(value = "folder_file_id_")
    @JsonProperty("folderFileId")
	@NotBlank(message = "文件夹文件id不能为空")
    private String folderFileId;

    /**
     * Only presence is checked here. The 1 to 5 values appear only in the API documentation and
     * are not enforced by any constraint on this field.
     */
    @ApiModelProperty(value = "权限级别1~5",allowableValues = "1,2,3,4,5")
    @TableField(value = "permission_level_")
    @JsonProperty("permissionLevel")
	@NotNull(message = "权限级别不能为空")
    private Integer permissionLevel;

    /**
     * The level is stored as an Integer, but the type is a String that must be exactly "1"
     * (whitelist) or "2" (blacklist). "[1-2]" is matched against the whole value, so "12" fails.
     */
    @ApiModelProperty(value = "权限类型(白名单1，黑名单2)", allowableValues = "1,2")
    @TableField(value = "permission_type_")
    @JsonProperty("permissionType")
	@NotBlank(message = "权限类型不能为空")
	@Pattern(regexp = "[1-2]",message = "不存在该权限类型")
    private String permissionType;

    /**
     * Says whether folderFileId refers to a folder or to a file. Only the exact lowercase words
     * "folder" and "file" pass.
     */
    @ApiModelProperty(value = "文件夹folder、文件file", allowableValues = "folder,file")
    @TableField(value = "mode_")
    @JsonProperty("mode")
	@NotBlank(message = "权限模式不能为空")
	@Pattern(regexp = "folder|file",message = "不存在该权限模式")
    private String mode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserGroupName() {
        return userGroupName;
    }

    public void setUserGroupName(String userGroupName) {
        this.userGroupName = userGroupName;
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

    public String getFolderFileId() {
        return folderFileId;
    }

    public void setFolderFileId(String folderFileId) {
        this.folderFileId = folderFileId;
    }

    public Integer getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(Integer permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public String getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Returning id lets the inherited MyBatis-Plus model operations find this row by its primary
     * key.
     */
    @Override
    protected Serializable pkVal() {
        return this.id;
    }

    /**
     * Prints every field, including the group name and id, so log output carries whom the entry
     * authorizes.
     */
    @Override
    public String toString() {
        return "KmFolderFileAuth{" +
        "id=" + id +
        ", userGroupName=" + userGroupName +
        ", userGroupType=" + userGroupType +
        ", userGroupId=" + userGroupId +
        ", folderFileId=" + folderFileId +
        ", permissionLevel=" + permissionLevel +
        ", permissionType=" + permissionType +
        ", mode=" + mode +
        "}";
    }
}
