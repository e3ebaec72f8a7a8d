/*
 * Describes a folder in the library tree as a MyBatis-Plus entity with Bean Validation rules on
 * its input fields. As a FolderTree it exposes an id, a parent id, a child list and a dotted path,
 * so generic tree code can nest folders. parentId and folderName must be non-blank. folderType,
 * rootType and status must match fixed word lists when present. Permission, admin and child fields
 * are computed for views and never stored.
 */
package com.branovik.km.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.entity.AutoFillModelExtend;
import com.branovik.base.model.Tree;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;

/**
 * <p>
 * 文件夹目录
 * </p>
 *
 */
@ApiModel(value = "KmFolder对象", description = "文件夹目录")
public class KmFolder extends AutoFillModelExtend<KmFolder> implements FolderTree {

    /**
     * Fixed serialization version so serialized instances stay readable after fields change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @ApiModelProperty(value = "主键")
    @TableId(value = "id_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    /**
     * 父id
     */
    @ApiModelProperty(value = "父id")
    @TableField("parent_id_")
    @JsonProperty("parentId")
    @NotBlank(message = "父级文件夹ID不能为空")
    private String parentId;

    /**
     * 文件夹名称
     */
    @ApiModelProperty(value = "文件夹名称")
    @TableField("folder_name_")
    @JsonProperty("folderName")
    @NotBlank(message = "文件件名称不能为空")
    private String folderName;

    /**
     * 文件夹类型(文件类，视频类)
     */
    @ApiModelProperty(value = "文件夹类型(文件类，视频类)", allowableValues = "file,video")
    @TableField("folder_type_")
    @JsonProperty("folderType")
    @Pattern(regexp = "file|video", message = "不存在该类型")
    private String folderType;

    /**
     * 文件夹路径
     */
    @ApiModelProperty(value = "文件夹路径")
    @TableField("folder_path_")
    @JsonProperty("folderPath")
    private String folderPath;

    /**
     * 文件夹名称路径
     */
    @ApiModelProperty(value = "文件夹名称路径")
    @TableField("folder_path_name_")
    @JsonProperty("folderPathName")
    private String folderPathName;

    /**
     * 排序
     */
    @ApiModelProperty(value = "排序")
    @TableField("sn_")
    @JsonProperty("sn")
    private Integer sn;

    /**
     * 图标
     */
    @ApiModelProperty(value = "图标")
    @TableField("icon_")
    @JsonProperty("icon")
    private String icon;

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
     * 租户id
     */
    @ApiModelProperty(value = "租户id")
    @TableField("tenant_id_")
    @JsonProperty("tenantId")
    private String tenantId;

    /**
     * 根文件夹类型（企业文库，共享文库，我的文库）
     */
    @ApiModelProperty(value = "根文件夹类型（企业文库，共享文库，我的文库）", allowableValues = "enterpriseLibrary,sharedLibrary,myLibrary")
    @TableField("root_type_")
    @JsonProperty("rootType")
    @Pattern(regexp = "enterpriseLibrary|sharedLibrary|myLibrary", message = "不存在该类型")
    private String rootType;

    /**
     * 状态(draft deploy)
     */
    @ApiModelProperty(value = "状态(draft deploy)", allowableValues = "draft,deploy")
    @TableField("status_")
    @JsonProperty("status")
    @Pattern(regexp = "draft|deploy", message = "不存在该类型")
    private String status;

    /**
     * 逻辑删除标记
     */
    @ApiModelProperty(value = "根文件夹类型（企业文库，共享文库，我的文库）")
    @TableField("is_deleted_")
    @JsonProperty("isDeleted")
    @TableLogic
    private String isDeleted = "0";

    /**
     * 删除时间
     */
    @ApiModelProperty(value = "删除时间")
    @TableField("delete_time_")
    @JsonProperty("deleteTime")
    private LocalDateTime deleteTime;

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
     * 权限
     */
    @TableField(exist = false)
    private Integer permissionLevel;

    /**
     * 子文件夹
     */
    @TableField(exist = false)
    @ApiModelProperty(value ="子文件夹",accessMode = ApiModelProperty.AccessMode.READ_ONLY)
    private List<Tree> children = new ArrayList<>();

    /**
     * 是否是管理员
     */
    @TableField(exist = false)
    private boolean isAdmin;

    /**
     * Tree node id. With ASSIGN_ID, MyBatis-Plus fills it on insert when null, and pkVal returns
     * it too.
     */
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    @Override
    public String getParentId() {
        return parentId;
    }

    /**
     * Always null, so tree code that shows labels through getText gets nothing here. The name sits
     * in folderName.
     */
    public String getText() {
        return null;
    }

    /**
     * Never null unless setChildren(null) is called, because the field starts as an empty list.
     * Callers can add children without a check.
     */
    @Override
    public List<Tree> getChildren() {
        return children;
    }

    /**
     * Replaces the list reference, not its contents, so later changes to the passed list show up
     * here.
     */
    @Override
    public void setChildren(List<Tree> children) {
        this.children=children;
    }

    /**
     * Ignores its argument, so a folder keeps no is-parent flag.
     */
    @Override
    public void setIsParent(String isParent) {

    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
    public String getFolderType() {
        return folderType;
    }

    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }
    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
    /**
     * Names path kept beside the id-based folderPath. Nothing here keeps the two in step.
     */
    public String getFolderPathName() {
        return folderPathName;
    }

    public void setFolderPathName(String folderPathName) {
        this.folderPathName = folderPathName;
    }
    /**
     * Sort number, boxed, so null means no order was given.
     */
    public Integer getSn() {
        return sn;
    }

    public void setSn(Integer sn) {
        this.sn = sn;
    }
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
    /**
     * Must be enterpriseLibrary, sharedLibrary or myLibrary when present. Null passes validation
     * as with the other pattern checks.
     */
    public String getRootType() {
        return rootType;
    }

    public void setRootType(String rootType) {
        this.rootType = rootType;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(String deleteType) {
        this.deleteType = deleteType;
    }

    /**
     * Accepts only "draft" or "deploy" under validation, and null is allowed.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public LocalDateTime getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(LocalDateTime deleteTime) {
        this.deleteTime = deleteTime;
    }

    /**
     * Not a column, so it is null until a caller sets it for the current viewer.
     */
    public Integer getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(Integer permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public LocalDateTime getDeleteDeadlineTime() {
        return deleteDeadlineTime;
    }

    public void setDeleteDeadlineTime(LocalDateTime deleteDeadlineTime) {
        this.deleteDeadlineTime = deleteDeadlineTime;
    }

    /**
     * Jackson reads this getter and setAdmin as a JSON property named "admin". The field is not
     * persisted.
     */
    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    /**
     * Hands the id to MyBatis-Plus ActiveRecord, so calls made on the entity target this row.
     */
    protected Serializable pkVal() {
        return this.id;
    }

    /**
     * Stops at rootType and leaves out status, isDeleted, the deletion fields, permission, admin
     * and children, so logged output is not the full state.
     */
    @Override
    public String toString() {
        return "KmFolder{" +
            "id=" + id +
            ", parentId=" + parentId +
            ", folderName=" + folderName +
            ", folderType=" + folderType +
            ", folderPath=" + folderPath +
            ", folderPathName=" + folderPathName +
            ", sn=" + sn +
            ", icon=" + icon +
            ", ownerId=" + ownerId +
            ", ownerName=" + ownerName +
            ", tenantId=" + tenantId +
            ", rootType=" + rootType +
        "}";
    }

    /**
     * Tree path for FolderTree, read from folderPath.
     */
    @Override
    public String getPath(){
        return this.folderPath;
    }

    /**
     * Read as a regular expression, this matches one literal dot, since an unescaped dot would
     * match any character. Given to String.split, "a.b.c" yields "a", "b" and "c".
     */
    @Override
    public String getPathSeparator(){
        return "\\.";
    }

    /**
     * 清除用户信息。
     */
    public void clearUserInfo(){
        // Clears the inherited creator and updater fields with their org, name and timestamps.
        // ownerId, ownerName and tenantId stay unchanged.
        setCreateBy(null);
        setCreateOrgId(null);
        setCreateTime(null);

        setUpdateBy(null);
        setUpdaterName(null);
        setUpdateTime(null);
    }
}
