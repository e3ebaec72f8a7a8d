/*
 * Extends the audit base with creator and updater names, filled with the current user's full name
 * alongside the ids. It also adds a creating organization id.
 */
package com.branovik.base.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;

import io.swagger.annotations.ApiModelProperty;

/**
 * 在 AutoFillModel 之上再记录创建人姓名、创建组织和更新人姓名；姓名随创建人/更新人自动填充
 */
public abstract class AutoFillModelExtend<T> extends AutoFillModel<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Left null on insert when no user is in context.
     */
    @ApiModelProperty("创建人姓名")
    @TableField(value = "creator_name_", fill = FieldFill.INSERT)
    private String creatorName;

    /**
     * Has no fill strategy, so it stays null unless the caller sets it.
     */
    @ApiModelProperty("创建组织ID")
    @TableField("create_org_id_")
    private String createOrgId;

    /**
     * Replaced on update only when a current user exists.
     */
    @ApiModelProperty("更新人姓名")
    @TableField(value = "updater_name_", fill = FieldFill.INSERT_UPDATE)
    private String updaterName;

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreateOrgId() {
        return createOrgId;
    }

    public void setCreateOrgId(String createOrgId) {
        this.createOrgId = createOrgId;
    }

    public String getUpdaterName() {
        return updaterName;
    }

    public void setUpdaterName(String updaterName) {
        this.updaterName = updaterName;
    }
}
