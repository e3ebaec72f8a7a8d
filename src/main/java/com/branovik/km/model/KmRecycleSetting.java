/*
 * Maps one row of km_recycle_setting: a retention period, in days, for items deleted from one
 * library type.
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
 * 用户的回收站设置：每个用户（createBy）每种文库类型（type）一行，deleteDuration 为保留天数。
 */
@ApiModel(value = "KmRecycleSetting对象", description = "回收站设置")
@TableName("km_recycle_setting")
public class KmRecycleSetting extends AutoFillModel<KmRecycleSetting> {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "主键")
    @TableId(value = "id_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    /**
     * One of enterpriseLibrary, sharedLibrary or myLibrary, the same values the search request
     * uses for folderRootType.
     */
    @ApiModelProperty(value = "文库类型", allowableValues = "enterpriseLibrary,sharedLibrary,myLibrary")
    @TableField("type_")
    @JsonProperty("type")
    private String type;

    /**
     * Boxed Integer, so it is null when unset; a value of 30 means deleted items are kept for 30
     * days.
     */
    @ApiModelProperty(value = "保留时长，单位天")
    @TableField("delete_duration_")
    @JsonProperty("deleteDuration")
    private Integer deleteDuration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getDeleteDuration() {
        return deleteDuration;
    }

    public void setDeleteDuration(Integer deleteDuration) {
        this.deleteDuration = deleteDuration;
    }

    /**
     * Supplies id as the primary key value for MyBatis-Plus record-level operations.
     */
    @Override
    protected Serializable pkVal() {
        return this.id;
    }
}
