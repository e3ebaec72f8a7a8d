/*
 * Entity base with four audit columns. The configured MyBatis-Plus handler fills the create fields
 * on insert and the update fields on both insert and update.
 */
package com.branovik.base.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;

import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDateTime;

/**
 * 带创建人、创建时间、更新人、更新时间的实体基类，插入/更新时由 MybatisPlusConfig 的 MetaObjectHandler 自动填充
 */
public abstract class AutoFillModel<T> extends BaseModel<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Filled only on insert, and only while still null, so a value set by the caller is kept.
     */
    @ApiModelProperty("创建人ID")
    @TableField(value = "create_by_", fill = FieldFill.INSERT)
    private String createBy;

    @ApiModelProperty("创建时间")
    @TableField(value = "create_time_", fill = FieldFill.INSERT)
    private LocalDateTime createTime;

    /**
     * INSERT_UPDATE lets insert fill set the first value and lets update fill replace it.
     */
    @ApiModelProperty("更新人ID")
    @TableField(value = "update_by_", fill = FieldFill.INSERT_UPDATE)
    private String updateBy;

    /**
     * Matches createTime on insert and is refreshed to the current time on each update by id.
     */
    @ApiModelProperty("更新时间")
    @TableField(value = "update_time_", fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime updateTime;

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }
}
